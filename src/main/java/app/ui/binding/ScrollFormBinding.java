/*
 * Binds the scrolling form layout, whose ConstraintLayout root holds a header, a round-corner
 * container, a ScrollView and a footer text. inflate inflates Layouts.scrollForm without
 * attaching, optionally adds the root to parent, and passes it to bind. bind finds the four
 * children in declaration order and either builds the binding or throws a NullPointerException
 * naming the first id it missed.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.lorralor.sdk.common.custom.widget.MTKRoundCornerLayout;

public final class ScrollFormBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout headerLayout;

  @NonNull
  public final MTKRoundCornerLayout roundCornerLayout;

  @NonNull
  public final ScrollView scrollView;

  /**
   * Found under ViewIds.formFooter, not under an id named after the field.
   */
  @NonNull
  public final TextView footerText;

  private ScrollFormBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout headerLayout, @NonNull MTKRoundCornerLayout roundCornerLayout,
      @NonNull ScrollView scrollView, @NonNull TextView footerText) {
    this.rootView = rootView;
    this.headerLayout = headerLayout;
    this.roundCornerLayout = roundCornerLayout;
    this.scrollView = scrollView;
    this.footerText = footerText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * parent must be non-null when attachToParent is true, since the root is added with a direct
   * addView call after unattached inflation.
   */
  @NonNull
  public static ScrollFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(io.lorralor.sharedmodule.Layouts.scrollForm, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScrollFormBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so the first missing view can be reported by name.
    int id;
    // For example, if scrollView is the first null, headerLayout and roundCornerLayout have
    // already been found, id equals ViewIds.scrollView, and the message shows its resource name.
    missingId: {
      id = io.lorralor.sharedmodule.ViewIds.headerLayout;
      LinearLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = io.lorralor.sharedmodule.ViewIds.roundCornerLayout;
      MTKRoundCornerLayout roundCornerLayout = ViewBindings.findChildViewById(rootView, id);
      if (roundCornerLayout == null) {
        break missingId;
      }

      id = io.lorralor.sharedmodule.ViewIds.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = io.lorralor.sharedmodule.ViewIds.formFooter;
      TextView footerText = ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      // The root is cast only on success; a root of another type throws ClassCastException here.
      return new ScrollFormBinding((ConstraintLayout) rootView, headerLayout, roundCornerLayout,
          scrollView, footerText);
    }
    // getResourceName throws Resources.NotFoundException for an id unknown to rootView's
    // resources, and that exception would replace the NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
