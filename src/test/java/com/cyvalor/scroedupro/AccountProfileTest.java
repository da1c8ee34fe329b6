/*
 * Drives the profile, avatar, password, about, guide-video and logout screens end to end against
 * the shared stub server, checking what the learner sees and what the app stores or starts next.
 * Each test logs in through AccountLoginTest's helpers, opens a screen with AppRunner, and plays
 * the host's part by hand: it answers started-for-result intents, writes the camera's file,
 * supplies the video surface and advances the main looper. The server and the stored preferences
 * outlive a test, so learners whose state a test changes are kept apart from the READY learner
 * that the other tests reuse.
 */
package com.cyvalor.scroedupro;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.cyvalor.scroedupro.ui.AboutActivity;
import com.cyvalor.scroedupro.ui.ChangePwdActivity;
import com.cyvalor.scroedupro.ui.FaceRecognitonActivity;
import com.cyvalor.scroedupro.ui.LoginActivity;
import com.cyvalor.scroedupro.ui.MyInfoActivity;
import com.cyvalor.scroedupro.ui.TakePictureActivity;
import com.cyvalor.scroedupro.ui.UsedGuideVideoActivity;
import com.cyvalor.scroedupro.view.VideoPlayerView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import cn.jzvd.JZMediaManager;
import cn.jzvd.JZMediaSystem;
import cn.jzvd.JZVideoPlayer;

import static com.cyvalor.scroedupro.AccountLoginTest.READY;
import static com.cyvalor.scroedupro.AccountLoginTest.assertScreen;
import static com.cyvalor.scroedupro.AppRunner.awaitNext;
import static com.cyvalor.scroedupro.AccountLoginTest.login;
import static com.cyvalor.scroedupro.AccountLoginTest.pref;
import static com.cyvalor.scroedupro.AppRunner.text;
import static com.cyvalor.scroedupro.AccountLoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account jobs, part 2: profile, avatar, password, about, guide video, logout. */
@RunWith(RobolectricTestRunner.class)
public class AccountProfileTest {
    /** Own learners (seed.json): one changes its password, one its photo. */
    private static final String PWD_CHANGER = "51010419870822442X", PHOTO_CHANGER = "510104199301014433";

    @BeforeClass
    public static void server() {
        AppRunner.startServer();
    }

    /**
     * Null unless the view holds a BitmapDrawable, so the waits below treat an empty view or a
     * non-bitmap placeholder as "not shown yet".
     */
    private static Bitmap shown(ImageView v) {
        Drawable d = v.getDrawable();
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }

    /**
     * Logs in with the seeded password, then waits until the profile request has answered and the
     * photo has loaded, so callers can read both at once.
     */
    private static MyInfoActivity openProfile(String idcard) {
        assertScreen(MainActivity.class, login(idcard, "123456"));
        MyInfoActivity info = AppRunner.start(MyInfoActivity.class);
        // Both conditions are needed: the text fields and the photo arrive separately, and either
        // one can land first.
        AppRunner.waitFor(() -> !text(info, R.id.idcard).isEmpty() && shown(info.findViewById(R.id.photo)) != null);
        return info;
    }

    private static void assertLoggedOut() {
        // Logout must blank each of these keys; the key is passed as the assertion message so a
        // failure names the key that survived.
        for (String key : new String[]{"token", "realname", "userid", "islogin"}) {
            assertEquals(key, "", pref(key));
        }
        // next() skips permission requests, so this checks the first real screen the logout
        // started.
        assertScreen(LoginActivity.class, AppRunner.next());
    }

    // ---------------------------------------------------------------- 6. profile

    @Test
    public void profileShowsLearner() {
        MyInfoActivity info = openProfile(READY);
        assertEquals("张明", text(info, R.id.real_name));
        assertEquals("1101******4514", text(info, R.id.idcard));
        assertEquals("138****8001", text(info, R.id.tel));
        assertEquals("机动车驾驶人满分教育", text(info, R.id.plan_nameTv));
        assertEquals("学习岗位：机动车驾驶人满分教育", text(info, R.id.plan_nameTv1));
        assertEquals("1990-03-07", text(info, R.id.birthdayTv));
        assertEquals("4学时", text(info, R.id.theory_timeTv));
        assertTrue(text(info, R.id.bfbTv).matches("已学习[0-9.]+%"));
        assertEquals("未考试", text(info, R.id.is_examTv));
        // The width checks that the server's picture, and not a placeholder, is in the view.
        assertEquals(16, shown(info.findViewById(R.id.photo)).getWidth());
    }

    // ---------------------------------------------------------------- 7. change avatar

    @Test
    public void cameraPhotoIsRotatedUploadedAndShown() throws Exception {
        // Without mounted storage the app does not take the camera path that writes to the shared
        // photo file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The test has its own storage directory, so stale roots would point the camera output URI
        // at an earlier test's directory.
        AppRunner.clearFileProviderCache();
        MyInfoActivity info = openProfile(PHOTO_CHANGER);
        info.findViewById(R.id.editImg_layout).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.takePicutre).performClick();
        // The camera is started for a result, so it sits in the for-result queue and not in
        // AppRunner.next().
        ShadowActivity.IntentForResult camera = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // the host's camera writes the picture where the app asked
        File photo = new File(Environment.getExternalStorageDirectory(), "shentong/safety/photo.jpg");
        Bitmap picture = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        // A 120x160 red JPEG stands in for the shot; the sizes asserted below come from this
        // picture.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries no data intent: the app has to read the picture from the file it
        // asked the camera to fill.
        shadowOf(info).receiveResult(camera.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult edit = shadowOf(info).getNextStartedActivityForResult();
        // On OK the profile opens the editor for a result and passes the file path, not the
        // bitmap.
        assertEquals(photo.getAbsolutePath(), edit.intent.getStringExtra("photoData"));

        // The editor gets the exact intent the profile built, as the host would deliver it.
        TakePictureActivity take = (TakePictureActivity) AppRunner.start(edit.intent);
        ImageView preview = take.findViewById(R.id.face_recognitions_img);
        assertEquals(240, shown(preview).getWidth());
        take.findViewById(R.id.face_recognition_btn_rotation).performClick();
        // The editor's bitmap is 240 wide and 320 high here, so a quarter turn swaps them and
        // leaves it 320 wide.
        assertEquals(320, shown(preview).getWidth());
        take.findViewById(R.id.face_recognition_btn_submit).performClick();
        // Submitting uploads over HTTP on another thread, so the test waits for the finish that
        // follows the server's answer.
        AppRunner.waitFor(take::isFinishing);
        assertEquals("头像修改成功", ShadowToast.getTextOfLatestToast());
        Intent result = shadowOf(take).getResultIntent();
        String url = result.getStringExtra("photostr");
        assertTrue(url.contains("/files/up/"));
        // The uploaded URL is both handed back to the caller and saved under "photo" in the
        // preferences.
        assertEquals(url, pref("photo"));

        // Passing the editor's result back makes the profile load the new avatar from the returned
        // URL.
        shadowOf(info).receiveResult(edit.intent, Activity.RESULT_OK, result);
        ImageView avatar = info.findViewById(R.id.photo);
        AppRunner.waitFor(() -> shown(avatar) != null && shown(avatar).getWidth() == 320);
        // 320x240 is the rotated picture, which shows the turn reached the server and not only the
        // preview.
        assertEquals(240, shown(avatar).getHeight());
    }

    /** A photo file that exists but holds no image: the default header, no turn, no upload, no crash. */
    @Test
    public void undecodablePhotoIsNotShownTurnedOrSent() throws Exception {
        ShadowBitmapFactory.setAllowInvalidImageData(false);   // as a device's decoder: null for a non-image
        // The file exists and has bytes, so only the decode can fail, not the file lookup.
        File bad = File.createTempFile("face", ".jpg");
        Files.write(bad.toPath(), "no image".getBytes());
        // The editor must open without a bitmap and without crashing.
        TakePictureActivity take = AppRunner.start(TakePictureActivity.class,
                new Intent().putExtra("photoData", bad.getPath()).putExtra("token", "t"));
        take.findViewById(R.id.face_recognition_btn_rotation).performClick();
        take.findViewById(R.id.face_recognition_btn_submit).performClick();
        // Submit with nothing decoded only closes the editor, and RESULT_CANCELED shows that no
        // photo URL was returned.
        assertTrue(take.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(take).getResultCode());
        // the face check of a study video falls back to its error dialog
        AppRunner.start(FaceRecognitonActivity.class, new Intent().putExtra("video_identify", "living").putExtra("image_env", bad.getPath()));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void albumPhotoGoesToPhotoEditor() {
        MyInfoActivity info = openProfile(READY);
        info.findViewById(R.id.editImg_layout).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.choose_album).performClick();
        ShadowActivity.IntentForResult album = shadowOf(info).getNextStartedActivityForResult();
        // The album picker is named by class string because that library's class is not imported
        // here.
        assertEquals("me.nereo.multi_image_selector.MultiImageSelectorActivity", album.intent.getComponent().getClassName());
        ArrayList<String> picked = new ArrayList<>();
        picked.add("/sdcard/DCIM/face.jpg");
        // The picker returns paths as a string list under "select_result"; the profile forwards
        // the first one.
        shadowOf(info).receiveResult(album.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", picked));
        Intent edit = shadowOf(info).getNextStartedActivityForResult().intent;
        assertScreen(TakePictureActivity.class, edit);
        assertEquals("/sdcard/DCIM/face.jpg", edit.getStringExtra("photoData"));
        // The editor uploads by itself, so the profile must hand it the stored login token.
        assertEquals(pref("token"), edit.getStringExtra("token"));
    }

    // ---------------------------------------------------------------- 8. change password

    @Test
    public void changePasswordSendsLearnerToLogin() {
        // The server lives for the whole JVM, so the new password sticks; a learner of its own
        // keeps READY on 123456 for the other tests.
        assertScreen(MainActivity.class, login(PWD_CHANGER, "123456"));
        ChangePwdActivity a = AppRunner.start(ChangePwdActivity.class);
        type(a, R.id.pwdEt, "123456");
        type(a, R.id.new_pwdEt, "654321");
        type(a, R.id.confirm_pwdEt, "654321");
        a.findViewById(R.id.upload_pwdTv).performClick();
        // awaitNext waits for the server's answer, and the login screen is what the success path
        // opens.
        assertScreen(LoginActivity.class, awaitNext());
        assertEquals("密码修改成功，请重新登录", ShadowToast.getTextOfLatestToast());
        // The stored password is cleared, so no automatic login can reuse the old one.
        assertEquals("", pref("password"));
        assertTrue(a.isFinishing());
        // Logging in with the new password shows that the server applied the change.
        assertScreen(MainActivity.class, login(PWD_CHANGER, "654321"));
    }

    @Test
    public void changePasswordChecksInput() {
        assertScreen(MainActivity.class, login(READY, "123456"));
        ChangePwdActivity a = AppRunner.start(ChangePwdActivity.class);
        // Each row holds the old password, the new one, its confirmation and the expected toast.
        String[][] cases = {
                {"111111", "654321", "654321", "密码错误"},
                {"123456", "123456", "123456", "不能原来密码一样"},
                {"123456", "654321", "654320", "两次密码不一致"},
                {"123456", "12345", "12345", "密码不能少于6位"},
                {"123456", "", "", "请输入密码"}};
        for (String[] c : cases) {
            type(a, R.id.pwdEt, c[0]);
            type(a, R.id.new_pwdEt, c[1]);
            type(a, R.id.confirm_pwdEt, c[2]);
            a.findViewById(R.id.upload_pwdTv).performClick();
            // The toast is read right after the click with no wait, so each of these messages must
            // appear while the click is handled.
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        // After all rejected inputs, a short idle and no started screen show that none of them
        // went through.
        AppRunner.idle(100);
        assertEquals(null, AppRunner.next());
    }

    // ---------------------------------------------------------------- 9. about

    @Test
    public void aboutShowsVersion() {
        assertEquals("1.0.0", text(AppRunner.start(AboutActivity.class), R.id.tv_about_version));
    }

    // ---------------------------------------------------------------- 10. usage guide video

    @Test
    public void guideVideoStartsByItselfAndClosesAtTheEnd() throws InterruptedException {
        LoginActivity login = AppRunner.start(LoginActivity.class);
        // on WiFi the player plays without asking; the host's media engine knows the guide video
        AccountLoginTest.setNetwork(login, true);
        // The media engine learns the guide URL: a 3000 ms clip that takes 100 ms to prepare, so
        // the clip can end within play()'s budget.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(UsedGuideVideoActivity.URL), new ShadowMediaPlayer.MediaInfo(3000, 100));
        login.findViewById(R.id.tv_used_guide).performClick();
        // next() skips permission requests, so this is the guide screen the tap opened.
        Activity guide = AppRunner.start(AppRunner.next());
        VideoPlayerView player = guide.findViewById(R.id.video_player);
        assertEquals(UsedGuideVideoActivity.URL, player.getCurrentUrl());
        // The player stays in PREPARING until it has a surface.
        assertEquals(JZVideoPlayer.CURRENT_STATE_PREPARING, player.currentState);
        // the host's compositor hands the player its surface (Robolectric draws none)
        JZMediaManager.textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 220);
        // The player's media interface is the MediaPlayer-backed one, so the test can ask that
        // MediaPlayer whether it plays.
        JZMediaSystem media = (JZMediaSystem) JZMediaManager.instance().jzMediaInterface;
        play(() -> media.mediaPlayer != null && media.mediaPlayer.isPlaying());
        // The screen finishing once the 3000 ms clip completes is the "closes at the end" half of
        // the test.
        play(guide::isFinishing);
    }

    /** Lets the clock run (the media engine works on its own thread) until the condition holds. */
    private static void play(BooleanSupplier condition) throws InterruptedException {
        // At most 100 rounds: 10 s of looper time, well past the 3000 ms clip; each 20 ms real
        // sleep gives the engine's thread time to post back.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            AppRunner.idle(100);
            Thread.sleep(20);
        }
        // The condition is checked once more after the loop, so running out of rounds fails here
        // with an assertion.
        assertTrue(condition.getAsBoolean());
    }

    // ---------------------------------------------------------------- 11. logout

    @Test
    public void logoutFromProfileAndFromMenu() {
        MyInfoActivity info = openProfile(READY);
        info.findViewById(R.id.loginout).performClick();
        assertLoggedOut();
        // The profile closes itself, so Back cannot return to it after logout.
        assertTrue(info.isFinishing());

        // Logout cleared the token, so the menu route needs a fresh login first.
        assertScreen(MainActivity.class, login(READY, "123456"));
        MainActivity main = AppRunner.start(MainActivity.class);
        ListView menu = main.findViewById(R.id.listview);
        // getView builds the row at position 4 so the click has a real view, as a tap on that menu
        // row would.
        menu.performItemClick(menu.getAdapter().getView(4, null, menu), 4, 4);
        assertLoggedOut();
        assertTrue(main.isFinishing());
    }
}
