/*
 * Response model for rankings: result maps string keys to RankBean entries, each holding an
 * activity id, a user id and two rank numbers, one within the school and one overall.
 */
package com.mibetia.magic.puzzle.bean;

import java.util.Map;

public class ActivityRankingResp extends BaseResp {
    /**
     * Keys are plain strings; nothing in this class ties them to the entry's activityId or userId.
     */
    private Map<String, RankBean> result;

    public Map<String, RankBean> getResult() {
        return result;
    }

    public void setResult(Map<String, RankBean> result) {
        this.result = result;
    }

    public static class RankBean {
        private String activityId;
        private String userId;
        /**
         * Primitive ints, so a RankBean whose ranks are never set reports 0, not null.
         */
        private int schoolRank;
        private int allRank;

        public String getActivityId() {
            return activityId;
        }

        public void setActivityId(String activityId) {
            this.activityId = activityId;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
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
