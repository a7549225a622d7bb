/*
 * Supplies nine pages to a FragmentPagerAdapter. Each page is a SignSituationFragment built from
 * the same agent id and call id, differing only in the TYPE constant set on it. getItem creates
 * each position's fragment on first request and caches it in a field, so later calls for that
 * position return the same instance. getCount fixes the positions at 0 to 8, and every page title
 * is empty.
 */
package cn.zalvotec.statistics.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.zalvotec.statistics.ui.SignSituationFragment;

public class SignSituationPagerAdapter extends FragmentPagerAdapter {
    /**
     * Passed unchanged to every fragment's newInstance, together with mCallId.
     */
    private final int mAgentId;
    private final String mCallId;

    public SignSituationPagerAdapter(FragmentManager fm, int agentId, String callId) {
        super(fm);
        this.mAgentId = agentId;
        this.mCallId = callId;
    }

    /**
     * Maps position to TYPE: 0 ALL, 1 NOR, 2 EXC, 3 BTEXC, 4 HREXC, 5 BOEXC, 6 BPEXC, 7 RREXC, 8
     * COEXC. TYPE is assigned on the instance after newInstance returns, not passed into it.
     */
    @Override
    public SignSituationFragment getItem(int position) {
        SignSituationFragment fragment = null;
        if (position == 0) {
            if (fragment0 == null) {
                fragment0 = SignSituationFragment.newInstance(mAgentId, mCallId);
                fragment0.TYPE = SignSituationFragment.ALL;
            }
            fragment = fragment0;
        } else if (position == 1) {
            if (fragment1 == null) {
                fragment1 = SignSituationFragment.newInstance(mAgentId, mCallId);
                fragment1.TYPE = SignSituationFragment.NOR;
            }
            fragment = fragment1;
        } else if (position == 2) {
            if (fragment2 == null) {
                fragment2 = SignSituationFragment.newInstance(mAgentId, mCallId);
                fragment2.TYPE = SignSituationFragment.EXC;
            }
            fragment = fragment2;
        } else if (position == 3) {
            if (fragment3 == null) {
                fragment3 = SignSituationFragment.newInstance(mAgentId, mCallId);
                fragment3.TYPE = SignSituationFragment.BTEXC;
            }
            fragment = fragment3;
        } else if (position == 4) {
            if (fragment4 == null) {
                fragment4 = SignSituationFragment.newInstance(mAgentId, mCallId);
                fragment4.TYPE = SignSituationFragment.HREXC;
            }
            fragment = fragment4;
        } else if (position == 5) {
            if (fragment5 == null) {
                fragment5 = SignSituationFragment.newInstance(mAgentId, mCallId);
                fragment5.TYPE = SignSituationFragment.BOEXC;
            }
            fragment = fragment5;
        } else if (position == 6) {
            if (fragment6 == null) {
                fragment6 = SignSituationFragment.newInstance(mAgentId, mCallId);
                fragment6.TYPE = SignSituationFragment.BPEXC;
            }
            fragment = fragment6;
        } else if (position == 7) {
            if (fragment7 == null) {
                fragment7 = SignSituationFragment.newInstance(mAgentId, mCallId);
                fragment7.TYPE = SignSituationFragment.RREXC;
            }
            fragment = fragment7;
        } else if (position == 8) {
            if (fragment8 == null) {
                fragment8 = SignSituationFragment.newInstance(mAgentId, mCallId);
                fragment8.TYPE = SignSituationFragment.COEXC;
            }
            fragment = fragment8;
        } else {
            if (fragment0 == null) {
                fragment0 = SignSituationFragment.newInstance(mAgentId, mCallId);
                fragment0.TYPE = SignSituationFragment.ALL;
            }
            fragment = fragment0;
        }
        return fragment;
    }

    /**
     * Cache with one field per position, each filled lazily by getItem and null until that
     * position is first requested.
     */
    SignSituationFragment fragment0;
    SignSituationFragment fragment1;
    SignSituationFragment fragment2;
    SignSituationFragment fragment3;
    SignSituationFragment fragment4;
    SignSituationFragment fragment5;
    SignSituationFragment fragment6;
    SignSituationFragment fragment7;
    SignSituationFragment fragment8;

    @Override
    public int getCount() {
        // Matches the nine positions getItem handles; a larger count would make the extra pages
        // reuse the position-0 fragment.
        return 9;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Every page title is empty, so any tab strip bound to this pager shows no text.
        return "";
    }
}
