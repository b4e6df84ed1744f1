/*
 * Stand-in for the Kakao game SDK's result callback type (com.kakaogame), which Maven Central does not serve.
 * This project's callers only implement the type and call none of its members, so it declares none.
 */
package com.kakaogame;

public interface KGResultCallback<T> {
}
