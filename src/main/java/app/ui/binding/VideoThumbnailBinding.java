/*
 * Binds a video thumbnail layout with a RelativeLayout root containing an icon, a RoundedImageView
 * and an MTKVideoThumbnailView. inflate builds Layouts.videoThumbnail and hands the root to bind,
 * which requires all three children and throws with the name of the first one missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.lorralor.sdk.common.custom.widget.MTKVideoThumbnailView;
import io.lorralor.sdk.common.custom.widget.RoundedImageView;

public final class VideoThumbnailBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Looked up under ViewIds.thumbnailIcon, not under an id named after the field.
   */
  @NonNull
  public final ImageView imageView;

  @NonNull
  public final RoundedImageView roundedImage;

  @NonNull
  public final MTKVideoThumbnailView thumbnailView;

  private VideoThumbnailBinding(@NonNull RelativeLayout rootView, @NonNull ImageView imageView,
      @NonNull RoundedImageView roundedImage, @NonNull MTKVideoThumbnailView thumbnailView) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.roundedImage = roundedImage;
    this.thumbnailView = thumbnailView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Passing parent lets inflation use its layout params without attaching. addView then attaches
   * the root only when asked, and it needs a non-null parent.
   */
  @NonNull
  public static VideoThumbnailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(io.lorralor.sharedmodule.Layouts.videoThumbnail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VideoThumbnailBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so the first missing view can be reported by name.
    int id;
    // The lookups run icon, rounded image, thumbnail view. If the icon is missing, neither later
    // id is checked, and the message names ViewIds.thumbnailIcon.
    missingId: {
      id = io.lorralor.sharedmodule.ViewIds.thumbnailIcon;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = io.lorralor.sharedmodule.ViewIds.roundedImage;
      RoundedImageView roundedImage = ViewBindings.findChildViewById(rootView, id);
      if (roundedImage == null) {
        break missingId;
      }

      id = io.lorralor.sharedmodule.ViewIds.videoThumbnail;
      MTKVideoThumbnailView thumbnailView = ViewBindings.findChildViewById(rootView, id);
      if (thumbnailView == null) {
        break missingId;
      }

      // The root must be a RelativeLayout; any other type throws ClassCastException here, after
      // all three lookups succeed.
      return new VideoThumbnailBinding((RelativeLayout) rootView, imageView, roundedImage,
          thumbnailView);
    }
    // Converts the failed id into its package:type/entry resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
