/*
 * Edits the device name TN. The typed value is written into the shared model, and the whole model
 * goes to saveDeviceInfo with "TN" naming the changed field.
 */
package cn.zalvotec.device.ui;

import android.arch.lifecycle.LiveData;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.device.R;
import cn.zalvotec.device.viewmodel.DeviceInfoViewModel;

/**
 * Edits the device name.
 */
public class DeviceNameEditActivity extends DeviceFieldEditActivity {
    @Override
    protected int getTitleRes() {
        return R.string.device_info_device_name;
    }

    @Override
    protected String getValue() {
        return mDeviceInfoModel.TN;
    }

    @Override
    protected LiveData<BaseModel> save(DeviceInfoViewModel viewModel, String value) {
        mDeviceInfoModel.TN = value;
        return viewModel.saveDeviceInfo(mDeviceInfoModel, "TN");
    }
}
