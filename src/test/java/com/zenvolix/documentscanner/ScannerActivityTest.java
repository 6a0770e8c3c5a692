/*
 * Robolectric tests that drive ScannerActivity through its buttons and check the state of its view
 * model and views. drawPage paints a synthetic photo: a light four-cornered page with the known
 * CORNERS on a dark background. That photo reaches the activity in one of two ways. capture()
 * clicks the capture button, then passes the photo to analyzeFrame as a sideways YUV frame from
 * BitmapImageProxy. The gallery test instead returns it as a PNG file to the picker that starts
 * with the activity. The other tests build on capture() to check corner detection, flattening,
 * filters, adding a page, retaking and the missing-camera path, each on a freshly started
 * activity.
 */
package com.zenvolix.documentscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.google.android.material.button.MaterialButton;
import com.zenvolix.documentscanner.activities.ScannerActivity;
import com.zenvolix.documentscanner.stubs.BitmapImageProxy;
import com.zenvolix.documentscanner.utils.ImageProcessor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Point;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScannerActivityTest {

    /**
     * W x H is the upright photo; the sideways camera frame is H x W.
     */
    static final int W = 400, H = 300;
    /** The page drawn on the test images: TL, TR, BR, BL. */
    static final int[][] CORNERS = {{80, 50}, {330, 70}, {310, 250}, {60, 230}};
    /**
     * Opaque ARGB colours: the page is red 230, green 220, blue 180, and the background is 30 in
     * each channel, so the page is yellowish, with red 50 above blue.
     */
    static final int PAGE = 0xFFE6DCB4, BACKGROUND = 0xFF1E1E1E;

    /** An upright W x H photo of a light page on a dark table. */
    static Bitmap drawPage() {
        return drawPage(false);
    }

    /** The photo as a sensor held sideways sees it: turned a quarter counter-clockwise. */
    static Bitmap drawPage(boolean sideways) {
        // Sideways swaps the sizes, giving a 300-wide, 400-tall frame.
        int w = sideways ? H : W, h = sideways ? W : H;
        int[] px = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Sideways pixel (x, y) takes the upright pixel (W-1-y, x), a counter-clockwise
                // quarter turn. The upright TL corner (80, 50) lands at (50, 319). A 90-degree
                // clockwise turn restores the photo.
                px[y * w + x] = sideways ? colourAt(W - 1 - y, x) : colourAt(x, y);
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(px, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Tests whether the point is inside the convex page. It takes the cross product of each edge
     * TL→TR→BR→BL with the point, and the point is outside if any product is negative; points on
     * an edge count as page. For (0, 0), the edge TL→TR gives 250*(-50) - 20*(-80) = -10900, so
     * that point is background.
     */
    private static int colourAt(int x, int y) {
        for (int i = 0; i < 4; i++) {
            int[] a = CORNERS[i], b = CORNERS[(i + 1) % 4];
            if ((b[0] - a[0]) * (y - a[1]) - (b[1] - a[1]) * (x - a[0]) < 0) {
                return BACKGROUND;
            }
        }
        return PAGE;
    }

    /**
     * Launches the activity with the "source" extra and runs it through setup() to a resumed,
     * visible state.
     */
    static ScannerActivity start(String source) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScannerActivity.class).putExtra("source", source);
        return Robolectric.buildActivity(ScannerActivity.class, intent).setup().get();
    }

    /** Capture takes the next camera frame, turns it upright and finds the page's corners. */
    static ScannerActivity capture() {
        ScannerActivity activity = start("camera");
        activity.binding.btnCapture.performClick();
        // The rotation of 90 tells the activity to turn the sideways frame back to the upright W x
        // H photo.
        activity.analyzeFrame(new BitmapImageProxy(drawPage(true), 90));
        return activity;
    }

    @Test
    public void cameraFrameIsTurnedUprightAndItsCornersFound() {
        ScannerActivity activity = capture();

        Bitmap page = activity.viewModel.getCurrentPage().getValue();
        assertEquals(W, page.getWidth());
        assertEquals(H, page.getHeight());
        // The loop compares found[i] with CORNERS[i] within 6 px, so it relies on sortPoints
        // giving TL, TR, BR, BL order.
        Point[] found = ImageProcessor.sortPoints(activity.viewModel.getDetectedEdges().getValue().toArray());
        for (int i = 0; i < 4; i++) {
            assertEquals(CORNERS[i][0], found[i].x, 6);
            assertEquals(CORNERS[i][1], found[i].y, 6);
        }
        assertEquals(View.VISIBLE, activity.binding.cropView.getVisibility());
        // The handles and the outline stay on the corners once the crop screen is laid out.
        shadowOf(Looper.getMainLooper()).idle();
        // Crop points are in page pixels, so they match the detected corners to within 1 px. Each
        // handle must also equal the outline point at the same index.
        List<android.graphics.PointF> handles = activity.binding.cropView.getCropPoints();
        for (int i = 0; i < 4; i++) {
            assertEquals(found[i].x, handles.get(i).x, 1);
            assertEquals(found[i].y, handles.get(i).y, 1);
            assertEquals(activity.binding.cropView.cropHandles.get(i), activity.binding.edgeDetectionView.points.get(i));
        }
        // A resized crop view keeps its handles on the same points of the page.
        activity.binding.cropView.layout(0, 0, activity.binding.cropView.getWidth() / 2, activity.binding.cropView.getHeight());
        // After the view is halved in width, the points must still map back to the same page
        // pixels.
        handles = activity.binding.cropView.getCropPoints();
        for (int i = 0; i < 4; i++) {
            assertEquals(found[i].x, handles.get(i).x, 1);
            assertEquals(found[i].y, handles.get(i).y, 1);
        }
    }

    @Test
    public void continueFlattensThePageAndFiltersApplyToIt() {
        ScannerActivity activity = capture();
        activity.binding.btnContinueCrop.performClick();

        Bitmap flat = activity.viewModel.getCurrentPage().getValue();
        // The expected size follows from the page's edges. The top is sqrt(250² + 20²) ≈ 251 and
        // the sides are sqrt(20² + 180²) ≈ 181, hence 251 x 180 within 8.
        assertEquals(251, flat.getWidth(), 8);
        assertEquals(180, flat.getHeight(), 8);
        // The middle pixel must be page-coloured after flattening; only red and blue are compared,
        // within 4.
        int middle = flat.getPixel(flat.getWidth() / 2, flat.getHeight() / 2);
        assertEquals(Color.red(PAGE), Color.red(middle), 4);
        assertEquals(Color.blue(PAGE), Color.blue(middle), 4);
        assertEquals(View.VISIBLE, activity.binding.enhancementControlsLayout.getVisibility());

        activity.binding.btnFilterBW.performClick();
        assertSelected(activity, activity.binding.btnFilterBW);
        // Black-and-white must leave only pure black or pure white; a failing pixel is reported as
        // hex.
        for (int c : pixels(activity)) {
            assertTrue(Integer.toHexString(c), c == Color.BLACK || c == Color.WHITE);
        }

        activity.binding.btnFilterGrayscale.performClick();
        assertSelected(activity, activity.binding.btnFilterGrayscale);
        for (int c : pixels(activity)) {
            assertTrue(Color.red(c) == Color.green(c) && Color.green(c) == Color.blue(c));
        }

        // Magic colour evens out lightness and keeps the hue: the yellowish page stays yellowish.
        activity.binding.btnFilterMagic.performClick();
        assertSelected(activity, activity.binding.btnFilterMagic);
        int magic = activity.viewModel.getCurrentPage().getValue().getPixel(flat.getWidth() / 2, flat.getHeight() / 2);
        // The page's red-blue gap of 50 must stay above 20 after magic colour.
        assertTrue(Color.red(magic) > Color.blue(magic) + 20);

        activity.binding.btnFilterOriginal.performClick();
        // Original must give back exactly the flattened middle pixel, so the filters did not
        // overwrite the flattened page.
        assertEquals(middle, activity.viewModel.getCurrentPage().getValue().getPixel(flat.getWidth() / 2, flat.getHeight() / 2));
    }

    @Test
    public void addPageKeepsItAndReturnsToTheCamera() {
        ScannerActivity activity = capture();
        activity.binding.btnContinueCrop.performClick();
        activity.binding.btnAddPage.performClick();

        // Adding a page stores it, shows the toast, clears the current page and brings back the
        // camera preview and capture button.
        assertEquals(1, activity.viewModel.getScannedPages().getValue().size());
        assertEquals(activity.getString(R.string.toast_page_added), ShadowToast.getTextOfLatestToast());
        assertNull(activity.viewModel.getCurrentPage().getValue());
        assertEquals(View.VISIBLE, activity.binding.cameraPreviewView.getVisibility());
        assertEquals(View.VISIBLE, activity.binding.btnCapture.getVisibility());
    }

    @Test
    public void retakeDropsThePage() {
        ScannerActivity activity = capture();
        activity.binding.btnRetake.performClick();

        assertNull(activity.viewModel.getCurrentPage().getValue());
        assertEquals(View.VISIBLE, activity.binding.cameraPreviewView.getVisibility());
        // Retake hides the crop view as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, activity.binding.cropView.getVisibility());
    }

    @Test
    public void galleryImageReachesTheCropView() throws Exception {
        ScannerActivity activity = start("gallery");
        // In gallery mode the activity starts a GET_CONTENT picker as soon as it is set up; the
        // test answers that intent.
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());

        File file = new File(activity.getCacheDir(), "page.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            drawPage().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The picker result carries a file Uri to the upright PNG written to the cache directory.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));

        // A gallery image keeps its upright width of 400, and the outline gets four points.
        assertEquals(W, activity.binding.cropView.bitmap.getWidth());
        assertEquals(View.VISIBLE, activity.binding.cropView.getVisibility());
        assertEquals(4, activity.binding.edgeDetectionView.points.size());
    }

    @Test
    public void withoutCameraTheErrorShowsAndFlashKeepsItsIcon() throws InterruptedException {
        ScannerActivity activity = start("camera");
        // Advances the main looper's clock by 30 seconds so that work delayed on it runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // CameraX reports the missing camera from its own thread.
        String error = activity.getString(R.string.camera_error_message);
        // Polls via SavePdfTest.waitFor until the latest toast is the camera error.
        SavePdfTest.waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));

        // Without a camera the flash button still toggles its icon, on and then off again.
        activity.binding.btnFlashToggle.performClick();
        assertEquals(R.drawable.ic_flash_on, shadowOf(activity.binding.btnFlashToggle.getDrawable()).getCreatedFromResId());
        activity.binding.btnFlashToggle.performClick();
        assertEquals(R.drawable.ic_flash_off, shadowOf(activity.binding.btnFlashToggle.getDrawable()).getCreatedFromResId());
    }

    /**
     * Checks the selected button's text colour and one other button's default colour. The other is
     * BW when Original is selected, and Original otherwise.
     */
    private static void assertSelected(ScannerActivity activity, MaterialButton selected) {
        assertEquals(ContextCompat.getColor(activity, R.color.filter_button_selected_text_color), selected.getCurrentTextColor());
        assertEquals(ContextCompat.getColor(activity, R.color.filter_button_default_text_color),
                (selected == activity.binding.btnFilterOriginal ? activity.binding.btnFilterBW : activity.binding.btnFilterOriginal).getCurrentTextColor());
    }

    /**
     * Copies the current page into one ARGB int per pixel, row by row, with a stride of the page
     * width.
     */
    private static int[] pixels(ScannerActivity activity) {
        Bitmap page = activity.viewModel.getCurrentPage().getValue();
        int[] px = new int[page.getWidth() * page.getHeight()];
        page.getPixels(px, 0, page.getWidth(), 0, 0, page.getWidth(), page.getHeight());
        return px;
    }
}
