/*
 * Loads the app function menu for the selected device and hands the device, with the menu
 * attached, to the component_dynamic_device component. onActionCall sends the request by IMEI and
 * answers the CC call with success immediately. On the main thread, the success consumer stores
 * the menu and calls dynamic_device_receive_appfun, while failures are only logged.
 */
package cn.zalvotec.device.processor;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.bean.Menu;
import cn.zalvotec.base.network.AndroidSchedulers;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.device.data.remote.GetAppFunctionListRequest;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class GetDeviceBottomMenuByTerid implements IActionProcessor {

    @Override
    public String getActionName() {
        return "device_get_device_bottommenu_by_terid";
    }

    @Override
    public boolean onActionCall(CC cc) {
        // This value is not null-checked, so the caller must supply a device; a null value fails
        // at device.II below.
        final Device device = cc.getParamItem("map_key_selected_device");

        GetAppFunctionListRequest request = new GetAppFunctionListRequest();
        request.addParams("IMEI", Long.toString(device.II));
        long tiemOut = cc.getParamItem("persistent_timeout", 0L);
        // The first argument here is always true, even when the timeout defaults to 0.
        request.request(true, tiemOut, true)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseModel<ArrayList<Menu>>>() {
                    @Override
                    public void accept(BaseModel<ArrayList<Menu>> listBaseModel) throws Exception {
                        if (listBaseModel.Code == 1 && listBaseModel.Data != null) {
                            // The Device object the caller passed in is the one changed, so the
                            // caller's reference sees the menu too.
                            device.menu = listBaseModel.Data;
                            CC.obtainBuilder("component_dynamic_device")
                                    .setActionName("dynamic_device_receive_appfun")
                                    .addParam("device_key_device_digital", device)
                                    .build()
                                    .call();
                            return;
                        }
                        LogUtil.e(listBaseModel.Message);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtil.e(throwable.getMessage());
                    }
                });

        // The call is answered before the request completes, so false tells CC the result has
        // already been sent.
        CC.sendCCResult(cc.getCallId(), CCResult.success());
        return false;
    }
}
