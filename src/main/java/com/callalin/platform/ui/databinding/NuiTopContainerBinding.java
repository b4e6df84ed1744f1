package com.callalin.platform.ui.databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.callalin.platform.ui.R;

/** View-binding holder for the top bar layout nui_top_container: back, title, close. */
public final class NuiTopContainerBinding implements ViewBinding {
  @NonNull private final RelativeLayout rootView;

  @NonNull public final ImageButton backBtn;

  @NonNull public final ImageButton closeBtn;

  @NonNull public final TextView title;

  private NuiTopContainerBinding(
      @NonNull RelativeLayout rootView,
      @NonNull ImageButton backBtn,
      @NonNull ImageButton closeBtn,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.backBtn = backBtn;
    this.closeBtn = closeBtn;
    this.title = title;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /** Throws NullPointerException naming the first view missing. */
  @NonNull
  public static NuiTopContainerBinding bind(@NonNull View rootView) {
    int id;
    missingId:
    {
      id = R.id.backBtn;
      ImageButton backBtn = ViewBindings.findChildViewById(rootView, id);
      if (backBtn == null) {
        break missingId;
      }

      id = R.id.closeBtn;
      ImageButton closeBtn = ViewBindings.findChildViewById(rootView, id);
      if (closeBtn == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new NuiTopContainerBinding((RelativeLayout) rootView, backBtn, closeBtn, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
