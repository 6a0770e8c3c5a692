package com.zenvolix.documentscanner;

/**
 * View IDs passed to findViewById. A value must equal the ID of the view with that name in the
 * inflated layout, or the lookup returns null or another view. FirstTimeActivity needs dot1 to
 * dot3, viewPager and nextButton.
 */
public abstract class R$id {
    public static int bottomControlsLayout = 2131230817;
    public static int btnAddPage = 2131230822;
    public static int btnCapture = 2131230823;
    public static int btnContinueCrop = 2131230824;
    public static int btnFilterBW = 2131230825;
    public static int btnFilterGrayscale = 2131230826;
    public static int btnFilterMagic = 2131230827;
    public static int btnFilterOriginal = 2131230828;
    public static int btnFlashToggle = 2131230829;
    public static int btnImportGallery = 2131230830;
    public static int btnOpenGallery_scanner = 2131230831;
    public static int btnRetake = 2131230832;
    public static int btnSavePdf = 2131230833;
    public static int btnSavedDocuments = 2131230834;
    public static int btnScanCamera = 2131230835;
    public static int buttonPanel = 2131230839;
    public static int cameraPreviewView = 2131230844;
    public static int cropActionButtonsLayout = 2131230878;
    public static int cropView = 2131230879;
    public static int descriptionText = 2131230891;
    public static int dot1 = 2131230905;
    public static int dot2 = 2131230906;
    public static int dot3 = 2131230907;
    public static int dotsIndicator = 2131230908;
    public static int edgeDetectionView = 2131230923;
    public static int emptyStateLayout = 2131230930;
    public static int enhancementControlsLayout = 2131230933;
    public static int enhancementOptions = 2131230934;
    public static int enhancementOptionsScrollView = 2131230935;
    public static int finalActionButtonsLayout = 2131230949;
    public static int imageView = 2131230985;
    public static int ivEnhancedPreview = 2131230994;
    public static int iv_delete = 2131230995;
    public static int iv_share = 2131230997;
    public static int iv_thumbnail = 2131230998;
    public static int nextButton = 2131231082;
    public static int pdfPageImageView = 2131231123;
    public static int pdfRecyclerView = 2131231124;
    public static int processingContainerLayout = 2131231133;
    public static int progressBar = 2131231134;
    public static int progressBarScanner = 2131231135;
    public static int root = 2131231147;
    public static int rvSavedDocuments = 2131231150;
    public static int titleText = 2131231248;
    public static int toolbar_pdf_viewer = 2131231252;
    public static int toolbar_title = 2131231253;
    public static int topControlsLayout = 2131231255;
    public static int tvAppTitle = 2131231266;
    public static int tvNoDocuments = 2131231267;
    public static int tvScannerTitle = 2131231268;
    public static int tv_file_date = 2131231270;
    public static int tv_file_name = 2131231271;
    public static int tv_file_size = 2131231272;
    public static int viewPager = 2131231280;
}
