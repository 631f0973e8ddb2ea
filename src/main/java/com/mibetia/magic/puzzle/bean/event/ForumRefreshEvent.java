/*
 * Empty marker event: it has no fields, so only its type matters.
 */
package com.mibetia.magic.puzzle.bean.event;

public class ForumRefreshEvent {//刷新帖子的fragment
}
