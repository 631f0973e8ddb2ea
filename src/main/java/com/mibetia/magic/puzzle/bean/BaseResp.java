/*
 * Holds a response's code and message read-only; nothing here assigns either field.
 */
package com.mibetia.magic.puzzle.bean;

/**
 * 接口返回基类：code 为 0 表示成功
 */
public class BaseResp {
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
