package com.callalin.platform.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.callalin.platform.ui.R;

/** View-binding holder for nui_simple_recycler_view: a top bar over a list. */
public final class NuiSimpleRecyclerViewBinding implements ViewBinding {
  @NonNull private final FrameLayout rootView;

  @NonNull public final RecyclerView simpleListView;

  @NonNull public final NuiTopContainerBinding topContainer;

  private NuiSimpleRecyclerViewBinding(
      @NonNull FrameLayout rootView,
      @NonNull RecyclerView simpleListView,
      @NonNull NuiTopContainerBinding topContainer) {
    this.rootView = rootView;
    this.simpleListView = simpleListView;
    this.topContainer = topContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NuiSimpleRecyclerViewBinding inflate(
      @NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.nui_simple_recycler_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up simpleListView, then the included top bar. Throws NullPointerException naming the
   * first one missing.
   */
  @NonNull
  public static NuiSimpleRecyclerViewBinding bind(@NonNull View rootView) {
    int id;
    missingId:
    {
      id = R.id.simpleListView;
      RecyclerView simpleListView = ViewBindings.findChildViewById(rootView, id);
      if (simpleListView == null) {
        break missingId;
      }

      id = R.id.topContainer;
      View topContainer = ViewBindings.findChildViewById(rootView, id);
      if (topContainer == null) {
        break missingId;
      }
      NuiTopContainerBinding topContainerBinding = NuiTopContainerBinding.bind(topContainer);

      return new NuiSimpleRecyclerViewBinding((FrameLayout) rootView, simpleListView, topContainerBinding);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
