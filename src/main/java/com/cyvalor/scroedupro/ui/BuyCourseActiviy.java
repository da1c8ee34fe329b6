/*
 * Shows the logged-in user's pending course order and lets them pay for it by WeChat or Alipay.
 * onCreate reads the user id, photo and isSecond flag from SharedPreferences, requests the order
 * and wires up the views. setData then fills the screen and computes totalMoney from the reply.
 * Tapping pay runs a three-step chain: makeorder asks the server to create a payment record,
 * getPaySign fetches a signed payment string for that pay_num, and aLiPay or wechatPay hands it to
 * the matching SDK. Alipay results come back through PayHandler, which navigates on success
 * according to isSecond.
 */
package com.cyvalor.scroedupro.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.cyvalor.scroedupro.BaseActivity;
import com.cyvalor.scroedupro.MainActivity;
import com.cyvalor.scroedupro.R;
import com.cyvalor.scroedupro.entity.WxPayInfo;
import com.cyvalor.scroedupro.service.DataService;
import com.cyvalor.scroedupro.util.AppManager;
import com.cyvalor.scroedupro.util.BitmapHelp;
import com.cyvalor.scroedupro.util.CircularImage;
import com.cyvalor.scroedupro.util.Constant;
import com.cyvalor.scroedupro.util.DataUtil;
import com.cyvalor.scroedupro.util.HttpUtilsImpl;
import com.cyvalor.scroedupro.util.PayResult;
import com.cyvalor.scroedupro.util.SharedPreferencesUtil;
import com.cyvalor.scroedupro.util.Utils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 类描述：购买课程
 */
@ContentView(R.layout.buy_course_layout)
public class BuyCourseActiviy extends BaseActivity {

    @ViewInject(R.id.wechatIv)
    ImageView wechatIv;
    @ViewInject(R.id.wechat_layout)
    RelativeLayout wechat_layout;
    @ViewInject(R.id.alipayIv)
    ImageView alipayIv;
    @ViewInject(R.id.alipay_layout)
    RelativeLayout alipay_layout;
    @ViewInject(R.id.rLeft)
    RelativeLayout rLeft;
    @ViewInject(R.id.nameTv)
    TextView nameTv;
    @ViewInject(R.id.headIv)
    CircularImage headIv;
    @ViewInject(R.id.theory_timeTv)
    TextView theory_timeTv;
    @ViewInject(R.id.plan_nameTv)
    TextView plan_nameTv;
    @ViewInject(R.id.pricesTv)
    TextView pricesTv;
    @ViewInject(R.id.course_priceTv)
    TextView course_priceTv;
    @ViewInject(R.id.codeCore)
    TextView codeCore;
    @ViewInject(R.id.kefuTv)
    TextView kefuTv;
    @ViewInject(R.id.paymentTv)
    TextView paymentTv;
    /**
     * These are read once in onCreate, except plan_name, which setData fills and getPaySign later
     * sends as the product name.
     */
    private String userid, photoStr, plan_name;
    private BitmapUtils bitmapUtils;
    /**
     * Message.what value that tells PayHandler its msg.obj carries the raw Alipay result string.
     */
    private final static int ALI_PAY_FLAG = 5;
    /**
     * Selected payment method: 0 for WeChat, 1 for Alipay. It starts at 0, so WeChat stays chosen
     * until the user taps the Alipay row.
     */
    int type = 0;
    private IWXAPI wechatApi;
    private Handler mHandler;
    /**
     * Sum of course_price and prices as text, set by setData; it stays empty until the order
     * request succeeds.
     */
    private String totalMoney = "";
    /**
     * Taken from the isSecond preference; it decides where the back button leads and where a
     * successful Alipay payment navigates.
     */
    private Boolean isSecond;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        isSecond = SharedPreferencesUtil.getBoolean("isSecond");
        userid = SharedPreferencesUtil.getStringData("userid");
        photoStr = SharedPreferencesUtil.getStringData("photo");
        //获取购买的信息
        getData(userid);
        // Created with no app id; wechatPay registers the id returned by the server just before it
        // sends a payment request.
        wechatApi = WXAPIFactory.createWXAPI(this, null);
        init();
    }

    private void init() {
        String realname = SharedPreferencesUtil.getStringData("realname");
        if (!TextUtils.isEmpty(realname)) {
            nameTv.setText(realname);
        }
        wechat_layout.setOnClickListener(this);
        alipay_layout.setOnClickListener(this);
        rLeft.setOnClickListener(this);
        kefuTv.setOnClickListener(this);
        paymentTv.setOnClickListener(this);
        // Created here on the main thread, so it is bound to the main looper and aLiPay's worker
        // thread can post results to it that touch the UI.
        mHandler = new PayHandler();
        bitmapUtils = BitmapHelp.getInstance().getBitmapUtils(this);
        // Loads the saved photo URL into the round header view and falls back to the default
        // header image when loading fails.
        bitmapUtils.display(headIv, photoStr, new BitmapLoadCallBack<CircularImage>() {
            @Override
            public void onLoadCompleted(CircularImage container, String uri,
                                        Bitmap bitmap, BitmapDisplayConfig config,
                                        BitmapLoadFrom from) {
                container.setImageBitmap(bitmap);
            }

            @Override
            public void onLoadFailed(CircularImage container, String uri, Drawable drawable) {
                container.setImageResource(R.mipmap.default_header);
            }
        });
    }

    /**
     * Posts the user's id to the buyCourse endpoint and shows a progress indicator meanwhile. On
     * success it unwraps data.orders and passes it to setData; otherwise it shows the server's msg
     * as a toast. A failed request only logs and hides the indicator.
     */
    private void getData(String userid) {
        List<NameValuePair> titleLable = DataService.getBook(userid);
        HttpUtilsImpl httpUtiles = new HttpUtilsImpl(titleLable);
        httpUtiles.sendPost(Constant.buyCourse, BuyCourseActiviy.this, new HttpUtilsImpl.ResponseCallBack() {
            @Override
            protected void onstart() {
                showWithStatus();
            }

            @Override
            protected void response(String result) {
                Utils.log("choosecourse Result===" + result, 101);
                dismissWithStatus();
                Boolean isSuccess = DataUtil.checkIsSuccess(result);
                if (isSuccess) {
                    String jsonData = DataUtil.getStringData(result, "data");
                    String orders = DataUtil.getStringData(jsonData, "orders");
                    setData(orders);
                } else {
                    String msg = DataUtil.getStringData(result, "msg");
                    Utils.showToast(BuyCourseActiviy.this, msg, Toast.LENGTH_SHORT);
                }

            }

            @Override
            protected void fail(String errMsg) {
                super.fail(errMsg);
                Utils.log("fail ===" + errMsg, 101);
                dismissWithStatus();
            }
        });
    }

    /**
     * Fills the order summary from the orders JSON. Each text field is set only when it is
     * non-empty, while course_price is always shown because it is read as a double.
     */
    private void setData(String orders) {
        String theory_time = DataUtil.getStringData(orders, "theory_time");
        plan_name = DataUtil.getStringData(orders, "plan_name");
        String prices = DataUtil.getStringData(orders, "prices");
        double course_price = DataUtil.getDoubleData(orders, "course_price");
        int point_type = DataUtil.getIntegerData(orders, "point_type");
        if (!TextUtils.isEmpty(theory_time)) {
            theory_timeTv.setText(theory_time + "课时");
        }
        if (!TextUtils.isEmpty(plan_name)) {
            plan_nameTv.setText(plan_name);
        }
        if (!TextUtils.isEmpty(prices)) {
            pricesTv.setText(prices + "元");
        }
        course_priceTv.setText(course_price + "元");
        if (point_type == 1) {//一次扣15分
            codeCore.setText("学习类型： 一次扣15分");
        } else {//累计扣15分
            codeCore.setText("学习类型： 累计扣15分");
        }

        // Example: course_price 100.0 and prices "20" give totalMoney "120.0", which is the amount
        // sent with the payment order.
        totalMoney = (course_price + Double.parseDouble(prices)) + "";
    }

    /**
     * Handles taps on the payment-method rows, back, customer service and pay. BaseActivity's
     * handler runs first.
     */
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.wechat_layout://微信
                // Only the type flag and the check-mark icons change here; nothing is sent until
                // the pay button is tapped.
                type = 0;
                wechatIv.setImageResource(R.mipmap.xuanzhong);
                alipayIv.setImageResource(R.mipmap.weixuanzhong);
                break;
            case R.id.alipay_layout://支付宝
                type = 1;
                wechatIv.setImageResource(R.mipmap.weixuanzhong);
                alipayIv.setImageResource(R.mipmap.xuanzhong);
                break;
            case R.id.rLeft:
                // In the isSecond flow, back does not just close this page. It clears the flag,
                // ends the session by zeroing exp and blanking token, closes the main screen and
                // the registration step, and opens login.
                if(isSecond){
                    SharedPreferencesUtil.setParameter("isSecond",false);
                    //退出登录
                    SharedPreferencesUtil.setParameter("exp",  0L);
                    SharedPreferencesUtil.setParameter("token", "");
                    //跳转到登录页面
                    AppManager.getAppManagerInstance().finishActivity(MainActivity.class);
                    go2OtherPage(LoginActivity.class);
                    AppManager.getAppManagerInstance().finishActivity(RegisterThirdAcivity.class);
                    AppManager.getAppManagerInstance().finishActivity(BuyCourseActiviy.class);
                }else{
                    exit();
                }

                break;
            case R.id.kefuTv:
                takePhone("000-000000");
                break;
            case R.id.paymentTv:
                // Each method maps to a server pay_type: "4" for WeChat and "5" for Alipay.
                // makeorder and getPaySign use these same codes to choose the SDK.
                if (type == 0) {//微信支付
                    makeorder("4", totalMoney + "");
                } else if (type == 1) {//支付宝支付
                    makeorder("5", totalMoney + "");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Asks for confirmation before opening the dialer with the number filled in. ACTION_DIAL does
     * not place the call itself, and any failure to start the dialer is caught and printed.
     */
    private void takePhone(final String tel) {
        getConfirmDialog(this, "客服电话", "Tel:" + tel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
                    startActivity(intent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }).show();
    }

    /**
     * Builds, but does not show, a dialog whose title and message are parsed as HTML. The cancel
     * button has no listener, so it only dismisses the dialog.
     */
    public static AlertDialog.Builder getConfirmDialog(Context context, String title, String message,
                                                       DialogInterface.OnClickListener okListener) {
        AlertDialog.Builder builder = getDialog(context);
        builder.setMessage(Html.fromHtml(message));

        builder.setTitle(Html.fromHtml(title));

        // 设定对话框确认按钮
        builder.setPositiveButton("确定", okListener);

        // 设定对话框“取消”按钮
        builder.setNegativeButton("取消", null);

        return builder;
    }

    public static AlertDialog.Builder getDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        return builder;
    }

    /**
     * Asks the server to create a payment record for the chosen pay_type and amount. On success it
     * reads data.orderInfo.pay_num and requests a pay sign for it. WeChat orders go on only if the
     * WeChat app is installed; otherwise a toast asks the user to install it.
     */
    private void makeorder(final String pay_type, final String pay_money) {

        List<NameValuePair> titleLable = DataService.orderPay(pay_type, pay_money, userid);
        HttpUtilsImpl httpUtiles = new HttpUtilsImpl(titleLable);
        httpUtiles.sendPost(Constant.orderPay, BuyCourseActiviy.this, new HttpUtilsImpl.ResponseCallBack() {
            @Override
            protected void onstart() {
                showWithStatus();
            }

            @Override
            protected void response(String result) {
                Utils.log("choosecourse Result===" + result, 101);
                dismissWithStatus();
                Boolean isSuccess = DataUtil.checkIsSuccess(result);
                if (isSuccess) {
                    String jsonData = DataUtil.getStringData(result, "data");
                    String orderInfo = DataUtil.getStringData(jsonData, "orderInfo");
                    String pay_num = DataUtil.getStringData(orderInfo, "pay_num");
                    if ("4".equals(pay_type)) {
                        boolean isWXAppInstalledAndSupported = wechatApi.isWXAppInstalled();
                        if (isWXAppInstalledAndSupported) {
                            getPaySign("4", pay_num, plan_name, pay_money);
                        } else {
                            Utils.showToast(BuyCourseActiviy.this, "你还没有安装微信,请去下载", Toast.LENGTH_SHORT);
                        }
                    } else if ("5".equals(pay_type)) {
                        getPaySign("5", pay_num, plan_name, pay_money);
                    }
                } else {
                    String msg = DataUtil.getStringData(result, "msg");
                    Utils.showToast(BuyCourseActiviy.this, msg, Toast.LENGTH_SHORT);
                }
            }

            @Override
            protected void fail(String errMsg) {
                super.fail(errMsg);
                dismissWithStatus();
            }
        });
    }

    /**
     * Requests the signed payment string for an order from the getPaySign endpoint, sending
     * channel, order number, product name and amount as a UTF-8 JSON body. Unlike the other
     * requests it uses a plain HttpUtils with no progress indicator, and a network failure is only
     * logged.
     */
    private void getPaySign(final String pay_channel, String orderNo, final String productName, String tradeAmount) {
        RequestParams params = new RequestParams();
        params.addBodyParameter(DataService.getPaySign(pay_channel, orderNo, productName, tradeAmount));
        JSONObject json = new JSONObject();
        try {
            json.put("payChannel", pay_channel);
            json.put("orderNo", orderNo);
            json.put("productName", productName);
            json.put("tradeAmount", tradeAmount);
            StringEntity se = new StringEntity(json.toString(), "UTF-8");
            params.setBodyEntity(se);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Marks the body as JSON for the server.
        params.addHeader("Content-Type", "application/json");
        HttpUtils utils = new HttpUtils();
        utils.send(HttpRequest.HttpMethod.POST, Constant.getPaySign, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> info) {
                String result = info.result;
                String msg = DataUtil.getMessage(result);
                Utils.log("getPaySign=========" + result, 101);
                if (DataUtil.checkIsSuccess(result)) {
                    String data = DataUtil.getStringData(result, "data");
                    String paySign = DataUtil.getStringData(data, "paySign");
                    // Channel "5" hands the sign to Alipay; every other channel, in practice "4",
                    // is treated as WeChat data.
                    if ("5".equals(pay_channel)) {
                        aLiPay(paySign);
                    } else {
                        wechatPay(paySign);
                    }
                } else {
                    Utils.showToast(BuyCourseActiviy.this, msg, Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Utils.log("getPaySign fail===" + msg, 101);
            }
        });
    }

    private void aLiPay(final String payInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(BuyCourseActiviy.this);
                Utils.log(" aipay Info=" + payInfo, 101);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(payInfo, true);
                // PayTask.pay blocks until the Alipay flow ends, so the result is posted to
                // mHandler to be handled on the main thread.
                Message msg = new Message();
                msg.what = ALI_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Parses the sign string as JSON into WxPayInfo and copies its fields into a PayReq for the
     * WeChat SDK. packageValue is the fixed value the SDK expects for app payments.
     */
    private void wechatPay(String result) {
        WxPayInfo wxPayInfo = JSON.parseObject(result, WxPayInfo.class);
        // Stores the app id in a static field of Constant, where other code can read it after this
        // screen is gone.
        Constant.WXPAY_ID = wxPayInfo.getAppId();
        // The id must be registered with wechatApi before sendReq, because the api was created
        // without one.
        wechatApi.registerApp(wxPayInfo.getAppId());
        final PayReq req = new PayReq();
        req.appId = wxPayInfo.getAppId();
        req.partnerId = wxPayInfo.getPartnerId();
        req.prepayId = wxPayInfo.getPrepayId();
        req.packageValue = "Sign=WXPay";
        req.nonceStr = wxPayInfo.getNonceStr();
        req.timeStamp = wxPayInfo.getTimeStamp();
        req.sign = wxPayInfo.getSign();
        wechatApi.sendReq(req);
    }

    /**
     * Runs on the main thread and turns the Alipay resultStatus into a toast and, on success, into
     * navigation.
     */
    class PayHandler extends Handler {
        public void handleMessage(Message msg) {
            if (msg.what == ALI_PAY_FLAG) {
                PayResult payResult = new PayResult((String) msg.obj);
                // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                String resultInfo = payResult.getResultStatus();
                // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                if (TextUtils.equals(resultInfo, "9000")) {
                    Toast.makeText(BuyCourseActiviy.this, "支付成功", Toast.LENGTH_SHORT).show();
                    // In the isSecond flow the flag is cleared and a fresh MainActivity replaces
                    // the old one. Otherwise the user goes to login, and every registration step
                    // plus this screen is closed.
                    if(isSecond){
                        SharedPreferencesUtil.setParameter("isSecond",false);
                        AppManager.getAppManagerInstance().finishActivity(MainActivity.class);
                        go2OtherPage(MainActivity.class);
                        AppManager.getAppManagerInstance().finishActivity(RegisterThirdAcivity.class);
                        AppManager.getAppManagerInstance().finishActivity(BuyCourseActiviy.class);
                    }else{
                        go2OtherPage(LoginActivity.class);
                        //关闭step2，3，4
                        AppManager.getAppManagerInstance().finishActivity(RegisterSecondActivity.class);
                        AppManager.getAppManagerInstance().finishActivity(RegisterForthActivity.class);
                        AppManager.getAppManagerInstance().finishActivity(RegisterThirdAcivity.class);
                        AppManager.getAppManagerInstance().finishActivity(BuyCourseActiviy.class);
                    }

                } else {
                    // 判断resultStatus 为非“9000”则代表可能支付失败
                    // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                    if (TextUtils.equals(resultInfo, "8000")) {
                        Toast.makeText(BuyCourseActiviy.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                    } else {
                        // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                        Toast.makeText(BuyCourseActiviy.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }
}
