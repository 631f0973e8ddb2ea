/*
 * Response type for the user profile: it extends BaseResp, and the nested ResultBean exposes the
 * nickname, school, grade and classroom as strings through getters only, so nothing in the class
 * assigns them.
 */
package com.mibetia.magic.puzzle.bean;

public class UserInfoResp extends BaseResp {

    public static class ResultBean {
        private String nickName;
        private String schoolName;
        private String grade;
        private String classroomName;

        public String getNickName() {
            return nickName;
        }

        public String getSchoolName() {
            return schoolName;
        }

        public String getGrade() {
            return grade;
        }

        public String getClassroomName() {
            return classroomName;
        }
    }
}
