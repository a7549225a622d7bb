/*
 * Picks languages in LanguageActivity under Robolectric after a login through UserRepository
 * against ServerRule. The first test registers a CCRecorder named component_shouhu and checks that
 * the choice is stored, applied to the configuration, and followed by exactly one main-page action
 * on that component. The second logs in as user01 and instead builds the activity started next,
 * checking that MainActivity's first tab now reads in Chinese.
 */
package cn.zalvotec.user.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.user.CCRecorder;
import cn.zalvotec.user.R;
import cn.zalvotec.user.data.UserRepository;

import com.zalvotec.indiamarket.ytmb.ui.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import stubserver.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class LanguageActivityTest {

    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void pickingALanguageStoresAndAppliesItAndReopensTheMainPageByIC() {
        new UserRepository(RuntimeEnvironment.getApplication()).login(new User("868120000000005", "123456")).blockingFirst();
        // The recorder is unregistered in finally, so later tests never reach it even when an
        // assertion fails.
        CCRecorder shouhu = new CCRecorder("component_shouhu");
        try {
            LanguageActivity activity = Robolectric.buildActivity(LanguageActivity.class).setup().get();
            // Running the looper lets the list bind its rows before view holders are looked up.
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView list = activity.findViewById(R.id.rv_language_list);
            TextView french = list.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.tv_name);
            assertEquals("Le français", french.getText().toString());
            list.findViewHolderForAdapterPosition(4).itemView.performClick();

            // The choice is kept under the same preference key the search tests set, and the
            // activity's locale switches to match.
            assertEquals("fr_FR", SPUtil.getString("current_language_sp", ""));
            assertEquals(new Locale("fr", "FR"), activity.getResources().getConfiguration().locale);
            // Exactly one action, the main-page one, reaches the recorder.
            assertEquals("[shouhu_open_main_page]", shouhu.actions.toString());
            assertTrue(activity.isFinishing());
        } finally {
            shouhu.unregister();
        }
    }

    @Test
    public void pickingSimplifiedChineseReopensTheMainPageInChinese() {
        new UserRepository(RuntimeEnvironment.getApplication()).login(new User("user01", "123456")).blockingFirst();
        LanguageActivity activity = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.rv_language_list);
        // Position 1 is the simplified Chinese entry.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();

        // For this account the pick starts an activity instead of calling component_shouhu, so
        // that activity is built from the recorded intent.
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TabLayout tabs = main.findViewById(R.id.tl_tab);
        TextView location = tabs.getTabAt(0).getCustomView().findViewById(R.id.tv_menu_item);
        // The first tab's label must now be in Chinese.
        assertEquals("定位", location.getText().toString());
    }
}
