package cn.zalvotec.obd.data;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.obd.data.remote.BrandListRequest;
import cn.zalvotec.obd.data.remote.OBDDeviceInfoRequest;
import cn.zalvotec.obd.data.remote.SaveOBDDeviceInfoRequest;
import cn.zalvotec.obd.data.remote.SeriesListRequest;
import cn.zalvotec.obd.data.remote.model.BrandModel;
import cn.zalvotec.obd.data.remote.model.OBDDeviceInfoModel;
import cn.zalvotec.obd.data.remote.model.SecBrandModel;

import io.reactivex.Observable;

import java.util.List;

/**
 * The OBD module's server calls: brands, series of a brand, and the vehicle of a device.
 */
public class OBDDeviceRepository {

    public Observable<BaseModel<List<BrandModel>>> getBrandList() {
        return new BrandListRequest().request();
    }

    public Observable<BaseModel<List<SecBrandModel>>> getModelList(int brandId) {
        return new SeriesListRequest().addParams("BrandId", String.valueOf(brandId)).request();
    }

    public Observable<BaseModel<OBDDeviceInfoModel>> getDeviceInfo(int userId, long imei) {
        return new OBDDeviceInfoRequest().addParams("UserId", String.valueOf(userId))
                .addParams("IMEI", String.valueOf(imei)).request();
    }

    public Observable<BaseModel<OBDDeviceInfoModel>> saveDeviceInfo(int userId, OBDDeviceInfoModel info) {
        return new SaveOBDDeviceInfoRequest().addParams("UserId", String.valueOf(userId))
                .addParams("IMEI", String.valueOf(info.IMEI))
                .addParams("BrandId", String.valueOf(info.BrandId))
                .addParams("SeriesId", String.valueOf(info.SeriesId))
                .addParams("ObdCode", info.ObdCode)
                .addParams("BMDL", info.BMDL).request();
    }
}
