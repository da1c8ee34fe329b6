/*
 * Keeps every registered activity in one static stack, oldest first and the most recently added
 * last; that last entry is treated as the current activity. The stack is created lazily by
 * addActivity, so each reader first checks it for null. The finish methods remove an activity from
 * the stack and call finish on it. AppExit finishes everything and then ends the process.
 */
package com.cyvalor.scroedupro.util;

import android.app.Activity;

import java.util.Iterator;
import java.util.Stack;

/**
 * @description  Activity堆栈管理类
 */
public class AppManager {
    /**
     * Static, so it is shared by the single instance and survives if that instance is dropped.
     */
    private static Stack<Activity> activityStack;
    private static AppManager instance;
    private AppManager(){

    }

    /**
     * 单一实例
     */
    public static AppManager getAppManagerInstance(){
        if (instance == null) {
            // The second null check inside the lock stops two threads that both saw null from each
            // creating an instance.
            synchronized (Object.class){
                if(instance==null){
                    instance = new AppManager();
                }
            }
        }
        return instance;
    }

    /**
     * 添加Activity到堆栈
     */
    public void addActivity(Activity activity){
        if (activityStack == null) {
            activityStack = new Stack<Activity>();
        }
        // Removing first means an activity is held at most once, and re-adding it moves it to the
        // top; for example [A, B] plus A gives [B, A].
        if(activityStack!=null && activityStack.contains(activity)) {
            activityStack.remove(activity);         //如果该Activity已经存在堆中,则把它移除
        }
        activityStack.add(activity);                //添加进堆栈
    }

    /**
     * 获取当前Activity（堆栈中最后一个压入的）
     */
    public Activity getCurrentActivity(){
        //查找最后一个添加到堆栈中的Activity
        if (activityStack != null && !activityStack.isEmpty()){
            return activityStack.lastElement();
        }
        return null;
    }

    /**
     * 结束当前Activity（堆栈中最后一个压入的）
     */
    public void finishActivity(){
        //结束最后一个添加到堆栈中的Activity
        if (activityStack != null && !activityStack.isEmpty()){
            finishActivity(activityStack.lastElement());
        }

    }

    /**
     * 结束指定的Activity
     */
    private void finishActivity(Activity activity){
        // An activity that is already finishing is neither removed from the stack nor finished
        // again.
        if (activity != null && !activity.isFinishing()){
            activityStack.remove(activity);
            activity.finish();
        }
    }

    /**
     * 结束指定类名的Activity
     */
    public void finishActivity(Class<?> cls){
        if (activityStack != null && !activityStack.isEmpty()){
            for (Activity activity : activityStack){
                // Matches the exact class only, so subclasses are not found, and only the oldest
                // match is finished; returning right after the removal also avoids continuing a
                // for-each over a stack that has just changed.
                if (activity.getClass().equals(cls)){
                    finishActivity(activity);
                    return;
                }
            }
        }
    }

    /**
     * 结束所有Activity
     */
    public void finishAllActivity() {
        if (activityStack!=null && !activityStack.isEmpty()){
            // The loop only calls finish and does not remove, so indexing stays valid; the stack
            // is emptied in one step afterwards.
            for (int i = 0; i <activityStack.size(); i++) {
                if (activityStack.get(i) != null) {
                    activityStack.get(i).finish();
                }
            }
            activityStack.clear();
        }
    }

    /**
     * 通过寻找获取指定的Activity的实例
     */
    public Activity getAcivity(Class<?> cls) {
        if(activityStack != null){
            for (Activity activity : activityStack) {
                if (activity.getClass().equals(cls)) {
                    return activity;
                }
            }
        }
        return null;
    }
    //退出程序
    public void AppExit(){
        try {
            finishAllActivity();        //移除所有activity
            System.gc();                //垃圾回收
            System.runFinalization();
            // Exit status 0 ends the whole process; any exception before this point is swallowed.
            System.exit(0);
        } catch (Exception e) {
            String msg = e.getMessage();
        }
    }
}
