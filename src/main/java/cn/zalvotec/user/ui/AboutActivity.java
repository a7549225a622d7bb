/*
 * Shows the about screen, with the app version, a check-update button and links to the agreement
 * and privacy pages. onCreate reads the ZH_EDITION flag from manifest metadata before initView
 * runs, because both the version text and the button's behaviour depend on it. With the flag set,
 * the button calls the update component. Without it, the button opens the store listing through
 * rateNow. The two link views open the web component with a title and a fixed address.
 */
package cn.zalvotec.user.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.utils.UmengStatisticUtil;
import cn.zalvotec.user.R;

import com.billy.cc.core.component.CC;

/**
 * 关于和版本更新页面
 */
public class AboutActivity extends BaseActivity {

    // 单纯做是否为中文版本
    private boolean mZHEdition;
    /**
     * This default stays on screen if the package lookup in initView fails.
     */
    private String  mCurrentVersion = "V1.0.0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_activity_about);

        // A missing package entry or an absent flag both leave the page in non-Chinese-edition
        // behaviour.
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            mZHEdition = appInfo.metaData.getBoolean("ZH_EDITION", false);
        } catch (PackageManager.NameNotFoundException e) {
            mZHEdition = false;
            e.printStackTrace();
        }

        initView();

        addListener(R.id.rl_return, R.id.btn_check_version, R.id.tv_agreement, R.id.tv_policy);
    }

    private void initView() {
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(getString(R.string.about));

        PackageManager packageManager = getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            // The version code is appended only for the Chinese edition. For example, versionName
            // 2.3.1 with versionCode 45 gives V2.3.1(45), and otherwise V2.3.1.
            mCurrentVersion = "V" + packageInfo.versionName + (mZHEdition ? "(" + packageInfo.versionCode + ")" : "");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        TextView tvVersion = findViewById(R.id.tv_version_number);
        tvVersion.setText(mCurrentVersion);
        TextView tv_agreement = findViewById(R.id.tv_agreement);
        TextView tv_policy = findViewById(R.id.tv_policy);

        // setFlags replaces every paint flag, so anti-aliasing has to be switched back on
        // afterwards. The policy link repeats the same order.
        tv_agreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_agreement.getPaint().setAntiAlias(true);

        tv_policy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_policy.getPaint().setAntiAlias(true);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        String language = getResources().getConfiguration().locale.getLanguage();
        boolean hasChinese = language.contains("zh");
        if (id == R.id.rl_return) {
            finish();
        } else if (id == R.id.btn_check_version) {
            if (mZHEdition) {
                // A tap while the loading dialog is showing does nothing, so presses during a
                // pending load start no further update call.
                if (mLoadingDialog.isShow()) {
                    return;
                }
                // 国内版本 检查更新
                CC.obtainBuilder("component_update")
                        .setActionName("update_check_and_update")
                        .setContext(this)
                        .build()
                        .call();
                // Records the tap as an analytics event after the update call has been issued.
                UmengStatisticUtil.setUmengOnEvent(this, "VKClickUpdateAppEvent", "点击查看新版本事件");
            } else {
                // 国外版本 跳转商店评分
                rateNow();
            }
        }
        else if (id == R.id.tv_agreement) {
            //注册协议
               String url = "http://rentcar-admin.example/#/marketing/richText/view?id=1420576514475184130";
                // Hands the title and the address to the web component, which shows the page. The
                // policy branch below does the same with its own title and address.
                CC.obtainBuilder("component_web")
                        .setActionName("web_show_url")
                        .addParam("web_key_title", getString(R.string.text_dialog_agreement))
                        .addParam("web_key_url", url)
                        .build()
                        .call();
            }
        else if (id == R.id.tv_policy) {
            //隐私政策协议
                String url="http://rentcar-admin.example/#/marketing/richText/view?id=1420578257921527809";

                CC.obtainBuilder("component_web")
                        .setActionName("web_show_url")
                        .addParam("web_key_title", getString(R.string.text_dialog_policy))
                        .addParam("web_key_url", url)
                        .build()
                        .call();

            }
        }

    /**
     * 跳转应用商店评分
     */
    public void rateNow() {
        // Tries the store app first, by its package name, and then the store's web page in any
        // browser. If neither resolves, nothing opens, and an ActivityNotFoundException is only
        // logged.
        try {
            Intent rateIntent = new Intent(Intent.ACTION_VIEW);
            rateIntent.setData(Uri.parse("market://details?id=" + getPackageName()));
            rateIntent.setPackage("com.android.vending");
            // resolveActivity returns null when no installed app handles the intent, which is why
            // the plain web fallback is built.
            if (rateIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(rateIntent);
            } else {
                rateIntent = new Intent(Intent.ACTION_VIEW);
                rateIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                if (rateIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(rateIntent);
                }
            }
        } catch (ActivityNotFoundException e) {
            Log.e("GoogleMarket", "GoogleMarket Intent not found");
        }
    }
}
