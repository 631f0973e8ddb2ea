/*
 * Response model for answer records grouped by theme. The result holds a list of theme groups, and
 * each group holds the records for that theme. Each group's first flag and each record's two rank
 * fields also have setters, so they can be changed after parsing.
 */
package com.mibetia.magic.puzzle.bean;

import java.util.List;

public class RecordListResp extends BaseResp {

    public static class ResultBean {
        private List<ListBeanX> list;

        public List<ListBeanX> getList() {
            return list;
        }

        public static class ListBeanX {
            private String themeName;
            /**
             * Stays false unless the parsed data or a caller sets it through setFirst.
             */
            private boolean first;
            private List<ListBean> list;

            public String getThemeName() {
                return themeName;
            }

            public boolean isFirst() {
                return first;
            }

            public void setFirst(boolean first) {
                this.first = first;
            }

            public List<ListBean> getList() {
                return list;
            }

            public static class ListBean {
                private String id;
                private String activityLevel;
                private String activityName;
                /**
                 * Stored as a long, while costTime is an int.
                 */
                private long createTime;
                private int costTime;
                private String studentAnswer;
                /**
                 * schoolRank and allRank are ints with setters. A value that is never assigned
                 * reads as 0, so 0 cannot be told apart from an absent rank.
                 */
                private int schoolRank;
                private int allRank;

                public String getId() {
                    return id;
                }

                public String getActivityLevel() {
                    return activityLevel;
                }

                public String getActivityName() {
                    return activityName;
                }

                public long getCreateTime() {
                    return createTime;
                }

                public int getCostTime() {
                    return costTime;
                }

                public String getStudentAnswer() {
                    return studentAnswer;
                }

                public int getSchoolRank() {
                    return schoolRank;
                }

                public void setSchoolRank(int schoolRank) {
                    this.schoolRank = schoolRank;
                }

                public int getAllRank() {
                    return allRank;
                }

                public void setAllRank(int allRank) {
                    this.allRank = allRank;
                }
            }
        }
    }
}
