package com.mibetia.magic.puzzle.bean;

import java.util.List;

/**
 * Response model listing a course's video sections, each with a name, a video address and a cover
 * image.
 */
public class CourseVideoResp extends BaseResp {

    public static class ResultBean {
        /**
         * Not initialized, so it stays null unless the response fills it.
         */
        private List<SectionListBean> sectionList;

        public List<SectionListBean> getSectionList() {
            return sectionList;
        }

        public static class SectionListBean {
            private String sectionName;
            private String videoUrl;
            private String sectionImg;

            public String getSectionName() {
                return sectionName;
            }

            public String getVideoUrl() {
                return videoUrl;
            }

            public String getSectionImg() {
                return sectionImg;
            }
        }
    }
}
