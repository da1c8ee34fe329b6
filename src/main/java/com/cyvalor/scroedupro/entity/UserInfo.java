/*
 * Holds a user's profile and study figures as plain fields, each with a getter and setter and
 * nothing else.
 */
package com.cyvalor.scroedupro.entity;

import com.lidroid.xutils.db.annotation.Table;

@Table(name = "UserInfo")
public class UserInfo {

    private String idcard;
    /**
     * sexs is an int whose values are not checked here.
     */
    private int sexs;
    private String photo;
    private String real_name;
    private String tel;
    private int id;
    private String idcard_addr;
    /**
     * bfb is a double that starts at 0.0 and is stored as given, with no range check.
     */
    private double bfb;
    /**
     * is_exam and exam_score are ints defaulting to 0, so an unset value cannot be told apart from
     * a stored 0.
     */
    private int is_exam;
    private String codeCore;
    /**
     * theory_time is a String while start_time and end_time are longs. The two longs can be
     * compared directly as numbers, but theory_time must be parsed first.
     */
    private String theory_time;
    private long end_time;
    private long start_time;
    private String birthday;
    private String plan_name;
    private int exam_score;

    public int getExam_score() {
        return exam_score;
    }

    public void setExam_score(int exam_score) {
        this.exam_score = exam_score;
    }

    public String getPlan_name() {
        return plan_name;
    }

    public void setPlan_name(String plan_name) {
        this.plan_name = plan_name;
    }

    public long getStart_time() {
        return start_time;
    }

    public void setStart_time(long start_time) {
        this.start_time = start_time;
    }

    public long getEnd_time() {
        return end_time;
    }

    public void setEnd_time(long end_time) {
        this.end_time = end_time;
    }

    public String getTheory_time() {
        return theory_time;
    }

    public void setTheory_time(String theory_time) {
        this.theory_time = theory_time;
    }

    public String getCodeCore() {
        return codeCore;
    }

    public void setCodeCore(String codeCore) {
        this.codeCore = codeCore;
    }

    public int getIs_exam() {
        return is_exam;
    }

    public void setIs_exam(int is_exam) {
        this.is_exam = is_exam;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }

    public void setSexs(int sexs) {
        this.sexs = sexs;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIdcard_addr(String idcard_addr) {
        this.idcard_addr = idcard_addr;
    }

    public String getIdcard() {
        return idcard;
    }

    public int getSexs() {
        return sexs;
    }

    public String getPhoto() {
        return photo;
    }

    public String getReal_name() {
        return real_name;
    }

    public String getTel() {
        return tel;
    }

    public int getId() {
        return id;
    }

    public String getIdcard_addr() {
        return idcard_addr;
    }

    public double getBfb() {
        return bfb;
    }

    public void setBfb(double bfb) {
        this.bfb = bfb;
    }
}
