/*
 * Checks the server for a newer app version, offers it in a dialog, downloads the APK and hands it
 * to the system installer. checkVersion stores a newer version in mVersion and mFileName before
 * showUpdateDialog runs. The update button's listener then opens the progress dialog and calls
 * download, whose success callback calls installApk. The fields carry this state between the
 * asynchronous callbacks. A forced update (forceupdate == 1) turns the cancel button into an exit
 * from the app.
 */
package com.cyvalor.scroedupro.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.cyvalor.scroedupro.R;
import com.cyvalor.scroedupro.dialog.MyDownloadDialog;
import com.cyvalor.scroedupro.dialog.MyVersionUpdateDialog;
import com.cyvalor.scroedupro.entity.VersionInfo;
import com.cyvalor.scroedupro.service.DataService;

import java.io.File;
import java.util.List;

import org.apache.http.NameValuePair;

public class VersionUpdateUtil {
    private String TAG = "JXJY";
    /**
     * Set only when the server reports a newer version; the dialogs and listeners read it
     * afterwards.
     */
    private VersionInfo mVersion;
    private String mFileName;
    private String mFilePath;
    private Activity mActivity;
    /**
     * When true, an up-to-date result is also reported with a toast; otherwise that case stays
     * silent.
     */
    private boolean isShowHint;
    private MyVersionUpdateDialog updateDialog;
    private MyDownloadDialog downloadDialog;
    /**
     * Handle of the running download, kept so the cancel button can stop it; null until download
     * runs.
     */
    private HttpHandler<File> mHandler;


    public VersionUpdateUtil(Activity mActivity, boolean isShowHint) {
        this.mActivity = mActivity;
        this.isShowHint = isShowHint;
        // Directory for the APK. download joins it to mFileName by plain string concatenation, so
        // it needs a trailing separator to match the File(dir, name) lookup in installApk.
        mFilePath = mActivity.getString(R.string.sdcard_safetyedu_student_cache);
    }

    public void checkVersion() {
        List<NameValuePair> parameters = DataService.checkVersionUpdate();
        String url = Constant.CHECK_VERSION;
        HttpUtilsImpl httpUtils = new HttpUtilsImpl(parameters);
        httpUtils.sendPost(url, mActivity, new HttpUtilsImpl.ResponseCallBack() {
            @Override
            protected void onstart() {
            }

            @Override
            protected void response(String data) {
                Utils.log("版本更新>>>" + data, 101);
                // Only a successful response with parsable data goes further; anything else ends
                // the check without feedback.
                if (DataUtil.checkIsSuccess(data)) {
                    String info = DataUtil.getStringData(data, "data");
                    VersionInfo versionInfo = JSONObject.parseObject(info, VersionInfo.class);
                    if (versionInfo != null) {
                        String[] currentVersion = Utils.getVersion(mActivity).split("\\.");
                        String[] requestVersion = versionInfo.getVersion().split("\\.");
                        // Compares numeric segments left to right until one differs, with missing
                        // segments counting as 0. For current 1.2 against server 1.2.1 the steps
                        // give 0, 0, then compare(1, 0) = 1, so the update is offered; 1.2 against
                        // 1.2.0 stays 0. A non-numeric segment makes Integer.parseInt throw.
                        int newer = 0; // 逐段比较, 缺少的段按0算
                        for (int i = 0; newer == 0 && i < Math.max(currentVersion.length, requestVersion.length); i++) {
                            newer = Integer.compare(i < requestVersion.length ? Integer.parseInt(requestVersion[i]) : 0,
                                    i < currentVersion.length ? Integer.parseInt(currentVersion[i]) : 0);
                        }
                        if (newer > 0) {
                            mVersion = versionInfo;
                            mFileName = "shentong_score_" + versionInfo.getVersion() + ".apk";
                            showUpdateDialog();
                        } else {
                            if (isShowHint) {
                                Utils.showToast(mActivity, "已是最新版本", Toast.LENGTH_SHORT);
                            }
                        }
                    }
                }
            }

        });
    }


    private void download(String url) {
        Log.i(TAG, "版本更新地址>> " + url);
        Utils.log("downloadurl============" + url, 101);
        String apkName = mFilePath + mFileName;
        HttpUtils httpUtils = new HttpUtils();
        mHandler = httpUtils.download(url, apkName, new RequestCallBack<File>() {

            @Override //进度条
            public void onLoading(long total, long current, boolean isUploading) {
                // Percentage of bytes received, truncated by the int cast: 512 of 2048 bytes gives
                // 25.
                int currentProgress = (int) (current * 1.0 / total * 100);
                if (downloadDialog.isShowing()) {
                    downloadDialog.refreshProgress(currentProgress);
                }
            }

            @Override//下载成功回调，弹出安装页面
            public void onSuccess(ResponseInfo<File> responseInfo) {
                installApk();
                if (downloadDialog != null && downloadDialog.isShowing()) {
                    downloadDialog.dismiss();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                if (downloadDialog != null && downloadDialog.isShowing()) {
                    downloadDialog.dismiss();
                }
                Utils.showToast(mActivity, "下载失败！", Toast.LENGTH_SHORT);
            }
        });
    }


    /*安装应用的逻辑(写法固定)*/
    private void installApk() {
        File apkFile = new File(mFilePath, mFileName);
        if (!apkFile.exists()) {
            return;
        }
        Intent intent = new Intent("android.intent.action.VIEW");
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {//如果在Android7.0以上,使用FileProvider获取Uri
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri contentUri = FileProvider.getUriForFile(mActivity, "com.cyvalor.scroedupro.fileprovider", apkFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        }
        mActivity.startActivity(intent);
    }


    //版本更新
    public void showUpdateDialog() {
        // The check response can arrive after the activity has started finishing, and a dialog
        // shown then would fail, so it is skipped.
        if (!mActivity.isFinishing()) {
            updateDialog = new MyVersionUpdateDialog(mActivity, mVersion.getForceupdate(), mVersion.getUpdatecontent(), updateListener);
            updateDialog.show();
        }
    }


    //立即更新
    private View.OnClickListener updateListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // For a forced update the cancel button reads as exit, matching cancelListener, which
            // quits the app in that case.
            String cancelStr = mVersion.getForceupdate() == 1 ? "退出" : "取消下载";
            updateDialog.dismiss();
            downloadDialog = new MyDownloadDialog(mActivity, cancelStr, cancelListener);
            downloadDialog.show();
            download(mVersion.getDownloadurl());
        }
    };

    //取消下载
    private View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The dialog is dismissed only when a download was started; the forced-update exit
            // below runs either way.
            if (mHandler != null) {
                mHandler.cancel();
                downloadDialog.dismiss();
            }
            if (mVersion.getForceupdate() == 1) {
                Utils.exit(mActivity);
            }
        }
    };
}
