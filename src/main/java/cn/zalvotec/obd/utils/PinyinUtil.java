package cn.zalvotec.obd.utils;

import android.content.Context;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Pinyin of brand names, for sorting them and for the A-Z index: each Chinese character becomes
 * its lower-case toneless pinyin, every other character stays as it is.
 */
public class PinyinUtil {

    private static final HanyuPinyinOutputFormat sFormat = new HanyuPinyinOutputFormat();

    static {
        sFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        sFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        sFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    /**
     * Loads the pinyin table now, so the first list does not wait for it.
     */
    public static void initPinyin(Context context) {
        getPinyin("中");
    }

    public static String getPinyin(String text) {
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            String[] pinyin = null;
            try {
                pinyin = PinyinHelper.toHanyuPinyinStringArray(c, sFormat);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                // the format above is a valid combination
            }
            sb.append(pinyin != null && pinyin.length > 0 ? pinyin[0] : String.valueOf(c));
        }
        return sb.toString();
    }
}
