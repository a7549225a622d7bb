/*
 * Refreshes a few fields of the selected device from the server and returns that same Device
 * object to the CC caller. onActionCall sends a DeviceInfoRequest for the device's IMEI. On the
 * main thread, the success consumer copies the fields and answers, while the error consumer
 * answers with the throwable's message.
 */
package cn.zalvotec.device.processor;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.network.AndroidSchedulers;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.device.data.remote.DeviceInfoRequest;
import cn.zalvotec.device.data.remote.model.DeviceInfoModel;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class GetDeviceInfoByIMEI implements IActionProcessor {

    @Override
    public String getActionName() {
        return "device_get_device_info_by_imei";
    }

    @Override
    public boolean onActionCall(CC cc) {
        final Device device = cc.getParamItem("map_key_selected_device");
        if (device != null) {
            DeviceInfoRequest request = new DeviceInfoRequest();
            // The IMEI sent is the device's II value.
            request.addParams("IMEI", String.valueOf(device.II));
            request.request()
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<BaseModel<DeviceInfoModel>>() {
                        @Override
                        public void accept(BaseModel<DeviceInfoModel> deviceInfoModelBaseModel) throws Exception {
                            if (deviceInfoModelBaseModel != null &&
                                    deviceInfoModelBaseModel.Code == 1 &&
                                    deviceInfoModelBaseModel.Data != null &&
                                    device.II == deviceInfoModelBaseModel.Data.II) {
                                // Only HPU, IID and TMB are copied; all other fields of the
                                // caller's device stay as they were.
                                device.HPU = deviceInfoModelBaseModel.Data.HPU;
                                device.IID = deviceInfoModelBaseModel.Data.IID;
                                device.TMB = deviceInfoModelBaseModel.Data.TMB;
                                // The updated object is returned under the same key it was read
                                // from.
                                CC.sendCCResult(cc.getCallId(), CCResult.success("map_key_selected_device", device));
                                return;
                            }

                            CC.sendCCResult(cc.getCallId(), CCResult.error("data null"));
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            LogUtil.e(throwable.getMessage());
                            CC.sendCCResult(cc.getCallId(), CCResult.error(throwable.getMessage()));
                        }
                    });
        } else {
            // Without a device no consumer would ever answer.
            CC.sendCCResult(cc.getCallId(), CCResult.error("device is null"));
            return false;
        }

        // True because one of the consumers sends the answer later.
        return true;
    }
}
