/*
 * String tags for RxBus posts and subscriptions; a poster and a subscriber meet only when they use
 * the same tag value.
 */
package com.mibetia.magic.puzzle.bean.event;

public interface Constants {
    String closeEvent = "CloseEvent";//关闭webactivity
    String forumRefreshEvent = "ForumRefreshEvent";//刷新帖子的fragment
    String courseRefreshEvent = "courseRefreshEvent";//刷新课程
    String courseEvent = "courseEvent";//课程刷新完毕获取数据
    String bookRefreshEvent = "bookRefreshEvent";//刷新册子
    String bookEvent = "bookEvent";//册子刷新完毕获取数据
}
