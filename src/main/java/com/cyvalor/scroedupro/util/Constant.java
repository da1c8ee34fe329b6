/*
 * Holds the app's static configuration and its shared session state. BASE_URL comes from the
 * system property scroedupro.base_url when set, otherwise from DEBUG; every endpoint below is
 * concatenated from it once, during class initialisation. Mutable fields such as token, exp,
 * mDeviceToken, sContext, isLogin, the screen sizes and the payment flags are read and written
 * across the app. DataUtil.checkIsSuccess resets the token fields when the server answers 401.
 */
package com.cyvalor.scroedupro.util;

import android.content.Context;

public class Constant {
    /**
     * Read only during class initialisation; changing it later does not change BASE_URL or any
     * endpoint. Both URLs are the same string here.
     */
    public static boolean DEBUG = false;
	private static String TEST_URL = "https://www.training-portal.example/api/";
	private static String RELEASE_URL = "https://www.training-portal.example/api/";
	/**
	 * The property is read once, when the class loads.
	 */
	private static String BASE_URL = System.getProperty("scroedupro.base_url", DEBUG ? TEST_URL : RELEASE_URL);
	/**
	 * Reset to 0 together with token when a 401 is received.
	 */
	public static long exp = 0;
	public static String token = "";
	public static String mDeviceToken = "";
	/**
	 * Used by DataUtil to open LoginActivity on a 401; when it is null, that redirect is skipped.
	 */
	public static Context sContext;
	/**
	 * These endpoints are fixed strings computed at class initialisation, so reassigning a URL
	 * later would not update them, even where the field is not final.
	 */
	public static String CHECK_VERSION = BASE_URL + "checkVersion"; //检测更新
	public static String LOGIN = BASE_URL + "user/login"; //登录
	public static String FACE_LOGIN = BASE_URL + "face/login";//人脸登录
	public static String ALI_FACE_LOGIN = BASE_URL + "user/faceLogin";//人脸登录
	public static String USER_INFO = BASE_URL + "user/center"; //个人中心首页
	public static String EDIT_PWD = BASE_URL + "user/editPasswd"; //修改个人密码
	public static String EDIT_PHOTO = BASE_URL + "user/editImg"; //修改个人头像
	public static String STUDY_CNETER = BASE_URL + "user/UserPlanCenter";//个人学习中心
	public static String START_COURSEINFO = BASE_URL + "user/studying"; //开始学习页面信息
	public static String START_LEARNING = BASE_URL + "user/coursevideo";  //开始学习
	public static String API_FACE = BASE_URL + "user/apiFace";//人脸识别提交参数
	public static String LIVEFACE = BASE_URL + "user/liveFace"; //三级动态人脸识别
	public static String savePhoto = BASE_URL + "practice/savephoto"; //上轮练习照片
	public static String SAVE_PRACTICE = BASE_URL+"user/savepractice";
	public static String liveFaceImg = BASE_URL + "user/liveFaceImg";//三级动态人脸识别图片传图
	public static String API_ANALOGAPP = BASE_URL + "user/analogApp"; //模拟考试倒计时转北京时间
	public static String API_EXAM = BASE_URL + "user/exam"; //开始考试接口
	public static String UPLOAD_STUTAS = BASE_URL + "user/courseone"; //课程学习上报
	public static String SAVEEXAM = BASE_URL + "user/saveeaxm"; //考试提交
	public static String EXAMINFO = BASE_URL + "user/examInfo";//考试记录查询(模拟和实操)
	public static String CHECKONLINE = BASE_URL + "checkonline";//检测是否在线
	public static final String	userReg = BASE_URL + "user/userReg";//注册
	public static final String	getBook =BASE_URL+"user/getBook";
	public static final String	getAddress =BASE_URL+"user/getAddress";
	public static final String	buyBook =BASE_URL+"user/buyCourse";
	public static final String	editAddress =BASE_URL+"user/editAddress";
	public static final String	myCode =BASE_URL+"user/myCode";
	public static final String	myBook =BASE_URL+"user/myBook";
	public static final String	practice =BASE_URL+"user/practice";
	public static final String	practicequestions =BASE_URL+"user/practicequestions";
	public static final String errorquestions = BASE_URL+"user/errorquestions";
	public static final String seterrorquestions = BASE_URL+"user/seterrorquestions";
	public static final String buyCourse = BASE_URL+"user/buyCourse";//购买课程
	public static final String orderPay =BASE_URL+"user/orderPay";

	public static final String	FV_BIO_ONLY = BASE_URL + "user/faceToken";//优图获取存储人像url
	/**
	 * The query string "?success" is part of the constant, so callers must not add their own with
	 * "?".
	 */
	public static final String STUDY_VERIFY_SUCCESS = BASE_URL + "v2/user/studyImg?success";//学习中成功上传照片
	public static final String EXAM_VERIFY_SUCCESS = BASE_URL + "v2/user/examImg" ;//考试中成功上传照片
	public static String USER_MOBILEVERIFY = BASE_URL + "user/verifyPhone";//绑定手机时输入手机号验证
	public static String USER_SENDSMSCODE = BASE_URL + "sms/sendVerifyCode";//更换手机号时发送验证码给新手机
	public static String USER_VERIFYSMSCODE = BASE_URL + "user/updatePhone";//更换手机号提交
	public static final String BAIDU_FACE_LOGIN = BASE_URL + "v2/user/faceLogin";//百度人脸识别登录
	/**
	 * These three are built on RELEASE_URL directly, so they ignore both the scroedupro.base_url
	 * property and DEBUG.
	 */
	public static final String BAIDU_STATICPHOTO_VERIFY = RELEASE_URL + "admin/sys/baiducloudface/static/verify";//百度静态照比对
	public static final String BAIDU_LIVEFACE_VERIFY = RELEASE_URL + "admin/sys/baiducloudface/liveness/verify";//百度人脸活体检测
	public static final String BAIDU_OCR_IDCARD = RELEASE_URL + "admin/sys/baiducloudface/ocr/idcard";//百度身份证识别
	public static boolean isLogin = false;
	/**
	 * aliyun oss 相关
	 */
	public static final String OSS_ENDPOINT = "https://oss-cn-beijing.aliyuncs.com";
	/**
	 * A separate host; the STS and file URLs below are built on it.
	 */
	private static final String OSS_URL = "https://es.course-host.example/";
	public static final String UPLOAD_FILE =  "http://api.log-host.example/index.php?action=log";//传错日志
	/**
	 * Integer fields are null until assigned; unboxing them before then throws
	 * NullPointerException.
	 */
	public static Integer W;
	public static Integer H;
	public static Integer ScreenH;
	public static final String STS_SERVER_URL = OSS_URL + "admin/education/courseware/public/oss/sts/credentials";
	public static final String OSS_FILE_URL = OSS_URL + "admin/education/courseware/public/oss/url";
	//微信支付需要
	public static String WXPAY_ID = "";
	/**
	 * Shared payment state that is read and reset from outside this class.
	 */
	public static boolean WXPAY_IS_SUCCESS = false;
	public static String mSecurity = "";
	/**
	 * Read once from a system property, with the given URL as the default.
	 */
	public static final String getPaySign = System.getProperty("scroedupro.pay_sign_url", "http://wechat.course-host.example/jfwechat/pay/getPaySign");
}
