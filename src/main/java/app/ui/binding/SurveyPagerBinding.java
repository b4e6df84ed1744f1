/*
 * Collects the views of the survey pager layout into one object: inflate builds the tree and hands
 * it to bind, which looks up each view by id under the root. The lookups mix optional and required
 * views. Only the required ones update id and can stop binding with an exception, so an absent
 * optional view just leaves its field null. rootContainer and getRoot both hand back the same root
 * object.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import io.lorralor.sdk.common.custom.widget.MTKConfirmButton;
import io.lorralor.sdk.common.custom.widget.MTKNavigationBarLayout;
import io.lorralor.sdk.common.custom.widget.MTKRoundCornerLayout;
import io.lorralor.sdk.sectionsurvey.ui.MTKPageSurveyNavigationBar;

/**
 * Binding for layout SurveyLayouts.pager. navigationBar, recyclerView, navBarLayout and viewPager
 * are always non-null. pageContainer, confirmButton, skipButton and cardLayout may be null, so
 * callers must check them before use.
 */
public final class SurveyPagerBinding implements ViewBinding {
    /**
     * Same object as rootContainer; this copy stays private and is reached through getRoot.
     */
    private final ConstraintLayout rootView;
    /**
     * Null when the tree has no surveyPageContainer view; no error is raised for it.
     */
    public final ConstraintLayout pageContainer;
    public final MTKConfirmButton confirmButton;
    /**
     * Same type as confirmButton but found by its own id, surveySkipButton, so the two fields
     * refer to different views.
     */
    public final MTKConfirmButton skipButton;
    public final MTKPageSurveyNavigationBar navigationBar;
    /**
     * Found by the surveyBackCard id and null when that view is absent.
     */
    public final MTKRoundCornerLayout cardLayout;
    public final RecyclerView recyclerView;
    public final MTKNavigationBarLayout navBarLayout;
    public final ViewPager2 viewPager;
    /**
     * Public copy of the root after the ConstraintLayout cast, the same view that getRoot returns.
     */
    public final ConstraintLayout rootContainer;

    private SurveyPagerBinding(@NonNull ConstraintLayout rootView, @Nullable ConstraintLayout pageContainer,
                               @Nullable MTKConfirmButton confirmButton, @Nullable MTKConfirmButton skipButton,
                               @NonNull MTKPageSurveyNavigationBar navigationBar,
                               @Nullable MTKRoundCornerLayout cardLayout, @NonNull RecyclerView recyclerView,
                               @NonNull MTKNavigationBarLayout navBarLayout, @NonNull ViewPager2 viewPager,
                               @NonNull ConstraintLayout rootContainer) {
        this.rootView = rootView;
        this.pageContainer = pageContainer;
        this.confirmButton = confirmButton;
        this.skipButton = skipButton;
        this.navigationBar = navigationBar;
        this.cardLayout = cardLayout;
        this.recyclerView = recyclerView;
        this.navBarLayout = navBarLayout;
        this.viewPager = viewPager;
        this.rootContainer = rootContainer;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SurveyPagerBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is given, so the root is neither attached nor given layout params from a
        // parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SurveyPagerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                             boolean attachToParent) {
        // attachToRoot is false so the call returns the layout root rather than parent; passing
        // attachToParent true with a null parent throws NullPointerException at addView.
        View root = inflater.inflate(io.lorralor.sharedmodule.SurveyLayouts.pager, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SurveyPagerBinding bind(@NonNull View rootView) {
        // The first missing required view breaks out with its id for the error message;
        // pageContainer, confirmButton, skipButton and cardLayout are optional and may be null.
        int id;
        missingId: {
            // Optional lookups neither assign id nor check for null, so a missing optional view
            // never changes which id an error reports.
            ConstraintLayout pageContainer = ViewBindings.findChildViewById(rootView,
                    io.lorralor.sharedmodule.SurveyViewIds.surveyPageContainer);

            MTKConfirmButton confirmButton = ViewBindings.findChildViewById(rootView,
                    io.lorralor.sharedmodule.SurveyViewIds.surveyConfirmButton);

            MTKConfirmButton skipButton = ViewBindings.findChildViewById(rootView,
                    io.lorralor.sharedmodule.SurveyViewIds.surveySkipButton);

            // Each required lookup sets id first; a null result breaks out with that id still set.
            id = io.lorralor.sharedmodule.SurveyViewIds.surveyNavigationBar;
            MTKPageSurveyNavigationBar navigationBar = ViewBindings.findChildViewById(rootView, id);
            if (navigationBar == null) {
                break missingId;
            }

            MTKRoundCornerLayout cardLayout = ViewBindings.findChildViewById(rootView,
                    io.lorralor.sharedmodule.SurveyViewIds.surveyBackCard);

            id = io.lorralor.sharedmodule.SurveyViewIds.surveyRecycler;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            id = io.lorralor.sharedmodule.SurveyViewIds.surveyNavBarLayout;
            MTKNavigationBarLayout navBarLayout = ViewBindings.findChildViewById(rootView, id);
            if (navBarLayout == null) {
                break missingId;
            }

            id = io.lorralor.sharedmodule.SurveyViewIds.surveyPager;
            ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
            if (viewPager == null) {
                break missingId;
            }

            // Same cast as the constructor's first argument, so both fields hold one object; a
            // root of another type throws ClassCastException here.
            ConstraintLayout rootContainer = (ConstraintLayout) rootView;

            return new SurveyPagerBinding((ConstraintLayout) rootView, pageContainer, confirmButton, skipButton,
                    navigationBar, cardLayout, recyclerView, navBarLayout, viewPager, rootContainer);
        }
        // Reached only after a break from a required lookup; the id is turned into its full
        // resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
