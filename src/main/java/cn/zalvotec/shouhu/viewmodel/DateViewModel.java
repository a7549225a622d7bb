/*
 * Loads one device's readings of the given sign fields on one day through ShouHuRepository and
 * passes them to observers as LiveData. Each getSignList call sets the loading flag, starts a
 * request on the io scheduler and returns the same mSignList, which receives the answer on the
 * main thread. The Factory passes the repository in.
 */
package cn.zalvotec.shouhu.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.network.AndroidSchedulers;
import cn.zalvotec.shouhu.bean.StatisticSignBean;
import cn.zalvotec.shouhu.data.ShouHuRepository;

import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * The day's readings of one vital sign; every call answers through the same LiveData.
 */
public class DateViewModel extends ViewModel {
    private final ShouHuRepository mRepository;
    private final MutableLiveData<Boolean> mIsLoading = new MutableLiveData<>();
    private final MutableLiveData<BaseModel<List<StatisticSignBean>>> mSignList = new MutableLiveData<>();

    public DateViewModel(ShouHuRepository repository) {
        mRepository = repository;
    }

    public LiveData<Boolean> getIsLoading() {
        return mIsLoading;
    }

    public LiveData<BaseModel<List<StatisticSignBean>>> getSignList(String field, String imei, String date) {
        // setValue needs the main thread, so getSignList must be called there; the result handlers
        // also run there through observeOn.
        mIsLoading.setValue(true);
        // Overlapping calls all write to mSignList, so observers see whichever answer arrives
        // last.
        mRepository.getSignList(field, imei, date)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> {
                    mIsLoading.setValue(false);
                    mSignList.setValue(model);
                }, e -> {
                    mIsLoading.setValue(false);
                    // On failure, observers get a new model whose Message holds the error text;
                    // nothing else is set on it here.
                    BaseModel<List<StatisticSignBean>> model = new BaseModel<>();
                    model.Message = e.getMessage();
                    mSignList.setValue(model);
                });
        return mSignList;
    }

    public static class Factory extends ViewModelProvider.NewInstanceFactory {
        private final ShouHuRepository mRepository;

        public Factory(ShouHuRepository repository) {
            mRepository = repository;
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T extends ViewModel> T create(Class<T> modelClass) {
            // Returns a DateViewModel whatever class is asked for, so this factory fits only
            // requests for DateViewModel.
            return (T) new DateViewModel(mRepository);
        }
    }
}
