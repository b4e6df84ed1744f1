package com.callalin.core.util;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class NXCollectionsUtil {
    private NXCollectionsUtil() {
    }

    public static boolean isNullOrEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static <T> List<T> getOrEmptyList(List<T> list) {
        return list == null ? Collections.<T>emptyList() : list;
    }
}
