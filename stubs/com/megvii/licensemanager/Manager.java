/**
 * Stand-in for Megvii's licence manager: the licence server can't be had, so
 * takeLicenseFromNetwork gets nothing and no licence is ever stored.
 */
package com.megvii.licensemanager;

import android.content.Context;

import com.megvii.livenessdetection.LivenessLicenseManager;

public class Manager {
    private LivenessLicenseManager licenseManager;

    public Manager(Context context) {
    }

    public void registerLicenseManager(LivenessLicenseManager licenseManager) {
        this.licenseManager = licenseManager;
    }

    /** 联网授权：没有授权服务器，始终拿不到授权 */
    public void takeLicenseFromNetwork(String uuid) {
    }
}
