/*
 * Settings screen: a link to the language screen and a form to change the password. Submitting
 * checks that both fields are filled, sends the user id with the old and new passwords, and shows
 * the server's message; on Code 1 the new password is written into the stored login user and the
 * saved account list, and the screen closes.
 */
package cn.zalvotec.user.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.network.AndroidSchedulers;
import cn.zalvotec.base.utils.ToastHelper;
import cn.zalvotec.user.R;
import cn.zalvotec.user.data.UserRepository;
import cn.zalvotec.user.data.remote.ModifyPswRequest;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * 设置: the language, and the password change.
 */
public class MainSettingActivity extends BaseActivity {

    private EditText mEtOldPsw;
    private EditText mEtNewPsw;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_activity_main_setting);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.text_setting);
        mEtOldPsw = findViewById(R.id.et_old_psw);
        mEtNewPsw = findViewById(R.id.et_new_psw);
        // The return row, the language row and the submit button all go to onClick.
        addListener(R.id.rl_return, R.id.tv_language, R.id.btn_modify_psw);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_return) {
            finish();
        } else if (id == R.id.tv_language) {
            startActivity(new Intent(this, LanguageActivity.class));
        } else if (id == R.id.btn_modify_psw) {
            final String newPsw = mEtNewPsw.getText().toString();
            // Only emptiness is checked here, and one toast serves for either field being empty.
            if (mEtOldPsw.getText().length() == 0 || newPsw.isEmpty()) {
                ToastHelper.showToast(getString(R.string.toast_psw_cannot_be_null));
                return;
            }
            // The loading dialog stays up until one of the two callbacks below dismisses it.
            mLoadingDialog.show();
            new ModifyPswRequest().addParams("UserId", String.valueOf(mUser.UserId))
                    .addParams("OldPwd", mEtOldPsw.getText().toString()).addParams("NewPwd", newPsw).request()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<BaseModel>() {
                        @Override
                        public void accept(BaseModel baseModel) throws Exception {
                            mLoadingDialog.dismiss();
                            // The server's message is shown on success and on refusal alike.
                            ToastHelper.showToast(baseModel.Message);
                            if (baseModel.Code == 1) {
                                // the next auto-login and the saved account use the new password
                                mUser.Password = newPsw;
                                // saveLogin stores the login user and moves the account to the end
                                // of the saved list with the new password; the application context
                                // keeps this activity out of the repository.
                                new UserRepository(getApplicationContext()).saveLogin(mUser);
                                finish();
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            mLoadingDialog.dismiss();
                            // String.valueOf turns a null error message into the text "null".
                            ToastHelper.showToast(String.valueOf(throwable.getMessage()));
                        }
                    });
        }
    }
}
