/*
 * Fills the app's save folder with generated PDFs and checks the saved-documents list screen:
 * order, name, size and thumbnail, the row actions, and the empty state. open waits for the load
 * started on resume and then delivers its posted result before any view is read. The tests use the
 * activity's loadExecutor, progressBar, rvSavedDocuments, emptyStateLayout and viewModel fields
 * directly.
 */
package com.zenvolix.documentscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvolix.documentscanner.activities.PdfViewerActivity;
import com.zenvolix.documentscanner.activities.SavedDocumentsActivity;
import com.zenvolix.documentscanner.utils.PdfGenerator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SavedDocumentsActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Sets the modification time after writing so the test controls the list order.
     */
    private File savePdf(String name, long modified) throws Exception {
        File pdf = PdfGenerator.generatePdf(app, Arrays.asList(ScannerActivityTest.drawPage()), name);
        pdf.setLastModified(modified);
        return pdf;
    }

    /** Opens the list once the reload that onResume starts has been delivered. */
    private static SavedDocumentsActivity open() throws Exception {
        SavedDocumentsActivity activity = Robolectric.setupActivity(SavedDocumentsActivity.class);
        // Waits for an empty job on the same executor; this relies on jobs running in submission
        // order, so the load queued on resume has finished first.
        activity.loadExecutor.submit(() -> { }).get();
        // Runs the main looper so the finished load's result reaches the list and hides the
        // progress bar.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        return activity;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsNewestFirstWithNameAndSize() throws Exception {
        File older = savePdf("older", 1_700_000_000_000L);
        // The later timestamp must sort first.
        File newer = savePdf("newer", 1_800_000_000_000L);
        SavedDocumentsActivity activity = open();

        assertEquals(2, activity.rvSavedDocuments.getChildCount());
        View first = activity.rvSavedDocuments.getChildAt(0);
        assertEquals("newer.pdf", text(first, R.id.tv_file_name));
        // The size text is expected in the platform's short file-size format for the file's byte
        // length.
        assertEquals(Formatter.formatShortFileSize(app, newer.length()), text(first, R.id.tv_file_size));
        ImageView thumbnail = first.findViewById(R.id.iv_thumbnail);
        // Thumbnails are made 200 pixels wide, the same width SavePdfTest checks on disk.
        assertEquals(200, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth());
        assertEquals("older.pdf", text(activity.rvSavedDocuments.getChildAt(1), R.id.tv_file_name));
        assertEquals(View.GONE, activity.emptyStateLayout.getVisibility());
    }

    @Test
    public void rowOpensSharesAndDeletes() throws Exception {
        File pdf = savePdf("letter", 1_700_000_000_000L);
        SavedDocumentsActivity activity = open();
        View row = activity.rvSavedDocuments.getChildAt(0);

        row.performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(PdfViewerActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer receives the absolute path of the file behind the row.
        assertEquals(pdf.getAbsolutePath(), viewer.getStringExtra(PdfViewerActivity.EXTRA_PDF_PATH));

        row.findViewById(R.id.iv_share).performClick();
        // The share action starts a chooser, so the send intent is read from inside it through
        // EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/pdf", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // The file is shared through a content URI from the app's FileProvider authority rather
        // than as a file path.
        assertEquals("com.zenvolix.documentscanner.fileprovider", uri.getAuthority());
        // Without the read-grant flag the receiving app could not open the content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // The thumbnail path is read before deleting, since the document leaves the list
        // afterwards.
        File thumbnail = new File(activity.viewModel.getSavedDocuments().getValue().get(0).getThumbnailPath());
        assertTrue(thumbnail.exists());
        row.findViewById(R.id.iv_delete).performClick();
        // Runs the main looper so the list update posted by the delete is applied.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(pdf.exists());
        // Deleting a listed document must remove both the PDF and its thumbnail file.
        assertFalse(thumbnail.exists());
        assertEquals(0, activity.rvSavedDocuments.getChildCount());
        assertEquals(View.VISIBLE, activity.emptyStateLayout.getVisibility());
    }

    @Test
    public void emptyFolderShowsEmptyState() throws Exception {
        // No PDFs are written first, so the folder holds nothing to list.
        SavedDocumentsActivity activity = open();
        assertEquals(View.VISIBLE, activity.emptyStateLayout.getVisibility());
        assertEquals(0, activity.rvSavedDocuments.getChildCount());
    }
}
