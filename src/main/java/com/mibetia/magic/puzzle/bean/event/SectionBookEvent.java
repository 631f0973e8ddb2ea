/*
 * Event carrying the result of a book refresh: a success flag, the page type and that page's list
 * of books, all set once in the constructor and exposed through getters.
 */
package com.mibetia.magic.puzzle.bean.event;

import com.mibetia.magic.puzzle.bean.SectionBookResp;

import java.util.List;

/**
 * 册子刷新完毕（bookEvent）：type 为页，data 为该页的题本
 */
public class SectionBookEvent {
    private boolean success;
    private int type;
    private List<SectionBookResp.ResultBean> data;

    public SectionBookEvent(boolean success, int type, List<SectionBookResp.ResultBean> data) {
        this.success = success;
        this.type = type;
        // The list is kept by reference rather than copied, so the sender and every receiver share
        // the same list.
        this.data = data;
    }

    public boolean isSuccess() {
        return success;
    }

    public int getType() {
        return type;
    }

    public List<SectionBookResp.ResultBean> getData() {
        return data;
    }
}
