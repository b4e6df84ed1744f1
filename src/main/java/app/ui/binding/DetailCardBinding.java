/*
 * Wraps the detail card layout's views in one object, so callers reach each child through a typed
 * field instead of repeated lookups. inflate builds the view tree and hands its root to bind. bind
 * resolves ten children by id and either returns a fully populated binding or throws, naming the
 * first id it could not find. The root itself must be an MTKRoundCornerLayout, and it serves both
 * as getRoot() and as the contentLayout field.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.lorralor.sdk.common.custom.widget.MTKRoundCornerLayout;
import io.lorralor.sdk.common.custom.widget.RoundedImageView;

public final class DetailCardBinding implements ViewBinding {
  @NonNull
  private final MTKRoundCornerLayout rootView;

  @NonNull
  public final ImageView badgeImage;

  @NonNull
  public final TextView captionText;

  @NonNull
  public final ImageView avatarImage;

  @NonNull
  public final TextView footerText;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView infoText;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final ImageView imageView;

  /**
   * Not looked up by id: bind casts the root view to MTKRoundCornerLayout, so this field and
   * getRoot() return the same instance.
   */
  @NonNull
  public final MTKRoundCornerLayout contentLayout;

  @NonNull
  public final RoundedImageView roundedImage;

  @NonNull
  public final TextView labelText;

  private DetailCardBinding(@NonNull MTKRoundCornerLayout rootView, @NonNull ImageView badgeImage,
      @NonNull TextView captionText, @NonNull ImageView avatarImage, @NonNull TextView footerText,
      @NonNull TextView titleText, @NonNull TextView infoText, @NonNull TextView subtitleText,
      @NonNull ImageView imageView, @NonNull MTKRoundCornerLayout contentLayout,
      @NonNull RoundedImageView roundedImage, @NonNull TextView labelText) {
    this.rootView = rootView;
    this.badgeImage = badgeImage;
    this.captionText = captionText;
    this.avatarImage = avatarImage;
    this.footerText = footerText;
    this.titleText = titleText;
    this.infoText = infoText;
    this.subtitleText = subtitleText;
    this.imageView = imageView;
    this.contentLayout = contentLayout;
    this.roundedImage = roundedImage;
    this.labelText = labelText;
  }

  @Override
  @NonNull
  public MTKRoundCornerLayout getRoot() {
    return rootView;
  }

  /**
   * The view is inflated with attachToRoot false, so the inflater uses parent only to build layout
   * params; the view is then added by hand when attachToParent is true. In that case parent must
   * be non-null, because addView is called on it directly. The result always goes through bind, so
   * a layout that lacks any required child fails here.
   */
  @NonNull
  public static DetailCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(io.lorralor.sharedmodule.Layouts.detailCard, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The ids are checked in the order below, and checking stops at the first null. For example,
   * with badgeImage present but captionText absent, id still holds ViewIds.captionText when the
   * block is left, so that name ends up in the message.
   */
  @NonNull
  public static DetailCardBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so the first missing view can be reported by name.
    int id;
    missingId: {
      id = io.lorralor.sharedmodule.ViewIds.badgeImage;
      ImageView badgeImage = ViewBindings.findChildViewById(rootView, id);
      if (badgeImage == null) {
        break missingId;
      }

      id = io.lorralor.sharedmodule.ViewIds.captionText;
      TextView captionText = ViewBindings.findChildViewById(rootView, id);
      if (captionText == null) {
        break missingId;
      }

      id = io.lorralor.sharedmodule.ViewIds.avatarImage;
      ImageView avatarImage = ViewBindings.findChildViewById(rootView, id);
      if (avatarImage == null) {
        break missingId;
      }

      id = io.lorralor.sharedmodule.ViewIds.footerText;
      TextView footerText = ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      id = io.lorralor.sharedmodule.ViewIds.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = io.lorralor.sharedmodule.ViewIds.infoText;
      TextView infoText = ViewBindings.findChildViewById(rootView, id);
      if (infoText == null) {
        break missingId;
      }

      id = io.lorralor.sharedmodule.ViewIds.subtitleText;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = io.lorralor.sharedmodule.ViewIds.detailImage;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      // The root is cast rather than looked up. A root of any other type throws ClassCastException
      // here, before cardImage and cardLabel are checked.
      MTKRoundCornerLayout contentLayout = (MTKRoundCornerLayout) rootView;

      id = io.lorralor.sharedmodule.ViewIds.cardImage;
      RoundedImageView roundedImage = ViewBindings.findChildViewById(rootView, id);
      if (roundedImage == null) {
        break missingId;
      }

      id = io.lorralor.sharedmodule.ViewIds.cardLabel;
      TextView labelText = ViewBindings.findChildViewById(rootView, id);
      if (labelText == null) {
        break missingId;
      }

      // contentLayout is passed twice: once as the private root and once as the public field.
      return new DetailCardBinding(contentLayout, badgeImage, captionText, avatarImage,
          footerText, titleText, infoText, subtitleText, imageView, contentLayout, roundedImage,
          labelText);
    }
    // getResourceName turns the numeric id into its package:type/entry form, so the message names
    // the view instead of showing a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
