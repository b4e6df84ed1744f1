package com.callalin.pub.bar.util;

import java.lang.reflect.Method;

/** Reaches optional classes of other modules by name; an absent class or member gives null. */
public class NXReflection {
    public static Object readField(String className, String fieldName) {
        try {
            return Class.forName(className).getField(fieldName).get(null);
        } catch (Throwable t) {
            return null;
        }
    }

    public static Object invokeStaticMethod(String className, String methodName, Class<?>[] types, Object... args) {
        try {
            Method method = Class.forName(className).getMethod(methodName, types);
            return method.invoke(null, args);
        } catch (Throwable t) {
            return null;
        }
    }
}
