/*
 * Drives the chapter list, the chapter practice screen and the wrong-question screen under
 * Robolectric as fixed learners. Each test answers questions by tapping option letters, then
 * checks both the screen counters and what the server reports afterwards. The server is started
 * once for the class, and every test first closes whatever activities the previous test left open.
 * Practice and wrong-question screens show nothing until an identity-check dialog is confirmed and
 * passes.
 */
package com.cyvalor.scroedupro;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.security.rp.RPSDK;
import com.cyvalor.scroedupro.ui.CuoTiActivity;
import com.cyvalor.scroedupro.ui.HomeWorkActivity;
import com.cyvalor.scroedupro.ui.PracticeActivity;
import com.cyvalor.scroedupro.util.AppManager;
import com.gigamole.library.navigationtabstrip.NavigationTabStrip;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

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

/** Chapter practice and wrong questions, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class PracticeJobsTest {

    /**
     * Runs once before the first test, so every test in the class talks to the same server
     * instance.
     */
    @BeforeClass
    public static void server() {
        AppRunner.startServer();
    }

    @Before
    public void clean() {
        // Without this, activities and dialogs from an earlier test would still be open, and the
        // lookup helpers could find them instead of this test's.
        AppManager.getAppManagerInstance().finishAllActivity();
    }

    /** How many practice records the server has confirmed. */
    private static long practiceSaved() {
        // The count is read from the server log, so tests wait on it rather than assert it at
        // once.
        return logged("118", "练习记录已保存");
    }

    /** The ids of the learner's wrong questions on the server. */
    private static Set<Integer> wrongIds(String token) {
        Set<Integer> ids = new HashSet<>();
        // The three kinds are collected into one set. When the response has no data object, an
        // empty array stands in for each kind, so the result is an empty set rather than an
        // exception.
        JSONObject data = post("user/errorquestions", token).getJSONObject("data");
        for (String kind : new String[]{"radio", "checkbox", "select"}) {
            for (Object q : data == null ? new JSONArray() : data.getJSONArray(kind)) {
                ids.add(((JSONObject) q).getIntValue("id"));
            }
        }
        return ids;
    }

    private static Intent practice(String courseId, int userPlanId) {
        // The course id goes in as a string extra and the plan id as an int extra, the same types
        // the chapter list sends, as the first test asserts.
        return intent(PracticeActivity.class, "course_id", courseId).putExtra("userplanid", userPlanId);
    }

    @Test
    public void chapterListSaysUnstudiedAndOpensPracticeForStudiedChapter() {
        login(PRACTICE);
        Activity list = AppRunner.start(intent(HomeWorkActivity.class).putExtra("userplanid", 7101));
        AppRunner.waitFor(() -> visible(list, R.id.homework_layout));
        ListView rows = list.findViewById(R.id.listview);
        // Plan 7101 lists three chapters. Row 0 is studied and shows its title, question count and
        // action label. Row 1's third text is the unstudied label.
        assertEquals(3, rows.getAdapter().getCount());
        assertEquals(Arrays.asList("第一章 道路交通安全法律法规", "共5题", "去练习"), AppRunner.texts(rows.getAdapter().getView(0, null, rows)));
        assertEquals("未学习", AppRunner.texts(rows.getAdapter().getView(1, null, rows)).get(2));

        // Tapping an unstudied row only toasts. next() returning null proves that no screen was
        // started.
        rows.performItemClick(null, 1, 1);
        assertEquals("未学习", ShadowToast.getTextOfLatestToast());
        assertNull(next());

        rows.performItemClick(null, 0, 0);
        Intent next = next();
        assertEquals(PracticeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("11", next.getStringExtra("course_id"));
        assertEquals(7101, next.getIntExtra("userplanid", 0));
    }

    @Test
    public void practiceChecksFaceThenScoresRecordsWrongAndFirstAnswers() {
        JSONObject me = login(PRACTICE);
        // The snapshot is taken before answering, so the final comparison counts only ids this run
        // added, whatever earlier tests left on the server.
        Set<Integer> before = wrongIds(me.getString("token"));
        Activity p = AppRunner.start(practice("11", 7101));
        // The idle gives the screen time to reveal the questions if it wrongly did so before the
        // identity check.
        AppRunner.idle(300);
        assertFalse(visible(p, R.id.practice_layout));
        press("课后练习将记入学时,请先进行身份验证", R.id.confirm_button);
        AppRunner.waitFor(() -> visible(p, R.id.practice_layout));
        assertEquals("/5", text(p, R.id.exam_question_total));

        pick(p, R.id.simulate_listview, "C");               // 1 单选, right
        click(p, R.id.simulation_exam_next);
        pick(p, R.id.simulate_listview, "B");               // 2 单选, wrong
        click(p, R.id.simulation_exam_next);
        assertEquals("多选", text(p, R.id.exam_category));
        pick(p, R.id.simulate_listview, "BA");
        click(p, R.id.duoxuanTv);                           // 3 多选 "AB" against "ABC", wrong
        click(p, R.id.simulation_exam_next);
        assertEquals("判断", text(p, R.id.exam_category));
        assertFalse(visible(p, R.id.remark_layout));        // 4 has no remark
        pick(p, R.id.simulate_listview, "A");               // 4 判断, right
        // Questions 1 and 4 were right and 2 and 3 wrong, giving two of each.
        assertEquals("2", text(p, R.id.rightNumTv));
        assertEquals("2", text(p, R.id.wrongNumTv));

        // Expects one practice record per answered question (four) and two wrong-question
        // additions, one each for questions 2 and 3.
        AppRunner.waitFor(() -> practiceSaved() == 4 && logged("101", "已加入错题") == 2);
        Set<Integer> added = wrongIds(me.getString("token"));
        added.removeAll(before);
        assertEquals(new HashSet<>(Arrays.asList(2, 3)), added);
    }

    @Test
    public void wrongQuestionsStudyReciteCardAndRemoveUntilNoneLeft() {
        JSONObject me = login(WRONG);
        Activity w = AppRunner.start(intent(CuoTiActivity.class, "course_id", "").putExtra("userplanid", 7102));
        press("错题练习将记入学时,请先进行身份验证", R.id.confirm_button);
        assertTrue(visible(w, R.id.scpx_nts_top));
        assertEquals("/3", text(w, R.id.exam_question_total));

        pick(w, R.id.simulate_listview, "A");               // question 2, right
        assertEquals("1", text(w, R.id.rightNumTv));
        AppRunner.waitFor(() -> practiceSaved() == 1);

        NavigationTabStrip tabs = w.findViewById(R.id.scpx_nts_top);
        // The recite tab resets the right counter and hides the learner's answer. Switching back
        // restores 1, so the tally survives a tab change.
        tabs.setTabIndex(1);                                // recite
        AppRunner.idle(400);
        assertEquals("0", text(w, R.id.rightNumTv));
        assertFalse(visible(w, R.id.youranswerTv));
        tabs.setTabIndex(0);
        AppRunner.idle(400);
        assertEquals("1", text(w, R.id.rightNumTv));

        click(w, R.id.show_my_pop_layout);
        assertEquals("答对 1 题    答错 0 题", cardSummary());
        // Card index 2 is the third question, shown as number 3, which is question 4 of the set.
        cardPick(2);
        assertEquals("3", text(w, R.id.exam_question_num));
        assertEquals("判断", text(w, R.id.exam_category));
        assertFalse(visible(w, R.id.remark_layout));        // question 4 has no remark

        // Removing the last question cuts the total to 2 and moves the view to the new last
        // position, question 3.
        click(w, R.id.removeTv);                            // 我会了 on question 4
        AppRunner.waitFor(() -> text(w, R.id.exam_question_total).equals("/2"));
        assertEquals("2", text(w, R.id.exam_question_num));
        pick(w, R.id.simulate_listview, "ABC");             // question 3, right
        click(w, R.id.duoxuanTv);
        click(w, R.id.simulation_exam_last);
        // Going back and removing question 2 shifts question 3 into its place, and the ABC
        // answered before the removal stays with it.
        click(w, R.id.removeTv);                            // question 2: question 3 moves up with its answer
        AppRunner.waitFor(() -> text(w, R.id.exam_question_total).equals("/1"));
        assertEquals("ABC", text(w, R.id.youranswerTv));
        click(w, R.id.removeTv);
        // With the last question removed, the blank layout replaces the question layout and the
        // server reports no wrong questions left.
        AppRunner.waitFor(() -> visible(w, R.id.cuoti_blank_layout));
        assertFalse(visible(w, R.id.cuoti_layout));
        assertEquals("错题练习", text(w, R.id.title));
        assertEquals("暂无错题", post("user/errorquestions", me.getString("token")).getString("msg"));

        // The link on the empty screen opens the chapter list for the same plan and finishes this
        // screen.
        click(w, R.id.gotopracticeTv);
        Intent next = next();
        assertEquals(HomeWorkActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(7102, next.getIntExtra("userplanid", 0));
        assertTrue(w.isFinishing());
    }

    @Test
    public void multipleChoiceNeedsTwoPicksSortsLettersAndEveryQuestionCountsOnce() {
        login(PRACTICE);
        Activity p = AppRunner.start(practice("12", 7101));
        press("课后练习将记入学时,请先进行身份验证", R.id.confirm_button);
        AppRunner.waitFor(() -> visible(p, R.id.practice_layout));

        // Moving on with no answer only toasts and stays on question 6.
        click(p, R.id.simulation_exam_next);
        assertEquals("请选择答案", ShadowToast.getTextOfLatestToast());
        // A single-choice question locks on its first tap, so C is scored and the later A is
        // ignored: 1 right, 0 wrong.
        pick(p, R.id.simulate_listview, "CA");              // 6 单选 "C": the second tap is ignored
        assertEquals("1", text(p, R.id.rightNumTv));
        assertEquals("0", text(p, R.id.wrongNumTv));
        click(p, R.id.simulation_exam_next);
        pick(p, R.id.simulate_listview, "A");               // 7 单选 "C"
        click(p, R.id.simulation_exam_next);

        // One pick on a multiple-choice question is refused at confirm with a toast, and nothing
        // is scored.
        pick(p, R.id.simulate_listview, "C");               // 8 多选 "ABC"
        click(p, R.id.duoxuanTv);
        assertEquals("当前题目是多选", ShadowToast.getTextOfLatestToast());
        // Tapping D twice toggles it off, leaving C, A and B. Confirm scores them as ABC, so the
        // order of taps does not matter.
        pick(p, R.id.simulate_listview, "DADB");            // D on and off again: C, A, B picked
        click(p, R.id.duoxuanTv);
        // The repeated confirm must not score question 8 again. The totals stay at 2 right (6 and
        // 8) and 1 wrong (7), with three saved records.
        click(p, R.id.duoxuanTv);
        assertEquals("2", text(p, R.id.rightNumTv));
        assertEquals("1", text(p, R.id.wrongNumTv));
        AppRunner.waitFor(() -> practiceSaved() == 3);
    }

    @Test
    public void failedFaceCheckLoadsNothingAndCancelLeaves() {
        login(PRACTICE);
        Activity p = AppRunner.start(practice("11", 7101));
        // Makes the next identity check fail.
        RPSDK.setNextResult(RPSDK.AUDIT.AUDIT_FAIL);
        shown("课后练习将记入学时,请先进行身份验证").findViewById(R.id.confirm_button).performClick();
        AppRunner.waitFor(() -> "认证不通过".equals(ShadowToast.getTextOfLatestToast()));
        AppRunner.idle(300);
        assertFalse(visible(p, R.id.practice_layout));
        // After a failed check the dialog is still offered, and cancelling it finishes the
        // practice screen.
        press("课后练习将记入学时,请先进行身份验证", R.id.cancel_button);
        assertTrue(p.isFinishing());
    }

    @Test
    public void serverRefusalsShowTheirMessageAndClose() {
        // This learner has not paid, so the chapter list shows a payment prompt, and confirming it
        // closes the list without showing rows.
        login("310104199211201836");                        // not paid
        Activity list = AppRunner.start(intent(HomeWorkActivity.class).putExtra("userplanid", 103));
        press("温馨提示，您还没缴费，请去支付", R.id.confirm_button);
        assertTrue(list.isFinishing());
        assertFalse(visible(list, R.id.homework_layout));

        login(PRACTICE);
        // Course 99 has no questions. The refusal comes in a dialog after the identity check, and
        // confirming it closes practice.
        Activity p = AppRunner.start(practice("99", 7101));
        press("课后练习将记入学时,请先进行身份验证", R.id.confirm_button);
        press("该章节暂无练习题", R.id.confirm_button);
        assertTrue(p.isFinishing());
    }
}
