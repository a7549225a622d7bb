package cn.zalvotec.base.bean;

import java.util.Locale;

/**
 * A language the app offers: its own name, the name's string resource, its code and locale.
 */
public class LanguageModel {
    public String mCharacters;
    public int mNameResId;
    public String mAbbreviation;
    public Locale mLocale;
    public boolean mSelected;

    public LanguageModel(String characters, int nameResId, String abbreviation, Locale locale, boolean selected) {
        mCharacters = characters;
        mNameResId = nameResId;
        mAbbreviation = abbreviation;
        mLocale = locale;
        mSelected = selected;
    }
}
