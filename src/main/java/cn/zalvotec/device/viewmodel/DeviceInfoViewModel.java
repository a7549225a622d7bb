/*
 * Loads one device's info and sends its edits (car info, device info, avatar delete and upload)
 * through DeviceRepository. Each request runs on the io scheduler and answers on the main thread.
 * Every call passes through load, which raises the shared loading flag, subscribes, and on either
 * outcome lowers the flag and posts the answer to the LiveData it was handed. Factory exists
 * because the constructor needs a repository argument.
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
import cn.zalvotec.device.data.remote.model.DeviceInfoModel;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

/**
 * getDeviceInfo loads again into the same LiveData; each save answers in a LiveData of its own.
 * A failure delivers a model with Code 0 and the message.
 */
public class DeviceInfoViewModel extends ViewModel {
    private final DeviceRepository mRepository;
    /**
     * Shared by every request: each load sets it true and each answer or failure sets it false.
     * With two requests in flight, the first to finish clears it while the other still runs.
     */
    private final MutableLiveData<Boolean> mIsLoading = new MutableLiveData<>();
    private final MutableLiveData<BaseModel<DeviceInfoModel>> mDeviceInfo = new MutableLiveData<>();

    public DeviceInfoViewModel(DeviceRepository repository) {
        mRepository = repository;
    }

    public LiveData<Boolean> getIsLoading() {
        return mIsLoading;
    }

    public LiveData<BaseModel<DeviceInfoModel>> getDeviceInfo(long imei) {
        load(mRepository.getDeviceInfo(imei), mDeviceInfo);
        return mDeviceInfo;
    }

    public LiveData<BaseModel> saveCarInfo(DeviceInfoModel model, String field) {
        return load(mRepository.saveCarInfo(model, field), new MutableLiveData<>());
    }

    public LiveData<BaseModel> saveDeviceInfo(DeviceInfoModel model, String field) {
        return load(mRepository.saveDeviceInfo(model, field), new MutableLiveData<>());
    }

    public LiveData<BaseModel> deleteDeviceHead(long imei) {
        return load(mRepository.deleteDeviceHead(imei), new MutableLiveData<>());
    }

    public LiveData<BaseModel> uploadDeviceHead(Map<String, String> body) {
        return load(mRepository.uploadDeviceHead(body), new MutableLiveData<>());
    }

    /**
     * setValue must run on the main thread, hence observeOn mainThread. On failure the error's
     * message goes into a fresh BaseModel that is cast to M. Callers use M as BaseModel or
     * BaseModel<DeviceInfoModel>, and generics are erased at run time, so the cast holds.
     */
    private <M extends BaseModel> LiveData<M> load(Observable<M> observable, MutableLiveData<M> data) {
        mIsLoading.setValue(true);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> {
                    mIsLoading.setValue(false);
                    data.setValue(model);
                }, throwable -> {
                    mIsLoading.setValue(false);
                    BaseModel model = new BaseModel();
                    model.Message = throwable.getMessage();
                    data.setValue((M) model);
                });
        return data;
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
            // modelClass is not checked: whatever class is asked for, a DeviceInfoViewModel comes
            // back.
            return (T) new DeviceInfoViewModel(mRepository);
        }
    }
}
