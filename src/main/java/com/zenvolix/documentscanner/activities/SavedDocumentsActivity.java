/*
 * Shows the saved PDFs in a list backed by the shared DocumentScannerViewModel. The view model
 * comes from the application's ViewModelStore, so it is the same instance ScannerActivity uses.
 * onCreate wires the adapter's open, share and delete callbacks and observes the saved-documents
 * list. Each onResume shows the progress bar and reloads the list on a background thread; the
 * observer then hides the bar, fills the adapter and shows the empty state when there are no
 * documents.
 */
package com.zenvolix.documentscanner.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvolix.documentscanner.MyApplication;
import com.zenvolix.documentscanner.R;
import com.zenvolix.documentscanner.adapters.DocumentAdapter;
import com.zenvolix.documentscanner.models.Document;
import com.zenvolix.documentscanner.viewmodels.DocumentScannerViewModel;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Lists the saved PDFs, newest first; a row opens its PDF, and its icons share or delete it.
 */
public class SavedDocumentsActivity extends AppCompatActivity {

    public DocumentScannerViewModel viewModel;
    public DocumentAdapter adapter;
    public RecyclerView rvSavedDocuments;
    public View emptyStateLayout;
    public View progressBar;
    public final ExecutorService loadExecutor = Executors.newSingleThreadExecutor();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saved_documents);
        View root = findViewById(android.R.id.content);
        ViewCompat.setOnApplyWindowInsetsListener(root, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        rvSavedDocuments = findViewById(R.id.rvSavedDocuments);
        emptyStateLayout = findViewById(R.id.emptyStateLayout);
        progressBar = findViewById(R.id.progressBar);

        // The delete lambda reads the viewModel field only when it is clicked, so it can be built
        // before viewModel is assigned a few lines below.
        adapter = new DocumentAdapter(this::openDocument, this::shareDocument,
                document -> viewModel.deleteDocument(document));
        rvSavedDocuments.setLayoutManager(new LinearLayoutManager(this));
        rvSavedDocuments.setAdapter(adapter);

        // The owner is the application, not this activity, so the view model outlives this screen
        // and is shared with other screens that use the same owner.
        viewModel = new ViewModelProvider((MyApplication) getApplication(),
                ViewModelProvider.AndroidViewModelFactory.getInstance(getApplication()))
                .get(DocumentScannerViewModel.class);
        viewModel.getSavedDocuments().observe(this, documents -> {
            progressBar.setVisibility(View.GONE);
            adapter.setDocuments(documents);
            // A null list is treated like an empty one, so the empty-state layout also shows when
            // loading produced no list.
            emptyStateLayout.setVisibility(documents == null || documents.isEmpty() ? View.VISIBLE : View.GONE);
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is read again from storage; the view model posts it back to the main thread.
        progressBar.setVisibility(View.VISIBLE);
        // The reload runs on every resume, so a deletion or a PDF saved while the screen was in
        // the background appears on return.
        loadExecutor.execute(viewModel::loadSavedDocuments);
    }

    public final void openDocument(Document document) {
        Intent intent = new Intent(this, PdfViewerActivity.class);
        // Only the file path is passed; PdfViewerActivity checks that it exists.
        intent.putExtra(PdfViewerActivity.EXTRA_PDF_PATH, document.getPath());
        startActivity(intent);
    }

    public final void shareDocument(Document document) {
        // The authority must match a FileProvider declared in the manifest under this package name
        // plus ".fileprovider". getUriForFile throws IllegalArgumentException for a file outside
        // that provider's configured paths.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(document.getPath()));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("application/pdf");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the app picked in the chooser read the content URI, which it could not open
        // otherwise.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, null));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        loadExecutor.shutdown();
    }
}
