/** Stand-in for Megvii's LivenessLicenseManager: no licence can be had, so the check always refuses. */
package com.megvii.livenessdetection;

import android.content.Context;

public class LivenessLicenseManager {
    public LivenessLicenseManager(Context context) {
    }

    /** 授权有效期（>0 表示已授权）；始终为 0 */
    public long checkCachedLicense() {
        return 0;
    }
}
