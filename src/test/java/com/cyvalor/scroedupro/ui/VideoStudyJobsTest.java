/*
 * Runs the video study screens (LearningActivity and LearningSubActivity), the face recognition
 * screen and the letter web page under Robolectric, each against the server that AppRunner starts.
 * A test signs a seed learner in and opens a screen with the extras taken from the plan centre
 * answer. It then drives the screen through its views, the listeners held by the VideoView shadow
 * and AppRunner idling. Results are read back from the dialogs and toasts shown, the progress
 * uploads the screen logs, the server's course list, the local database and the intents the app
 * started. Every controller goes into opened so that close can take it down after the test.
 */
package com.cyvalor.scroedupro.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.security.rp.RPSDK;
import com.cyvalor.scroedupro.AppRunner;
import com.cyvalor.scroedupro.R;
import com.cyvalor.scroedupro.entity.CourseInfoEntity;
import com.cyvalor.scroedupro.entity.UnitInfo;
import com.cyvalor.scroedupro.service.DbService;
import com.cyvalor.scroedupro.util.AppManager;
import com.cyvalor.scroedupro.util.CheckLoginUtil;
import com.cyvalor.scroedupro.util.SharedPreferencesUtil;
import com.gigamole.library.navigationtabstrip.NavigationTabStrip;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import static com.cyvalor.scroedupro.AppRunner.login;
import static com.cyvalor.scroedupro.AppRunner.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Video study: LearningActivity and LearningSubActivity against the stub server, the face recognition
 * screen and the letter page. The test stands for the video engine: it fires the listeners the screens register.
 * Learners of seed.json: A mid-course (1102 at 120 s), B and C at the "living" course 1201, L on a plan whose
 * daily limit is spent (and with no photo), D at 1102 for the sub screen, E at course 6601 with no check mode, U unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoStudyJobsTest {
    /**
     * Identity numbers of learners in the server's seed. login(idcard) signs each one in, so the
     * learner a test picks decides the course, saved progress and plan it meets.
     */
    private static final String A = "110101199001010613", B = "110101199001010621", C = "11010119900101063X",
            L = "110101199001010648", D = "110101199001010656", E = "110101199001010664", U = "310104199211201836";
    /**
     * Prompt text of the identity-check dialog. shows(CHECK) tells that this check, and not some
     * other dialog, has stopped the video.
     */
    private static final String CHECK = "为了保证学时有效性,将进行身份验证";
    /**
     * Controllers from start, face and letter, in opening order, so opened.get(0) is a test's
     * first screen. JUnit makes a new instance for each test, so the list starts empty every time.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @BeforeClass
    public static void server() {
        // Started once for the class, before the first test, rather than for each test.
        AppRunner.startServer();
    }

    @After
    public void close() {
        // Runs after every test, passed or failed, so that no screen of one test stays resumed
        // into the next.
        for (ActivityController<?> c : opened) {
            // finish() comes before the lifecycle is driven down, so each screen is already
            // finishing while its onPause, onStop and onDestroy run, as when a user leaves it.
            c.get().finish();
            c.pause().stop().destroy();
        }
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void courseListShowsUnitsUnderTheThreeTabsAndTapSwitchesCourse() {
        // The header names course 1102, where A stopped, and tab 0 lists every unit.
        LearningActivity a = open(LearningActivity.class, A);
        assertEquals("机动车驾驶证管理与记分", header(a));
        assertEquals(listedAll(), listed(a));
        // Tab 1 is tab 0's list without 道路通行规定, and tab 2 holds only that course. Group 0, child 0
        // is treated as studied elsewhere, so tab 2 holds the studied course and tab 1 the rest.
        tab(a, 1, Arrays.asList("第一章 道路交通安全法律法规: 机动车驾驶证管理与记分",
                "第二章 安全驾驶与文明驾驶: 安全行车常识, 文明驾驶与礼让", "第三章 交通事故处理与急救: 交通事故处理程序, 伤员急救常识"));
        tab(a, 2, Arrays.asList("第一章 道路交通安全法律法规: 道路通行规定"));
        tab(a, 0, listedAll());
        // Group 1, child 1 is the second course of the second unit in listedAll, 文明驾驶与礼让. Tapping
        // it switches both the header and the video source.
        tapCourse(a, 1, 1);
        assertEquals("文明驾驶与礼让", header(a));
        assertTrue(video(a).getVideoURIString().endsWith("/files/course.mp4"));
    }

    @Test
    public void studyUploadsAtStartEvery300TicksAndCompletionThenOffersNext() throws Exception {
        LearningActivity a = open(LearningActivity.class, B);
        // The screen's own token, so the plan-centre calls below see the same learner and session.
        String token = a.getIntent().getStringExtra("token");
        // theory_time before studying. It is compared after completion to show that the server
        // credited study hours.
        double hours = post("user/UserPlanCenter", token).getJSONObject("data").getDoubleValue("theory_time");
        startVerified(a);
        // After the check passes only one upload exists: the one sent as play starts, which
        // carries the check's photo.
        List<String> up = uploads();
        assertEquals(1, up.size());
        assertUpload(up.get(0), "60", "0", "1", photoUrl());
        ((VideoView) a.findViewById(R.id.video_view)).seekTo(200_000); // the video has played on to 200 s
        // Idling 300 000 ms runs the 300 one-second ticks that trigger the periodic upload. That
        // upload reports the 200 s position seeked above and no photo.
        AppRunner.idle(300_000);
        assertEquals(2, uploads().size());
        assertUpload(uploads().get(1), "200", "0", "1", "");
        // Completion fires with the player at 600 000 ms. The third upload turns this into stime
        // 600 in seconds, with study_state 1 and upload_time end.
        video(a).getOnCompletionListener().onCompletion(player(600_000));
        AppRunner.waitFor(() -> shows("该视频播放完了"));
        assertEquals("end", param(uploads().get(2), "upload_time"));
        assertUpload(uploads().get(2), "600", "1", "1", "");
        assertEquals(1, serverCourse(token, 1201).getIntValue("study_status"));
        assertTrue(post("user/UserPlanCenter", token).getJSONObject("data").getDoubleValue("theory_time") > hours);
        // The screen's own adapter marks the course done as well as the server.
        ExpandableListAdapter list = ((ExpandableListView) a.findViewById(R.id.expand_listview)).getExpandableListAdapter();
        assertEquals(1, ((CourseInfoEntity) list.getChild(1, 0)).getStudy_status());
        // The 下一课时 button of the completion dialog moves the player on to the following course.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "下一课时");
        assertEquals("文明驾驶与礼让", header(a));
    }

    @Test
    public void faceCheckOnTheTickVerifiesThroughBaiduAndResumes() throws Exception {
        LearningActivity a = open(LearningActivity.class, C);
        startVerified(a);
        // 900 000 ms of ticks pass the uploads at 300 and 600 and reach the check tick, which
        // uploads, pauses the video and opens the check dialog.
        AppRunner.idle(900_000);
        List<String> up = uploads();
        assertEquals(4, up.size()); // start, 300, 600, and at the check
        assertUpload(up.get(3), "30", "0", "1", photoUrl());
        assertFalse(playing(a));
        assertTrue(shows(CHECK));
        // With no result set, the RPSDK stub passes, so the check succeeds and playback resumes.
        passCheck(a);
        // Another 300 s brings the next periodic upload, the fifth.
        AppRunner.idle(300_000);
        assertEquals(5, uploads().size());
        assertEquals("1", param(uploads().get(4), "error_img"));
    }

    @Test
    public void studyLimitShowsPromptAndBlocksUnstudiedCourses() {
        // L's plan has spent its daily limit, so the prompt shows as soon as the screen opens,
        // while the list still loads.
        LearningActivity a = open(LearningActivity.class, L);
        String limit = "您今日学习时长已达0分钟上限，请明天再来学习";
        assertTrue(shows(limit));
        assertEquals(Arrays.asList("第一章 限时学习: 限时课程一, 限时课程二, 限时课程三"), listed(a));
        // The prompt is dismissed first. shows() looks only at the latest showing dialog, so the
        // later shows(limit) can pass only on a fresh prompt.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_prompt_submit).performClick();
        prepared(a);
        tapCourse(a, 0, 2); // studied: opens, while the upload for the course left answers -2
        AppRunner.waitFor(() -> shows(limit));
        assertEquals("限时课程三", header(a));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_prompt_submit).performClick();
        // Group 0, child 1 (限时课程二) is not yet studied: the prompt comes back at once and the
        // header stays on 限时课程三.
        tapCourse(a, 0, 1);
        assertTrue(shows(limit));
        assertEquals("限时课程三", header(a));
    }

    @Test
    public void loggedInElsewherePromptLeadsToLogin() throws Exception {
        AppManager.getAppManagerInstance().finishAllActivity(); // screens left by earlier tests
        LearningActivity a = open(LearningActivity.class, A);
        // Signing A in again from the test is the login elsewhere that the screen then reports.
        login(A);
        tapCourse(a, 1, 0); // an unstudied course starts the check again
        AppRunner.waitFor(() -> shows("您的账号已在其他设备登录，如非本人操作请及时修改密码"));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_prompt_submit).performClick();
        // started() drains the queued intents, so LoginActivity is looked for among every screen
        // asked for since the last drain.
        assertTrue(started().contains(LoginActivity.class.getName()));
        // The study screen closes itself as it sends the learner to login.
        assertTrue(a.isFinishing());
    }

    @Test
    public void screenOffSavesProgressAndStopsTheTick() {
        LearningActivity a = open(LearningActivity.class, A);
        prepared(a);
        VideoView v = a.findViewById(R.id.video_view);
        TextView time = a.findViewById(R.id.media_currentTime);
        // Seeking to 150 s and idling one tick lets the time label catch up. Its text is kept for
        // the comparison after screen-off.
        v.seekTo(150_000);
        AppRunner.idle(1000);
        String shown = time.getText().toString();
        // On the screen-off broadcast the screen saves the position, 150 000 ms as 150 s, under
        // course 1102 for this user in the local database, and suspends the video.
        a.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        AppRunner.idle(0);
        assertEquals(150, DbService.getCourseInfoEntity(a, "1102", a.getIntent().getStringExtra("userid")).getStudy_time_progress());
        assertEquals(ShadowVideoView.SUSPEND, video(a).getCurrentVideoState());
        // Moving the position and idling two ticks leaves the label unchanged, which shows that
        // the tick no longer runs.
        v.seekTo(170_000);
        AppRunner.idle(2000);
        assertEquals(shown, time.getText().toString());
    }

    @Test
    public void subScreenStudiesWithHostVideoViewAndLivenessStopsAtLicence() throws Exception {
        LearningSubActivity a = open(LearningSubActivity.class, D);
        String token = a.getIntent().getStringExtra("token");
        assertEquals("视频学习", ((TextView) a.findViewById(R.id.title)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.course_play_header_layout).getVisibility());
        // D's header and units are the same as A's on the main screen.
        assertEquals("机动车驾驶证管理与记分", header(a));
        assertEquals(listedAll(), listed(a));
        prepared(a);
        // D's course plays straight after prepare, with no play button or check first.
        assertTrue(playing(a));
        video(a).getOnCompletionListener().onCompletion(player(600_000));
        AppRunner.waitFor(() -> shows("该视频播放完了"));
        assertEquals(1, serverCourse(token, 1102).getIntValue("study_status"));
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "下一课时");
        assertEquals("安全行车常识", header(a));
        // The next course needs the play button, which opens the check dialog. Its take-picture
        // button leads to the liveness path, which is refused here with a toast.
        a.findViewById(R.id.playBtn).performClick();
        AppRunner.idle(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.takePicutre).performClick();
        AppRunner.waitFor(() -> "动态识别，没有授权，请联系客服".equals(ShadowToast.getTextOfLatestToast()));
        // Once the toast reports no licence, the liveness screen is never asked for.
        assertFalse(started().contains(com.megvii.livenesslib.LivenessActivity.class.getName()));
    }

    @Test
    public void faceRecognitionSubmitsLivenessAndExamPhotos() throws Exception {
        JSONObject me = login(A);
        String png = image("png");
        // The face screen takes its whole input from extras. The placeholder png is passed as both
        // images, with a delta.
        Activity f = face(me, "video_identify", "living", "image_env", png, "imagebest", png, "delta", "d1");
        assertEquals("动态识别", ((TextView) f.findViewById(R.id.title)).getText().toString());
        // A pass closes the screen with faceIsSuccess true and a picurl under /files/up/.
        Intent result = submit(f, "识别成功！");
        assertTrue(result.getBooleanExtra("faceIsSuccess", false));
        assertTrue(result.getStringExtra("picurl").contains("/files/up/"));
        // A submit with upload_time start and a single image also passes, and it also returns a
        // non-empty userExamId.
        result = submit(face(me, "upload_time", "start", "image_env", png), "识别成功！");
        assertTrue(result.getBooleanExtra("faceIsSuccess", false));
        assertTrue(result.getStringExtra("picurl").contains("/files/up/"));
        assertFalse(result.getStringExtra("userExamId").isEmpty());
    }

    @Test
    public void letterPageLoadsWithHeaderAndCookiesAndAnswersPageCalls() throws Exception {
        // The screen builds this URL from the id extra 7 that letter() sets.
        String url = "https://portal.school.example/student/letter/detail?id=7";
        Activity w = letter();
        android.webkit.WebView web = w.findViewById(R.id.public_webview);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertEquals("android", shadowOf(web).getLastAdditionalHttpHeaders().get("appType"));
        String cookies = CookieManager.getInstance().getCookie(url);
        // Token tk7 and user id 61 come from letter()'s extras. The cookie string is the assertion
        // message, so a failure shows it.
        assertTrue(cookies, cookies.contains("stjy_jxjy_cookie_token=tk7") && cookies.contains("stjy_jxjy_cookie_userid=61"));
        // The same URL over http gets no token cookie. getCookie gives null when nothing matches,
        // and String.valueOf turns that null into text that contains() can check.
        assertFalse(String.valueOf(CookieManager.getInstance().getCookie(url.replace("https:", "http:"))).contains("tk7"));
        page(web, "{\"action\":\"back\"}");
        assertTrue(w.isFinishing());
        // A stored password shows that the login action clears it to an empty string.
        SharedPreferencesUtil.setParameter("password", "123456");
        w = letter();
        page(w.findViewById(R.id.public_webview), "{\"action\":\"login\"}");
        assertTrue(started().contains(LoginActivity.class.getName()));
        assertEquals("", SharedPreferencesUtil.getStringData("password"));
        assertTrue(w.isFinishing());
    }

    // ------------------------------------------------------------------ rules and error paths

    /** Full screen and back, pause on a course that may play, and the exit confirmation. */
    @Test
    public void playerControlsFullScreenPauseAndExitConfirm() {
        LearningActivity a = open(LearningActivity.class, A);
        prepared(a);
        a.findViewById(R.id.btn_expand).performClick();
        // The expand button gives way to the shrink button and asks for landscape.
        AppRunner.waitFor(() -> a.findViewById(R.id.btn_shrink).getVisibility() == View.VISIBLE);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        // Robolectric does not rotate on a requested orientation, so the test switches to
        // landscape qualifiers and sends the configuration change itself. opened.get(0) is this
        // test's only screen.
        RuntimeEnvironment.setQualifiers("+land");
        opened.get(0).configurationChange();
        assertEquals(View.GONE, a.findViewById(R.id.mycourse_scrollview).getVisibility());
        a.findViewById(R.id.rLeft).performClick(); // back in full screen returns to the window
        AppRunner.waitFor(() -> a.findViewById(R.id.btn_expand).getVisibility() == View.VISIBLE);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        // Pause is tried on the studied course at group 0, child 0, which plays after prepare
        // without a check.
        tapCourse(a, 0, 0); // studied
        prepared(a);
        a.findViewById(R.id.btn_pause).performClick();
        assertFalse(playing(a));
        a.findViewById(R.id.btn_pause).performClick();
        assertTrue(playing(a));
        // Back outside full screen asks for confirmation before leaving, and confirming finishes
        // the screen.
        a.findViewById(R.id.rLeft).performClick();
        assertTrue(shows("尊敬的驾驶员朋友, 您是否要退出视频学习"));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_submit).performClick();
        assertTrue(a.isFinishing());
    }

    /** A player error keeps the saved progress (seconds against milliseconds); a refused check asks again. */
    @Test
    public void playerErrorKeepsProgressAndRefusedCheckAsksAgain() {
        LearningActivity a = open(LearningActivity.class, A);
        prepared(a);
        // The player errors at 5 000 ms with extra -1004. The screen keeps A's saved 120 s, in the
        // upload and in the local database, instead of storing 5 s from the error position.
        video(a).getOnErrorListener().onError(player(5_000), MediaPlayer.MEDIA_ERROR_UNKNOWN, -1004);
        assertTrue(shows("加载失败！请检查网络是否畅通！"));
        assertEquals("120", param(uploads().get(0), "stime"));
        assertEquals(120, DbService.getCourseInfoEntity(a, "1102", a.getIntent().getStringExtra("userid")).getStudy_time_progress());
        // Group 1, child 0 is unstudied, so play brings the check. The RPSDK stub is set to fail
        // once before the take-picture tap.
        tapCourse(a, 1, 0);
        a.findViewById(R.id.playBtn).performClick();
        AppRunner.idle(0);
        RPSDK.setNextResult(RPSDK.AUDIT.AUDIT_FAIL);
        ShadowDialog.getLatestDialog().findViewById(R.id.takePicutre).performClick();
        AppRunner.waitFor(() -> "认证不通过".equals(ShadowToast.getTextOfLatestToast()));
        // After idling, the check dialog is back and the video is still stopped.
        AppRunner.idle(0);
        assertTrue(shows(CHECK));
        assertFalse(playing(a));
    }

    /** The server's -100, -101 and 0, and a missing image. */
    @Test
    public void faceRecognitionServerRefusalsAndMissingImage() throws Exception {
        String png = image("png");
        // L has no photo, so the refusal sends the learner to MyInfoActivity. The result intent
        // carries no faceIsSuccess extra.
        Intent result = submit(face(login(L), "video_identify", "living", "image_env", png, "imagebest", png, "delta", "d1"),
                "亲，请到个人中心修改头像！");
        assertFalse(result.hasExtra("faceIsSuccess"));
        assertTrue(started().contains(MyInfoActivity.class.getName()));
        JSONObject me = login(A);
        // A blank 24×32 gif, which the server answers as unrecognisable.
        String gif = image("gif");
        result = submit(face(me, "video_identify", "living", "image_env", gif, "imagebest", gif, "delta", "d1"), "亲，你拍摄的照片无法识别!");
        assertFalse(result.hasExtra("faceIsSuccess"));
        // A png without imagebest or delta is refused as a failed recognition.
        result = submit(face(me, "video_identify", "living", "image_env", png), "人脸识别失败！");
        assertFalse(result.hasExtra("faceIsSuccess"));
        // A path to a file that does not exist is caught on the screen itself. It shows a toast
        // and an error dialog whose 知道了 button closes the screen.
        Activity f = face(me, "video_identify", "living", "image_env", png + ".gone");
        assertEquals("图片不存在", ShadowToast.getTextOfLatestToast());
        assertTrue(shows("识别有误，请重新识别"));
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "知道了");
        assertTrue(f.isFinishing());
    }

    /** A limit prompt is open when the login check reports a login elsewhere: that prompt replaces it and leads to login. */
    @Test
    public void loginElsewhereReplacesAnOpenLimitPrompt() {
        AppManager.getAppManagerInstance().finishAllActivity();
        LearningActivity a = open(LearningActivity.class, L);
        assertTrue(shows("您今日学习时长已达0分钟上限，请明天再来学习"));
        login(L);
        // Calling CheckLoginUtil directly runs the login check with the screen's token, which the
        // login above has made outdated.
        CheckLoginUtil.getInstance().setContext(a, true, a.getIntent().getStringExtra("token")); // the check comes round
        AppRunner.waitFor(() -> shows("您的账号已在其他设备登录，如非本人操作请及时修改密码"));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_prompt_submit).performClick();
        assertTrue(started().contains(LoginActivity.class.getName()));
        assertTrue(a.isFinishing());
    }

    /** A "face" course: the photo check's pass starts it, and the start upload carries the check's image. */
    @Test
    public void passedPhotoCheckStartsTheCourse() {
        // Storage is set mounted and the FileProvider cache is cleared before the screen opens,
        // ahead of the camera step that the photo check starts below.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppRunner.clearFileProviderCache();
        LearningActivity a = open(LearningActivity.class, A);
        // Group 2, child 1 is 伤员急救常识, the course with the photo check.
        tapCourse(a, 2, 1);
        prepared(a);
        a.findViewById(R.id.playBtn).performClick();
        AppRunner.idle(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.takePicutre).performClick();
        // The first result request is the camera. Answering it RESULT_OK with no data makes the
        // screen start the face screen for result.
        ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
        Intent check = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(FaceRecognitonActivity.class.getName(), check.getComponent().getClassName());
        // The face screen's answer is success and the photo URL, which the start upload then
        // carries.
        shadowOf(a).receiveResult(check, Activity.RESULT_OK, new Intent().putExtra("faceIsSuccess", true).putExtra("picurl", photoUrl()));
        prepared(a); // the engine prepares again on return
        assertTrue(playing(a));
        // The latest upload is the start at 0 s, carrying the check's photo.
        assertUpload(uploads().get(uploads().size() - 1), "0", "0", "1", photoUrl());
    }

    /** A course with an empty check mode plays on past the check's tick, and both screens keep showing its time. */
    @Test
    public void courseWithoutCheckModeKeepsItsClockPastTheCheckTick() {
        // Both screens run with learner E, the sub screen first, and each pass of the loop opens a
        // fresh screen.
        for (Class<? extends Activity> cls : Arrays.asList(LearningSubActivity.class, LearningActivity.class)) {
            Activity a = open(cls, E);
            prepared(a);
            AppRunner.idle(900_000); // the first check comes after 600 ticks on the sub screen, 900 on the other
            ((VideoView) a.findViewById(R.id.video_view)).seekTo(125_000);
            AppRunner.idle(2000);
            assertTrue(playing(a));
            // 125 000 ms is 125 s, which shows as 02:05 (2 min 5 s). This proves the clock kept
            // running past the check tick.
            assertEquals("02:05", ((TextView) a.findViewById(R.id.media_currentTime)).getText().toString());
        }
    }

    /** The server refuses the sub screen's start (the learner has not paid): its loading spinner closes. */
    @Test
    public void subScreenRefusedStartClosesTheSpinner() {
        // This test calls start, not open: the refused learner never shows the layout that open
        // waits for.
        start(LearningSubActivity.class, U);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(AppRunner.texts(loading.getWindow().getDecorView()).contains("加载中..."));
        // The spinner is captured first and must then close, even though the layout never shows.
        AppRunner.waitFor(() -> !loading.isShowing());
    }

    // ------------------------------------------------------------------ helpers

    /** Opens a study screen with the extras MainActivity gives from the plan centre. */
    private <T extends Activity> T open(Class<T> cls, String idcard) {
        T a = start(cls, idcard);
        // The learning layout turns visible once the screen has its course data. Headers and lists
        // are read only after this.
        AppRunner.waitFor(() -> a.findViewById(R.id.learning_layout).getVisibility() == View.VISIBLE);
        return a;
    }

    private <T extends Activity> T start(Class<T> cls, String idcard) {
        // Login gives the token and user id, and the plan centre gives the plan, user-plan and
        // course ids that the extras carry. type is always "1" here.
        JSONObject me = login(idcard);
        JSONObject plan = post("user/UserPlanCenter", me.getString("token")).getJSONObject("data");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("planid", plan.getString("plan_id"))
                .putExtra("id", plan.getString("user_plan_id")).putExtra("course_id", plan.getString("course_id"))
                .putExtra("userid", me.getString("id")).putExtra("token", me.getString("token")).putExtra("type", "1");
        // setup() drives create, start, resume and visibility. The controller is kept so that
        // close can take it down.
        ActivityController<T> c = Robolectric.buildActivity(cls, i).setup();
        opened.add(c);
        return c.get();
    }

    /** The course as the server lists it for the learner now. */
    private static JSONObject serverCourse(String token, int id) {
        // Walks every unit's courseList in the coursevideo answer and returns the first course
        // with the id. If none matches, the test fails with an AssertionError.
        for (Object u : post("user/coursevideo", token).getJSONObject("data").getJSONArray("data_course"))
            for (Object c : ((JSONObject) u).getJSONArray("courseList"))
                if (((JSONObject) c).getIntValue("id") == id) return (JSONObject) c;
        throw new AssertionError("no course " + id);
    }

    private static String photoUrl() {
        // Swaps /api/ in the base URL property for the placeholder photo, so …/api/ becomes
        // …/files/placeholder.png. Passed checks report this URL.
        return System.getProperty("scroedupro.base_url").replace("/api/", "/files/placeholder.png");
    }

    private static ShadowVideoView video(Activity a) {
        return shadowOf((VideoView) a.findViewById(R.id.video_view));
    }

    private static boolean playing(Activity a) {
        return ((VideoView) a.findViewById(R.id.video_view)).isPlaying();
    }

    private static MediaPlayer player(int ms) {
        // A bare MediaPlayer whose shadow reports the given position in ms. It is handed to
        // listeners that read where playback stood.
        MediaPlayer mp = new MediaPlayer();
        shadowOf(mp).setCurrentPosition(ms);
        return mp;
    }

    /** The engine has the stream ready. */
    private static void prepared(Activity a) {
        // Fires the screen's prepared listener at position 0, then idles so that callers see the
        // screen's reaction.
        video(a).getOnPreparedListener().onPrepared(player(0));
        AppRunner.idle(0);
    }

    /** Prepared course behind the play button: play, the check passes, and the engine prepares again on return. */
    private static void startVerified(LearningActivity a) {
        prepared(a);
        // After prepare the course waits for the play button, and the button opens the check
        // dialog.
        assertFalse(playing(a));
        a.findViewById(R.id.playBtn).performClick();
        AppRunner.idle(0);
        assertTrue(shows(CHECK));
        passCheck(a);
    }

    private static void passCheck(Activity a) {
        ShadowDialog.getLatestDialog().findViewById(R.id.takePicutre).performClick();
        // The take-picture tap reaches the RPSDK stub, which passes and posts to the main looper.
        // Waiting for playing covers that post, and prepare is then fired again.
        AppRunner.waitFor(() -> playing(a));
        prepared(a);
    }

    /** What each progress upload sent, as the screen logs it. */
    private static List<String> uploads() {
        List<String> out = new ArrayList<>();
        // Keeps the scroedupro_101 log lines that start with "upload 参数==", in logging order, so
        // index 0 is the earliest upload logged.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("scroedupro_101"))
            if (item.msg.startsWith("upload 参数==")) out.add(item.msg);
        return out;
    }

    private static String param(String upload, String key) {
        // Finds key= after a '[' or a space and takes the text up to the next ',' or ']'. For
        // "[stime=120, picurl=]", stime gives "120" and picurl gives "". A missing key gives null.
        // The leading '[' or space stops a key from matching the end of a longer one.
        Matcher m = Pattern.compile("[\\[ ]" + key + "=([^,\\]]*)").matcher(upload);
        return m.find() ? m.group(1) : null;
    }

    private static void assertUpload(String upload, String stime, String state, String errorImg, String picurl) {
        // All four values are compared as one list with the whole line as the message, so a
        // failure shows every field and the raw upload.
        assertEquals(upload, Arrays.asList(stime, state, errorImg, picurl),
                Arrays.asList(param(upload, "stime"), param(upload, "study_state"), param(upload, "error_img"), param(upload, "picurl")));
    }

    private static boolean shows(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only the latest dialog counts, and only while it is showing, so a text on an older
        // dialog behind it reads as absent.
        return d != null && d.isShowing() && AppRunner.texts(d.getWindow().getDecorView()).contains(text);
    }

    private static boolean clickText(View v, String text) {
        // Depth-first over the view tree: clicks the first TextView whose whole text equals the
        // given one, then idles. It returns false if nothing matches, and callers rely on the
        // assertions that follow.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            v.performClick();
            AppRunner.idle(0);
            return true;
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (clickText(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    private static String header(Activity a) {
        return ((TextView) a.findViewById(R.id.course_play_header_cousename)).getText().toString();
    }

    private static List<String> listedAll() {
        return Arrays.asList("第一章 道路交通安全法律法规: 道路通行规定, 机动车驾驶证管理与记分",
                "第二章 安全驾驶与文明驾驶: 安全行车常识, 文明驾驶与礼让", "第三章 交通事故处理与急救: 交通事故处理程序, 伤员急救常识");
    }

    /** Units and their courses as the list holds them. */
    private static List<String> listed(Activity a) {
        ExpandableListAdapter ad = ((ExpandableListView) a.findViewById(R.id.expand_listview)).getExpandableListAdapter();
        List<String> out = new ArrayList<>();
        for (int g = 0; g < ad.getGroupCount(); g++) {
            // One line per unit: its name, a colon, then its courses joined with commas. Unit "X"
            // with courses a and b gives "X: a, b", and a unit with no courses gives "X:".
            StringBuilder sb = new StringBuilder(((UnitInfo) ad.getGroup(g)).getCourse_name()).append(":");
            for (int c = 0; c < ad.getChildrenCount(g); c++)
                sb.append(c == 0 ? " " : ", ").append(((CourseInfoEntity) ad.getChild(g, c)).getName());
            out.add(sb.toString());
        }
        return out;
    }

    private static void tab(Activity a, int index, List<String> expected) {
        ((NavigationTabStrip) a.findViewById(R.id.scpx_nts_top)).setTabIndex(index);
        try {
            // The list reloads after a tab switch, so the test waits for a match. If waitFor gives
            // up with an AssertionError, assertEquals fails instead so the report shows expected
            // against actual.
            AppRunner.waitFor(() -> expected.equals(listed(a)));
        } catch (AssertionError e) {
            assertEquals(expected, listed(a));
        }
    }

    private static void tapCourse(Activity a, int group, int child) {
        ExpandableListView lv = a.findViewById(R.id.expand_listview);
        // A child has a flat position only while its group is expanded, so the group is expanded
        // before the lookup.
        lv.expandGroup(group);
        // Clicks the row at that flat position with no view and id 0, so the screen's child click
        // listener runs.
        lv.performItemClick(null, lv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
        AppRunner.idle(0);
    }

    /** An image file of the format: png (the learner photo placeholder), or a gif. */
    private static String image(String format) throws IOException {
        File f = File.createTempFile("face", "." + format);
        // For png, copies the placeholder photo from the server's folder, relative to the working
        // directory. Any other format gets a blank 24×32 RGB image written by ImageIO.
        if ("png".equals(format)) Files.copy(Paths.get("stubs/stubserver/files/placeholder.png"), f.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        else ImageIO.write(new BufferedImage(24, 32, BufferedImage.TYPE_INT_RGB), format, f);
        return f.getAbsolutePath();
    }

    private Activity face(JSONObject me, String... extras) {
        // The id extra is 100 plus the user id, so user 61 gives "161".
        Intent i = new Intent(RuntimeEnvironment.getApplication(), FaceRecognitonActivity.class).putExtra("id", "" + (100 + me.getIntValue("id")))
                .putExtra("userid", me.getString("id")).putExtra("token", me.getString("token"));
        // The varargs are read as key, value pairs, so an odd count runs past the array.
        for (int k = 0; k < extras.length; k += 2) i.putExtra(extras[k], extras[k + 1]);
        ActivityController<FaceRecognitonActivity> c = Robolectric.buildActivity(FaceRecognitonActivity.class, i).setup();
        opened.add(c);
        return c.get();
    }

    /** Submits the photo; the screen toasts and closes with its result. */
    private static Intent submit(Activity f, String toast) {
        // Refusals also return RESULT_OK, so only faceIsSuccess on the returned intent tells a
        // pass.
        f.findViewById(R.id.face_recognition_btn_submit).performClick();
        AppRunner.waitFor(f::isFinishing);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(f).getResultCode());
        return shadowOf(f).getResultIntent();
    }

    private Activity letter() {
        CookieSyncManager.createInstance(RuntimeEnvironment.getApplication()); // a device's WebView does this; Robolectric's does not
        // The extras token tk7, id 7 and user id 61 are what the URL and cookie checks look for.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MyWebviewActivity.class)
                .putExtra("token", "tk7").putExtra("id", "7").putExtra("userid", "61");
        ActivityController<MyWebviewActivity> c = Robolectric.buildActivity(MyWebviewActivity.class, i).setup();
        opened.add(c);
        return c.get();
    }

    /** The screens the app asked for, in order (the permission request among them). */
    private static List<String> started() {
        List<String> out = new ArrayList<>();
        // Takes queued intents until none remain, so each call empties the queue. An intent with
        // no component, such as the permission request, is listed by its action.
        for (Intent i; (i = AppRunner.nextIntent()) != null; )
            out.add(i.getComponent() == null ? i.getAction() : i.getComponent().getClassName());
        return out;
    }

    /** The page calls the JS bridge with its URL-encoded JSON. */
    private static void page(android.webkit.WebView web, String json) throws Exception {
        // Calls callBack by reflection on the object registered as android, with the JSON
        // URL-encoded in UTF-8 as the page sends it. setAccessible lets the call through whatever
        // the class's access.
        Object bridge = shadowOf(web).getJavascriptInterface("android");
        java.lang.reflect.Method m = bridge.getClass().getMethod("callBack", String.class);
        m.setAccessible(true);
        m.invoke(bridge, URLEncoder.encode(json, "UTF-8"));
        AppRunner.idle(0);
    }
}
