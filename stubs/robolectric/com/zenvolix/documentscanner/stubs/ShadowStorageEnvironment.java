// Stand-in for the device's primary shared-storage volume under Robolectric. Its Environment knows
// no external volumes, so Environment.isExternalStorageManager() fails with an index error; this
// answers it, as Android does, for the external storage directory that Robolectric provides.
// Registered in src/test/resources/robolectric.properties.
package com.zenvolix.documentscanner.stubs;

import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

@Implements(Environment.class)
public class ShadowStorageEnvironment extends ShadowEnvironment {

    @Implementation
    protected static boolean isExternalStorageManager() {
        return Environment.isExternalStorageManager(Environment.getExternalStorageDirectory());
    }
}
