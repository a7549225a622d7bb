/*
 * Asks MapRepository for the route between two points and hands the answer back in a LiveData made
 * for that one call. The request runs on the computation scheduler and the answer is posted on the
 * main thread. Factory builds the view model with its repository.
 */
package cn.zalvotec.map.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.support.annotation.NonNull;

import cn.zalvotec.base.network.AndroidSchedulers;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.map.data.MapRepository;
import cn.zalvotec.map.data.remote.model.GoogleRouteDirectionLineModel;
import cn.zalvotec.mapbase.model.LocationData;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * The driving route between two points from Google's directions API; a failed search gives no value.
 */
public class GoogleRouteDirectionViewModel extends ViewModel {
    private final MapRepository mRepository;

    public GoogleRouteDirectionViewModel(MapRepository repository) {
        mRepository = repository;
    }

    public LiveData<GoogleRouteDirectionLineModel> getGoogleRouteDirectionLine(LocationData from, LocationData to, String key) {
        // A new LiveData per call keeps answers to different searches apart, so observers of an
        // earlier call never see a later route.
        final MutableLiveData<GoogleRouteDirectionLineModel> line = new MutableLiveData<>();
        mRepository.getGoogleRouteDirectionLine(from, to, key)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<GoogleRouteDirectionLineModel>() {
                    @Override
                    public void accept(GoogleRouteDirectionLineModel model) {
                        line.setValue(model);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // A failure is only logged: the LiveData never gets a value, so its
                        // observers are not called.
                        LogUtil.e("route " + throwable.getMessage());
                    }
                });
        return line;
    }

    public static class Factory extends ViewModelProvider.NewInstanceFactory {
        private final MapRepository mRepository;

        public Factory(MapRepository repository) {
            mRepository = repository;
        }

        @NonNull
        @Override
        @SuppressWarnings("unchecked")
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // modelClass is ignored; overriding create on NewInstanceFactory lets the view model
            // take a repository argument.
            return (T) new GoogleRouteDirectionViewModel(mRepository);
        }
    }
}
