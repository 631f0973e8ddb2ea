/*
 * Response model for the newest app release: its number, download URL, force flag and release
 * notes text.
 */
package com.mibetia.magic.puzzle.bean;

/**
 * 最新版本：number 与本机 versionCode 比较，force 为强制更新
 */
public class CheckVersionResp extends BaseResp {

    public static class ResultBean {
        /**
         * A primitive int, so it stays 0 if never assigned.
         */
        private int number;
        private String url;
        private boolean force;
        private String content;

        public int getNumber() {
            return number;
        }

        public String getUrl() {
            return url;
        }

        public boolean isForce() {
            return force;
        }

        public String getContent() {
            return content;
        }
    }
}
