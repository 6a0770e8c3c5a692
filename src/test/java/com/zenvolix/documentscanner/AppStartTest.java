/*
 * Starts the app under Robolectric and checks two things: the application class loads OpenCV and
 * launches onboarding, and the onboarding screen's next button walks the pages and indicator dots
 * before handing over to the home screen. Both tests drive the main looper by hand, because
 * ViewPager2 page changes and layout are posted to it. The second test reads the activity's
 * viewPager, nextButton and dots fields directly, so those fields must stay visible to this
 * package.
 */
package com.zenvolix.documentscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvolix.documentscanner.activities.FirstTimeActivity;
import com.zenvolix.documentscanner.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Robolectric builds the application from the manifest, so the app class and launcher activity
 * under test are the real ones.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** The host creates MyApplication (OpenCV loaded) and opens the manifest's launcher: onboarding. */
    @Test
    public void launcherOpensOnboarding() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyApplication);
        // A 1x1 single-channel Mat has one element; constructing any Mat fails with
        // UnsatisfiedLinkError if the OpenCV native library has not been loaded.
        assertEquals(1, new Mat(1, 1, CvType.CV_8UC1).total());

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher is read from the manifest's launch intent rather than named, so the cast on
        // the next line fails if the launcher is anything other than FirstTimeActivity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        FirstTimeActivity activity = (FirstTimeActivity) Robolectric.buildActivity(launcher, launch).setup().get();
        // Running the queued main-looper work lets ViewPager2 lay out its first page, so the title
        // view can be found.
        shadowOf(Looper.getMainLooper()).idle();

        TextView title = activity.findViewById(R.id.titleText);
        assertEquals(app.getString(R.string.onboarding_title_1), title.getText().toString());
    }

    /** Next walks the three pages and the dots; the last page's "get started" opens home. */
    @Test
    public void onboardingWalksToHome() {
        FirstTimeActivity activity = Robolectric.setupActivity(FirstTimeActivity.class);
        // Starts from page 0 and clicks twice, expecting pages 1 and then 2; on each, the dot
        // whose index equals the page must be active and the other two inactive.
        for (int page = 1; page < 3; page++) {
            activity.nextButton.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(page, activity.viewPager.getCurrentItem());
            for (int dot = 0; dot < 3; dot++) {
                assertEquals(dot == page ? R.drawable.dot_active : R.drawable.dot_inactive, drawableOf(activity.dots[dot]));
            }
        }
        // Once the last page, index 2, is shown, the button's label changes to the get started
        // string.
        assertEquals(activity.getString(R.string.get_started), activity.nextButton.getText().toString());

        activity.nextButton.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The onboarding screen finishes itself after starting home, so back does not return to
        // it.
        assertTrue(activity.isFinishing());
    }

    /**
     * Reads back which drawable resource the dot's current drawable was created from, as recorded
     * by Robolectric.
     */
    private static int drawableOf(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }
}
