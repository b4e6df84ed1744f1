package com.callalin.platform.ui.web;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.platform.ui.web.jsinterface.NUIWebJavascriptInterface;

import java.lang.ref.WeakReference;

/**
 * JS Interface NExT to call the Android Gallery
 */
public class NUIGalleryJsInterface implements NUIWebJavascriptInterface {

    private final static String NAME = "toyGalleryJS";
    private final String requestPermissionTitle;
    /**
     * The activity is held weakly so this object does not keep it alive. Calls made after it is
     * gone are ignored.
     */
    private final WeakReference<Activity> weakActivity;
    private final NXPToyGalleryJsListener listener;

    public interface NXPToyGalleryJsListener {
        void onResult(String path, String tag);
    }


    /**
     * @param activity Activity to show the file chooser
     * @param requestPermissionTitle Request permission text
     * @param listener NXPToyGalleryJsListener
     */
    public NUIGalleryJsInterface(@NonNull Activity activity,
                                 @Nullable String requestPermissionTitle,
                                 NXPToyGalleryJsListener listener) {
        this.weakActivity = new WeakReference<>(activity);
        this.requestPermissionTitle = requestPermissionTitle;
        this.listener = listener;
    }

    /**
     * Overload for scripts that pass no argument; onResult then receives a null tag.
     */
    @JavascriptInterface
    public void callGallery() {
        callGallery(null);
    }

    @NonNull
    @Override
    public String getName() {
        return NAME;
    }

    /**
     *
     * @param jsonParam If a value is given, it is returned as the value of extra in listener.onResult().
     */
    @JavascriptInterface
    public void callGallery(String jsonParam) {
        // The call returns quietly if the activity was collected or is finishing, so a late script
        // call cannot open a chooser on it.
        Activity activity = weakActivity.get();
        if((activity == null) || activity.isFinishing()) {
            return;
        }

        // jsonParam is passed back unchanged as the tag, so the page can match the result to its
        // request.
        NUIFileChooser.INSTANCE.show(activity, requestPermissionTitle, "image/*", value -> {
            if(listener != null) {
                listener.onResult(value, jsonParam);
            }
        });
    }
}
