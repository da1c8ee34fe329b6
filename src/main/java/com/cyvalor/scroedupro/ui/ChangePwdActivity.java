/*
 * Lets a logged-in user change their password. uploadPwd checks the typed old password against the
 * stored value, then validates the new and confirm fields in a fixed order. Only when all checks
 * pass does it call editPwd, which posts the change with the saved token. A successful change
 * clears the stored password and sends the user to login, and three eye toggles switch each field
 * between masked and plain text.
 */
package com.cyvalor.scroedupro.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.cyvalor.scroedupro.BaseActivity;
import com.cyvalor.scroedupro.R;
import com.cyvalor.scroedupro.service.DataService;
import com.cyvalor.scroedupro.util.Constant;
import com.cyvalor.scroedupro.util.DataUtil;
import com.cyvalor.scroedupro.util.HttpUtilsImpl;
import com.cyvalor.scroedupro.util.SharedPreferencesUtil;
import com.cyvalor.scroedupro.util.Utils;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 类描述：修改密码
 */
@ContentView(R.layout.change_pwd_layout)
public class ChangePwdActivity extends BaseActivity {
    @ViewInject(R.id.pwdEt)
    EditText passwordEt;
    @ViewInject(R.id.login_btn_view)
    ImageView login_btn_view;
    @ViewInject(R.id.upload_pwdTv)
    TextView upload_pwdTv;
    //显示隐藏密码---新密码
    @ViewInject(R.id.newPwdIv)
    ImageView newPwdIv;
    @ViewInject(R.id.newPwd_layout)
    LinearLayout newPwd_layout;
    @ViewInject(R.id.new_pwdEt)
    EditText new_pwdEt;
    //显示隐藏密码---新密码确认
    @ViewInject(R.id.confirm_pwdIv)
    ImageView confirm_pwdIv;
    @ViewInject(R.id.confirm_pwdEt_layout)
    LinearLayout confirm_pwdEt_layout;
    @ViewInject(R.id.confirm_pwdEt)
    EditText confirm_pwdEt;

    @ViewInject(R.id.checkbox_layout)
    LinearLayout checkbox_layout;
    @ViewInject(R.id.login_btn_view_layout)
    LinearLayout login_btn_view_layout;
    @ViewInject(R.id.rLeft)
    RelativeLayout rLeft;
    @ViewInject(R.id.title)
    TextView title;

    /**
     * Show/hide flags for the old, new and confirm fields. Each flag is read before it is flipped,
     * so from its starting false the first tap applies masking and the next one reveals the text.
     */
    private boolean isShowPWD = false;
    private boolean isShowPWD1 = false;
    private boolean isShowPWD2 = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        title.setText("修改密码");
        // The back and submit views go through the activity's onClick, while the eye toggles are
        // bound through @OnClick instead.
        upload_pwdTv.setOnClickListener(this);
        rLeft.setOnClickListener(this);
        rLeft.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rLeft:
                exit();
                Utils.closeKeyword(ChangePwdActivity.this, confirm_pwdEt);
                break;
            case R.id.upload_pwdTv:
                uploadPwd();
                break;
            default:
                break;
        }
    }

    /**
     * Checks run in order, and each failure shows one toast and stops: old password, new equal to
     * old, new and confirm differ, then all present and equal. Example: new "abc123" with confirm
     * "abc124" stops at the mismatch check. New and confirm " 12345 " pass equality but trim to 5
     * characters and are rejected as too short.
     */
    private void uploadPwd() {
        String password = SharedPreferencesUtil.getStringData("password");
        String token = SharedPreferencesUtil.getStringData("token");
        String userid = SharedPreferencesUtil.getStringData("userid");
        String oldPwd = passwordEt.getText().toString();
        String newPwd = new_pwdEt.getText().toString();
        String rePwd = confirm_pwdEt.getText().toString();
        // The stored password is compared with LoginActivity.pwdHash of the saved account and the
        // typed old password, so the stored value must be in the form pwdHash produces.
        if (!password.equals(LoginActivity.pwdHash(SharedPreferencesUtil.getStringData("account"), oldPwd))) {
            Utils.showToast(ChangePwdActivity.this, "密码错误", Toast.LENGTH_SHORT);
            return;
        }
        if ((!TextUtils.isEmpty(oldPwd))
                && (! TextUtils.isEmpty(newPwd))
                && (oldPwd.equals(newPwd))) {
            Utils.showToast(ChangePwdActivity.this, "不能原来密码一样", Toast.LENGTH_SHORT);
            return;
        }

        if ((!TextUtils.isEmpty(newPwd))
                && (! TextUtils.isEmpty(rePwd))
                && (!newPwd.equals(rePwd))) {
            Utils.showToast(ChangePwdActivity.this, "两次密码不一致", Toast.LENGTH_SHORT);
            return;
        }
        // The earlier checks skip blank fields, so this final test is what rejects any empty field
        // with the generic prompt.
        if ((!TextUtils.isEmpty(oldPwd))&& (! TextUtils.isEmpty(newPwd)) &&
                (! TextUtils.isEmpty(rePwd)) && (newPwd.equals(rePwd))) {
            if (newPwd.trim().length() < 6 || rePwd.trim().length() < 6) {
                Utils.showToast(ChangePwdActivity.this, "密码不能少于6位", Toast.LENGTH_SHORT);
                return;
            }
            editPwd(userid, oldPwd, newPwd, rePwd, token);
        } else {
            Utils.showToast(ChangePwdActivity.this, "请输入密码", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Toggles the old password field and then keeps the cursor at the end of the text after the
     * transformation is switched.
     */
    @OnClick({R.id.login_btn_view_layout, R.id.login_btn_view})
    public void showPassword(View v) {
        if (isShowPWD) {
            passwordEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            login_btn_view.setImageResource(R.mipmap.open);
        } else {
            passwordEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
            login_btn_view.setImageResource(R.mipmap.open_nor);
        }
        isShowPWD = !isShowPWD;
        passwordEt.setSelection(passwordEt.getText().length());
    }

    /**
     * Same toggle for the new password field, driven by isShowPWD1 and newPwdIv.
     */
    @OnClick({R.id.newPwd_layout, R.id.newPwdIv})
    public void showPassword1(View v) {
        if (isShowPWD1) {
            new_pwdEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            newPwdIv.setImageResource(R.mipmap.open);
        } else {
            new_pwdEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
            newPwdIv.setImageResource(R.mipmap.open_nor);
        }
        isShowPWD1 = !isShowPWD1;
        new_pwdEt.setSelection(new_pwdEt.getText().length());
    }

    /**
     * Same toggle for the confirm field, driven by isShowPWD2 and confirm_pwdIv.
     */
    @OnClick({R.id.confirm_pwdEt_layout, R.id.confirm_pwdIv})
    public void showPassword2(View v) {
        if (isShowPWD2) {
            confirm_pwdEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            confirm_pwdIv.setImageResource(R.mipmap.open);
        } else {
            confirm_pwdEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
            confirm_pwdIv.setImageResource(R.mipmap.open_nor);
        }
        isShowPWD2 = !isShowPWD2;
        confirm_pwdEt.setSelection(confirm_pwdEt.getText().length());
    }
    /**
     * Hides the keyboard, then posts the user id and the three passwords along with the token. The
     * server's msg is toasted in both outcomes. On success the saved password is cleared and this
     * screen closes before login opens.
     */
    private void editPwd(String userid, String oldPwd, String newPwd, String rePwd, String token) {
        List<NameValuePair> titleParams = DataService.editPws(userid, oldPwd, newPwd, rePwd);
        HttpUtilsImpl httpUtiles = new HttpUtilsImpl(titleParams);
        Utils.closeKeyword(ChangePwdActivity.this, confirm_pwdEt);
        httpUtiles.sendPost(Constant.EDIT_PWD, token, ChangePwdActivity.this, new HttpUtilsImpl.ResponseCallBack() {
            @Override
            protected void onstart() {
                showWithStatus();
            }

            @Override
            protected void response(String result) {
                dismissWithStatus();
                Utils.log("change result=" + result, 101);
                Boolean isSuccess = DataUtil.checkIsSuccess(result);
                String msg = DataUtil.getStringData(result, "msg");
                if (isSuccess) {
                    SharedPreferencesUtil.setParameter("password","");
                    exit();
                    go2OtherPage(LoginActivity.class);
                }
                Utils.showToast(ChangePwdActivity.this, msg, Toast.LENGTH_SHORT);
            }

            @Override
            protected void fail(String errMsg) {
                dismissWithStatus();
                super.fail(errMsg);
            }
        });
    }
}
