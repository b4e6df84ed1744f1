package com.callalin.core.util;

import com.callalin.core_ktx.core.utils.NXPJsonUtil;
import java.lang.reflect.Type;

/**
 * Java-side Gson helpers; share the Gson of NXPJsonUtil.
 */
public final class NXJsonUtil {
    private NXJsonUtil() {
    }

    public static String toJsonString(Object object) {
        return NXPJsonUtil.toJsonString(object);
    }

    public static <T> T fromObject(String json, Class<T> type) {
        return NXPJsonUtil.fromObject(json, type);
    }

    public static Object fromObject(String json, Type type) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        return NXPJsonUtil.getGson().fromJson(json, type);
    }
}
