/*
 * Robolectric tests that drive the account screens end to end against a server that AppRunner
 * starts once for the class. They cover launcher routing, password and face login, registration,
 * identity check and session expiry. Each test sets SharedPreferences keys, starts a screen and
 * clicks its views, then checks the next screen's intent, the latest toast and the stored session
 * keys. Helpers type into fields, log in through the real login screen, run the face-login dialog
 * and switch the emulated network. Server state carries over between tests, so each test uses
 * accounts whose state no other test depends on.
 */
package com.cyvalor.scroedupro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.alibaba.security.rp.RPSDK;
import com.cyvalor.scroedupro.ui.BuyCourseActiviy;
import com.cyvalor.scroedupro.ui.LoginActivity;
import com.cyvalor.scroedupro.ui.MyInfoActivity;
import com.cyvalor.scroedupro.ui.RegisterFailActivity;
import com.cyvalor.scroedupro.ui.RegisterSecondActivity;
import com.cyvalor.scroedupro.ui.RegisterThirdAcivity;
import com.cyvalor.scroedupro.util.CheckLoginUtil;
import com.cyvalor.scroedupro.util.SharedPreferencesUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

import static com.cyvalor.scroedupro.AppRunner.awaitNext;
import static com.cyvalor.scroedupro.AppRunner.awaitToast;
import static com.cyvalor.scroedupro.AppRunner.next;
import static com.cyvalor.scroedupro.AppRunner.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account jobs, part 1: start routing, password and face login, register, identity check, session expiry. */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest {
    /**
     * Three accounts that the server routes differently after a correct password: READY to the
     * main screen, UNCHECKED to the identity check and UNPAID to payment.
     */
    static final String READY = "110101199003074514", UNCHECKED = "110105198507123026", UNPAID = "310104199211201836";
    /** Own learner (seed.json) whose identity is not checked; the identity-check test checks it. */
    static final String CHECK_ME = "510104199104154410";

    /**
     * Runs once before any test, so every test talks to the same server and sees changes made by
     * earlier tests.
     */
    @BeforeClass
    public static void server() {
        AppRunner.startServer();
    }

    // ---------------------------------------------------------------- helpers

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String pref(String key) {
        // Reads a stored session value; the tests treat "" as absent, for example islogin after a
        // failed face login.
        return SharedPreferencesUtil.getStringData(key);
    }

    static void assertScreen(Class<?> cls, Intent intent) {
        // Compares only the target class name; an intent with no component, or a null intent from
        // next(), fails with an exception rather than an assertion.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
    }

    /** Logs in through the login screen; returns the intent of the screen it opens. */
    static Intent login(String idcard, String password) {
        // Goes through the real screen so validation, the network call and stored preferences all
        // run as for a learner.
        LoginActivity a = AppRunner.start(LoginActivity.class);
        type(a, R.id.accountEt, idcard);
        type(a, R.id.passwordEt, password);
        a.findViewById(R.id.loginBtn).performClick();
        // Waits for the screen that login opens; callers then check which one it is.
        return awaitNext();
    }

    private static LoginActivity faceLogin(String idcard) {
        LoginActivity a = AppRunner.start(LoginActivity.class);
        a.findViewById(R.id.btn_face_login).performClick();
        // The face-login button opens an AlertDialog holding the account field, which is confirmed
        // with its positive button.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_account)).setText(idcard);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Returns without waiting, so callers wait for the toast or screen that the verification
        // produces.
        return a;
    }

    static void setNetwork(Activity a, boolean on) {
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what the app sees as offline; the on case reports a connected
        // Wi-Fi network.
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        // The broadcast lets receivers in the running activity react at once, and the short idle
        // lets them run.
        a.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppRunner.idle(10);
    }

    // ---------------------------------------------------------------- 1. start routing

    @Test
    public void launcherWithUnexpiredLoginOpensMain() {
        // exp is in seconds, so this session ends an hour from now and the launcher must skip the
        // login screen.
        SharedPreferencesUtil.setParameter("token", "t-kept");
        SharedPreferencesUtil.setParameter("exp", System.currentTimeMillis() / 1000 + 3600);
        AppRunner.start(GuideActivity.class);
        AppRunner.idle(2500);
        assertScreen(MainActivity.class, next());
    }

    @Test
    public void launcherWaitsOfflineThenSendsExpiredLoginToLogin() {
        // A session that expired 60 seconds ago must end on the login screen with a prompt to log
        // in.
        SharedPreferencesUtil.setParameter("exp", System.currentTimeMillis() / 1000 - 60);
        // Built through a controller, unlike AppRunner.start, so the test can later pause and
        // resume the same activity.
        ActivityController<GuideActivity> c = Robolectric.buildActivity(GuideActivity.class).setup();
        GuideActivity guide = c.get();
        setNetwork(guide, false);
        AppRunner.idle(2500);
        assertEquals(View.VISIBLE, guide.findViewById(R.id.layout_check_net).getVisibility());
        assertEquals(View.GONE, guide.findViewById(R.id.layout_content).getVisibility());
        // While offline the launcher shows only its network-check layout and opens no screen, even
        // after the wait.
        assertNull(next());
        // the network comes back and the learner returns from the settings page
        setNetwork(guide, true);
        // Pausing and resuming stands for coming back from the settings page; routing must happen
        // only after this resume.
        c.pause().resume();
        AppRunner.idle(2500);
        assertScreen(LoginActivity.class, next());
        assertEquals("请先登录哦", ShadowToast.getTextOfLatestToast());
    }

    // ---------------------------------------------------------------- 2. password login

    @Test
    public void passwordLoginStoresSessionAndOpensMain() {
        LoginActivity a = AppRunner.start(LoginActivity.class);
        type(a, R.id.accountEt, READY);
        type(a, R.id.passwordEt, "123456");
        a.findViewById(R.id.loginBtn).performClick();
        Intent next = awaitNext();
        assertScreen(MainActivity.class, next);
        // The main screen receives the user id and the same token that was stored.
        assertEquals("1", next.getStringExtra("userid"));
        assertEquals(pref("token"), next.getStringExtra("token"));
        assertTrue(pref("token").startsWith("t"));
        assertEquals("1", pref("userid"));
        assertEquals("张明", pref("realname"));
        assertEquals("1", pref("islogin"));
        assertEquals(READY, pref("account"));
        // A password is stored for remembering, but not as the typed text.
        assertTrue(!pref("password").isEmpty() && !pref("password").contains("123456"));
        // The server gives an expiry more than an hour ahead, stored in seconds like the launcher
        // test's values.
        assertTrue(SharedPreferencesUtil.getLongData("exp") > System.currentTimeMillis() / 1000 + 3600);
        // The login screen closes itself so back does not return to it.
        assertTrue(a.isFinishing());
    }

    @Test
    public void loginRefusesBadInputAndWrongPassword() {
        // The checks run in order: empty fields, then ID format, then the agreement box, then the
        // server's password check; each step fixes only the previous fault.
        LoginActivity a = AppRunner.start(LoginActivity.class);
        type(a, R.id.accountEt, "");
        type(a, R.id.passwordEt, "");
        View login = a.findViewById(R.id.loginBtn);
        login.performClick();
        assertEquals("账号或密码为空", ShadowToast.getTextOfLatestToast());
        // Differs from READY only in its last character and is refused before any request is sent.
        type(a, R.id.accountEt, "110101199003074515");
        type(a, R.id.passwordEt, "123456");
        login.performClick();
        assertEquals("请正确填写身份证号码！", ShadowToast.getTextOfLatestToast());
        type(a, R.id.accountEt, READY);
        ((CheckBox) a.findViewById(R.id.checkbox)).setChecked(false);
        login.performClick();
        assertEquals("请同意协议", ShadowToast.getTextOfLatestToast());
        ((CheckBox) a.findViewById(R.id.checkbox)).setChecked(true);
        type(a, R.id.passwordEt, "654321");
        login.performClick();
        awaitToast("密码错误，请重新输入");
        assertNull(next());
        // After a refused login the button is enabled again, so the learner can retry.
        assertTrue(login.isEnabled());
    }

    @Test
    public void loginRoutesUncheckedToIdentityCheckAndUnpaidToPayment() {
        // Both routes depend on the account's state on the server, with a toast telling the
        // learner why.
        assertScreen(RegisterThirdAcivity.class, login(UNCHECKED, "123456"));
        assertEquals("温馨提示，您还没身份验证,请去动态识别", ShadowToast.getTextOfLatestToast());
        assertScreen(BuyCourseActiviy.class, login(UNPAID, "123456"));
        assertEquals("温馨提示，您还没缴费，请去支付", ShadowToast.getTextOfLatestToast());
        // The payment route also sets the isSecond flag.
        assertTrue(SharedPreferencesUtil.getBoolean("isSecond"));
    }

    @Test
    public void loginRemembersAccountClearsItAndTogglesPassword() {
        // A remembered account fills the account field, but the remembered password is not put
        // back into its field.
        SharedPreferencesUtil.setParameter("account", READY);
        SharedPreferencesUtil.setParameter("password", "123456");
        LoginActivity a = AppRunner.start(LoginActivity.class);
        assertEquals(READY, text(a, R.id.accountEt));
        assertEquals("", text(a, R.id.passwordEt));
        EditText password = a.findViewById(R.id.passwordEt);
        // The eye button toggles masking: the first click masks the field and the second shows the
        // text.
        a.findViewById(R.id.login_btn_view).performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        a.findViewById(R.id.login_btn_view).performClick();
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        View clear = a.findViewById(R.id.isClear_layout);
        assertEquals(View.VISIBLE, clear.getVisibility());
        // The clear control appears only while an account is filled in; clicking it empties both
        // fields and both stored values, then hides it.
        clear.performClick();
        assertEquals("", text(a, R.id.accountEt));
        assertEquals("", text(a, R.id.passwordEt));
        assertEquals("", pref("account"));
        assertEquals("", pref("password"));
        assertEquals(View.GONE, clear.getVisibility());
    }

    // ---------------------------------------------------------------- 3. face login (BaiduVerifyUtils type "0")

    @Test
    public void faceLoginOpensMain() {
        // A successful face check stores the same session keys as a password login.
        faceLogin(READY);
        Intent next = awaitNext();
        assertScreen(MainActivity.class, next);
        assertEquals("1", next.getStringExtra("userid"));
        assertEquals(pref("token"), next.getStringExtra("token"));
        assertEquals(READY, pref("account"));
        assertEquals("1", pref("islogin"));
    }

    @Test
    public void faceLoginReportsUnknownAccountFailedAndCancelledVerification() {
        // Three failures in a row: an unregistered ID, a verification that fails, and one the
        // learner cancels; none of them opens a screen or marks the learner as logged in.
        LoginActivity a = faceLogin("510104198903034453");
        awaitToast("该身份证号未注册");
        // Sets the outcome that the next verification reports.
        RPSDK.setNextResult(RPSDK.AUDIT.AUDIT_FAIL);
        faceLogin(READY);
        awaitToast("认证不通过");
        RPSDK.setNextResult(RPSDK.AUDIT.AUDIT_NOT);
        LoginActivity last = faceLogin(READY);
        awaitToast("未认证，用户取消");
        assertNull(next());
        assertEquals("", pref("islogin"));
        assertTrue(a.findViewById(R.id.loginBtn).isEnabled());
        assertTrue(last.findViewById(R.id.loginBtn).isEnabled());
    }

    // ---------------------------------------------------------------- 4. register

    @Test
    public void registerOpensLoginWithNewAccount() {
        // A successful registration returns to login with the new account filled in.
        RegisterSecondActivity a = AppRunner.start(RegisterSecondActivity.class);
        type(a, R.id.nameEt, "孙新");
        type(a, R.id.idcardET, "510104199506064442");
        type(a, R.id.phoneEt, "13912345678");
        a.findViewById(R.id.registerTv).performClick();
        Intent next = awaitNext();
        assertScreen(LoginActivity.class, next);
        assertEquals("恭喜您注册成功，请去登录", ShadowToast.getTextOfLatestToast());
        Activity loginScreen = AppRunner.start(next);
        assertEquals("510104199506064442", text(loginScreen, R.id.accountEt));
        // The login screen fills in the last eight characters of the ID, here "06064442", as the
        // password, and this value is not stored in preferences.
        assertEquals("06064442", text(loginScreen, R.id.passwordEt));
        assertFalse(pref("password").contains("06064442"));
    }

    @Test
    public void registerChecksInputAndShowsRefusal() {
        RegisterSecondActivity a = AppRunner.start(RegisterSecondActivity.class);
        View register = a.findViewById(R.id.registerTv);
        // Each case leaves one field empty or malformed and expects that field's toast; for
        // example a phone number starting with 12 is refused.
        String[][] cases = {
                {"", READY, "13912345678", "用户名为空"},
                {"张明", "", "13912345678", "身份证号为空"},
                {"张明", READY, "", "手机号为空"},
                {"张明", "110101199003074515", "13912345678", "亲，请正确填写身份证号码！"},
                {"张明", READY, "12912345678", "亲，手机号格式不正确！"}};
        for (String[] c : cases) {
            type(a, R.id.nameEt, c[0]);
            type(a, R.id.idcardET, c[1]);
            type(a, R.id.phoneEt, c[2]);
            register.performClick();
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        // With every field valid, READY is refused by the server because it is already registered.
        type(a, R.id.phoneEt, "13912345678");
        register.performClick();
        Intent next = awaitNext();
        assertScreen(RegisterFailActivity.class, next);
        Activity fail = AppRunner.start(next);
        assertEquals("该身份证号已注册，无需注册，请直接登录", text(fail, R.id.msgTv));
        fail.findViewById(R.id.rLeft).performClick();
        assertScreen(LoginActivity.class, next());
        // The back button on the refusal screen opens login, and both screens close.
        assertTrue(a.isFinishing() && fail.isFinishing());
    }

    // ---------------------------------------------------------------- 5. identity check (type "3")

    @Test
    public void identityCheckStoresPhotoOpensMainAndCounts() {
        // CHECK_ME starts unchecked, so the first login routes to the identity check.
        Intent third = login(CHECK_ME, "123456");
        assertScreen(RegisterThirdAcivity.class, third);
        Activity a = AppRunner.start(third);
        a.findViewById(R.id.takePicutreTv).performClick();
        // Lets the photo dialog open before it is looked up.
        AppRunner.idle(10);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.takePicutre).performClick();
        Intent next = awaitNext();
        assertScreen(MainActivity.class, next);
        // The main screen receives this learner's own user id after the check.
        assertEquals("41", next.getStringExtra("userid"));
        // The stored photo is a local path ending in the file name given.
        assertTrue(pref("photo").endsWith("/files/placeholder.png"));
        assertTrue(a.isFinishing());
        // the server now counts the identity as checked: the next login goes straight on
        assertScreen(MainActivity.class, login(CHECK_ME, "123456"));
    }

    // ---------------------------------------------------------------- 12. session expiry

    @Test
    public void unknownTokenClearsSessionAndOpensLogin() {
        // A token the server does not know must clear the session and return to login.
        SharedPreferencesUtil.setParameter("token", "t-unknown");
        SharedPreferencesUtil.setParameter("exp", System.currentTimeMillis() / 1000 + 3600);
        SharedPreferencesUtil.setParameter("userid", "1");
        AppRunner.start(MyInfoActivity.class);
        Intent next = awaitNext();
        assertScreen(LoginActivity.class, next);
        // CLEAR_TOP removes the screens above login from the back stack.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals("", pref("token"));
        // exp is reset to 0 as well as the token being cleared.
        assertEquals(0L, SharedPreferencesUtil.getLongData("exp"));
    }

    @Test
    public void loginBroughtToFrontKeepsTheSession() {
        SharedPreferencesUtil.setParameter("token", "t-kept");
        // The test expects this exact expiry to stay unchanged.
        SharedPreferencesUtil.setParameter("exp", 4102444800L);
        // When the login screen is only brought to the front, it closes at once and leaves the
        // stored session as it was.
        LoginActivity a = AppRunner.start(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT));
        assertTrue(a.isFinishing());
        assertEquals("t-kept", pref("token"));
        assertEquals(4102444800L, SharedPreferencesUtil.getLongData("exp"));
    }

    /** Restarting the online check (as each study screen does) leaves one polling thread. */
    @Test
    public void restartedOnlineCheckEndsTheEarlierThread() {
        // Logs in through AppRunner directly to get a valid token for the polling check.
        String token = AppRunner.login(READY).getString("token");
        CheckLoginUtil check = CheckLoginUtil.getInstance();
        try {
            // Threads alive before the check starts are excluded, so only the one this call starts
            // is counted.
            Set<Thread> earlier = checkThreads();
            check.setContext(RuntimeEnvironment.getApplication(), true, token);
            Set<Thread> first = checkThreads();
            first.removeAll(earlier);
            assertEquals(1, first.size());
            check.setContext(RuntimeEnvironment.getApplication(), true, token);
            // The second setContext must end the first thread; waitFor keeps polling until it is
            // no longer alive.
            AppRunner.waitFor(() -> !first.iterator().next().isAlive());
        } finally {
            // Stops polling even when an assertion fails, so no thread leaks into later tests.
            check.stopCheck();
        }
    }

    private static Set<Thread> checkThreads() {
        Set<Thread> out = new HashSet<>();
        // The polling thread is an instance of a class nested in CheckLoginUtil, so it is found by
        // the suffix of its class name; getAllStackTraces lists the live threads.
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.isAlive() && t.getClass().getName().endsWith("CheckLoginUtil$MyThread")) out.add(t);
        return out;
    }

    @Test
    public void requestWithoutTokenOpensLogin() {
        // With no token at all the app opens login without CLEAR_TOP, unlike the unknown-token
        // case.
        SharedPreferencesUtil.setParameter("token", "");
        SharedPreferencesUtil.setParameter("userid", "1");
        AppRunner.start(MyInfoActivity.class);
        Intent next = awaitNext();
        assertScreen(LoginActivity.class, next);
        assertEquals(0, next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }
}
