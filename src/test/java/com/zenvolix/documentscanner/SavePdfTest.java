/*
 * Drives the scanner screen through capturing two pages and saving them as a PDF, and checks the
 * file on disk, the view model's lists and the thumbnails made when saved documents are loaded.
 * scanTwoPages and saveAs replay the button sequence a user would follow, with frames fed straight
 * to the activity's analyzer. Background work is awaited with waitFor, which alternates short
 * sleeps with running the main looper. The tests read the activity's binding and viewModel
 * directly.
 */
package com.zenvolix.documentscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.zenvolix.documentscanner.activities.SavedDocumentsActivity;
import com.zenvolix.documentscanner.activities.ScannerActivity;
import com.zenvolix.documentscanner.models.Document;
import com.zenvolix.documentscanner.utils.PdfGenerator;
import com.zenvolix.documentscanner.viewmodels.DocumentScannerViewModel;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SavePdfTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The save folder checked here is the app-specific external Documents directory plus
     * ScannerApp, which is where the generator and view model are expected to write.
     */
    private final File appDir = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "ScannerApp");

    /** Two scanned pages, the second still on screen when Save PDF is pressed. */
    private static ScannerActivity scanTwoPages() {
        // Starts from one captured page on the crop step; continuing then adds a second capture
        // fed in as a bitmap frame with rotation 0.
        ScannerActivity activity = ScannerActivityTest.capture();
        activity.binding.btnContinueCrop.performClick();
        activity.binding.btnAddPage.performClick();
        activity.binding.btnCapture.performClick();
        activity.analyzeFrame(new com.zenvolix.documentscanner.stubs.BitmapImageProxy(ScannerActivityTest.drawPage(), 0));
        activity.binding.btnContinueCrop.performClick();
        return activity;
    }

    /**
     * Fills the first EditText found in the dialog's view tree, confirms, and runs the looper so
     * the click's posted work starts.
     */
    private static AlertDialog saveAs(ScannerActivity activity, String name) {
        activity.binding.btnSavePdf.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        findEditText(dialog.getWindow().getDecorView()).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void twoPagesSaveAsOnePdfThatTheListShows() throws Exception {
        ScannerActivity activity = scanTwoPages();
        // Read before saving because a successful save empties the scanned pages, as checked
        // further down.
        Bitmap page = activity.viewModel.getCurrentPage().getValue();
        saveAs(activity, "Receipts March");
        waitFor(activity::isFinishing);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SavedDocumentsActivity.class.getName(), next.getComponent().getClassName());
        File pdf = new File(appDir, "Receipts March.pdf");
        // Exactly one PDF must be in the folder, so the save wrote under the given name and left
        // no other PDF behind.
        assertEquals(Arrays.asList("Receipts March.pdf"), Arrays.asList(appDir.list((d, n) -> n.endsWith(".pdf"))));
        try (PDDocument document = Loader.loadPDF(pdf)) {
            assertEquals(2, document.getNumberOfPages());
            // getPage is zero-based, so index 1 is the second page; its media box must match the
            // bitmap's pixel size within half a unit.
            PDRectangle box = document.getPage(1).getMediaBox();
            assertEquals(page.getWidth(), box.getWidth(), 0.5);
            assertEquals(page.getHeight(), box.getHeight(), 0.5);
        }
        List<Document> documents = activity.viewModel.getSavedDocuments().getValue();
        // The newly saved document is expected at the end of the saved list.
        Document saved = documents.get(documents.size() - 1);
        assertEquals(pdf.getAbsolutePath(), saved.getPath());
        assertTrue(activity.viewModel.getScannedPages().getValue().isEmpty());

        // Listed before any thumbnail is made: deleting it removes just the file.
        activity.viewModel.deleteDocument(saved);
        assertFalse(pdf.exists());
    }

    @Test
    public void emptyNameWritesNothing() {
        ScannerActivity activity = scanTwoPages();
        // A name of only spaces counts as empty after trimming, so no file is written and the
        // pages are kept.
        saveAs(activity, "  ");

        assertEquals(app.getString(R.string.invalid_filename), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // The processing overlay must be hidden again after the rejected name.
        assertEquals(View.GONE, activity.binding.processingContainerLayout.getVisibility());
        assertEquals(0, appDir.list((d, n) -> n.endsWith(".pdf")).length);
        assertEquals(2, activity.viewModel.getScannedPages().getValue().size());
    }

    @Test
    public void noPagesShowsItsToast() {
        // A fresh scanner with no captured pages; Save PDF must only toast and not open the name
        // dialog.
        ScannerActivity activity = ScannerActivityTest.start("camera");
        activity.binding.btnSavePdf.performClick();
        assertEquals(app.getString(R.string.toast_no_pages_to_create_pdf), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loadingSavedDocumentsWritesJpegThumbnail200Wide() throws Exception {
        File pdf = PdfGenerator.generatePdf(app, Arrays.asList(ScannerActivityTest.drawPage()), "scan");
        // A PDF that needs a password is listed without a thumbnail.
        File locked = new File(appDir, "locked.pdf");
        // Protecting with a user password means the PDF cannot be opened without it, so no
        // thumbnail can be rendered.
        try (PDDocument document = new PDDocument()) {
            document.addPage(new PDPage());
            document.protect(new StandardProtectionPolicy("owner", "user", new AccessPermission()));
            document.save(locked);
        }
        // One minute older than the other PDF, so with newest first the locked file sorts to index
        // 1.
        locked.setLastModified(pdf.lastModified() - 60_000);

        DocumentScannerViewModel viewModel = new DocumentScannerViewModel(app);
        // Runs the main looper so the view model's background load result is posted to its live
        // data.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(locked.getAbsolutePath(), viewModel.getSavedDocuments().getValue().get(1).getPath());
        assertNull(viewModel.getSavedDocuments().getValue().get(1).getThumbnailPath());

        Document document = viewModel.getSavedDocuments().getValue().get(0);
        assertEquals(pdf.getAbsolutePath(), document.getPath());
        byte[] bytes = Files.readAllBytes(new File(document.getThumbnailPath()).toPath());
        // The first two bytes 0xFF 0xD8 are the JPEG start-of-image marker, proving the thumbnail
        // is written as JPEG.
        assertEquals(0xFFD8, ((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF));
        Bitmap thumbnail = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertEquals(200, thumbnail.getWidth());
        // With the width fixed at 200, the expected height of 150 is a 4:3 shape.
        assertEquals(150, thumbnail.getHeight());
    }

    /** Runs the main looper until a background job has handed back its result. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 20 ms, roughly ten seconds, running main-looper work between
        // sleeps so results posted from background threads are delivered.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more after the loop, so a condition that never turns true fails here
        // instead of passing silently.
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Depth-first search for the first EditText in a view tree; returns null when there is none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        // The instanceof test sits in the loop condition, so a leaf view that is not a ViewGroup
        // skips the loop and yields null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = findEditText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
