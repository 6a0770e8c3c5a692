/*
 * Loads OpenCV's native libraries once, when the class is first loaded, and logs whether that
 * worked. It installs MultiDex as soon as the base context is attached. It also acts as a
 * ViewModelStoreOwner, so view models kept in its store live as long as the application process
 * rather than one screen.
 */
package com.zenvolix.documentscanner;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.multidex.MultiDex;

import org.opencv.android.OpenCVLoader;

public class MyApplication extends Application implements ViewModelStoreOwner { 

    /**
     * Returned by getViewModelStore; this one store is shared by every caller.
     */
    public ViewModelStore mAppViewModelStore = new ViewModelStore();
	
	// OpenCV Static Initialization
    // This will run once the class is loaded.
    static {
        if (OpenCVLoader.initDebug()) {
            Log.i("MyApplication", "OpenCV loaded successfully");
        } else {
            Log.e("MyApplication", "OpenCV initialization failed!");
        }
    }

    @NonNull
    @Override
    public ViewModelStore getViewModelStore() {
        return mAppViewModelStore;
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs right after the base context is set, before any other application setup.
        MultiDex.install(this); 
    }
}
