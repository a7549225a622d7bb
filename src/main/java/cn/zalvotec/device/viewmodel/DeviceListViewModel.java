/*
 * Fetches a page of devices and the device counts for a user or agent through DeviceRepository,
 * each on the io scheduler with answers posted on the main thread. Both getters subscribe anew on
 * every call and post into a field LiveData. Repeated calls therefore feed the same observers, and
 * the latest answer to arrive is what they hold.
 */
package cn.zalvotec.device.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.support.annotation.NonNull;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.network.AndroidSchedulers;
import cn.zalvotec.device.data.DeviceRepository;
import cn.zalvotec.device.data.remote.model.DeviceListModel;
import cn.zalvotec.device.data.remote.model.TerCountModel;

import io.reactivex.schedulers.Schedulers;

/**
 * Each getter starts a load and returns the same LiveData every time; a failure delivers a model
 * with Code 0.
 */
public class DeviceListViewModel extends ViewModel {
    private final DeviceRepository mRepository;
    private final MutableLiveData<Boolean> mIsLoading = new MutableLiveData<>();
    private final MutableLiveData<DeviceListModel> mDeviceList = new MutableLiveData<>();
    private final MutableLiveData<BaseModel<TerCountModel>> mTerCount = new MutableLiveData<>();

    public DeviceListViewModel(DeviceRepository repository) {
        mRepository = repository;
    }

    public LiveData<Boolean> getIsLoading() {
        return mIsLoading;
    }

    /**
     * Only this load touches mIsLoading: it is set true before subscribing and false on either
     * outcome. A failure posts a new DeviceListModel that carries just the error's message.
     */
    public LiveData<DeviceListModel> getDeviceList(int pageIndex, int pageSize, int userId, String condition, String key, String agentId) {
        mIsLoading.setValue(true);
        mRepository.getDeviceList(pageIndex, pageSize, userId, condition, key, agentId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> {
                    mIsLoading.setValue(false);
                    mDeviceList.setValue(model);
                }, throwable -> {
                    mIsLoading.setValue(false);
                    DeviceListModel model = new DeviceListModel();
                    model.Message = throwable.getMessage();
                    mDeviceList.setValue(model);
                });
        return mDeviceList;
    }

    public LiveData<BaseModel<TerCountModel>> getTerCount(int userId, String agentId) {
        // Unlike getDeviceList, this leaves the loading flag alone, and a failure posts an empty
        // BaseModel with no message.
        mRepository.getTerCount(userId, agentId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mTerCount::setValue, throwable -> mTerCount.setValue(new BaseModel<>()));
        return mTerCount;
    }

    public static class Factory implements ViewModelProvider.Factory {
        private final DeviceRepository mRepository;

        public Factory(DeviceRepository repository) {
            mRepository = repository;
        }

        @NonNull
        @Override
        @SuppressWarnings("unchecked")
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // modelClass is not checked; a DeviceListViewModel is always returned.
            return (T) new DeviceListViewModel(mRepository);
        }
    }
}
