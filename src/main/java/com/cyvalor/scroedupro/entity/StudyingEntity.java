/*
 * Represents one course being studied, with its ids and name, plus a list of per-course entries
 * held in the inner class CourseListEntity. The outer object owns the list, and each inner object
 * holds video data and study figures for one entry. Neither class computes anything, so each
 * getter returns exactly what its setter stored, or null or 0 before any set.
 */
package com.cyvalor.scroedupro.entity;

import java.util.List;

/**
 * 学习中实体类
 */
public class StudyingEntity {

    private int agentid;
    private String coursename;
    private int edu_id;
    private int planid;
    /**
     * courseList is stored and returned by reference, so adding or removing entries through the
     * returned list changes the list this object holds. It reads null until setCourseList is
     * called.
     */
    private List<CourseListEntity> courseList;
    private int id;

    public void setAgentid(int agentid) {
        this.agentid = agentid;
    }

    public void setCoursename(String coursename) {
        this.coursename = coursename;
    }

    public void setEdu_id(int edu_id) {
        this.edu_id = edu_id;
    }

    public void setPlanid(int planid) {
        this.planid = planid;
    }

    public void setCourseList(List<CourseListEntity> courseList) {
        this.courseList = courseList;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getAgentid() {
        return agentid;
    }

    public String getCoursename() {
        return coursename;
    }

    public int getEdu_id() {
        return edu_id;
    }

    public int getPlanid() {
        return planid;
    }

    public List<CourseListEntity> getCourseList() {
        return courseList;
    }

    public int getId() {
        return id;
    }

    /**
     * CourseListEntity is an inner class, not a static nested one, so each instance is tied to an
     * enclosing StudyingEntity. Its constructor implicitly takes that enclosing object, and
     * outside code must create one as outer.new CourseListEntity().
     */
    public class CourseListEntity {

        private int video_time;
        private int course_id;
        /**
         * Each entry keeps its own agentid, course_id and plan_id, separate from the outer fields
         * with similar names. Nothing here keeps them equal to the outer agentid, edu_id or
         * planid.
         */
        private int agentid;
        /**
         * is_open and is_must are Strings rather than booleans, so callers test them by comparing
         * text.
         */
        private String is_open;
        private String is_must;
        private int study_time;
        private int study_score;
        /**
         * study_time, study_score and study_status are plain ints with no range checks, so any
         * value, including a negative one, is stored as given.
         */
        private int study_status;
        private int video_size;
        private String videourl;
        private String name;
        private int id;
        private int plan_id;

        public void setVideo_time(int video_time) {
            this.video_time = video_time;
        }

        public void setCourse_id(int course_id) {
            this.course_id = course_id;
        }

        public void setAgentid(int agentid) {
            this.agentid = agentid;
        }

        public void setIs_open(String is_open) {
            this.is_open = is_open;
        }

        public void setIs_must(String is_must) {
            this.is_must = is_must;
        }

        public void setStudy_time(int study_time) {
            this.study_time = study_time;
        }

        public void setStudy_score(int study_score) {
            this.study_score = study_score;
        }

        public void setStudy_status(int study_status) {
            this.study_status = study_status;
        }

        public void setVideo_size(int video_size) {
            this.video_size = video_size;
        }

        public void setVideourl(String videourl) {
            this.videourl = videourl;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setPlan_id(int plan_id) {
            this.plan_id = plan_id;
        }

        public int getVideo_time() {
            return video_time;
        }

        public int getCourse_id() {
            return course_id;
        }

        public int getAgentid() {
            return agentid;
        }

        public String getIs_open() {
            return is_open;
        }

        public String getIs_must() {
            return is_must;
        }

        public int getStudy_time() {
            return study_time;
        }

        public int getStudy_score() {
            return study_score;
        }

        public int getStudy_status() {
            return study_status;
        }

        public int getVideo_size() {
            return video_size;
        }

        public String getVideourl() {
            return videourl;
        }

        public String getName() {
            return name;
        }

        public int getId() {
            return id;
        }

        public int getPlan_id() {
            return plan_id;
        }
    }
}
