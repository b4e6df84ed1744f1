/*
 * Binds a sectioned scrolling layout: a ConstraintLayout root with top and bottom sections, a
 * middle round-corner container, a RelativeLayout and a ScrollView. inflate builds the tree from
 * Layouts.sectionedScroll and passes it to bind. bind looks up the five children in an order that
 * differs from both the field order and the constructor order, and throws with the resource name
 * of the first missing id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.lorralor.sdk.common.custom.widget.MTKRoundCornerLayout;

public final class SectionedScrollBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MTKRoundCornerLayout bottomLayout;

  @NonNull
  public final RelativeLayout relativeLayout;

  @NonNull
  public final LinearLayout topLayout;

  /**
   * Filled from ViewIds.roundCornerLayout, the same id that ScrollFormBinding and
   * ScrollableCardBinding expose as roundCornerLayout.
   */
  @NonNull
  public final MTKRoundCornerLayout middleLayout;

  @NonNull
  public final ScrollView scrollView;

  private SectionedScrollBinding(@NonNull ConstraintLayout rootView,
      @NonNull MTKRoundCornerLayout bottomLayout, @NonNull RelativeLayout relativeLayout,
      @NonNull LinearLayout topLayout, @NonNull MTKRoundCornerLayout middleLayout,
      @NonNull ScrollView scrollView) {
    this.rootView = rootView;
    this.bottomLayout = bottomLayout;
    this.relativeLayout = relativeLayout;
    this.topLayout = topLayout;
    this.middleLayout = middleLayout;
    this.scrollView = scrollView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * parent is passed only for layout params during inflation; the explicit addView attaches the
   * root when requested, and that call needs a non-null parent.
   */
  @NonNull
  public static SectionedScrollBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(io.lorralor.sharedmodule.Layouts.sectionedScroll, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SectionedScrollBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so the first missing view can be reported by name.
    int id;
    // The lookup order is top, middle, scroll, bottom, relative, and it decides which id is
    // reported. For example, with sectionBottom and sectionRelativeLayout both absent, the message
    // names sectionBottom.
    missingId: {
      id = io.lorralor.sharedmodule.ViewIds.sectionTop;
      LinearLayout topLayout = ViewBindings.findChildViewById(rootView, id);
      if (topLayout == null) {
        break missingId;
      }

      id = io.lorralor.sharedmodule.ViewIds.roundCornerLayout;
      MTKRoundCornerLayout middleLayout = ViewBindings.findChildViewById(rootView, id);
      if (middleLayout == null) {
        break missingId;
      }

      id = io.lorralor.sharedmodule.ViewIds.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = io.lorralor.sharedmodule.ViewIds.sectionBottom;
      MTKRoundCornerLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = io.lorralor.sharedmodule.ViewIds.sectionRelativeLayout;
      RelativeLayout relativeLayout = ViewBindings.findChildViewById(rootView, id);
      if (relativeLayout == null) {
        break missingId;
      }

      // The arguments are reordered to match the constructor (bottom, relative, top, middle,
      // scroll). Swapping two of the same type, such as bottomLayout and middleLayout, would still
      // compile.
      return new SectionedScrollBinding((ConstraintLayout) rootView, bottomLayout, relativeLayout,
          topLayout, middleLayout, scrollView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
