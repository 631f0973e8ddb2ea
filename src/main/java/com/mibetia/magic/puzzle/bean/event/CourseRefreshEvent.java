/*
 * Event object that holds only the page type given to its constructor.
 */
package com.mibetia.magic.puzzle.bean.event;

/**
 * 请求刷新课程（courseRefreshEvent），type 为发出请求的页
 */
public class CourseRefreshEvent {
    private int type;

    public CourseRefreshEvent(int type) {
        this.type = type;
    }
}
