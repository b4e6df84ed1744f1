/*
 * Binds the tag item layout, whose MTKRoundCornerLayout root is also exposed as contentLayout.
 * inflate builds Layouts.tagItem and delegates to bind. bind needs a title, an MTKTagTextView and
 * a subtitle, and otherwise throws naming the first missing id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.lorralor.sdk.common.custom.widget.MTKRoundCornerLayout;
import io.lorralor.sdk.common.custom.widget.MTKTagTextView;

public final class TagItemBinding implements ViewBinding {
  @NonNull
  private final MTKRoundCornerLayout rootView;

  @NonNull
  public final TextView titleText;

  /**
   * Identical to getRoot(); bind casts the root rather than searching for this view by id.
   */
  @NonNull
  public final MTKRoundCornerLayout contentLayout;

  @NonNull
  public final MTKTagTextView tagTextView;

  @NonNull
  public final TextView subtitleText;

  private TagItemBinding(@NonNull MTKRoundCornerLayout rootView, @NonNull TextView titleText,
      @NonNull MTKRoundCornerLayout contentLayout, @NonNull MTKTagTextView tagTextView,
      @NonNull TextView subtitleText) {
    this.rootView = rootView;
    this.titleText = titleText;
    this.contentLayout = contentLayout;
    this.tagTextView = tagTextView;
    this.subtitleText = subtitleText;
  }

  @Override
  @NonNull
  public MTKRoundCornerLayout getRoot() {
    return rootView;
  }

  /**
   * The inflated root is always what bind receives and what getRoot() returns, even after it has
   * been added to parent, which must then be non-null.
   */
  @NonNull
  public static TagItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(io.lorralor.sharedmodule.Layouts.tagItem, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TagItemBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so the first missing view can be reported by name.
    int id;
    missingId: {
      id = io.lorralor.sharedmodule.ViewIds.tagTitle;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The cast sits between the title and tag lookups. With a wrong root type and a title
      // present, this throws ClassCastException before tagText is checked.
      MTKRoundCornerLayout contentLayout = (MTKRoundCornerLayout) rootView;

      id = io.lorralor.sharedmodule.ViewIds.tagText;
      MTKTagTextView tagTextView = ViewBindings.findChildViewById(rootView, id);
      if (tagTextView == null) {
        break missingId;
      }

      id = io.lorralor.sharedmodule.ViewIds.tagSubtitle;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      // The root is cast again for the private field; both casts yield the same instance.
      return new TagItemBinding((MTKRoundCornerLayout) rootView, titleText, contentLayout,
          tagTextView, subtitleText);
    }
    // Reached only through break, with id set to the lookup that failed, such as
    // ViewIds.tagSubtitle when the title and the tag text exist.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
