/*
 * Edits the VIN field. Unlike the other field editors, it saves through saveCarInfo rather than
 * saveDeviceInfo, passing the model with "VIN" as the field name.
 */
package cn.zalvotec.device.ui;

import android.arch.lifecycle.LiveData;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.device.R;
import cn.zalvotec.device.viewmodel.DeviceInfoViewModel;

/**
 * Edits the vehicle's VIN. The install photos in "device_pic" are not shown here.
 */
public class DeviceVINActivity extends DeviceFieldEditActivity {
    @Override
    protected int getTitleRes() {
        return R.string.device_info_device_vin;
    }

    @Override
    protected String getValue() {
        return mDeviceInfoModel.VIN;
    }

    @Override
    protected LiveData<BaseModel> save(DeviceInfoViewModel viewModel, String value) {
        mDeviceInfoModel.VIN = value;
        return viewModel.saveCarInfo(mDeviceInfoModel, "VIN");
    }
}
