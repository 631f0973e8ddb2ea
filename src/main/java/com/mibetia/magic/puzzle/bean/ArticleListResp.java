package com.mibetia.magic.puzzle.bean;

import java.util.List;

/**
 * Response model for one category's article list, reusing the home page's ArticleListBean rows.
 */
public class ArticleListResp extends BaseResp {

    public static class ResultBean {
        private List<ArticleHomeResp.ResultBean.ArticleListBean> list;

        public List<ArticleHomeResp.ResultBean.ArticleListBean> getList() {
            return list;
        }
    }
}
