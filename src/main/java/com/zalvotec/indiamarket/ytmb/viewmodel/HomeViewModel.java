/*
 * Loads home and location lists through LoadingViewModel.load, each into its own LiveData, and
 * saves the user's function choice. The list helper reduces every list call to its data, so list
 * observers get a list and never a null; saving returns the whole BaseModel, with its Code and
 * Message.
 */
package com.zalvotec.indiamarket.ytmb.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.bean.User;

import com.zalvotec.indiamarket.ytmb.data.AppDataRepository;
import com.zalvotec.indiamarket.ytmb.data.remote.model.AppFunModel;
import com.zalvotec.indiamarket.ytmb.data.remote.model.DistrictsModel;
import com.zalvotec.indiamarket.ytmb.data.remote.model.SaveUserAPPFuns;
import com.zalvotec.indiamarket.ytmb.data.remote.model.SignAlarmModel;
import com.zalvotec.indiamarket.ytmb.data.remote.model.StatisticSignModel;
import com.zalvotec.indiamarket.ytmb.data.remote.model.VehicleStatisModel;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

/**
 * Home and location data. Each getter starts a new load and returns the same LiveData every time;
 * a failed load posts an empty list.
 */
public class HomeViewModel extends LoadingViewModel {
    private final AppDataRepository mRepository;
    /**
     * Separate fields for the user's own functions and for all functions, so a load of one never
     * replaces the other.
     */
    private final MutableLiveData<List<AppFunModel>> mUserAPPFuns = new MutableLiveData<>(), mAllAPPFuns = new MutableLiveData<>();
    private final MutableLiveData<List<VehicleStatisModel>> mVehicleStatis = new MutableLiveData<>();
    private final MutableLiveData<List<SignAlarmModel>> mSignStatis = new MutableLiveData<>();
    private final MutableLiveData<List<DistrictsModel>> mDistricts = new MutableLiveData<>();
    private final MutableLiveData<List<StatisticSignModel>> mSignList = new MutableLiveData<>();
    private final MutableLiveData<BaseModel> mSaveAPPFuns = new MutableLiveData<>();

    public HomeViewModel(AppDataRepository repository) {
        mRepository = repository;
    }

    private <T> LiveData<List<T>> list(Observable<BaseModel<List<T>>> call, MutableLiveData<List<T>> into) {
        // Success means Code 1 with non-null Data; anything else, or an exception, gives an empty
        // list. A reply of Code 1 with null data, Code 0 with data, or a network error all show as
        // no items, so observers cannot tell failure from an empty result.
        return load(call, into, m -> m.Code == 1 && m.Data != null ? m.Data : new ArrayList<T>(), e -> new ArrayList<T>());
    }

    /**
     * Takes the whole User, not an id, because the repository reads UserId from it.
     */
    public LiveData<List<AppFunModel>> getUserAPPFuns(User user) {
        return list(mRepository.getUserAPPFuns(user), mUserAPPFuns);
    }

    public LiveData<List<AppFunModel>> getAllAPPFuns(int userId) {
        return list(mRepository.getAllAPPFuns(userId), mAllAPPFuns);
    }

    public LiveData<List<VehicleStatisModel>> getVehicleStatis(int userId) {
        return list(mRepository.getVehicleStatis(userId), mVehicleStatis);
    }

    public LiveData<List<SignAlarmModel>> getSignStatis(int agentId) {
        return list(mRepository.getSignStatis(agentId), mSignStatis);
    }

    public LiveData<List<DistrictsModel>> getDistrictsList(int agentId, int parentId) {
        return list(mRepository.getDistrictsList(agentId, parentId), mDistricts);
    }

    public LiveData<List<StatisticSignModel>> getSignList(String fields, String imei, String date) {
        return list(mRepository.getSignList(fields, imei, date), mSignList);
    }

    public LiveData<BaseModel> saveUserAppFuns(SaveUserAPPFuns funs) {
        // Failures reuse AlarmDataViewModel.error, giving a BaseModel with Code 0 and the
        // exception's message.
        return load(mRepository.saveUserAppFuns(funs), mSaveAPPFuns, m -> m, e -> AlarmDataViewModel.error(new BaseModel(), e));
    }

    public static class Factory implements ViewModelProvider.Factory {
        private final AppDataRepository mRepository;

        public Factory(AppDataRepository repository) {
            mRepository = repository;
        }

        /**
         * Like the alarm factory, it ignores modelClass and always builds a HomeViewModel.
         */
        @SuppressWarnings("unchecked")
        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            return (T) new HomeViewModel(mRepository);
        }
    }
}
