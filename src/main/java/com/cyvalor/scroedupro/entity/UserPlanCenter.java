/*
 * Describes one plan a user holds, combining payment, schedule, progress and feature-switch
 * fields. Every accessor reads or writes a single field directly. None checks values or derives
 * one field from another, so study_time_progress, alltime and bfb are each stored as given rather
 * than computed from each other. toString gives a text dump of most fields.
 */
package com.cyvalor.scroedupro.entity;

public class UserPlanCenter {

    /**
     * pay_state and flag are ints with no range checks; both read 0 until set, the same as an
     * explicit 0.
     */
    private int pay_state;
    private int course_id;
    private int user_plan_id;
    private String coursename;
    private String group_name;
    /**
     * start_time and end_time are longs and dates is an int. Nothing here checks that end_time is
     * after start_time or that dates matches the gap between them.
     */
    private long end_time;
    private int dates;
    /**
     * pay_money and theory_time are Strings, so a caller that needs them as numbers must parse
     * them and handle null.
     */
    private String pay_money;
    private String theory_time;
    private String plan_name;
    private String picurl;//方案图片
    /**
     * The switches analog_open, eaxm_open, yuyue_exam_open and practice_open are Strings, so
     * callers test them by comparing text, and an unset switch reads null rather than false.
     */
    private String analog_open;//是否开放模拟练习
    private long start_time;
    private String eaxm_open;//是否开放模拟考试
    private String yuyue_exam_open;//是否开放考试预约
    private int study_time_progress;//学习时间进度
    private int plan_id;//对应的方案id
    private int alltime;//全部时间
    private int flag;
    /**
     * bfb is a double starting at 0.0, and this class does not limit it to any range.
     */
    private double bfb;//百分比
    private String practice_open;//是否开通我的练习
    /**
     * A new instance starts with is_two at 0, the "no" case in the comment above.
     */
    private int is_two;/*是否为两阶段（0:为否，1：为是）*/

    public int getIs_two() {
        return is_two;
    }

    public void setIs_two(int is_two) {
        this.is_two = is_two;
    }

    public String getPractice_open() {
        return practice_open;
    }

    public void setPractice_open(String practice_open) {
        this.practice_open = practice_open;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setPay_state(int pay_state) {
        this.pay_state = pay_state;
    }

    public void setCourse_id(int course_id) {
        this.course_id = course_id;
    }

    public void setUser_plan_id(int user_plan_id) {
        this.user_plan_id = user_plan_id;
    }

    public void setCoursename(String coursename) {
        this.coursename = coursename;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public long getEnd_time() {
        return end_time;
    }

    public void setEnd_time(long end_time) {
        this.end_time = end_time;
    }

    public long getStart_time() {
        return start_time;
    }

    public void setStart_time(long start_time) {
        this.start_time = start_time;
    }

    public void setDates(int dates) {
        this.dates = dates;
    }

    public void setPay_money(String pay_money) {
        this.pay_money = pay_money;
    }

    public void setTheory_time(String theory_time) {
        this.theory_time = theory_time;
    }

    public void setPlan_name(String plan_name) {
        this.plan_name = plan_name;
    }

    public void setPicurl(String picurl) {
        this.picurl = picurl;
    }

    public void setAnalog_open(String analog_open) {
        this.analog_open = analog_open;
    }

    public void setEaxm_open(String eaxm_open) {
        this.eaxm_open = eaxm_open;
    }

    public void setYuyue_exam_open(String yuyue_exam_open) {
        this.yuyue_exam_open = yuyue_exam_open;
    }

    public void setStudy_time_progress(int study_time_progress) {
        this.study_time_progress = study_time_progress;
    }

    public void setPlan_id(int plan_id) {
        this.plan_id = plan_id;
    }

    public void setAlltime(int alltime) {
        this.alltime = alltime;
    }

    public int getPay_state() {
        return pay_state;
    }

    public int getCourse_id() {
        return course_id;
    }

    public int getUser_plan_id() {
        return user_plan_id;
    }

    public String getCoursename() {
        return coursename;
    }

    public String getGroup_name() {
        return group_name;
    }

    public int getDates() {
        return dates;
    }

    public String getPay_money() {
        return pay_money;
    }

    public String getTheory_time() {
        return theory_time;
    }

    public String getPlan_name() {
        return plan_name;
    }

    public String getPicurl() {
        return picurl;
    }

    public String getAnalog_open() {
        return analog_open;
    }

    public String getEaxm_open() {
        return eaxm_open;
    }

    public String getYuyue_exam_open() {
        return yuyue_exam_open;
    }

    public int getStudy_time_progress() {
        return study_time_progress;
    }

    public int getPlan_id() {
        return plan_id;
    }

    public int getAlltime() {
        return alltime;
    }

    public double getBfb() {
        return bfb;
    }

    public void setBfb(double bfb) {
        this.bfb = bfb;
    }

    /**
     * Strings are listed in single quotes and numbers bare, so coursename "Math" with end_time 0
     * prints as coursename='Math' and end_time=0, and a null String prints as 'null'. flag,
     * practice_open and is_two are not included, so any field meant to show up here must be added
     * to this method by hand.
     */
    @Override
    public String toString() {
        return "UserPlanCenter{" +
                "pay_state=" + pay_state +
                ", course_id=" + course_id +
                ", user_plan_id=" + user_plan_id +
                ", coursename='" + coursename + '\'' +
                ", group_name='" + group_name + '\'' +
                ", end_time=" + end_time +
                ", dates=" + dates +
                ", pay_money='" + pay_money + '\'' +
                ", theory_time='" + theory_time + '\'' +
                ", plan_name='" + plan_name + '\'' +
                ", picurl='" + picurl + '\'' +
                ", analog_open='" + analog_open + '\'' +
                ", start_time=" + start_time +
                ", eaxm_open='" + eaxm_open + '\'' +
                ", yuyue_exam_open='" + yuyue_exam_open + '\'' +
                ", study_time_progress=" + study_time_progress +
                ", plan_id=" + plan_id +
                ", alltime=" + alltime +
                ", bfb=" + bfb +
                '}';
    }
}
