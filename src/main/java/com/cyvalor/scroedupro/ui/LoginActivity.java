/*
 * Runs the login screen. It clears any stored session and pre-fills the saved account. It then
 * sends either a password login to Constant.LOGIN or a face liveness check through
 * BaiduVerifyUtils. Both paths end in loginSeccess, which parses the user record and writes the
 * token, user fields, the islogin flag and a two-hour expiry through SharedPreferencesUtil. It
 * then routes on the flag field to identity verification, payment or MainActivity. Every attempt
 * needs isCheched to be true and an account that passes IdcardValidator, and loginBtn stays
 * disabled while a request or verification is running.
 */
package com.cyvalor.scroedupro.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.deadline.statebutton.StateButton;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.cyvalor.scroedupro.BaseActivity;
import com.cyvalor.scroedupro.MainActivity;
import com.cyvalor.scroedupro.R;
import com.cyvalor.scroedupro.baiduverify.BaiduVerifyListener;
import com.cyvalor.scroedupro.baiduverify.BaiduVerifyUtils;
import com.cyvalor.scroedupro.service.DataService;
import com.cyvalor.scroedupro.util.Constant;
import com.cyvalor.scroedupro.util.DataUtil;
import com.cyvalor.scroedupro.util.HttpUtilsImpl;
import com.cyvalor.scroedupro.util.IdcardValidator;
import com.cyvalor.scroedupro.util.SharedPreferencesUtil;
import com.cyvalor.scroedupro.util.Utils;

import java.util.List;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.apache.http.NameValuePair;

/**
 * 登陆界面
 *
 */
@ContentView(R.layout.login_layout)
public class LoginActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    @ViewInject(R.id.title)
    TextView title;
    @ViewInject(R.id.loginBtn)
    TextView loginBtn;
    @ViewInject(R.id.checkbox)
    CheckBox checkbox;
    @ViewInject(R.id.gotoregisterTv)
    TextView gotoregisterTv;
    @ViewInject(R.id.change_pwd)
    TextView change_pwd;
    @ViewInject(R.id.accountEt)
    EditText accountEt;
    @ViewInject(R.id.passwordEt)
    EditText passwordEt;
    @ViewInject(R.id.isClear_layout)
    LinearLayout isClear_layout;
    @ViewInject(R.id.rLeft)
    RelativeLayout rLeft;
    @ViewInject(R.id.tv_used_guide)
    TextView tvUsedGuide;
    @ViewInject(R.id.login_btn_view)
    private ImageView login_btn_view;

    @ViewInject(R.id.btn_face_login)
    StateButton btnFaceLogin;

    /**
     * Starts true, so logins are allowed until the checkbox is unticked; onCheckedChanged keeps it
     * in step with the checkbox, and both the password and face paths refuse to proceed while it
     * is false.
     */
    private boolean isCheched = true;
    /**
     * Chooses which mode showPassword applies on the next tap; it is flipped after each toggle, so
     * it always names the mode the following tap will apply.
     */
    private boolean isShowPWD;
    /**
     * Sent with every password login; it is re-read in onCreate and onResume so the latest stored
     * value is used.
     */
    private String deviceToken = "";

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        // ViewUtils.inject fills the @ViewInject fields, so every view access below depends on it
        // running first.
        ViewUtils.inject(this);
        Utils.getScreenInfo(this);
        loginBtn.setOnClickListener(this);
        //防止用户重新拉起app；须在清空token和过期时间之前，否则正在使用的登录会被清掉
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        // 设置登陆过期时间,默认是0
        SharedPreferencesUtil.setParameter("exp", 0l);
        // Together with exp set to 0 this ends any earlier session, so a token exists again only
        // after loginSeccess writes a new one.
        SharedPreferencesUtil.setParameter("token", "");

        // The account is written back after each successful password or face login, so the form
        // reopens with the last account used.
        String account = SharedPreferencesUtil.getStringData("account");
        // 密码不再存本地明文; 只有注册成功后带来的初始密码会预先填好
        String password = getIntent().getStringExtra("password");
        if (!TextUtils.isEmpty(account)) {
            accountEt.setText(account);
        }
        if (!TextUtils.isEmpty(password)) {
            passwordEt.setText(password);
        }

        title.setText("登录");
        checkbox.setOnCheckedChangeListener(this);
        gotoregisterTv.setOnClickListener(this);
        isClear_layout.setOnClickListener(this);
        tvUsedGuide.setOnClickListener(this);
        btnFaceLogin.setOnClickListener(this);
        // Only afterTextChanged does any work: the clear button is visible exactly while the
        // account field holds text.
        accountEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //不用实现
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //不用实现
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s.toString())) {
                    isClear_layout.setVisibility(View.VISIBLE);
                } else {
                    isClear_layout.setVisibility(View.GONE);
                }
            }
        });
        // The title bar's change_pwd view is reused as a register link; onClick sends it to
        // RegisterSecondActivity.
        change_pwd.setText("注册");
        change_pwd.setVisibility(View.VISIBLE);
        change_pwd.setOnClickListener(this);
        // The back control is hidden, so the title bar offers no way back from this screen.
        rLeft.setVisibility(View.GONE);

        deviceToken = SharedPreferencesUtil.getStringData("deviceToken");
    }

    @SuppressLint("CheckResult")
    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.loginBtn:
                String userName = accountEt.getText().toString().trim();
                String pwdStr = passwordEt.getText().toString().trim();
                // Both values are trimmed first, so input made only of spaces counts as empty and
                // no request is sent.
                if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(pwdStr)) {
                    Utils.showToast(LoginActivity.this, "账号或密码为空", Toast.LENGTH_SHORT);
                } else {
                    if (isCheched) {
                        IdcardValidator idcardValidator = new IdcardValidator();
                        if (!idcardValidator.isValidatedAllIdcard(userName)) {
                            Utils.showToast(LoginActivity.this, "请正确填写身份证号码！", Toast.LENGTH_SHORT);
                            return;
                        }
                        //防止输入法问题，身份证尾号X变成小写，登陆不上的问题
                        if (!TextUtils.isEmpty(userName) && userName.charAt(userName.length() - 1) == 'x') {
                            String s = userName.charAt(userName.length() - 1) + "";
                            userName = userName.replace(s, "X");
                            login(userName, pwdStr);
                        } else {
                            login(userName, pwdStr);
                        }
                    } else {
                        if (!isCheched) {
                            Utils.showToast(LoginActivity.this, "请同意协议", Toast.LENGTH_SHORT);
                        }
                    }
                }
                break;
            // Clears both fields and also blanks the stored account and password, so the next
            // launch does not pre-fill them.
            case R.id.isClear_layout://清除账号密码
                accountEt.setText("");
                passwordEt.setText("");
                SharedPreferencesUtil.setParameter("account", "");
                SharedPreferencesUtil.setParameter("password", "");
                isClear_layout.setVisibility(View.GONE);
                break;
            case R.id.change_pwd://注册
                go2OtherPage(RegisterSecondActivity.class);
                break;
            case R.id.tv_used_guide:
                UsedGuideVideoActivity.start(this);
                break;
            case R.id.btn_face_login:
                // The local accountEt shadows the field of the same name, so the dialog reads its
                // own input box, not the login form's.
                View dialogView = LayoutInflater.from(this).inflate(R.layout.face_login_dialog, null);
                final EditText accountEt = (EditText) dialogView.findViewById(R.id.et_account);
                String account = SharedPreferencesUtil.getStringData("account");
                if (!TextUtils.isEmpty(account)) {
                    accountEt.setText(account);
                }

                new AlertDialog.Builder(this)
                        .setTitle("人脸识别登录")
                        .setView(dialogView)
                        .setPositiveButton("开始识别", (dialog, which) -> {
                            dialog.dismiss();
                            checkAccount(accountEt.getText().toString().trim());
                        }).create().show();
                break;
        }
    }

    /**
     * Runs the same checks as the password path (empty account, agreement, ID format, lowercase x)
     * before starting face verification, and shows a toast instead when a check fails.
     */
    private void checkAccount(String account) {
        if (TextUtils.isEmpty(account)) {
            Utils.showToast(this, "请输入账号", Toast.LENGTH_SHORT);
            return;
        }
        if (isCheched) {
            IdcardValidator idcardValidator = new IdcardValidator();
            if (!idcardValidator.isValidatedAllIdcard(account)) {
                Utils.showToast(LoginActivity.this, "请正确填写身份证号码！", Toast.LENGTH_SHORT);
                return;
            }
            //防止输入法问题，身份证尾号X变成小写，登陆不上的问题
            loginBtn.setEnabled(false);
            if (!TextUtils.isEmpty(account) && account.charAt(account.length() - 1) == 'x') {
                String s = account.charAt(account.length() - 1) + "";
                account = account.replace(s, "X");
                startFaceLogin(account);
            } else {
                startFaceLogin(account);
            }

        } else {
            Utils.showToast(LoginActivity.this, "请同意协议", Toast.LENGTH_SHORT);
        }
    }

    /**
     * The account is stored before verification starts and again on success. The string that
     * onSuccess returns is handed to loginSeccess and parsed as the user record. On failure the
     * message is shown, the progress view is dismissed and islogin is blanked.
     */
    @SuppressLint("CheckResult")
    private void startFaceLogin(String account) {
        SharedPreferencesUtil.setParameter("account", account);
        BaiduVerifyUtils.baiduLiveVerify(this, new BaiduVerifyListener() {
            @Override
            public void onSuccess(String s) {
                loginBtn.setEnabled(true);
                loginSeccess(s);
                SharedPreferencesUtil.setParameter("account", account);
            }

            @Override
            public void onFail(Object o, String s) {
                loginBtn.setEnabled(true);
                Utils.showToast(LoginActivity.this, s, Toast.LENGTH_SHORT);
                dismissWithStatus();

                SharedPreferencesUtil.setParameter("islogin", "");//清空BaseActiviytLogin后台识别的时候
            }
        }, "0");
    }

    /**
     * Closes the keyboard, builds the form from username, password and deviceToken, and posts it
     * to Constant.LOGIN. onstart disables the button and shows progress. A code of 200 passes the
     * data object to loginSeccess; any other code shows the server's msg. Both branches then
     * dismiss progress and re-enable the button.
     */
    private void login(String username, String password) {
        Utils.closeKeyword(LoginActivity.this, loginBtn);
        List<NameValuePair> params = DataService.userLogin(username, password, deviceToken);
        new HttpUtilsImpl(params)
                .sendPost(Constant.LOGIN, this,
                        new HttpUtilsImpl.ResponseCallBack() {
                            @Override
                            protected void response(String json) {

                                int code = DataUtil.getIntegerData(json, "code");
                                if (code == 200) {
                                    String data = DataUtil.getStringData(json, "data");
                                    // code + userid + token
                                    loginSeccess(data);
                                    SharedPreferencesUtil.setParameter("account", username);
                                    // Only a PBKDF2 digest of the password is kept, and it is
                                    // written only after the server has accepted the login.
                                    SharedPreferencesUtil.setParameter("password", pwdHash(username, password));
                                } else {
                                    String msg = DataUtil.getStringData(json, "msg");
                                    Utils.showToast(LoginActivity.this, msg, Toast.LENGTH_SHORT);
                                }
                                dismissWithStatus();
                                loginBtn.setEnabled(true);
                            }

                            @Override
                            protected void fail(String errorType) {
                                super.fail(errorType);
                                loginBtn.setEnabled(true);
                                // An empty error text from the request layer is replaced with a
                                // generic network failure message, so the toast is never blank.
                                if (TextUtils.isEmpty(errorType)) {
                                    errorType = "抱歉，网络请求失败";
                                }
                                Utils.showToast(LoginActivity.this, errorType, Toast.LENGTH_SHORT);
                                dismissWithStatus();
                                SharedPreferencesUtil.setParameter("islogin", "");//清空BaseActiviytLogin后台识别的时候
                            }

                            @Override
                            protected void onstart() {
                                loginBtn.setEnabled(false);
                                showWithStatus();
                            }
                        });
    }

    /**
     * 人脸识别登陆
     */
    private void loginFace(final String idcard, final String password) {
        Utils.closeKeyword(LoginActivity.this, loginBtn);
        List<NameValuePair> params = DataService.aliUserLoginFrace(idcard, password);
        new HttpUtilsImpl(params)
                .sendPost(Constant.ALI_FACE_LOGIN, this,
                        new HttpUtilsImpl.ResponseCallBack() {

                            @Override
                            protected void onstart() {
                                loginBtn.setEnabled(false);
                                showWithStatus();
                            }

                            @Override
                            protected void response(String json) {
                                loginSeccess(json);
                                SharedPreferencesUtil.setParameter("account", idcard);
                            }

                            @Override
                            protected void fail(String errorType) {
                                super.fail(errorType);
                                loginBtn.setEnabled(true);
                                if (TextUtils.isEmpty(errorType)) {
                                    errorType = "抱歉，网络请求失败";
                                }
                                Utils.showToast(LoginActivity.this, errorType, Toast.LENGTH_SHORT);
                                dismissWithStatus();
                                SharedPreferencesUtil.setParameter("islogin", "");//清空BaseActiviytLogin后台识别的时候
                            }
                        });

    }

    /**
     * 登陆成功后的操作
     */
    private void loginSeccess(String data) {
        dismissWithStatus();
        String userid = DataUtil.getStringData(data, "id");
        String token = DataUtil.getStringData(data, "token");
        String realname = DataUtil.getStringData(data, "realname");
        String codecore = DataUtil.getStringData(data, "codeCore");
        String plan_name = DataUtil.getStringData(data, "plan_name");
        String study_day = DataUtil.getStringData(data, "study_day");
        String theory_time = DataUtil.getStringData(data, "theory_time");
        String photo = DataUtil.getStringData(data, "photo");
        String tel = DataUtil.getStringData(data, "tel");
        // flag:用户状态，0未身份验证，2未缴费，其余进入主页
        int flag = DataUtil.getIntegerData(data, "flag");

        SharedPreferencesUtil.setParameter("photo", photo);
        SharedPreferencesUtil.setParameter("token", token);
        SharedPreferencesUtil.setParameter("realname", realname);
        SharedPreferencesUtil.setParameter("userid", userid);
        SharedPreferencesUtil.setParameter("islogin", "1");
        SharedPreferencesUtil.setParameter("codeCore", codecore);
        SharedPreferencesUtil.setParameter("plan_name", plan_name);
        SharedPreferencesUtil.setParameter("study_day", study_day);
        SharedPreferencesUtil.setParameter("theory_time", theory_time);
        SharedPreferencesUtil.setParameter("tel", tel);
        // 设置登陆过期时间
        Constant.exp = (System.currentTimeMillis() + 2 * 3600 * 1000) / 1000;
        SharedPreferencesUtil.setParameter("exp", Constant.exp);

        if (flag == 0) {
            Utils.showToast(LoginActivity.this, "温馨提示，您还没身份验证,请去动态识别", Toast.LENGTH_SHORT);
            go2OtherPage(new Intent(LoginActivity.this, RegisterThirdAcivity.class));
        } else if (flag == 2) {
            Utils.showToast(LoginActivity.this, "温馨提示，您还没缴费，请去支付", Toast.LENGTH_SHORT);
            // isSecond is stored as true before BuyCourseActiviy opens.
            SharedPreferencesUtil.setParameter("isSecond", Boolean.valueOf(true));
            go2OtherPage(new Intent(LoginActivity.this, BuyCourseActiviy.class));
        } else {
            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
            intent.putExtra("userid", userid);
            intent.putExtra("token", token);
            go2OtherPage(intent);
            // Only the main-page branch calls exit(); the verification and payment branches leave
            // this screen in place behind the new one.
            exit();
        }
    }

    /**
     * 密码只存加盐摘要(PBKDF2，账号作盐)，供修改密码时核对原密码，不存明文
     */
    static String pwdHash(String account, String password) {
        try {
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), account.getBytes("UTF-8"), 10000, 256);
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
            return Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.isChecked()) {
            isCheched = true;
            SharedPreferencesUtil.setParameter("isRemembered", "1");
        } else {
            isCheched = false;
            SharedPreferencesUtil.setParameter("isRemembered", "0");
        }
    }

    /**
     * Bound to both the eye icon and the password field itself, so tapping the field also toggles
     * visibility. Starting from false, the first tap applies the hidden mode and the second shows
     * the text.
     */
    @OnClick({R.id.login_btn_view, R.id.passwordEt})
    public void showPassword(View v) {
        if (isShowPWD) {
            //密码可见
            passwordEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            login_btn_view.setImageResource(R.mipmap.open);
        } else {
            //密码不可见
            passwordEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
            login_btn_view.setImageResource(R.mipmap.open_nor);
        }
        isShowPWD = !isShowPWD;
        //光标移到末尾
        passwordEt.setSelection(passwordEt.getText().length());
    }

    @Override
    protected void onResume() {
        super.onResume();
        deviceToken = SharedPreferencesUtil.getStringData("deviceToken");
    }
}
