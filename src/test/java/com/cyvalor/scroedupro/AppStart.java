/*
 * Launches the app's first screen as its host would, lets it run for 2.5 s of looper time, opens
 * the screen it started if any, and prints that screen's name, the latest toast and every visible
 * text, as a smoke run with nothing asserted.
 */
package com.cyvalor.scroedupro;

import android.app.Activity;
import android.content.Intent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app the way its host does (README: the start command): launches GuideActivity, lets its timer
 * run, follows the screen it opens and prints which screen is showing and the texts on it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @BeforeClass
    public static void server() {
        AppRunner.startServer();
    }

    @Test
    public void start() {
        Activity guide = AppRunner.start(GuideActivity.class);
        AppRunner.idle(2500);
        Intent next = AppRunner.nextIntent();
        // If the timer started nothing, the guide screen itself is reported.
        Activity screen = next == null ? guide : AppRunner.start(next);
        System.out.println("Showing: " + screen.getClass().getSimpleName());
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
        // The decor view is the window's root, so texts from the whole window are printed, title
        // bar included.
        for (String text : AppRunner.texts(screen.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
    }
}
