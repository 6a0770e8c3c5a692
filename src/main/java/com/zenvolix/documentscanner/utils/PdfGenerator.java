/*
 * Renders a list of bitmaps into a multi-page PDF and writes it into the first usable storage
 * directory. generatePdf first validates its inputs. It then uses the storage permission check and
 * the external storage state to choose which candidate directories to try, and takes the first one
 * that ensureDirectoryExists reports as writable. Next it sanitizes the file name, draws each
 * usable bitmap onto its own page sized to that bitmap, and writes the document. Each failing
 * stage surfaces as an IOException.
 */
package com.zenvolix.documentscanner.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public abstract class PdfGenerator {

    /**
     * Returns the written file, or throws IOException for null or empty pages, a null context, no
     * usable directory, no drawable bitmap, or a failed write. The bitmaps are only read, never
     * recycled.
     */
    public static File generatePdf(Context context, List<Bitmap> pages, String fileName) throws IOException {
        Log.d("PdfGenerator", "generatePdf called with context: " + (context != null) + 
              ", pages: " + (pages != null ? pages.size() : "null") + ", fileName: " + fileName);
        
        // Validate inputs
        if (pages == null || pages.isEmpty()) {
            throw new IOException("No valid pages provided for PDF generation");
        }
        
        if (context == null) {
            throw new IOException("Context cannot be null");
        }
        
        // Check storage permissions using appropriate method
        boolean hasStoragePermission = true;
        // On API 30 (Android 11) and later the all-files-access grant decides; on older versions
        // the legacy write permission does.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            hasStoragePermission = Environment.isExternalStorageManager();
            Log.d("PdfGenerator", "Android 11+: isExternalStorageManager = " + hasStoragePermission);
        } else {
            hasStoragePermission = context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) 
                    == PackageManager.PERMISSION_GRANTED;
            Log.d("PdfGenerator", "Pre-Android 11: WRITE_EXTERNAL_STORAGE = " + hasStoragePermission);
        }
        
        String storageState = Environment.getExternalStorageState();
        Log.d("PdfGenerator", "External storage state: " + storageState);
        
        File pdfDir = null;
        
        // Try different directories in order of preference
        File[] potentialDirs;
        
        // Public Documents and Downloads folders are tried only when both the permission and a
        // mounted external volume are present. App-specific locations follow as fallbacks, with
        // the internal files directory last because it needs neither.
        if (hasStoragePermission && Environment.MEDIA_MOUNTED.equals(storageState)) {
            // If we have storage permission and external storage is available, try external directories first
            potentialDirs = new File[]{
                new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "ScannerApp"),
                new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "ScannerApp"),
                new File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "ScannerApp"),
                new File(context.getExternalCacheDir(), "PDFs"),
                new File(context.getFilesDir(), "PDFs")
            };
        } else {
            // If no storage permission or external storage is not available, prioritize app-specific storage
            potentialDirs = new File[]{
                new File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "ScannerApp"),
                new File(context.getExternalCacheDir(), "PDFs"),
                new File(context.getFilesDir(), "PDFs")
            };
        }
        
        // Find the first directory that can be used
        for (File dir : potentialDirs) {
            Log.d("PdfGenerator", "Trying directory: " + dir.getAbsolutePath());
            // The first usable directory wins; one that cannot be created or written is logged and
            // skipped.
            if (ensureDirectoryExists(dir)) {
                pdfDir = dir;
                Log.d("PdfGenerator", "Using PDF directory: " + dir.getAbsolutePath());
                break;
            } else {
                Log.w("PdfGenerator", "Failed to create/access directory: " + dir.getAbsolutePath());
            }
        }
        
        if (pdfDir == null) {
            throw new IOException("Unable to create any directory for PDF storage");
        }

        // Sanitize filename (remove any invalid characters)
        String sanitizedFileName = fileName.replaceFirst("(?i)[.]pdf$", "").replaceAll("[^a-zA-Z0-9_\\-\\s]", "_");
        // A given .pdf extension is set aside first. Other characters than letters, digits,
        // underscore, hyphen and whitespace become underscores, e.g. "a/b" gives "a_b".
        if (!sanitizedFileName.toLowerCase().endsWith(".pdf")) {
            // The extension was stripped and every dot replaced, so this branch always runs:
            // "Scan.PDF" becomes "Scan.pdf" and "v1.2" becomes "v1_2.pdf".
            sanitizedFileName += ".pdf";
        }
        
        // Create the PDF file
        File pdfFile = new File(pdfDir, sanitizedFileName);
        Log.d("PdfGenerator", "Creating PDF file at: " + pdfFile.getAbsolutePath());
        
        PdfDocument pdfDocument = new PdfDocument();
        // Null or recycled entries are skipped rather than failing, so this tracks whether
        // anything was drawn at all.
        boolean atLeastOnePageAdded = false;
        
        try {
            for (int i = 0; i < pages.size(); i++) {
                Bitmap bitmap = pages.get(i);
                if (bitmap == null || bitmap.isRecycled()) {
                    Log.w("PdfGenerator", "Skipping invalid bitmap at position " + i);
                    continue;
                }

                Log.d("PdfGenerator", "Adding page " + (i+1) + " to PDF: " + bitmap.getWidth() + "x" + bitmap.getHeight());
                // Each page is sized to its bitmap, one pixel per PDF point, and numbered by list
                // position plus one. Skipped entries leave gaps, so bitmaps at positions 0 and 2
                // with a null at 1 give pages 1 and 3.
                PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(
                    bitmap.getWidth(), bitmap.getHeight(), i + 1).create();
                PdfDocument.Page page = pdfDocument.startPage(pageInfo);

                Canvas canvas = page.getCanvas();
                // Drawn at the origin without scaling, so the bitmap exactly fills its page.
                canvas.drawBitmap(bitmap, 0f, 0f, null);
                // PdfDocument allows only one open page, so each page must be finished before the
                // next startPage.
                pdfDocument.finishPage(page);
                atLeastOnePageAdded = true;
            }

            // When every entry was unusable, the exception comes before the output stream is
            // opened, so no file is created.
            if (!atLeastOnePageAdded) {
                throw new IOException("Could not add any valid pages to the PDF");
            }

            Log.d("PdfGenerator", "Writing PDF to file...");
            // An existing file with the same name in that directory is overwritten.
            try (FileOutputStream fos = new FileOutputStream(pdfFile)) {
                pdfDocument.writeTo(fos);
            }
            Log.i("PdfGenerator", "PDF created successfully at: " + pdfFile.getAbsolutePath() + 
                  " (size: " + pdfFile.length() + " bytes)");
        } finally {
            // Closing in finally releases the native document even when drawing or writing throws.
            pdfDocument.close();
        }

        return pdfFile;
    }
    
    /**
     * Ensures a directory exists and is writable
     * @param dir The directory to check/create
     * @return true if the directory exists and is writable, false otherwise
     */
    public static boolean ensureDirectoryExists(File dir) {
        if (dir == null) {
            Log.w("PdfGenerator", "Directory is null");
            return false;
        }
        
        Log.d("PdfGenerator", "Checking directory: " + dir.getAbsolutePath());
        
        if (!dir.exists()) {
            Log.d("PdfGenerator", "Directory doesn't exist, creating: " + dir.getAbsolutePath());
            // mkdirs also creates missing parents. On failure the early return keeps the directory
            // from being chosen.
            boolean created = dir.mkdirs();
            if (!created) {
                Log.e("PdfGenerator", "Failed to create directory: " + dir.getAbsolutePath());
                return false;
            }
            Log.d("PdfGenerator", "Successfully created directory: " + dir.getAbsolutePath());
        }
        
        // A directory that already exists is still rejected if it is not writable, which makes
        // generatePdf move on to the next candidate.
        boolean canWrite = dir.canWrite();
        Log.d("PdfGenerator", "Directory " + dir.getAbsolutePath() + " can write: " + canWrite);
        return canWrite;
    }
}
