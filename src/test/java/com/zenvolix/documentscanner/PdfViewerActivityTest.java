/*
 * Opens the PDF viewer on generated and on missing files and checks what it shows. A PDF of three
 * pages with different shapes is rendered, and each row must span the list's width while keeping
 * its page's aspect ratio. Because rendering happens off the main thread, the test polls until the
 * progress bar is hidden before reading any rows. Without a path, or with a path to no file, the
 * viewer must show its error toast and finish.
 */
package com.zenvolix.documentscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.zenvolix.documentscanner.activities.PdfViewerActivity;
import com.zenvolix.documentscanner.utils.PdfGenerator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PdfViewerActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * A null path leaves the extra out entirely instead of putting a null value, which covers the
     * case of no path given.
     */
    private static PdfViewerActivity open(String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PdfViewerActivity.class);
        if (path != null) {
            intent.putExtra(PdfViewerActivity.EXTRA_PDF_PATH, path);
        }
        return Robolectric.buildActivity(PdfViewerActivity.class, intent).setup().get();
    }

    @Test
    public void everyPageShowsAtItsAspectWithTheNameInTheToolbar() throws Exception {
        // Width-to-height ratios of 3, 2 and 4, so each row has a different expected shape.
        int[][] sizes = {{300, 100}, {200, 100}, {400, 100}};
        List<Bitmap> pages = new ArrayList<>();
        for (int[] size : sizes) {
            pages.add(Bitmap.createBitmap(size[0], size[1], Bitmap.Config.ARGB_8888));
        }
        // The name is given without an extension; the generator's file name is expected to get
        // .pdf added, as the title check shows.
        File pdf = PdfGenerator.generatePdf(app, pages, "three pages");
        PdfViewerActivity activity = open(pdf.getAbsolutePath());
        // Rendering finishes in the background; the progress bar going to GONE marks the point
        // where the pages have been handed to the list.
        SavePdfTest.waitFor(() -> activity.progressBar.getVisibility() == View.GONE);

        assertEquals("three pages.pdf", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        // All three rows must be laid out at once, so the test window has to be tall enough for
        // them.
        assertEquals(3, activity.pdfRecyclerView.getChildCount());
        for (int i = 0; i < 3; i++) {
            ImageView row = activity.pdfRecyclerView.getChildAt(i).findViewById(R.id.pdfPageImageView);
            Bitmap shown = ((BitmapDrawable) row.getDrawable()).getBitmap();
            assertEquals(activity.pdfRecyclerView.getWidth(), shown.getWidth());
            // The 0.05 tolerance allows rounding from scaling: for the 300x100 page the shown
            // ratio must lie between 2.95 and 3.05.
            assertEquals((double) sizes[i][0] / sizes[i][1], (double) shown.getWidth() / shown.getHeight(), 0.05);
        }

        Toolbar toolbar = activity.findViewById(R.id.toolbar_pdf_viewer);
        // Clicks every image button in the toolbar, which covers the navigation up button; that
        // click must finish the activity.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void missingPathOrFileShowsItsErrorAndCloses() {
        PdfViewerActivity activity = open(null);
        assertEquals(app.getString(R.string.error_no_pdf_path), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        // The path names a file that was never written, which covers the case of a path to no
        // file.
        activity = open(new File(app.getFilesDir(), "gone.pdf").getAbsolutePath());
        assertEquals(app.getString(R.string.error_pdf_file_not_found), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
