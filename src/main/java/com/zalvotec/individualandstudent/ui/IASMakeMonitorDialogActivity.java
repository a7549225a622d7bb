package com.zalvotec.individualandstudent.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.network.AndroidSchedulers;
import cn.zalvotec.base.utils.ToastHelper;

import com.zalvotec.individualandstudent.R;
import com.zalvotec.individualandstudent.data.remote.request.MonitorRequest;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Asks whether the device should call mFamilyNumber back so that the user can listen in;
 * confirming sends that number to the server as the device's monitor number.
 */
public class IASMakeMonitorDialogActivity extends BaseActivity {

    private Device mDevice;
    private String mFamilyNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ias_dialog);
        mDevice = getIntent().getParcelableExtra("map_key_selected_device");
        mFamilyNumber = getIntent().getStringExtra("mFamilyNumber");
        ((TextView) findViewById(R.id.tv_message)).setText(getString(R.string.ias_monitor_tip, mFamilyNumber));
        addListener(R.id.tv_cancel, R.id.tv_confirm);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() != R.id.tv_confirm) {
            finish();
            return;
        }
        mLoadingDialog.show();
        MonitorRequest request = new MonitorRequest();
        request.addParams("IMEI", String.valueOf(mDevice.II));
        request.addParams("UserId", String.valueOf(mUser.UserId));
        request.addParams("Phone", mFamilyNumber);
        request.request()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseModel>() {
                    @Override
                    public void accept(BaseModel model) throws Exception {
                        mLoadingDialog.dismiss();
                        ToastHelper.showToast(model.Message);
                        if (model.Code == 1) {
                            finish();
                        }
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
