/*
 * Edits the remark RK. It writes the typed value into the model and hands the model to
 * saveDeviceInfo with "RK" as the field name.
 */
package cn.zalvotec.device.ui;

import android.arch.lifecycle.LiveData;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.device.R;
import cn.zalvotec.device.viewmodel.DeviceInfoViewModel;

/**
 * Edits the device remark.
 */
public class DeviceRemarkActivity extends DeviceFieldEditActivity {
    @Override
    protected int getTitleRes() {
        return R.string.device_info_device_remark;
    }

    @Override
    protected String getValue() {
        return mDeviceInfoModel.RK;
    }

    @Override
    protected LiveData<BaseModel> save(DeviceInfoViewModel viewModel, String value) {
        mDeviceInfoModel.RK = value;
        return viewModel.saveDeviceInfo(mDeviceInfoModel, "RK");
    }
}
