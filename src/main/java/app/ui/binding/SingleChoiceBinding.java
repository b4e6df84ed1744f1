package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import io.lorralor.sharedmodule.R;

/** Binding for single_choice, the range-scale question. Its views are optional. */
public final class SingleChoiceBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @Nullable
  public final LinearLayout optionGroup;

  @Nullable
  public final TextView firstText;

  @Nullable
  public final TextView secondText;

  @Nullable
  public final TextView thirdText;

  private SingleChoiceBinding(@NonNull ConstraintLayout rootView,
      @Nullable LinearLayout optionGroup,
      @Nullable TextView firstText,
      @Nullable TextView secondText,
      @Nullable TextView thirdText) {
    this.rootView = rootView;
    this.optionGroup = optionGroup;
    this.firstText = firstText;
    this.secondText = secondText;
    this.thirdText = thirdText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SingleChoiceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SingleChoiceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.single_choice, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SingleChoiceBinding bind(@NonNull View rootView) {
    LinearLayout optionGroup = ViewBindings.findChildViewById(rootView, R.id.optionGroup);
    TextView firstText = ViewBindings.findChildViewById(rootView, R.id.firstText);
    TextView secondText = ViewBindings.findChildViewById(rootView, R.id.secondText);
    TextView thirdText = ViewBindings.findChildViewById(rootView, R.id.thirdText);
    return new SingleChoiceBinding((ConstraintLayout) rootView, optionGroup, firstText, secondText, thirdText);
  }
}
