/*
 * Lets the user add a delivery address or edit an existing one, and returns the saved values to
 * the caller. An addressId intent extra selects edit mode: init loads the stored record through
 * getAddres, and setData fills the form. The region comes from a lazily built AddressDialog, whose
 * listener writes the region id and name fields and addrStr for saveAddress to send. Pressing the
 * save button checks the four inputs and posts them; on success the new address id and the text go
 * back with RESULT_OK. onCreate reads the user id and token before init runs, because the requests
 * use them.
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
import com.cyvalor.scroedupro.entity.AdressBean;
import com.cyvalor.scroedupro.entity.City;
import com.cyvalor.scroedupro.entity.County;
import com.cyvalor.scroedupro.entity.Province;
import com.cyvalor.scroedupro.entity.Street;
import com.cyvalor.scroedupro.service.DataService;
import com.cyvalor.scroedupro.util.Constant;
import com.cyvalor.scroedupro.util.DataUtil;
import com.cyvalor.scroedupro.util.HttpUtilsImpl;
import com.cyvalor.scroedupro.util.SharedPreferencesUtil;
import com.cyvalor.scroedupro.util.Utils;
import com.cyvalor.scroedupro.view.AddressDialog;
import com.cyvalor.scroedupro.widget.AddressSelector;
import com.cyvalor.scroedupro.widget.OnAddressSelectedListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Implementing OnDialogCloseListener lets the address dialog call dialogclose to close itself.
 */
@ContentView(R.layout.address_manage_layout)
public class AddressManageActivity extends BaseActivity implements View.OnClickListener, AddressSelector.OnDialogCloseListener {

    @ViewInject(R.id.nameEt)
    EditText nameEt;
    @ViewInject(R.id.phoneEt)
    EditText phoneEt;
    /**
     * A TextView, not an editable field: only the selector or setData fills it, and tapping it
     * opens the region dialog.
     */
    @ViewInject(R.id.addrEt)
    TextView addrEt;
    @ViewInject(R.id.addressInfoEt)
    EditText addressInfoEt;
    @ViewInject(R.id.next_btn)
    TextView next_btn;
    /**
     * Shown only while the name field has text; tapping it clears the name, so it acts as a clear
     * control.
     */
    @ViewInject(R.id.name_layout)
    LinearLayout name_layout;
    @ViewInject(R.id.rLeft)
    RelativeLayout rLeft;
    @ViewInject(R.id.title)
    TextView title;

    /**
     * Built the first time showDialog runs and reused for later taps; onDestroy dismisses it and
     * drops the reference.
     */
    private AddressDialog dialog;
    /**
     * addressId is non-empty only in edit mode and goes with the save request; bookId comes from
     * the intent and is passed to the save request unchanged.
     */
    private String addressId, bookId;
    /**
     * Region text used in the result, filled either by the selector or by setData.
     */
    private String addrStr = "";
    private String token, userid;
    /**
     * The region fields default to "" rather than null, so saveAddress passes empty strings when
     * no region was picked.
     */
    private String province_name = "";
    private String province_id = "";
    private String city_id = "";
    private String city_name = "";
    private String area_id = "";
    private String area_name = "";

    private ArrayList<AdressBean.ChangeRecordsBean> beans;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        // A missing extra gives null, which TextUtils.isEmpty in init treats as add mode.
        addressId = getIntent().getStringExtra("addressId");
        bookId = getIntent().getStringExtra("bookId");

        // Read once per creation: saveAddress sends userid and getAddres sends token.
        userid = SharedPreferencesUtil.getStringData("userid");
        token = SharedPreferencesUtil.getStringData("token");
        init();
    }

    private void init() {
        // Edit mode requests the stored address first, and the response fills the form through
        // setData.
        if (!TextUtils.isEmpty(addressId)) {
            getAddres();
            title.setText("修改地址");
            next_btn.setText("修改地址");
        } else {
            title.setText("添加收货地址");
            next_btn.setText("保存地址");
        }
        addrEt.setOnClickListener(this);
        // Keeps the clear control in step with the name: visible for any text and gone when empty,
        // including after setData fills the name or a clear empties it.
        nameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s.toString())) {
                    name_layout.setVisibility(View.VISIBLE);
                } else {
                    name_layout.setVisibility(View.GONE);
                }
            }
        });
        name_layout.setOnClickListener(this);
        rLeft.setOnClickListener(this);
        next_btn.setOnClickListener(this);
    }

    private void showDialog() {
        // A reused dialog keeps the listener and styling it was given on the first call.
        if (dialog != null) {
            dialog.show();
        } else {
            dialog = new AddressDialog(this);
            dialog.setDialogDismisListener(this);
            dialog.setTextSize(14);
            dialog.setIndicatorBackgroundColor(android.R.color.holo_orange_light);
            dialog.setTextSelectedColor(android.R.color.holo_orange_light);
            dialog.setTextUnSelectedColor(android.R.color.holo_blue_light);
            dialog.show();
            // The selection listener is attached after the first show and stays on the reused
            // dialog for later openings.
            dialog.setOnAddressSelectedListener(new OnAddressSelectedListener() {

                @Override
                public void onAddressSelected(Province province, City city, County county, Street street) {

                    // The selector's city level is stored as the province, its county as the city
                    // and its street as the area. A name without 省 gets it appended, so X becomes
                    // X省; a name that already contains it is kept as is.
                    if (!city.getName().contains("省")) {
                        province_name = city.getName() + "省";
                    } else {
                        province_name = city.getName();
                    }
                    // Ids are turned into strings by appending "", to match the string fields sent
                    // by saveAddress.
                    province_id = city.getId() + "";
                    city_name = county.getName();
                    city_id = county.getId() + "";
                    area_id = street.getId() + "";
                    area_name = street.getName();
                    // addrStr is rebuilt from the three names, for example X省 + Y + Z gives X省YZ,
                    // and is shown in the text view before the dialog closes.
                    addrStr = province_name + city_name + area_name;
                    if (!TextUtils.isEmpty(addrStr)) {
                        addrEt.setText(addrStr);
                    }
                    dialogclose();


                }

            });
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing a dialog that is still showing keeps its window from outliving the activity;
        // the reference is cleared either way.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    /**
     * The region ids and names are assigned only in onAddressSelected. They stay empty unless the
     * user picks a region in this session, even in edit mode.
     */
    private void saveAddress(final String nameStr, final String phoneStr, final String addressInfoStr) {

        // addressId goes along as is: null or empty for a new address, and the loaded id when
        // editing.
        List<NameValuePair> paramsList = DataService.saveAddress(addressId, userid,
                bookId, nameStr, addressInfoStr, phoneStr, province_id, province_name, city_id, city_name, area_id, area_name);
        // The request goes to Constant.getAddress. onstart shows the progress state, and both
        // response and fail dismiss it.
        new HttpUtilsImpl(paramsList).sendPost(Constant.getAddress, this, new HttpUtilsImpl.ResponseCallBack() {
            @Override
            protected void onstart() {
                showWithStatus();
            }

            @Override
            protected void response(String result) {
                Utils.log("register Result===" + result, 101);
                dismissWithStatus();
                // DataUtil.checkIsSuccess on the raw result decides success; otherwise the
                // server's msg text is shown and the screen stays open.
                Boolean isSuccess = DataUtil.checkIsSuccess(result);
                if (isSuccess) {
                    String info = DataUtil.getStringData(result, "data");
                    // The id is read from data, then address_id, and handed back, so after an add
                    // the caller learns the new id.
                    String newAddressId = DataUtil.getStringData(info, "address_id");
                    Intent intent = new Intent();
                    // This uses the addrStr field set by the selector, or by setData in edit mode,
                    // not the text view. In add mode without a selection it is "", so only the
                    // detail address is returned.
                    intent.putExtra("address", addrStr + addressInfoStr);
                    // The phone and name are the values that passed validation in onClick, not
                    // values re-read from the views.
                    intent.putExtra("tel", phoneStr);
                    intent.putExtra("name", nameStr);
                    intent.putExtra("addressId", newAddressId);
                    setResult(RESULT_OK, intent);
                    exit();
                } else {
                    String message = DataUtil.getStringData(result, "msg");
                    Utils.showToast(AddressManageActivity.this, message, Toast.LENGTH_SHORT);
                }

            }

            @Override
            protected void fail(String result) {
                // Only logs and clears the progress state; the form stays filled, so the user can
                // press save again.
                super.fail(result);
                Utils.log("login fail ===" + result, 101);
                dismissWithStatus();
            }
        });
    }

    private void getAddres() {
        List<NameValuePair> paramsList = DataService.getAddress(addressId);
        // Unlike saveAddress, this request also sends the token, and it goes to
        // Constant.editAddress.
        new HttpUtilsImpl(paramsList).sendPost(Constant.editAddress, token, this, new HttpUtilsImpl.ResponseCallBack() {
            @Override
            protected void onstart() {
                showWithStatus();
            }

            @Override
            protected void response(String result) {
                Utils.log("register Result===" + result, 101);
                dismissWithStatus();
                Boolean isSuccess = DataUtil.checkIsSuccess(result);
                if (isSuccess) {
                    // The record sits under data and then under address; setData reads its own
                    // address key from that value, so the region text is nested one level deeper.
                    String info = DataUtil.getStringData(result, "data");
                    String addressInfo = DataUtil.getStringData(info, "address");
                    setData(addressInfo);
                } else {
                    String message = DataUtil.getStringData(result, "msg");
                    Utils.showToast(AddressManageActivity.this, message, Toast.LENGTH_SHORT);
                }

            }

            @Override
            protected void fail(String result) {
                super.fail(result);
                Utils.log("login fail ===" + result, 101);
                dismissWithStatus();
            }
        });
    }

    /**
     * Only non-empty values overwrite the views; the region text is also kept in addrStr for the
     * result. Region ids are not restored here, so saving sends the region fields described in
     * saveAddress.
     */
    private void setData(String data) {
        String address = DataUtil.getStringData(data, "address");
        String addressInfo = DataUtil.getStringData(data, "addressInfo");
        String username = DataUtil.getStringData(data, "username");
        String tel = DataUtil.getStringData(data, "tel");
        if (!TextUtils.isEmpty(username)) {
            nameEt.setText(username);
        }
        if (!TextUtils.isEmpty(address)) {
            addrEt.setText(address);
            addrStr = address;
        }
        if (!TextUtils.isEmpty(addressInfo)) {
            addressInfoEt.setText(addressInfo);
        }
        if (!TextUtils.isEmpty(tel)) {
            phoneEt.setText(tel);
        }
    }


    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.name_layout:
                // Clearing the text also fires the watcher, which would hide the control anyway;
                // here the hide happens first.
                if (name_layout.getVisibility() == View.VISIBLE) {
                    name_layout.setVisibility(View.GONE);
                    nameEt.setText("");
                }
                break;
            case R.id.rLeft:
                exit();
                break;
            case R.id.addrEt:
                showDialog();
                break;
            case R.id.next_btn:
                // This local addrStr shadows the field and is read from the text view only for the
                // empty check; saveAddress uses the field instead.
                String nameStr = nameEt.getText().toString();
                String phoneStr = phoneEt.getText().toString();
                String addrStr = addrEt.getText().toString();
                String addressInfoStr = addressInfoEt.getText().toString();
                // The fields are checked in the order name, phone, region, detail, and only the
                // first empty one is reported: with phone and detail both empty, only the phone
                // message appears.
                if (TextUtils.isEmpty(nameStr) || TextUtils.isEmpty(phoneStr) || TextUtils.isEmpty(addrStr) || TextUtils.isEmpty(addressInfoStr)) {
                    if (TextUtils.isEmpty(nameStr)) {
                        Utils.showToast(this, "收货人不能为空", Toast.LENGTH_SHORT);
                        return;
                    }
                    if (TextUtils.isEmpty(phoneStr)) {
                        Utils.showToast(this, "电话号码不能为空", Toast.LENGTH_SHORT);
                        return;
                    }
                    if (TextUtils.isEmpty(addrStr)) {
                        Utils.showToast(this, "所在地不能为空", Toast.LENGTH_SHORT);
                        return;
                    }
                    if (TextUtils.isEmpty(addressInfoStr)) {
                        Utils.showToast(this, "详细地址不能为空", Toast.LENGTH_SHORT);
                        return;
                    }
                } else {
                    // Reached only when all four inputs are non-empty; the region is not passed
                    // because saveAddress reads the region fields directly.
                    saveAddress(nameStr, phoneStr, addressInfoStr);
                }
                break;
        }
    }

    @Override
    public void dialogclose() {
        // Guarded against a null dialog, since onDestroy clears the reference.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
