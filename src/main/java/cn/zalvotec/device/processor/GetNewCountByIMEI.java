/*
 * Fetches a count for the selected device between a start and an end time and returns the device
 * with that count to the CC caller. onActionCall sends IMEI, StartTime and EndTime through
 * GetNewCountByIMEIRequest. The success consumer either stores the count on the device or answers
 * with the server message, and the error consumer answers with the throwable's message.
 */
package cn.zalvotec.device.processor;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.device.data.remote.GetNewCountByIMEIRequest;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class GetNewCountByIMEI implements IActionProcessor {

    @Override
    public String getActionName() {
        return "device_get_new_count_by_imei";
    }

    @Override
    public boolean onActionCall(CC cc) {
        // This value is not null-checked, so a null device fails at device.II.
        final Device device = cc.getParamItem("map_key_selected_device");
        String startTime = cc.getParamItem("device_key_start_time");
        String endTime = cc.getParamItem("device_key_end_time");
        Map<String, String> params = new HashMap<>();
        params.put("IMEI", String.valueOf(device.II));
        // Both times are sent as given, and a missing item puts null into the map.
        params.put("StartTime", startTime);
        params.put("EndTime", endTime);

        GetNewCountByIMEIRequest request = new GetNewCountByIMEIRequest();
        request.addParams(params);
        // There is no observeOn, so the result is not moved to the main thread.
        request.request().subscribeOn(Schedulers.computation())
                .subscribe(new Consumer<BaseModel<Integer>>() {
                    @Override
                    public void accept(BaseModel<Integer> baseModel) throws Exception {
                        if (baseModel.Code == 1) {
                            // Only Code is checked, and Data is stored as it arrives.
                            device.newMsgCount = baseModel.Data;
                            CC.sendCCResult(cc.getCallId(), CCResult.success("map_key_selected_device", device));
                        } else {
                            CC.sendCCResult(cc.getCallId(), CCResult.error(baseModel.Message));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtil.e(throwable.getMessage());
                        CC.sendCCResult(cc.getCallId(), CCResult.error(throwable.getMessage()));
                    }
                });

        // True because a consumer sends the answer later.
        return true;
    }
}
