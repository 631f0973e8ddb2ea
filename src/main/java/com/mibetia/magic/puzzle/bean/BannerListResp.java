package com.mibetia.magic.puzzle.bean;

/**
 * Response model whose result carries one banner image URL.
 */
public class BannerListResp extends BaseResp {

    public static class ResultBean {
        private String imgUrl;

        public String getImgUrl() {
            return imgUrl;
        }
    }
}
