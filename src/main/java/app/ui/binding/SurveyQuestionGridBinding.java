/*
 * Holds typed references to the question grid layout's button, two linear sections, round-corner
 * container and ScrollView. inflate turns Layouts.questionGrid into a view tree, optionally adds
 * it to parent and calls bind. bind resolves the children one by one and leaves through the
 * labelled block at the first null, turning the stored id into a resource name for the exception.
 * The binding is built only when every lookup succeeded.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.lorralor.sdk.common.custom.widget.MTKRoundCornerLayout;

/**
 * Binds layout Layouts.questionGrid. The root must be a ConstraintLayout, and all five child
 * views are required.
 */
public final class SurveyQuestionGridBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button actionButton;

  @NonNull
  public final LinearLayout topLayout;

  @NonNull
  public final LinearLayout bottomLayout;

  @NonNull
  public final MTKRoundCornerLayout roundCornerLayout;

  @NonNull
  public final ScrollView scrollView;

  private SurveyQuestionGridBinding(@NonNull ConstraintLayout rootView, @NonNull Button actionButton,
      @NonNull LinearLayout topLayout, @NonNull LinearLayout bottomLayout,
      @NonNull MTKRoundCornerLayout roundCornerLayout, @NonNull ScrollView scrollView) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.topLayout = topLayout;
    this.bottomLayout = bottomLayout;
    this.roundCornerLayout = roundCornerLayout;
    this.scrollView = scrollView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * attachToParent with a null parent throws at addView. With a non-null parent and false, the
   * root stays detached but keeps layout params derived from parent.
   */
  @NonNull
  public static SurveyQuestionGridBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(io.lorralor.sharedmodule.Layouts.questionGrid, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SurveyQuestionGridBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so the first missing view can be reported by name.
    int id;
    // For example, if actionButton and topLayout exist but bottomLayout does not, id is
    // ViewIds.bottomLayout when control reaches getResourceName, and the later lookups never run.
    missingId: {
      id = io.lorralor.sharedmodule.ViewIds.actionButton;
      Button actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = io.lorralor.sharedmodule.ViewIds.topLayout;
      LinearLayout topLayout = ViewBindings.findChildViewById(rootView, id);
      if (topLayout == null) {
        break missingId;
      }

      id = io.lorralor.sharedmodule.ViewIds.bottomLayout;
      LinearLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = io.lorralor.sharedmodule.ViewIds.roundCornerLayout;
      MTKRoundCornerLayout roundCornerLayout = ViewBindings.findChildViewById(rootView, id);
      if (roundCornerLayout == null) {
        break missingId;
      }

      id = io.lorralor.sharedmodule.ViewIds.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      // The cast to ConstraintLayout runs last, so a wrong root type surfaces as
      // ClassCastException only after all five children were found.
      return new SurveyQuestionGridBinding((ConstraintLayout) rootView, actionButton, topLayout,
          bottomLayout, roundCornerLayout, scrollView);
    }
    // The message is the fixed prefix followed by the package:type/entry name returned for id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
