/*
 * Event carrying the result of a course refresh: a success flag, the page type and that page's
 * course list, all fixed in the constructor and read back through getters.
 */
package com.mibetia.magic.puzzle.bean.event;

import com.mibetia.magic.puzzle.bean.CourseHomeResp;

import java.util.List;

/**
 * 课程刷新完毕（courseEvent）：type 为页，data 为该页的课程
 */
public class HomeCourseEvent {
    private boolean success;
    private int type;
    private List<CourseHomeResp.ResultBean> data;

    public HomeCourseEvent(boolean success, int type, List<CourseHomeResp.ResultBean> data) {
        this.success = success;
        this.type = type;
        // The list is kept by reference, so later changes made by the sender are visible to anyone
        // reading the event.
        this.data = data;
    }

    public boolean isSuccess() {
        return success;
    }

    public int getType() {
        return type;
    }

    public List<CourseHomeResp.ResultBean> getData() {
        return data;
    }
}
