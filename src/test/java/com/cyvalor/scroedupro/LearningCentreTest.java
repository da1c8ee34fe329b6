/*
 * Tests the learning centre screen that a learner reaches after login. It covers the plan figures
 * and progress bar, and how the five modules respond to learners without an identity check,
 * without payment or with closed modules. It also covers the extras each module's screen receives,
 * the side menu rows, the phone verification dialog, the forced update download, pressing back
 * twice to exit, and the no-network overlay. Each test logs a seeded learner in through open,
 * which goes through AccountLoginTest.login and waits for the plan's hours to show. It then reads
 * the screens the app starts from AppRunner's queue of started intents.
 */
package com.cyvalor.scroedupro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvalor.scroedupro.dialog.MyDownloadDialog;
import com.cyvalor.scroedupro.dialog.MyVersionUpdateDialog;
import com.cyvalor.scroedupro.ui.AboutActivity;
import com.cyvalor.scroedupro.ui.BuyCourseActiviy;
import com.cyvalor.scroedupro.ui.ChangePwdActivity;
import com.cyvalor.scroedupro.ui.CuoTiActivity;
import com.cyvalor.scroedupro.ui.HomeWorkActivity;
import com.cyvalor.scroedupro.ui.LearningActivity;
import com.cyvalor.scroedupro.ui.LoginActivity;
import com.cyvalor.scroedupro.ui.MoNiKaoShiActivity;
import com.cyvalor.scroedupro.ui.MyInfoActivity;
import com.cyvalor.scroedupro.ui.RegisterThirdAcivity;
import com.cyvalor.scroedupro.util.SharedPreferencesUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.cyvalor.scroedupro.AppRunner.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The personal learning centre (MainActivity) and what BaseActivity adds to it, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class LearningCentreTest {
    /** seed.json: 孙伟, plan 1 (all modules open), ready, 1101 done and 450 s of 1102 studied. */
    private static final String READY = "510104199001011230";
    /** seed.json: 周敏, plan 2 (modules closed), ready, phone not yet verified. */
    private static final String CLOSED = "510104199102022342";
    /**
     * One learner without identity verification and one without payment; each module must show the
     * matching toast and open the matching screen.
     */
    private static final String NO_IDENTITY = "110105198507123026";
    private static final String UNPAID = "310104199211201836";

    @BeforeClass
    public static void server() {
        // Every login and plan request in these tests goes to this server.
        AppRunner.startServer();
    }

    @Test
    public void planCentreShowsTheLearnersPlan() {
        MainActivity m = open(READY);
        // Gives the banner and the figures time to settle before they are read.
        AppRunner.idle(300);
        assertEquals("孙伟", text(m, R.id.nameTv));
        assertEquals("机动车驾驶人满分教育", text(m, R.id.plan_name));
        assertEquals("4学时", text(m, R.id.operation_time));
        assertEquals("总需学时", text(m, R.id.banner_textView02));
        assertEquals("1.2学时", text(m, R.id.datesTv));
        assertEquals("已学学时", text(m, R.id.banner_textView01));
        ProgressBar bar = m.findViewById(R.id.bfb);
        // 1.2 of 4 hours would be 30%, so the bar is not driven by the rounded hours: it shows
        // 29.2%, and the bar holds its integer part, 29.
        assertEquals(29, bar.getProgress());
        assertEquals("已学习29.2%", text(m, R.id.bfbTv));
        assertTrue(bar.getWidth() > 0);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) m.findViewById(R.id.bfbTv).getLayoutParams();
        // The label's left margin puts it at 29.2% of the bar's width. The width is checked first,
        // because with width 0 any percentage would give margin 0.
        assertEquals((int) (29.2 / 100 * bar.getWidth()), lp.leftMargin);
        assertEquals("下一课程:  机动车驾驶证管理与记分", text(m, R.id.course_name1));
        // The banner's first child is a ViewPager with one page.
        ViewPager pager = (ViewPager) ((FrameLayout) m.findViewById(R.id.home_banner)).getChildAt(0);
        assertEquals(1, pager.getAdapter().getCount());
        ImageView picture = (ImageView) pager.getChildAt(0);
        // The picture loads asynchronously, so the test waits for a drawable.
        AppRunner.waitFor(() -> picture.getDrawable() != null);
    }

    @Test
    public void unverifiedAndUnpaidLearnersAreSentAwayFromEveryModule() {
        // Each row holds the learner, the expected toast and the screen that must open.
        String[][] cases = {{NO_IDENTITY, "温馨提示，您还没身份验证，请去动态识别", RegisterThirdAcivity.class.getName()},
                {UNPAID, "温馨提示，您还没缴费，请去支付", BuyCourseActiviy.class.getName()}};
        for (String[] c : cases) {
            MainActivity m = open(c[0]);
            for (int id : new int[]{R.id.studyTv, R.id.monikaoshi_layout, R.id.homework_layout, R.id.cuoti_layout, R.id.examTv}) {
                m.findViewById(id).performClick();
                if (id == R.id.examTv) {
                    // The exam button first shows a notice dialog; the learner check runs only
                    // after btn_know is tapped.
                    dialogWith(R.id.btn_know).findViewById(R.id.btn_know).performClick();
                }
                assertEquals(c[1], ShadowToast.getTextOfLatestToast());
                assertEquals(c[2], AppRunner.next().getComponent().getClassName());
            }
        }
    }

    @Test
    public void closedModulesShowTheirOwnNotice() {
        MainActivity m = open(CLOSED);
        // Each pair is a view id and an index into texts.
        int[][] cases = {{R.id.monikaoshi_layout, 0}, {R.id.homework_layout, 1}, {R.id.examTv, 2}};
        String[] texts = {"再进行模拟考试", "再进行章节练习", "再进行结业考试"};
        for (int[] c : cases) {
            m.findViewById(c[0]).performClick();
            if (c[0] == R.id.examTv) {
                dialogWith(R.id.btn_know).findViewById(R.id.btn_know).performClick();
            }
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(popup.isShowing());
            assertEquals(texts[c[1]], ((TextView) popup.getContentView().findViewById(R.id.textView02)).getText().toString());
            // Closing the notice starts no screen.
            popup.getContentView().findViewById(R.id.textView03).performClick();
            assertFalse(popup.isShowing());
            assertNull(AppRunner.next());
        }
    }

    @Test
    public void withNoPlanLoadedStudyShowsNoData() {
        // A user id with an expired token: the plan never loads and the app sends the learner to
        // the login screen.
        SharedPreferencesUtil.setParameter("userid", "51");
        SharedPreferencesUtil.setParameter("token", "expired");
        MainActivity m = AppRunner.start(MainActivity.class);
        AppRunner.waitFor(() -> {
            Intent i = AppRunner.next();
            return i != null && i.getComponent().getClassName().equals(LoginActivity.class.getName());
        });
        // With no plan loaded, study shows a toast and opens nothing.
        m.findViewById(R.id.studyTv).performClick();
        assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());
        assertNull(AppRunner.next());
    }

    @Test
    public void modulesOpenTheirScreensWithTheExtrasTheyRead() {
        MainActivity m = open(READY);
        String token = SharedPreferencesUtil.getStringData("token");
        m.findViewById(R.id.studyTv).performClick();
        Intent i = next(LearningActivity.class);
        // The learning screen gets the plan row 151 as id and the course still in progress (1102),
        // all as String extras.
        assertExtras(i, "planid", "1", "id", "151", "course_id", "1102", "userid", "51", "token", token, "type", "1");
        m.findViewById(R.id.monikaoshi_layout).performClick();
        assertExtras(next(MoNiKaoShiActivity.class), "planid", "1", "id", "151", "userid", "51", "exam_type", "2");
        m.findViewById(R.id.examTv).performClick();
        Dialog notice = dialogWith(R.id.btn_know);
        // The exam notice cannot be cancelled, and nothing starts until its button is pressed.
        assertFalse(shadowOf(notice).isCancelable());
        assertNull(AppRunner.next());
        notice.findViewById(R.id.btn_know).performClick();
        assertFalse(notice.isShowing());
        // After the notice, the info screen opens with exam_type "1"; the mock button uses "2".
        assertExtras(next(MoNiKaoShiActivity.class), "planid", "1", "id", "151", "userid", "51", "exam_type", "1");
        m.findViewById(R.id.homework_layout).performClick();
        // Homework and wrong-question screens receive userplanid as an int, 151, not a String;
        // assertEquals would fail on "151".
        assertEquals(151, next(HomeWorkActivity.class).getExtras().get("userplanid"));
        m.findViewById(R.id.cuoti_layout).performClick();
        i = next(CuoTiActivity.class);
        assertEquals(151, i.getExtras().get("userplanid"));
        assertEquals("1102", i.getStringExtra("course_id"));
        m.findViewById(R.id.my_info_layout).performClick();
        next(MyInfoActivity.class);
    }

    @Test
    public void sideMenuOpensClosesAndRunsItsRows() {
        MainActivity m = open(READY);
        DrawerLayout drawer = m.findViewById(R.id.drawer_layout);
        View menu = m.findViewById(R.id.layout_menu);
        m.findViewById(R.id.open_menu_layout).performClick();
        // The drawer animation only advances while the window draws, so frames is needed before
        // checking its state.
        frames(m, 800);
        assertTrue(drawer.isDrawerOpen(menu));
        m.findViewById(R.id.open_menu_layout).performClick();
        frames(m, 800);
        assertFalse(drawer.isDrawerOpen(menu));

        ListView rows = m.findViewById(R.id.listview);
        assertEquals("我的资料", ((TextView) rows.getChildAt(0).findViewById(R.id.title)).getText().toString());
        Class<?>[] screens = {MyInfoActivity.class, ChangePwdActivity.class, AboutActivity.class};
        for (int row = 0; row < 3; row++) {
            m.findViewById(R.id.open_menu_layout).performClick();
            frames(m, 800);
            // Rows 0 to 2 open their screens and close the drawer again.
            rows.performItemClick(rows.getChildAt(row), row, row);
            next(screens[row]);
            frames(m, 800);
            assertFalse(drawer.isDrawerOpen(menu));
        }
        // Row 3 asks for confirmation in a dialog; its positive button starts an ACTION_DIAL
        // intent.
        rows.performItemClick(rows.getChildAt(3), 3, 3);
        AlertDialog dial = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("客服电话", shadowOf(dial).getTitle().toString());
        dial.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.idle(10);
        Intent call = AppRunner.next();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:000-000000", call.getDataString());

        // Row 4 logs out: it finishes the centre, opens login and clears the four keys to empty
        // strings.
        rows.performItemClick(rows.getChildAt(4), 4, 4);
        assertTrue(m.isFinishing());
        next(LoginActivity.class);
        for (String key : new String[]{"token", "realname", "userid", "islogin"}) {
            assertEquals(key, "", SharedPreferencesUtil.getStringData(key));
        }
    }

    @Test
    @Config(instrumentedPackages = "io.reactivex") // RxJava's clock then is the Android clock the looper runs on
    public void unverifiedPhoneMustBeVerifiedBeforeTheDialogCloses() throws Exception {
        open(CLOSED);
        // The CLOSED learner's phone is not yet verified, so this dialog appears once the centre
        // has loaded.
        AppRunner.waitFor(() -> dialogWith(R.id.etPhone) != null);
        Dialog d = dialogWith(R.id.etPhone);
        assertEquals("学习前请先完成手机验证", ((TextView) d.findViewById(R.id.tvTitle)).getText().toString());
        assertFalse(shadowOf(d).isCancelable());
        // The dialog cannot be cancelled, so back leaves it showing.
        d.onBackPressed();
        assertTrue(d.isShowing());
        EditText phone = d.findViewById(R.id.etPhone), code = d.findViewById(R.id.etCode);
        TextView send = d.findViewById(R.id.tvCode), ok = d.findViewById(R.id.ok);
        assertEquals("13800138052", phone.getText().toString());
        // Confirm stays disabled until a code has been typed.
        assertFalse(ok.isClickable());

        // A number the app's format check rejects gives a toast and sends nothing.
        phone.setText("12800138052");
        send.performClick();
        assertEquals("手机号格式错误", ShadowToast.getTextOfLatestToast());
        phone.setText("13900139052");
        // The stub server prints the SMS to System.out. Output is captured only while sending and
        // restored in finally, so later output is not lost.
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true, "UTF-8"));
        try {
            send.performClick();
            AppRunner.waitFor(() -> AppRunner.logged("118", "验证码已发送") > 0);
            AppRunner.idle(1000);
        } finally {
            System.setOut(out);
        }
        // One second after sending, the countdown reads 59s and the button is off. 57 s later it
        // reads 2s, and one more second restores the label and the click.
        assertEquals("59s", send.getText().toString());
        assertFalse(send.isClickable());
        AppRunner.idle(57000);
        assertEquals("2s", send.getText().toString());
        AppRunner.idle(1000);
        assertEquals("获取验证码", send.getText().toString());
        assertTrue(send.isClickable());
        // Takes the six digits that follow the number in the captured output.
        Matcher sms = Pattern.compile("SMS to 13900139052: \\D*(\\d{6})").matcher(log.toString("UTF-8"));
        assertTrue(sms.find());

        // A code certain to differ from the one sent: "000000", unless that was the one sent, in
        // which case "111111".
        code.setText(sms.group(1).equals("000000") ? "111111" : "000000");
        assertTrue(ok.isClickable());
        ok.performClick();
        AppRunner.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(d.isShowing());
        phone.setText("12900139052");
        code.setText(sms.group(1));
        ok.performClick();
        // With the right code but a bad number, the format check refuses at once, before any
        // request.
        assertEquals("手机号格式错误", ShadowToast.getTextOfLatestToast());
        phone.setText("13900139052");
        ok.performClick();
        // A valid number with the sent code closes the dialog.
        AppRunner.waitFor(() -> !d.isShowing());
        assertEquals("手机验证成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void olderInstallIsForcedToDownloadAndInstallTheServersVersion() throws Exception {
        open(READY);
        AppRunner.waitFor(() -> AppRunner.logged("101", "版本更新>>>") > 0);
        // With the installed version unchanged, the version check runs but no update dialog
        // appears.
        assertNull(dialog(MyVersionUpdateDialog.class));

        // The server's release 1.0.0 is a forced update; the installed app is an older build, compared part by part.
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "0.9.10";
        File apk = new File("/sdcard/shentong/safety/shentong_score_1.0.0.apk");
        List<File> made = new ArrayList<>();
        // Records each missing parent folder of the apk, deepest first, so finally can delete them
        // in that order after the apk.
        for (File dir = apk.getParentFile(); !dir.exists(); dir = dir.getParentFile()) {
            made.add(dir);
        }
        try {
            // The device's external storage, where the cache path (/sdcard/shentong/safety/) lies.
            ShadowEnvironment.setExternalStorageDirectory(Paths.get("/sdcard"));
            AppRunner.clearFileProviderCache();
            AppRunner.start(MainActivity.class);
            AppRunner.waitFor(() -> dialog(MyVersionUpdateDialog.class) != null);
            Dialog update = dialog(MyVersionUpdateDialog.class);
            assertFalse(shadowOf(update).isCancelable());
            assertEquals("1. 优化视频学习体验\n2. 修复已知问题", text(update, R.id.dialog_version_update_description));
            // For this forced update the layout is gone and the dialog cannot be cancelled, so
            // submit is the only way on.
            assertEquals(View.GONE, update.findViewById(R.id.dialog_version_update_layout).getVisibility());
            update.findViewById(R.id.dialog_version_update_submit).performClick();
            assertFalse(update.isShowing());
            Dialog download = dialog(MyDownloadDialog.class);
            assertEquals("退出", text(download, R.id.dialog_download_cancel));
            // The install intent names no component, so no class is checked.
            Intent install = next(null);
            AppRunner.waitFor(() -> !download.isShowing());
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertEquals("com.cyvalor.scroedupro.fileprovider", install.getData().getAuthority());
            assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            assertEquals("正在下载 (100%)", text(download, R.id.dialog_download_title));
            // The downloaded file must match the served apk byte for byte.
            assertArrayEquals(Files.readAllBytes(Paths.get("stubs/stubserver/files/update.apk")), Files.readAllBytes(apk.toPath()));
        } finally {
            apk.delete();
            made.forEach(File::delete);
        }
    }

    @Test
    public void backTwiceWithinTwoSecondsEndsTheApp() {
        MainActivity m = open(READY);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        int toasts = ShadowToast.shownToastCount();
        int[] exit = {-1};
        // The previous security manager is put back in finally.
        SecurityManager previous = System.getSecurityManager();
        // AppExit ends with System.exit(0): refuse it (AppExit catches the refusal) so the JVM lives on.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // Records the exit status, and the thrown exception stops System.exit.
                exit[0] = status;
                throw new SecurityException("exit");
            }
        });
        try {
            // The first back is consumed and only shows the toast; nothing exits or finishes.
            assertTrue(m.onKeyDown(KeyEvent.KEYCODE_BACK, back));
            assertEquals("再按一次退出记分教育", ShadowToast.getTextOfLatestToast());
            assertEquals(-1, exit[0]);
            assertFalse(m.isFinishing());
            // A second back within two seconds calls System.exit(0) and finishes the screen.
            m.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        } finally {
            System.setSecurityManager(previous);
        }
        assertEquals(0, exit[0]);
        assertTrue(m.isFinishing());
        // Exactly one toast in all: the second back shows none.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }

    @Test
    public void noNetworkOverlayOpensTheSettingsAndTheContentReturnsWithTheNetwork() {
        MainActivity m = open(READY);
        View overlay = m.findViewById(R.id.layout_check_net), content = m.findViewById(R.id.layout_content);
        ConnectivityManager cm = (ConnectivityManager) m.getSystemService(Activity.CONNECTIVITY_SERVICE);
        // With no active network, the connectivity broadcast makes the centre show the overlay.
        shadowOf(cm).setActiveNetworkInfo(null);
        m.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppRunner.idle(100);
        overlay.performClick();
        // Tapping the overlay opens the system settings.
        assertEquals(Settings.ACTION_SETTINGS, AppRunner.next().getAction());
        // A connected Wi-Fi network and a new broadcast hide the overlay and bring the content
        // back.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        m.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppRunner.idle(100);
        assertEquals(View.GONE, overlay.getVisibility());
        assertEquals(View.VISIBLE, content.getVisibility());
    }

    // ---------------------------------------------------------------- helpers

    /** Logs in through LoginActivity and opens the learning centre the way the app reaches it, once the plan has loaded. */
    private static MainActivity open(String idcard) {
        Intent next = AccountLoginTest.login(idcard, "123456");
        // If login leads somewhere other than MainActivity, the centre is started directly.
        boolean main = next.getComponent().getClassName().equals(MainActivity.class.getName());
        MainActivity m = main ? (MainActivity) AppRunner.start(next) : AppRunner.start(MainActivity.class);
        // operation_time is filled only once the plan has loaded.
        AppRunner.waitFor(() -> text(m, R.id.operation_time).length() > 0);
        return m;
    }

    /** Waits for the next screen the app starts and checks it is the given one (null: any). */
    private static Intent next(Class<?> cls) {
        Intent i = AppRunner.awaitNext();
        if (cls != null) {
            assertEquals(cls.getName(), i.getComponent().getClassName());
        }
        return i;
    }

    private static void assertExtras(Intent i, String... kv) {
        for (int k = 0; k < kv.length; k += 2) {
            // The key doubles as the failure message. Values are compared with equals, so a String
            // "151" does not match an int 151.
            assertEquals(kv[k], kv[k + 1], i.getExtras().get(kv[k]));
        }
    }

    private static Dialog dialogWith(int id) {
        // Returns the first showing dialog that contains the view, oldest first, unlike
        // ExamSupport.shown.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(id) != null) {
                return d;
            }
        }
        return null;
    }

    private static Dialog dialog(Class<? extends Dialog> cls) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (cls.isInstance(d) && d.isShowing()) {
                return d;
            }
        }
        return null;
    }

    /** Lets the screen draw frames for ms, as the display would (drawer animations settle while drawing). */
    private static void frames(Activity a, int ms) {
        View root = a.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // One draw per 16 ms frame: 800 ms gives 50 frames.
        for (int t = 0; t < ms; t += 16) {
            root.draw(canvas);
            AppRunner.idle(16);
        }
    }
}
