/*
 * Fetches the selected device's live data, merges it into that Device object and pushes the device
 * to the component_dynamic_device component through dynamic_device_receive_livelocation.
 * onActionCall sends the request, answers the CC call with success at once and returns false. On
 * the main thread, the success consumer parses EI, converts the three timestamps and copies them
 * with copyDevice. Failures after the call is answered are only logged.
 */
package cn.zalvotec.device.processor;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.bean.ExtraDataBean;
import cn.zalvotec.base.network.AndroidSchedulers;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.base.utils.MultilingualUtil;
import cn.zalvotec.base.utils.TimeZoneUtil;
import cn.zalvotec.device.data.remote.DeviceDigitalRequest;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetDeviceLocationByTerId implements IActionProcessor {

    @Override
    public String getActionName() {
        return "device_get_device_digital_by_terid";
    }

    @Override
    public boolean onActionCall(CC cc) {
        final Device device = cc.getParamItem("map_key_selected_device");

        // With a null device nothing is requested, yet the caller still receives success below.
        if (device != null) {
            Map<String, String> params = new HashMap<>();
            params.put("IMEI", String.valueOf(device.II));
            params.put("MapType",  MultilingualUtil.getMapType() + "");

            DeviceDigitalRequest request = new DeviceDigitalRequest();
            request.addParams(params);

            // This is zero when the caller omits persistent_timeout, which makes the first
            // argument of request false.
            long timeOut = cc.getParamItem("persistent_timeout", 0L);
            request.request(timeOut != 0, timeOut, true)
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<BaseModel<Device>>() {
                        @Override
                        public void accept(BaseModel<Device> deviceBaseModel) throws Exception {
                            if (deviceBaseModel != null &&
                                    deviceBaseModel.Code == 1 &&
                                    deviceBaseModel.Data != null) {

                                // EI is parsed as a JSON array of ExtraDataBean.
                                deviceBaseModel.Data.ExtraData = new Gson().fromJson(deviceBaseModel.Data.EI, new TypeToken<List<ExtraDataBean>>(){}.getType());
                                // The T separator becomes a space, and only the first 19
                                // characters, yyyy-MM-dd HH:mm:ss, reach the UTC conversion.
                                // Shorter text throws, and the error consumer only logs it.
                                deviceBaseModel.Data.LT = TimeZoneUtil.GetGMTStrFromUTCStr(deviceBaseModel.Data.LT.replace("T", " ").substring(0, 19), "");
                                deviceBaseModel.Data.ST = TimeZoneUtil.GetGMTStrFromUTCStr(deviceBaseModel.Data.ST.replace("T", " ").substring(0, 19), "");
                                deviceBaseModel.Data.LCT = TimeZoneUtil.GetGMTStrFromUTCStr(deviceBaseModel.Data.LCT.replace("T", " ").substring(0, 19), "");
                                // The caller's object is updated in place, so the pushed device is
                                // the same instance the caller holds.
                                device.copyDevice(deviceBaseModel.Data);

                                // The data goes to another component, not to this call's result,
                                // which has already been sent.
                                CC.obtainBuilder("component_dynamic_device")
                                        .setActionName("dynamic_device_receive_livelocation")
                                        .addParam("device_key_device_digital", device)
                                        .build()
                                        .call();
                            } else {
                                LogUtil.e(deviceBaseModel.Message);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            LogUtil.e(throwable.getMessage());
                        }
                    });
        }

        // Success is sent whether or not a device was given and before the request finishes, so
        // false tells CC the result has already been sent.
        CC.sendCCResult(cc.getCallId(), CCResult.success());
        return false;
    }
}
