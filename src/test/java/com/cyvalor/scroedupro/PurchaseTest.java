/*
 * Drives course payment, textbook choice, book order and delivery address screens under
 * Robolectric against the shared server, using seed learners whose server-side state differs.
 * Payment results come from PayTask, whose outcome a test sets and the class resets after each
 * test. Helpers log in through the real login screen, search dialog views by type, tap a region
 * picker level by level and fill address fields. Results between the address and order screens are
 * passed by hand: the address screen's result intent is fed back into the order screen.
 */
package com.cyvalor.scroedupro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.cyvalor.scroedupro.ui.AddressManageActivity;
import com.cyvalor.scroedupro.ui.BuyCourseActiviy;
import com.cyvalor.scroedupro.ui.ChooseCourseActivity;
import com.cyvalor.scroedupro.ui.LoginActivity;
import com.cyvalor.scroedupro.ui.OrderActivity;
import com.cyvalor.scroedupro.util.SharedPreferencesUtil;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.cyvalor.scroedupro.AppRunner.awaitToast;
import static com.cyvalor.scroedupro.AppRunner.click;
import static com.cyvalor.scroedupro.AppRunner.next;
import static com.cyvalor.scroedupro.AppRunner.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Course payment, textbook choice, book order and delivery address, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    static final String UNPAID = "310104199211201836";  // seed learner 3, flag 2
    static final String WITH_ORDER = "330106198803152013"; // seed learner 81: a paid book order, addresses 8101/8102
    static final String BUYER = "440106199107083026";   // seed learner 82: no address at start

    @BeforeClass
    public static void server() {
        AppRunner.startServer();
    }

    @After
    public void unpaid() {
        // Without this reset, a test that set payments to succeed would make the next test's
        // payment succeed too.
        PayTask.setPaid(false);
    }

    /** Logs in through LoginActivity. */
    static void login(String idcard) {
        // Every learner used here shares the same password.
        AccountLoginTest.login(idcard, "123456");
        // Drains all queued start intents, so next() in a test sees only intents its own clicks
        // produce.
        while (AppRunner.nextIntent() != null) {
            // drop the screen the login opened
        }
    }

    /**
     * Depth-first search that checks the view itself first and returns the first match in child
     * order, or null when no descendant has the type.
     */
    static <T extends View> T find(View v, Class<T> cls) {
        if (cls.isInstance(v)) {
            return cls.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens the region picker from the address field and taps the names level by level. */
    static void pickRegion(Activity a, String... names) {
        click(a, R.id.addrEt);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = find(dialog.getWindow().getDecorView(), ListView.class);
        for (String name : names) {
            // If a name appears in more than one row, the last match wins, because later matches
            // overwrite pos.
            int pos = -1;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (name.equals(list.getAdapter().getItem(i))) {
                    pos = i;
                }
            }
            assertTrue(name + " not offered", pos >= 0);
            // The adapter is read again for every name, because each tap is expected to load the
            // next level into the same list.
            list.performItemClick(null, pos, list.getAdapter().getItemId(pos));
        }
        // After the deepest level, the picker must have closed itself.
        assertFalse(dialog.isShowing());
    }

    static void fillAddress(Activity a, String name, String phone, String detail) {
        ((EditText) a.findViewById(R.id.nameEt)).setText(name);
        ((EditText) a.findViewById(R.id.phoneEt)).setText(phone);
        ((EditText) a.findViewById(R.id.addressInfoEt)).setText(detail);
    }

    @Test
    public void coursePaymentAfterLoginWithoutPayment() {
        // The login call returns the intent that leads to the buy screen, which the test then
        // starts itself.
        Intent toBuy = AccountLoginTest.login(UNPAID, "123456");
        awaitToast("温馨提示，您还没缴费，请去支付");
        Activity buy = AppRunner.start(toBuy);
        assertTrue(buy instanceof BuyCourseActiviy);
        AppRunner.waitFor(() -> text(buy, R.id.pricesTv).length() > 0);
        assertEquals("4课时", text(buy, R.id.theory_timeTv));
        assertEquals("20.00元", text(buy, R.id.pricesTv));
        assertEquals("100.0元", text(buy, R.id.course_priceTv));
        assertEquals("学习类型： 累计扣15分", text(buy, R.id.codeCore));

        // WeChat is preselected and absent under test, so payment stops at a toast. Switching to
        // Alipay while PayTask is unpaid gives a failure toast and opens nothing.
        click(buy, R.id.paymentTv); // WeChat is the default
        awaitToast("你还没有安装微信,请去下载");
        click(buy, R.id.alipay_layout);
        click(buy, R.id.paymentTv);
        awaitToast("支付失败");
        assertNull(next());

        PayTask.setPaid(true);
        click(buy, R.id.paymentTv);
        awaitToast("支付成功");
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
        // A successful payment opens the main screen and leaves isSecond false.
        assertFalse(SharedPreferencesUtil.getBoolean("isSecond"));
    }

    @Test
    public void leavingCoursePaymentWithAndWithoutLoginStep() {
        // Reached from login (isSecond): back ends the session
        SharedPreferencesUtil.setParameter("userid", "3");
        // Simulates arrival from login: a stored user, token and expiry, plus the isSecond flag.
        SharedPreferencesUtil.setParameter("token", "t-old");
        SharedPreferencesUtil.setParameter("exp", 99L);
        SharedPreferencesUtil.setParameter("isSecond", true);
        BuyCourseActiviy buy = AppRunner.start(BuyCourseActiviy.class);
        // Back clears token and expiry to their empty defaults and the flag, then opens login.
        click(buy, R.id.rLeft);
        assertEquals("", SharedPreferencesUtil.getStringData("token"));
        assertEquals(0L, SharedPreferencesUtil.getLongData("exp"));
        assertFalse(SharedPreferencesUtil.getBoolean("isSecond"));
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());

        // Reached otherwise: back only closes the screen; a paid order leads to login
        BuyCourseActiviy other = AppRunner.start(BuyCourseActiviy.class);
        AppRunner.waitFor(() -> text(other, R.id.pricesTv).length() > 0);
        PayTask.setPaid(true);
        click(other, R.id.alipay_layout);
        click(other, R.id.paymentTv);
        awaitToast("支付成功");
        // With isSecond already cleared by the first half, a successful payment leads to login
        // instead of the main screen.
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
        BuyCourseActiviy third = AppRunner.start(BuyCourseActiviy.class);
        // Back now only finishes the screen and starts nothing else.
        click(third, R.id.rLeft);
        assertTrue(third.isFinishing());
        assertNull(next());
    }

    @Test
    public void chooseTextbookThenOrder() {
        login(WITH_ORDER);
        ChooseCourseActivity choose = AppRunner.start(ChooseCourseActivity.class);
        // The test waits on the electronic price because it is among the last fields filled from
        // the response.
        AppRunner.waitFor(() -> text(choose, R.id.electron_priceTv).length() > 0);
        assertEquals("学习费用 ¥100.00元", text(choose, R.id.priceTv));
        assertEquals("4学时 |  30天学习期限", text(choose, R.id.study_day));
        assertEquals("9", text(choose, R.id.codeCore));
        assertEquals("￥30.00", text(choose, R.id.paper_priceTv));
        assertEquals("包含¥10.00运费", text(choose, R.id.freightTv));
        assertEquals("￥15.00", text(choose, R.id.electron_priceTv));

        // Buying with no book chosen toasts and opens nothing.
        click(choose, R.id.buyBookTv);
        assertEquals("请选择教材", ShadowToast.getTextOfLatestToast());
        assertNull(next());
        // Choosing the second book sends book id 2 with status 1 to the order screen.
        click(choose, R.id.book_layout2);
        click(choose, R.id.buyBookTv);
        Intent toOrder = next();
        assertEquals(OrderActivity.class.getName(), toOrder.getComponent().getClassName());
        assertEquals("2", toOrder.getStringExtra("book_id"));
        assertEquals("1", toOrder.getStringExtra("status"));
    }

    @Test
    public void paperBookOrderTakesTheAddressItReturns() {
        login(BUYER);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderActivity.class)
                .putExtra("book_id", "1").putExtra("status", "0");
        OrderActivity order = AppRunner.start(OrderActivity.class, intent);
        AppRunner.waitFor(() -> text(order, R.id.paymentTv).startsWith("支付"));
        // The paper order total is 40.00: the 30.00 book price plus 10.00 freight.
        assertEquals("￥ 40.00", text(order, R.id.totalTv));
        assertEquals("￥ 30.00", text(order, R.id.paper_priceTv));
        assertEquals("￥ 10.00", text(order, R.id.freightTv));
        assertEquals("支付 ¥40.00", text(order, R.id.paymentTv));

        click(order, R.id.editAddrTv);
        Intent toAddress = next();
        assertEquals("1", toAddress.getStringExtra("bookId"));
        Activity address = AppRunner.start(toAddress);
        fillAddress(address, "刘洋", "13900139082", "天河路1号");
        // The country level is tapped but left out of the field, which joins province, city and
        // district.
        pickRegion(address, "中国", "广东省", "广州市", "天河区");
        assertEquals("广东省广州市天河区", text(address, R.id.addrEt));
        click(address, R.id.next_btn);
        AppRunner.waitFor(address::isFinishing);
        // Saving a new address finishes the screen with RESULT_OK and a result intent carrying its
        // fields.
        assertEquals(Activity.RESULT_OK, shadowOf(address).getResultCode());
        Intent result = shadowOf(address).getResultIntent();

        // The result is delivered to the order screen by hand, as if it had come back from the
        // address screen started above.
        shadowOf(order).receiveResult(toAddress, Activity.RESULT_OK, result);
        // The displayed address is the region text followed by the detail line.
        assertEquals("广东省广州市天河区天河路1号", text(order, R.id.addressTv));
        assertEquals("13900139082", text(order, R.id.phoneTv));
        assertEquals("刘洋", text(order, R.id.nameTv));
        click(order, R.id.editAddrTv); // editing again opens the saved address
        // After a save, the edit link carries the saved address id, so editing reopens that
        // address instead of a blank form.
        assertEquals(result.getStringExtra("addressId"), next().getStringExtra("addressId"));
    }

    @Test
    public void electronicBookOrderHasNoFreight() {
        login(BUYER);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderActivity.class)
                .putExtra("book_id", "2").putExtra("status", "1");
        OrderActivity order = AppRunner.start(OrderActivity.class, intent);
        AppRunner.waitFor(() -> text(order, R.id.paymentTv).startsWith("支付"));
        // An electronic book costs only its 15.00 price, and the freight row is hidden.
        assertEquals("￥ 15.00", text(order, R.id.totalTv));
        assertEquals(View.GONE, order.findViewById(R.id.freight_layout).getVisibility());
    }

    @Test
    public void editAddressLoadsAndSavesWithoutPickingRegionAgain() {
        login(WITH_ORDER);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddressManageActivity.class)
                .putExtra("addressId", "8102").putExtra("bookId", "1");
        AddressManageActivity address = AppRunner.start(AddressManageActivity.class, intent);
        // The test waits on the name field, which fills once the stored address 8102 has loaded.
        AppRunner.waitFor(() -> text(address, R.id.nameEt).length() > 0);
        assertEquals("修改地址", text(address, R.id.title));
        assertEquals("广东省深圳市南山区", text(address, R.id.addrEt));
        assertEquals("科技园路1号", text(address, R.id.addressInfoEt));
        assertEquals("13900139081", text(address, R.id.phoneEt));

        ((EditText) address.findViewById(R.id.phoneEt)).setText("13700137081");
        // Only the phone is changed. The region loaded with the address is kept without reopening
        // the picker, and the result rejoins it with the detail.
        click(address, R.id.next_btn);
        AppRunner.waitFor(address::isFinishing);
        Intent result = shadowOf(address).getResultIntent();
        assertEquals("8102", result.getStringExtra("addressId"));
        assertEquals("13700137081", result.getStringExtra("tel"));
        assertEquals("陈静", result.getStringExtra("name"));
        assertEquals("广东省深圳市南山区科技园路1号", result.getStringExtra("address"));
    }

    @Test
    public void bookAndAddressTapsAfterAFailedLoadChooseNothing() {
        login(BUYER);
        // Book 9 does not exist, so loading the order fails with a toast.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderActivity.class)
                .putExtra("book_id", "9").putExtra("status", "0");
        OrderActivity order = AppRunner.start(OrderActivity.class, intent);
        awaitToast("教材不存在");
        // After that failure, the address link starts no screen.
        click(order, R.id.editAddrTv);
        assertNull(next());

        // An outdated token makes the textbook load fail. Taps on either book then select nothing,
        // so buying still asks for a book.
        SharedPreferencesUtil.setParameter("token", "t-old");
        ChooseCourseActivity choose = AppRunner.start(ChooseCourseActivity.class);
        awaitToast("登录已失效，请重新登录");
        click(choose, R.id.book_layout1);
        click(choose, R.id.book_layout2);
        click(choose, R.id.buyBookTv);
        assertEquals("请选择教材", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addressChecksRefuseEmptyFieldsAndBadPhone() {
        login(BUYER);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddressManageActivity.class)
                .putExtra("addressId", "0").putExtra("bookId", "1");
        AddressManageActivity address = AppRunner.start(AddressManageActivity.class, intent);
        // Fields are checked in a fixed order (receiver, phone, region, detail), and each save
        // reports only the first empty one.
        click(address, R.id.next_btn);
        assertEquals("收货人不能为空", ShadowToast.getTextOfLatestToast());
        fillAddress(address, "刘洋", "", "");
        click(address, R.id.next_btn);
        assertEquals("电话号码不能为空", ShadowToast.getTextOfLatestToast());
        // A five-digit phone passes the empty check. Its format is refused only once every field
        // is filled.
        fillAddress(address, "刘洋", "12345", "");
        click(address, R.id.next_btn);
        assertEquals("所在地不能为空", ShadowToast.getTextOfLatestToast());
        pickRegion(address, "中国", "浙江省", "宁波市", "鄞州区");
        click(address, R.id.next_btn);
        assertEquals("详细地址不能为空", ShadowToast.getTextOfLatestToast());

        fillAddress(address, "刘洋", "12345", "中山路2号");
        click(address, R.id.next_btn);
        // The format error is awaited rather than read at once, and the screen must stay open.
        awaitToast("手机号码有误");
        assertFalse(address.isFinishing());
    }
}
