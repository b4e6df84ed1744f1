/*
 * Stand-in for the Kakao game SDK's call result (com.kakaogame): a code (200 success), its
 * description and the content. Called members only.
 */
package com.kakaogame;

public class KGResult<T> {
    public static final int SUCCESS = 200;
    public static final int SERVICE_UNAVAILABLE = 503;

    private final int code;
    private final String description;
    private final T content;

    public KGResult(int code, String description, T content) {
        this.code = code;
        this.description = description;
        this.content = content;
    }

    public boolean isSuccess() {
        return code == SUCCESS;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public T getContent() {
        return content;
    }
}
