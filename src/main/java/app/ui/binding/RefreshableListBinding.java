/*
 * Gives typed access to a list screen whose LinearLayout root holds a round button, a
 * RecyclerView, a SwipeRefreshLayout and a navigation bar. inflate builds the tree from
 * Layouts.refreshableList and delegates to bind. bind looks up each child in a fixed order and
 * stops at the first missing one, throwing with that id's resource name. Every field is final and
 * is filled only once bind has found all four views.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.lorralor.sdk.common.custom.widget.MTKNavigationBarLayout;
import io.lorralor.sdk.common.custom.widget.MTKRoundImageButton;

public final class RefreshableListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MTKRoundImageButton roundButton;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * A separate child with its own id, not the root; the root is the LinearLayout kept in rootView.
   */
  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  @NonNull
  public final MTKNavigationBarLayout navigationBar;

  private RefreshableListBinding(@NonNull LinearLayout rootView,
      @NonNull MTKRoundImageButton roundButton, @NonNull RecyclerView recyclerView,
      @NonNull SwipeRefreshLayout refreshLayout, @NonNull MTKNavigationBarLayout navigationBar) {
    this.rootView = rootView;
    this.roundButton = roundButton;
    this.recyclerView = recyclerView;
    this.refreshLayout = refreshLayout;
    this.navigationBar = navigationBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut for inflate(inflater, null, false): nothing is attached, and no parent supplies
   * layout params.
   */
  @NonNull
  public static RefreshableListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true with a null parent fails at addView, because inflation itself never
   * attaches.
   */
  @NonNull
  public static RefreshableListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(io.lorralor.sharedmodule.Layouts.refreshableList, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RefreshableListBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so the first missing view can be reported by name.
    int id;
    // Order matters for the error. If both recyclerView and navigationBar are missing, only
    // ViewIds.recyclerView is reported, because the block exits at the first null.
    missingId: {
      id = io.lorralor.sharedmodule.ViewIds.roundButton;
      MTKRoundImageButton roundButton = ViewBindings.findChildViewById(rootView, id);
      if (roundButton == null) {
        break missingId;
      }

      id = io.lorralor.sharedmodule.ViewIds.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = io.lorralor.sharedmodule.ViewIds.refreshLayout;
      SwipeRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = io.lorralor.sharedmodule.ViewIds.navigationBar;
      MTKNavigationBarLayout navigationBar = ViewBindings.findChildViewById(rootView, id);
      if (navigationBar == null) {
        break missingId;
      }

      // The LinearLayout cast runs after all lookups, so a root of another type throws
      // ClassCastException instead of the missing-view error.
      return new RefreshableListBinding((LinearLayout) rootView, roundButton, recyclerView,
          refreshLayout, navigationBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
