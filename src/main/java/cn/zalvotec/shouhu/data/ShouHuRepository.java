package cn.zalvotec.shouhu.data;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.shouhu.bean.StatisticSignBean;
import cn.zalvotec.statistics.data.remote.StatisRequest;

import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;

import java.util.List;

/**
 * The guardian module's server calls.
 */
public class ShouHuRepository {

    /** One device's readings of the given fields ("BT", "HR", ...) on one day (yyyyMMdd), by time. */
    public Observable<BaseModel<List<StatisticSignBean>>> getSignList(String fields, String imei, String date) {
        return new StatisRequest<BaseModel<List<StatisticSignBean>>>("VitalSignList", new TypeToken<BaseModel<List<StatisticSignBean>>>() {}.getType())
                .addParams("Fields", fields).addParams("IMEI", imei).addParams("Date", date).request();
    }
}
