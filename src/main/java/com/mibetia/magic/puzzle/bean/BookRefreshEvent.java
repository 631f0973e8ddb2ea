/*
 * Carries one int status, set only by the constructor and never changed.
 */
package com.mibetia.magic.puzzle.bean;

/**
 * 请求刷新册子（bookRefreshEvent），status 为发出请求的页
 */
public class BookRefreshEvent {
    private int status;

    public BookRefreshEvent(int status) {
        this.status = status;
    }
}
