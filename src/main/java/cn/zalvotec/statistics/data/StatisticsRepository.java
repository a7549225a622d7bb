/*
 * Builds the statistics server calls. Each method names a StatisService path and a parse type,
 * adds its arguments as string parameters, and returns the Observable from request(). Results come
 * back as BaseModel subclasses, and a failed call arrives as a model with Code 0 rather than as an
 * error.
 */
package cn.zalvotec.statistics.data;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.bean.TrackStatisByDwmModel;
import cn.zalvotec.statistics.data.remote.StatisRequest;
import cn.zalvotec.statistics.data.remote.model.MileageModel;
import cn.zalvotec.statistics.data.remote.model.MileageStatisticsModel;
import cn.zalvotec.statistics.data.remote.model.RunningStatusModel;
import cn.zalvotec.statistics.data.remote.model.SignListModel;

import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;

import java.util.List;

/**
 * The statistics calls to the server.
 */
public class StatisticsRepository {

    /**
     * orderBy 0 by name, 1 by mileage; ascDesc 1 ascending, 0 descending.
     */
    public Observable<MileageStatisticsModel> getMileageStatisticsList(int userId, int pageIndex, int pageSize, String terName, String orderBy, String ascDesc) {
        // A class literal is enough here because MileageStatisticsModel fixes BaseModel's type
        // argument in its own declaration.
        return new StatisRequest<MileageStatisticsModel>("MileageStatis", MileageStatisticsModel.class)
                .addParams("UserId", String.valueOf(userId)).addParams("PageIndex", String.valueOf(pageIndex))
                .addParams("PageSize", String.valueOf(pageSize)).addParams("TerName", terName)
                .addParams("OrderBy", orderBy).addParams("AscDesc", ascDesc).request();
    }

    /** The 24 hours of one day (yyyyMMdd). */
    public Observable<BaseModel<List<MileageModel>>> getOneDayMileage(long imei, String date) {
        // A TypeToken subclass keeps the full generic type, so Gson can parse Data into a list of
        // MileageModel. A class literal can't express BaseModel<List<MileageModel>>.
        return new StatisRequest<BaseModel<List<MileageModel>>>("OneDayMileage", new TypeToken<BaseModel<List<MileageModel>>>() {}.getType())
                .addParams("IMEI", String.valueOf(imei)).addParams("Date", date).request();
    }

    /**
     * queryTag 1 today, 2 a day, 3 the week starting on date, 4 the month starting on date;
     * condition sorts by 1 mileage, 2 trips, 3 running time.
     */
    public Observable<BaseModel<List<RunningStatusModel>>> getRunningStatus(int userId, String terName, int queryTag, String date, int pageIndex, int pageSize, int condition) {
        // Every numeric argument goes through String.valueOf, because addParams takes strings.
        // terName and date are passed as given.
        return new StatisRequest<BaseModel<List<RunningStatusModel>>>("RunningStatus", new TypeToken<BaseModel<List<RunningStatusModel>>>() {}.getType())
                .addParams("UserId", String.valueOf(userId)).addParams("TerName", terName)
                .addParams("QueryTag", String.valueOf(queryTag)).addParams("Date", date)
                .addParams("PageIndex", String.valueOf(pageIndex)).addParams("PageSize", String.valueOf(pageSize))
                .addParams("Condition", String.valueOf(condition)).request();
    }

    /** type 0 all, 10000 normal, 10001 abnormal, else the alarm bits wanted. */
    public Observable<SignListModel> getSignStatus(int agentId, int type, int date, int pageIndex, int pageSize, String queryVal) {
        // date is an int here, unlike the string dates of the other calls, and is sent as its
        // decimal text.
        return new StatisRequest<SignListModel>("SignStatus", SignListModel.class)
                .addParams("AgentId", String.valueOf(agentId)).addParams("Type", String.valueOf(type))
                .addParams("Date", String.valueOf(date)).addParams("PageIndex", String.valueOf(pageIndex))
                .addParams("PageSize", String.valueOf(pageSize)).addParams("QueryVal", queryVal).request();
    }

    /** A device's run figures for the day or week (queryTag as in getRunningStatus). */
    public Observable<BaseModel<TrackStatisByDwmModel>> getTrackStatisByDwm(String imei, String queryTag, String date) {
        // Parses into TrackStatisByDwmModel from the base module. imei and queryTag arrive as
        // strings and are sent unchanged.
        return new StatisRequest<BaseModel<TrackStatisByDwmModel>>("TrackStatisByDWM", new TypeToken<BaseModel<TrackStatisByDwmModel>>() {}.getType())
                .addParams("IMEI", imei).addParams("QueryTag", queryTag).addParams("Date", date).request();
    }
}
