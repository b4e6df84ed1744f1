/*
 * Binds the video_player layout, a RelativeLayout holding a close button, a progress indicator and
 * a VideoView. The inflate overloads inflate the layout, optionally attach it, and pass it to
 * bind. bind resolves the three children in order and builds the holder only if all are present;
 * otherwise it throws a NullPointerException naming the first missing resource.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.lorralor.sdk.common.custom.widget.MTKProgressBarRound;
import io.lorralor.sdk.common.custom.widget.MTKRoundImageButton;
import io.lorralor.sharedmodule.R;

/** View-binding holder for the video player layout. */
public final class VideoPlayerBinding implements ViewBinding {
  /**
   * Returned by getRoot. The root passed to bind must be a RelativeLayout, because bind casts it
   * without checking.
   */
  @NonNull private final RelativeLayout rootView;

  @NonNull public final MTKRoundImageButton closeButton;

  @NonNull public final MTKProgressBarRound progress;

  @NonNull public final VideoView video;

  private VideoPlayerBinding(
      @NonNull RelativeLayout rootView,
      @NonNull MTKRoundImageButton closeButton,
      @NonNull MTKProgressBarRound progress,
      @NonNull VideoView video) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.progress = progress;
    this.video = video;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VideoPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, so the root gets no container-derived layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VideoPlayerBinding inflate(
      @NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflation never attaches the view. When attachToParent is true, parent must be non-null for
    // the addView call below.
    View root = inflater.inflate(R.layout.video_player, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VideoPlayerBinding bind(@NonNull View rootView) {
    int id;
    // Order of lookups: close button, progress, video. id is set before each search and is read
    // after the block only when a break occurred.
    missingId:
    {
      id = R.id.video_close_button;
      MTKRoundImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.video_progress;
      MTKProgressBarRound progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.video_view;
      VideoView video = ViewBindings.findChildViewById(rootView, id);
      if (video == null) {
        break missingId;
      }

      return new VideoPlayerBinding((RelativeLayout) rootView, closeButton, progress, video);
    }
    // Maps the missing id to its resource name; for example, an absent VideoView produces a
    // message naming video_view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
