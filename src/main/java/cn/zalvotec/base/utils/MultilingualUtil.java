package cn.zalvotec.base.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

import cn.zalvotec.base.R;
import cn.zalvotec.base.bean.LanguageModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Language and map-type settings kept through SPUtil, so SPUtil.init must run before any of these
 * methods.
 */
public class MultilingualUtil {





    /**
     * 从本地存储获取默认地图类型
     */
    public static int getMapType() {
        // The map type is stored under "is_bai_du" and reads 4 when nothing has been stored.
        return SPUtil.getInt("is_bai_du", 4);
    }

    /**
     * 向本地存储设置默认地图类型
     */
    public static void setMapType(int mapType) {
        SPUtil.putInt("is_bai_du", mapType);
    }


    /**
     * 地图逻辑判断，是否支持内置导航引擎
     * @param environment 环境
     * @param mapType 地图类型
     */
    public static boolean isSupportBuiltinNavigation(boolean environment, int mapType) {
        // True only when environment is set, mapType is 1 and the device runs API 21 or higher.
        if (environment && mapType == 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            return true;
        }
        return false;
    }


    /**
     * 设置当前语言
     *
     * @param context
     */
    public static void setLanguage(Context context) {
        //初始化 语言选择逻辑
        String currentLanguage = SPUtil.getString("current_language_sp", "null");
        // The string "null" marks that no language has been chosen yet. On that first run the
        // language comes from the system locale.
        if (currentLanguage.equals("null")) {//初始化语言
            Locale l = Locale.getDefault();
            // Locale.toString() can carry a script suffix such as "_#Hans" or "_#Hant". These and
            // "zh_TW" are mapped onto codes that exist in languageModelList, with every Traditional
            // form (zh_CN, zh_TW or zh_HK with "_#Hant") going to zh_HK.
            String language = l.toString();
            LogUtil.e("language " + language);
            if (language.equals("zh_CN_#Hans")) {
                language = "zh_CN";
            } else if (language.startsWith("zh_") && language.endsWith("_#Hant")) {
                language = "zh_HK";
            } else if (language.equals("zh_TW")) {
                language = "zh_HK";
            }
            currentLanguage = language;
        }
        boolean matched = false;
        // Matches by mAbbreviation. On a match, that entry's Locale is applied to the app's
        // resources.
        for (int i = 0; i < languageModelList.size(); i++) {
            if (languageModelList.get(i).mAbbreviation.equals(currentLanguage)) {

                Resources resources = context.getResources();
                DisplayMetrics dm = resources.getDisplayMetrics();
                Configuration config = resources.getConfiguration();
                // setLocale exists from API 17; older versions take the public locale field
                // instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    config.setLocale(languageModelList.get(i).mLocale);
                } else {
                    config.locale = languageModelList.get(i).mLocale;
                }
                resources.updateConfiguration(config, dm);
                matched = true;
                break;
            }
        }
        // With no match, only the stored code becomes en_US. Resources keep whatever locale they
        // already had.
        if (!matched) {// 未匹配到时默认英语
            currentLanguage = "en_US";
        }
        // The result is stored even when it came from the system locale, so later calls skip the
        // detection step.
        SPUtil.putString("current_language_sp", currentLanguage);
    }

    /**
     * 获取用于URL的当前语言
     */
    public static String getURLLanguage(){
        // URL form swaps the underscore for a hyphen, e.g. "zh_CN" becomes "zh-CN". Codes missing
        // from the list are converted the same way.
        String currentLanguage = SPUtil.getString("current_language_sp", "en_US");
        for (int i = 0; i < languageModelList.size(); i++) {
            if (languageModelList.get(i).mAbbreviation.equals(currentLanguage)) {
                return languageModelList.get(i).mAbbreviation.replace("_", "-");
            }
        }
        return currentLanguage.replace("_", "-");
    }

    public static String getLanguage() {
        String currentLanguage = SPUtil.getString("current_language_sp", "en_US");
        for (int i = 0; i < languageModelList.size(); i++) {
            if (languageModelList.get(i).mAbbreviation.equals(currentLanguage)) {
                // Returns the name written in the language itself, e.g. "简体中文" for zh_CN. Unknown
                // codes give "English".
                return languageModelList.get(i).mCharacters;
            }
        }
        return "English";
    }

    public static Locale getLanguageLocale() {
        String currentLanguage = SPUtil.getString("current_language_sp", "en_US");
        for (int i = 0; i < languageModelList.size(); i++) {
            if (languageModelList.get(i).mAbbreviation.equals(currentLanguage)) {
                return languageModelList.get(i).mLocale;
            }
        }
        // Unknown codes give Locale.ENGLISH, which has no country, unlike the en_US entry.
        return Locale.ENGLISH;
    }

    /**
     * Only the Persian and Arabic codes are right-to-left. A new RTL language needs its code added
     * here as well.
     */
    public static boolean rtlLayout() {
        String currentLanguage = SPUtil.getString("current_language_sp", "en_US");
        if (currentLanguage.equals("fa_IR")
        ||currentLanguage.equals("ar_IQ"))
            return true;

        return false;
    }

    /**
     * 装载语言实体类
     */
    public static List<LanguageModel> languageModelList = new ArrayList<LanguageModel>();

    static {
        // Static initializers run in textual order, so the list field above already exists here.
        // Each entry holds the native name, a string resource, the stored code, a Locale and a
        // flag.
        languageModelList.add(new LanguageModel(
                "العربية",                                                  //阿拉伯语言文字
                R.string.user_language_arabic,               //阿拉伯语名称
                "ar_IQ",                                             //代码
                new Locale("ar", "IQ"),             //locale
                false
        ));

        languageModelList.add(new LanguageModel(
                "简体中文",
                R.string.user_language_schinese,             //中文
                "zh_CN",                                           //代码
                new Locale("zh", "CN"),          //locale
                false
        ));

        languageModelList.add(new LanguageModel(
                "繁體中文",
                R.string.user_language_tchinese,                     //繁体
                "zh_HK",                                             //代码
                new Locale("zh", "HK"),                       //locale
                false
        ));

        languageModelList.add(new LanguageModel(
                "English",                                          //英语
                R.string.user_language_english,                     //美国
                "en_US",                                             //代码
                new Locale("en", "US"),               //locale
                false
        ));

        languageModelList.add(new LanguageModel(
                "Le français",
                R.string.user_language_french,                     //法国
                "fr_FR",                                             //代码
                new Locale("fr", "FR"),               //locale
                false
        ));

        languageModelList.add(new LanguageModel(
                "Deutsch",
                R.string.user_language_german,               //德国
                "de_DE",                                             //代码
                new Locale("de", "DE"),             //locale
                false
        ));

        languageModelList.add(new LanguageModel(
                "हिन्दी",
                R.string.user_language_hindi,               //印度
                "hi_IN",                                             //代码
                new Locale("hi", "IN"),             //locale
                false
        ));


        // The stored code is "id_ID", but the Locale uses "in", the older ISO code Java's Locale
        // uses for Indonesian.
        languageModelList.add(new LanguageModel(
                "Orang indonesia",
                R.string.user_language_indonesian,                     //印尼
                "id_ID",                                             //代码
                new Locale("in", "ID"),               //locale
                false
        ));

        languageModelList.add(new LanguageModel(
                "日本語",
                R.string.user_language_japanese,                     //日本
                "ja_JP",                                             //代码
                new Locale("ja", "JP"),               //locale
                false
        ));
        languageModelList.add(new LanguageModel(
                "한국어",
                R.string.user_language_korean,                     //韩国
                "ko_KR",                                             //代码
                new Locale("ko", "KR"),               //locale
                false
        ));

        languageModelList.add(new LanguageModel(
                "فارسی",
                R.string.user_language_persian,               //伊朗
                "fa_IR",                                             //代码
                new Locale("fa", "IR"),             //locale
                false
        ));

        languageModelList.add(new LanguageModel(
                "Português",
                R.string.user_language_portuguese,               //葡萄牙
                "pt_PT",                                             //代码
                new Locale("pt", "PT"),             //locale
                false
        ));

        languageModelList.add(new LanguageModel(
                "русский",
                R.string.user_language_russian,               //俄罗斯
                "ru_RU",                                             //代码
                new Locale("ru", "RU"),             //locale
                false
        ));

        languageModelList.add(new LanguageModel(
                "Español",
                R.string.user_language_spanish,               //西班牙
                "es_ES",                                             //代码
                new Locale("es", "ES"),             //locale
                false
        ));

        languageModelList.add(new LanguageModel(
                "ไทย",
                R.string.user_language_thai,               //泰国
                "th_TH",                                             //代码
                new Locale("th", "TH"),             //locale
                false
        ));

        languageModelList.add(new LanguageModel(
                "Tiếng việt",
                R.string.user_language_vietnamese,               //越南
                "vi_VN",                                             //代码
                new Locale("vi", "VN"),             //locale
                false
        ));
    }
}
