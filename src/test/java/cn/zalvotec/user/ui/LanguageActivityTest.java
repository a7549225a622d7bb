package cn.zalvotec.user.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.user.CCRecorder;
import cn.zalvotec.user.R;
import cn.zalvotec.user.data.UserRepository;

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
        CCRecorder shouhu = new CCRecorder("component_shouhu");
        try {
            LanguageActivity activity = Robolectric.buildActivity(LanguageActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView list = activity.findViewById(R.id.rv_language_list);
            TextView french = list.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.tv_name);
            assertEquals("Le français", french.getText().toString());
            list.findViewHolderForAdapterPosition(4).itemView.performClick();

            assertEquals("fr_FR", SPUtil.getString("current_language_sp", ""));
            assertEquals(new Locale("fr", "FR"), activity.getResources().getConfiguration().locale);
            assertEquals("[shouhu_open_main_page]", shouhu.actions.toString());
            assertTrue(activity.isFinishing());
        } finally {
            shouhu.unregister();
        }
    }
}
