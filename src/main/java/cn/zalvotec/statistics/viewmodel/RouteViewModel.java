/*
 * Fetches mileage data for screens and passes it on through LiveData fields owned by the
 * ViewModel. Each getter sets the loading flag, subscribes on the io scheduler, and posts the
 * result on the main thread, where it clears the flag and sets the value. The getters call
 * setValue directly, so they must be called on the main thread. Factory supplies the repository.
 */
package cn.zalvotec.statistics.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;

import cn.zalvotec.base.network.AndroidSchedulers;
import cn.zalvotec.statistics.data.StatisticsRepository;
import cn.zalvotec.statistics.data.remote.model.MileageModel;
import cn.zalvotec.statistics.data.remote.model.MileageStatisticsModel;

import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * The mileage list and one day's hourly mileage. Each getter asks the server again and hands back
 * the same LiveData, so one observer sees every answer.
 */
public class RouteViewModel extends ViewModel {
    private final StatisticsRepository mRepository;
    /**
     * True from the start of a request until its answer or error arrives. With overlapping
     * requests, the first to finish clears it.
     */
    private final MutableLiveData<Boolean> mIsLoading = new MutableLiveData<>();
    private final MutableLiveData<MileageStatisticsModel> mMileageList = new MutableLiveData<>();
    private final MutableLiveData<List<MileageModel>> mOneDayMileage = new MutableLiveData<>();

    public RouteViewModel(StatisticsRepository repository) {
        mRepository = repository;
    }

    public LiveData<Boolean> getIsLoading() {
        return mIsLoading;
    }

    /** A failed call comes as Code 0. */
    public LiveData<MileageStatisticsModel> getMileageStatisticsList(int userId, int pageIndex, int pageSize, String terName, String orderBy, String ascDesc) {
        mIsLoading.setValue(true);
        mRepository.getMileageStatisticsList(userId, pageIndex, pageSize, terName, orderBy, ascDesc)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> {
                    mIsLoading.setValue(false);
                    mMileageList.setValue(model);
                }, e -> mIsLoading.setValue(false));
        return mMileageList;
    }

    /** Only a successful day (its 24 hours) is handed on. */
    public LiveData<List<MileageModel>> getOneDayMileage(long imei, String date) {
        mIsLoading.setValue(true);
        mRepository.getOneDayMileage(imei, date)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> {
                    mIsLoading.setValue(false);
                    // A non-1 Code or null Data leaves the previous day on display.
                    if (model.Code == 1 && model.Data != null) {
                        mOneDayMileage.setValue(model.Data);
                    }
                }, e -> mIsLoading.setValue(false));
        return mOneDayMileage;
    }

    public static class Factory extends ViewModelProvider.NewInstanceFactory {
        private final StatisticsRepository mRepository;

        public Factory(StatisticsRepository repository) {
            mRepository = repository;
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T extends ViewModel> T create(Class<T> modelClass) {
            // Returns a RouteViewModel built with this factory's repository, whatever class is
            // asked for. The cast is unchecked.
            return (T) new RouteViewModel(mRepository);
        }
    }
}
