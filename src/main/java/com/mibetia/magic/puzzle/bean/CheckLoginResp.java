/*
 * Response model for a login check. Its result holds the user's id, account, nickname, avatar,
 * access token, last login date and service end time, all read through getters only.
 */
package com.mibetia.magic.puzzle.bean;

/**
 * 登录结果；lastLoginDate 形如 yyyy-MM-dd'T'HH:mm:ss
 */
public class CheckLoginResp extends BaseResp {

    public static class ResultBean {
        private String id;
        private String account;
        private String nickName;
        private String access_token;
        private String lastLoginDate;
        private String headIcon;
        /**
         * A boxed Long, so it is null when never assigned, and unboxing it without a check throws.
         */
        private Long serviceEndTime;

        public String getId() {
            return id;
        }

        public String getAccount() {
            return account;
        }

        public String getNickName() {
            return nickName;
        }

        public String getAccess_token() {
            return access_token;
        }

        public String getLastLoginDate() {
            return lastLoginDate;
        }

        public String getHeadIcon() {
            return headIcon;
        }

        public Long getServiceEndTime() {
            return serviceEndTime;
        }
    }
}
