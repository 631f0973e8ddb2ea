/*
 * Response for an account check; its ResultBean carries an int type plus phone and email strings,
 * all read-only through getters and assigned nowhere in the class.
 */
package com.mibetia.magic.puzzle.bean;

/**
 * 账号校验：type 1 绑定手机，2 绑定邮箱
 */
public class ValidAccountResp extends BaseResp {

    public static class ResultBean {
        private int type;
        private String phone;
        private String email;

        public int getType() {
            return type;
        }

        public String getPhone() {
            return phone;
        }

        public String getEmail() {
            return email;
        }
    }
}
