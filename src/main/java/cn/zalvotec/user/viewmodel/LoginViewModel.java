/*
 * Holds the login screen's state: the login answer, whether a login is running, and the saved
 * accounts for the account popup. login sends ComponentUser.sUser through the repository on the io
 * scheduler and posts the answer on the main thread; a thrown error becomes an answer with Code
 * -1. getUserList and deleteUser reload the list from the repository every time, so the popup
 * always shows what is stored.
 */
package cn.zalvotec.user.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.Toast;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.network.AndroidSchedulers;
import cn.zalvotec.user.ComponentUser;
import cn.zalvotec.user.data.UserRepository;
import cn.zalvotec.user.data.local.entiry.UserBean;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * The login screen's state: the login answer, whether a login is under way, the saved accounts.
 */
public class LoginViewModel extends ViewModel {

    private final UserRepository mRepository;
    private final MutableLiveData<BaseModel<User>> mLoginResult = new MutableLiveData<>();
    private final MutableLiveData<Boolean> mLoading = new MutableLiveData<>();
    private final MutableLiveData<List<UserBean>> mUserList = new MutableLiveData<>();

    /**
     * Package-private, so code outside this package gets instances only through Factory.
     */
    LoginViewModel(UserRepository repository) {
        mRepository = repository;
        // Starts at false so an observer gets a value before any login runs.
        mLoading.setValue(false);
    }

    public LiveData<BaseModel<User>> loginResult() {
        return mLoginResult;
    }

    public LiveData<Boolean> isLoading() {
        return mLoading;
    }

    public LiveData<List<UserBean>> getUserList() {
        // Re-read from preferences on every call rather than cached.
        mUserList.setValue(mRepository.getUserList());
        return mUserList;
    }

    /**
     * Logs in with ComponentUser.sUser; a refused login shows the server's message.
     */
    public void login(final Context context) {
        mLoading.setValue(true);
        // ComponentUser.sUser must be set before this call; the repository reads its account and
        // password at once.
        mRepository.login(ComponentUser.sUser)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseModel<User>>() {
                    @Override
                    public void accept(BaseModel<User> model) throws Exception {
                        mLoading.setValue(false);
                        // A toast only for a refused login that has a message; the answer is
                        // posted either way, so the observer decides what comes next.
                        if (model.Code != 1 && !TextUtils.isEmpty(model.Message)) {
                            Toast.makeText(context, model.Message, Toast.LENGTH_SHORT).show();
                        }
                        mLoginResult.setValue(model);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mLoading.setValue(false);
                        // A thrown error becomes a Code -1 answer, so observers handle success,
                        // refusal and failure on one path; its Message can be null.
                        BaseModel<User> model = new BaseModel<>();
                        model.Code = -1;
                        model.Message = throwable.getMessage();
                        mLoginResult.setValue(model);
                    }
                });
    }

    public void deleteUser(UserBean bean) {
        mRepository.deleteUser(bean);
        // Reloaded after the delete so the popup's list matches what is stored.
        mUserList.setValue(mRepository.getUserList());
    }

    public static class Factory implements ViewModelProvider.Factory {
        private final UserRepository mRepository;

        public Factory(UserRepository repository) {
            mRepository = repository;
        }

        @NonNull
        @Override
        @SuppressWarnings("unchecked")
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // Every requested class gets a LoginViewModel built with this factory's repository.
            return (T) new LoginViewModel(mRepository);
        }
    }
}
