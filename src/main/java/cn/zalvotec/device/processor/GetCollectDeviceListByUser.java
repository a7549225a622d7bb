/*
 * Fetches the user's device list and pushes it to the component_dynamic_device component instead
 * of returning it to the caller. onActionCall builds a JSON body, sends it through
 * DeviceListRequest and answers the CC call with success at once. The later success consumer
 * parses each device's extra data and timestamps, then calls dynamic_device_receive_terlist with
 * the list. Failures at that stage are only logged, since the caller has already been answered.
 */
package cn.zalvotec.device.processor;

import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.bean.ExtraDataBean;
import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.network.AndroidSchedulers;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.base.utils.MultilingualUtil;
import cn.zalvotec.base.utils.TimeZoneUtil;
import cn.zalvotec.device.data.remote.DeviceListRequest;
import cn.zalvotec.device.data.remote.model.DeviceListModel;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCollectDeviceListByUser implements IActionProcessor {

    @Override
    public String getActionName() {
        return "device_get_collect_device_list_by_user";
    }

    @Override
    public boolean onActionCall(CC cc) {
        User user = cc.getParamItem("user_key_user");
        if (user == null) {
            CC.sendCCResult(cc.getCallId(), CCResult.error("user is null"));
            return false;
        }

        JSONObject object = new JSONObject();
        try {
            // All values are put as strings. The body asks for page 1 with page size 100, and no
            // later page is requested here.
            object.put("PageIndex", 1 + "");
            object.put("PageSize", 100 + "");
            object.put("UserId", user.UserId + "");
            object.put("AgentId", user.AgentId + "");
            object.put("MapType", MultilingualUtil.getMapType() + "");

            JSONObject Condition = new JSONObject();
            // The nested Condition object carries RS set to "0".
            Condition.put("RS", 0 + "");
            object.put("Condition", Condition);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        DeviceListRequest request = new DeviceListRequest();
        request.addJsonParam(object.toString());

        // This is 0 when the caller gives no persistent_timeout, and then the first argument of
        // request is false.
        long tiemOut = cc.getParamItem("persistent_timeout", 0L);
        request.request(tiemOut != 0, user.UserAccount, tiemOut, true)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DeviceListModel>() {
                    @Override
                    public void accept(DeviceListModel deviceListModel) throws Exception {
                        if (deviceListModel != null &&
                                deviceListModel.Code == 1 &&
                                deviceListModel.Data != null &&
                                deviceListModel.Data.TerItems != null) {

                            // Each Device is changed in place before the list is forwarded.
                            for (Device device : deviceListModel.Data.TerItems) {
                                // EI holds JSON array text, which is parsed into a list of
                                // ExtraDataBean.
                                device.ExtraData = new Gson().fromJson(device.EI, new TypeToken<List<ExtraDataBean>>(){}.getType());
                                // Text of the form yyyy-MM-ddTHH:mm:ss plus any suffix becomes its
                                // first 19 characters, yyyy-MM-dd HH:mm:ss, before the UTC
                                // conversion. Shorter text makes substring throw, and the error
                                // consumer only logs it.
                                device.LT = TimeZoneUtil.GetGMTStrFromUTCStr(device.LT.replace("T", " ").substring(0, 19), "");
                                device.ST = TimeZoneUtil.GetGMTStrFromUTCStr(device.ST.replace("T", " ").substring(0, 19), "");
                                device.LCT = TimeZoneUtil.GetGMTStrFromUTCStr(device.LCT.replace("T", " ").substring(0, 19), "");
                            }

                            // The list goes to another component, not to this call's result.
                            CC.obtainBuilder("component_dynamic_device")
                                    .setActionName("dynamic_device_receive_terlist")
                                    .addParam("device_key_device_list", deviceListModel.Data.TerItems)
                                    .build()
                                    .call();

                            return;
                        }

                        LogUtil.e(deviceListModel.Message);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtil.e(throwable.getMessage());
                    }
                });

        // Success is sent before the request finishes, so false tells CC the result has already
        // been sent.
        CC.sendCCResult(cc.getCallId(), CCResult.success());
        return false;
    }
}
