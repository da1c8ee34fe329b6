/*
 * Maps one row of the CourseInfoEntity table through xUtils annotations, where each @Column names
 * the column its field is stored in. The fields centre on a user and a course unit and cover video
 * data, study progress and timing counters. Apart from id, every field is a primitive int or a
 * String, so unset ints read 0 and unset strings read null. The accessors are plain, and toString
 * reports only four fields.
 */
package com.cyvalor.scroedupro.entity;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "CourseInfoEntity")
public class CourseInfoEntity {

    /**
     * unitid and userid sit outside the sample block but are ordinary columns like the rest.
     */
    @Column(column = "unitid")
    private int unitid;
    @Column(column = "userid")
    private String userid;


    /**
     * video_time : 127
     * analyze :
     * local_store_time : 127
     * video_identify :
     * subjectid : 5
     * study_status : 0
     * study_times : 727
     * addtime : 1477385450
     * video_size : 60523264
     * video_over_identify :
     * unitid : 5
     * name : 长度单位
     * video_progress : 0
     * start_times: 1477385450
     * over_times: 14779213450
     * study_time_progress : 1267
     * courseid : 4
     * alltime : 136
     */

    @Column(column = "videourl")
    private String videourl;
    /**
     * A String here, while CourseInfoEntityNew stores video_time as an int, so copying a value
     * between the two classes needs conversion.
     */
    @Column(column = "video_time")
    private String video_time;

    @Column(column = "local_store_time")
    private int local_store_time;
    @Column(column = "video_identify")
    private String video_identify;

    @Column(column = "study_status")
    private int study_status;
    @Column(column = "study_times")
    private int study_times;

    /**
     * study_time is a column of its own, separate from study_times and study_time_progress.
     */
    @Column(column = "study_time")
    private int study_time;


    @Column(column = "courseid")
    private int courseid;
    /**
     * An int, so a value above 2147483647 cannot be stored; the sample's 60523264 fits.
     */
    @Column(column = "video_size")
    private int video_size;
    @Column(column = "video_over_identify")
    private String video_over_identify;
    @Column(column = "name")
    private String name;
    @Column(column = "video_progress")
    private int video_progress;
    @Column(column = "study_time_progress")
    private int study_time_progress;
    @Column(column = "alltime")
    private int alltime;
    /**
     * A boxed Integer, so unlike the int columns it can be null, for example before any value is
     * assigned.
     */
    @Column(column = "id")
    private Integer id;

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

    public void setVideo_time(String video_time) {
        this.video_time = video_time;
    }

    public void setLocal_store_time(int local_store_time) {
        this.local_store_time = local_store_time;
    }


    public void setStudy_time(int study_time) {
        this.study_time = study_time;
    }

    public void setVideo_identify(String video_identify) {
        this.video_identify = video_identify;
    }


    public void setStudy_status(int study_status) {
        this.study_status = study_status;
    }

    public void setStudy_times(int study_times) {
        this.study_times = study_times;
    }



    public void setVideo_size(int video_size) {
        this.video_size = video_size;
    }


    public void setVideourl(String videourl) {
        this.videourl = videourl;
    }

    public void setVideo_over_identify(String video_over_identify) {
        this.video_over_identify = video_over_identify;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setVideo_progress(int video_progress) {
        this.video_progress = video_progress;
    }

    public void setStudy_time_progress(int study_time_progress) {
        this.study_time_progress = study_time_progress;
    }


    public void setAlltime(int alltime) {
        this.alltime = alltime;
    }



    public String getVideo_time() {
        return video_time;
    }

    public int getLocal_store_time() {
        return local_store_time;
    }

    public int getStudy_time() {
        return study_time;
    }

    public String getVideo_identify() {
        return video_identify;
    }

    public int getStudy_status() {
        return study_status;
    }

    public int getStudy_times() {
        return study_times;
    }


    public int getVideo_size() {
        return video_size;
    }


    public String getVideourl() {
        return videourl;
    }

    public String getVideo_over_identify() {
        return video_over_identify;
    }

    public String getName() {
        return name;
    }

    public int getVideo_progress() {
        return video_progress;
    }

    public int getStudy_time_progress() {
        return study_time_progress;
    }


    public int getAlltime() {
        return alltime;
    }

    /**
     * May return null, and unboxing that null into an int throws NullPointerException.
     */
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public int getCourseid() {
        return courseid;
    }

    public void setCourseid(int courseid) {
        this.courseid = courseid;
    }

    /**
     * Prints only id, courseid, userid and study_time_progress, and a null id prints as id=null.
     */
    @Override
    public String toString() {
        return "CourseInfoEntity{" +
                "id=" + id +
                ", courseid=" + courseid +
                ",userid==" + userid +
                ", study_time_progress=" + study_time_progress +
                '}';
    }
}
