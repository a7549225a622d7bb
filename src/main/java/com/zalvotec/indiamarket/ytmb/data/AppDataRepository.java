/*
 * Wraps each server call the home and location screens need in a request object and returns its
 * Observable. Every method builds a fresh request, adds its parameters as strings and calls
 * request(); the repository keeps no state, so one instance can serve several view models. Eight
 * of the calls answer with a BaseModel, most carrying a list as data; the three alarm reads return
 * their own model types.
 */
package com.zalvotec.indiamarket.ytmb.data;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.bean.User;

import com.google.gson.Gson;
import com.zalvotec.indiamarket.ytmb.data.remote.model.AlarmDataModel;
import com.zalvotec.indiamarket.ytmb.data.remote.model.AlarmStatisticsModel;
import com.zalvotec.indiamarket.ytmb.data.remote.model.AppFunModel;
import com.zalvotec.indiamarket.ytmb.data.remote.model.DistrictsModel;
import com.zalvotec.indiamarket.ytmb.data.remote.model.SaveUserAPPFuns;
import com.zalvotec.indiamarket.ytmb.data.remote.model.SignAlarmModel;
import com.zalvotec.indiamarket.ytmb.data.remote.model.StatisticSignModel;
import com.zalvotec.indiamarket.ytmb.data.remote.model.VehicleStatisModel;
import com.zalvotec.indiamarket.ytmb.data.remote.request.AlarmMoniteringSettingListRequest;
import com.zalvotec.indiamarket.ytmb.data.remote.request.AlarmStatisRequest;
import com.zalvotec.indiamarket.ytmb.data.remote.request.AlarmStatisticsListRequest;
import com.zalvotec.indiamarket.ytmb.data.remote.request.AllAPPFunsRequest;
import com.zalvotec.indiamarket.ytmb.data.remote.request.DistrictsListRequest;
import com.zalvotec.indiamarket.ytmb.data.remote.request.SaveAlarmMoniteringSettingRequest;
import com.zalvotec.indiamarket.ytmb.data.remote.request.SaveUserAPPFunsRequest;
import com.zalvotec.indiamarket.ytmb.data.remote.request.SignStatisRequest;
import com.zalvotec.indiamarket.ytmb.data.remote.request.StatisVitalSignListRequest;
import com.zalvotec.indiamarket.ytmb.data.remote.request.UserAPPFunsRequest;
import com.zalvotec.indiamarket.ytmb.data.remote.request.VehicleStatisRequest;

import io.reactivex.Observable;

import java.util.List;

/**
 * The home and location pages' server calls: home functions, vehicle, alarm and vital-sign
 * statistics.
 */
public class AppDataRepository {

    /**
     * The user id is read from the User, so a null user throws before any request is built.
     */
    public Observable<BaseModel<List<AppFunModel>>> getUserAPPFuns(User user) {
        return new UserAPPFunsRequest().addParams("UserId", String.valueOf(user.UserId)).request();
    }

    public Observable<BaseModel<List<AppFunModel>>> getAllAPPFuns(int userId) {
        return new AllAPPFunsRequest().addParams("UserId", String.valueOf(userId)).request();
    }

    public Observable<BaseModel> saveUserAppFuns(SaveUserAPPFuns funs) {
        // The whole SaveUserAPPFuns object is serialised by Gson and added through addJsonParam as
        // one JSON string, instead of as named parameters like the other calls.
        return new SaveUserAPPFunsRequest().addJsonParam(new Gson().toJson(funs)).request();
    }

    public Observable<BaseModel<List<VehicleStatisModel>>> getVehicleStatis(int userId) {
        return new VehicleStatisRequest().addParams("UserId", String.valueOf(userId)).request();
    }

    /**
     * Vital-sign statistics are keyed by agent, not by user, so this sends an AgentId.
     */
    public Observable<BaseModel<List<SignAlarmModel>>> getSignStatis(int agentId) {
        return new SignStatisRequest().addParams("AgentId", String.valueOf(agentId)).request();
    }

    public Observable<BaseModel<List<DistrictsModel>>> getDistrictsList(int agentId, int parentId) {
        return new DistrictsListRequest().addParams("AgentId", String.valueOf(agentId))
                .addParams("DParentId", String.valueOf(parentId)).request();
    }

    /**
     * The three strings go out as given, with no conversion or null check, so callers must pass
     * them in the form the server expects.
     */
    public Observable<BaseModel<List<StatisticSignModel>>> getSignList(String fields, String imei, String date) {
        return new StatisVitalSignListRequest().addParams("Fields", fields).addParams("IMEI", imei)
                .addParams("Date", date).request();
    }

    public Observable<AlarmStatisticsModel> getAlarmStatis(int userId) {
        return new AlarmStatisRequest().addParams("UserId", String.valueOf(userId)).request();
    }

    /**
     * Paging goes out as PageIndex and PageSize, both as text; their range is not checked here.
     */
    public Observable<AlarmStatisticsModel> getAlarmStatisticsList(int userId, int pageIndex, int pageSize) {
        return new AlarmStatisticsListRequest().addParams("UserId", String.valueOf(userId))
                .addParams("PageIndex", String.valueOf(pageIndex)).addParams("PageSize", String.valueOf(pageSize)).request();
    }

    public Observable<AlarmDataModel> getAlarmMoniteringSettingList(int userId) {
        return new AlarmMoniteringSettingListRequest().addParams("UserId", String.valueOf(userId)).request();
    }

    public Observable<BaseModel> saveAlarmMoniteringSetting(int userId, String amIds) {
        // amIds goes out untouched as one string, so the caller does any joining.
        return new SaveAlarmMoniteringSettingRequest().addParams("UserId", String.valueOf(userId))
                .addParams("AMIds", amIds).request();
    }
}
