/*
 * Generic envelope for API replies: a success flag, a message and a typed result, exposed
 * read-only through getters.
 */
package com.mibetia.magic.puzzle.retrofit;

/**
 * 接口返回的统一结构：{code, success, message, result}
 */
public class BaseResponse<T> {
    private boolean success;
    private String message;
    private T result;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public T getResult() {
        return result;
    }
}
