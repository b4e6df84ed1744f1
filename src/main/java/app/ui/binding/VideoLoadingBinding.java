/*
 * Binds a video loading layout: a ConstraintLayout root holding an image, a
 * CircularProgressIndicator, a VideoView and an overlay image. inflate creates the tree from
 * Layouts.videoLoading and passes it to bind. bind looks up the four children in order and throws
 * with the first missing id's resource name, so a binding always has every field set.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.progressindicator.CircularProgressIndicator;

public final class VideoLoadingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Comes from ViewIds.videoImage; overlayImage is a separate ImageView under
   * ViewIds.videoOverlay.
   */
  @NonNull
  public final ImageView imageView;

  @NonNull
  public final CircularProgressIndicator progressIndicator;

  @NonNull
  public final VideoView videoView;

  @NonNull
  public final ImageView overlayImage;

  private VideoLoadingBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView imageView,
      @NonNull CircularProgressIndicator progressIndicator, @NonNull VideoView videoView,
      @NonNull ImageView overlayImage) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.progressIndicator = progressIndicator;
    this.videoView = videoView;
    this.overlayImage = overlayImage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflation never attaches. When attachToParent is true, the root is added with addView
   * afterwards, which requires a non-null parent.
   */
  @NonNull
  public static VideoLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(io.lorralor.sharedmodule.Layouts.videoLoading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VideoLoadingBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so the first missing view can be reported by name.
    int id;
    // If only videoOverlay is absent, the first three lookups succeed and id ends as
    // ViewIds.videoOverlay, which the exception then names.
    missingId: {
      id = io.lorralor.sharedmodule.ViewIds.videoImage;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = io.lorralor.sharedmodule.ViewIds.videoProgress;
      CircularProgressIndicator progressIndicator = ViewBindings.findChildViewById(rootView, id);
      if (progressIndicator == null) {
        break missingId;
      }

      id = io.lorralor.sharedmodule.ViewIds.videoView;
      VideoView videoView = ViewBindings.findChildViewById(rootView, id);
      if (videoView == null) {
        break missingId;
      }

      id = io.lorralor.sharedmodule.ViewIds.videoOverlay;
      ImageView overlayImage = ViewBindings.findChildViewById(rootView, id);
      if (overlayImage == null) {
        break missingId;
      }

      // The cast to ConstraintLayout happens only on success; another root type throws
      // ClassCastException.
      return new VideoLoadingBinding((ConstraintLayout) rootView, imageView, progressIndicator,
          videoView, overlayImage);
    }
    // getResourceName throws Resources.NotFoundException instead if id is not known to rootView's
    // resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
