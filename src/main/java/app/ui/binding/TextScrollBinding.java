/*
 * Binds a scrolling text layout. inflate builds it under a required parent, and bind looks up the
 * content layout, rounded layout, scroll view and message text in that order. All four are
 * required, and the first missing one ends binding with an exception that names its id. When every
 * lookup succeeds, the views are stored with the root, which getRoot returns.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.lorralor.sdk.common.custom.widget.MTKRoundCornerLayout;
import io.lorralor.sdk.common.custom.widget.LorralorTextView;

/**
 * Binding for layout SurveyLayouts.textScroll. Once bind returns, the root, the content and round
 * layouts, the scroll view and the message text are all non-null.
 */
public final class TextScrollBinding implements ViewBinding {
    /**
     * The view handed to bind after the ConstraintLayout cast.
     */
    private final ConstraintLayout rootView;
    public final LinearLayout contentLayout;
    public final MTKRoundCornerLayout roundLayout;
    public final ScrollView scrollView;
    public final LorralorTextView messageText;

    private TextScrollBinding(@NonNull ConstraintLayout rootView, @NonNull LinearLayout contentLayout,
                              @NonNull MTKRoundCornerLayout roundLayout, @NonNull ScrollView scrollView,
                              @NonNull LorralorTextView messageText) {
        this.rootView = rootView;
        this.contentLayout = contentLayout;
        this.roundLayout = roundLayout;
        this.scrollView = scrollView;
        this.messageText = messageText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static TextScrollBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent,
                                            boolean attachToParent) {
        // attachToRoot is false so the layout root, not parent, is returned; with attachToParent
        // true it is added to parent explicitly.
        View root = inflater.inflate(io.lorralor.sharedmodule.SurveyLayouts.textScroll, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TextScrollBinding bind(@NonNull View rootView) {
        // The first missing view breaks out with its id for the error message.
        int id;
        // id is set before each of the four lookups, so if both the scroll view and the message
        // are missing, only scrollView is named.
        missingId: {
            id = io.lorralor.sharedmodule.SurveyViewIds.textScrollContent;
            // The search covers only rootView's descendants. textScrollContent, roundCornerLayout
            // and scrollView may therefore also be used in other layouts.
            LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
            if (contentLayout == null) {
                break missingId;
            }

            id = io.lorralor.sharedmodule.ViewIds.roundCornerLayout;
            MTKRoundCornerLayout roundLayout = ViewBindings.findChildViewById(rootView, id);
            if (roundLayout == null) {
                break missingId;
            }

            id = io.lorralor.sharedmodule.ViewIds.scrollView;
            ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
            if (scrollView == null) {
                break missingId;
            }

            id = io.lorralor.sharedmodule.SurveyViewIds.textScrollMessage;
            LorralorTextView messageText = ViewBindings.findChildViewById(rootView, id);
            if (messageText == null) {
                break missingId;
            }

            // Built only once all four views are found; a root that is not a ConstraintLayout
            // throws ClassCastException on the cast.
            return new TextScrollBinding((ConstraintLayout) rootView, contentLayout, roundLayout, scrollView,
                    messageText);
        }
        // The id left by the break becomes its resource name in the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
