/*
 * Binds the video question layout. inflate creates it with the given parent for layout params, and
 * bind looks up eight views by id in a fixed order, each one required. The first lookup that finds
 * nothing ends binding with an exception that names that id, so a binding object exists only when
 * every view was found. The buttons, image, content, footer, rounded layout and scroll view are
 * then public final fields, and the root sits behind getRoot.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import io.lorralor.sdk.common.custom.widget.MTKRoundCornerLayout;
import io.lorralor.sdk.common.custom.widget.MTKRoundImageButton;

/**
 * Binding for layout SurveyLayouts.videoQuestion. Once bind returns, the root and all eight child
 * views are non-null.
 */
public final class SurveyQuestionVideoBinding implements ViewBinding {
    private final ConstraintLayout rootView;
    /**
     * Found by the videoQuestionPlay id.
     */
    public final MTKRoundImageButton closeButton;
    /**
     * Found by questionPrimaryButton, which the voice question binding stores as nextButton; each
     * binding searches only its own tree.
     */
    public final MaterialButton submitButton;
    public final MaterialButton cancelButton;
    /**
     * The only ImageView here, found by videoQuestionImage.
     */
    public final ImageView imageView;
    public final LinearLayout contentLayout;
    public final ConstraintLayout footerLayout;
    public final MTKRoundCornerLayout roundLayout;
    public final ScrollView scrollView;

    private SurveyQuestionVideoBinding(@NonNull ConstraintLayout rootView, @NonNull MTKRoundImageButton closeButton,
                              @NonNull MaterialButton submitButton, @NonNull MaterialButton cancelButton, @NonNull ImageView imageView,
                              @NonNull LinearLayout contentLayout, @NonNull ConstraintLayout footerLayout,
                              @NonNull MTKRoundCornerLayout roundLayout, @NonNull ScrollView scrollView) {
        this.rootView = rootView;
        this.closeButton = closeButton;
        this.submitButton = submitButton;
        this.cancelButton = cancelButton;
        this.imageView = imageView;
        this.contentLayout = contentLayout;
        this.footerLayout = footerLayout;
        this.roundLayout = roundLayout;
        this.scrollView = scrollView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SurveyQuestionVideoBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent,
                                            boolean attachToParent) {
        // attachToRoot false keeps the returned view the layout root, while parent still gives
        // layout params.
        View root = inflater.inflate(io.lorralor.sharedmodule.SurveyLayouts.videoQuestion, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SurveyQuestionVideoBinding bind(@NonNull View rootView) {
        // The first missing view breaks out with its id for the error message.
        int id;
        // Eight lookups in a fixed order, each setting id before its search, so with several
        // missing views only the earliest is reported.
        missingId: {
            id = io.lorralor.sharedmodule.SurveyViewIds.videoQuestionPlay;
            MTKRoundImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
            if (closeButton == null) {
                break missingId;
            }

            id = io.lorralor.sharedmodule.SurveyViewIds.questionPrimaryButton;
            MaterialButton submitButton = ViewBindings.findChildViewById(rootView, id);
            if (submitButton == null) {
                break missingId;
            }

            id = io.lorralor.sharedmodule.SurveyViewIds.videoQuestionDelete;
            MaterialButton cancelButton = ViewBindings.findChildViewById(rootView, id);
            if (cancelButton == null) {
                break missingId;
            }

            id = io.lorralor.sharedmodule.SurveyViewIds.videoQuestionImage;
            ImageView imageView = ViewBindings.findChildViewById(rootView, id);
            if (imageView == null) {
                break missingId;
            }

            id = io.lorralor.sharedmodule.SurveyViewIds.videoQuestionContent;
            LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
            if (contentLayout == null) {
                break missingId;
            }

            id = io.lorralor.sharedmodule.SurveyViewIds.videoQuestionFooter;
            ConstraintLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
            if (footerLayout == null) {
                break missingId;
            }

            // roundCornerLayout and scrollView come from ViewIds rather than SurveyViewIds; the
            // voice and text-scroll bindings look up the same two ids.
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

            // The cast needs a ConstraintLayout root; any other root type throws
            // ClassCastException even when all eight views were found.
            return new SurveyQuestionVideoBinding((ConstraintLayout) rootView, closeButton, submitButton, cancelButton,
                    imageView, contentLayout, footerLayout, roundLayout, scrollView);
        }
        // Only reached by a break; the failing id becomes its resource name in the exception text.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
