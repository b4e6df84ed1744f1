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
import io.lorralor.sharedmodule.R;

/** Binding for smiley, the smiley-scale question. */
public final class SmileyBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout middleLayout;

  @NonNull
  public final LinearLayout smileyContainer;

  private SmileyBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout middleLayout,
      @NonNull LinearLayout smileyContainer) {
    this.rootView = rootView;
    this.middleLayout = middleLayout;
    this.smileyContainer = smileyContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SmileyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SmileyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.smiley, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SmileyBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.middleLayout;
      LinearLayout middleLayout = ViewBindings.findChildViewById(rootView, id);
      if (middleLayout == null) {
        break missingId;
      }

      id = R.id.smileyContainer;
      LinearLayout smileyContainer = ViewBindings.findChildViewById(rootView, id);
      if (smileyContainer == null) {
        break missingId;
      }

      return new SmileyBinding((ConstraintLayout) rootView, middleLayout, smileyContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
