/*
 * Drives the exam screens end to end under Robolectric, against a stub server started once for the
 * class: the exam info screen, the mock exam with its face checks, countdown, answer card and
 * result and review screens, and the final exam with its hand-in and result. Each test logs in a
 * seeded learner and starts a screen with an intent built by ExamSupport.intent. It then waits for
 * dialogs with press, answers with pick and trueAnswer, and reads the intent of the screen the app
 * starts next with AppRunner.next. Before each test, every activity known to AppManager is
 * finished. After each test, the login check is stopped and isSecond is cleared, so one test's
 * screens and flags are not seen by the next.
 */
package com.cyvalor.scroedupro;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cyvalor.scroedupro.ui.BuyCourseActiviy;
import com.cyvalor.scroedupro.ui.FormalExamResult;
import com.cyvalor.scroedupro.ui.FormalExamlActivity;
import com.cyvalor.scroedupro.ui.LoginActivity;
import com.cyvalor.scroedupro.ui.MoNiKaoShiActivity;
import com.cyvalor.scroedupro.ui.SimulationExam;
import com.cyvalor.scroedupro.ui.SimulationExamResult;
import com.cyvalor.scroedupro.util.AppManager;
import com.cyvalor.scroedupro.util.CheckLoginUtil;
import com.cyvalor.scroedupro.util.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static com.cyvalor.scroedupro.AppRunner.click;
import static com.cyvalor.scroedupro.AppRunner.logged;
import static com.cyvalor.scroedupro.AppRunner.login;
import static com.cyvalor.scroedupro.AppRunner.next;
import static com.cyvalor.scroedupro.AppRunner.post;
import static com.cyvalor.scroedupro.AppRunner.text;
import static com.cyvalor.scroedupro.ExamSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Exam info, mock exam and its result, final exam and its result, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class ExamJobsTest {
    /**
     * press waits until a dialog contains one of these texts, so if the app's wording changes,
     * press never sees the face check dialog.
     */
    private static final String MOCK_CHECK = "模拟考试将记入学时,请先进行身份验证", FINAL_CHECK = "为了保证此次考试有效性,将进行身份验证";

    /**
     * Runs once per class; every login, post and exam request in these tests goes to this server.
     */
    @BeforeClass
    public static void server() {
        AppRunner.startServer();
    }

    /**
     * Without this, dialogs and screens left over from an earlier test could be matched by shown
     * or returned by getAcivity.
     */
    @Before
    public void clean() {
        AppManager.getAppManagerInstance().finishAllActivity();
    }

    @After
    public void stopOnlineCheck() {
        // The exam screens start this poll; if it kept running, it could show its own dialog
        // during a later test.
        CheckLoginUtil.getInstance().stopCheck();
        // failedFinalOffersRestudyAndBackOpensAFreshMain sets isSecond to true by tapping the pay
        // button; it is reset here.
        SharedPreferencesUtil.setParameter("isSecond", false);
    }

    /**
     * exam_type "1" opens the final exam info (title 正式考试) and "2" opens the mock (title 模拟考试), as
     * the tests assert; planid is always "1".
     */
    private static Intent examInfo(String userid, String id, String type) {
        return intent(MoNiKaoShiActivity.class, "userid", userid, "planid", "1", "id", id, "exam_type", type);
    }

    /** Starts the mock exam for the exam learner and passes the face check; it returns once the questions are shown. */
    private static SimulationExam startMock() {
        login(EXAM);
        // userid 703 and id 7103 are the ones the other tests pair with the EXAM learner.
        SimulationExam exam = AppRunner.start(SimulationExam.class, intent(SimulationExam.class, "userid", "703", "planid", "1", "id", "7103"));
        // The questions stay hidden until this face check is confirmed, so the wait for
        // simulate_layout must come after press.
        press(MOCK_CHECK, R.id.confirm_button);
        AppRunner.waitFor(() -> visible(exam, R.id.simulate_layout));
        return exam;
    }

    /** Opens the final exam from the exam info screen and passes the first face check. */
    private static FormalExamlActivity startFinal(String idcard, String userid, String id) {
        login(idcard);
        Activity info = AppRunner.start(examInfo(userid, id, "1"));
        AppRunner.waitFor(() -> visible(info, R.id.monikaoshi_layout));
        assertEquals("正式考试", text(info, R.id.title));
        click(info, R.id.start_kaoshi);
        // next() returns the intent the info screen started, and starting it here gives the test
        // the exam activity to drive.
        FormalExamlActivity exam = (FormalExamlActivity) AppRunner.start(next());
        // This is the first face check; after it, uploadTime is "start".
        press(FINAL_CHECK, R.id.dialog_confirm_submit);
        return exam;
    }

    /** Hands the final exam in: the confirmation, then the closing face check; answers the result screen's intent. */
    private static Intent handInFinal(Activity exam, String confirmation) {
        // The confirmation text depends on how many questions are still open, hence the parameter:
        // with one of ten answered it is "你还有9题未做，是否交卷?".
        click(exam, R.id.title_right_imag);
        press(confirmation, R.id.dialog_confirm_submit);
        // The closing face check comes only after the confirmation; uploadTime becomes "end" only
        // once it is passed.
        press(FINAL_CHECK, R.id.dialog_confirm_submit);
        assertEquals("end", SharedPreferencesUtil.getStringData("uploadTime"));
        AppRunner.waitFor(exam::isFinishing);
        // Returns the result screen's intent so the caller can check its extras or start it.
        return next();
    }

    @Test
    public void examInfoShowsMockFiguresAndStartsTheMock() {
        login(FINAL);
        // The FINAL learner's plan (704/7104) opened with type "2" shows the mock figures the stub
        // server holds for it.
        Activity info = AppRunner.start(examInfo("704", "7104", "2"));
        AppRunner.waitFor(() -> visible(info, R.id.monikaoshi_layout));
        assertEquals("模拟考试", text(info, R.id.title));
        assertEquals("全真模拟", text(info, R.id.start_kaoshi));
        assertEquals("吴结", text(info, R.id.user_realname));
        assertEquals("最新考试成绩  85分  用时  20分30秒", text(info, R.id.exam_score_last_info));
        assertEquals("80分及格", text(info, R.id.pass_score));
        assertEquals("10题,30分钟", text(info, R.id.exam_info));

        click(info, R.id.start_kaoshi);
        // The button starts SimulationExam with the userid, planid and id the info screen
        // received, checked below.
        Intent mock = next();
        assertEquals(SimulationExam.class.getName(), mock.getComponent().getClassName());
        assertEquals("704", mock.getStringExtra("userid"));
        assertEquals("1", mock.getStringExtra("planid"));
        assertEquals("7104", mock.getStringExtra("id"));
    }

    @Test
    public void examInfoRefusalShowsTheServerMessageAndCloses() {
        login(PRACTICE);                                    // course not finished
        Activity info = AppRunner.start(examInfo("701", "7101", "1"));
        // The refusal arrives as a dialog carrying the server's message, and its confirm button
        // finishes the info screen.
        press("您还未完成全部课程学习，请学完后再参加结业考试", R.id.confirm_button);
        assertTrue(info.isFinishing());

        login("310104199211201836");                        // not paid
        Activity unpaid = AppRunner.start(examInfo("3", "103", "2"));
        press("温馨提示，您还没缴费，请去支付", R.id.confirm_button);
        assertTrue(unpaid.isFinishing());
    }

    @Test
    public void mockExamChecksFaceCountsDownRechecksAndHandsIn() {
        login(EXAM);
        SimulationExam exam = AppRunner.start(SimulationExam.class, intent(SimulationExam.class, "userid", "703", "planid", "1", "id", "7103"));
        // Set before the face check, so the re-check fires on moving to the second question (index
        // 1); the loop relies on this at i == 0.
        setField(exam, "checkPosition", 1);                // drawn from 20..29; the paper has 10 questions
        // Nothing is shown before the first face check is passed.
        assertFalse(visible(exam, R.id.simulate_layout));
        press(MOCK_CHECK, R.id.confirm_button);
        AppRunner.waitFor(() -> visible(exam, R.id.simulate_layout));
        // uploadTime records which face check ran last: "start" here, "random" after a re-check,
        // "end" at a final hand-in.
        assertEquals("start", SharedPreferencesUtil.getStringData("uploadTime"));
        // The mock lasts 30 minutes, so once the clock ticks the title reads 29 and some seconds.
        AppRunner.waitFor(() -> text(exam, R.id.title).startsWith("倒计时 29:"));
        assertEquals("/10", text(exam, R.id.exam_question_total));

        click(exam, R.id.jiaojuanIv);                       // an empty hand-in: a toast, and the clock goes on
        press("你还有10题未做，是否交卷?", R.id.dialog_confirm_submit);
        // The refused hand-in leaves the exam open, so the time used keeps counting from here.
        assertEquals("请答题，您还没有作答呢", ShadowToast.getTextOfLatestToast());
        long emptyHandIn = System.currentTimeMillis();
        String clock = text(exam, R.id.title);
        // The title is "倒计时 MM:SS": characters 4–5 hold the minutes and 7 onward the seconds. For
        // example, "倒计时 29:41" gives 1800 − 29·60 − 41 = 19 s used so far.
        int usedThen = 1800 - Integer.parseInt(clock.substring(4, 6)) * 60 - Integer.parseInt(clock.substring(7));

        // Every question gets its seed answer. On the tenth question (i == 9) next is not tapped,
        // so the hand-in happens there.
        for (int i = 0; i < 10; i++) {
            pick(exam, R.id.simulate_listview, trueAnswer(exam));
            if (i == 0) {
                // Right after the first answer, the card counts one answered question. Jumping to
                // index 1 moves past checkPosition and brings the re-check.
                click(exam, R.id.show_my_pop_layout);
                assertEquals("已答 1 题    共 10 题", cardSummary());
                cardPick(1);
                press(MOCK_CHECK, R.id.confirm_button);     // the re-check at checkPosition
                assertEquals("random", SharedPreferencesUtil.getStringData("uploadTime"));
                // After the re-check the card's jump has taken effect, so the loop goes on from
                // question 2.
                assertEquals("2", text(exam, R.id.exam_question_num));
            } else if (i < 9) {
                click(exam, R.id.simulation_exam_next);
            }
        }
        // At least 3 s must pass after the empty hand-in, so that time is large enough to show up
        // in the reported total.
        AppRunner.waitFor(() -> System.currentTimeMillis() - emptyHandIn >= 3000);
        // Whole seconds since the empty hand-in, truncated.
        int since = (int) ((System.currentTimeMillis() - emptyHandIn) / 1000);
        click(exam, R.id.jiaojuanIv);
        press("题作答完毕，是否确认交卷?", R.id.dialog_confirm_submit);
        AppRunner.waitFor(exam::isFinishing);
        Intent result = next();
        assertEquals(SimulationExamResult.class.getName(), result.getComponent().getClassName());
        // All ten correct gives the int extras 100 and is_pass 1; the final exam's result passes
        // pass_score as a String instead.
        assertEquals(100, result.getIntExtra("pass_score", 0));
        assertEquals(1, result.getIntExtra("is_pass", 0));
        assertEquals(10, result.getIntExtra("exam_right", 0));
        assertEquals(10, result.getIntExtra("totalNum", 0));
        JSONObject info = post("user/examInfo", SharedPreferencesUtil.getStringData("token"), "exam_type", "2").getJSONObject("data");
        // The reported time must cover both the time before the empty hand-in and the time after
        // it, so the refusal neither reset nor stopped the clock. The −1 allows for the two
        // truncations: with usedThen 19 and since 3, at least 21 is needed.
        assertTrue(info.getIntValue("exam_time_last") >= usedThen + since - 1);
    }

    @Test
    public void mockCardWithoutAnswersAsksForOneAndTimeOutHandsInByItself() {
        SimulationExam timed = startMock();
        click(timed, R.id.show_my_pop_layout);
        // With nothing answered, the card does not open and a toast asks for an answer instead.
        assertEquals("请答题", ShadowToast.getTextOfLatestToast());
        pick(timed, R.id.simulate_listview, "A");
        click(timed, R.id.show_my_pop_layout);
        cardPick(4);                                        // multiple choice: picked, then taken back
        // Tapping A and B twice each turns both off again, so this multiple-choice question stays
        // unanswered and the card still counts only the first answer.
        pick(timed, R.id.simulate_listview, "ABAB");
        click(timed, R.id.show_my_pop_layout);
        assertEquals("已答 1 题    共 10 题", cardSummary());
        cardPick(4);
        // One second left makes the countdown run out, and the exam hands itself in. The 9
        // unanswered questions reach the result as exam_not.
        setField(timed, "examTime", 1);
        AppRunner.waitFor(timed::isFinishing);
        assertEquals("考试时间到了！", ShadowToast.getTextOfLatestToast());
        Intent result = next();
        assertEquals(SimulationExamResult.class.getName(), result.getComponent().getClassName());
        assertEquals(9, result.getIntExtra("exam_not", 0));
    }

    @Test
    public void mockTimeOutWithoutAnswersWarnsOnceAndStopsTheClock() {
        SimulationExam exam = startMock();
        // With nothing answered, running out of time shows the empty-answer toast instead of
        // handing in.
        setField(exam, "examTime", 1);
        AppRunner.awaitToast("请答题，您还没有作答呢");
        int shown = ShadowToast.shownToastCount();
        long then = System.currentTimeMillis();
        // No new toast in the next 2.5 s shows the clock has stopped, rather than warning again on
        // each tick.
        AppRunner.waitFor(() -> System.currentTimeMillis() - then >= 2500);
        assertEquals(shown, ShadowToast.shownToastCount());
    }

    @Test
    public void mockResultShowsScoreReviewsAnswersAndStartsAgain() {
        SimulationExam exam = startMock();
        String first = trueAnswer(exam);
        pick(exam, R.id.simulate_listview, first);
        click(exam, R.id.simulation_exam_next);
        // Question 1 is answered right and question 2 wrong, leaving 8 open. With ten questions,
        // one right gives the score "10".
        String second = trueAnswer(exam), mine = wrongAnswer(exam);
        pick(exam, R.id.simulate_listview, mine);
        click(exam, R.id.jiaojuanIv);
        press("你还有8题未做，是否交卷?", R.id.dialog_confirm_submit);
        AppRunner.waitFor(exam::isFinishing);

        Activity result = AppRunner.start(next());
        assertEquals("10", text(result, R.id.gradeTv));
        assertEquals("不合格", text(result, R.id.statusTv));
        assertEquals("做对1题，做错1题，未做8题", text(result, R.id.rigntNum));
        // Only the minutes are fixed, because the run takes well under a minute.
        assertTrue(text(result, R.id.timeTv).startsWith("用时  0分"));
        assertEquals("周考", text(result, R.id.nameTv));

        click(result, R.id.chakanCuotiTv_layout);
        Activity review = AppRunner.start(next());
        // Gives the review screen time to fill its first question.
        AppRunner.idle(100);
        assertEquals("查看答案", text(review, R.id.title));
        assertEquals("/10", text(review, R.id.exam_question_total));
        assertEquals(first, text(review, R.id.trueanswerTv));
        assertEquals(first, text(review, R.id.youranswerTv));
        click(review, R.id.nextBtn);
        assertEquals(second, text(review, R.id.trueanswerTv));
        assertEquals(mine, text(review, R.id.youranswerTv));
        // A wrong answer of the learner's own is shown in red (0xffe84340).
        assertEquals(0xffe84340, ((TextView) review.findViewById(R.id.youranswerTv)).getCurrentTextColor());
        // From question 2, three taps reach question 5, the index the answer card used for the
        // multiple-choice question in the other mock test.
        for (int i = 0; i < 3; i++) {
            click(review, R.id.nextBtn);                    // to a multiple-choice question
        }
        ListView rows = review.findViewById(R.id.listview);
        String truth = text(review, R.id.trueanswerTv);
        // Row i is option letter 'A' + i. A row is green (0xff09c800) exactly when its letter
        // appears in the true answer; for example, truth "ACD" makes rows 0, 2 and 3 green.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            TextView option = rows.getAdapter().getView(i, null, rows).findViewById(R.id.option_item_text);
            assertEquals(truth.indexOf('A' + i) >= 0, option.getCurrentTextColor() == 0xff09c800);
        }
        click(review, R.id.exam_card_layout);
        // In the review, the card counts right and wrong answers instead of answered ones.
        assertEquals("答对 1 题    答错 1 题", cardSummary());
        // Index 9 is question 10, which was never answered.
        cardPick(9);
        assertEquals("10", text(review, R.id.exam_question_num));
        assertEquals("未作答", text(review, R.id.youranswerTv));

        // Starting again reopens the mock with the same userid and id and closes the result
        // screen.
        click(result, R.id.exam_again_layout);
        Intent again = next();
        assertEquals(SimulationExam.class.getName(), again.getComponent().getClassName());
        assertEquals("703", again.getStringExtra("userid"));
        assertEquals("7103", again.getStringExtra("id"));
        assertTrue(result.isFinishing());
    }

    @Test
    public void finalExamChecksFaceAtStartAfterMultipleChoiceAndAtHandIn() {
        FormalExamlActivity exam = startFinal(FINAL, "704", "7104");
        assertEquals("start", SharedPreferencesUtil.getStringData("uploadTime"));
        // The final exam lasts 45 minutes, so the running clock shows 44 and some seconds.
        AppRunner.waitFor(() -> text(exam, R.id.title).startsWith("正式考试倒计时 44:"));
        assertEquals("/10", text(exam, R.id.exam_question_total));

        for (int i = 0; i < 10; i++) {
            pick(exam, R.id.simulate_listview, trueAnswer(exam));
            if (i == 5) {                                   // the last multiple-choice question
                // The first next after question 6 brings the face check instead of moving on. The
                // screen stays on question 6, so the ordinary next below is still needed.
                click(exam, R.id.simulation_exam_next);
                press(FINAL_CHECK, R.id.dialog_confirm_submit);
                assertEquals("random", SharedPreferencesUtil.getStringData("uploadTime"));
                assertEquals("6", text(exam, R.id.exam_question_num));
            }
            if (i < 9) {
                click(exam, R.id.simulation_exam_next);
            }
        }
        Intent result = handInFinal(exam, "题作答完毕，是否确认交卷?");
        assertEquals(FormalExamResult.class.getName(), result.getComponent().getClassName());
        // The final result carries pass_score as a String, plus is_paystauts, which is 2 after
        // this pass.
        assertEquals("100", result.getStringExtra("pass_score"));
        assertEquals(1, result.getIntExtra("is_pass", 0));
        assertEquals(2, result.getIntExtra("is_paystauts", 0));
    }

    @Test
    public void finalTimeOutHandsInByItself() {
        FormalExamlActivity exam = startFinal(EXAM, "703", "7103");
        // One wrong answer, then the time runs out, so the automatic hand-in has something to
        // submit.
        pick(exam, R.id.simulate_listview, wrongAnswer(exam));
        setField(exam, "examTime", 1);
        AppRunner.waitFor(exam::isFinishing);
        assertEquals("考试时间到了！", ShadowToast.getTextOfLatestToast());
        assertEquals(FormalExamResult.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void finalExamSingleLoginCheckSendsALearnerLoggedInElsewhereToLogin() {
        // The token of this first session is kept; it is handed to the login check once a second
        // login has replaced it.
        String token = login(EXAM).getString("token");
        // Built directly with a controller, so this test destroys the activity itself at the end.
        ActivityController<FormalExamlActivity> c = Robolectric.buildActivity(FormalExamlActivity.class,
                intent(FormalExamlActivity.class, "userid", "703", "planid", "1", "id", "7103")).setup();
        // Waits both for the opening face check and for the stub server's log to show the learner
        // online exactly once.
        AppRunner.waitFor(() -> shown(FINAL_CHECK) != null && logged("118", "在线") == 1);
        assertNull(shown("其他设备"));
        login(EXAM);                                        // the same learner on another device
        // Given the old token, the next poll finds that a newer login exists and shows the prompt.
        CheckLoginUtil.getInstance().setContext(c.get(), true, token);   // the next poll
        press("您的账号已在其他设备登录，如非本人操作请及时修改密码", R.id.dialog_prompt_submit);
        // Confirming the prompt opens the login screen and finishes the exam.
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(c.get().isFinishing());
        c.destroy();
    }

    @Test
    public void failedFinalOffersRestudyAndBackOpensAFreshMain() {
        FormalExamlActivity exam = startFinal(EXAM, "703", "7103");
        // With only one answer, and that one wrong, the result is 0 points and a fail.
        pick(exam, R.id.simulate_listview, wrongAnswer(exam));
        Intent intent = handInFinal(exam, "你还有9题未做，是否交卷?");

        Activity result = AppRunner.start(intent);
        assertEquals("0分", text(result, R.id.gradeTv));
        assertEquals("未通过", text(result, R.id.statusTv));
        assertEquals("周考", text(result, R.id.nameTv));
        assertTrue(visible(result, R.id.go_to_pay_layout));
        // The prompt text ends with the restudy fee.
        assertTrue(text(result, R.id.tishiTv).endsWith("您需要重新学习视频费用100元"));
        // Looked up before paying, because tapping pay finishes this info screen as well as the
        // result screen.
        Activity info = AppManager.getAppManagerInstance().getAcivity(MoNiKaoShiActivity.class);
        click(result, R.id.gotoPayTv);
        assertTrue(SharedPreferencesUtil.getBoolean("isSecond"));
        assertEquals(BuyCourseActiviy.class.getName(), next().getComponent().getClassName());
        assertTrue(info.isFinishing());
        assertTrue(result.isFinishing());

        // The same intent gives a fresh result screen, whose back button opens MainActivity and
        // finishes the result.
        Activity again = AppRunner.start(intent);
        click(again, R.id.rLeft);
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }
}
