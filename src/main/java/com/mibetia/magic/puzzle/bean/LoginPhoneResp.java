package com.mibetia.magic.puzzle.bean;

/**
 * Response model whose result holds a username and password pair.
 */
public class LoginPhoneResp extends BaseResp {

    public static class ResultBean {
        private String username;
        private String password;

        public String getUsername() {
            return username;
        }

        public String getPassword() {
            return password;
        }
    }
}
