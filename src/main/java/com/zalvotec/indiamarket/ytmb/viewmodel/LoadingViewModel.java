package com.zalvotec.indiamarket.ytmb.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import cn.zalvotec.base.network.AndroidSchedulers;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

/**
 * Runs server calls off the main thread and posts each answer to its LiveData, with a loading
 * flag that is true while any call runs.
 */
abstract class LoadingViewModel extends ViewModel {
    private final MutableLiveData<Boolean> mIsLoading = new MutableLiveData<>();
    private final CompositeDisposable mCalls = new CompositeDisposable();
    private int mRunning;

    public LiveData<Boolean> getIsLoading() {
        return mIsLoading;
    }

    /** Posts the answer, or what onError makes of a failure, to into. */
    <T, R> MutableLiveData<R> load(Observable<T> call, final MutableLiveData<R> into, final Function<T, R> map, final Function<Throwable, R> onError) {
        mIsLoading.setValue(++mRunning > 0);
        mCalls.add(call.map(map).onErrorReturn(onError).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(r -> {
                    mIsLoading.setValue(--mRunning > 0);
                    into.setValue(r);
                }));
        return into;
    }

    @Override
    protected void onCleared() {
        mCalls.clear();
    }
}
