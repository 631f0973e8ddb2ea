/*
 * Response model for a feedback submission; its result type has no fields.
 */
package com.mibetia.magic.puzzle.bean;

public class FeedBackResp extends BaseResp {

    public static class ResultBean {
    }
}
