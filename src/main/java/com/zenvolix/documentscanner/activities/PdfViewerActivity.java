/*
 * Opens the PDF named by the intent's path extra and lists its pages as bitmaps. onCreate checks
 * that the path is present and the file exists, and closes the screen with a toast if not. It then
 * sets up the toolbar and the list, waits for the list's first layout to learn its width, and
 * hands rendering to a one-thread executor. renderPages draws every page on that thread and posts
 * the finished list to the adapter on the main thread, which also hides the progress bar.
 * onDestroy shuts the executor down.
 */
package com.zenvolix.documentscanner.activities;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvolix.documentscanner.R;
import com.zenvolix.documentscanner.adapters.PdfPageAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows every page of one PDF, whose path comes in the EXTRA_PDF_PATH extra.
 */
public class PdfViewerActivity extends AppCompatActivity {

    private static final String TAG = "PdfViewerActivity";
    public static final String EXTRA_PDF_PATH = "pdf_path";

    public RecyclerView pdfRecyclerView;
    public View progressBar;
    public final PdfPageAdapter adapter = new PdfPageAdapter();
    /**
     * A single thread, so only one render runs at a time, and it runs off the main thread.
     */
    public final ExecutorService renderExecutor = Executors.newSingleThreadExecutor();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Edge-to-edge is turned on before super.onCreate; the insets listener below then pads the
        // content so it does not sit under the system bars.
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_viewer);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        String path = getIntent().getStringExtra(EXTRA_PDF_PATH);
        // Callers such as SavedDocumentsActivity.openDocument set this extra; without it there is
        // nothing to show, so the screen closes.
        if (path == null) {
            Toast.makeText(this, R.string.error_no_pdf_path, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        File pdfFile = new File(path);
        if (!pdfFile.exists()) {
            Toast.makeText(this, R.string.error_pdf_file_not_found, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        Toolbar toolbar = findViewById(R.id.toolbar_pdf_viewer);
        setSupportActionBar(toolbar);
        // Non-null here because setSupportActionBar has just installed the toolbar as the action
        // bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.toolbar_title)).setText(pdfFile.getName());

        pdfRecyclerView = findViewById(R.id.pdfRecyclerView);
        progressBar = findViewById(R.id.progressBar);
        pdfRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        pdfRecyclerView.setAdapter(adapter);

        progressBar.setVisibility(View.VISIBLE);
        // Posted so that the list is laid out and its width known.
        pdfRecyclerView.post(() -> {
            // Before the first layout the width can still be 0. In that case the screen width is
            // used, so a page bitmap is never zero pixels wide.
            int width = pdfRecyclerView.getWidth() > 0 ? pdfRecyclerView.getWidth() : getResources().getDisplayMetrics().widthPixels;
            renderExecutor.execute(() -> renderPages(pdfFile, width));
        });
    }

    /** Renders each page as wide as the list, keeping its aspect, then shows them. */
    public final void renderPages(File pdfFile, int width) {
        List<Bitmap> pages = new ArrayList<>();
        // Both the descriptor and the renderer are closed by try-with-resources, even when a page
        // fails.
        try (ParcelFileDescriptor fileDescriptor = ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(fileDescriptor)) {
            for (int i = 0; i < renderer.getPageCount(); i++) {
                // PdfRenderer allows only one open page at a time, so each page is closed before
                // the next one is opened.
                try (PdfRenderer.Page page = renderer.openPage(i)) {
                    // The height keeps the page's aspect ratio. Integer division rounds down: a
                    // 612×792 page at width 1080 gives 1080*792/612 = 1397. The lower bound of 1
                    // keeps createBitmap from getting a zero height for a very wide page.
                    int height = Math.max(1, width * page.getHeight() / page.getWidth());
                    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    // PDF pages can have transparent areas; filling with white first keeps them
                    // from showing as black.
                    bitmap.eraseColor(Color.WHITE);
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    pages.add(bitmap);
                }
            }
        } catch (Exception e) {
            // On any failure the loop stops. The pages rendered so far are still shown below, and
            // the list is empty if the file could not be opened.
            Log.e(TAG, "Could not render " + pdfFile, e);
        }
        // The views may only be touched on the main thread, so the result is posted there.
        runOnUiThread(() -> {
            progressBar.setVisibility(View.GONE);
            adapter.setPages(pages);
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdown stops new tasks but lets a render already running finish.
        renderExecutor.shutdown();
    }
}
