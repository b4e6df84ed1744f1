package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import io.lorralor.sdk.common.custom.widget.MTKExpandingEditText;
import io.lorralor.sharedmodule.R;

/** Binding for item_short_answer, the short-answer and open-end question. */
public final class ItemShortAnswerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MTKExpandingEditText expandingEditText;

  @NonNull
  public final LinearLayout shortFormContainer;

  private ItemShortAnswerBinding(@NonNull ConstraintLayout rootView,
      @NonNull MTKExpandingEditText expandingEditText,
      @NonNull LinearLayout shortFormContainer) {
    this.rootView = rootView;
    this.expandingEditText = expandingEditText;
    this.shortFormContainer = shortFormContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemShortAnswerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemShortAnswerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_short_answer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemShortAnswerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.expandingEditText;
      MTKExpandingEditText expandingEditText = ViewBindings.findChildViewById(rootView, id);
      if (expandingEditText == null) {
        break missingId;
      }

      id = R.id.shortFormContainer;
      LinearLayout shortFormContainer = ViewBindings.findChildViewById(rootView, id);
      if (shortFormContainer == null) {
        break missingId;
      }

      return new ItemShortAnswerBinding((ConstraintLayout) rootView, expandingEditText, shortFormContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
