/*
 * Response model for the course list: a success flag plus a list of ResultBean courses. Each
 * course carries descriptive text, an image, theme details, progress numbers, a nullable status
 * and an unlock flag. The TYPE_ constants are int codes declared here but not stored in any field
 * of this class. ChildCourseFragment reads id, courseName, themeName and status from each course
 * when its items are clicked.
 */
package com.mibetia.magic.puzzle.bean;

import java.util.List;

/**
 * desc  : 课程
 * <p>
 */
public class CourseHomeResp extends BaseResp {
    /**
     * Primitive boolean, so it reads false until set.
     */
    private boolean success;
    private List<ResultBean> result;
    public static final int TYPE_ALL = 0;//全部课程
    public static final int TYPE_TO_LEARN = 1;//待学习
    public static final int TYPE_LEARNING = 2;//学习中
    public static final int TYPE_FINISHED = 3;//已完成

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public List<ResultBean> getResult() {
        return result;
    }

    public void setResult(List<ResultBean> result) {
        this.result = result;
    }

    /**
     * One course entry; ChildCourseFragment uses id as the courseId for video, homework and
     * detail-page requests, courseName as a title and status as an intent extra.
     */
    public static class ResultBean {
        private String courseDifficulty;
        private String courseFocus;
        private String courseImg;
        private String courseIntroduce;
        private String courseName;
        private String courseTarget;
        private String id;
        /**
         * learnProgress is a double while progressSuccess and progressTotal are ints; this class
         * does not compute one from the others, so they are stored as received.
         */
        private double learnProgress;
        private int progressSuccess;
        private int progressTotal;
        /**
         * Boxed Integer, so an unset status is null rather than 0; callers must not unbox it
         * without a null check.
         */
        private Integer status;
        private String studyPhase;
        private String themeId;
        private String themeName;
        /**
         * Defaults to false until setUnlock(true) is called.
         */
        private boolean unlock;

        public double getLearnProgress() {
            return learnProgress;
        }

        public void setLearnProgress(double learnProgress) {
            this.learnProgress = learnProgress;
        }

        public int getProgressTotal() {
            return progressTotal;
        }

        public void setProgressTotal(int progressTotal) {
            this.progressTotal = progressTotal;
        }

        public int getProgressSuccess() {
            return progressSuccess;
        }

        public void setProgressSuccess(int progressSuccess) {
            this.progressSuccess = progressSuccess;
        }

        /**
         * The id is what ChildCourseFragment sends as courseId and appends to the course detail
         * page URL.
         */
        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getThemeName() {
            return themeName;
        }

        public void setThemeName(String themeName) {
            this.themeName = themeName;
        }

        public String getCourseName() {
            return courseName;
        }

        public void setCourseName(String courseName) {
            this.courseName = courseName;
        }

        public String getCourseIntroduce() {
            return courseIntroduce;
        }

        public void setCourseIntroduce(String courseIntroduce) {
            this.courseIntroduce = courseIntroduce;
        }

        public String getCourseImg() {
            return courseImg;
        }

        public void setCourseImg(String courseImg) {
            this.courseImg = courseImg;
        }

        public String getThemeId() {
            return themeId;
        }

        public void setThemeId(String themeId) {
            this.themeId = themeId;
        }

        public String getCourseTarget() {
            return courseTarget;
        }

        public void setCourseTarget(String courseTarget) {
            this.courseTarget = courseTarget;
        }

        public String getCourseFocus() {
            return courseFocus;
        }

        public void setCourseFocus(String courseFocus) {
            this.courseFocus = courseFocus;
        }

        public String getCourseDifficulty() {
            return courseDifficulty;
        }

        public void setCourseDifficulty(String courseDifficulty) {
            this.courseDifficulty = courseDifficulty;
        }

        public boolean isUnlock() {
            return unlock;
        }

        public void setUnlock(boolean unlock) {
            this.unlock = unlock;
        }

        public String getStudyPhase() {
            return studyPhase;
        }

        public void setStudyPhase(String studyPhase) {
            this.studyPhase = studyPhase;
        }

        /**
         * Returns the boxed value as stored, possibly null.
         */
        public Integer getStatus() {
            return status;
        }

        public void setStatus(Integer status) {
            this.status = status;
        }
    }
}
