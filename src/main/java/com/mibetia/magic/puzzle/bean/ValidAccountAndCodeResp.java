/*
 * Response for checking an account together with a code; its ResultBean carries only a string key,
 * read through a getter.
 */
package com.mibetia.magic.puzzle.bean;

public class ValidAccountAndCodeResp extends BaseResp {

    public static class ResultBean {
        private String key;

        public String getKey() {
            return key;
        }
    }
}
