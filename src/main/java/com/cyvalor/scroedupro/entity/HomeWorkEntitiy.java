/*
 * Plain holder for one homework item (id, course_id, question count, a study value and a name),
 * set and read without checks. Unset ints read 0 and name reads null.
 */
package com.cyvalor.scroedupro.entity;

public class HomeWorkEntitiy {
    private int id;
    private int course_id;
    private int questions_num;
    /**
     * An int whose values this class does not interpret; the caller decides what they mean.
     */
    private int study;
    private String name;


    public void setId(int id) {
        this.id = id;
    }

    public void setCourse_id(int course_id) {
        this.course_id = course_id;
    }

    public void setQuestions_num(int questions_num) {
        this.questions_num = questions_num;
    }

    public void setStudy(int study) {
        this.study = study;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public int getCourse_id() {
        return course_id;
    }

    public int getQuestions_num() {
        return questions_num;
    }

    public int getStudy() {
        return study;
    }

    public String getName() {
        return name;
    }
}
