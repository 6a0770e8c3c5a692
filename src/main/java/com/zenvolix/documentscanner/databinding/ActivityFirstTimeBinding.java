/*
 * Inflates the activity_first_time layout and collects the pager, the three page-indicator dots
 * and the next button into final fields, checking that each one exists. Both inflate overloads go
 * through bind, which looks the views up one at a time and stops at the first missing one with an
 * error that names its resource. The root view must be a LinearLayout, because bind casts it to
 * that type.
 */
package com.zenvolix.documentscanner.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.zenvolix.documentscanner.R;

/**
 * Holds a typed reference to each view in activity_first_time that this class looks up.
 */
public final class ActivityFirstTimeBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ImageView dot1;

  @NonNull
  public final ImageView dot2;

  @NonNull
  public final ImageView dot3;

  @NonNull
  public final Button nextButton;

  @NonNull
  public final ViewPager2 viewPager;

  /**
   * Takes already found views and does no checking of its own; bind is the path that checks them
   * before calling it.
   */
  public ActivityFirstTimeBinding(@NonNull LinearLayout rootView, @NonNull ImageView dot1,
      @NonNull ImageView dot2, @NonNull ImageView dot3, @NonNull Button nextButton,
      @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.dot1 = dot1;
    this.dot2 = dot2;
    this.dot3 = dot3;
    this.nextButton = nextButton;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFirstTimeBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, so the root's layout parameters from the XML
    // are not resolved against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFirstTimeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated detached and added afterwards, so the view can be bound the
    // same way in both cases. A true attachToParent with a null parent throws NullPointerException
    // at addView.
    View root = inflater.inflate(R.layout.activity_first_time, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFirstTimeBinding bind(@NonNull View rootView) {
    // Holds the id of the view being looked up, so that after a break it still names the one that
    // was not found.
    int id;
    // A labeled block stands in for a chain of nested ifs: any failed lookup breaks out to the
    // error below, and only a full set of views reaches the return.
    missingId: {
      id = R.id.dot1;
      ImageView dot1 = ViewBindings.findChildViewById(rootView, id);
      if (dot1 == null) {
        break missingId;
      }

      id = R.id.dot2;
      ImageView dot2 = ViewBindings.findChildViewById(rootView, id);
      if (dot2 == null) {
        break missingId;
      }

      id = R.id.dot3;
      ImageView dot3 = ViewBindings.findChildViewById(rootView, id);
      if (dot3 == null) {
        break missingId;
      }

      id = R.id.nextButton;
      Button nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a LinearLayout; any other root type throws
      // ClassCastException here rather than a missing-view error.
      return new ActivityFirstTimeBinding((LinearLayout) rootView, dot1, dot2, dot3, nextButton,
          viewPager);
    }
    // getResourceName gives the full package:type/entry name of the id; for an id that is not a
    // resource it throws Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
