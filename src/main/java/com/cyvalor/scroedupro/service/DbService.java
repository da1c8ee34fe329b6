/*
 * Stores and reads cached unit, course and screen-size records in a local SQLite database through
 * xUtils DbUtils. Every method gets its handle from DbUtils.create(context) and catches
 * DbException itself. On that error it prints the stack trace and returns false, null, or the list
 * built so far instead of throwing. saveUnit clears the stored units and courses before writing
 * new ones. The read methods filter courses by userid, unitid and study_status, and getUnitList
 * and getUnitListByStudyStatus attach the matching courses to each unit they load.
 */
package com.cyvalor.scroedupro.service;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.cyvalor.scroedupro.entity.CourseInfoEntity;
import com.cyvalor.scroedupro.entity.ScreenInfo;
import com.cyvalor.scroedupro.entity.UnitInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * DB数据库服务
 *
 */
public class DbService {
	
	/**
	 * 保存unit 信息
	 * @param context
	 * @param unitList
	 * @return boolean
	 */
	public static boolean saveUnit(Context context, List<UnitInfo> unitList){
		// deleteAll has no where clause, so rows for every user are removed, not only those being
		// replaced. The tableIsExist checks skip the delete when a table does not exist yet.
		DbUtils db = DbUtils.create(context);
		try {
			if (db.tableIsExist(UnitInfo.class)) {
				db.deleteAll(UnitInfo.class);
			}
			if (db.tableIsExist(CourseInfoEntity.class)) {
				db.deleteAll(CourseInfoEntity.class);
			}
			// Units are written before their courses. If this throws, false is returned with the
			// old rows already deleted.
			db.saveOrUpdateAll(unitList);
			// Every unit's courses are saved; one that fails makes the result false. Only
			// DbException is caught, so any unchecked exception goes on to the caller.
			boolean saved = true;
			for(UnitInfo unit : unitList){
				saved = saveCourse(context, unit.getCourseList()) && saved;
			}
			return saved;
		} catch (DbException e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * 保存course 信息
	 * @param context
	 * @param courseList
	 * @return boolean
	 */
	public static boolean saveCourse(Context context, List<CourseInfoEntity> courseList){
		DbUtils db = DbUtils.create(context);
		try {
			// Writes without clearing anything first; a DbException is reported as false.
			db.saveOrUpdateAll(courseList);
			return true;
		} catch (DbException e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * 获取某个课程信息实体
	 * @param context
	 * @param courseid
	 * @param userId
	 * @return CourseInfoEntity 实体
	 */
	public static CourseInfoEntity getCourseInfoEntity(Context context, String courseid, String userId){
		DbUtils db = DbUtils.create(context);
		try {
			// If no row matches both courseid and userid, this falls back to the first course
			// stored for that user, so the result can be a different course. For example, an
			// absent courseid "99" returns whichever course findFirst yields first for the user.
			// The result is null only when the user has none or on error.
			CourseInfoEntity course = db.findFirst(Selector.from(CourseInfoEntity.class).where("courseid","=",
					courseid).and("userid","=",userId));
			if (null == course) {
				course = db.findFirst(Selector.from(CourseInfoEntity.class).where("userid","=",userId));
			}
			return course;
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * 获取unit列表
	 * @param context
	 * @return List<UnitInfo>
	 */
	public static List<UnitInfo> getUnitList(Context context, String userId){
		DbUtils db = DbUtils.create(context);
		List<UnitInfo> list = null;
		try {
			// Each unit then gets its courses through a separate query. A failed course query
			// leaves that unit's list null, because getCourseList handles its own error.
			list = db.findAll(Selector.from(UnitInfo.class).where("userid","=", userId));
			if (null != list && list.size() > 0) {
				for(UnitInfo unit : list){
					unit.setCourseList(getCourseList(context, userId, unit.getUnitid()));
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}
	/**
	 * 获取course列表
	 * @param context
	 * @param unitid
	 * @return List<CourseInfoEntity>
	 */
	public static List<CourseInfoEntity> getCourseList(Context context, String userId, int unitid){
		DbUtils db = DbUtils.create(context);
		List<CourseInfoEntity> list = null;
		try {
			// Returns null, not an empty list, when the query fails.
			list = db.findAll(Selector.from(CourseInfoEntity.class).where("userid","=",userId).and("unitid",
					"=", unitid));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}
	/**
	 * 获取unit列表
	 * @param context
	 * @param userId
	 * @param status 学习状态
	 * @return List<UnitInfo>
	 */
	public static List<UnitInfo> getUnitListByStudyStatus(Context context, String userId, int status){
		DbUtils db = DbUtils.create(context);
		// Starts as an empty list so callers get a non-null result even on error. Units with no
		// course at the given status are left out.
		List<UnitInfo> list = new ArrayList<UnitInfo>();
		try {
			List<UnitInfo> tmpUnitList = db.findAll(Selector.from(UnitInfo.class).where("userid","=", userId));
			if (null != tmpUnitList && tmpUnitList.size() > 0) {
				for(UnitInfo unit : tmpUnitList){
					List<CourseInfoEntity> courseList = getCourseListByStudyStatus(context, userId, unit.getUnitid(), status);
					if (null != courseList && courseList.size() > 0) {
						unit.setCourseList(courseList);
						list.add(unit);
					}
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}
	/**
	 * 根据学习状态获取到一个课程实体
	 * @param context
	 * @param userId
	 * @param studyStatus 学习状态
	 * @return CourseInfoEntity
	 */
	public static CourseInfoEntity getCourseInfo(Context context, String userId, int studyStatus){
		DbUtils db = DbUtils.create(context);
		try {
			// Only the first matching row is used, in whatever order the query returns them.
			List<CourseInfoEntity> list = db.findAll(Selector.from(CourseInfoEntity.class).where("userid","=",userId).and("study_status",
					"=", studyStatus));
			if (null != list && list.size() > 0) {
				return list.get(0);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * 获取course列表
	 * @param context
	 * @param unitid
	 * @return List<CourseInfoEntity>
	 */
	public static List<CourseInfoEntity> getCourseListByStudyStatus(Context context, String userId, int unitid, int studyStatus){
		DbUtils db = DbUtils.create(context);
		List<CourseInfoEntity> list = null;
		try {
			list = db.findAll(Selector.from(CourseInfoEntity.class).where("userid", "=", userId)
					.and("unitid", "=", unitid)
					.and("study_status", "=", studyStatus));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}
	/**
	 * 保存屏幕信息
	 * @param context
	 * @param screeninfo
	 * @return boolean
	 */
	public static boolean saveScreen(Context context, ScreenInfo screeninfo){
		DbUtils db = DbUtils.create(context);
		try {
			// Clears the table first so that one ScreenInfo row remains. If save fails after the
			// delete, the table is left empty and false is returned.
			db.deleteAll(ScreenInfo.class);
			db.save(screeninfo);
			return true;
		} catch (DbException e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * 获取屏幕大小信息
	 * @param context
	 * @return ScreenInfo
	 */
	public static ScreenInfo getScreen(Context context){
		DbUtils db = DbUtils.create(context);
		ScreenInfo info = null;
		try {
			// Null when nothing has been saved yet or on error.
			info = db.findFirst(ScreenInfo.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return info;
	}
	/**
	 * 更新学习状态和学习进度
	 * @param context
	 * @param course
	 * @return boolean
	 */
	public static boolean updateCoursePosition(Context context, CourseInfoEntity course){
		DbUtils db = DbUtils.create(context);
		try {
			// Only study_status and study_time_progress change. The where clause matches courseid
			// alone, so rows for every user with that courseid are updated.
			db.execNonQuery("update CourseInfoEntity set study_status=" + course.getStudy_status() + ",study_time_progress="
					+ course.getStudy_time_progress() + " where courseid=" + course.getCourseid());
			return true;
		} catch (DbException e) {
			e.printStackTrace();
		}
		return false;
	}

}
