/*
 * Loads one page of an agent's wearer list and publishes it for the screen. getSignStatus raises
 * the loading flag, runs the repository request on the io scheduler, returns to the main thread,
 * lowers the flag and posts the whole answer model or null. The same LiveData is returned by every
 * call, so each page replaces the last one for its observers.
 */
package cn.zalvotec.statistics.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;

import cn.zalvotec.base.network.AndroidSchedulers;
import cn.zalvotec.statistics.data.StatisticsRepository;
import cn.zalvotec.statistics.data.remote.model.SignListModel;

import io.reactivex.schedulers.Schedulers;

/**
 * Pages of an agent's wearers; every call answers through the same LiveData, with null when the
 * call failed.
 */
public class SignSituationViewModel extends ViewModel {
    private final StatisticsRepository mRepository;
    private final MutableLiveData<Boolean> mIsLoading = new MutableLiveData<>();
    private final MutableLiveData<SignListModel> mSignList = new MutableLiveData<>();

    public SignSituationViewModel(StatisticsRepository repository) {
        mRepository = repository;
    }

    public LiveData<Boolean> getIsLoading() {
        return mIsLoading;
    }

    public LiveData<SignListModel> getSignStatus(int agentId, int type, int date, int pageIndex, int pageSize, String queryVal) {
        // setValue requires the main thread, so callers invoke this from it; the flag goes up
        // before the request starts.
        mIsLoading.setValue(true);
        mRepository.getSignStatus(agentId, type, date, pageIndex, pageSize, queryVal)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> {
                    mIsLoading.setValue(false);
                    // Unlike the running-status model, the whole model is posted, not just its
                    // Data, and only when Code is 1 and Data is present; a refused answer, empty
                    // Data or a thrown error all post null.
                    mSignList.setValue(model.Code == 1 && model.Data != null ? model : null);
                }, e -> {
                    mIsLoading.setValue(false);
                    mSignList.setValue(null);
                });
        return mSignList;
    }

    /**
     * Passes its repository to each view model it builds.
     */
    public static class Factory extends ViewModelProvider.NewInstanceFactory {
        private final StatisticsRepository mRepository;

        public Factory(StatisticsRepository repository) {
            mRepository = repository;
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T extends ViewModel> T create(Class<T> modelClass) {
            // The requested class is ignored and a SignSituationViewModel is always returned, so
            // this factory fits that class only.
            return (T) new SignSituationViewModel(mRepository);
        }
    }
}
