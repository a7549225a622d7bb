package cn.zalvotec.statistics.data.remote;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.bean.StatisticGraphBean;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * A device's graph points for a day (96 quarter hours), week (7 days) or month (its days): IMEI,
 * Tag 0/1/2, Date yyyyMMdd and the Fields wanted.
 */
public class StatisGraphListRequest extends StatisRequest<BaseModel<List<StatisticGraphBean>>> {
    public StatisGraphListRequest() {
        super("GraphList", new TypeToken<BaseModel<List<StatisticGraphBean>>>() {}.getType());
    }
}
