/*
 * Checks that GuideActivity's four-page pager clears the is_first_run flag only when its last page
 * is tapped, and that the activity then finishes.
 */
package com.zalvotec.indiamarket.ytmb.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import cn.zalvotec.base.utils.SPUtil;

import com.zalvotec.indiamarket.ytmb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    @Test
    public void swipingToTheLastPageAndTappingItEndsTheFirstRun() {
        ActivityController<GuideActivity> controller = Robolectric.buildActivity(GuideActivity.class).setup();
        GuideActivity activity = controller.get();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        assertEquals(4, pager.getAdapter().getCount());
        for (int i = 1; i < 4; i++) {
            pager.setCurrentItem(i);
        }
        // Still true after the swipes, so selecting pages alone does not end the first run; the
        // default of true also covers an unset flag.
        assertTrue(SPUtil.getBoolean("is_first_run", true));
        // The pager's last child is tapped as the last page.
        pager.getChildAt(pager.getChildCount() - 1).performClick();
        assertFalse(SPUtil.getBoolean("is_first_run", true));
        assertTrue(activity.isFinishing());
    }
}
