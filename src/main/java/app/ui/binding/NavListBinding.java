/*
 * Binds the nav_list layout, a LinearLayout root holding a content LinearLayout, a RecyclerView
 * and a navigation bar. The inflate overloads create the layout and call bind. bind resolves the
 * three children by id and throws a NullPointerException naming the first one missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.lorralor.sdk.common.custom.widget.MTKNavigationBarLayout;
import io.lorralor.sharedmodule.R;

/** View-binding holder for the navigated list layout. */
public final class NavListBinding implements ViewBinding {
  /**
   * The outer LinearLayout, returned by getRoot. bind casts the supplied view to this type without
   * checking.
   */
  @NonNull private final LinearLayout rootView;

  /**
   * A separate LinearLayout found by nav_list_content among the root's descendants, distinct from
   * the root itself.
   */
  @NonNull public final LinearLayout content;

  @NonNull public final RecyclerView list;

  @NonNull public final MTKNavigationBarLayout navBar;

  private NavListBinding(
      @NonNull LinearLayout rootView,
      @NonNull LinearLayout content,
      @NonNull RecyclerView list,
      @NonNull MTKNavigationBarLayout navBar) {
    this.rootView = rootView;
    this.content = content;
    this.list = list;
    this.navBar = navBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NavListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NavListBinding inflate(
      @NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The inflater never attaches the view. addView below does, so a null parent is allowed only
    // when attachToParent is false.
    View root = inflater.inflate(R.layout.nav_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NavListBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order content, recycler, navigation bar. Each one assigns id first, so a
    // break leaves id naming the missing view.
    missingId:
    {
      id = R.id.nav_list_content;
      LinearLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.nav_list_recycler;
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.navigation_bar;
      MTKNavigationBarLayout navBar = ViewBindings.findChildViewById(rootView, id);
      if (navBar == null) {
        break missingId;
      }

      // Reached only when all three children were found. A root that is not a LinearLayout throws
      // a ClassCastException here.
      return new NavListBinding((LinearLayout) rootView, content, list, navBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
