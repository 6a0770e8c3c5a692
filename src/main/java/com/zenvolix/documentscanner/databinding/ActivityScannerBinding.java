/*
 * Binds the scanner screen's layout to typed view references so callers can use them without
 * repeated id lookups. The inflate methods build the view tree from the activity_scanner layout
 * and pass it to bind. bind looks up each required child by id in a fixed order and stops at the
 * first one it cannot find, throwing with that id's resource name. If every lookup succeeds, bind
 * hands all views to the constructor. All fields are final and set only in the constructor, so a
 * binding keeps pointing at the same views for its whole life.
 */
package com.zenvolix.documentscanner.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.zenvolix.documentscanner.R;
import com.zenvolix.documentscanner.views.CropView;
import com.zenvolix.documentscanner.views.EdgeDetectionView;

/**
 * Instances come from bind or the inflate methods, which guarantee that every view passed in was
 * actually found. The public constructor skips those checks, so callers using it directly must
 * supply valid views themselves.
 */
public final class ActivityScannerBinding implements ViewBinding {
  /**
   * Returned by getRoot and used as the search root for every child lookup in bind.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout bottomControlsLayout;

  @NonNull
  public final MaterialButton btnAddPage;

  @NonNull
  public final ImageButton btnCapture;

  @NonNull
  public final MaterialButton btnContinueCrop;

  @NonNull
  public final MaterialButton btnFilterBW;

  @NonNull
  public final MaterialButton btnFilterGrayscale;

  @NonNull
  public final MaterialButton btnFilterMagic;

  @NonNull
  public final MaterialButton btnFilterOriginal;

  @NonNull
  public final ImageButton btnFlashToggle;

  @NonNull
  public final ImageButton btnOpenGalleryScanner;

  @NonNull
  public final MaterialButton btnRetake;

  @NonNull
  public final MaterialButton btnSavePdf;

  @NonNull
  public final PreviewView cameraPreviewView;

  @NonNull
  public final LinearLayout cropActionButtonsLayout;

  @NonNull
  public final CropView cropView;

  @NonNull
  public final EdgeDetectionView edgeDetectionView;

  @NonNull
  public final LinearLayout enhancementControlsLayout;

  @NonNull
  public final LinearLayout enhancementOptions;

  @NonNull
  public final HorizontalScrollView enhancementOptionsScrollView;

  @NonNull
  public final LinearLayout finalActionButtonsLayout;

  @NonNull
  public final ImageView ivEnhancedPreview;

  @NonNull
  public final ConstraintLayout processingContainerLayout;

  @NonNull
  public final ProgressBar progressBarScanner;

  /**
   * When built by bind, this is the same object as rootView, cast to ConstraintLayout, rather than
   * a separately found child.
   */
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final ConstraintLayout topControlsLayout;

  @NonNull
  public final TextView tvScannerTitle;

  /**
   * Stores each argument as given, with no checks. Parameters are positional and several share a
   * type, such as the MaterialButton run, so a wrong order in the call still compiles but wires
   * the wrong views.
   */
  public ActivityScannerBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout bottomControlsLayout, @NonNull MaterialButton btnAddPage,
      @NonNull ImageButton btnCapture, @NonNull MaterialButton btnContinueCrop,
      @NonNull MaterialButton btnFilterBW, @NonNull MaterialButton btnFilterGrayscale,
      @NonNull MaterialButton btnFilterMagic, @NonNull MaterialButton btnFilterOriginal,
      @NonNull ImageButton btnFlashToggle, @NonNull ImageButton btnOpenGalleryScanner,
      @NonNull MaterialButton btnRetake, @NonNull MaterialButton btnSavePdf,
      @NonNull PreviewView cameraPreviewView, @NonNull LinearLayout cropActionButtonsLayout,
      @NonNull CropView cropView, @NonNull EdgeDetectionView edgeDetectionView,
      @NonNull LinearLayout enhancementControlsLayout, @NonNull LinearLayout enhancementOptions,
      @NonNull HorizontalScrollView enhancementOptionsScrollView,
      @NonNull LinearLayout finalActionButtonsLayout, @NonNull ImageView ivEnhancedPreview,
      @NonNull ConstraintLayout processingContainerLayout, @NonNull ProgressBar progressBarScanner,
      @NonNull ConstraintLayout root, @NonNull ConstraintLayout topControlsLayout,
      @NonNull TextView tvScannerTitle) {
    this.rootView = rootView;
    this.bottomControlsLayout = bottomControlsLayout;
    this.btnAddPage = btnAddPage;
    this.btnCapture = btnCapture;
    this.btnContinueCrop = btnContinueCrop;
    this.btnFilterBW = btnFilterBW;
    this.btnFilterGrayscale = btnFilterGrayscale;
    this.btnFilterMagic = btnFilterMagic;
    this.btnFilterOriginal = btnFilterOriginal;
    this.btnFlashToggle = btnFlashToggle;
    this.btnOpenGalleryScanner = btnOpenGalleryScanner;
    this.btnRetake = btnRetake;
    this.btnSavePdf = btnSavePdf;
    this.cameraPreviewView = cameraPreviewView;
    this.cropActionButtonsLayout = cropActionButtonsLayout;
    this.cropView = cropView;
    this.edgeDetectionView = edgeDetectionView;
    this.enhancementControlsLayout = enhancementControlsLayout;
    this.enhancementOptions = enhancementOptions;
    this.enhancementOptionsScrollView = enhancementOptionsScrollView;
    this.finalActionButtonsLayout = finalActionButtonsLayout;
    this.ivEnhancedPreview = ivEnhancedPreview;
    this.processingContainerLayout = processingContainerLayout;
    this.progressBarScanner = progressBarScanner;
    this.root = root;
    this.topControlsLayout = topControlsLayout;
    this.tvScannerTitle = tvScannerTitle;
  }

  /**
   * Satisfies the ViewBinding contract by returning the top-level layout that bind received.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Uses a null parent and no attachment, so the inflated tree stands alone and any layout_
   * attributes on the layout's root element are not turned into layout params.
   */
  @NonNull
  public static ActivityScannerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityScannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false, so the call returns the layout's own root rather
    // than the parent, which is the view bind expects. A non-null parent still supplies matching
    // layout params for the new root.
    View root = inflater.inflate(R.layout.activity_scanner, parent, false);
    // Attachment is done by hand after inflation. Passing true with a null parent makes
    // parent.addView throw NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // Any missing required child surfaces here as a NullPointerException from bind, even when the
    // tree was already attached to parent.
    return bind(root);
  }

  /**
   * rootView must be a ConstraintLayout. The cast to ConstraintLayout only runs after the lookups
   * before it succeed, so a missing earlier child is reported before a ClassCastException could
   * occur.
   */
  @NonNull
  public static ActivityScannerBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out with its id, which is reported below.
    int id;
    // Breaking out of this labeled block skips the return below. When several children are
    // missing, only the first one in this sequence is reported.
    missingId: {
      // id is assigned before each lookup so that, after a break, it holds exactly the id that
      // failed.
      id = R.id.bottomControlsLayout;
      // findChildViewById searches the descendants of rootView and returns null when nothing
      // matches. A match of a different class fails with ClassCastException on assignment instead
      // of taking the missing-id path.
      LinearLayout bottomControlsLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomControlsLayout == null) {
        break missingId;
      }

      id = R.id.btnAddPage;
      MaterialButton btnAddPage = ViewBindings.findChildViewById(rootView, id);
      if (btnAddPage == null) {
        break missingId;
      }

      id = R.id.btnCapture;
      ImageButton btnCapture = ViewBindings.findChildViewById(rootView, id);
      if (btnCapture == null) {
        break missingId;
      }

      id = R.id.btnContinueCrop;
      MaterialButton btnContinueCrop = ViewBindings.findChildViewById(rootView, id);
      if (btnContinueCrop == null) {
        break missingId;
      }

      id = R.id.btnFilterBW;
      MaterialButton btnFilterBW = ViewBindings.findChildViewById(rootView, id);
      if (btnFilterBW == null) {
        break missingId;
      }

      id = R.id.btnFilterGrayscale;
      MaterialButton btnFilterGrayscale = ViewBindings.findChildViewById(rootView, id);
      if (btnFilterGrayscale == null) {
        break missingId;
      }

      id = R.id.btnFilterMagic;
      MaterialButton btnFilterMagic = ViewBindings.findChildViewById(rootView, id);
      if (btnFilterMagic == null) {
        break missingId;
      }

      id = R.id.btnFilterOriginal;
      MaterialButton btnFilterOriginal = ViewBindings.findChildViewById(rootView, id);
      if (btnFilterOriginal == null) {
        break missingId;
      }

      id = R.id.btnFlashToggle;
      ImageButton btnFlashToggle = ViewBindings.findChildViewById(rootView, id);
      if (btnFlashToggle == null) {
        break missingId;
      }

      // The layout id btnOpenGallery_scanner differs in form from the field name
      // btnOpenGalleryScanner. Renaming the id in the layout means changing this reference, not
      // the field.
      id = R.id.btnOpenGallery_scanner;
      ImageButton btnOpenGalleryScanner = ViewBindings.findChildViewById(rootView, id);
      if (btnOpenGalleryScanner == null) {
        break missingId;
      }

      id = R.id.btnRetake;
      MaterialButton btnRetake = ViewBindings.findChildViewById(rootView, id);
      if (btnRetake == null) {
        break missingId;
      }

      id = R.id.btnSavePdf;
      MaterialButton btnSavePdf = ViewBindings.findChildViewById(rootView, id);
      if (btnSavePdf == null) {
        break missingId;
      }

      id = R.id.cameraPreviewView;
      PreviewView cameraPreviewView = ViewBindings.findChildViewById(rootView, id);
      if (cameraPreviewView == null) {
        break missingId;
      }

      id = R.id.cropActionButtonsLayout;
      LinearLayout cropActionButtonsLayout = ViewBindings.findChildViewById(rootView, id);
      if (cropActionButtonsLayout == null) {
        break missingId;
      }

      id = R.id.cropView;
      CropView cropView = ViewBindings.findChildViewById(rootView, id);
      if (cropView == null) {
        break missingId;
      }

      id = R.id.edgeDetectionView;
      EdgeDetectionView edgeDetectionView = ViewBindings.findChildViewById(rootView, id);
      if (edgeDetectionView == null) {
        break missingId;
      }

      id = R.id.enhancementControlsLayout;
      LinearLayout enhancementControlsLayout = ViewBindings.findChildViewById(rootView, id);
      if (enhancementControlsLayout == null) {
        break missingId;
      }

      id = R.id.enhancementOptions;
      LinearLayout enhancementOptions = ViewBindings.findChildViewById(rootView, id);
      if (enhancementOptions == null) {
        break missingId;
      }

      id = R.id.enhancementOptionsScrollView;
      HorizontalScrollView enhancementOptionsScrollView = ViewBindings.findChildViewById(rootView, id);
      if (enhancementOptionsScrollView == null) {
        break missingId;
      }

      id = R.id.finalActionButtonsLayout;
      LinearLayout finalActionButtonsLayout = ViewBindings.findChildViewById(rootView, id);
      if (finalActionButtonsLayout == null) {
        break missingId;
      }

      id = R.id.ivEnhancedPreview;
      ImageView ivEnhancedPreview = ViewBindings.findChildViewById(rootView, id);
      if (ivEnhancedPreview == null) {
        break missingId;
      }

      id = R.id.processingContainerLayout;
      ConstraintLayout processingContainerLayout = ViewBindings.findChildViewById(rootView, id);
      if (processingContainerLayout == null) {
        break missingId;
      }

      id = R.id.progressBarScanner;
      ProgressBar progressBarScanner = ViewBindings.findChildViewById(rootView, id);
      if (progressBarScanner == null) {
        break missingId;
      }

      // The root is the view passed in, not something looked up, so it can never trigger the
      // missing-id path.
      ConstraintLayout root = (ConstraintLayout) rootView;

      id = R.id.topControlsLayout;
      // Declared as ConstraintLayout, so the layout element with this id must be a
      // ConstraintLayout or a subclass of it.
      ConstraintLayout topControlsLayout = ViewBindings.findChildViewById(rootView, id);
      if (topControlsLayout == null) {
        break missingId;
      }

      id = R.id.tvScannerTitle;
      TextView tvScannerTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvScannerTitle == null) {
        break missingId;
      }

      // The argument order mirrors the constructor's parameter list. rootView and root are the
      // same instance here.
      return new ActivityScannerBinding((ConstraintLayout) rootView, bottomControlsLayout,
          btnAddPage, btnCapture, btnContinueCrop, btnFilterBW, btnFilterGrayscale, btnFilterMagic,
          btnFilterOriginal, btnFlashToggle, btnOpenGalleryScanner, btnRetake, btnSavePdf,
          cameraPreviewView, cropActionButtonsLayout, cropView, edgeDetectionView,
          enhancementControlsLayout, enhancementOptions, enhancementOptionsScrollView,
          finalActionButtonsLayout, ivEnhancedPreview, processingContainerLayout,
          progressBarScanner, root, topControlsLayout, tvScannerTitle);
    }
    // Reached only through a break. getResourceName returns the full package:type/entry form; for
    // example, a missing btnRetake yields a name ending in id/btnRetake. An id unknown to these
    // resources would throw Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    // An unchecked NullPointerException, so inflate and bind declare nothing and callers are not
    // forced to catch it.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
