/*
 * Edits TMB, the SIM number field. It writes the trimmed input into the model and passes the model
 * to saveDeviceInfo with "TMB" as the changed field.
 */
package cn.zalvotec.device.ui;

import android.arch.lifecycle.LiveData;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.device.R;
import cn.zalvotec.device.viewmodel.DeviceInfoViewModel;

/**
 * Edits the number of the device's traffic (SIM) card.
 */
public class DeviceTraficCardEditActivity extends DeviceFieldEditActivity {
    @Override
    protected int getTitleRes() {
        return R.string.device_info_device_traffic_card;
    }

    @Override
    protected String getValue() {
        return mDeviceInfoModel.TMB;
    }

    @Override
    protected LiveData<BaseModel> save(DeviceInfoViewModel viewModel, String value) {
        mDeviceInfoModel.TMB = value;
        return viewModel.saveDeviceInfo(mDeviceInfoModel, "TMB");
    }
}
