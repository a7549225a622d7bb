package cn.zalvotec.obd.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.network.AndroidSchedulers;
import cn.zalvotec.base.utils.ToastHelper;
import cn.zalvotec.obd.data.OBDDeviceRepository;
import cn.zalvotec.obd.data.remote.model.BrandModel;
import cn.zalvotec.obd.data.remote.model.OBDDeviceInfoModel;
import cn.zalvotec.obd.data.remote.model.SecBrandModel;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * Brands, series and a device's vehicle for the OBD screens. Each call gives a new LiveData that
 * gets the data once it arrives; a failure shows the server's message and gives nothing.
 */
public class OBDDeviceInfoViewModel extends ViewModel {

    private final OBDDeviceRepository mRepository;
    private final MutableLiveData<Boolean> mIsLoading = new MutableLiveData<>();

    public OBDDeviceInfoViewModel(OBDDeviceRepository repository) {
        mRepository = repository;
    }

    public LiveData<Boolean> getIsLoading() {
        return mIsLoading;
    }

    public LiveData<List<BrandModel>> getBrandList() {
        return load(mRepository.getBrandList());
    }

    public LiveData<List<SecBrandModel>> getModelList(int brandId) {
        return load(mRepository.getModelList(brandId));
    }

    public LiveData<OBDDeviceInfoModel> getDeviceInfo(int userId, long imei) {
        return load(mRepository.getDeviceInfo(userId, imei));
    }

    public LiveData<OBDDeviceInfoModel> saveDeviceInfo(int userId, OBDDeviceInfoModel info) {
        return load(mRepository.saveDeviceInfo(userId, info));
    }

    private <T> LiveData<T> load(Observable<BaseModel<T>> request) {
        final MutableLiveData<T> data = new MutableLiveData<>();
        mIsLoading.setValue(true);
        request.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseModel<T>>() {
                    @Override
                    public void accept(BaseModel<T> model) throws Exception {
                        mIsLoading.setValue(false);
                        if (model.Code == 1) {
                            data.setValue(model.Data);
                        } else {
                            ToastHelper.showToast(model.Message);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mIsLoading.setValue(false);
                        ToastHelper.showToast(throwable.getMessage());
                    }
                });
        return data;
    }

    public static class Factory implements ViewModelProvider.Factory {
        private final OBDDeviceRepository mRepository;

        public Factory(OBDDeviceRepository repository) {
            mRepository = repository;
        }

        @SuppressWarnings("unchecked")
        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            return (T) new OBDDeviceInfoViewModel(mRepository);
        }
    }
}
