/*
 * Binds the round_corner layout, whose root is itself the rounded container. The same root view
 * fills both the private root field and the public content field, so content and getRoot return
 * the same object. inflate creates the layout and calls bind, which finds the label TextView by id
 * or throws a NullPointerException naming it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.lorralor.sdk.common.custom.widget.MTKRoundCornerLayout;
import io.lorralor.sharedmodule.R;

/** View-binding holder for the round corner layout. */
public final class RoundCornerBinding implements ViewBinding {
  @NonNull private final MTKRoundCornerLayout rootView;

  /**
   * This is the same view as the root: bind passes one cast of rootView into both fields.
   */
  @NonNull public final MTKRoundCornerLayout content;

  @NonNull public final TextView label;

  private RoundCornerBinding(
      @NonNull MTKRoundCornerLayout rootView,
      @NonNull MTKRoundCornerLayout content,
      @NonNull TextView label) {
    this.rootView = rootView;
    this.content = content;
    this.label = label;
  }

  @Override
  @NonNull
  public MTKRoundCornerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RoundCornerBinding inflate(
      @NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.round_corner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RoundCornerBinding bind(@NonNull View rootView) {
    // The cast runs before any lookup, so a root of the wrong type throws a ClassCastException
    // before the label is searched for.
    MTKRoundCornerLayout content = (MTKRoundCornerLayout) rootView;

    int id;
    missingId:
    {
      id = R.id.round_corner_label;
      TextView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      // rootView is cast a second time for the root parameter. Both constructor arguments refer to
      // the same view as content.
      return new RoundCornerBinding((MTKRoundCornerLayout) rootView, content, label);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
