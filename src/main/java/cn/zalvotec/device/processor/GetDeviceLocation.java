/*
 * Fetches the live data of the selected device, merges it into the caller's Device object and
 * returns that object to the CC caller. onActionCall builds IMEI and MapType parameters for
 * DeviceDigitalRequest. On the main thread, the success consumer parses EI into ExtraData,
 * converts three timestamps and copies the result into the device with copyDevice. The consumers
 * send a result on each branch, which the return value true depends on.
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

public class GetDeviceLocation implements IActionProcessor {

    @Override
    public String getActionName() {
        return "device_get_device_digital";
    }

    @Override
    public boolean onActionCall(CC cc) {
        final Device device = cc.getParamItem("map_key_selected_device");

        if (device != null) {
            Map<String, String> params = new HashMap<>();
            params.put("IMEI", String.valueOf(device.II));
            // MapType is read from MultilingualUtil at call time and sent as text.
            params.put("MapType",  MultilingualUtil.getMapType() + "");

            DeviceDigitalRequest request = new DeviceDigitalRequest();
            request.addParams(params);

            // Without persistent_timeout the value is 0, and the first argument of request is
            // false.
            long tiemOut = cc.getParamItem("persistent_timeout", 0L);
            request.request(tiemOut != 0, tiemOut, true)
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<BaseModel<Device>>() {
                        @Override
                        public void accept(BaseModel<Device> deviceBaseModel) throws Exception {
                            if (deviceBaseModel != null &&
                                    deviceBaseModel.Code == 1 &&
                                    deviceBaseModel.Data != null) {

                                // The work is done on the freshly parsed Data before it is copied,
                                // so the device receives the converted values.
                                deviceBaseModel.Data.ExtraData = new Gson().fromJson(deviceBaseModel.Data.EI, new TypeToken<List<ExtraDataBean>>(){}.getType());
                                // For text of the form yyyy-MM-ddTHH:mm:ss with any suffix, the T
                                // becomes a space and the first 19 characters are kept before the
                                // UTC conversion. Shorter text throws, and the call ends in the
                                // error consumer.
                                deviceBaseModel.Data.LT = TimeZoneUtil.GetGMTStrFromUTCStr(deviceBaseModel.Data.LT.replace("T", " ").substring(0, 19), "");
                                deviceBaseModel.Data.ST = TimeZoneUtil.GetGMTStrFromUTCStr(deviceBaseModel.Data.ST.replace("T", " ").substring(0, 19), "");
                                deviceBaseModel.Data.LCT = TimeZoneUtil.GetGMTStrFromUTCStr(deviceBaseModel.Data.LCT.replace("T", " ").substring(0, 19), "");
                                // Data is copied into the caller's object instead of replacing it,
                                // so references held elsewhere see the new values.
                                device.copyDevice(deviceBaseModel.Data);

                                // The device is returned under device_key_device_digital, not
                                // under the key it was read from.
                                CC.sendCCResult(cc.getCallId(), CCResult.success("device_key_device_digital", device));
                                return;
                            }

                            LogUtil.e(deviceBaseModel.Message);
                            // The call promised a result, so a failed answer must be sent too.
                            CC.sendCCResult(cc.getCallId(), CCResult.error(deviceBaseModel.Message));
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
