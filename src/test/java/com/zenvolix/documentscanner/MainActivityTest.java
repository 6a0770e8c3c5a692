/*
 * Checks the home screen's start-up behaviour under different permission states and the targets of
 * its three buttons. Each test builds a fresh MainActivity after setting up permissions or
 * app-ops, then reads what the activity asked for, showed or started from Robolectric shadows. The
 * tests reach into the activity's binding and requestStoragePermissions, so those members must
 * stay visible to this package.
 */
package com.zenvolix.documentscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zenvolix.documentscanner.activities.MainActivity;
import com.zenvolix.documentscanner.activities.SavedDocumentsActivity;
import com.zenvolix.documentscanner.activities.ScannerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Shared across tests; Robolectric gives each test a fresh application, so grants and app-op
     * modes do not carry over.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** On start the camera is asked for; a denial shows the reasons, whose button opens settings. */
    @Test
    public void deniedCameraShowsReasonsAndSettings() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The camera request must already have been made during setup, so the activity asks for it
        // from its creation or start callbacks.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.CAMERA));

        // Feeding the result straight back with a denial plays the part of the system permission
        // dialog.
        activity.onRequestPermissionsResult(request.requestCode, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        // Checked with contains, because the dialog message may hold more than the camera
        // rationale.
        assertTrue(message.contains(app.getString(R.string.permission_camera_rationale)));

        // Clears anything started earlier, so the next started intent read below is the one fired
        // by the dialog button.
        shadowOf(activity).clearNextStartedActivities();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings screen is targeted at this app through a package: URI, for example
        // package:com.zenvolix.documentscanner.
        assertEquals("package:" + app.getPackageName(), settings.getData().toString());
    }

    /** With the camera granted nothing is asked: the app folder is made, and each button opens its screen. */
    @Test
    public void grantedStartMakesFolderAndButtonsOpenScreens() {
        // Granting before setup means the activity finds the camera already allowed and makes no
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        File appDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "ScannerApp");
        assertTrue(appDir.isDirectory());
        // The toast text is the created string, a single space, then the absolute folder path.
        assertEquals(app.getString(R.string.app_directory_created) + " " + appDir.getAbsolutePath(), ShadowToast.getTextOfLatestToast());

        // Each click must start exactly one activity, so each assertStarted call pops the intent
        // from the matching click.
        activity.binding.btnScanCamera.performClick();
        assertStarted(activity, ScannerActivity.class, "camera");
        activity.binding.btnImportGallery.performClick();
        assertStarted(activity, ScannerActivity.class, "gallery");
        activity.binding.btnSavedDocuments.performClick();
        assertStarted(activity, SavedDocumentsActivity.class, null);
    }

    /** On Android 11+ storage means all-files access, asked for in its own dialog. */
    @Test
    public void storageRequestShowsAllFilesAccessDialog() {
        // An errored mode for the all-files-access app-op makes the activity see that access as
        // not granted.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.requestStoragePermissions();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.manage_storage_permission_dialog_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    /**
     * Pops the next started intent and checks its class and its source extra; passing null as
     * source asserts that the extra is absent.
     */
    private static void assertStarted(MainActivity activity, Class<?> screen, String source) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        assertEquals(source, started.getStringExtra("source"));
    }
}
