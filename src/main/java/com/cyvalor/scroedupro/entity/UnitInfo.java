package com.cyvalor.scroedupro.entity;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

import java.util.List;

/**
 * 课程单元(章节)，data_course 的一项；本地库存 unitid/userid/course_id/course_name
 * courseList 不入库，由 DbService 按 unitid 重新填充
 */
@Table(name = "UnitInfo")
public class UnitInfo {
    // 本地自增主键，JSON 不填(无 setter)，保存时为空即插入
    @Column(column = "id")
    private Integer id;
    @Column(column = "unitid")
    private int unitid;
    @Column(column = "userid")
    private String userid;
    @Column(column = "course_id")
    private int course_id;
    @Column(column = "course_name")
    private String course_name;

    private List<CourseInfoEntity> courseList;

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

    public int getCourse_id() {
        return course_id;
    }

    public void setCourse_id(int course_id) {
        this.course_id = course_id;
    }

    public String getCourse_name() {
        return course_name;
    }

    public void setCourse_name(String course_name) {
        this.course_name = course_name;
    }

    public List<CourseInfoEntity> getCourseList() {
        return courseList;
    }

    public void setCourseList(List<CourseInfoEntity> courseList) {
        this.courseList = courseList;
    }
}
