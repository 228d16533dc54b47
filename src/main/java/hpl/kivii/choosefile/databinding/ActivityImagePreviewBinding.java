/*
 * Wraps the image preview layout, whose root view is itself a HackyViewPager, so rootView and
 * vpImage refer to the same object. inflate loads R.layout.activity_image_preview, and bind only
 * casts the view it is given, with no id lookups.
 */
package hpl.kivii.choosefile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import hpl.kivii.choosefile.R;
import hpl.kivii.choosefile.view.imagepreview.HackyViewPager;

public final class ActivityImagePreviewBinding implements ViewBinding {
  @NonNull
  private final HackyViewPager rootView;

  @NonNull
  public final HackyViewPager vpImage;

  private ActivityImagePreviewBinding(@NonNull HackyViewPager rootView,
      @NonNull HackyViewPager vpImage) {
    this.rootView = rootView;
    this.vpImage = vpImage;
  }

  @Override
  @NonNull
  public HackyViewPager getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityImagePreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityImagePreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_image_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityImagePreviewBinding bind(@NonNull View rootView) {
    // The check is written out because there are no child lookups that would fail on a null view.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Root and vpImage are one object; a root of any other type throws a ClassCastException here.
    HackyViewPager vpImage = (HackyViewPager) rootView;

    return new ActivityImagePreviewBinding((HackyViewPager) rootView, vpImage);
  }
}
