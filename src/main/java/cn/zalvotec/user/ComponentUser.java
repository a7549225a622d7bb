/*
 * Answers the CC component calls named component_user by action name. Actions with an immediate
 * answer send their result and return false; the auto-login sends its result later from an RxJava
 * callback and returns true. Opening the login screen and logging out fall through to the plain
 * success at the end. The stored login user is read and cleared through UserRepository's static
 * methods, and the static sUser is shared with the login screen.
 */
package cn.zalvotec.user;

import android.content.Context;
import android.content.Intent;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.bean.User;
import cn.zalvotec.user.data.UserRepository;
import cn.zalvotec.user.data.remote.LoginOutRequest;
import cn.zalvotec.user.ui.LoginActivity;
import cn.zalvotec.user.ui.MainFragment;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Component registered as component_user: the login user, the login screen, the auto-login, the
 * logout and the Mine tab's fragment.
 */
public class ComponentUser implements IComponent {
    /**
     * The account and password of the login under way (set by LoginActivity).
     */
    public static User sUser;

    @Override
    public String getName() {
        return "component_user";
    }

    @Override
    public boolean onCall(final CC cc) {
        Context context = cc.getContext();
        switch (cc.getActionName()) {
            case "user_get_user":
                // The result is already sent here, so false tells CC not to wait for another one.
                CC.sendCCResult(cc.getCallId(), CCResult.success("user_key_user", UserRepository.getLoginUser()));
                return false;
            case "user_open_login":
                openLogin(context);
                break;
            case "user_login_without_interface_return":
                // Auto-login uses the stored user's account and password; with no stored user the
                // call fails at once.
                User user = UserRepository.getLoginUser();
                if (user == null) {
                    CC.sendCCResult(cc.getCallId(), CCResult.error("no stored user"));
                    return false;
                }
                // A fresh User carrying only account and password is sent; UserRepository.login
                // also stores the returned user and the account list on success. There is no
                // observeOn, so both callbacks, and so sendCCResult, run on an io thread.
                new UserRepository(context).login(new User(user.UserAccount, user.Password))
                        .subscribeOn(Schedulers.io())
                        .subscribe(new Consumer<BaseModel<User>>() {
                            @Override
                            public void accept(BaseModel<User> model) throws Exception {
                                CC.sendCCResult(cc.getCallId(), model.Code == 1
                                        ? CCResult.success("user_key_user", model.Data) : CCResult.error(model.Message));
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                CC.sendCCResult(cc.getCallId(), CCResult.error(String.valueOf(throwable.getMessage())));
                            }
                        });
                // True tells CC that the result comes later, from one of the two callbacks above.
                return true;
            case "user_logout":
                User loginUser = UserRepository.getLoginUser();
                if (loginUser != null) {
                    // The server logout is fire-and-forget: its answer and any error are ignored,
                    // and the local logout below goes ahead without waiting for it.
                    new LoginOutRequest().addParams("UserId", String.valueOf(loginUser.UserId)).request()
                            .subscribeOn(Schedulers.io())
                            .subscribe(new Consumer<String>() {
                                @Override
                                public void accept(String s) throws Exception {
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                }
                            });
                }
                // before the user is cleared: the msg component reads it to unbind the push
                CC.obtainBuilder("component_msg").setActionName("msg_stop_msg_service").setContext(context).build().call();
                // Cleared only after the msg component has been called, then the login screen is
                // opened.
                UserRepository.clearLoginUser();
                openLogin(context);
                break;
            case "user_get_main_fragment":
                MainFragment mainFragment = new MainFragment();
                // Type 0 is used when the caller passes no type.
                mainFragment.setType(cc.getParamItem("user_key_main_fragment_type", 0));
                CC.sendCCResult(cc.getCallId(), CCResult.success("user_key_main_fragment", mainFragment));
                return false;
        }
        // Reached by open-login and logout, and also by any unknown action name, which therefore
        // gets a success too.
        CC.sendCCResult(cc.getCallId(), CCResult.success());
        return false;
    }

    private void openLogin(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        // NEW_TASK lets the context be something other than an Activity, which startActivity
        // otherwise rejects.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
