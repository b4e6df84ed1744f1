/*
 * Binds the voice question layout. inflate builds it with a required parent and bind fills nine
 * fields from lookups by id under the root, stopping at the first one that finds nothing. A failed
 * lookup throws with the resource name of that id, so callers never see a binding with a missing
 * view. Three buttons, a progress bar, two text views, a rounded layout and a scroll view are
 * exposed as public final fields for callers to wire up.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import io.lorralor.sdk.common.custom.widget.MTKRoundCornerLayout;
import io.lorralor.sdk.common.custom.widget.MTKRoundImageButton;
import io.lorralor.sdk.common.custom.widget.LorralorTextView;

/**
 * Binding for layout SurveyLayouts.voiceQuestion. Once bind returns, the root and all nine child
 * views are non-null. The three MaterialButtons use separate ids questionPrimaryButton,
 * voiceQuestionPrev and voiceQuestionSubmit, so each field refers to a different view.
 */
public final class SurveyQuestionVoiceBinding implements ViewBinding {
    /**
     * The view handed to bind, cast to ConstraintLayout and returned by getRoot.
     */
    private final ConstraintLayout rootView;
    public final MTKRoundImageButton closeButton;
    /**
     * Found by questionPrimaryButton, the id the video question binding stores as submitButton.
     */
    public final MaterialButton nextButton;
    public final MaterialButton prevButton;
    public final MaterialButton submitButton;
    /**
     * Typed MTKRoundCornerLayout and found by roundCornerLayout, the id the video and text-scroll
     * bindings store as roundLayout.
     */
    public final MTKRoundCornerLayout contentLayout;
    public final ProgressBar progressBar;
    public final ScrollView scrollView;
    /**
     * A LorralorTextView, while bodyText is a plain TextView; findChildViewById is generic, so a
     * view of another class under these ids throws ClassCastException where the result is
     * assigned.
     */
    public final LorralorTextView titleText;
    public final TextView bodyText;

    private SurveyQuestionVoiceBinding(@NonNull ConstraintLayout rootView, @NonNull MTKRoundImageButton closeButton,
                                  @NonNull MaterialButton nextButton, @NonNull MaterialButton prevButton,
                                  @NonNull MaterialButton submitButton, @NonNull MTKRoundCornerLayout contentLayout,
                                  @NonNull ProgressBar progressBar, @NonNull ScrollView scrollView,
                                  @NonNull LorralorTextView titleText, @NonNull TextView bodyText) {
        this.rootView = rootView;
        this.closeButton = closeButton;
        this.nextButton = nextButton;
        this.prevButton = prevButton;
        this.submitButton = submitButton;
        this.contentLayout = contentLayout;
        this.progressBar = progressBar;
        this.scrollView = scrollView;
        this.titleText = titleText;
        this.bodyText = bodyText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Unlike the grid and pager bindings there is no overload without a parent.
     */
    @NonNull
    public static SurveyQuestionVoiceBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent,
                                                boolean attachToParent) {
        // attachToRoot is false so the layout root comes back for bind; a true attachToParent adds
        // it by hand.
        View root = inflater.inflate(io.lorralor.sharedmodule.SurveyLayouts.voiceQuestion, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SurveyQuestionVoiceBinding bind(@NonNull View rootView) {
        // The first missing view breaks out with its id for the error message.
        int id;
        // Nine lookups in order from voiceQuestionClose to voiceQuestionBody; id always holds the
        // one being tried, so a break reports exactly that view.
        missingId: {
            id = io.lorralor.sharedmodule.SurveyViewIds.voiceQuestionClose;
            // findChildViewById searches only below rootView. Ids such as questionPrimaryButton,
            // roundCornerLayout and scrollView also appear in other bindings without clashing.
            MTKRoundImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
            if (closeButton == null) {
                break missingId;
            }

            // The three button lookups each set id separately, so a missing prev button is
            // reported as voiceQuestionPrev, not as the next button's id.
            id = io.lorralor.sharedmodule.SurveyViewIds.questionPrimaryButton;
            MaterialButton nextButton = ViewBindings.findChildViewById(rootView, id);
            if (nextButton == null) {
                break missingId;
            }

            id = io.lorralor.sharedmodule.SurveyViewIds.voiceQuestionPrev;
            MaterialButton prevButton = ViewBindings.findChildViewById(rootView, id);
            if (prevButton == null) {
                break missingId;
            }

            id = io.lorralor.sharedmodule.SurveyViewIds.voiceQuestionSubmit;
            MaterialButton submitButton = ViewBindings.findChildViewById(rootView, id);
            if (submitButton == null) {
                break missingId;
            }

            id = io.lorralor.sharedmodule.ViewIds.roundCornerLayout;
            MTKRoundCornerLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
            if (contentLayout == null) {
                break missingId;
            }

            // The progress bar sits between the rounded layout and the scroll view in lookup
            // order, which decides the reported id if several are missing.
            id = io.lorralor.sharedmodule.SurveyViewIds.voiceQuestionProgress;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = io.lorralor.sharedmodule.ViewIds.scrollView;
            ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
            if (scrollView == null) {
                break missingId;
            }

            id = io.lorralor.sharedmodule.SurveyViewIds.voiceQuestionTitle;
            LorralorTextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = io.lorralor.sharedmodule.SurveyViewIds.voiceQuestionBody;
            TextView bodyText = ViewBindings.findChildViewById(rootView, id);
            if (bodyText == null) {
                break missingId;
            }

            // Reached only after all nine checks pass; if the root is not a ConstraintLayout, the
            // cast throws ClassCastException.
            return new SurveyQuestionVoiceBinding((ConstraintLayout) rootView, closeButton, nextButton, prevButton,
                    submitButton, contentLayout, progressBar, scrollView, titleText, bodyText);
        }
        // Turns the last assigned id into its full resource name for the NullPointerException
        // text.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
