/*
 * Lets the user switch the app language from the shared list in MultilingualUtil. initView marks
 * the stored language as selected and binds the list. A tap on another language saves its
 * abbreviation, applies its locale to the resources, closes every activity and reopens a main
 * page. Which main page opens depends on the IC value inside the current user's ExtraData JSON.
 * The preference current_language_sp, which defaults to en_US, is the shared state read both when
 * the screen opens and on each tap.
 */
package cn.zalvotec.user.ui;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.bean.LanguageModel;
import cn.zalvotec.base.utils.MultilingualUtil;
import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.user.R;
import cn.zalvotec.user.adapter.LanguageAdapter;

import com.billy.cc.core.component.CC;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 切换语言
 */
public class LanguageActivity extends BaseActivity {

    private RecyclerView mRvLanguageList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);
        initView();
        addListener(R.id.rl_return);
    }

    private void initView() {
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(R.string.user_language_change);
        // Falls back to en_US when nothing is saved. Only the first matching model is flagged, and
        // the flag is set on the objects of the shared list itself.
        String currentLanguage = SPUtil.getString("current_language_sp",
                                                              "en_US");
        for (LanguageModel languageModel : MultilingualUtil.languageModelList) {
            if (languageModel.mAbbreviation.equals(currentLanguage)) {
                languageModel.mSelected = true;
                break;
            }
        }

        mRvLanguageList = findViewById(R.id.rv_language_list);
        mRvLanguageList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        LanguageAdapter languageAdapter = new LanguageAdapter(this, MultilingualUtil.languageModelList);
        mRvLanguageList.setAdapter(languageAdapter);
        languageAdapter.setOnItemClickListener(new LanguageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(LanguageModel languageModel) {
                String currentLanguage = SPUtil.getString("current_language_sp",
                                                                      "en_US");
                // Tapping the language already in use returns at once, so the activities are not
                // torn down when nothing changes.
                if(languageModel.mAbbreviation.equals(currentLanguage)){
                    return;
                }

                //修改语言
                mLoadingDialog.show();
                // Clears the old selection before the new abbreviation is saved, because the match
                // relies on the value still held in preferences.
                for (LanguageModel previousModel : MultilingualUtil.languageModelList) {
                    if (previousModel.mAbbreviation.equals(currentLanguage)) {
                        previousModel.mSelected = false;
                        break;
                    }
                }
                SPUtil.putString("current_language_sp", languageModel.mAbbreviation);
                Resources resources = getResources();
                DisplayMetrics dm = resources.getDisplayMetrics();
                Configuration config = resources.getConfiguration();
                // Writes the locale into the live configuration and applies it through
                // updateConfiguration, so resources loaded by the reopened screens use the new
                // language.
                config.locale = languageModel.mLocale;
                resources.updateConfiguration(config, dm);
                // All open activities are closed so that none keeps text in the old language. The
                // main page is then started fresh below.
                BaseActivity.finishAll();

                // ic stays empty when ExtraData is empty, exactly {}, or not valid JSON, and such
                // users fall through to the default branch.
                String ic = "";
                if (!TextUtils.isEmpty(mUser.ExtraData) && !mUser.ExtraData.equals("{}")) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(mUser.ExtraData);
                        ic = jsonObject.optString("IC");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // IC 5 or 6 opens the shouhu main page without auto login, and 17 opens it with
                // auto login. IC 4 opens the qiweishi page. Any other value, including empty,
                // opens the app's main page.
                switch (ic) {
                    case "5":
                    case "6":
                        CC.obtainBuilder("component_shouhu")
                                .setActionName("shouhu_open_main_page")
                                .addParam("is_auto_login", false)
                                .build()
                                .call();
                        break;
                    case "17":
                        CC.obtainBuilder("component_shouhu")
                                .setActionName("shouhu_open_main_page")
                                .addParam("is_auto_login", true)
                                .build()
                                .call();
                        break;
                    case "4":
                        CC.obtainBuilder("component_qiweishi")
                                .setActionName("qiweishi_open_main_page")
                                .addParam("is_auto_login", false)
                                .build()
                                .call();
                        break;
                    default:
                        CC.obtainBuilder("component_app").setActionName("app_open_main")
                                .addParam("is_auto_login", false)
                                .build()
                                .call();
                        break;
                }
                // The dialog is dismissed and this screen is finished only after the component
                // call has been made.
                mLoadingDialog.dismiss();
                finish();
            }
        });

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.rl_return) {
            finish();
        }
    }
}
