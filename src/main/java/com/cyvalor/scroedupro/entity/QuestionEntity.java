/*
 * Models a single question together with the user's state on it. Besides the question data it
 * holds answer state that callers update as the user works: myAnswer, currentPosition, index and
 * isFrist. Every accessor is a direct field read or write. The only logic is toString, which
 * reports just the answer state.
 */
package com.cyvalor.scroedupro.entity;

import java.util.List;

public class QuestionEntity {
    /**
     * The list passed to setItem is kept by reference, so getItem returns that same list. Changes
     * made through the caller's list or the returned one show up in both, and an unset item reads
     * null.
     */
    private List<String> item;
    private String exam_type;
    private int course_id;
    /**
     * true_answer and myAnswer are both Strings, so a caller checking a reply compares the two
     * texts; this class does no comparison or scoring itself.
     */
    private String true_answer;
    private String is_open;
    private int num;
    private String remark;
    private String planlist;
    private String myAnswer;//用户选择的答案
    private String currentPosition;//当前题目的位置
    private String type;
    private int eduid;
    private int score;
    private int edutypeid;
    private String img_url;
    private String name;
    private int id;
    private int plan_id;
    /**
     * isFrist is the one field with a non-default start. Every new instance begins true, while all
     * other fields begin null or 0 until set, and only setFrist(false) clears it.
     */
    private boolean isFrist = true;

    private int index;

    public String getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(String currentPosition) {
        this.currentPosition = currentPosition;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    /**
     * category is declared below its accessors, which Java allows; they read and write it like any
     * other field.
     */
    private int category;

    public String getMyAnswer() {
        return myAnswer;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setMyAnswer(String myAnswer) {
        this.myAnswer = myAnswer;
    }

    public void setExam_type(String exam_type) {
        this.exam_type = exam_type;
    }

    public void setCourse_id(int course_id) {
        this.course_id = course_id;
    }

    public void setTrue_answer(String true_answer) {
        this.true_answer = true_answer;
    }

    public void setIs_open(String is_open) {
        this.is_open = is_open;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setPlanlist(String planlist) {
        this.planlist = planlist;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setEduid(int eduid) {
        this.eduid = eduid;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setEdutypeid(int edutypeid) {
        this.edutypeid = edutypeid;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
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

    public String getExam_type() {
        return exam_type;
    }

    public int getCourse_id() {
        return course_id;
    }

    public String getTrue_answer() {
        return true_answer;
    }

    public String getIs_open() {
        return is_open;
    }

    public int getNum() {
        return num;
    }

    public String getRemark() {
        return remark;
    }

    public String getPlanlist() {
        return planlist;
    }

    public String getType() {
        return type;
    }

    public int getEduid() {
        return eduid;
    }

    public int getScore() {
        return score;
    }

    public int getEdutypeid() {
        return edutypeid;
    }

    public String getImg_url() {
        return img_url;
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

    public boolean isFrist() {
        return isFrist;
    }

    public void setFrist(boolean isFrist) {
        this.isFrist = isFrist;
    }

    public void setItem(List<String> item) {
        this.item = item;
    }

    public List<String> getItem() {
        return item;
    }

    /**
     * Only myAnswer, true_answer and currentPosition appear in the result, so fields such as id
     * and score are left out, and a null among the three prints as the text null.
     */
    @Override
    public String toString() {
        return "{" +
                " myAnswer='" + myAnswer +
                ",true_answer=" + true_answer +
                ", currentPosition=" + currentPosition +
                "}";
    }
}
