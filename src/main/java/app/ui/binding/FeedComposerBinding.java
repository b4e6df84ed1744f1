/*
 * Exposes the views of the feed_composer layout: an input, a list, header and counter texts, a
 * submit button, an avatar and a navigation bar. The inflate overloads inflate the layout and pass
 * its root to bind. bind resolves the seven children in a fixed order and constructs the holder
 * only when all of them are found. A missing child produces a NullPointerException whose message
 * names that child's resource, and a root of the wrong type produces a ClassCastException.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.lorralor.sdk.common.custom.widget.MTKConfirmButton;
import io.lorralor.sdk.common.custom.widget.MTKExpandingEditText;
import io.lorralor.sdk.common.custom.widget.MTKNavigationBarLayout;
import io.lorralor.sdk.common.custom.widget.RoundedImageView;
import io.lorralor.sharedmodule.R;

/** View-binding holder for the composer layout. */
public final class FeedComposerBinding implements ViewBinding {
  /**
   * Held privately and exposed through getRoot. Its static type is RelativeLayout because bind
   * casts the supplied view to that type.
   */
  @NonNull private final RelativeLayout rootView;

  @NonNull public final RoundedImageView avatar;

  @NonNull public final MTKExpandingEditText input;

  @NonNull public final RecyclerView list;

  @NonNull public final TextView counterText;

  @NonNull public final TextView headerText;

  @NonNull public final MTKNavigationBarLayout navBar;

  @NonNull public final MTKConfirmButton submitButton;

  private FeedComposerBinding(
      @NonNull RelativeLayout rootView,
      @NonNull RoundedImageView avatar,
      @NonNull MTKExpandingEditText input,
      @NonNull RecyclerView list,
      @NonNull TextView counterText,
      @NonNull TextView headerText,
      @NonNull MTKNavigationBarLayout navBar,
      @NonNull MTKConfirmButton submitButton) {
    this.rootView = rootView;
    this.avatar = avatar;
    this.input = input;
    this.list = list;
    this.counterText = counterText;
    this.headerText = headerText;
    this.navBar = navBar;
    this.submitButton = submitButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FeedComposerBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as calling the three-argument form with a null parent and false, so nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FeedComposerBinding inflate(
      @NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is always false here. The optional addView below then attaches the view, which
    // requires parent to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.feed_composer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FeedComposerBinding bind(@NonNull View rootView) {
    int id;
    // The label lets each failed lookup jump straight to the error code with a single break.
    // Because id is assigned before each search, the error code knows which view was missing.
    missingId:
    {
      id = R.id.composer_input;
      MTKExpandingEditText input = ViewBindings.findChildViewById(rootView, id);
      if (input == null) {
        break missingId;
      }

      id = R.id.composer_list;
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.composer_header_text;
      TextView headerText = ViewBindings.findChildViewById(rootView, id);
      if (headerText == null) {
        break missingId;
      }

      id = R.id.composer_submit_button;
      MTKConfirmButton submitButton = ViewBindings.findChildViewById(rootView, id);
      if (submitButton == null) {
        break missingId;
      }

      // Uses the navigation_bar id name, which the other bindings here share. It is matched only
      // within this root's descendants.
      id = R.id.navigation_bar;
      MTKNavigationBarLayout navBar = ViewBindings.findChildViewById(rootView, id);
      if (navBar == null) {
        break missingId;
      }

      id = R.id.composer_counter_text;
      TextView counterText = ViewBindings.findChildViewById(rootView, id);
      if (counterText == null) {
        break missingId;
      }

      id = R.id.composer_avatar;
      RoundedImageView avatar = ViewBindings.findChildViewById(rootView, id);
      if (avatar == null) {
        break missingId;
      }

      // Arguments must line up with the constructor's parameter order, which differs from the
      // lookup order above. counterText and headerText are both TextViews, so swapping them would
      // still compile.
      return new FeedComposerBinding((RelativeLayout) rootView, avatar, input, list, counterText,
          headerText, navBar, submitButton);
    }
    // Only reached by a break. The failing id is converted to its resource name; for example, a
    // missing submit button yields the name of composer_submit_button.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
