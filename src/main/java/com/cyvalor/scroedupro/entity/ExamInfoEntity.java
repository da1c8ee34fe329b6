/*
 * Holds one exam summary: the current score and time next to the last score and time, a pass
 * score, a question count, and the user's and plan's display text. All numbers are ints with no
 * validation, so an unset value and a stored 0 read the same.
 */
package com.cyvalor.scroedupro.entity;

public class ExamInfoEntity {
    /**
     * exam_time_last and exam_score_last mirror exam_time and exam_score below, and each has its
     * own setter and getter.
     */
    private int exam_time_last;
    private int exam_score_last;

    private int exam_score;
    private int pass_score;
    private String user_realname;
    private int exam_time;
    private int ques_count;
    /**
     * Kept as a String with no format check; the class only stores and returns it.
     */
    private String user_photo;
    private String plan_name;

    public void setExam_score_last(int exam_score_last) {
        this.exam_score_last = exam_score_last;
    }

    public void setExam_score(int exam_score) {
        this.exam_score = exam_score;
    }

    public void setPass_score(int pass_score) {
        this.pass_score = pass_score;
    }

    public void setUser_realname(String user_realname) {
        this.user_realname = user_realname;
    }

    public void setExam_time(int exam_time) {
        this.exam_time = exam_time;
    }

    public void setQues_count(int ques_count) {
        this.ques_count = ques_count;
    }

    public void setUser_photo(String user_photo) {
        this.user_photo = user_photo;
    }

    public void setPlan_name(String plan_name) {
        this.plan_name = plan_name;
    }

    public int getExam_time_last() {
        return exam_time_last;
    }

    /**
     * This setter sits beside its getter rather than with the other setters, but behaves like
     * them.
     */
    public void setExam_time_last(int exam_time_last) {
        this.exam_time_last = exam_time_last;
    }

    public int getExam_score_last() {
        return exam_score_last;
    }

    public int getExam_score() {
        return exam_score;
    }

    public int getPass_score() {
        return pass_score;
    }

    public String getUser_realname() {
        return user_realname;
    }

    public int getExam_time() {
        return exam_time;
    }

    public int getQues_count() {
        return ques_count;
    }

    public String getUser_photo() {
        return user_photo;
    }

    public String getPlan_name() {
        return plan_name;
    }
}
