package com.mibetia.magic.puzzle.bean;

public class FeedBackResp extends BaseResp {

    public static class ResultBean {
        private String id;

        public String getId() {
            return id;
        }
    }
}
