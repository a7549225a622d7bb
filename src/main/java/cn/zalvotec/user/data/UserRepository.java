/*
 * Keeps the logged-in user and the list of saved accounts in shared preferences as Gson JSON.
 * login sends the account and password and, when the answer is Code 1 with data, stores the
 * returned user with that password and moves the account to the end of the saved list. The login
 * user and token live in SPUtil under key_user and key_token, with the token also copied to
 * User.sToken; the saved accounts live in the private user_accounts file under "list". The static
 * methods handle only the login user, and the instance ones the account list.
 */
package cn.zalvotec.user.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.user.data.local.entiry.UserBean;
import cn.zalvotec.user.data.remote.LoginRequest;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The login user (SP key_user, with its password for the next auto-login), its token (SP key_token
 * and User.sToken) and the saved accounts of the login popup, oldest first.
 */
public class UserRepository {

    private static final Gson GSON = new Gson();
    private final SharedPreferences mAccounts;

    public UserRepository(Context context) {
        // The account list has its own preferences file, apart from the SPUtil store used for the
        // login user.
        mAccounts = context.getSharedPreferences("user_accounts", Context.MODE_PRIVATE);
    }

    /**
     * Logs in with the account and password of user; on success keeps the user and saves the account.
     */
    public Observable<BaseModel<User>> login(final User user) {
        return new LoginRequest().addParams("Account", user.UserAccount).addParams("Password", user.Password).request()
                .doOnNext(new Consumer<BaseModel<User>>() {
                    @Override
                    public void accept(BaseModel<User> model) throws Exception {
                        if (model.Code == 1 && model.Data != null) {
                            // The stored user gets the password that was sent, so a later
                            // auto-login can reuse it.
                            model.Data.Password = user.Password;
                            saveLogin(model.Data);
                        }
                    }
                });
    }

    public void saveLogin(User user) {
        // The login user is stored first, then the account list is rewritten.
        saveLoginUser(user);
        List<UserBean> list = getUserList();
        // Removing any matching entry before adding keeps each account once and puts the newest at
        // the end: with [a, B], saving b leaves [a, b].
        remove(list, user.UserAccount);
        list.add(new UserBean(user.UserAccount, user.Password, String.valueOf(user.UserId), user.AccountType));
        mAccounts.edit().putString("list", GSON.toJson(list)).apply();
    }

    public List<UserBean> getUserList() {
        // When nothing is stored, the default "[]" gives an empty list, so callers always get a
        // list they can change.
        return GSON.fromJson(mAccounts.getString("list", "[]"), new TypeToken<List<UserBean>>() {
        }.getType());
    }

    public void deleteUser(UserBean bean) {
        List<UserBean> list = getUserList();
        remove(list, bean.account);
        mAccounts.edit().putString("list", GSON.toJson(list)).apply();
    }

    private static void remove(List<UserBean> list, String account) {
        for (Iterator<UserBean> it = list.iterator(); it.hasNext(); ) {
            // Matching ignores case, so "Abc" and "abc" count as one account.
            if (it.next().account.equalsIgnoreCase(account)) {
                it.remove();
            }
        }
    }

    public static User getLoginUser() {
        String json = SPUtil.getString("key_user", "");
        // An empty string, as written by clearLoginUser, means no login user and returns null.
        return TextUtils.isEmpty(json) ? null : GSON.fromJson(json, User.class);
    }

    public static void saveLoginUser(User user) {
        SPUtil.putString("key_user", GSON.toJson(user));
        // The token goes both to preferences and to the static User.sToken, so both stay the same.
        SPUtil.putString("key_token", user.Token);
        User.sToken = user.Token;
    }

    public static void clearLoginUser() {
        // Empty strings rather than removed keys; getLoginUser treats the empty value as no user.
        SPUtil.putString("key_user", "");
        SPUtil.putString("key_token", "");
        User.sToken = "";
    }
}
