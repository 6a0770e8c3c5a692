package com.zenvolix.documentscanner;

/**
 * The app's resource IDs, one nested class per resource type. res/values/public.xml gives each
 * named resource the id written here.
 */
public final class R {
    /**
     * Color resource IDs referenced by name; a value must stay equal to the ID of the resource it
     * names.
     */
    public static final class color {
        public static int almost_white = 2131034139;
        public static int filter_button_default_text_color = 2131034207;
        public static int filter_button_selected_text_color = 2131034208;
    }

    /**
     * Drawable resource IDs; FirstTimeActivity swaps between the dot_active and dot_inactive entries.
     */
    public static final class drawable {
        public static int dot_active = 2131165321;
        public static int dot_inactive = 2131165322;
        public static int ic_flash_off = 2131165339;
        public static int ic_flash_on = 2131165340;
        public static int ic_image_placeholder = 2131165343;
        public static int ic_logo = 2131165347;
    }

    /**
     * View IDs passed to findViewById. A value must equal the ID of the view with that name in the
     * inflated layout, or the lookup returns null or another view. FirstTimeActivity needs dot1 to
     * dot3, viewPager and nextButton.
     */
    public static final class id {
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

    /**
     * Layout resource IDs; each value must stay equal to the ID of the layout it names.
     */
    public static final class layout {
        public static int activity_first_time = 2131427356;
        public static int activity_main = 2131427358;
        public static int activity_pdf_viewer = 2131427359;
        public static int activity_saved_documents = 2131427361;
        public static int activity_scanner = 2131427362;
        public static int activity_splash = 2131427363;
        public static int item_document = 2131427383;
        public static int item_pdf_page = 2131427385;
        public static int onboarding_page = 2131427444;
    }

    /**
     * String resource IDs passed to setText, getString and Toast. FirstTimeActivity and MainActivity
     * rely on the permission, storage and onboarding entries; values must match the named strings.
     */
    public static final class string {
        public static int app_directory_created = 2131689501;
        public static int camera_error_message = 2131689521;
        public static int camera_permission_denied_message = 2131689523;
        public static int cancel = 2131689524;
        public static int create_pdf_dialog_title = 2131689534;
        public static int enter_pdf_filename_hint = 2131689554;
        public static int error_creating_directory = 2131689557;
        public static int error_creating_directory_permission_needed = 2131689558;
        public static int error_no_pdf_path = 2131689563;
        public static int error_pdf_file_not_found = 2131689567;
        public static int get_started = 2131689579;
        public static int go_to_settings = 2131689580;
        public static int go_to_settings_alt = 2131689581;
        public static int invalid_filename = 2131689587;
        public static int manage_storage_permission_denied_toast = 2131689606;
        public static int manage_storage_permission_dialog_message = 2131689607;
        public static int next = 2131689692;
        public static int onboarding_desc_1 = 2131689698;
        public static int onboarding_desc_2 = 2131689699;
        public static int onboarding_desc_3 = 2131689700;
        public static int onboarding_title_1 = 2131689701;
        public static int onboarding_title_2 = 2131689702;
        public static int onboarding_title_3 = 2131689703;
        public static int permission_camera_rationale = 2131689721;
        public static int permission_denied_dialog_message_prefix = 2131689722;
        public static int permission_required_title = 2131689723;
        public static int permission_storage_rationale = 2131689724;
        public static int save = 2131689731;
        public static int scanner_crop_error = 2131689745;
        public static int scanner_filter_error = 2131689747;
        public static int storage_permission_needed_for_directory = 2131689759;
        public static int toast_no_edges_detected_manual = 2131689761;
        public static int toast_no_pages_to_create_pdf = 2131689762;
        public static int toast_page_added = 2131689763;
    }
}
