/*
 * Resolves a "lat,lng,area" string into an address for a CC component call and answers that call
 * later. onActionCall checks the parameter and splits it. It then builds an anonymous
 * StringRequest whose initializer adds the query parameters, and subscribes to its result. The
 * success consumer parses the reply as a BaseModel, and the error consumer reports the throwable's
 * message; each path ends in a sendCCResult for the call id.
 */
package cn.zalvotec.device.processor;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.network.StringRequest;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.base.utils.MultilingualUtil;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.google.gson.Gson;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class GetAddressByLatLng implements IActionProcessor {

    @Override
    public String getActionName() {
        return "device_get_address_by_latlng";
    }

    @Override
    public boolean onActionCall(CC cc) {
        // The value must hold at least three comma-separated parts. For "22.5,113.9,1", split
        // gives latitude "22.5", longitude "113.9" and coordArea "1", in that order.
        String latLng = cc.getParamItem("device_key_latlog");
        if (latLng == null) {
            CC.sendCCResult(cc.getCallId(), CCResult.error("latlng is null"));
            return false;
        }

        final String[] split = latLng.split(",");
        new StringRequest() {
            {
                addParams("latitude", String.valueOf(split[0]));
                addParams("longitude", String.valueOf(split[1]));
                addParams("coordArea", String.valueOf(split[2]));
                addParams("MapType",  MultilingualUtil.getMapType() + "");
            }

            @Override
            protected String onRequestError(int errorType, String errorMsg) {
                return errorType + "";
            }

            @Override
            public int getHttpMethod() {
                return 1;
            }

            @Override
            protected String getRequestDiscribe() {
                return "5.3 依据经纬度解析地址";
            }

            @Override
            public String getUrl() {
                return "LocationService/v1.0/Geocoder/Address";
            }
        }.request(true, 86400L, false)
                .subscribeOn(Schedulers.computation())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        // A "404" reply is answered with an empty error message instead of being
                        // parsed as JSON.
                        if ("404".equals(s)) {
                            CC.sendCCResult(cc.getCallId(), CCResult.error(""));
                            return;
                        }

                        Gson gson = new Gson();
                        // If the text is not valid JSON, Gson throws here and RxJava hands that
                        // exception to the error consumer below, which still answers the call.
                        BaseModel baseModel = gson.fromJson(s, BaseModel.class);
                        // Only Code 1 with non-null Data counts as success, and the address is
                        // returned under device_key_device_address.
                        if (baseModel.Code == 1 && baseModel.Data != null) {
                            CC.sendCCResult(cc.getCallId(), CCResult.success("device_key_device_address", baseModel.Data));
                        } else {
                            CC.sendCCResult(cc.getCallId(), CCResult.error(""));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtil.e(throwable.getMessage());
                        CC.sendCCResult(cc.getCallId(), CCResult.error(throwable.getMessage()));
                    }
                });

        // True tells CC the result comes later from one of the consumers. There is no observeOn,
        // so results are not moved to the main thread.
        return true;
    }
}
