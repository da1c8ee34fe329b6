/*
 * Maps one row of the CourseInfoEntityNew table through xUtils @Table and @Column annotations,
 * recording a user's state for one course unit within a plan: video data, study time, score and
 * status. Every field, id included, is an int or a String, so unset numbers read 0 and unset
 * strings read null. Setters and getters store and return values unchanged, and toString shows
 * only courseid and name.
 */
package com.cyvalor.scroedupro.entity;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "CourseInfoEntityNew")
public class CourseInfoEntityNew {

    /**
     * course_id_time : 9
     * ids : 1
     * edu_id : 20
     * planid : 310
     * unitid : 1
     * is_must : 必修
     * name : 频域的脉冲序列与信号编码
     * video_size : 182735439
     * study_time : 8
     * study_score : 0
     * video_progress : 0
     * video_identify :
     * id : 1
     * study_status : 0
     * video_time : 1019
     * alltime : 8
     * couseid : 53
     * video_staus :1
     */


    @Column(column = "course_id_time")
    private int course_id_time;
    /**
     * ids and id (declared further down) are separate columns with separate accessors, so one must
     * not be used in place of the other.
     */
    @Column(column = "ids")
    private int ids;
    @Column(column = "edu_id")
    private int edu_id;
    @Column(column = "planid")
    private int planid;
    @Column(column = "unitid")
    private int unitid;
    @Column(column = "is_must")
    private String is_must;
    @Column(column = "name")
    private String name;
    /**
     * An int, so it has the same 2147483647 ceiling; the sample's 182735439 fits.
     */
    @Column(column = "video_size")
    private int video_size;
    @Column(column = "study_time")
    private int study_time;
    @Column(column = "videourl")
    private String videourl;
    @Column(column = "study_score")
    private int study_score;
    @Column(column = "video_progress")
    private int video_progress;
    @Column(column = "video_identify")
    private String video_identify;
    @Column(column = "video_over_identify")
    private String video_over_identify;
    /**
     * A primitive int, unlike the boxed Integer id in CourseInfoEntity, so it reads 0 rather than
     * null when unset.
     */
    @Column(column = "id")
    private int id;
    @Column(column = "study_status")
    private int study_status;
    @Column(column = "video_time")
    private int video_time;
    @Column(column = "alltime")
    private int alltime;
    /**
     * The column is named "couseid" while the field is named courseid, so where-clauses or raw SQL
     * against this table must use "couseid".
     */
    @Column(column = "couseid")
    private int courseid;
    @Column(column = "userid")
    private String userid;
    /**
     * Stored as a String rather than a number, unlike the status and progress columns.
     */
    @Column(column = "video_state")
    private String video_state;
    /**
     * Not among the sample fields above; it stays 0 until setTheory_time is called.
     */
    @Column(column = "theory_time")
    private int theory_time;

    public String getVideo_over_identify() {
        return video_over_identify;
    }

    public void setVideo_over_identify(String video_over_identify) {
        this.video_over_identify = video_over_identify;
    }

    public int getCourseid() {
        return courseid;
    }

    public void setCourseid(int courseid) {
        this.courseid = courseid;
    }

    public int getUnitid() {
        return unitid;
    }

    public void setUnitid(int unitid) {
        this.unitid = unitid;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public int getEdu_id() {
        return edu_id;
    }

    public void setEdu_id(int edu_id) {
        this.edu_id = edu_id;
    }

    public String getVideo_state() {
        return video_state;
    }

    public void setVideo_state(String video_state) {
        this.video_state = video_state;
    }

    public int getTheory_time() {
        return theory_time;
    }

    public void setTheory_time(int theory_time) {
        this.theory_time = theory_time;
    }

    public int getIds() {
        return ids;
    }

    public void setIds(int ids) {
        this.ids = ids;
    }

    public int getPlanid() {
        return planid;
    }

    public void setPlanid(int planid) {
        this.planid = planid;
    }

    /**
     * Takes an int here, whereas CourseInfoEntity keeps video_time as a String.
     */
    public void setVideo_time(int video_time) {
        this.video_time = video_time;
    }

    public void setCourse_id_time(int course_id_time) {
        this.course_id_time = course_id_time;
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

    public void setVideo_identify(String video_identify) {
        this.video_identify = video_identify;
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

    public void setVideo_progress(int video_progress) {
        this.video_progress = video_progress;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setAlltime(int alltime) {
        this.alltime = alltime;
    }

    public int getVideo_time() {
        return video_time;
    }

    public int getCourse_id_time() {
        return course_id_time;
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

    public String getVideo_identify() {
        return video_identify;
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

    public int getVideo_progress() {
        return video_progress;
    }

    public int getId() {
        return id;
    }

    public int getAlltime() {
        return alltime;
    }

    /**
     * Only courseid and name appear, so two rows that differ in other columns print alike.
     */
    @Override
    public String toString() {
        return "{" +
                "courseid=" + courseid +
                ", name='" + name + '}';
    }
}
