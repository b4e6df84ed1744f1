/*
 * Binds the edit-text form layout: inflate creates the view tree, and bind resolves its four
 * children by id, failing with the resource name of the first missing id. The ConstraintLayout
 * root doubles as formLayout, so the private root and that field hold one instance. Instances come
 * only from these static factories, because the constructor is private.
 */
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

import io.lorralor.sdk.common.custom.widget.MTKEditText;
import io.lorralor.sdk.common.custom.widget.LorralorTextView;

public final class EditTextFormBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MTKEditText editText;

  /**
   * Same object as getRoot(); bind casts the root instead of searching for it.
   */
  @NonNull
  public final ConstraintLayout formLayout;

  @NonNull
  public final LinearLayout fieldsLayout;

  @NonNull
  public final TextView labelText;

  @NonNull
  public final LorralorTextView messageText;

  private EditTextFormBinding(@NonNull ConstraintLayout rootView, @NonNull MTKEditText editText,
      @NonNull ConstraintLayout formLayout, @NonNull LinearLayout fieldsLayout,
      @NonNull TextView labelText, @NonNull LorralorTextView messageText) {
    this.rootView = rootView;
    this.editText = editText;
    this.formLayout = formLayout;
    this.fieldsLayout = fieldsLayout;
    this.labelText = labelText;
    this.messageText = messageText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passes no parent and no attach, so the returned root is detached and gets no layout params
   * derived from a parent.
   */
  @NonNull
  public static EditTextFormBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent must be non-null when attachToParent is true, because addView is called on it directly
   * after inflating with attachToRoot false.
   */
  @NonNull
  public static EditTextFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(io.lorralor.sharedmodule.Layouts.editTextForm, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditTextFormBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so the first missing view can be reported by name.
    int id;
    missingId: {
      id = io.lorralor.sharedmodule.ViewIds.editText;
      MTKEditText editText = ViewBindings.findChildViewById(rootView, id);
      if (editText == null) {
        break missingId;
      }

      // The cast happens between lookups, so a root that is not a ConstraintLayout throws
      // ClassCastException only after editText was found.
      ConstraintLayout formLayout = (ConstraintLayout) rootView;

      id = io.lorralor.sharedmodule.ViewIds.fieldsLayout;
      LinearLayout fieldsLayout = ViewBindings.findChildViewById(rootView, id);
      if (fieldsLayout == null) {
        break missingId;
      }

      id = io.lorralor.sharedmodule.ViewIds.formLabel;
      TextView labelText = ViewBindings.findChildViewById(rootView, id);
      if (labelText == null) {
        break missingId;
      }

      id = io.lorralor.sharedmodule.ViewIds.messageText;
      LorralorTextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      // The root is cast a second time for the constructor; it is the same instance already held
      // in formLayout.
      return new EditTextFormBinding((ConstraintLayout) rootView, editText, formLayout,
          fieldsLayout, labelText, messageText);
    }
    // Reached only by break. id then holds the lookup that returned null, for example
    // ViewIds.formLabel when editText and fieldsLayout exist.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
