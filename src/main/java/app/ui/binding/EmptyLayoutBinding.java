/*
 * Wraps the empty_layout root, which has no child views to bind. Both inflate overloads delegate
 * to bind, which checks for null and casts the root to RelativeLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import io.lorralor.sharedmodule.R;

/** View-binding holder for the empty state layout. */
public final class EmptyLayoutBinding implements ViewBinding {
  @NonNull private final RelativeLayout rootView;

  private EmptyLayoutBinding(@NonNull RelativeLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EmptyLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EmptyLayoutBinding inflate(
      @NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.empty_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EmptyLayoutBinding bind(@NonNull View rootView) {
    // No child lookup runs here, so without this check a null root would pass through the cast and
    // yield a holder whose getRoot returns null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Casting null would succeed, which is why the check above is needed. A non-null root of
    // another type throws a ClassCastException.
    return new EmptyLayoutBinding((RelativeLayout) rootView);
  }
}
