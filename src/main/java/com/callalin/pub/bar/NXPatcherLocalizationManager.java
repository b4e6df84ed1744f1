package com.callalin.pub.bar;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * Texts the server localizes. The SDK config may hold "localized_strings": {key: {language:
 * text}} for the error and dialog texts, and per-language objects {language: text} for the
 * download messages. A text in the chosen language, else in "en", replaces the built-in default.
 */
class NXPatcherLocalizationManager {
    private static final String PREFS = "nxpub_localized";

    private static String pick(JSONObject texts, String language) {
        if (texts == null) {
            return null;
        }
        String text = texts.optString(language, null);
        return text != null ? text : texts.optString("en", null);
    }

    static String getLocalizedString(Context context, String key, String defaultValue) {
        if (context == null) {
            return defaultValue;
        }
        String text = NXSystemInfo.getPreferences(context, PREFS).getString(key, null);
        return text == null || text.isEmpty() ? defaultValue : text;
    }

    /** Replaces the saved texts with those of data for the language. */
    static void loadLocalizedString(Context context, JSONObject data, String language) {
        if (context == null || data == null) {
            return;
        }
        SharedPreferences.Editor editor = NXSystemInfo.getPreferences(context, PREFS).edit().clear();
        JSONObject strings = data.optJSONObject("localized_strings");
        if (strings != null) {
            for (Iterator<String> it = strings.keys(); it.hasNext(); ) {
                String key = it.next();
                String text = pick(strings.optJSONObject(key), language);
                if (text != null) {
                    editor.putString(key, text);
                }
            }
        }
        editor.apply();
    }

    /** Saves json's text for key in the language under key, or removes the key when json has none. */
    static void saveLocalizedString(SharedPreferences.Editor editor, JSONObject json, String key, String language) {
        Object value = json.opt(key);
        String text = value instanceof JSONObject ? pick((JSONObject) value, language) : (value instanceof String ? (String) value : null);
        if (text != null) {
            editor.putString(key, text);
        } else {
            editor.remove(key);
        }
    }
}
