package cn.zalvotec.base.utils;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MultilingualUtilTest {

    private final Locale mDefault = Locale.getDefault();

    @After
    public void tearDown() {
        Locale.setDefault(mDefault);
    }

    @Test
    public void aFirstRunInTraditionalChineseForTaiwanChoosesTraditionalChinese() {
        Locale.setDefault(new Locale.Builder().setLanguage("zh").setRegion("TW").setScript("Hant").build());
        SPUtil.putString("current_language_sp", "null");
        MultilingualUtil.setLanguage(RuntimeEnvironment.getApplication());
        assertEquals("zh_HK", SPUtil.getString("current_language_sp", ""));
        assertEquals("繁體中文", MultilingualUtil.getLanguage());
    }
}
