/*
 * Builds the fragment for each tab and keeps a reference to the one on screen. getCount and
 * getItem must agree: without the Home tab there are three positions, and getItem maps each one
 * case higher so the same switch serves both kinds of user.
 */
package com.zalvotec.indiamarket.ytmb.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.billy.cc.core.component.CC;
import com.zalvotec.indiamarket.ytmb.ui.HomeFragment;
import com.zalvotec.indiamarket.ytmb.ui.HomeSignFragment;
import com.zalvotec.indiamarket.ytmb.ui.LocationFragment;
import com.zalvotec.indiamarket.ytmb.ui.LocationSignFragment;

/**
 * The main page's tabs: Home (agents only), Location, Msg and Mine. IndexType 1 gives the vital-sign
 * editions of Home and Location. Msg and Mine come from their modules; a module that does not
 * answer leaves its tab empty.
 */
public class MainPagerAdapter extends FragmentPagerAdapter {
    private final boolean mIsAgent;
    private final int mIndexType;
    /** The page now shown. */
    public Fragment currentFragment;

    public MainPagerAdapter(FragmentManager fm, boolean isAgent, int indexType) {
        super(fm);
        mIsAgent = isAgent;
        mIndexType = indexType;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // Non-agents have no Home tab, so their positions start at Location: position 0 becomes
        // case 1 and position 2 becomes case 3, Mine.
        switch (position + (mIsAgent ? 0 : 1)) {
            case 0:
                fragment = mIndexType == 1 ? new HomeSignFragment() : new HomeFragment();
                break;
            case 1:
                fragment = mIndexType == 1 ? new LocationSignFragment() : new LocationFragment();
                break;
            case 2:
                // The fragment is the data item the component's result carries under this key; if
                // it carries none, the value stays null and an empty Fragment is returned in its
                // place.
                fragment = CC.obtainBuilder("component_msg").setActionName("get_message_fragment").build().call()
                        .getDataItem("msg_key_msg_fragment");
                break;
            case 3:
                fragment = CC.obtainBuilder("component_user").setActionName("user_get_main_fragment").build().call()
                        .getDataItem("user_key_main_fragment");
                break;
        }
        return fragment != null ? fragment : new Fragment();
    }

    @Override
    public int getCount() {
        return mIsAgent ? 4 : 3;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // Set each time the pager marks a page as primary, so it is null until the first page is
        // shown.
        currentFragment = (Fragment) object;
    }
}
