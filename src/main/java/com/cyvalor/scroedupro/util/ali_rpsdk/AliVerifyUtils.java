/*
 * Runs face verification in three steps. getVerifyToken posts the optional ID card number to the
 * FV_BIO_ONLY endpoint to obtain a verifyToken. start hands that token to RPSDK, and on a pass
 * verifySuccess reports it to an endpoint chosen by the type constant. Outcomes reach the caller
 * through AliVerifyListener, as onSuccess with the server data and token or as onFail with an
 * audit status and message. aliVerifyConfig supplies the extra fields each type sends, such as
 * userid, userplanid, upload_time or idcard.
 */
package com.cyvalor.scroedupro.util.ali_rpsdk;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.alibaba.security.rp.RPSDK;
import com.cyvalor.scroedupro.util.Constant;
import com.cyvalor.scroedupro.util.DataUtil;
import com.cyvalor.scroedupro.util.HttpUtilsImpl;
import com.cyvalor.scroedupro.util.ParameterUtil;
import com.cyvalor.scroedupro.util.SharedPreferencesUtil;

import java.lang.ref.WeakReference;
import java.util.Map;

public class AliVerifyUtils {
    /**
     * 流程简介：
     * 1.用户端向自身客户端APP服务端请求faceToken
     * 2.客户端APP服务端向阿里实人认证发送场景类型FV_BIO_ONLY生成FaceToken，阿里服务器将FaceToken返回给客户端APP服务端，客户端APP服务端继续将FaceToken返回到用户端
     * 3.用户端通过RPSDK.start方法完成人脸识别，识别结果通过回调返回结果
     */
    public static final String LOGIN = "0";//在线学习-登录校验
    public static final String FORMAL_EXAML = "1";//正式考试-考前校验
    public static final String TEXT_EXAML = "2";//测试考试-考前校验
    public static final String STUDY = "3";//在线学习-学习时校验

    //FV_BIO_ONLY场景
    public static void aliFVBioOnly(@NonNull Context context, @NonNull AliVerifyListener listener, Map aliVerifyConfig, String type) {
        WeakReference<Context> mWeakReference = new WeakReference<>(context);
        context = mWeakReference.get();
        String url = Constant.FV_BIO_ONLY;
        getVerifyToken(context, url, listener, aliVerifyConfig, type);
    }

    /**
     * 获取faceToken
     *
     * @param url
     * @param listener
     * @param aliVerifyConfig
     */
    private static void getVerifyToken(Context context, String url, @NonNull AliVerifyListener listener, Map aliVerifyConfig, String type) {
        //先向服务器请求verifyToken
        ParameterUtil parameterUtil = new ParameterUtil();
        // The ID card number is added only when the key exists and its string form is non-empty;
        // otherwise the request carries no parameters.
        if (aliVerifyConfig.containsKey("idcard")) {
            String idCard = aliVerifyConfig.get("idcard").toString();
            if (!TextUtils.isEmpty(idCard)) {
                parameterUtil.addParams("idcard", idCard);
            }
        }


        HttpUtilsImpl httpUtils = new HttpUtilsImpl(parameterUtil.getParamters());
        httpUtils.sendPost(url, context, new HttpUtilsImpl.ResponseCallBack() {
            @Override
            protected void onstart() {

            }

            @Override
            protected void response(String result) {
                int code = DataUtil.getIntegerData(result, "code");
                // With code 200 but an empty verifyToken, neither start nor the listener is
                // called.
                if (code == 200) {
                    String data = DataUtil.getStringData(result, "data");
                    String verifyToken = DataUtil.getStringData(data, "verifyToken");
                    if (!TextUtils.isEmpty(verifyToken)) {
                        start(context, verifyToken, listener, aliVerifyConfig, type);
                    }
                } else {
                    // A non-200 reply is forwarded as AUDIT_FAIL with the server's msg field.
                    listener.onFail(RPSDK.AUDIT.AUDIT_FAIL, DataUtil.getStringData(result, "msg"));
                }
            }

            @Override
            protected void fail(String data) {
                listener.onFail(RPSDK.AUDIT.AUDIT_FAIL, "获取faceToken失败");
            }
        });
    }


    /**
     * 验证人脸
     *
     * @param verifyToken
     * @param listener
     */
    private static void start(Context context, String verifyToken, @NonNull AliVerifyListener listener, Map aliVerifyConfig, String type) {
        // RPSDK reports the result through the lambda. Only AUDIT_PASS goes on to the server
        // confirmation; every other status ends in onFail.
        RPSDK.start(verifyToken, context, (audit, s) -> {
            switch (audit) {
                case AUDIT_PASS:// T小类 - 认证通过
                    verifySuccess(context, listener, verifyToken, aliVerifyConfig, type);
                    break;
                case AUDIT_FAIL:// T小类 - 认证不通过（用户照做错了或者没有照做，动作不符合要求，或者成功率较低）
                    listener.onFail(RPSDK.AUDIT.AUDIT_FAIL, "认证不通过");
                    break;
                case AUDIT_NOT:// T小类 - 未认证 / 用户取消
                    listener.onFail(RPSDK.AUDIT.AUDIT_NOT, "未认证，用户取消");
                    break;
                // Statuses not listed above are reported as AUDIT_NOT.
                default:
                    listener.onFail(RPSDK.AUDIT.AUDIT_NOT, "认证失败");
                    break;
            }
        });
    }

    /**
     * 人脸识别-认证成功
     *
     * @param verifyToken     阿里认证生成的TOKEN
     * @param listener        回调接口
     * @param aliVerifyConfig 验证信息的参数配置
     * @param type            验证类型
     */
    private static void verifySuccess(Context context, @NonNull AliVerifyListener listener, String verifyToken, Map<String, String> aliVerifyConfig, String type) {
        ParameterUtil parameterUtil = new ParameterUtil();
        String baseUrl = null;
        // Each type sends face_token plus its own fields. Both exam types add userid, userplanid,
        // upload_time and exam_type; study adds userid; login adds idcard. An unknown type returns
        // without calling the listener.
        if (type.equals(FORMAL_EXAML) || type.equals(TEXT_EXAML)) {
            parameterUtil.addParams("face_token", verifyToken);
            parameterUtil.addParams("userid", aliVerifyConfig.get("userid"));
            parameterUtil.addParams("userplanid", aliVerifyConfig.get("userplanid"));
            parameterUtil.addParams("upload_time", aliVerifyConfig.get("upload_time"));
            parameterUtil.addParams("exam_type", type);
            baseUrl = Constant.EXAM_VERIFY_SUCCESS;
        } else if (type.equals(STUDY)) {
            parameterUtil.addParams("face_token", verifyToken);
            parameterUtil.addParams("userid", aliVerifyConfig.get("userid"));
            baseUrl = Constant.STUDY_VERIFY_SUCCESS;
        } else if (type.equals(LOGIN)) {
            parameterUtil.addParams("face_token", verifyToken);
            parameterUtil.addParams("idcard", aliVerifyConfig.get("idcard"));
            baseUrl = Constant.ALI_FACE_LOGIN;
        } else {
            return;
        }
        HttpUtilsImpl httpUtils = new HttpUtilsImpl(parameterUtil.getParamters());
        // This overload also passes the stored token preference value with the request.
        httpUtils.sendPost(baseUrl, SharedPreferencesUtil.getStringData("token"), context, new HttpUtilsImpl.ResponseCallBack() {

            @Override
            protected void response(String result) {
                int code = DataUtil.getIntegerData(result, "code");
                if (code == 200) {
                    String data = DataUtil.getStringData(result, "data");
                    // The whole data field is passed through as the result string, together with
                    // the token that was verified.
                    listener.onSuccess(data, verifyToken);
                } else {
                    listener.onFail(RPSDK.AUDIT.AUDIT_FAIL, DataUtil.getStringData(result, "msg"));
                }
            }

            @Override
            protected void fail(String msg) {
                // A failed confirmation request reports AUDIT_NOT, while a non-200 reply reports
                // AUDIT_FAIL with the server message.
                listener.onFail(RPSDK.AUDIT.AUDIT_NOT, "认证失败");
            }

            @Override
            protected void onstart() {

            }
        });
    }
}
