/*
 * Inflates the activity_main layout and collects its three MaterialButtons into final fields,
 * stopping with a NullPointerException that names the first button it cannot find. Both inflate
 * overloads inflate detached and then call bind, which performs the lookups in a fixed order and
 * builds the binding only after all of them succeed. The root view is cast to LinearLayout, so the
 * layout's root must be of that type.
 */
package com.zenvolix.documentscanner.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.zenvolix.documentscanner.R;

/**
 * Holds a typed reference to each view in activity_main that this class looks up.
 */
public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnImportGallery;

  @NonNull
  public final MaterialButton btnSavedDocuments;

  @NonNull
  public final MaterialButton btnScanCamera;

  /**
   * Does no checking of its own; bind only calls it once every button has been found.
   */
  public ActivityMainBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnImportGallery, @NonNull MaterialButton btnSavedDocuments,
      @NonNull MaterialButton btnScanCamera) {
    this.rootView = rootView;
    this.btnImportGallery = btnImportGallery;
    this.btnSavedDocuments = btnSavedDocuments;
    this.btnScanCamera = btnScanCamera;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates detached and adds the view afterwards when asked. attachToParent true needs
    // a non-null parent, or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Keeps the id of the current lookup so the error after a break names the button that is
    // missing.
    int id;
    // Any failed lookup breaks out of this labeled block straight to the error; falling through to
    // the end of the block never happens because the last statement returns.
    missingId: {
      id = R.id.btnImportGallery;
      MaterialButton btnImportGallery = ViewBindings.findChildViewById(rootView, id);
      if (btnImportGallery == null) {
        break missingId;
      }

      id = R.id.btnSavedDocuments;
      MaterialButton btnSavedDocuments = ViewBindings.findChildViewById(rootView, id);
      if (btnSavedDocuments == null) {
        break missingId;
      }

      id = R.id.btnScanCamera;
      MaterialButton btnScanCamera = ViewBindings.findChildViewById(rootView, id);
      if (btnScanCamera == null) {
        break missingId;
      }

      // Throws ClassCastException if the inflated root is not a LinearLayout.
      return new ActivityMainBinding((LinearLayout) rootView, btnImportGallery, btnSavedDocuments,
          btnScanCamera);
    }
    // Turns the numeric id into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
