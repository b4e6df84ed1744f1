/*
 * Binds the grid_form layout, a RelativeLayout holding a boxed text field, a GridLayout, a confirm
 * button and a navigation bar. The inflate overloads inflate the layout without attaching, attach
 * it on request, and then call bind. bind finds the four children by id and throws a
 * NullPointerException naming the first one that is absent. The holder's fields are final and
 * fixed at construction.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.lorralor.sdk.common.custom.widget.MTKBoxedTextField;
import io.lorralor.sdk.common.custom.widget.MTKConfirmButton;
import io.lorralor.sdk.common.custom.widget.MTKNavigationBarLayout;
import io.lorralor.sharedmodule.R;

/** View-binding holder for the grid form layout. */
public final class GridFormBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind's unchecked cast requires the root to be a RelativeLayout.
   */
  @NonNull private final RelativeLayout rootView;

  @NonNull public final MTKBoxedTextField field;

  @NonNull public final MTKConfirmButton confirmButton;

  @NonNull public final GridLayout grid;

  @NonNull public final MTKNavigationBarLayout navBar;

  private GridFormBinding(
      @NonNull RelativeLayout rootView,
      @NonNull MTKBoxedTextField field,
      @NonNull MTKConfirmButton confirmButton,
      @NonNull GridLayout grid,
      @NonNull MTKNavigationBarLayout navBar) {
    this.rootView = rootView;
    this.field = field;
    this.confirmButton = confirmButton;
    this.grid = grid;
    this.navBar = navBar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GridFormBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GridFormBinding inflate(
      @NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The view is never attached by the inflater. If attachToParent is true, parent must be
    // non-null for the addView call below.
    View root = inflater.inflate(R.layout.grid_form, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GridFormBinding bind(@NonNull View rootView) {
    int id;
    // Searches in the order grid_form_field, grid_form_grid, grid_form_confirm_button,
    // navigation_bar. id is set before each search, so it names the missing view after a break.
    missingId:
    {
      id = R.id.grid_form_field;
      MTKBoxedTextField field = ViewBindings.findChildViewById(rootView, id);
      if (field == null) {
        break missingId;
      }

      id = R.id.grid_form_grid;
      GridLayout grid = ViewBindings.findChildViewById(rootView, id);
      if (grid == null) {
        break missingId;
      }

      id = R.id.grid_form_confirm_button;
      MTKConfirmButton confirmButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmButton == null) {
        break missingId;
      }

      id = R.id.navigation_bar;
      MTKNavigationBarLayout navBar = ViewBindings.findChildViewById(rootView, id);
      if (navBar == null) {
        break missingId;
      }

      // Built only once all four lookups have returned non-null views. A root that is not a
      // RelativeLayout fails here with a ClassCastException.
      return new GridFormBinding((RelativeLayout) rootView, field, confirmButton, grid, navBar);
    }
    // Converts the failing id into its resource name so the exception message shows which view is
    // missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
