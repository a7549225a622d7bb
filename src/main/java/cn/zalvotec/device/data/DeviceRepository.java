/*
 * Each method builds a new request object, fills in its parameters and returns the Observable that
 * the request produces; the class keeps no state between calls. Numbers are sent as decimal
 * strings.
 */
package cn.zalvotec.device.data;

import android.util.Base64;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.utils.MultilingualUtil;
import cn.zalvotec.device.data.remote.AgentListRequest;
import cn.zalvotec.device.data.remote.DeleteHeadPicRequest;
import cn.zalvotec.device.data.remote.DeviceInfoRequest;
import cn.zalvotec.device.data.remote.DeviceListRequest;
import cn.zalvotec.device.data.remote.SaveCarInfoRequest;
import cn.zalvotec.device.data.remote.SaveDeviceInfoRequest;
import cn.zalvotec.device.data.remote.TerCountRequest;
import cn.zalvotec.device.data.remote.UploadHeadPicRequest;
import cn.zalvotec.device.data.remote.model.AgentModel;
import cn.zalvotec.device.data.remote.model.DeviceInfoModel;
import cn.zalvotec.device.data.remote.model.DeviceListModel;
import cn.zalvotec.device.data.remote.model.TerCountModel;

import io.reactivex.Observable;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * The device module's server calls.
 */
public class DeviceRepository {

    /**
     * One page of the devices of agentId ("" for the user's own) in state condition, whose name or
     * IMEI contains key ("" for all).
     */
    public Observable<DeviceListModel> getDeviceList(int pageIndex, int pageSize, int userId, String condition, String key, String agentId) {
        // All paging and user fields go as strings, and the state filter is nested as
        // Condition.RS.
        JSONObject object = new JSONObject();
        try {
            object.put("PageIndex", pageIndex + "");
            object.put("PageSize", pageSize + "");
            object.put("UserId", userId + "");
            object.put("AgentId", agentId);
            object.put("MapType", MultilingualUtil.getMapType() + "");
            object.put("Key", key);
            JSONObject Condition = new JSONObject();
            Condition.put("RS", condition);
            object.put("Condition", Condition);
        } catch (JSONException e) {
            // A failed put is only printed, and the request is still sent with whatever fields
            // were added before it.
            e.printStackTrace();
        }
        DeviceListRequest request = new DeviceListRequest();
        request.addJsonParam(object.toString());
        return request.request();
    }

    public Observable<BaseModel<TerCountModel>> getTerCount(int userId, String agentId) {
        TerCountRequest request = new TerCountRequest();
        request.addParams("UserId", userId + "");
        request.addParams("AgentId", agentId);
        return request.request();
    }

    public Observable<List<AgentModel>> getAgentList(int agentId, String account) {
        AgentListRequest request = new AgentListRequest();
        // agentId is sent as its decimal string; the other request arguments are passed through
        // unchanged.
        request.addParams("AgentId", agentId + "");
        return request.request(true, account, 30L, true);
    }

    public Observable<BaseModel<DeviceInfoModel>> getDeviceInfo(long imei) {
        DeviceInfoRequest request = new DeviceInfoRequest();
        request.addParams("IMEI", imei + "");
        return request.request();
    }

    /**
     * Saves one car field: "Contact" (ORN), "Telphone" (OP), "PlateNo" (PN) or "VIN".
     */
    public Observable<BaseModel> saveCarInfo(DeviceInfoModel model, String field) {
        SaveCarInfoRequest request = new SaveCarInfoRequest();
        request.addParams("IMEI", model.II + "");
        // Any field name other than the first three sends the VIN value, so an unknown name goes
        // out under that name with the VIN.
        request.addParams(field, "Contact".equals(field) ? model.ORN : "Telphone".equals(field) ? model.OP
                : "PlateNo".equals(field) ? model.PN : model.VIN);
        return request.request();
    }

    /**
     * Saves one device field, named as in DeviceInfoModel: "TN", "RK", "TMB" or "Icon".
     */
    public Observable<BaseModel> saveDeviceInfo(DeviceInfoModel model, String field) {
        SaveDeviceInfoRequest request = new SaveDeviceInfoRequest();
        request.addParams("IMEI", model.II + "");
        // As in saveCarInfo, any name other than TN, RK or TMB sends the Icon value under that
        // name.
        request.addParams(field, "TN".equals(field) ? model.TN : "RK".equals(field) ? model.RK
                : "TMB".equals(field) ? model.TMB : model.Icon);
        return request.request();
    }

    public Observable<BaseModel> deleteDeviceHead(long imei) {
        DeleteHeadPicRequest request = new DeleteHeadPicRequest();
        request.addParams("IMEI", imei + "");
        return request.request();
    }

    /**
     * Sends the form with the picture file at ImagUrl as Base64 in "Image".
     */
    public Observable<BaseModel> uploadDeviceHead(final Map<String, String> body) {
        final UploadHeadPicRequest request = new UploadHeadPicRequest();
        // The file read runs inside fromCallable, so it happens on the subscribing scheduler, once
        // per subscription, and its errors reach onError.
        return Observable.fromCallable(() -> {
            File file = new File(body.get("ImagUrl"));
            // The whole picture is read into memory; the int cast limits it to files smaller than
            // 2 GB.
            byte[] bytes = new byte[(int) file.length()];
            try (FileInputStream in = new FileInputStream(file)) {
                // A single read must fill the buffer; otherwise an IOException reaches onError
                // rather than a truncated picture being sent.
                if (in.read(bytes) != bytes.length) throw new IOException("short read " + file);
            }
            // The whole form is added, ImagUrl included, before the encoded picture.
            request.addParams(body);
            // NO_WRAP gives one line of Base64 with no line breaks.
            request.addParams("Image", Base64.encodeToString(bytes, Base64.NO_WRAP));
            return request;
        }).flatMap(r -> r.request());
    }
}
