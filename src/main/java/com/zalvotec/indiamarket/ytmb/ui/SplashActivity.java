/*
 * Entry screen that prepares global state and routes the user onward. onCreate restores the saved
 * token and picks the API base address. It exits early if it is not at the root of its task. It
 * shows the agreement dialog until the user has accepted it once; acceptance, or a stored earlier
 * acceptance, leads to startPage. startPage waits one second, then sends a first-run user to the
 * guide and a missing or test account to login. Any other user goes to a main page chosen by the
 * IC field of their extra data.
 */
package com.zalvotec.indiamarket.ytmb.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.view.View;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.network.NetRequest;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.base.utils.MultilingualUtil;
import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.base.widget.dialog.DialogSimple;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.zalvotec.indiamarket.ytmb.R;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Restores the saved token into the shared static field, or an empty string when none was
        // stored.
        User.sToken = SPUtil.getString("key_token", "");
        // -1 means no saved server choice, 1 selects the cn host, and any other saved value the
        // com host. With no choice the locale decides: zh_CN or zh_CN_#Hans picks the cn host, and
        // anything else, including zh_TW, picks the com host.
        int ipSelected = SPUtil.getInt("ip_selected", -1);

        if(ipSelected == 1) {
            NetRequest.sBaseUrl = "http://webapi.cn.tracking.example/";
        }else if(ipSelected == -1){
            if(Locale.getDefault().toString().equals("zh_CN_#Hans") || Locale.getDefault().toString().equals("zh_CN")){
                NetRequest.sBaseUrl = "http://webapi.cn.tracking.example/";
            }else {
                NetRequest.sBaseUrl = "http://webapi.com.tracking.example/";
            }
        }else{
            NetRequest.sBaseUrl = "http://webapi.com.tracking.example/";
        }

        // When this activity is not the root of its task, it closes at once; the token and base
        // address above have still been set.
        if (!isTaskRoot()) {
            finish();
            return;
        }
        CC.obtainBuilder("component_web").setActionName("web_init_webview").build().call();


        // The result is only logged; nothing here acts on it.
        boolean areNotificationsEnabled = NotificationManagerCompat.from(this).areNotificationsEnabled();
        LogUtil.e("areNotificationsEnabled " + areNotificationsEnabled);

        boolean is_agree = SPUtil.getBoolean("is_agree", false);
        String language = getResources().getConfiguration().locale.getLanguage();
        // The same strings serve as the clickable link text and as the title of the web page
        // opened for each.
        String agreement = getString(R.string.text_dialog_agreement);
        String policy = getString(R.string.text_dialog_policy);
        // Until the user agrees once, the dialog blocks startup. It cannot be dismissed by
        // touching outside, and disagreeing closes the splash. Agreeing stores is_agree, so later
        // launches call startPage directly.
        if (!is_agree) {
            new DialogSimple(this).setTitle(R.string.text_title_agreement_policy).setMessage(R.string.text_dialog_agreement_policy)
                    .setMessageTextSize(14)
                    .setAgreementClick(agreement, new DialogSimple.OnClickListener() {
                        @Override
                        public void onClick() {
                            language.contains("zh");
                            CC.obtainBuilder("component_web").setActionName("web_show_url").addParam("web_key_title", agreement)
                                    .addParam("web_key_url", "http://admin.agreements.example/#/marketing/richText/view?id=1420576514475184130").build().call();

                        }
                    }).setPolicyClick(policy, new DialogSimple.OnClickListener() {
                @Override
                public void onClick() {
                    language.contains("zh");
                    CC.obtainBuilder("component_web").setActionName("web_show_url").addParam("web_key_title", policy)
                            .addParam("web_key_url", "http://admin.agreements.example/#/marketing/richText/view?id=1420578257921527809").build().call();

                }
            }).setCanceledOnTouchOutside(false).setNegativeButton(R.string.text_dialog_disagree, new DialogSimple.OnClickListener() {
                @Override
                public void onClick() {
                    finish();
                }
            }).setPositiveButton(R.string.text_dialog_agree, new DialogSimple.OnClickListener() {
                @Override
                public void onClick() {
                    SPUtil.putBoolean("is_agree", true);
                    startPage();
                }
            }).show();
        } else {
            startPage();
        }

    }

    @Override
    protected boolean enableSliding() {
        return false;
    }

    @Override
    public void onClick(View v) {

    }



    private void startPage() {
        Handler handler;
        handler = new Handler(Looper.getMainLooper());
        // The routing runs one second later on the main looper, while the update check below runs
        // right away, before it.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                boolean is_first_run = SPUtil.getBoolean("is_first_run", true);
                // The flag defaults to true, so a fresh install where the key is absent goes to
                // the guide after the map type is set.
                if (is_first_run) {
                    //设置地图类型
                    String lan = Locale.getDefault().getLanguage();
                    if (lan.contains("zh")) {// 中文环境
                        MultilingualUtil.setMapType(1);
                    } else {// 非中文环境设置为谷歌
                        MultilingualUtil.setMapType(4);
                    }
                    Intent intent = new Intent(SplashActivity.this, GuideActivity.class);
                    startActivity(intent);
                } else {
                    CCResult result = CC.obtainBuilder("component_user").setActionName("user_get_user").build().call();
                    User user = result.getDataItem("user_key_user");
                    // Login is required when the user component returns no user, when the user has
                    // no account, or when the account is the built-in test name, compared without
                    // case.
                    if (user == null || user.UserAccount == null || "electrombiletest".equalsIgnoreCase(user.UserAccount)) {
                        CC.obtainBuilder("component_user").setActionName("user_open_login").build().call();
                    } else {
                        String ic = "";
                        // ic stays empty when ExtraData is empty, is exactly {}, or is malformed
                        // JSON; optString also gives an empty string when there is no IC key.
                        if (TextUtils.isEmpty(user.ExtraData) || user.ExtraData.equals("{}")) {
                        } else {

                                try {
                                    ic = new JSONObject(user.ExtraData).optString("IC");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                        }

                        // String switch on IC: 4 opens one component's main page, and 5, 6 and 17
                        // share another. Anything else, including an empty ic, opens MainActivity,
                        // which treats its missing is_auto_login extra as true.
                        switch (ic) {
                            case "4":// 启维仕的固
                                CC.obtainBuilder("component_qiweishi").setActionName("qiweishi_open_main_page")
                                        .addParam("is_auto_login", true).build().call();
                                break;
                            case "5":// 守护的固
                            case "6":// 守护的模
                            case "17":
                                CC.obtainBuilder("component_shouhu").setActionName("shouhu_open_main_page")
                                        .addParam("is_auto_login", true).build().call();
                                break;
                            default:
                                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                                startActivity(intent);
                                break;
                        }
                    }
                }
                // Every branch ends here, so the splash leaves the back stack once routing is
                // done.
                finish();
            }
        }, 1000);

        CC.obtainBuilder("component_update")
                .setActionName("update_check_and_update")
                .addParam("update_key_auto_check", true)
                .build().call();
    }
}
