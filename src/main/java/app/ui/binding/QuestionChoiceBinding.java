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

/** Binding for question_choice, the likert question. Its groups are optional. */
public final class QuestionChoiceBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @Nullable
  public final LinearLayout fivePointLayout;

  @Nullable
  public final LinearLayout sevenPointLayout;

  @Nullable
  public final LinearLayout labelLayout;

  @Nullable
  public final LinearLayout radioGroupLayout;

  @Nullable
  public final LinearLayout choiceBoxLayout;

  private QuestionChoiceBinding(@NonNull ConstraintLayout rootView,
      @Nullable LinearLayout fivePointLayout,
      @Nullable LinearLayout sevenPointLayout,
      @Nullable LinearLayout labelLayout,
      @Nullable LinearLayout radioGroupLayout,
      @Nullable LinearLayout choiceBoxLayout) {
    this.rootView = rootView;
    this.fivePointLayout = fivePointLayout;
    this.sevenPointLayout = sevenPointLayout;
    this.labelLayout = labelLayout;
    this.radioGroupLayout = radioGroupLayout;
    this.choiceBoxLayout = choiceBoxLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static QuestionChoiceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static QuestionChoiceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.question_choice, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static QuestionChoiceBinding bind(@NonNull View rootView) {
    LinearLayout fivePointLayout = ViewBindings.findChildViewById(rootView, R.id.fivePointLayout);
    LinearLayout sevenPointLayout = ViewBindings.findChildViewById(rootView, R.id.sevenPointLayout);
    LinearLayout labelLayout = ViewBindings.findChildViewById(rootView, R.id.labelLayout);
    LinearLayout radioGroupLayout = ViewBindings.findChildViewById(rootView, R.id.radioGroupLayout);
    LinearLayout choiceBoxLayout = ViewBindings.findChildViewById(rootView, R.id.choiceBoxLayout);
    return new QuestionChoiceBinding((ConstraintLayout) rootView, fivePointLayout, sevenPointLayout, labelLayout, radioGroupLayout, choiceBoxLayout);
  }
}
