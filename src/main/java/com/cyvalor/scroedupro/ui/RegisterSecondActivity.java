/*
 * Collects a name, ID-card number and phone number, checks them locally, and posts them as a
 * registration request. A click on registerTv runs the checks in onClick and calls register only
 * if all of them pass. The HTTP callback then takes one of two paths. On success it stores the
 * returned token, userid and a derived password hash in SharedPreferencesUtil and opens
 * LoginActivity. Otherwise it opens RegisterFailActivity with the server's msg. The progress
 * indicator is shown in onstart and closed in both response and fail.
 */
package com.cyvalor.scroedupro.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.cyvalor.scroedupro.BaseActivity;
import com.cyvalor.scroedupro.R;
import com.cyvalor.scroedupro.service.DataService;
import com.cyvalor.scroedupro.util.Constant;
import com.cyvalor.scroedupro.util.DataUtil;
import com.cyvalor.scroedupro.util.HttpUtilsImpl;
import com.cyvalor.scroedupro.util.IdcardValidator;
import com.cyvalor.scroedupro.util.SharedPreferencesUtil;
import com.cyvalor.scroedupro.util.Utils;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 用户注册页面
 */
@ContentView(R.layout.register_second_layout)
public class RegisterSecondActivity extends BaseActivity {

	@ViewInject(R.id.rLeft)
	RelativeLayout rLeft;
	@ViewInject(R.id.title)
	TextView title;
	@ViewInject(R.id.idcardET)
	EditText idcardET;
	@ViewInject(R.id.nameEt)
	EditText nameEt;
	@ViewInject(R.id.phoneEt)
	EditText phoneEt;
	@ViewInject(R.id.delete_layout)
	LinearLayout delete_layout;
	@ViewInject(R.id.registerTv)
	TextView registerTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		init();
	}

	/**
	 * Wires the back area, the register button and the clear button to this activity's onClick.
	 * The watcher shows the clear button only while nameEt holds text, so emptying the field hides
	 * it again.
	 */
	private void init() {
		rLeft.setVisibility(View.VISIBLE);
		rLeft.setOnClickListener(this);
		title.setText("注册");
		registerTv.setOnClickListener(this);
		delete_layout.setOnClickListener(this);
		nameEt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (TextUtils.isEmpty(s.toString())) {
					delete_layout.setVisibility(View.GONE);
				} else {
					delete_layout.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rLeft:
			exit();
			break;

		case R.id.registerTv:
			// The ID and phone are trimmed but the name is not, so a name made only of spaces
			// passes the empty check below.
			String idcard = idcardET.getText().toString().trim();
			String phone = phoneEt.getText().toString().trim();
			String username = nameEt.getText().toString();
			// Empty checks run in the order name, ID, phone, and only the first failure is
			// toasted.
			if (TextUtils.isEmpty(username)) {
				Utils.showToast(this, "用户名为空", Toast.LENGTH_SHORT);
				
			} else if (TextUtils.isEmpty(idcard)) {
				Utils.showToast(this, "身份证号为空", Toast.LENGTH_SHORT);
				
			} else if (TextUtils.isEmpty(phone)) {
				Utils.showToast(this, "手机号为空", Toast.LENGTH_SHORT);
				
			} else
			if (!TextUtils.isEmpty(idcard) && !TextUtils.isEmpty(username)
					&& !TextUtils.isEmpty(phone)) {
				IdcardValidator validator = new IdcardValidator();
				//验证身份证号码合法性
				if (!validator.isValidatedAllIdcard(idcard)) {
					Utils.showToast(this, "亲，请正确填写身份证号码！", Toast.LENGTH_SHORT);
					return;
				}
				//验证手机号的合法性
				if (!Utils.checkPhoneNum(phone)) {
					Utils.showToast(this, "亲，手机号格式不正确！", Toast.LENGTH_SHORT);
					return;
				}
				if (!TextUtils.isEmpty(idcard)) {
					// A trailing lowercase x is upper-cased before sending. replace swaps every
					// lowercase x in the string, e.g. ...123x becomes ...123X.
					if (idcard.charAt(idcard.length()-1)== 'x') {
						idcard = idcard.replace(""+idcard.charAt(idcard.length()-1), "X");
						register(idcard, username, phone);
					} else {
						register(idcard, username, phone);
					}
				}
			}
			break;
		case R.id.delete_layout:
			delete_layout.setVisibility(View.GONE);
			nameEt.setText("");
			break;
		case R.id.phone_delete_layout:
			phoneEt.setText("");
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the request body with DataService.userReg and posts it to Constant.userReg. The
	 * callback runs onstart and then either response or fail.
	 */
	private void register(final String idcard, final String username, String phone) {
		List<NameValuePair> params = DataService.userReg(idcard, username, phone);
		new HttpUtilsImpl(params).sendPost(Constant.userReg,
		this, new HttpUtilsImpl.ResponseCallBack() {

			@Override
			protected void onstart() {
				showWithStatus();
			}

			@Override
			protected void response(String message) {
				dismissWithStatus();
				Boolean result = DataUtil.checkIsSuccess(message);
				if (result) {
					Utils.showToast(RegisterSecondActivity.this, "恭喜您注册成功，请去登录", Toast.LENGTH_SHORT);
					// The response's data object supplies token and userid. They are saved
					// together with the account, and RegisterThirdAcivity reads them back.
					String data = DataUtil.getStringData(message, "data");
					String token = DataUtil.getStringData(data, "token");
					int userid = DataUtil.getIntegerData(data, "userid");
					SharedPreferencesUtil.setParameter("realname", username);
					// The stored password is pwdHash of the ID and the ID's characters from index
					// 10 to the end. For an 18-character ID that is the last 8 characters. An ID
					// shorter than 10 characters would make substring throw.
					SharedPreferencesUtil.setParameter("password", LoginActivity.pwdHash(idcard, idcard.substring(10, idcard.length())));
					SharedPreferencesUtil.setParameter("userid", "" + userid);
					SharedPreferencesUtil.setParameter("token", token);
					SharedPreferencesUtil.setParameter("account", idcard);
					// LoginActivity receives the same unhashed suffix as its password extra.
					go2OtherPage(new Intent(RegisterSecondActivity.this, LoginActivity.class).putExtra("password", idcard.substring(10, idcard.length())));
				} else {
					// Any non-success result forwards the server's msg field to
					// RegisterFailActivity instead of toasting it here.
					String msg = DataUtil.getStringData(message, "msg");
					Intent intent = new Intent(RegisterSecondActivity.this, RegisterFailActivity.class);
					intent.putExtra("msg", msg);
					go2OtherPage(intent);
				}
			}

			@Override
			protected void fail(String message) {
				// Only the progress indicator is closed here, so the user stays on this screen
				// with the entered data.
				super.fail(message);
				dismissWithStatus();
			}
		});
	}
}
