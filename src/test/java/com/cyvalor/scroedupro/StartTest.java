package com.cyvalor.scroedupro;

import android.app.Activity;

import com.cyvalor.scroedupro.ui.LoginActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void server() {
        AppRunner.startServer();
    }

    @Test
    public void launcherWithNoLoginReachesLoginScreen() {
        AppRunner.start(GuideActivity.class);
        AppRunner.idle(2500);
        Activity screen = AppRunner.follow();
        assertTrue(screen instanceof LoginActivity);
        assertEquals("请先登录哦", ShadowToast.getTextOfLatestToast());
        assertNotNull(screen.findViewById(R.id.loginBtn));
    }
}
