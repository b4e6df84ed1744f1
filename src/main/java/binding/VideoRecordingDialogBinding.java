package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import io.lorralor.sharedmodule.R;

/** Binding for video_recording_dialog, the video recording dialog of RecordingDialogFragment. */
public final class VideoRecordingDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnClose;

  @NonNull
  public final TextView stateLabel;

  @NonNull
  public final Button btnGuide;

  @NonNull
  public final FrameLayout flCameraContainer;

  @NonNull
  public final View viewPreview;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final View recordingIndicator;

  @NonNull
  public final FrameLayout layoutCountdown;

  @NonNull
  public final FrameLayout overlayLayout;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final Button btnFront;

  @NonNull
  public final View viewFrontBar;

  @NonNull
  public final Button btnRear;

  @NonNull
  public final View viewRearBar;

  @NonNull
  public final Button btnFlip;

  @NonNull
  public final Button btnStart;

  @NonNull
  public final Button btnRecord;

  @NonNull
  public final Button btnRetake;

  @NonNull
  public final Button btnNext;

  @NonNull
  public final Button btnConfirm;

  private VideoRecordingDialogBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnClose,
      @NonNull TextView stateLabel,
      @NonNull Button btnGuide,
      @NonNull FrameLayout flCameraContainer,
      @NonNull View viewPreview,
      @NonNull TextView statusText,
      @NonNull View recordingIndicator,
      @NonNull FrameLayout layoutCountdown,
      @NonNull FrameLayout overlayLayout,
      @NonNull ProgressBar progressBar,
      @NonNull Button btnFront,
      @NonNull View viewFrontBar,
      @NonNull Button btnRear,
      @NonNull View viewRearBar,
      @NonNull Button btnFlip,
      @NonNull Button btnStart,
      @NonNull Button btnRecord,
      @NonNull Button btnRetake,
      @NonNull Button btnNext,
      @NonNull Button btnConfirm) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.stateLabel = stateLabel;
    this.btnGuide = btnGuide;
    this.flCameraContainer = flCameraContainer;
    this.viewPreview = viewPreview;
    this.statusText = statusText;
    this.recordingIndicator = recordingIndicator;
    this.layoutCountdown = layoutCountdown;
    this.overlayLayout = overlayLayout;
    this.progressBar = progressBar;
    this.btnFront = btnFront;
    this.viewFrontBar = viewFrontBar;
    this.btnRear = btnRear;
    this.viewRearBar = viewRearBar;
    this.btnFlip = btnFlip;
    this.btnStart = btnStart;
    this.btnRecord = btnRecord;
    this.btnRetake = btnRetake;
    this.btnNext = btnNext;
    this.btnConfirm = btnConfirm;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VideoRecordingDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VideoRecordingDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.video_recording_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VideoRecordingDialogBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btnClose;
      Button btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.stateLabel;
      TextView stateLabel = ViewBindings.findChildViewById(rootView, id);
      if (stateLabel == null) {
        break missingId;
      }

      id = R.id.btnGuide;
      Button btnGuide = ViewBindings.findChildViewById(rootView, id);
      if (btnGuide == null) {
        break missingId;
      }

      id = R.id.flCameraContainer;
      FrameLayout flCameraContainer = ViewBindings.findChildViewById(rootView, id);
      if (flCameraContainer == null) {
        break missingId;
      }

      id = R.id.viewPreview;
      View viewPreview = ViewBindings.findChildViewById(rootView, id);
      if (viewPreview == null) {
        break missingId;
      }

      id = R.id.statusText;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = R.id.recordingIndicator;
      View recordingIndicator = ViewBindings.findChildViewById(rootView, id);
      if (recordingIndicator == null) {
        break missingId;
      }

      id = R.id.layoutCountdown;
      FrameLayout layoutCountdown = ViewBindings.findChildViewById(rootView, id);
      if (layoutCountdown == null) {
        break missingId;
      }

      id = R.id.overlayLayout;
      FrameLayout overlayLayout = ViewBindings.findChildViewById(rootView, id);
      if (overlayLayout == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.btnFront;
      Button btnFront = ViewBindings.findChildViewById(rootView, id);
      if (btnFront == null) {
        break missingId;
      }

      id = R.id.viewFrontBar;
      View viewFrontBar = ViewBindings.findChildViewById(rootView, id);
      if (viewFrontBar == null) {
        break missingId;
      }

      id = R.id.btnRear;
      Button btnRear = ViewBindings.findChildViewById(rootView, id);
      if (btnRear == null) {
        break missingId;
      }

      id = R.id.viewRearBar;
      View viewRearBar = ViewBindings.findChildViewById(rootView, id);
      if (viewRearBar == null) {
        break missingId;
      }

      id = R.id.btnFlip;
      Button btnFlip = ViewBindings.findChildViewById(rootView, id);
      if (btnFlip == null) {
        break missingId;
      }

      id = R.id.btnStart;
      Button btnStart = ViewBindings.findChildViewById(rootView, id);
      if (btnStart == null) {
        break missingId;
      }

      id = R.id.btnRecord;
      Button btnRecord = ViewBindings.findChildViewById(rootView, id);
      if (btnRecord == null) {
        break missingId;
      }

      id = R.id.btnRetake;
      Button btnRetake = ViewBindings.findChildViewById(rootView, id);
      if (btnRetake == null) {
        break missingId;
      }

      id = R.id.btnNext;
      Button btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.btnConfirm;
      Button btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      return new VideoRecordingDialogBinding((LinearLayout) rootView, btnClose, stateLabel, btnGuide, flCameraContainer, viewPreview, statusText, recordingIndicator, layoutCountdown, overlayLayout, progressBar, btnFront, viewFrontBar, btnRear, viewRearBar, btnFlip, btnStart, btnRecord, btnRetake, btnNext, btnConfirm);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
