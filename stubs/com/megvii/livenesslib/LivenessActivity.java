/**
 * Stand-in for Megvii livenesslib's LivenessActivity: there is no liveness engine (and never a
 * licence), so it closes at once with RESULT_CANCELED.
 */
package com.megvii.livenesslib;

import android.app.Activity;
import android.os.Bundle;

public class LivenessActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
