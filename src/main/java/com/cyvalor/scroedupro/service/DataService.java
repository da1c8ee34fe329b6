/*
 * Builds the request parameter lists for the app's network calls. Each static method creates a
 * fresh ParameterUtil, passes fixed key names with its arguments to addParams, and returns
 * getParamters() as a List<NameValuePair>. No state is shared between calls, so methods can be
 * called in any order and each result stands alone. Two styles appear. Some methods add every key
 * unconditionally, while others skip any argument that TextUtils.isEmpty finds null or empty, so
 * that key is absent from the list rather than blank. Several login and practice builders also add
 * the literal terminal value android and the address from Utils.GetIpAddress at the moment of the
 * call.
 */
package com.cyvalor.scroedupro.service;

import android.text.TextUtils;

import com.cyvalor.scroedupro.util.ParameterUtil;
import com.cyvalor.scroedupro.util.Utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

/**
 * App业务数据工具
 */
public class DataService {

    /**
     * app检查升级参数
     *
     * @return NameValuePair
     */
    public static List<NameValuePair> checkVersionUpdate() {

        // Takes no arguments. modelid and system are passed as int literals, so every call yields
        // the same two keys.
        ParameterUtil param = new ParameterUtil();
        param.addParams("modelid", 3);
        param.addParams("system", 2);
        return param.getParamters();
    }

    /**
     * 用户登录
     */
    public static List<NameValuePair> userLogin(String number, String pwd, String deviceid) {
        // All five keys are added unconditionally, and nothing here checks pwd or deviceid for
        // null or empty. The ip value is read from Utils.GetIpAddress each time this method runs.
        ParameterUtil param = new ParameterUtil();
        param.addParams("idcard", number);
        param.addParams("password", pwd);
        param.addParams("terminal", "android");
        param.addParams("ip", Utils.GetIpAddress());
        param.addParams("device", deviceid);
        return param.getParamters();
    }

    /**
     * 人脸登录
     */
    public static List<NameValuePair> userLoginFrace(String number, String base64, String image_best, String delta) {
        // image_best and delta are the same keys the liveface
        // methods use. No device key is sent here, unlike userLogin.
        ParameterUtil param = new ParameterUtil();
        // The base64 argument travels under photoData. Every key is added whether or not its
        // argument is empty.
        param.addParams("idcard", number);
        param.addParams("photoData", base64);
        param.addParams("image_best", image_best);
        param.addParams("delta", delta);
        param.addParams("terminal", "android");
        param.addParams("ip", Utils.GetIpAddress());
        return param.getParamters();
    }

    /**
     * 阿里人脸登录
     */
    public static List<NameValuePair> aliUserLoginFrace(String number, String faceToken) {
        // Only idcard and face_token are sent; unlike the other login builders there is no
        // terminal or ip key.
        ParameterUtil param = new ParameterUtil();
        param.addParams("idcard", number);
        param.addParams("face_token", faceToken);
        return param.getParamters();
    }

    /**
     * 用户注册参数
     */
    public static List<NameValuePair> userReg(String jhm, String surname, String tel) {
        // The jhm argument is sent under the idcard key and surname under realname, each added
        // even when empty.
        ParameterUtil param = new ParameterUtil();
        param.addParams("idcard", jhm);
        param.addParams("realname", surname);
        param.addParams("tel", tel);
        return param.getParamters();
    }

    /**
     * 我的购书记录
     */
    public static List<NameValuePair> getBook(String userId) {
        // Same single-key shape as userInfo; both send only userid, added even when empty.
        ParameterUtil param = new ParameterUtil();
        param.addParams("userid", userId);
        return param.getParamters();
    }

    /**
     * 是否购买书
     */
    public static List<NameValuePair> buyBook(String userId, String bookId, String status) {
        // status is passed through as given, and all three keys are always present.
        ParameterUtil param = new ParameterUtil();
        param.addParams("userid", userId);
        param.addParams("book_id", bookId);
        param.addParams("status", status);
        return param.getParamters();
    }

    /**
     * 根据地址id获取地址数据
     */
    public static List<NameValuePair> editAddress(String address_id) {
        // Unlike getAddress, address_id is added here even when the argument is empty.
        ParameterUtil param = new ParameterUtil();
        param.addParams("address_id", address_id);
        return param.getParamters();
    }

    /**
     * 用户信息
     */
    public static List<NameValuePair> userInfo(String userId) {
        ParameterUtil param = new ParameterUtil();
        param.addParams("userid", userId);
        return param.getParamters();
    }

    /**
     * 修改密码
     */
    public static List<NameValuePair> editPws(String userId, String oldpas, String pwd, String pconfirmation) {
        // Argument order differs from key order: the second argument oldpas goes to old_password
        // and the third, pwd, to new_password. Swapping them at a call site would send the two
        // passwords reversed.
        ParameterUtil param = new ParameterUtil();
        param.addParams("userid", userId);
        param.addParams("new_password", pwd);
        param.addParams("old_password", oldpas);
        param.addParams("password_confirmation", pconfirmation);
        return param.getParamters();
    }

    public static List<NameValuePair> editPhoto(String userId, String array) {
        // The array string is sent as photo_img as given; no encoding or checking happens here.
        ParameterUtil param = new ParameterUtil();
        param.addParams("userid", userId);
        param.addParams("photo_img", array);
        return param.getParamters();
    }

    /**
     * 我的消息列表
     */
    public static List<NameValuePair> myMsg(String userId, String num, String page) {
        // num and page are strings, so the caller formats them; for example num "10" and page "2"
        // are sent as exactly those two strings.
        ParameterUtil param = new ParameterUtil();
        param.addParams("userid", userId);
        param.addParams("num", num);
        param.addParams("page", page);
        return param.getParamters();
    }

    /**
     * 按id删除
     */
    public static List<NameValuePair> deleteStrategy(String id) {
        // Sends a single id key, added even when empty.
        ParameterUtil param = new ParameterUtil();
        param.addParams("id", id);
        return param.getParamters();
    }

    /**
     * 学习状态
     */
    public static List<NameValuePair> studyLearning(String id, String planId, String userId) {
        // This overload always adds id, userid and planid, even when empty. The four-argument
        // overload instead skips empty values and uses the userplanid and courseid keys.
        ParameterUtil param = new ParameterUtil();
        param.addParams("id", id);
        param.addParams("userid", userId);
        param.addParams("planid", planId);
        return param.getParamters();
    }


    /**
     * 学习状态
     */
    public static List<NameValuePair> studyLearning(String user_plan_id, String planId, String userId, String id) {
        // Each key is added only for a non-empty argument. For example, user_plan_id "", planId
        // "7", userId "5" and id "12" give userid=5, planid=7, courseid=12 and no userplanid key.
        // The last argument, id, is sent under courseid.
        ParameterUtil param = new ParameterUtil();
        if (!TextUtils.isEmpty(user_plan_id)) {
            param.addParams("userplanid", user_plan_id);
        }
        if (!TextUtils.isEmpty(userId)) {
            param.addParams("userid", userId);
        }
        if (!TextUtils.isEmpty(planId)) {
            param.addParams("planid", planId);

        }
        if (!TextUtils.isEmpty(id)) {
            param.addParams("courseid", id);
        }
        return param.getParamters();
    }


    /**
     * userplanid:考试计划用户关联ID
     * userid:用户ID
     * photo_img:人脸照片（base64格式）；userid和photo_img二选一
     */
    public static List<NameValuePair> apiface(String userid, String photo_img, String userplanid) {
        // The userplanid argument is sent under the key id, not userplanid. Each of the three keys
        // is skipped when its argument is empty, so a caller can pass just one of userid or
        // photo_img.
        ParameterUtil param = new ParameterUtil();
        if (!TextUtils.isEmpty(userplanid)) {
            param.addParams("id", userplanid);
        }
        if (!TextUtils.isEmpty(userid)) {
            param.addParams("userid", userid);
        }
        if (!TextUtils.isEmpty(photo_img)) {
            param.addParams("photo_img", photo_img);
        }
        return param.getParamters();

    }

    /**
     * userplanid:考试计划用户关联ID
     * userid:用户ID
     * photo:照片
     */
    public static List<NameValuePair> savePhoto(String userid, String photo, String userplanid, String examtype, String uploadtime) {
        // As in apiface, userplanid travels under id. examtype becomes exam_type and uploadtime
        // becomes upload_time, each only when non-empty, and upload_time is added before exam_type
        // even though the arguments come in the other order.
        ParameterUtil param = new ParameterUtil();
        if (!TextUtils.isEmpty(userplanid)) {
            param.addParams("id", userplanid);
        }
        if (!TextUtils.isEmpty(userid)) {
            param.addParams("userid", userid);
        }
        if (!TextUtils.isEmpty(photo)) {
            param.addParams("photo", photo);
        }
        if (!TextUtils.isEmpty(uploadtime)) {
            param.addParams("upload_time", uploadtime);
        }
        if (!TextUtils.isEmpty(examtype)) {
            param.addParams("exam_type", examtype);
        }
        return param.getParamters();

    }

    /**
     * Seven keys, each skipped when empty. Unlike apiface and savePhoto, userplanid keeps its own
     * key name here.
     */
    public static List<NameValuePair> liveface(String photoData, String image_best, String delta, String userid, String userplanid, String uploadtime, String examtype) {
        ParameterUtil param = new ParameterUtil();
        if (!TextUtils.isEmpty(photoData)) {
            param.addParams("photoData", photoData);
        }
        if (!TextUtils.isEmpty(image_best)) {
            param.addParams("image_best", image_best);
        }
        if (!TextUtils.isEmpty(delta)) {
            param.addParams("delta", delta);
        }
        if (!TextUtils.isEmpty(userid)) {
            param.addParams("userid", userid);
        }
        if (!TextUtils.isEmpty(userplanid)) {
            param.addParams("userplanid", userplanid);
        }
        if (!TextUtils.isEmpty(uploadtime)) {
            param.addParams("upload_time", uploadtime);
        }
        if (!TextUtils.isEmpty(examtype)) {
            param.addParams("exam_type", examtype);
        }
        return param.getParamters();

    }

    /**
     * A four-key subset of liveface with no plan, upload-time or exam-type keys. The two method
     * names differ only in letter case, so check which one a call site uses.
     */
    public static List<NameValuePair> liveFace(String photoData, String image_best, String delta, String userid) {
        ParameterUtil param = new ParameterUtil();
        if (!TextUtils.isEmpty(photoData)) {
            param.addParams("photoData", photoData);
        }
        if (!TextUtils.isEmpty(image_best)) {
            param.addParams("image_best", image_best);
        }
        if (!TextUtils.isEmpty(delta)) {
            param.addParams("delta", delta);
        }
        if (!TextUtils.isEmpty(userid)) {
            param.addParams("userid", userid);
        }
        return param.getParamters();

    }


    public static List<NameValuePair> updateCourseTime(HashMap<String, String> map) {
        // Copies every map entry in the HashMap's iteration order, which is unspecified. Appending
        // an empty string turns a null key or value into the text "null" rather than failing; for
        // example, the entry ("time", null) becomes time=null. An empty map adds nothing, and a
        // null map throws NullPointerException at entrySet.
        ParameterUtil param = new ParameterUtil();
        Iterator<Map.Entry<String, String>> iter = map.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            param.addParams(entry.getKey() + "", entry.getValue() + "");
        }
        return param.getParamters();
    }

    public static List<NameValuePair> monikaoshi(String userid, String planid, String userplanid) {
        // Produces the same keys as formalexam for the same arguments; each of the three is
        // skipped when empty.
        ParameterUtil param = new ParameterUtil();
        if (!TextUtils.isEmpty(userid)) {
            param.addParams("userid", userid);
        }
        if (!TextUtils.isEmpty(planid)) {
            param.addParams("planid", planid);
        }
        if (!TextUtils.isEmpty(userplanid)) {
            param.addParams("userplanid", userplanid);
        }

        return param.getParamters();
    }

    public static List<NameValuePair> formalexam(String userid, String planid, String userplanid) {
        ParameterUtil param = new ParameterUtil();
        if (!TextUtils.isEmpty(userid)) {
            param.addParams("userid", userid);
        }
        if (!TextUtils.isEmpty(planid)) {
            param.addParams("planid", planid);
        }
        if (!TextUtils.isEmpty(userplanid)) {
            param.addParams("userplanid", userplanid);
        }
        return param.getParamters();
    }

    public static List<NameValuePair> simulationHandAnswers(String userid, String userplanid, String answer, String eduid, String user_exam_id, int overtime, int itime) {
        // The first four keys are optional, but user_exam_id and overtime are always added.
        // exam_type is fixed at "2" rather than taken from an argument as in handAnswers.
        ParameterUtil param = new ParameterUtil();
        if (!TextUtils.isEmpty(userid)) {
            param.addParams("userid", userid);
        }
        if (!TextUtils.isEmpty(userplanid)) {
            param.addParams("userplanid", userplanid);
        }
        if (!TextUtils.isEmpty(answer)) {
            param.addParams("answer", answer);
        }
        if (!TextUtils.isEmpty(eduid)) {
            param.addParams("eduid", eduid);
        }
        param.addParams("user_exam_id", user_exam_id);
        param.addParams("overtime", overtime);
        param.addParams("exam_type", "2");
        // itime depends on eduid, not on itime itself. With eduid "" and itime 30, no itime key is
        // sent; with eduid "3" it is sent even when itime is 0.
        if (!TextUtils.isEmpty(eduid)) {
            param.addParams("itime", itime);
        }

        return param.getParamters();
    }

    /**
     * exam_type is left out when the examtype argument is empty.
     */
    public static List<NameValuePair> handAnswers(String userid, String userplanid, String answer, String eduid, String examtype, int itime) {
        // Same shape as simulationHandAnswers without user_exam_id or overtime.
        ParameterUtil param = new ParameterUtil();
        if (!TextUtils.isEmpty(userid)) {
            param.addParams("userid", userid);
        }
        if (!TextUtils.isEmpty(userplanid)) {
            param.addParams("userplanid", userplanid);
        }
        if (!TextUtils.isEmpty(answer)) {
            param.addParams("answer", answer);
        }
        if (!TextUtils.isEmpty(eduid)) {
            param.addParams("eduid", eduid);
        }
        if (!TextUtils.isEmpty(examtype)) {
            param.addParams("exam_type", examtype);
        }
        // As in simulationHandAnswers, itime is sent only when eduid is non-empty, whatever its
        // own value.
        if (!TextUtils.isEmpty(eduid)) {
            param.addParams("itime", itime);
        }
        return param.getParamters();
    }

    public static List<NameValuePair> examInfo(String userplanid, String planid, String userid, String examtype) {
        // All four keys are optional. userid is added first even though it is the third argument.
        ParameterUtil param = new ParameterUtil();
        if (!TextUtils.isEmpty(userid)) {
            param.addParams("userid", userid);
        }
        if (!TextUtils.isEmpty(userplanid)) {
            param.addParams("userplanid", userplanid);
        }
        if (!TextUtils.isEmpty(planid)) {
            param.addParams("planid", planid);
        }
        if (!TextUtils.isEmpty(examtype)) {
            param.addParams("exam_type", examtype);
        }
        return param.getParamters();
    }

    /**
     * 获取收货人信息
     */
    public static List<NameValuePair> getAddress(String addressId) {
        // With an empty addressId the builder receives no keys at all.
        ParameterUtil param = new ParameterUtil();
        if (!TextUtils.isEmpty(addressId)) {
            param.addParams("address_id", addressId);
        }
        return param.getParamters();

    }

    /**
     * 检测是否在线
     */
    public static List<NameValuePair> checkonline() {
        // Adds no keys to a fresh ParameterUtil, so the result is whatever getParamters returns
        // for an untouched instance.
        ParameterUtil param = new ParameterUtil();
        return param.getParamters();

    }

    /**
     * 用userid登录
     */
    public static List<NameValuePair> loginByUserid(String userId, String userKey) {
        // Each of userid and userkey is omitted when empty, so an empty key argument sends userid
        // alone.
        ParameterUtil param = new ParameterUtil();
        if (!TextUtils.isEmpty(userId)) {
            param.addParams("userid", userId);
        }
        if (!TextUtils.isEmpty(userKey)) {
            param.addParams("userkey", userKey);
        }
        return param.getParamters();

    }

    /**
     * 日志文件参数
     */
    public static List<NameValuePair> LogFile() {
        // Like checkonline, adds nothing before returning.
        ParameterUtil param = new ParameterUtil();
        return param.getParamters();

    }

    /**
     * 保存收货地址
     */
    public static List<NameValuePair> saveAddress(String addressId, String userid, String bookId, String username,
                                                  String addressInfo, String tel, String province_id, String province_name,
                                                  String city_id, String city_name, String area_id, String area_name) {
        // Only address_id is optional. The other eleven keys are always added, even when their
        // arguments are null or empty.
        ParameterUtil param = new ParameterUtil();
        if (!TextUtils.isEmpty(addressId)) {
            param.addParams("address_id", addressId);
        }
        param.addParams("userid", userid);
        param.addParams("book_id", bookId);
        param.addParams("username", username);
        param.addParams("addressInfo", addressInfo);
        param.addParams("tel", tel);
        param.addParams("province_id", province_id);
        param.addParams("province_name", province_name);
        param.addParams("city_id", city_id);
        param.addParams("city_name", city_name);
        param.addParams("area_id", area_id);
        param.addParams("area_name", area_name);
        return param.getParamters();

    }

    public static List<NameValuePair> savephoto(String userid, String userplanid, String study_img, int type) {
        // Differs from savePhoto only by letter case. This one always adds all four keys and
        // passes type as an int.
        ParameterUtil param = new ParameterUtil();
        param.addParams("userid", userid);
        param.addParams("study_img", study_img);
        param.addParams("type", type);
        param.addParams("userplanid", userplanid);
        return param.getParamters();

    }

    public static List<NameValuePair> savePractice(String userId, String userplanid, String id, String qid, int catid) {
        // id goes under photo_id and catid under type. All keys are unconditional, plus terminal
        // and the current ip as in userLogin.
        ParameterUtil param = new ParameterUtil();
        param.addParams("userid", userId);
        param.addParams("photo_id", id);
        param.addParams("question_id", qid);
        param.addParams("type", catid);
        param.addParams("userplanid", userplanid);
        param.addParams("terminal", "android");
        param.addParams("ip", Utils.GetIpAddress());
        return param.getParamters();
    }

    public static List<NameValuePair> pracitce(int userplanid) {
        // userplanid is an int here, unlike the string used elsewhere, so there is no emptiness
        // check.
        ParameterUtil param = new ParameterUtil();
        param.addParams("userplanid", userplanid);
        return param.getParamters();
    }


    public static List<NameValuePair> practicequestions(String courseId) {
        // course_id is sent only when courseId is non-empty.
        ParameterUtil param = new ParameterUtil();
        if (!TextUtils.isEmpty(courseId)) {
            param.addParams("course_id", courseId);
        }
        return param.getParamters();
    }


    /**
     * Sends userplanid only when non-empty.
     */
    public static List<NameValuePair> errorQuestions(String userplanid) {
        ParameterUtil param = new ParameterUtil();
        if (!TextUtils.isEmpty(userplanid)) {
            param.addParams("userplanid", userplanid);
        }
        return param.getParamters();
    }

    public static List<NameValuePair> recordErros(String examid, String isright, String uId) {
        // examid goes under questions_id and isright under is_error, each only when non-empty.
        ParameterUtil param = new ParameterUtil();
        if (!TextUtils.isEmpty(examid)) {
            param.addParams("questions_id", examid);
        }
        if (!TextUtils.isEmpty(isright)) {
            param.addParams("is_error", isright);
        }
        if (!TextUtils.isEmpty(uId)) {
            param.addParams("userid", uId);
        }
        return param.getParamters();
    }


    /**
     * 选择支付
     */
    public static List<NameValuePair> orderPay(String money, String pid, String userid) {
        // Each key is added only when its argument is non-empty. By position, the second argument
        // pid is sent as pay_money and the first, money, as pay_type.
        ParameterUtil param = new ParameterUtil();
        if (!TextUtils.isEmpty(userid)) {
            param.addParams("userid", userid);
        }
        if (!TextUtils.isEmpty(pid)) {
            param.addParams("pay_money", pid);
        }
        if (!TextUtils.isEmpty(money)) {
            param.addParams("pay_type", money);
        }


        return param.getParamters();
    }

    /**
     * Keys keep the camel-case names of the arguments, and empty values are omitted.
     */
    public static List<NameValuePair> getPaySign(String payChannel, String orderNo, String productName, String tradeAmount) {
        ParameterUtil param = new ParameterUtil();
        if (!TextUtils.isEmpty(payChannel)) {
            param.addParams("payChannel", payChannel);
        }
        if (!TextUtils.isEmpty(orderNo)) {
            param.addParams("orderNo", orderNo);
        }
        if (!TextUtils.isEmpty(productName)) {
            param.addParams("productName", productName);
        }
        if (!TextUtils.isEmpty(tradeAmount)) {
            param.addParams("tradeAmount", tradeAmount);
        }
        return param.getParamters();
    }


}
