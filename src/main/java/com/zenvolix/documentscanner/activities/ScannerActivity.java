/*
 * Drives one scan session through three states, shown by switching which image view and which
 * control group is visible. First comes the camera preview with the capture button, then the crop
 * view with detected or default handles, then the enhanced preview with filter, add-page and save
 * buttons. A page enters as a camera frame, through analyzeFrame, or as a picked image, through
 * onImagePicked; both end in onImageCaptured. The current page, its detected edges and the list of
 * confirmed pages live in the view model. The camera analyzer, the flag set by the capture button
 * and PDF generation all share the single-thread cameraExecutor.
 */
package com.zenvolix.documentscanner.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.button.MaterialButton;
import com.google.common.util.concurrent.ListenableFuture;
import com.zenvolix.documentscanner.MyApplication;
import com.zenvolix.documentscanner.R;
import com.zenvolix.documentscanner.databinding.ActivityScannerBinding;
import com.zenvolix.documentscanner.utils.ImageProcessor;
import com.zenvolix.documentscanner.viewmodels.DocumentScannerViewModel;

import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Scanner screen: camera or gallery image, then crop, filters, and add page or save as PDF. The
 * source comes in the "source" extra, "camera" or "gallery".
 */
public class ScannerActivity extends AppCompatActivity {

    private static final String TAG = "ScannerActivity";

    public ActivityScannerBinding binding;
    public DocumentScannerViewModel viewModel;
    /**
     * One thread runs both the frame analyzer and generatePdf, so a save waits behind any frame
     * being analysed.
     */
    public final ExecutorService cameraExecutor = Executors.newSingleThreadExecutor();
    /**
     * Set once the camera is bound; null before that or when binding failed. toggleFlash checks
     * for null.
     */
    public Camera camera;
    public boolean flashOn = false;
    /** Set by btnCapture; the next analysed frame becomes the page. */
    public volatile boolean captureRequested = false;

    /**
     * Registered as a field initializer because activity-result launchers must be registered
     * before the activity reaches STARTED. The callback gets null when the picker is cancelled.
     */
    public final ActivityResultLauncher<String> pickImageLauncher = registerForActivityResult(
            new ActivityResultContracts.GetContent(), this::onImagePicked);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        binding = ActivityScannerBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        ViewCompat.setOnApplyWindowInsetsListener(binding.getRoot(), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        viewModel = new ViewModelProvider((MyApplication) getApplication(),
                ViewModelProvider.AndroidViewModelFactory.getInstance(getApplication()))
                .get(DocumentScannerViewModel.class);
        // The enhanced preview follows the view model's current page, so filter and crop results
        // appear without extra view code here.
        viewModel.getCurrentPage().observe(this, binding.ivEnhancedPreview::setImageBitmap);

        binding.btnCapture.setOnClickListener(v -> captureRequested = true);
        binding.btnFlashToggle.setOnClickListener(v -> toggleFlash());
        binding.btnOpenGalleryScanner.setOnClickListener(v -> pickImageLauncher.launch("image/*"));
        binding.btnContinueCrop.setOnClickListener(v -> cropAndContinue());
        // Retake drops the current page before going back to the camera, so the discarded image is
        // not added by a later confirm.
        binding.btnRetake.setOnClickListener(v -> {
            viewModel.resetCurrentPage();
            showCamera();
        });
        binding.btnFilterOriginal.setOnClickListener(v -> applyFilter(ImageProcessor.FilterType.ORIGINAL, binding.btnFilterOriginal));
        binding.btnFilterBW.setOnClickListener(v -> applyFilter(ImageProcessor.FilterType.BLACK_AND_WHITE, binding.btnFilterBW));
        binding.btnFilterGrayscale.setOnClickListener(v -> applyFilter(ImageProcessor.FilterType.GRAYSCALE, binding.btnFilterGrayscale));
        binding.btnFilterMagic.setOnClickListener(v -> applyFilter(ImageProcessor.FilterType.MAGIC_COLOR, binding.btnFilterMagic));
        binding.btnAddPage.setOnClickListener(v -> {
            viewModel.confirmScan();
            Toast.makeText(this, R.string.toast_page_added, Toast.LENGTH_SHORT).show();
            showCamera();
        });
        binding.btnSavePdf.setOnClickListener(v -> showSavePdfDialog());

        // The camera state is shown first whatever the source. With "gallery" the camera is not
        // started and the picker opens at once; any other value, or no extra, starts the camera.
        showCamera();
        if ("gallery".equals(getIntent().getStringExtra("source"))) {
            pickImageLauncher.launch("image/*");
        } else {
            startCamera();
        }
    }

    public final void startCamera() {
        ListenableFuture<ProcessCameraProvider> future = ProcessCameraProvider.getInstance(this);
        // The listener runs on the main executor, so binding to this lifecycle and the error toast
        // run on the main thread.
        future.addListener(() -> {
            try {
                ProcessCameraProvider cameraProvider = future.get();
                Preview preview = new Preview.Builder().build();
                preview.setSurfaceProvider(binding.cameraPreviewView.getSurfaceProvider());
                ImageAnalysis imageAnalysis = new ImageAnalysis.Builder()
                        .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                        .setOutputImageFormat(ImageAnalysis.OUTPUT_IMAGE_FORMAT_YUV_420_888)
                        .build();
                imageAnalysis.setAnalyzer(cameraExecutor, this::analyzeFrame);
                // Removes any use cases bound earlier, so calling startCamera again does not bind
                // a second preview or analyzer.
                cameraProvider.unbindAll();
                // Bound to this activity's lifecycle, CameraX stops the camera when the activity
                // stops and releases it on destroy.
                camera = cameraProvider.bindToLifecycle(this, CameraSelector.DEFAULT_BACK_CAMERA, preview, imageAnalysis);
            } catch (Exception e) {
                Log.e(TAG, "Camera could not be started", e);
                Toast.makeText(this, R.string.camera_error_message, Toast.LENGTH_LONG).show();
            }
        }, ContextCompat.getMainExecutor(this));
    }

    /**
     * The analyzer: every frame is closed, and the first one after btnCapture becomes the page,
     * turned upright by the frame's rotation.
     */
    public void analyzeFrame(ImageProxy image) {
        if (!captureRequested) {
            image.close();
            return;
        }
        // The flag is cleared before conversion, so one press takes exactly one frame. If
        // conversion returns null the press is used up and the user must press again.
        captureRequested = false;
        int rotationDegrees = image.getImageInfo().getRotationDegrees();
        Bitmap frame = ImageProcessor.imageToBitmap(image);
        if (frame == null) {
            return;
        }
        // rotationDegrees is clockwise; rotateBitmap turns counter-clockwise for positive degrees.
        Bitmap upright = ImageProcessor.rotateBitmap(frame, -rotationDegrees);
        // The conversion runs on the analyzer thread; the views are updated on the main thread.
        runOnUiThread(() -> onImageCaptured(upright));
    }

    public final void onImagePicked(Uri uri) {
        // Null when the user leaves the picker without choosing.
        if (uri == null) {
            return;
        }
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // decodeStream returns null for content it cannot decode; such a pick is ignored with
            // no message.
            if (bitmap != null) {
                onImageCaptured(bitmap);
            }
        } catch (Exception e) {
            Log.e(TAG, "Could not read the picked image", e);
        }
    }

    /**
     * Makes the image the current page and shows it for cropping, with the detected corners as
     * handles, or default handles when none were found.
     */
    public final void onImageCaptured(Bitmap bitmap) {
        // The image is stored first, and the edges are read from the view model right after it.
        viewModel.setCurrentImage(bitmap);
        showOnly(binding.cropView, binding.cropActionButtonsLayout);
        binding.edgeDetectionView.setVisibility(View.VISIBLE);
        binding.cropView.setImageBitmap(bitmap);
        MatOfPoint2f edges = viewModel.getDetectedEdges().getValue();
        // Only a result with exactly four rows is treated as the page corners. Anything else, or
        // no result, falls back to default handles.
        if (edges != null && edges.rows() == 4) {
            List<PointF> points = new ArrayList<>();
            for (Point p : ImageProcessor.sortPoints(edges.toArray())) {
                points.add(new PointF((float) p.x, (float) p.y));
            }
            // The sorted corners are in bitmap pixels; the bitmap's size is passed along with
            // them.
            binding.cropView.setCropHandlesByOriginalBitmapPoints(points, bitmap.getWidth(), bitmap.getHeight());
            List<PointF> outline = new ArrayList<>();
            // The handles are copied into new PointF objects, so the edge overlay does not share
            // point instances with the crop view.
            for (PointF p : binding.cropView.cropHandles) {
                outline.add(new PointF(p.x, p.y));
            }
            binding.edgeDetectionView.setPoints(outline);
        } else {
            binding.cropView.setDefaultHandles();
            binding.edgeDetectionView.clearPoints();
            Toast.makeText(this, R.string.toast_no_edges_detected_manual, Toast.LENGTH_SHORT).show();
        }
    }

    public final void cropAndContinue() {
        try {
            List<PointF> cropPoints = binding.cropView.getCropPoints();
            // The crop points keep their order from getCropPoints in the array handed to
            // perspectiveTransform.
            Point[] corners = new Point[cropPoints.size()];
            for (int i = 0; i < corners.length; i++) {
                corners[i] = new Point(cropPoints.get(i).x, cropPoints.get(i).y);
            }
            Bitmap page = ImageProcessor.perspectiveTransform(viewModel.getCurrentPage().getValue(), corners);
            if (page == null) {
                // Turns a null result into an exception, so it gets the same toast and stays on
                // the crop screen as any other failure in this block.
                throw new IllegalStateException("No image to crop");
            }
            viewModel.setCurrentImage(page);
            // The cropped image is new, so the filter goes back to ORIGINAL and the button
            // highlight is reset to match.
            viewModel.setCurrentFilter(ImageProcessor.FilterType.ORIGINAL);
            markSelectedFilter(binding.btnFilterOriginal);
            binding.edgeDetectionView.setVisibility(View.INVISIBLE);
            showOnly(binding.ivEnhancedPreview, binding.enhancementControlsLayout);
        } catch (Exception e) {
            Log.e(TAG, "Crop failed", e);
            Toast.makeText(this, R.string.scanner_crop_error, Toast.LENGTH_SHORT).show();
        }
    }

    public final void applyFilter(ImageProcessor.FilterType filterType, MaterialButton button) {
        try {
            viewModel.applyFilter(filterType);
            // The highlight moves only after the filter succeeds; on failure the previous button
            // stays marked.
            markSelectedFilter(button);
        } catch (Exception e) {
            Log.e(TAG, "Filter failed", e);
            Toast.makeText(this, R.string.scanner_filter_error, Toast.LENGTH_SHORT).show();
        }
    }

    public final void markSelectedFilter(MaterialButton selected) {
        for (MaterialButton button : new MaterialButton[]{binding.btnFilterOriginal, binding.btnFilterBW,
                binding.btnFilterGrayscale, binding.btnFilterMagic}) {
            // Buttons are compared by identity; a button outside these four leaves all of them in
            // the default color.
            button.setTextColor(ContextCompat.getColor(this, button == selected
                    ? R.color.filter_button_selected_text_color : R.color.filter_button_default_text_color));
        }
    }

    public final void toggleFlash() {
        // The flag and icon change even when there is no camera or no flash unit; the torch is set
        // only when both are present.
        flashOn = !flashOn;
        if (camera != null && camera.getCameraInfo().hasFlashUnit()) {
            camera.getCameraControl().enableTorch(flashOn);
        }
        binding.btnFlashToggle.setImageResource(flashOn ? R.drawable.ic_flash_on : R.drawable.ic_flash_off);
    }

    /** The camera preview and capture button, the state to scan the next page in. */
    public final void showCamera() {
        binding.edgeDetectionView.setVisibility(View.INVISIBLE);
        // The current page is not cleared here; Retake clears it first, and Add page confirms it
        // first.
        showOnly(binding.cameraPreviewView, binding.btnCapture);
    }

    /** Shows one of the image views and one of the control groups, hiding the others. */
    public final void showOnly(View imageArea, View controls) {
        for (View v : new View[]{binding.cameraPreviewView, binding.cropView, binding.ivEnhancedPreview}) {
            // Image views become INVISIBLE, keeping their layout space, so the image area does not
            // jump between states.
            v.setVisibility(v == imageArea ? View.VISIBLE : View.INVISIBLE);
        }
        for (View v : new View[]{binding.btnCapture, binding.cropActionButtonsLayout, binding.enhancementControlsLayout}) {
            // Control groups become GONE, so only the active group takes space in the layout.
            v.setVisibility(v == controls ? View.VISIBLE : View.GONE);
        }
    }

    public final void showSavePdfDialog() {
        // The page on screen is kept first, as Add page does.
        viewModel.confirmScan();
        List<Bitmap> pages = viewModel.getCurrentScannedPagesList();
        // Reached when nothing was confirmed, for example when the screen is still on the camera
        // with no page added.
        if (pages == null || pages.isEmpty()) {
            Toast.makeText(this, R.string.toast_no_pages_to_create_pdf, Toast.LENGTH_SHORT).show();
            return;
        }
        EditText input = new EditText(this);
        input.setHint(R.string.enter_pdf_filename_hint);
        new AlertDialog.Builder(this)
                .setTitle(R.string.create_pdf_dialog_title)
                .setView(input)
                .setPositiveButton(R.string.save, (dialog, which) -> {
                    // The name is trimmed, so a name of only spaces becomes empty and is rejected
                    // with a toast.
                    String fileName = input.getText().toString().trim();
                    if (fileName.isEmpty()) {
                        Toast.makeText(this, R.string.invalid_filename, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    savePdf(fileName);
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /** generatePdf runs off the main thread; on success the saved documents open. */
    public final void savePdf(String fileName) {
        binding.processingContainerLayout.setVisibility(View.VISIBLE);
        // generatePdf runs on the shared camera thread; the overlay is shown first on the main
        // thread and hidden once the result comes back.
        cameraExecutor.execute(() -> {
            boolean saved = viewModel.generatePdf(fileName);
            runOnUiThread(() -> {
                binding.processingContainerLayout.setVisibility(View.GONE);
                if (saved) {
                    startActivity(new Intent(this, SavedDocumentsActivity.class));
                    // On success this scanner is closed, so Back from the saved-documents list
                    // does not return to it.
                    finish();
                } else {
                    // A failed save only hides the overlay and logs; the user stays on the
                    // enhanced preview with the pages kept.
                    Log.e(TAG, "PDF could not be saved: " + fileName);
                }
            });
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the analyzer and generation thread; a task already running still finishes.
        cameraExecutor.shutdown();
    }
}
