/*
 * Holds typed references to the views of the boxed_form layout so callers can reach them without
 * looking each one up again. Both inflate overloads create the layout and pass the new root to
 * bind. bind can also be called on a view that is already inflated. It finds the seven required
 * children by id and builds a holder whose fields never change. If any child is missing, bind
 * throws a NullPointerException that names the missing resource, so a holder exists only when
 * every field is set.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.lorralor.sdk.common.custom.widget.MTKBoxedTextField;
import io.lorralor.sdk.common.custom.widget.MTKConfirmButton;
import io.lorralor.sdk.common.custom.widget.MTKExpandingEditText;
import io.lorralor.sdk.common.custom.widget.MTKNavigationBarLayout;
import io.lorralor.sdk.common.custom.widget.RoundedImageView;
import io.lorralor.sharedmodule.R;

/** View-binding holder for the boxed form layout. */
public final class BoxedFormBinding implements ViewBinding {
  /**
   * Reachable only through getRoot. bind casts the view it receives to RelativeLayout, so a root
   * of any other type fails with a ClassCastException.
   */
  @NonNull private final RelativeLayout rootView;

  @NonNull public final MTKBoxedTextField boxedField;

  @NonNull public final MTKConfirmButton confirmButton;

  @NonNull public final RoundedImageView avatar;

  @NonNull public final MTKExpandingEditText input;

  @NonNull public final RecyclerView list;

  @NonNull public final MTKNavigationBarLayout navBar;

  @NonNull public final TextView title;

  private BoxedFormBinding(
      @NonNull RelativeLayout rootView,
      @NonNull MTKBoxedTextField boxedField,
      @NonNull MTKConfirmButton confirmButton,
      @NonNull RoundedImageView avatar,
      @NonNull MTKExpandingEditText input,
      @NonNull RecyclerView list,
      @NonNull MTKNavigationBarLayout navBar,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.boxedField = boxedField;
    this.confirmButton = confirmButton;
    this.avatar = avatar;
    this.input = input;
    this.list = list;
    this.navBar = navBar;
    this.title = title;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BoxedFormBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent. The root therefore gets no layout params from a container and is
    // not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BoxedFormBinding inflate(
      @NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing false means the inflater uses parent only to build layout params, and attaching
    // happens just below, so bind runs the same way whether or not the view is attached. When
    // attachToParent is true, parent must not be null, or addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.boxed_form, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BoxedFormBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its id in id before searching. When a break leaves this block, id still
    // holds the id that was not found. The lookups stop at the first missing view, in the order
    // written here.
    missingId:
    {
      id = R.id.boxed_form_input;
      MTKExpandingEditText input = ViewBindings.findChildViewById(rootView, id);
      if (input == null) {
        break missingId;
      }

      id = R.id.boxed_form_list;
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.boxed_form_title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.boxed_form_avatar;
      RoundedImageView avatar = ViewBindings.findChildViewById(rootView, id);
      if (avatar == null) {
        break missingId;
      }

      id = R.id.boxed_form_confirm_button;
      MTKConfirmButton confirmButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmButton == null) {
        break missingId;
      }

      id = R.id.boxed_field;
      MTKBoxedTextField boxedField = ViewBindings.findChildViewById(rootView, id);
      if (boxedField == null) {
        break missingId;
      }

      id = R.id.navigation_bar;
      MTKNavigationBarLayout navBar = ViewBindings.findChildViewById(rootView, id);
      if (navBar == null) {
        break missingId;
      }

      return new BoxedFormBinding((RelativeLayout) rootView, boxedField, confirmButton, avatar,
          input, list, navBar, title);
    }
    // getResourceName turns the failing integer id into its resource name, so a missing list gives
    // a message that names boxed_form_list instead of a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
