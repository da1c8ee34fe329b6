/*
 * Shared helpers for the Robolectric exam and practice tests. They build intents from key/value
 * pairs, find the showing dialog that contains a given text, tap its button and wait for it to
 * close, tap options by letter, and read or tap the answer card popup. They also set private
 * fields by reflection. True answers are looked up by question stem in the stub server's
 * seed.json, which is read once and cached in a static map.
 */
package com.cyvalor.scroedupro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.cyvalor.scroedupro.AppRunner.text;
import static org.robolectric.Shadows.shadowOf;

/** Helpers for the practice and exam tests: learners of their own (seed.json), login, dialogs, answering. */
final class ExamSupport {
    /** Learners appended to seed.json for these tests, so their server state is theirs alone. */
    static final String PRACTICE = "110108199207077025", WRONG = "110108199307077030", EXAM = "110108199407077046",
            FINAL = "110108199507077051";

    /**
     * Maps question name to true answer. It is filled on the first trueAnswer call and kept for
     * the rest of the run, so a seed change during the run is not seen.
     */
    private static Map<String, String> trueAnswers;

    static Intent intent(Class<?> cls, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        // Extras come in key, value pairs and are all put as String extras. An odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return intent;
    }

    static boolean visible(Activity a, int id) {
        // Throws NullPointerException if the id is not in the activity's layout.
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The showing dialog, newest first, whose texts contain text; null if none. */
    static Dialog shown(String text) {
        List<Dialog> all = ShadowDialog.getShownDialogs();
        for (int i = all.size() - 1; i >= 0; i--) {
            Dialog d = all.get(i);
            // Joining with "|" keeps a search from matching across the end of one view's text and
            // the start of the next.
            if (d.isShowing() && String.join("|", AppRunner.texts(d.getWindow().getDecorView())).contains(text)) {
                return d;
            }
        }
        return null;
    }

    /** Waits for the dialog saying text, taps its button and waits until it has closed. */
    static void press(String text, int button) {
        AppRunner.waitFor(() -> shown(text) != null);
        Dialog d = shown(text);
        d.findViewById(button).performClick();
        // Waiting for the close matters when two dialogs share a text, as the two FINAL_CHECK
        // presses in handInFinal do: otherwise the second press could find this dialog again.
        AppRunner.waitFor(() -> !d.isShowing());
        // Gives the click's follow-up work on the main looper time to run.
        AppRunner.idle(50);
    }

    /** Taps the options with these letters (A = first row) in the list. */
    static void pick(Activity a, int listId, String letters) {
        AdapterView<?> list = a.findViewById(listId);
        for (char ch : letters.toCharArray()) {
            // 'A' is position 0 and 'C' position 2. A letter given twice is tapped twice, which
            // turns a multiple-choice option back off. The item view passed is null.
            list.performItemClick(null, ch - 'A', ch - 'A');
        }
        AppRunner.idle(50);
    }

    /** The true answer of the question on screen, found by its stem in seed.json. */
    static String trueAnswer(Activity a) {
        if (trueAnswers == null) {
            try {
                // The seed path comes from the stubserver.seed property; otherwise it is taken
                // relative to the working directory.
                JSONObject seed = JSON.parseObject(new String(Files.readAllBytes(Paths.get(System.getProperty("stubserver.seed",
                        "stubs/stubserver/seed.json"))), StandardCharsets.UTF_8));
                trueAnswers = new HashMap<>();
                for (Object o : seed.getJSONArray("questions")) {
                    trueAnswers.put(((JSONObject) o).getString("name"), ((JSONObject) o).getString("true_answer"));
                }
            } catch (Exception e) {
                // Any read or parse error fails the test.
                throw new AssertionError(e);
            }
        }
        String stem = text(a, R.id.titleTv);
        // The shown stem is a prefix, then ", ", then the question name: "3, X" looks up "X". An
        // unknown name returns null.
        return trueAnswers.get(stem.substring(stem.indexOf(", ") + 2));
    }

    /** A one-letter answer other than the true one. */
    static String wrongAnswer(Activity a) {
        // If the true answer starts with A, then B is wrong; otherwise A is. For a multiple-choice
        // truth like "BC", "A" is wrong.
        return trueAnswer(a).startsWith("A") ? "B" : "A";
    }

    static void setField(Object o, String name, Object value) {
        try {
            // getDeclaredField looks only at the object's own class, not its superclasses, so the
            // field must be declared in that exact activity class.
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            f.set(o, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The answer card now showing: its summary line. */
    static String cardSummary() {
        // The latest popup window of the application is taken to be the answer card; a closed or
        // missing one fails the test.
        PopupWindow card = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (card == null || !card.isShowing()) {
            throw new AssertionError("no answer card");
        }
        // The first text in the card is its summary line.
        return AppRunner.texts(card.getContentView()).get(0);
    }

    /** Taps question no (0-based) on the answer card now showing. */
    static void cardPick(int no) {
        ViewGroup root = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The grid of question numbers is taken to be the card root's second child.
        GridView grid = (GridView) root.getChildAt(1);
        // no is 0-based: cardPick(9) taps question 10.
        grid.performItemClick(null, no, no);
        AppRunner.idle(50);
    }
}
