/*
 * Polls the CHECKONLINE endpoint on a background thread and reports each answer through
 * LoginCheckCallback. setContext with flag true interrupts any running thread, resets both loop
 * flags and starts a new one; stopCheck clears the flags and interrupts the thread. The thread
 * reads token and context from fields on every round, so they must be set before it starts. The
 * loop ends only when keepChecking is false or when the thread is interrupted during its sleep.
 */
package com.cyvalor.scroedupro.util;

import android.content.Context;

import com.cyvalor.scroedupro.service.DataService;

import java.util.List;
import java.util.Timer;

import org.apache.http.NameValuePair;

/**
 * @description 登录状态校验
 */
public class CheckLoginUtil {
    public final String TAG = "JXJY";
    /**
     * A Thread can be started only once, so startCheck needs thread to be a new, unstarted
     * instance, as set by setContext(Context) or after stopCheck.
     */
    private MyThread thread;
    private Timer timer;
    private boolean isContinue;
    private String token;
    private Context context;
    //true登录校验接口  false退出校验接口
    private Boolean flag;
    /**
     * isContinue is rewritten by the loop itself, so only keepChecking (or an interrupt) reliably ends it.
     * stopCheck clears both.
     */
    private Boolean keepChecking;
    /**
     * May be null; responses are then dropped.
     */
    private LoginCheckCallback checkCallback;
    public interface LoginCheckCallback{
        void callback(boolean b,String message);
    }
    private static CheckLoginUtil checkLoginUtil;
    public static CheckLoginUtil getInstance(){
        if(checkLoginUtil == null){
            checkLoginUtil = new CheckLoginUtil();
        }
        return checkLoginUtil;
    }
    public CheckLoginUtil(){
        isContinue = true;
        flag = false;
        keepChecking = true;
        token = "";
    }
    public void startCheck(String token){
        if(thread==null){
            thread = new MyThread();
        }
        this.token = token;
        thread.start();
    }
    private void checkIsLogInSomeWhere(String token, Context context){
        List<NameValuePair> params = DataService.checkonline();
        HttpUtilsImpl httpUtils = new HttpUtilsImpl(params);    //发送服务器
        httpUtils.sendPost(Constant.CHECKONLINE, token, context, new HttpUtilsImpl.ResponseCallBack() {
            @Override
            protected void onstart() {

            }

            @Override
            protected void response(String result) {
                Integer code = DataUtil.getIntegerData(result,"code");
                // getIntegerData returns 0 when the key is missing or the text cannot be parsed,
                // so those cases also report true here.
                if(code==0){
                    String msg = DataUtil.getStringData(result,"msg");
                    if(checkCallback!=null) {
                        checkCallback.callback(true,msg);
                    }
                }else {
                    if(checkCallback!=null) {
                        checkCallback.callback(false,"");
                    }
                }
            }

            @Override
            protected void fail(String e) {
                super.fail(e);
            }
        });
    }
    public void stopCheck(){
        try {
            isContinue = false;
            keepChecking = false;
            if(thread!=null && !thread.isInterrupted()){
                thread.interrupt();
            }
            thread = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void setContext(Context context){
        // Replaces the thread without interrupting the old one or starting the new one; startCheck
        // starts it later.
        thread = new MyThread();
        this.context = context;
    }
    public void setContext(Context context,Boolean flag,String token){
        // Set before the new thread starts, so its first check already uses them (and the loop
        // flags below, so a thread started after stopCheck does not end at once).
        this.context = context;
        this.flag = flag;
        this.token = token;
        if(flag){
            if(thread!=null && !thread.isInterrupted()){
                thread.interrupt();
            }
            thread = null;
            // The thread was just set to null, so this check always creates a new thread.
            if(thread== null) {
                thread = new MyThread();
            }
            isContinue = true;
            keepChecking =true;
            thread.start();
        }
    }
    public void setCheckCallback(LoginCheckCallback checkCallback) {
        this.checkCallback = checkCallback;
    }
    private class MyThread extends Thread{
        private int intervalTime;
        @Override
        public void run() {
            // Thread.run does nothing for a subclass built without a Runnable.
            super.run();
            while (isContinue && keepChecking){
                // isContinue is false during each check and sleep and set back to true afterwards,
                // so only keepChecking, set to false by stopCheck, ends the loop from outside.
                isContinue = false;
                checkIsLogInSomeWhere(token,context);
                try {
                    // The cast applies before the multiply: Math.random()*4+5 lies in [5, 9) and
                    // truncates to 5 to 8 minutes, giving 300 to 480 seconds; for example 0.6
                    // gives 7.4, then 7, then 420 s.
                    intervalTime = (int) (Math.random()*4+5) * 60;
                    // An interrupt (stopCheck, or setContext starting a new thread in its place)
                    // ends this thread, so only one thread polls.
                    sleep(intervalTime*1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
                isContinue = true;
            }
        }
    }
}
