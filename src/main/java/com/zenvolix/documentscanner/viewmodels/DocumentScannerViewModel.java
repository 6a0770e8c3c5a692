package com.zenvolix.documentscanner.viewmodels;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.zenvolix.documentscanner.models.Document;
import com.zenvolix.documentscanner.utils.ImageProcessor;
import com.zenvolix.documentscanner.utils.PdfGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.opencv.core.MatOfPoint2f;

/**
 * Holds the scan session: pages confirmed so far, the page being edited with its detected corners,
 * and the list of saved PDFs. Page lists are mostly changed in place and then set again so that
 * observers are notified.
 */
public class DocumentScannerViewModel extends AndroidViewModel {

    private final MutableLiveData<List<Bitmap>> scannedPages;
    private final MutableLiveData<MatOfPoint2f> detectedEdges;
    private final MutableLiveData<Bitmap> currentPage;
    private final MutableLiveData<List<Document>> savedDocuments;

    /**
     * Unfiltered source for the current page. Filters are always applied to this bitmap, never to
     * currentPage, so switching filters does not stack effects.
     */
    private Bitmap originalBitmap;
    private ImageProcessor.FilterType currentFilter = ImageProcessor.FilterType.ORIGINAL;
    /**
     * Only stored and logged here; this class never reads it.
     */
    private boolean pendingSave = false;

    /**
     * The saved-document scan, including thumbnail rendering, runs on the thread that constructs
     * the view model.
     */
    public DocumentScannerViewModel(Application application) {
        super(application);
        scannedPages = new MutableLiveData<>(new ArrayList<>());
        detectedEdges = new MutableLiveData<>();
        currentPage = new MutableLiveData<>();
        savedDocuments = new MutableLiveData<>(new ArrayList<>());

        // Load saved documents on initialization
        loadSavedDocuments();
    }

    public LiveData<List<Bitmap>> getScannedPages() {
        return scannedPages;
    }

    /**
     * Stores copies owned by this view model, so the caller may recycle its own bitmaps
     * afterwards. Null or recycled entries are dropped, and a null list becomes an empty one.
     */
    public void setScannedPages(List<Bitmap> pages) {
        if (pages == null) {
            pages = new ArrayList<>();
        }
        // Make a copy of the bitmaps to avoid recycled bitmap issues
        List<Bitmap> copiedPages = new ArrayList<>();
        for (Bitmap page : pages) {
            if (page != null && !page.isRecycled()) {
                copiedPages.add(page.copy(page.getConfig(), true));
            }
        }
        scannedPages.setValue(copiedPages);
        Log.d("DocumentScannerViewModel", "Updated scanned pages list with " + copiedPages.size() + " pages");
    }

    public boolean isPendingSave() {
        return pendingSave;
    }

    public void setPendingSave(boolean pendingSave) {
        this.pendingSave = pendingSave;
        Log.d("DocumentScannerViewModel", "Pending save flag set to: " + pendingSave);
    }

    public LiveData<MatOfPoint2f> getDetectedEdges() {
        return detectedEdges;
    }

    public LiveData<Bitmap> getCurrentPage() {
        return currentPage;
    }

    public LiveData<List<Document>> getSavedDocuments() {
        return savedDocuments;
    }

    /**
     * Edge detection runs synchronously on the new image before this returns.
     */
    public void setCurrentImage(Bitmap bitmap) {
        originalBitmap = bitmap;
        currentPage.setValue(bitmap);
        detectDocumentEdges();
    }

    /**
     * No-op when there is no current page, in which case earlier corners stay. A failed detection
     * publishes null, which observers must treat as no corners.
     */
    public void detectDocumentEdges() {
        if (currentPage.getValue() != null) {
            try {
                MatOfPoint2f corners = ImageProcessor.detectEdges(currentPage.getValue());
                detectedEdges.setValue(corners);
            } catch (Exception e) {
                e.printStackTrace();
                detectedEdges.setValue(null);
            }
        }
    }

    /**
     * The filter is recorded even with no image loaded. A null result leaves the previous page
     * shown, and an exception falls back to the unfiltered original.
     */
    public void applyFilter(ImageProcessor.FilterType filterType) {
        currentFilter = filterType;
        if (originalBitmap != null) {
            try {
                Bitmap processedBitmap = ImageProcessor.processImage(originalBitmap, filterType);
                if (processedBitmap != null) {
                    currentPage.setValue(processedBitmap);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // If processing fails, still update the page with the original bitmap
                currentPage.setValue(originalBitmap);
            }
        }
    }

    /**
     * Keeps a copy of the page as currently shown, filter included, not the original. Afterwards
     * the working page, original and corners are cleared.
     */
    public void confirmScan() {
        Bitmap page = currentPage.getValue();
        if (page != null) {
            List<Bitmap> currentPages = scannedPages.getValue();
            if (currentPages == null) {
                currentPages = new ArrayList<>();
            }

            // Add a copy of the page to the list
            currentPages.add(page.copy(page.getConfig(), true));
            // Same list instance as before; setting it again is what notifies observers.
            scannedPages.setValue(currentPages);

            // Reset current page and the original bitmap
            currentPage.setValue(null);
            originalBitmap = null;
            detectedEdges.setValue(null);
        }
    }

    public void addScannedPage(Bitmap bitmap) {
        if (bitmap != null) {
            List<Bitmap> currentPages = scannedPages.getValue();
            if (currentPages == null) {
                currentPages = new ArrayList<>();
            }

            // Add a copy of the bitmap to avoid recycling issues
            currentPages.add(bitmap.copy(bitmap.getConfig(), true));
            scannedPages.setValue(currentPages);
        }
    }

    /**
     * Out-of-range positions are ignored. The removed bitmap is left unrecycled.
     */
    public void deleteScannedPage(int position) {
        List<Bitmap> pages = scannedPages.getValue();
        if (pages != null && position >= 0 && position < pages.size()) {
            pages.remove(position);
            // No need to recycle bitmap as it might be used elsewhere
            scannedPages.setValue(pages);
        }
    }

    /**
     * Recycles every stored page. Any view still drawing one of these bitmaps must drop it before
     * this runs. The list instance is kept and emptied.
     */
    public void clearScannedPages() {
        List<Bitmap> pages = scannedPages.getValue();
        if (pages != null) {
            for (Bitmap bitmap : pages) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            pages.clear();
            scannedPages.setValue(pages);
        }
        currentPage.setValue(null);
        originalBitmap = null;
        detectedEdges.setValue(null);
    }

    /**
     * Returns the live list, not a copy. Changes made through it reach observers only on the next
     * setValue.
     */
    public List<Bitmap> getCurrentScannedPagesList() {
        return scannedPages.getValue();
    }

    // Getters and setters for current filter
    public void setCurrentFilter(ImageProcessor.FilterType filter) {
        currentFilter = filter;
    }

    public ImageProcessor.FilterType getCurrentFilter() {
        return currentFilter;
    }

    // Method to reset the current page without clearing the whole list
    public void resetCurrentPage() {
        currentPage.setValue(null);
        originalBitmap = null;
        detectedEdges.setValue(null);
    }

    /**
     * Removes a scanned page from the collection at the specified position.
     * The removed bitmap is not recycled.
     * @param position The position of the page to remove
     */
    public void removeScannedPage(int position) {
        List<Bitmap> pages = scannedPages.getValue();
        if (pages != null && position >= 0 && position < pages.size()) {
            pages.remove(position);
            // We don't recycle the bitmap here because it might be used elsewhere
            scannedPages.setValue(pages);
        }
    }

    /**
     * Reorders the scanned pages from one position to another.
     * @param fromPosition The starting position of the page to move
     * @param toPosition The destination position
     */
    public void reorderScannedPage(int fromPosition, int toPosition) {
        List<Bitmap> pages = scannedPages.getValue();
        if (pages != null &&
            fromPosition >= 0 && fromPosition < pages.size() &&
            toPosition >= 0 && toPosition < pages.size() &&
            fromPosition != toPosition) {

            Bitmap bitmap = pages.remove(fromPosition);
            pages.add(toPosition, bitmap);
            scannedPages.setValue(pages);
        }
    }

    /**
     * Completely resets the scanned pages list without recycling the bitmaps.
     */
    public void resetScannedPages() {
        Log.d("DocumentScannerViewModel", "Resetting scanned pages list");
        scannedPages.setValue(new ArrayList<>());
    }

    /**
     * Generates a PDF from the scanned pages.
     * After PDF generation, the scanned pages list is reset to empty.
     * @return true if PDF was successfully generated and saved, false otherwise
     */
    public boolean generatePdf(String fileName) {
        try {
            Log.d("DocumentScannerViewModel", "generatePdf called with fileName: " + fileName);
            List<Bitmap> pages = scannedPages.getValue();
            if (pages == null) {
                pages = new ArrayList<>();
                Log.e("DocumentScannerViewModel", "Scanned pages list is null for PDF generation.");
            }

            Log.d("DocumentScannerViewModel", "generatePdf: Number of pages to include in PDF: " + pages.size());

            if (pages.isEmpty()) {
                Log.e("DocumentScannerViewModel", "Scanned pages list is empty, cannot generate PDF.");
                return false;
            }

            // Check if we actually have any non-null, non-recycled bitmaps
            int validPages = 0;
            for (Bitmap page : pages) {
                if (page != null && !page.isRecycled()) {
                    validPages++;
                } else {
                    Log.w("DocumentScannerViewModel", "Found invalid page: " +
                          (page == null ? "null" : "recycled"));
                }
            }

            Log.d("DocumentScannerViewModel", "Found " + validPages + " valid pages out of " + pages.size());

            if (validPages == 0) {
                Log.e("DocumentScannerViewModel", "No valid pages to create PDF - all pages are null or recycled");
                return false;
            }

            // Make deep copies of bitmaps to avoid recycled bitmap issues
            List<Bitmap> bitmapsForPdf = new ArrayList<>();
            for (Bitmap page : pages) {
                // Skip null or recycled bitmaps
                if (page == null) {
                    Log.e("DocumentScannerViewModel", "Skipped null or recycled bitmap");
                    continue;
                }
                if (page.isRecycled()) {
                    Log.e("DocumentScannerViewModel", "Skipped null or recycled bitmap");
                    continue;
                }

                try {
                    // Create a deep copy with the same config
                    Bitmap.Config config = page.getConfig();
                    // Handle null config
                    if (config == null) {
                        config = Bitmap.Config.ARGB_8888;
                    }

                    Bitmap copy = page.copy(config, true);
                    if (copy != null) {
                        bitmapsForPdf.add(copy);
                        Log.d("DocumentScannerViewModel", "Added valid bitmap copy for PDF: " +
                              copy.getWidth() + "x" + copy.getHeight());
                    } else {
                        // If copy fails with the original config, try with ARGB_8888
                        Log.e("DocumentScannerViewModel", "Failed to create bitmap copy, trying ARGB_8888");
                        // Second attempt for when a copy in the page's own config returns null.
                        Bitmap copyARGB = page.copy(Bitmap.Config.ARGB_8888, true);
                        if (copyARGB != null) {
                            bitmapsForPdf.add(copyARGB);
                            Log.d("DocumentScannerViewModel", "Added fallback bitmap copy");
                        }
                    }
                } catch (Exception e) {
                    Log.e("DocumentScannerViewModel", "Error copying bitmap", e);
                    // If copying fails, try to use the original if it's not recycled
                    try {
                        if (!page.isRecycled()) {
                            bitmapsForPdf.add(page);
                            Log.w("DocumentScannerViewModel", "Using original bitmap for PDF as fallback");
                        }
                    } catch (Exception ex) {
                        Log.e("DocumentScannerViewModel", "Cannot use original bitmap either", ex);
                    }
                }
            }

            if (!bitmapsForPdf.isEmpty()) {
                Log.d("DocumentScannerViewModel", "Creating PDF with " + bitmapsForPdf.size() + " valid pages");
                try {
                    Log.d("DocumentScannerViewModel", "Calling PdfGenerator.generatePdf with " + bitmapsForPdf.size() + " pages");
                    File pdfFile = PdfGenerator.generatePdf(getApplication().getApplicationContext(), bitmapsForPdf, fileName);

                    // Recycle the copied bitmaps now that PDF is created; an original page used
                    // when its copy failed stays in scannedPages and is kept.
                    for (Bitmap bmp : bitmapsForPdf) {
                        if (bmp != null && !bmp.isRecycled() && !pages.contains(bmp)) {
                            bmp.recycle();
                        }
                    }

                    // Success requires the file to exist and hold at least one byte. A returned
                    // but empty file counts as failure.
                    if (pdfFile != null && pdfFile.exists() && pdfFile.length() > 0) {
                        Log.d("DocumentScannerViewModel", "PDF created successfully: " + pdfFile.getAbsolutePath() +
                              " (" + pdfFile.length() + " bytes)");

                        // Create and add the new document to the saved documents list.
                        Document newDocument = Document.fromFile(pdfFile, null);

                        List<Document> currentDocs = savedDocuments.getValue();
                        if (currentDocs == null) {
                            currentDocs = new ArrayList<>();
                        }
                        currentDocs.add(newDocument);
                        // postValue applies later on the main thread. The list is also changed in
                        // place, so getValue() already contains the new document.
                        savedDocuments.postValue(currentDocs); // Notify observers

                        // Set the scanned pages list to an empty list instead of just clearing it
                        scannedPages.postValue(new ArrayList<>());
                        return true;
                    } else {
                        Log.e("DocumentScannerViewModel", "PDF file was not created properly: " +
                              (pdfFile == null ? "pdfFile is null" :
                               !pdfFile.exists() ? "file doesn't exist at " + pdfFile.getAbsolutePath() :
                               "file exists but size is " + pdfFile.length()));
                        return false;
                    }
                } catch (IOException e) {
                    Log.e("DocumentScannerViewModel", "IOException when creating PDF: " + e.getMessage(), e);
                    return false;
                } catch (SecurityException e) {
                    Log.e("DocumentScannerViewModel", "SecurityException when creating PDF (permission issue): " + e.getMessage(), e);
                    return false;
                } catch (Exception e) {
                    Log.e("DocumentScannerViewModel", "Unexpected exception when creating PDF: " + e.getMessage(), e);
                    return false;
                }
            } else {
                Log.e("DocumentScannerViewModel", "No valid pages to create PDF after processing");
                return false;
            }
        } catch (Exception e) {
            Log.e("DocumentScannerViewModel", "Error generating PDF", e);
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Deletes a saved PDF document from the file system and updates the UI
     * @param document The document to delete
     */
    public void deleteDocument(Document document) {
        List<Document> documents = savedDocuments.getValue();
        if (documents != null) {
            // Delete the actual files
            File pdfFile = new File(document.getPath());
            pdfFile.delete();
            // Documents added by generatePdf have no thumbnail yet.
            if (document.getThumbnailPath() != null) {
                new File(document.getThumbnailPath()).delete();
            }

            // Remove from list and update LiveData
            documents.remove(document);
            savedDocuments.setValue(documents);
        }
    }

    /**
     * Loads all saved PDF documents from the app-specific directory and,
     * when permitted, the public Documents and Downloads directories
     */
    public void loadSavedDocuments() {
        Log.d("DocumentScannerViewModel", "loadSavedDocuments called");
        List<Document> loadedDocuments = new ArrayList<>();
        Set<String> processedPaths = new HashSet<>(); // For deduplicating by path
        
        // 1. Scan app-specific directory (no permissions needed)
        File appSpecificDir = new File(getApplication().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "ScannerApp");
        scanDirectoryForPdfs(appSpecificDir, loadedDocuments, processedPaths);
        Log.d("DocumentScannerViewModel", "Scanned app-specific directory: " + appSpecificDir.getAbsolutePath());
        
        // 2. Check permissions before accessing public directory
        boolean hasPermission = false;
        // From Android R on, only all-files access enables the public scan. READ_EXTERNAL_STORAGE
        // is checked only on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            hasPermission = Environment.isExternalStorageManager();
            Log.d("DocumentScannerViewModel", "MANAGE_EXTERNAL_STORAGE permission: " + hasPermission);
        } else {
            // For older devices, check READ_EXTERNAL_STORAGE
            hasPermission = getApplication().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) 
                            == android.content.pm.PackageManager.PERMISSION_GRANTED;
            Log.d("DocumentScannerViewModel", "READ_EXTERNAL_STORAGE permission: " + hasPermission);
        }
        
        // Only scan public directory if we have permissions
        if (hasPermission && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // 3. Also scan public Documents directory
            File publicDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "ScannerApp");
            scanDirectoryForPdfs(publicDir, loadedDocuments, processedPaths);
            Log.d("DocumentScannerViewModel", "Scanned public directory: " + publicDir.getAbsolutePath());
            
            // 4. Also scan Downloads directory where some PDFs might be saved
            File downloadsDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "ScannerApp");
            scanDirectoryForPdfs(downloadsDir, loadedDocuments, processedPaths);
            Log.d("DocumentScannerViewModel", "Scanned downloads directory: " + downloadsDir.getAbsolutePath());
        } else {
            Log.w("DocumentScannerViewModel", "Skipping public directory scan: No permission or storage not available");
        }
        
        // Sort by creation date (newest first)
        Collections.sort(loadedDocuments, Comparator.comparingLong((Document doc) -> doc.getCreatedDate().getTime()).reversed());
        
        // Deduplicate by name and timestamp rather than just path (prevents duplicate entries from different paths)
        List<Document> deduplicatedDocuments = new ArrayList<>();
        Set<String> seenNameTimestamps = new HashSet<>();
        
        for (Document doc : loadedDocuments) {
            // Key is name, "_", then epoch millis. The first document per key is kept, so with
            // equal keys the earlier-scanned copy wins.
            String nameAndTimestamp = doc.getName() + "_" + doc.getCreatedDate().getTime();
            if (!seenNameTimestamps.contains(nameAndTimestamp)) {
                deduplicatedDocuments.add(doc);
                seenNameTimestamps.add(nameAndTimestamp);
            } else {
                Log.d("DocumentScannerViewModel", "Filtering duplicate document: " + doc.getName());
            }
        }
        
        // Post the deduplicated list
        savedDocuments.postValue(deduplicatedDocuments);
        Log.d("DocumentScannerViewModel", "Posted " + deduplicatedDocuments.size() + " unique documents to LiveData (filtered from " + loadedDocuments.size() + " total).");
    }
    
    /**
     * Helper method to scan a directory for PDF files and add them to the provided list, avoiding duplicates
     * @param directory The directory to scan
     * @param documentList The list to add documents to
     * @param processedPaths Set of already processed file paths to avoid duplicates
     */
    private void scanDirectoryForPdfs(File directory, List<Document> documentList, Set<String> processedPaths) {
        // A missing folder is created, so loading alone creates the ScannerApp folders. If
        // creation fails, the method returns without listing.
        Log.d("DocumentScannerViewModel", "Scanning directory: " + directory.getAbsolutePath());
        if (!directory.exists()) {
            Log.w("DocumentScannerViewModel", "Directory does not exist: " + directory.getAbsolutePath());
            if (!directory.mkdirs()) {
                Log.e("DocumentScannerViewModel", "Failed to create directory: " + directory.getAbsolutePath());
            }
            if (!directory.exists()) return;
        }
        
        // The suffix match ignores case, so "A.PDF" is included.
        File[] files = directory.listFiles((dir, name) -> name.toLowerCase().endsWith(".pdf"));
        
        if (files != null) {
            Log.d("DocumentScannerViewModel", "Found " + files.length + " PDF files in " + directory.getAbsolutePath());
            
            for (File file : files) {
                try {
                    // Use canonical path to deduplicate exact same file
                    String filePath = file.getCanonicalPath();
                    
                    // Only process files we haven't seen before by path
                    if (!processedPaths.contains(filePath)) {
                        // Check for potential name+size+time duplicates
                        String fileNameAndSizeAndTime = file.getName() + "_" + file.length() + "_" + file.lastModified();
                        
                        boolean isDuplicate = false;
                        for (Document existingDoc : documentList) {
                            File existingFile = new File(existingDoc.getPath());
                            String existingNameAndSizeAndTime = existingFile.getName() + "_" + existingFile.length() + 
                                                               "_" + existingFile.lastModified();
                            
                            if (fileNameAndSizeAndTime.equals(existingNameAndSizeAndTime)) {
                                Log.d("DocumentScannerViewModel", "Skipping duplicate file based on name/size/time: " + 
                                      file.getName());
                                isDuplicate = true;
                                break;
                            }
                        }
                        
                        if (isDuplicate) continue;
                        
                        // Thumbnails are stored in a shared directory
                        String thumbnailPath = generateAndSaveThumbnail(file);
                        
                        Document document = Document.fromFile(file, thumbnailPath);
                        documentList.add(document);
                        // A path is recorded only when its document is loaded. Files skipped as
                        // name/size/time duplicates are not recorded.
                        processedPaths.add(filePath); // Track which files we've already processed
                        Log.d("DocumentScannerViewModel", "Loaded document: " + document.getName() + " from " + document.getPath());
                    } else {
                        Log.d("DocumentScannerViewModel", "Skipping already processed file: " + filePath);
                    }
                } catch (IOException e) {
                    Log.e("DocumentScannerViewModel", "Error getting canonical path for file: " + file.getAbsolutePath(), e);
                    // Try fallback to absolute path
                    try {
                        String fallbackPath = file.getAbsolutePath();
                        if (!processedPaths.contains(fallbackPath)) {
                            String thumbnailPath = generateAndSaveThumbnail(file);
                            Document document = Document.fromFile(file, thumbnailPath);
                            documentList.add(document);
                            processedPaths.add(fallbackPath);
                            Log.d("DocumentScannerViewModel", "Loaded document using fallback path: " + document.getName());
                        }
                    } catch (Exception ex) {
                        Log.e("DocumentScannerViewModel", "Failed to load document even with fallback: " + 
                              file.getName(), ex);
                    }
                }
            }
        } else {
            Log.w("DocumentScannerViewModel", "No files found or error listing files in " + directory.getAbsolutePath());
        }
    }

    /**
     * Generates a thumbnail bitmap for a given PDF file and saves it to a thumbnails directory.
     * Uses PdfRenderer to render the first page of the PDF.
     *
     * @param pdfFile The PDF file to generate a thumbnail for.
     * @return The absolute path to the saved thumbnail, or null if generation failed.
     */
    private String generateAndSaveThumbnail(File pdfFile) {
        Log.d("DocumentScannerViewModel", "Attempting to generate thumbnail for: " + pdfFile.getName());
        
        // Use app-specific directory for thumbnails, avoiding permission issues
        File thumbnailCacheDir = new File(getApplication().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "ScannerApp/.thumbnails");
        if (!thumbnailCacheDir.exists()) {
            if (!thumbnailCacheDir.mkdirs()) {
                Log.e("DocumentScannerViewModel", "Failed to create .thumbnails directory: " + thumbnailCacheDir.getAbsolutePath());
                // Return null as we can't guarantee where to save to
                return null;
            }
        }
        
        // The regex strips only the last extension, and the hash of the PDF's path tells apart
        // PDFs of one name in different folders: "Report.v2.pdf" becomes "Report.v2_<hash>.jpg".
        String thumbnailFileName = pdfFile.getName().replaceFirst("[.][^.]+$", "") + "_" + Integer.toHexString(pdfFile.getAbsolutePath().hashCode()) + ".jpg";
        File thumbnailFile = new File(thumbnailCacheDir, thumbnailFileName);

        ParcelFileDescriptor fileDescriptor = null;
        PdfRenderer pdfRenderer = null;
        PdfRenderer.Page page = null;
        Bitmap bitmap = null;

        try {
            fileDescriptor = ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY);
            pdfRenderer = new PdfRenderer(fileDescriptor);

            // Returning here still runs the finally block, which closes the renderer and
            // descriptor.
            if (pdfRenderer.getPageCount() <= 0) {
                Log.w("DocumentScannerViewModel", "PDF has no pages, cannot generate thumbnail: " + pdfFile.getName());
                return null;
            }

            page = pdfRenderer.openPage(0); // Open the first page

            // Desired thumbnail width (e.g., 200 pixels), height maintains aspect ratio
            int thumbnailWidth = 200;
            // Height follows the page's aspect ratio. Example: a 612x792 page gives 200 / 0.7727 =
            // 258.8, truncated to 258.
            double aspectRatio = (double) page.getWidth() / page.getHeight();
            int thumbnailHeight = (int) (thumbnailWidth / aspectRatio);
            // A very wide page can truncate to 0 (1000x1 gives 0.2). createBitmap rejects 0, so a
            // square 200 is used instead.
            if (thumbnailHeight <= 0) thumbnailHeight = thumbnailWidth; // Avoid invalid dimensions

            bitmap = Bitmap.createBitmap(thumbnailWidth, thumbnailHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // render draws over the bitmap's existing pixels. The white fill gives transparent
            // areas a background, since JPEG stores no alpha.
            canvas.drawColor(Color.WHITE); // PDF background might be transparent, set to white
            // With a null clip and null transform the whole page is scaled to fill the bitmap.
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);

            try (FileOutputStream out = new FileOutputStream(thumbnailFile)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out); // Save as JPEG with 80% quality
                String thumbnailPath = thumbnailFile.getAbsolutePath();
                Log.d("DocumentScannerViewModel", "Thumbnail saved: " + thumbnailPath);
                return thumbnailPath;
            } catch (IOException e) {
                Log.e("DocumentScannerViewModel", "Error saving thumbnail bitmap: " + thumbnailFile.getAbsolutePath(), e);
                return null; // Return null on failure
            }

        } catch (IOException | SecurityException e) {
            // SecurityException: the PDF needs a password, so it is listed without a thumbnail.
            Log.e("DocumentScannerViewModel", "Error generating thumbnail for " + pdfFile.getName(), e);
            return null; // Return null on failure
        } finally {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            if (page != null) {
                page.close();
            }
            if (pdfRenderer != null) {
                pdfRenderer.close();
            }
            if (fileDescriptor != null) {
                try {
                    fileDescriptor.close();
                } catch (IOException e) {
                    Log.e("DocumentScannerViewModel", "Error closing ParcelFileDescriptor", e);
                }
            }
        }
    }
}
