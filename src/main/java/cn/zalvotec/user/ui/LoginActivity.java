/*
 * Drives the login screen: it prefills account and password from stored accounts, lets the user
 * pick or delete a saved account from a popup, fills the account from a camera scan, toggles
 * password visibility and picks a language/server entry, then submits the credentials through
 * LoginViewModel. onCreate must run initData before initView, because initView indexes ipList, and
 * it runs subscribeUI last so the observers write into views that already exist. A successful
 * login result picks a main-page component from the "IC" value in the user's ExtraData, opens it
 * at most once and finishes this activity. initView also sets NetRequest's base URL as a side
 * effect.
 */
package cn.zalvotec.user.ui;

import android.Manifest;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.network.NetRequest;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.base.utils.MultilingualUtil;
import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.base.utils.ToastHelper;
import cn.zalvotec.base.widget.dialog.DialogSimple;
import cn.zalvotec.user.ComponentUser;
import cn.zalvotec.user.R;
import cn.zalvotec.user.data.UserRepository;
import cn.zalvotec.user.data.local.entiry.UserBean;
import cn.zalvotec.user.viewmodel.LoginViewModel;
import cn.zalvotec.user.widget.PopupAccountList;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponentCallback;
import com.dssaw.permission.DuPermission;
import com.dssaw.permission.PermissionCallback;
import com.dssaw.permission.bean.PermissionBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * @desc 登录页面
 *
 */

public class LoginActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, AdapterView.OnItemClickListener, PopupAccountList.OnPopItemClickListener {
    private EditText mAccountView;
    private View mIvCleanAccount;
    private View mIvCleanPsw;
    private EditText mPasswordView;
    private PopupAccountList mAccountList;
    /**
     * Saved accounts in the same order as the popup, so popup positions index this list directly;
     * it is also the lookup table for filling the password when the typed account matches.
     */
    private List<UserBean> mAccountPasswordList = new ArrayList<>();
    private LoginViewModel mLoginViewModel;
    /**
     * One-shot flag so a repeated successful result does not open a second main page.
     */
    private boolean mCanOpenMainPage = true;
    private TextView mTvSelectIp;
    /**
     * Display labels filled by initData; the stored "ip_selected" value is an index into this
     * list.
     */
    private List<String> ipList = new ArrayList<>();

    @Override
    protected boolean enableSliding() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initData();
        initView();
        // The checkbox gets a checked-change listener and every other id gets this activity as
        // click listener; see addListener.
        addListener(R.id.tv_login, R.id.iv_pop, R.id.cb_password_visible, R.id.tv_i_try_to_use, R.id.iv_clean_account, R.id.iv_clean_psw, R.id.tv_select_ip, R.id.iv_qrcode);
        subscribeUI();
    }

    private void checkCameraPermission() {
        // Requests the camera permission with a rationale dialog whose text is formatted with the
        // app name; on grant the scanner opens, and on denial nothing happens here.
        DuPermission.with(this).permissions(Manifest.permission.CAMERA)
                .showDialog(true).modifyDialogMsg(String.format(Locale.ENGLISH, getString(R.string.user_camera), getString(R.string.app_name))).request(new PermissionCallback() {
            @Override
            public void hasPermission() {
                openCamera();
            }

            @Override
            public void noPermissions(List<PermissionBean> deniedList, List<PermissionBean> foreverDeniedList) {

            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Handles results that arrive through the platform callback. An empty grantResults, as
        // from a cancelled request, takes the denied branch, which shows a dialog whose button
        // opens the system settings screen.
        switch (requestCode) {
            case 1://REQUEST_CAMERA
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                } else {
                    new DialogSimple(this).setTitle(getString(R.string.user_permission_location_rationale)).setMessage(getString(R.string.user_permission_location_rationale_again)).setPositiveButton(R.string.user_confirm, new DialogSimple.OnClickListener() {
                        @Override
                        public void onClick() {
                            Intent intent = new Intent(Settings.ACTION_SETTINGS);
                            startActivity(intent);
                        }
                    }).show();
                }
                break;
        }
    }

    private void openCamera() {
        // Calls the camera component asynchronously, with the result delivered on the main thread
        // and the call cancelled if this activity is destroyed.
        CC.obtainBuilder("component_camera").cancelOnDestroyWith(this)
                .setActionName("camera_capture")
                .build().callAsyncCallbackOnMainThread(new IComponentCallback() {
            @Override
            public void onResult(CC cc, CCResult result) {
                if (result.isSuccess()) {
                    Object scanCode = result.getDataItem("camera_key_scan_code_value");
                    if (scanCode != null) {
                        // Setting the account runs the account watcher, which may fill a saved
                        // password; the next line clears it, so a scanned account never arrives
                        // with a stored password.
                        String accountCode = scanCode.toString();
                        mAccountView.setText(accountCode);
                        mPasswordView.setText("");
                    }
                }
            }
        });
    }

    private void initView() {
        // The try-it button is hidden, so its click branch runs only if something shows the button
        // again.
        findViewById(R.id.tv_i_try_to_use).setVisibility(View.GONE);
        mAccountView = findViewById(R.id.et_account);
        mPasswordView = findViewById(R.id.password);
        mIvCleanAccount = findViewById(R.id.iv_clean_account);
        mIvCleanPsw = findViewById(R.id.iv_clean_psw);
        mAccountList = new PopupAccountList(this, this);
        mAccountList.setOnPopItemClickListener(this);
        mAccountView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clears the password first, then copies the password of each saved account that
                // matches case-insensitively, so with duplicate matches the last one in the list
                // wins. Typing "Bob" when "bob" is saved fills bob's password.
                mPasswordView.setText("");
                for (UserBean bean : mAccountPasswordList) {
                    if (bean.account.equalsIgnoreCase(s.toString())) {
                        mPasswordView.setText(bean.password);
                    }
                }
                // The clear icon shows only when the field has text and focus, so programmatic
                // text changes in an unfocused field keep it hidden.
                if (s.length() > 0 && mAccountView.isFocused()) {
                    mIvCleanAccount.setVisibility(View.VISIBLE);
                } else {
                    mIvCleanAccount.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mPasswordView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0 && mPasswordView.isFocused()) {
                    mIvCleanPsw.setVisibility(View.VISIBLE);
                } else {
                    mIvCleanPsw.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The focus listeners complement the watchers: the icon follows focus changes even when
        // the text does not change.
        mAccountView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String textAccount = mAccountView.getText().toString();
                if (hasFocus && !textAccount.isEmpty()) {
                    mIvCleanAccount.setVisibility(View.VISIBLE);
                } else {
                    mIvCleanAccount.setVisibility(View.GONE);
                }
            }
        });

        mPasswordView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String textPsw = mPasswordView.getText().toString();
                if (hasFocus && !textPsw.isEmpty()) {
                    mIvCleanPsw.setVisibility(View.VISIBLE);
                } else {
                    mIvCleanPsw.setVisibility(View.GONE);
                }
            }
        });

        mTvSelectIp = findViewById(R.id.tv_select_ip);
        // With the 17 labels from initData, the default is 16, the last entry. When the stored
        // value equals that default, it is replaced by the position in
        // MultilingualUtil.languageModelList whose abbreviation, with "_" turned into "-", equals
        // the URL language; if none matches it stays 16.
        int ipIndex = SPUtil.getInt("ip_selected", ipList.size() - 1);
        if (ipIndex == ipList.size() - 1) {
            for (int i = 0; i < MultilingualUtil.languageModelList.size(); i++) {
                LogUtil.e(MultilingualUtil.languageModelList.get(i).mAbbreviation.replace("_", "-") + " " + MultilingualUtil.getURLLanguage() + " " + Locale.getDefault().toString());
                if (MultilingualUtil.languageModelList.get(i).mAbbreviation.replace("_", "-").equals(MultilingualUtil.getURLLanguage())) {
                    ipIndex = i;
                    break;
                }
            }
        }
        // Only index 1 selects the first base URL; every other index, including the default,
        // selects the second.
        if (ipIndex == 1) {
            NetRequest.sBaseUrl = "http://webapi.cn.gps-service.example/";
        } else {
            NetRequest.sBaseUrl = "http://webapi.com.gps-service.example/";
        }
        // The label is the chosen entry followed by "IP".
        mTvSelectIp.setText(ipList.get(ipIndex) + "IP");
    }

    private void subscribeUI() {
        // The factory gives the view model a repository built on the application context, not on
        // the activity.
        LoginViewModel.Factory factory = new LoginViewModel.Factory(new UserRepository(getApplicationContext()));
        mLoginViewModel = ViewModelProviders.of(this, factory).get(LoginViewModel.class);
        mLoginViewModel.loginResult().observe(this, new Observer<BaseModel<User>>() {
            @Override
            public void onChanged(@Nullable BaseModel<User> responseUser) {
                if (null != responseUser) {
                    if (null != responseUser && responseUser.Code == 1) {
                        LogUtil.e("登录成功，跳转主页");
                        // Both successful paths end in finish(), but only the first result opens a
                        // main page.
                        if (mCanOpenMainPage) {
                            mCanOpenMainPage = false;
                            String ic = "";
                            // ic stays "" when ExtraData is empty or "{}", when it lacks "IC"
                            // (optString returns ""), or when it fails to parse, and "" falls to
                            // the default branch. Example: ExtraData {"IC":"17"} gives ic "17" and
                            // opens the shouhu component.
                            if (TextUtils.isEmpty(responseUser.Data.ExtraData) || responseUser.Data.ExtraData.equals("{}")) {

                            } else {
                                try {
                                    JSONObject object = new JSONObject(responseUser.Data.ExtraData);
                                    ic = object.optString("IC");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            switch (ic) {
                                case "4":
                                    CC.obtainBuilder("component_qiweishi")
                                            .setActionName("qiweishi_open_main_page")
                                            .addParam("is_auto_login", false)
                                            .build()
                                            .call();
                                    break;
                                case "5":
                                case "6":
                                case "17":
                                    CC.obtainBuilder("component_shouhu")
                                            .setActionName("shouhu_open_main_page")
                                            .addParam("is_auto_login", false)
                                            .build()
                                            .call();
                                    break;
                                default:
                                    CC.obtainBuilder("component_app")
                                            .setActionName("app_open_main")
                                            .addParam("is_auto_login", false)
                                            .build()
                                            .call();
                                    break;
                            }

                        }
                        finish();
                    } else {
                        ToastHelper.showToast(getString(R.string.user_login_fail_text));
                    }
                }
            }
        });
        mLoginViewModel.isLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean loading) {
                // Shows or hides the loading dialog held by the base activity.
                if (loading) {
                    mLoadingDialog.show();
                } else {
                    mLoadingDialog.dismiss();
                }
            }
        });
        mLoginViewModel.getUserList().observe(this, new Observer<List<UserBean>>() {
            @Override
            public void onChanged(@Nullable List<UserBean> beans) {
                // Cleared even when the new list is null or empty, so autofill then finds nothing,
                // while the popup keeps its previous data.
                mAccountPasswordList.clear();
                if (null != beans && beans.size() > 0) {
                    // Reverses the emitted list in place, then gives that same order to the popup
                    // and to mAccountPasswordList so their positions line up. The first entry
                    // after reversal prefills both fields, with the cursor at the end of the
                    // account.
                    Collections.reverse(beans);
                    mAccountList.setData(beans);
                    mAccountPasswordList.addAll(beans);
                    UserBean bean = beans.get(0);
                    mAccountView.setText(bean.account);
                    mAccountView.setSelection(bean.account.length());
                    mPasswordView.setText(bean.password);
                }
            }
        });
    }

    @Override
    public void addListener(int... ids) {
        // The visibility checkbox needs OnCheckedChangeListener rather than a click listener;
        // every other id is wired to onClick.
        for (int id : ids) {
            if (id == R.id.cb_password_visible) {
                CheckBox checkBox = findViewById(R.id.cb_password_visible);
                checkBox.setOnCheckedChangeListener(this);
            } else {
                findViewById(id).setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Resource ids of a library module are not constants, so no switch here
        int viewId = v.getId();
        if (viewId == R.id.tv_select_ip) {
            Intent intent = new Intent(this, ChangeIPActivity.class);
            // Request code 1011 is matched in onActivityResult to refresh the label.
            startActivityForResult(intent, 1011);

        } else if (viewId == R.id.tv_login) {
            String username = String.valueOf(mAccountView.getText());
            // An empty account or password stops here with a toast; otherwise the credentials are
            // handed over through the static ComponentUser.sUser before login is called.
            if (username.isEmpty()) {
                ToastHelper.showToast(getResources().getString(R.string.toast_username_cannot_be_null));
                return;
            }
            String password = String.valueOf(mPasswordView.getText());
            if (password.isEmpty()) {
                ToastHelper.showToast(getResources().getString(R.string.toast_psw_cannot_be_null));
                return;
            }
            ComponentUser.sUser = new User(username, password);
            mLoginViewModel.login(this);
        } else if (viewId == R.id.iv_pop) {
            // Closes the keyboard before showing the saved-account popup anchored to the account
            // field.
            closeKeyboard();
            mAccountList.showPopup(mAccountView);
        } else if (viewId == R.id.tv_i_try_to_use) {
            // Sets a fixed account pair and logs in through the same view model call as the login
            // button.
            ComponentUser.sUser = new User("demoaccount", "YOUR_DEMO_PASSWORD");
            mLoginViewModel.login(this);
        } else if (viewId == R.id.iv_qrcode) {
            checkCameraPermission();
        } else if (viewId == R.id.iv_clean_account) {
            mAccountView.setText("");
        } else if (viewId == R.id.iv_clean_psw) {
            mPasswordView.setText("");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result refreshes the label; the stored index is reread with default 0, and
        // the base URL set in initView is not recomputed here.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1011:
                    int ipIndex = SPUtil.getInt("ip_selected", 0);
                    mTvSelectIp.setText(ipList.get(ipIndex) + "IP");
                    break;
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            //显示密码
            mPasswordView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            // In both branches the cursor is moved back to the end of the password after the input
            // type changes.
            Editable spanText = mPasswordView.getText();
            Selection.setSelection(spanText, spanText.length());
        } else {
            //隐藏密码
            mPasswordView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            Editable spanText = mPasswordView.getText();
            Selection.setSelection(spanText, spanText.length());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes mAccountPasswordList, which holds the popup's order. Setting the
        // account already fills the password through the watcher; the password is set again
        // explicitly, then focus moves to it with the cursor at its end.
        mAccountView.setText(mAccountPasswordList.get(position).account);
        mPasswordView.setText(mAccountPasswordList.get(position).password);
        mPasswordView.requestFocus();
        mPasswordView.setSelection(mPasswordView.getText().toString().length());
        mAccountList.dismiss();
    }

    @Override
    public void onPopItemClick(int position) {
        // Deletes the saved account at this position through the view model and clears both
        // fields.
        mLoginViewModel.deleteUser(mAccountPasswordList.get(position));
        mAccountView.setText("");
        mPasswordView.setText("");
    }

    @Override
    protected void onDestroy() {
        // The keyboard is closed before the base class teardown runs.
        closeKeyboard();
        super.onDestroy();
    }

    private void initData() {
        // Order matters: indexes into this list are stored as "ip_selected" and compared with
        // positions in MultilingualUtil.languageModelList, and the last entry, at index 16, is the
        // default in initView.
        ipList.add(getString(R.string.user_language_ar));
        ipList.add(getString(R.string.user_language_zh));
        ipList.add(getString(R.string.user_language_hk));
        ipList.add(getString(R.string.user_language_en));
        ipList.add(getString(R.string.user_language_fr));
        ipList.add(getString(R.string.user_language_de));
        ipList.add(getString(R.string.user_language_hi));
        ipList.add(getString(R.string.user_language_id));
        ipList.add(getString(R.string.user_language_ja));
        ipList.add(getString(R.string.user_language_ko));
        ipList.add(getString(R.string.user_language_fa));
        ipList.add(getString(R.string.user_language_pt));
        ipList.add(getString(R.string.user_language_ru));
        ipList.add(getString(R.string.user_language_es));
        ipList.add(getString(R.string.user_language_th));
        ipList.add(getString(R.string.user_language_vi));
        ipList.add(getString(R.string.user_language_other));
    }
}
