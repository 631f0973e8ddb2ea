/*
 * Response model for a course and its sections. The result holds the course name and a list of
 * sections. Each section has an id, name, cover image, status, used time and update time, plus
 * midRecord and midActivity addresses and ids.
 */
package com.mibetia.magic.puzzle.bean;

import java.io.Serializable;
import java.util.List;

public class SectionCourseResp extends BaseResp {

    public static class ResultBean {
        private String courseName;
        private List<SectionListBean> sectionList;

        public String getCourseName() {
            return courseName;
        }

        public List<SectionListBean> getSectionList() {
            return sectionList;
        }

        /**
         * Only this nested bean is Serializable, so a single section can go into an Intent or
         * Bundle while the enclosing result cannot.
         */
        public static class SectionListBean implements Serializable {
            private String sectionId;
            private String sectionName;
            private String sectionImg;
            /**
             * A primitive int, so a status that is never assigned reads as 0.
             */
            private int status;
            private int usedTime;
            private long updateTime;
            private String midRecordUrl;
            private String midRecordId;
            private String midActivityUrl;
            private String midActivityId;

            public String getSectionId() {
                return sectionId;
            }

            public String getSectionName() {
                return sectionName;
            }

            public String getSectionImg() {
                return sectionImg;
            }

            public int getStatus() {
                return status;
            }

            public int getUsedTime() {
                return usedTime;
            }

            public long getUpdateTime() {
                return updateTime;
            }

            public String getMidRecordUrl() {
                return midRecordUrl;
            }

            public String getMidRecordId() {
                return midRecordId;
            }

            public String getMidActivityUrl() {
                return midActivityUrl;
            }

            public String getMidActivityId() {
                return midActivityId;
            }
        }
    }
}
