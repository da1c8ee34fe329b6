/*
 * Checks the book-order, points, register-success and layout-only screens against seeded data from
 * the stub server. Tests log in as the learner with an order through PurchaseTest's helper, open a
 * screen with AppRunner, and wait for the reply to fill its views before comparing texts. The
 * register page test answers its dial dialog and reads the intents it started, and the last test
 * only checks that each plain screen inflates its layout and that its back control works.
 */
package com.cyvalor.scroedupro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.cyvalor.scroedupro.ui.BookInfoActivity;
import com.cyvalor.scroedupro.ui.ConfirmOrderActivity;
import com.cyvalor.scroedupro.ui.EvaluateActivity;
import com.cyvalor.scroedupro.ui.MyBookActivity;
import com.cyvalor.scroedupro.ui.MyOrderActivity;
import com.cyvalor.scroedupro.ui.MyPointsActivity;
import com.cyvalor.scroedupro.ui.PayFailedActivity;
import com.cyvalor.scroedupro.ui.PaymentSuccessActivity;
import com.cyvalor.scroedupro.ui.RegisterForthActivity;
import com.cyvalor.scroedupro.ui.RegisterThirdAcivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

import static com.cyvalor.scroedupro.PurchaseTest.WITH_ORDER;
import static com.cyvalor.scroedupro.AppRunner.click;
import static com.cyvalor.scroedupro.PurchaseTest.login;
import static com.cyvalor.scroedupro.AppRunner.next;
import static com.cyvalor.scroedupro.AppRunner.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My book order, my points, the register-success page and the screens without logic. */
@RunWith(RobolectricTestRunner.class)
public class BookRecordsTest {

    @BeforeClass
    public static void server() {
        AppRunner.startServer();
    }

    @Test
    public void myBookOrderShowsTheOrder() {
        // The order and points lists belong to this learner on the stub server.
        login(WITH_ORDER);
        MyOrderActivity order = AppRunner.start(MyOrderActivity.class);
        // The screen fills in after its request answers, so the order number appearing marks the
        // whole reply as applied.
        AppRunner.waitFor(() -> text(order, R.id.pay_num).length() > 0);
        assertEquals("20240601120000081", text(order, R.id.pay_num));
        assertEquals("机动车驾驶人满分教育读本（纸质版）", text(order, R.id.books_name));
        assertEquals("x1", text(order, R.id.books_num));
        assertEquals("￥ 40.00", text(order, R.id.pay_money));
        assertEquals("运费￥ 10.00", text(order, R.id.freight));
        assertEquals("￥ 30.00", text(order, R.id.paper_price));
        assertEquals("陈静", text(order, R.id.username));
        assertEquals("浙江省杭州市西湖区文三路100号", text(order, R.id.address));
        assertEquals("支付宝支付", text(order, R.id.pay_type));
        assertTrue(text(order, R.id.order_time).startsWith("2024-06-01 "));
        // The product image loads separately, after the texts, so it gets its own wait.
        AppRunner.waitFor(() -> ((ImageView) order.findViewById(R.id.photo)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void myPointsListsTheRecords() {
        login(WITH_ORDER);
        MyPointsActivity points = AppRunner.start(MyPointsActivity.class);
        ListView list = points.findViewById(R.id.listview);
        // Waiting for exactly two rows avoids reading the adapter before the reply has replaced
        // it.
        AppRunner.waitFor(() -> list.getAdapter().getCount() == 2);
        ListAdapter adapter = list.getAdapter();
        // Row 1 is built outside the list's layout, and its texts are checked without depending on
        // their order.
        List<String> row = AppRunner.texts(adapter.getView(1, null, list));
        assertTrue(row.toString(), row.containsAll(Arrays.asList("1625", "天目山路与古翠路路口", "驾驶机动车违反道路交通信号灯通行", "6分")));
        assertEquals("我的扣分", text(points, R.id.title));
    }

    @Test
    public void registerSuccessDialsServiceAndGoesToIdentityCheck() {
        RegisterForthActivity page = AppRunner.start(RegisterForthActivity.class);
        assertEquals("注册成功", text(page, R.id.title));
        click(page, R.id.kefuIv);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Tel:000-000000", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dial intent is started from the button handler, so the looper runs briefly first.
        AppRunner.idle(10);
        // next() drops a permission request the dial may trigger.
        Intent dial = next();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:000-000000", dial.getDataString());

        click(page, R.id.choose_course);
        assertEquals(RegisterThirdAcivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void plainScreensOpenWithTheirLayouts() {
        List<Class<? extends Activity>> screens = Arrays.asList(PaymentSuccessActivity.class, PayFailedActivity.class,
                BookInfoActivity.class, ConfirmOrderActivity.class, EvaluateActivity.class, MyBookActivity.class);
        for (Class<? extends Activity> cls : screens) {
            Activity screen = AppRunner.start(cls);
            // layout_content holds one child once the screen's own layout has been inflated into
            // it.
            assertEquals(cls.getSimpleName(), 1, ((ViewGroup) screen.findViewById(R.id.layout_content)).getChildCount());
        }
        Activity payment = AppRunner.start(PaymentSuccessActivity.class);
        assertEquals("在线支付", text(payment, R.id.title));
        // rLeft is the title bar's back area: tapping it closes the screen.
        click(payment, R.id.rLeft);
        assertTrue(payment.isFinishing());
        assertNotNull(((ImageView) AppRunner.start(BookInfoActivity.class).findViewById(R.id.ivLeft)).getDrawable());
    }
}
