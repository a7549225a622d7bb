/*
 * Runs track queries through MapRepository and posts every answer to one LiveData that the
 * playback screen observes, with a loading flag raised while each query runs. queryTrail only
 * starts a request. getTrailList and getIsLoading return the same field objects each time, so
 * observers can be attached before or after a query.
 */
package cn.zalvotec.map.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.support.annotation.NonNull;

import cn.zalvotec.base.bean.TrackModel;
import cn.zalvotec.base.network.AndroidSchedulers;
import cn.zalvotec.map.data.MapRepository;
import cn.zalvotec.map.data.remote.request.TrackRequestModel;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Track playback: each query's answer goes to the same LiveData, with a loading flag around it.
 */
public class TrailReplayViewModel extends ViewModel {
    private final MapRepository mRepository;
    private final MutableLiveData<TrackModel> mTrailList = new MutableLiveData<>();
    private final MutableLiveData<Boolean> mIsLoading = new MutableLiveData<>();

    public TrailReplayViewModel(MapRepository repository) {
        mRepository = repository;
    }

    public LiveData<TrackModel> getTrailList() {
        return mTrailList;
    }

    public LiveData<Boolean> getIsLoading() {
        return mIsLoading;
    }

    public void queryTrail(TrackRequestModel model) {
        // The flag is set true here and false on both outcomes. With overlapping queries the first
        // to finish clears it, and the LiveData keeps the last answer to arrive.
        mIsLoading.setValue(true);
        mRepository.queryTrail(model)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<TrackModel>() {
                    @Override
                    public void accept(TrackModel trackModel) {
                        mIsLoading.setValue(false);
                        mTrailList.setValue(trackModel);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        mIsLoading.setValue(false);
                        // A failure posts an empty TrackModel, the same value
                        // TrackRequest.onRequestError returns, so the screen treats both the same
                        // way.
                        mTrailList.setValue(new TrackModel());
                    }
                });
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
            return (T) new TrailReplayViewModel(mRepository);
        }
    }
}
