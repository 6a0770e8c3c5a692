/*
 * Shows the home screen, which gets camera and storage permissions and then sends the user to
 * camera scanning, gallery import, or the saved documents list. Permission requests go through two
 * launchers registered in the constructor. A full grant in either launcher callback, the startup
 * check with nothing left to ask, and every onResume all lead to createAppDirectory, which makes a
 * ScannerApp folder under the public Documents directory. Storage access is judged by Android
 * version: below API 30 the legacy READ and WRITE permissions are checked, while from API 30 up
 * checkStoragePermissions reports granted and all-files access is handled through a settings
 * dialog.
 */
package com.zenvolix.documentscanner.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.zenvolix.documentscanner.R;
import com.zenvolix.documentscanner.databinding.ActivityMainBinding;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MainActivity extends AppCompatActivity {

    private static final String TAG = "MainActivity";

    public ActivityMainBinding binding;
    /**
     * Shared by every runtime permission request here: the startup batch, camera alone, or legacy
     * storage. Its callback cannot tell which one launched it, so any full grant runs
     * createAppDirectory.
     */
    public final ActivityResultLauncher<String[]> requestPermissionsLauncher;
    /**
     * Opens a settings screen for all-files access. The result code is not read; instead the
     * permission is checked again when the user returns.
     */
    public final ActivityResultLauncher<Intent> requestManageStorageLauncher;

    /**
     * Launchers must be registered before the activity reaches STARTED, so they are created here
     * rather than on demand in a click handler.
     */
    public MainActivity() {
        // Initialize launchers in constructor
        requestPermissionsLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                permissions -> {
                    // The callback map has one entry per requested permission with its grant
                    // result. Any false entry marks the whole request as denied and is added to
                    // the list shown in the dialog.
                    boolean allGranted = true;
                    List<String> deniedPermissions = new ArrayList<>();
                    for (Map.Entry<String, Boolean> entry : permissions.entrySet()) {
                        if (!entry.getValue()) {
                            allGranted = false;
                            deniedPermissions.add(entry.getKey());
                        }
                    }
                    if (allGranted) {
                        Log.d(TAG, "All requested permissions granted.");
                        createAppDirectory();
                    } else {
                        Log.w(TAG, "Permissions denied: " + deniedPermissions);
                        showPermissionsDeniedDialog(deniedPermissions);
                    }
                });

        requestManageStorageLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // Environment.isExternalStorageManager exists only from API 30, so the call is
                    // guarded; on older versions this callback does nothing.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        if (Environment.isExternalStorageManager()) {
                            Log.d(TAG, "MANAGE_EXTERNAL_STORAGE permission granted after returning from settings.");
                            createAppDirectory();
                        } else {
                            Log.w(TAG, "MANAGE_EXTERNAL_STORAGE permission still denied after returning from settings.");
                            Toast.makeText(this, R.string.manage_storage_permission_denied_toast, Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        ViewCompat.setOnApplyWindowInsetsListener(binding.getRoot(), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        // Runs on every creation, including recreation after a configuration change, so a prompt
        // can appear again while a permission is still missing.
        checkAndRequestInitialPermissions();

        // Camera is checked first. Without it, only camera is requested, and after granting it the
        // user must tap again to reach the storage check and the scanner.
        binding.btnScanCamera.setOnClickListener(v -> {
            if (checkCameraPermission()) {
                if (checkStoragePermissions()) {
                    startScannerActivity("camera");
                } else {
                    requestStoragePermissions();
                }
            } else {
                requestCameraPermission();
            }
        });

        binding.btnImportGallery.setOnClickListener(v -> {
            if (checkStoragePermissions()) {
                startScannerActivity("gallery");
            } else {
                requestStoragePermissions();
            }
        });

        binding.btnSavedDocuments.setOnClickListener(v -> {
            if (checkStoragePermissions()) {
                startActivity(new Intent(MainActivity.this, SavedDocumentsActivity.class));
            } else {
                requestStoragePermissions();
            }
        });
    }

    /**
     * Passes the chosen input as the string extra "source": "camera" or "gallery", depending on
     * which button was tapped.
     */
    public final void startScannerActivity(String source) {
        Intent intent = new Intent(MainActivity.this, ScannerActivity.class);
        intent.putExtra("source", source);
        startActivity(intent);
    }

    /**
     * Builds one batch holding only the permissions not yet held, so granted ones are never asked
     * again. For example, on API 29 with camera granted but no storage, it requests
     * READ_EXTERNAL_STORAGE and WRITE_EXTERNAL_STORAGE.
     */
    public final void checkAndRequestInitialPermissions() {
        List<String> permissionsToRequest = new ArrayList<>();

        // Camera permission
        if (!checkCameraPermission()) {
            permissionsToRequest.add(Manifest.permission.CAMERA);
        }

        // Storage permissions (for Android 10 and below)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) { // Android 10 (Q) or earlier
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionsToRequest.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionsToRequest.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }

        // With nothing to ask, no launcher callback will arrive, so the directory step runs
        // directly here.
        if (!permissionsToRequest.isEmpty()) {
            Log.d(TAG, "Requesting initial permissions: " + permissionsToRequest);
            requestPermissionsLauncher.launch(permissionsToRequest.toArray(new String[0]));
        } else {
            Log.d(TAG, "Initial standard permissions already granted or not applicable for this Android version.");
            createAppDirectory(); // Proceed if standard permissions are okay
        }
    }

    public final boolean checkCameraPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public final void requestCameraPermission() {
        Log.d(TAG, "Requesting camera permission.");
        requestPermissionsLauncher.launch(new String[]{Manifest.permission.CAMERA});
    }

    public final boolean checkStoragePermissions() {
        // Android 11 (API 30) and above is treated as granted; older versions check legacy permissions
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Log.d(TAG, "Android 11+: Using scoped storage approach");
            return true; // Assume we can use scoped storage
        } else {
            boolean readGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            boolean writeGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            // Both legacy permissions are needed: READ granted with WRITE denied still returns
            // false.
            Log.d(TAG, "Legacy storage READ: " + readGranted + ", WRITE: " + writeGranted);
            return readGranted && writeGranted;
        }
    }

     /**
      * Does nothing when access is already held: on API 30 and up when all-files access is
      * granted, and below that when READ and WRITE are both granted.
      */
     public final void requestStoragePermissions() {
        Log.d(TAG, "Requesting storage permissions.");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // For Android 11+, ask for all-files access
            if (!Environment.isExternalStorageManager()) {
                // Only show dialog if not already granted
                showManageStoragePermissionDialog();
            }
        } else {
            // Legacy storage permissions for Android 10 and below
            List<String> storagePermissions = new ArrayList<>();
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                storagePermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                storagePermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (!storagePermissions.isEmpty()) {
                 // Launches only the missing permissions, for example just WRITE_EXTERNAL_STORAGE
                 // when READ is already granted.
                 requestPermissionsLauncher.launch(storagePermissions.toArray(new String[0]));
            }
        }
    }

    /**
     * The dialog cannot be dismissed by tapping outside it or pressing Back, so the user must pick
     * Settings or Cancel.
     */
    public final void showManageStoragePermissionDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.permission_required_title)
                .setMessage(R.string.manage_storage_permission_dialog_message)
                .setPositiveButton(R.string.go_to_settings, (dialog, which) -> {
                    try {
                        // The per-app screen is aimed at this package through a "package:" URI. If
                        // anything in this block throws, the general all-files-access list is
                        // opened instead, through the same launcher.
                        Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                        intent.setData(Uri.parse(String.format("package:%s", getApplicationContext().getPackageName())));
                        requestManageStorageLauncher.launch(intent);
                    } catch (Exception e) {
                        Log.e(TAG, "Error opening MANAGE_APP_ALL_FILES_ACCESS_PERMISSION settings", e);
                        Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                        requestManageStorageLauncher.launch(intent);
                    }
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> {
                    // Cancel only shows a short notice; no permission request is made.
                    Toast.makeText(this, R.string.manage_storage_permission_denied_toast, Toast.LENGTH_SHORT).show();
                })
                .setCancelable(false)
                .show();
    }
    
    /**
     * Adds one rationale line per denied permission group. READ and WRITE share a single storage
     * line, so denying camera plus both storage permissions gives two bullets, not three.
     */
    public final void showPermissionsDeniedDialog(List<String> deniedPermissions) {
        StringBuilder messageBuilder = new StringBuilder(getString(R.string.permission_denied_dialog_message_prefix)).append("\n\n");
        for (String permission : deniedPermissions) {
            if (Manifest.permission.CAMERA.equals(permission)) {
                messageBuilder.append("- ").append(getString(R.string.permission_camera_rationale)).append("\n");
            } else if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission) || Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                // Searching the text built so far keeps the storage rationale from being added
                // twice when both storage permissions were denied.
                if (!messageBuilder.toString().contains(getString(R.string.permission_storage_rationale))) { // Avoid duplicate storage messages
                     messageBuilder.append("- ").append(getString(R.string.permission_storage_rationale)).append("\n");
                }
            }
        }

        new AlertDialog.Builder(this)
                .setTitle(R.string.permission_required_title)
                .setMessage(messageBuilder.toString().trim())
                .setPositiveButton(R.string.go_to_settings_alt, (dialog, which) -> {
                    // Opens this app's system details page, where permissions can be changed by
                    // hand.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> {
                    dialog.dismiss();
                })
                .show();
    }

    /**
     * Reached from startup, both launcher callbacks and onResume, so it checks storage again first
     * and leaves an existing folder alone. The success toast appears only when mkdirs actually
     * created the folder.
     */
    public final void createAppDirectory() {
        if (!checkStoragePermissions()) { // Double check
            Log.w(TAG, "Cannot create app directory, storage permission missing.");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
                 Toast.makeText(this, R.string.storage_permission_needed_for_directory, Toast.LENGTH_LONG).show();
            }
            return;
        }

        // Resolves to a ScannerApp folder inside shared Documents; mkdirs also creates a missing
        // Documents parent.
        File baseDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        File appDir = new File(baseDir, "ScannerApp");
        if (!appDir.exists()) {
            if (appDir.mkdirs()) {
                Log.i(TAG, "App directory created: " + appDir.getAbsolutePath());
                Toast.makeText(this, getString(R.string.app_directory_created) + " " + appDir.getAbsolutePath(), Toast.LENGTH_LONG).show();
            } else {
                Log.e(TAG, "Failed to create app directory: " + appDir.getAbsolutePath());
                 // On API 30 and up, a failure without all-files access gets a message pointing at
                 // that permission; otherwise a general error is shown.
                 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
                    Toast.makeText(this, R.string.error_creating_directory_permission_needed, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, R.string.error_creating_directory, Toast.LENGTH_LONG).show();
                }
            }
        } else {
            Log.i(TAG, "App directory already exists: " + appDir.getAbsolutePath());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: Checking permissions.");
        // Runs on every return to this screen, including coming back from the settings pages, so a
        // permission granted there creates the folder without another tap. If the folder already
        // exists, this only logs.
        if (checkStoragePermissions()) {
            createAppDirectory();
        } else {
            Log.w(TAG, "onResume: Storage permissions are still not granted.");
        }
    }
}
