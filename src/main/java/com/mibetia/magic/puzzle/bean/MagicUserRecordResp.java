/*
 * Response model for a user's study record. The progress value is primitive; the boxed study
 * duration may be null.
 */
package com.mibetia.magic.puzzle.bean;

/**
 * 学习记录：progress 为 0~1 的比例，studyDuration 为秒
 */
public class MagicUserRecordResp extends BaseResp {

    public static class ResultBean {
        private double progress;
        private Double studyDuration;

        public double getProgress() {
            return progress;
        }

        public Double getStudyDuration() {
            return studyDuration;
        }
    }
}
