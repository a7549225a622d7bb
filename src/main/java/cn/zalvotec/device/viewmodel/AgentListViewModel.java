/*
 * Wraps DeviceRepository.getAgentList for a screen. Each call raises the loading flag, runs the
 * request on an io thread, then on the main thread lowers the flag and posts the result to
 * mAgentList. The Factory passes the repository in, because ViewModelProviders cannot build a
 * model that takes a constructor argument on its own.
 */
package cn.zalvotec.device.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.support.annotation.NonNull;

import cn.zalvotec.base.network.AndroidSchedulers;
import cn.zalvotec.device.data.DeviceRepository;
import cn.zalvotec.device.data.remote.model.AgentModel;

import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * getAgentList loads the tree again into the same LiveData, with fresh models each time; a
 * failure delivers an empty list.
 */
public class AgentListViewModel extends ViewModel {
    private final DeviceRepository mRepository;
    private final MutableLiveData<Boolean> mIsLoading = new MutableLiveData<>();
    private final MutableLiveData<List<AgentModel>> mAgentList = new MutableLiveData<>();

    public AgentListViewModel(DeviceRepository repository) {
        mRepository = repository;
    }

    public LiveData<Boolean> getIsLoading() {
        return mIsLoading;
    }

    public LiveData<List<AgentModel>> getAgentList(int agentId, String account) {
        // setValue must run on the main thread, so getAgentList has to be called from it.
        mIsLoading.setValue(true);
        mRepository.getAgentList(agentId, account)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    mIsLoading.setValue(false);
                    mAgentList.setValue(list);
                }, throwable -> {
                    mIsLoading.setValue(false);
                    mAgentList.setValue(new ArrayList<>());
                });
        // The LiveData is returned at once, before the reply arrives. An observer kept across
        // calls sees each new list in turn.
        return mAgentList;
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
            // Builds an AgentListViewModel whatever class is asked for, so this factory suits only
            // get(AgentListViewModel.class).
            return (T) new AgentListViewModel(mRepository);
        }
    }
}
