/*
 * Runs the alarm calls through LoadingViewModel.load, each into its own LiveData field, passing
 * the server's model through unchanged on success. Because the model is not unwrapped, observers
 * check Code and Message themselves; error gives exceptions the same shape, so one check covers
 * both paths.
 */
package com.zalvotec.indiamarket.ytmb.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;

import cn.zalvotec.base.base.BaseModel;

import com.zalvotec.indiamarket.ytmb.data.AppDataRepository;
import com.zalvotec.indiamarket.ytmb.data.remote.model.AlarmDataModel;
import com.zalvotec.indiamarket.ytmb.data.remote.model.AlarmStatisticsModel;

/**
 * Alarm statistics and alarm monitoring settings. Each getter starts a new load and returns the
 * same LiveData every time, with the server's whole answer; a failure gives Code 0.
 */
public class AlarmDataViewModel extends LoadingViewModel {
    private final AppDataRepository mRepository;
    /**
     * Two fields of the same type keep the summary and the paged list apart, so observers of one
     * never receive the other.
     */
    private final MutableLiveData<AlarmStatisticsModel> mAlarmStatis = new MutableLiveData<>(), mAlarmStatisticsList = new MutableLiveData<>();
    private final MutableLiveData<AlarmDataModel> mSettingList = new MutableLiveData<>();
    private final MutableLiveData<BaseModel> mSaveSetting = new MutableLiveData<>();

    public AlarmDataViewModel(AppDataRepository repository) {
        mRepository = repository;
    }

    /**
     * Package-visible and generic so HomeViewModel can reuse it for its save call; Message may be
     * null, since a Throwable's message can be.
     */
    static <M extends BaseModel> M error(M model, Throwable e) {
        model.Code = 0;
        model.Message = e.getMessage();
        return model;
    }

    public LiveData<AlarmStatisticsModel> getAlarmStatis(int userId) {
        return load(mRepository.getAlarmStatis(userId), mAlarmStatis, m -> m, e -> error(new AlarmStatisticsModel(), e));
    }

    public LiveData<AlarmStatisticsModel> getAlarmStatisticsList(int userId, int pageIndex, int pageSize) {
        return load(mRepository.getAlarmStatisticsList(userId, pageIndex, pageSize), mAlarmStatisticsList, m -> m, e -> error(new AlarmStatisticsModel(), e));
    }

    public LiveData<AlarmDataModel> getAlarmMoniteringSettingList(int userId) {
        return load(mRepository.getAlarmMoniteringSettingList(userId), mSettingList, m -> m, e -> error(new AlarmDataModel(), e));
    }

    public LiveData<BaseModel> saveAlarmMoniteringSetting(int userId, String amIds) {
        return load(mRepository.saveAlarmMoniteringSetting(userId, amIds), mSaveSetting, m -> m, e -> error(new BaseModel(), e));
    }

    public static class Factory implements ViewModelProvider.Factory {
        private final AppDataRepository mRepository;

        public Factory(AppDataRepository repository) {
            mRepository = repository;
        }

        /**
         * modelClass is ignored and an AlarmDataViewModel is always built, so this factory must
         * only be asked for that class; any other request fails with a ClassCastException where
         * the result is used.
         */
        @SuppressWarnings("unchecked")
        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            return (T) new AlarmDataViewModel(mRepository);
        }
    }
}
