/*
 * startCheck launches a background thread that does nothing except sleep in 3-second steps while
 * isNotRegist is true. stopCheck clears the flag, and the thread then ends after its current sleep
 * finishes. Each startCheck creates a new thread and replaces the reference to the previous one.
 */
package com.cyvalor.scroedupro.util;

/**
 * @description 设备指纹校验
 */
public class CheckDeviceTokenUtil {
    public final String TAG = "EDriveStudent";
    private boolean isNotRegist;
    private static CheckDeviceTokenUtil checkDeviceToken;
    //单例
    public static CheckDeviceTokenUtil getInstance(){
        if(checkDeviceToken == null){
            checkDeviceToken = new CheckDeviceTokenUtil();
        }
        return checkDeviceToken;
    }
    public CheckDeviceTokenUtil(){

    }
    private DeviceTokenThread mThread;
    public void startCheck(){
        mThread = new DeviceTokenThread();
        // The flag is set before start so that the new thread's first loop test sees true.
        isNotRegist = true;
        mThread.start();
    }
    public void stopCheck(){
        isNotRegist = false;
    }
    public void resetDeviceTokenToken(String deviceToken){

    }
    class DeviceTokenThread extends Thread{
        @Override
        public void run() {
            while (isNotRegist){
                try {
                    // An interrupt is only printed; the loop keeps running until the flag is
                    // cleared.
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
