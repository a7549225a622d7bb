/*
 * Loads one page of device running-status records from the repository and publishes it for the
 * screen. Each call to getRunningStatus raises the loading flag, runs the request on the io
 * scheduler, comes back on the main thread, lowers the flag and posts either the page's list or
 * null. Every call returns the same LiveData instance, so each answer replaces the previous page
 * for anyone observing it.
 */
package cn.zalvotec.statistics.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;

import cn.zalvotec.base.network.AndroidSchedulers;
import cn.zalvotec.statistics.data.StatisticsRepository;
import cn.zalvotec.statistics.data.remote.model.RunningStatusModel;

import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * Pages of the devices' running figures; every call answers through the same LiveData, with null
 * when the call failed.
 */
public class RunSituationViewModel extends ViewModel {
    private final StatisticsRepository mRepository;
    private final MutableLiveData<Boolean> mIsLoading = new MutableLiveData<>();
    private final MutableLiveData<List<RunningStatusModel>> mRunningStatus = new MutableLiveData<>();

    public RunSituationViewModel(StatisticsRepository repository) {
        mRepository = repository;
    }

    public LiveData<Boolean> getIsLoading() {
        return mIsLoading;
    }

    public LiveData<List<RunningStatusModel>> getRunningStatus(int userId, String terName, int queryTag, String date, int pageIndex, int pageSize, int condition) {
        // LiveData.setValue must run on the main thread, so this method has to be called from it;
        // the flag is raised before the request so the screen shows loading at once.
        mIsLoading.setValue(true);
        mRepository.getRunningStatus(userId, terName, queryTag, date, pageIndex, pageSize, condition)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> {
                    mIsLoading.setValue(false);
                    // Only Code 1 counts as success; any other code posts null, just as a thrown
                    // error does, so an observer cannot tell a refused request from a failed one.
                    mRunningStatus.setValue(model.Code == 1 ? model.Data : null);
                }, e -> {
                    mIsLoading.setValue(false);
                    mRunningStatus.setValue(null);
                });
        return mRunningStatus;
    }

    /**
     * Builds the view model with the repository handed to it, so the screen and the model share
     * one repository.
     */
    public static class Factory extends ViewModelProvider.NewInstanceFactory {
        private final StatisticsRepository mRepository;

        public Factory(StatisticsRepository repository) {
            mRepository = repository;
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T extends ViewModel> T create(Class<T> modelClass) {
            // modelClass is not checked: whatever class is asked for, a RunSituationViewModel is
            // returned, so this factory must only be used for that class.
            return (T) new RunSituationViewModel(mRepository);
        }
    }
}
