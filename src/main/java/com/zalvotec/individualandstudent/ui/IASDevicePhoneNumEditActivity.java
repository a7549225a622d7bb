package com.zalvotec.individualandstudent.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.network.AndroidSchedulers;
import cn.zalvotec.base.utils.ToastHelper;

import com.zalvotec.individualandstudent.R;
import com.zalvotec.individualandstudent.data.remote.request.SetDevicePhoneRequest;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Sets the phone number of a device that has none. Once the server has it, the call dialog for
 * that number opens in place of this screen.
 */
public class IASDevicePhoneNumEditActivity extends BaseActivity {

    private Device mDevice;
    private EditText mEtPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ias_phone_edit);
        mDevice = getIntent().getParcelableExtra("map_key_selected_device");
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.ias_device_phone);
        findViewById(R.id.et_name).setVisibility(View.GONE);
        mEtPhone = findViewById(R.id.et_phone);
        addListener(R.id.rl_return, R.id.tv_save);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.rl_return) {
            finish();
            return;
        }
        final String phone = mEtPhone.getText().toString().trim();
        if (phone.isEmpty()) {
            ToastHelper.showToast(getString(R.string.ias_phone_empty));
            return;
        }
        mLoadingDialog.show();
        SetDevicePhoneRequest request = new SetDevicePhoneRequest();
        request.addParams("IMEI", String.valueOf(mDevice.II));
        request.addParams("UserId", String.valueOf(mUser.UserId));
        request.addParams("Phone", phone);
        request.request()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseModel>() {
                    @Override
                    public void accept(BaseModel model) throws Exception {
                        mLoadingDialog.dismiss();
                        if (model.Code != 1) {
                            ToastHelper.showToast(model.Message);
                            return;
                        }
                        mDevice.TMB = phone;
                        Intent intent = new Intent(IASDevicePhoneNumEditActivity.this, IASMakeCallDialogActivity.class);
                        intent.putExtra("phoneNum", phone);
                        startActivity(intent);
                        finish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mLoadingDialog.dismiss();
                        ToastHelper.showToast(throwable.getMessage());
                    }
                });
    }
}
