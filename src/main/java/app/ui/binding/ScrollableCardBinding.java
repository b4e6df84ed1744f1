/*
 * Binds a small layout with a ConstraintLayout root, a round-corner container and a ScrollView.
 * inflate creates the tree from Layouts.scrollableCard and hands it to bind, which requires both
 * children and throws with the resource name of the first one it cannot find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.lorralor.sdk.common.custom.widget.MTKRoundCornerLayout;

public final class ScrollableCardBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MTKRoundCornerLayout roundCornerLayout;

  @NonNull
  public final ScrollView scrollView;

  private ScrollableCardBinding(@NonNull ConstraintLayout rootView,
      @NonNull MTKRoundCornerLayout roundCornerLayout, @NonNull ScrollView scrollView) {
    this.rootView = rootView;
    this.roundCornerLayout = roundCornerLayout;
    this.scrollView = scrollView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * The view is inflated unattached and then added by hand when attachToParent is true, so the
   * binding's root is the inflated view rather than parent. A true flag with a null parent fails
   * at addView.
   */
  @NonNull
  public static ScrollableCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(io.lorralor.sharedmodule.Layouts.scrollableCard, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScrollableCardBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so the first missing view can be reported by name.
    int id;
    // With only two lookups, the message names ViewIds.roundCornerLayout if that view is absent,
    // and otherwise ViewIds.scrollView.
    missingId: {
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

      // The root is cast to ConstraintLayout; any other root type throws ClassCastException.
      return new ScrollableCardBinding((ConstraintLayout) rootView, roundCornerLayout, scrollView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
