/*
 * Binds the dropdown_form layout: a LinearLayout root holding two TextInputLayouts, a text input
 * and an AutoCompleteTextView. inflate creates the layout, optionally attaches it, and hands it to
 * bind. bind looks up the four children by id and fails with a NullPointerException naming the
 * first missing one. Only the three-argument inflate exists here, so callers must always say
 * whether to attach.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;

import io.lorralor.sdk.common.custom.widget.MTKTextInputEditText;
import io.lorralor.sharedmodule.R;

/** View-binding holder for the dropdown layout. */
public final class DropdownFormBinding implements ViewBinding {
  @NonNull private final LinearLayout rootView;

  @NonNull public final AutoCompleteTextView dropdown;

  @NonNull public final TextInputLayout firstInputLayout;

  @NonNull public final TextInputLayout secondInputLayout;

  @NonNull public final MTKTextInputEditText textInput;

  private DropdownFormBinding(
      @NonNull LinearLayout rootView,
      @NonNull AutoCompleteTextView dropdown,
      @NonNull TextInputLayout firstInputLayout,
      @NonNull TextInputLayout secondInputLayout,
      @NonNull MTKTextInputEditText textInput) {
    this.rootView = rootView;
    this.dropdown = dropdown;
    this.firstInputLayout = firstInputLayout;
    this.secondInputLayout = secondInputLayout;
    this.textInput = textInput;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DropdownFormBinding inflate(
      @NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The inflater does not attach the view, even when parent is given. addView below does the
    // attaching, and it needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.dropdown_form, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DropdownFormBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each search, so after a break it identifies the absent view. The search
    // order is: first_input_layout, second_input_layout, text_input, dropdown.
    missingId:
    {
      id = R.id.first_input_layout;
      TextInputLayout firstInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (firstInputLayout == null) {
        break missingId;
      }

      id = R.id.second_input_layout;
      TextInputLayout secondInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (secondInputLayout == null) {
        break missingId;
      }

      id = R.id.text_input;
      MTKTextInputEditText textInput = ViewBindings.findChildViewById(rootView, id);
      if (textInput == null) {
        break missingId;
      }

      id = R.id.dropdown;
      AutoCompleteTextView dropdown = ViewBindings.findChildViewById(rootView, id);
      if (dropdown == null) {
        break missingId;
      }

      // Unchecked cast: the root passed to bind must be a LinearLayout, or this throws a
      // ClassCastException after all four children were found.
      return new DropdownFormBinding((LinearLayout) rootView, dropdown, firstInputLayout,
          secondInputLayout, textInput);
    }
    // Turns the failing id into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
