/*
 * Response model for one answer book of a section. It names the theme, course and section, says
 * whether the book is unlocked, and carries the time spent, the finish time, and the midActivity
 * address and ids with midRecordId. Every field is read through a getter only.
 */
package com.mibetia.magic.puzzle.bean;

/**
 * 题本：status 0 未答，1 已答，2 继续答；themeNo 为中文数字（一~九）
 */
public class SectionBookResp extends BaseResp {

    public static class ResultBean {
        private String themeId;
        /**
         * A String, not a number, so sorting or arithmetic needs a conversion first.
         */
        private String themeNo;
        private String themeName;
        private String courseName;
        private String sectionId;
        private String sectionName;
        /**
         * A primitive int, so a status that is never assigned reads as 0, the same value as the
         * unanswered state.
         */
        private int status;
        private boolean unlock;
        private int costTime;
        private long finishTime;
        private String midActivityUrl;
        private String midActivityId;
        private String midRecordId;

        public String getThemeId() {
            return themeId;
        }

        public String getThemeNo() {
            return themeNo;
        }

        public String getThemeName() {
            return themeName;
        }

        public String getCourseName() {
            return courseName;
        }

        public String getSectionId() {
            return sectionId;
        }

        public String getSectionName() {
            return sectionName;
        }

        public int getStatus() {
            return status;
        }

        public boolean isUnlock() {
            return unlock;
        }

        public int getCostTime() {
            return costTime;
        }

        public long getFinishTime() {
            return finishTime;
        }

        public String getMidActivityUrl() {
            return midActivityUrl;
        }

        public String getMidActivityId() {
            return midActivityId;
        }

        public String getMidRecordId() {
            return midRecordId;
        }
    }
}
