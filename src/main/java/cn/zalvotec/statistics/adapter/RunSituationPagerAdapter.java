/*
 * Serves three RunSituationFragment pages to a ViewPager: day, week and month at positions 0, 1
 * and 2. Each page is created on its first request, given its DATE_TYPE and then kept in a field
 * for later calls.
 */
package cn.zalvotec.statistics.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.zalvotec.statistics.ui.RunSituationFragment;

public class RunSituationPagerAdapter extends FragmentPagerAdapter {

    public RunSituationPagerAdapter(FragmentManager fm) {
        super(fm);
    }
    /**
     * Cached pages. Each one is null until getItem first asks for its position.
     */
    RunSituationFragment day;
    RunSituationFragment week;
    RunSituationFragment month;

    @Override
    public RunSituationFragment getItem(int position) {
        RunSituationFragment runSituationFragment;
        switch (position){
            case 0:
                if (day==null) {
                    day = new RunSituationFragment();
                    day.DATE_TYPE= RunSituationFragment.DAY;
                }
                runSituationFragment=day;
                break;
            case 1:
                if (week==null) {
                    week = new RunSituationFragment();
                    week.DATE_TYPE= RunSituationFragment.WEEK;
                }
                runSituationFragment=week;
                break;
            case 2:
                if (month==null) {
                    month = new RunSituationFragment();
                    month.DATE_TYPE= RunSituationFragment.MONTH;
                }
                runSituationFragment=month;
                break;
            // Positions other than 0 to 2 return the day fragment, creating it if needed.
            default:
                if (day==null) {
                    day = new RunSituationFragment();
                    day.DATE_TYPE= RunSituationFragment.DAY;
                }
                runSituationFragment=day;
                break;
        }

        return runSituationFragment;
    }

    @Override
    public int getCount() {
        // Fixed at three pages, matching the three cases that getItem builds.
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Every tab title is empty.
        return "";
    }
}
