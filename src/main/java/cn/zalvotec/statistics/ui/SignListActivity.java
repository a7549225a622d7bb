/*
 * Shows sign-in statistics as a row of tabbed pages, one SignSituationFragment page per sign
 * status, with a search button in the header. onCreate reads from the launching intent the agent
 * id, the call id, the status to open and the summary strings. initView then builds the pager and
 * labels each tab from those strings, and selectPageOfType opens the page for the requested
 * status. The search button starts SignSituationSearchActivity with the same call id and agent id.
 * A RESULT_OK coming back from it closes this screen as well.
 */
package cn.zalvotec.statistics.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.statistics.R;
import cn.zalvotec.statistics.adapter.SignSituationPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 统计中签到情况
 */
public class SignListActivity extends BaseActivity {
    private ViewPager mVpSignContainer;
    private TabLayout mTlTabDate;
    private SignSituationPagerAdapter mSignPagerAdapter;
    /**
     * Call id handed to every page and to the search screen; the fragments send the picked device
     * back to it through CC.sendCCResult.
     */
    private String mCallId;
    private String page_title;
    /**
     * Summary entries of the form "title/status/count" that are used to label the tabs. The list
     * starts empty so that the log line and the tab loop still run when no extras arrive.
     */
    private List<String> valueStrs=new ArrayList<>();
    /**
     * Requested sign status, matched against the SignSituationFragment constants in
     * selectPageOfType; it is 0 (ALL) when absent.
     */
    private int type;
    private int mAgentId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_list);
        Intent intent = getIntent();
        // Extras are read only when the intent carries a bundle. Otherwise type and agent id stay
        // 0, callId stays null and valueStrs stays an empty list, as it does without a value_str.
        if(intent!=null&& intent.getExtras()!=null){
             mCallId = intent.getStringExtra("callId");
             page_title = intent.getStringExtra("page_title");
             valueStrs = intent.getStringArrayListExtra("value_str");
             if (valueStrs == null) valueStrs = new ArrayList<>();
             type = intent.getIntExtra("type", 0);
             mAgentId = intent.getIntExtra("device_key_agent_id", 0);
        }
        LogUtil.e("valuestrs=="+ valueStrs.toString());
        // initView has to run after the extras are read, because the pager adapter is built with
        // mAgentId and mCallId.
        initView();
        addListener(R.id.iv_head_right, R.id.rl_return);
        //滑动viewPager
        intListener();
        //选中哪个item
        selectPageOfType();
    }

    private void initView() {
        ImageView ivHeadRight = findViewById(R.id.iv_head_right);
        ivHeadRight.setImageResource(R.mipmap.nav_btn_search);
        ivHeadRight.setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.tv_title)).setText(getResources().getString(R.string.statistics_sign_list));
        mVpSignContainer =  findViewById(R.id.vp_sign_container);
        // Keeps two pages on each side of the current one alive, so swiping to a nearby page does
        // not rebuild its fragment and its list.
        mVpSignContainer.setOffscreenPageLimit(2);
        // The page order is the adapter's: the tab loop below asks getItem(i) for its TYPE.
        mSignPagerAdapter = new SignSituationPagerAdapter(getSupportFragmentManager(), mAgentId, mCallId);
        mVpSignContainer.setAdapter(mSignPagerAdapter);
        mTlTabDate = findViewById(R.id.tl_tab_date);
        // setupWithViewPager makes one tab per adapter page, so getTabAt(i) in the loop lines up
        // with getItem(i).
        mTlTabDate.setupWithViewPager(mVpSignContainer);
        for (int i = 0; i < mSignPagerAdapter.getCount(); i++) {
            TabLayout.Tab tab = mTlTabDate.getTabAt(i);
            if (tab != null) {
                // The custom layout replaces the default tab label and carries separate title and
                // count text views.
                tab.setCustomView(R.layout.map_item_tab_layout_sign_custom);
                TextView tvMenuItem = tab.getCustomView().findViewById(R.id.tv_menu_item);
                TextView tvMenuItemNum = tab.getCustomView().findViewById(R.id.tv_menu_item_num);
                TextView tvSelectedIndicator = tab.getCustomView().findViewById(R.id.v_indicator);
                RelativeLayout rlSignCustom = tab.getCustomView().findViewById(R.id.rl_sign_custom);

                String title = "";
                String num = "";
                // Each entry is split on "/": part 0 is the tab title and part 2 is the count, so
                // "A/x/3" shows A and 3. Every entry needs at least three parts. A page takes the
                // entry whose part 1 (SignStatus) is its TYPE, as the server's order need not be the
                // pages' order; a page with no entry shows empty text.
                for (String valueStr : valueStrs) {
                    String[] parts = valueStr.split("/");
                    // Later entries overwrite earlier ones, so if two entries share a status, the
                    // last one is shown.
                    if (parts[1].equals(String.valueOf(mSignPagerAdapter.getItem(i).TYPE))) {
                        title = parts[0];
                        num = parts[2];
                    }
                }
                tvMenuItem.setText(title);
                tvMenuItemNum.setText(num);

            }
        }

        // A tab selection is only passed to setSelectedItem, which reads the tab's width and logs
        // it.
        mTlTabDate.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                setSelectedItem(tab);
                LogUtil.e("OnTabSelected"+tab.toString());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }


    private void intListener() {
        // Page changes are only logged; tab and page stay in step through setupWithViewPager.
        mVpSignContainer.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                LogUtil.e("select page="+position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void selectPageOfType() {
        mVpSignContainer.setCurrentItem(6);
        // Maps the requested status to a page index. For example, HREXC (32) opens page 4 and NOR
        // (10000) opens page 1. Any value without a case, ALL (0) included, opens page 0.
        switch (type) {
            case SignSituationFragment.RREXC:
                mVpSignContainer.setCurrentItem(7);
                break;
            case SignSituationFragment.COEXC:
                mVpSignContainer.setCurrentItem(8);
                break;
            case SignSituationFragment.HREXC:
                mVpSignContainer.setCurrentItem(4);
                break;
            case SignSituationFragment.NOR:
                mVpSignContainer.setCurrentItem(1);
                break;
            case SignSituationFragment.EXC:
                mVpSignContainer.setCurrentItem(2);
                break;
            case SignSituationFragment.BOEXC:
                mVpSignContainer.setCurrentItem(5);
                break;
            case SignSituationFragment.BPEXC:
                mVpSignContainer.setCurrentItem(6);
                break;
            case SignSituationFragment.BTEXC:
                mVpSignContainer.setCurrentItem(3);
                break;
            default:
                mVpSignContainer.setCurrentItem(0);
                break;

        }
    }

    private void setSelectedItem(TabLayout.Tab tab) {
        RelativeLayout rlSignCustom = tab.getCustomView().findViewById(R.id.rl_sign_custom);
        // getWidth returns 0 until the tab has been laid out.
        int width = rlSignCustom.getWidth();
        TextView tvIndicator = tab.getCustomView().findViewById(R.id.v_indicator);
        tvIndicator.getLayoutParams();
        LogUtil.e("onSelected width="+width);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_return) {
            finish();
        } else if (id == R.id.iv_head_right) {
            // The search screen gets the same call id and agent id, so a wearer picked there is
            // reported to the same waiting call. Request code 1 is not checked in
            // onActivityResult.
            startActivityForResult(new Intent(SignListActivity.this, SignSituationSearchActivity.class)
                    .putExtra("callId", mCallId).putExtra("device_key_agent_id", mAgentId), 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A wearer picked in the search has already been handed to the caller.
        if (resultCode == RESULT_OK) {
            finish();
        }
    }

}
