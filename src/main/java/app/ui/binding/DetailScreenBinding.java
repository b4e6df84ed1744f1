/*
 * Gives typed access to the fourteen views of the detail_screen layout: a root and thirteen
 * children that include two lists, a scroll view, a refresh layout and several text views. The
 * inflate overloads create the layout and pass the root to bind. bind resolves every child by id,
 * in a fixed order, before building the holder. The first child that is absent stops the binding
 * with a NullPointerException carrying that child's resource name, so callers never receive a
 * partly filled holder. Every field is final and set once in the private constructor.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.lorralor.sdk.common.custom.widget.MTKNavigationBarLayout;
import io.lorralor.sdk.common.custom.widget.MTKRoundImageButton;
import io.lorralor.sdk.common.custom.widget.RoundedImageView;
import io.lorralor.sharedmodule.R;

/** View-binding holder for the detail screen layout. */
public final class DetailScreenBinding implements ViewBinding {
  /**
   * The root is returned as a RelativeLayout. bind casts without checking the type, so a root of
   * another type makes bind throw a ClassCastException, but only after all thirteen child lookups
   * have succeeded.
   */
  @NonNull private final RelativeLayout rootView;

  @NonNull public final ImageView image;

  @NonNull public final MTKRoundImageButton backButton;

  @NonNull public final TextView caption;

  @NonNull public final RoundedImageView avatar;

  @NonNull public final TextView emptyText;

  @NonNull public final RecyclerView list;

  @NonNull public final SwipeRefreshLayout refreshLayout;

  @NonNull public final MTKNavigationBarLayout navBar;

  @NonNull public final ScrollView scrollView;

  @NonNull public final RecyclerView secondList;

  @NonNull public final TextView footer;

  @NonNull public final TextView title;

  @NonNull public final TextView subtitle;

  private DetailScreenBinding(
      @NonNull RelativeLayout rootView,
      @NonNull ImageView image,
      @NonNull MTKRoundImageButton backButton,
      @NonNull TextView caption,
      @NonNull RoundedImageView avatar,
      @NonNull TextView emptyText,
      @NonNull RecyclerView list,
      @NonNull SwipeRefreshLayout refreshLayout,
      @NonNull MTKNavigationBarLayout navBar,
      @NonNull ScrollView scrollView,
      @NonNull RecyclerView secondList,
      @NonNull TextView footer,
      @NonNull TextView title,
      @NonNull TextView subtitle) {
    this.rootView = rootView;
    this.image = image;
    this.backButton = backButton;
    this.caption = caption;
    this.avatar = avatar;
    this.emptyText = emptyText;
    this.list = list;
    this.refreshLayout = refreshLayout;
    this.navBar = navBar;
    this.scrollView = scrollView;
    this.secondList = secondList;
    this.footer = footer;
    this.title = title;
    this.subtitle = subtitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DetailScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with no parent and no attaching. The root keeps whatever layout params the
    // layout itself implies.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DetailScreenBinding inflate(
      @NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The inflater never attaches the view; the code attaches it itself below. A null parent is
    // fine only while attachToParent is false, because addView would otherwise be called on null.
    View root = inflater.inflate(R.layout.detail_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DetailScreenBinding bind(@NonNull View rootView) {
    int id;
    // Labeled-block pattern: every lookup assigns id first, then breaks out on null. Control
    // reaches the error code after the block only through a break, and id then names the view that
    // was not found.
    missingId:
    {
      id = R.id.detail_back_button;
      MTKRoundImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.detail_list;
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.detail_title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.detail_second_list;
      RecyclerView secondList = ViewBindings.findChildViewById(rootView, id);
      if (secondList == null) {
        break missingId;
      }

      id = R.id.detail_subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.detail_footer;
      TextView footer = ViewBindings.findChildViewById(rootView, id);
      if (footer == null) {
        break missingId;
      }

      id = R.id.detail_caption;
      TextView caption = ViewBindings.findChildViewById(rootView, id);
      if (caption == null) {
        break missingId;
      }

      id = R.id.detail_image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.detail_scroll_view;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.detail_refresh_layout;
      SwipeRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      // navigation_bar is the same id name that the other bindings here use for their navigation
      // bar. It is matched only among the descendants of this root.
      id = R.id.navigation_bar;
      MTKNavigationBarLayout navBar = ViewBindings.findChildViewById(rootView, id);
      if (navBar == null) {
        break missingId;
      }

      id = R.id.detail_empty_text;
      TextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      id = R.id.detail_avatar;
      RoundedImageView avatar = ViewBindings.findChildViewById(rootView, id);
      if (avatar == null) {
        break missingId;
      }

      // The constructor's arguments follow field order, not lookup order, so each local must go to
      // its matching parameter. Swapping two views of the same type, such as two TextViews or the
      // two RecyclerViews, would still compile.
      return new DetailScreenBinding((RelativeLayout) rootView, image, backButton, caption, avatar,
          emptyText, list, refreshLayout, navBar, scrollView, secondList, footer, title, subtitle);
    }
    // Reached only through a break, so id holds the last id tried. For example, if detail_footer
    // is absent, the message ends with that resource's name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
