/*
 * Stand-in for the Kakao game SDK's result callback type (com.kakaogame), which Maven Central does not serve.
 * Called members only, written from this project's callers.
 */
package com.kakaogame;

public interface KGResultCallback<T> {
    void onResult(KGResult<T> result);
}
