/*
 * Wraps the views of one grid layout. inflate builds the view tree and passes it to bind, and bind
 * also works on a tree inflated elsewhere. bind looks up the done button, the header and rows
 * layouts and the scroll container by id, then stores them with the root. A missing view ends
 * binding with an exception that names its resource id, so a partly filled binding is never
 * returned.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Binding for layout SurveyLayouts.gridScreen. Once bind returns, the root, the button, both
 * linear layouts and the scroll container are non-null.
 */
public final class SurveyGridScreenBinding implements ViewBinding {
    /**
     * Kept private and reached through getRoot, as the ViewBinding interface requires; it is the
     * view handed to bind, cast to ConstraintLayout.
     */
    private final ConstraintLayout rootView;
    public final Button button;
    public final LinearLayout topLayout;
    public final LinearLayout bottomLayout;
    public final NestedScrollView scrollContainer;

    private SurveyGridScreenBinding(@NonNull ConstraintLayout rootView, @NonNull Button button,
                               @NonNull LinearLayout topLayout, @NonNull LinearLayout bottomLayout,
                               @NonNull NestedScrollView scrollContainer) {
        this.rootView = rootView;
        this.button = button;
        this.topLayout = topLayout;
        this.bottomLayout = bottomLayout;
        this.scrollContainer = scrollContainer;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SurveyGridScreenBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root is not attached and gets no layout params from a parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SurveyGridScreenBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                             boolean attachToParent) {
        // attachToRoot is always false, so the call returns the layout's own root, which bind
        // needs; attaching is done by hand below.
        View root = inflater.inflate(io.lorralor.sharedmodule.SurveyLayouts.gridScreen, parent, false);
        // If attachToParent is true with a null parent, addView throws NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SurveyGridScreenBinding bind(@NonNull View rootView) {
        // The first missing view breaks out with its id for the error message.
        int id;
        // The lookups run in a fixed order and id is set before each one, so when several views
        // are missing only the earliest in this order is named.
        missingId: {
            id = io.lorralor.sharedmodule.SurveyViewIds.gridDoneButton;
            Button button = ViewBindings.findChildViewById(rootView, id);
            if (button == null) {
                break missingId;
            }

            id = io.lorralor.sharedmodule.SurveyViewIds.gridHeaderLayout;
            LinearLayout topLayout = ViewBindings.findChildViewById(rootView, id);
            if (topLayout == null) {
                break missingId;
            }

            id = io.lorralor.sharedmodule.SurveyViewIds.gridRowsLayout;
            LinearLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
            if (bottomLayout == null) {
                break missingId;
            }

            id = io.lorralor.sharedmodule.SurveyViewIds.gridScroll;
            NestedScrollView scrollContainer = ViewBindings.findChildViewById(rootView, id);
            if (scrollContainer == null) {
                break missingId;
            }

            // Reached only when all four lookups succeed; if rootView is not a ConstraintLayout,
            // the cast throws ClassCastException.
            return new SurveyGridScreenBinding((ConstraintLayout) rootView, button, topLayout, bottomLayout,
                    scrollContainer);
        }
        // getResourceName turns the numeric id into its full package:type/entry name for the
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
