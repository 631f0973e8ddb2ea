/*
 * Response model for the article home data: three article lists, one per category, all read
 * through getters. ArticleListBean is also the row type used by ArticleListResp and by the list
 * and search screens.
 */
package com.mibetia.magic.puzzle.bean;

import java.util.List;

public class ArticleHomeResp extends BaseResp {

    public static class ResultBean {
        private List<ArticleListBean> originList;
        private List<ArticleListBean> wonderfulList;
        private List<ArticleListBean> courseExpList;

        public List<ArticleListBean> getOriginList() {
            return originList;
        }

        public List<ArticleListBean> getWonderfulList() {
            return wonderfulList;
        }

        public List<ArticleListBean> getCourseExpList() {
            return courseExpList;
        }

        public static class ArticleListBean {
            /**
             * A String that openArticle concatenates directly into the detail URL query.
             */
            private String id;
            private String title;
            private String coverPicture;
            private String introduction;
            private String detailTime;

            public String getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }

            public String getCoverPicture() {
                return coverPicture;
            }

            public String getIntroduction() {
                return introduction;
            }

            public String getDetailTime() {
                return detailTime;
            }
        }
    }
}
