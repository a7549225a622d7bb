/*
 * Hosts the main tabbed screen: a ViewPager of fragments from MainPagerAdapter, linked to a
 * TabLayout whose labels and icons depend on whether the user is an agent. onCreate builds the
 * views. It then either restarts the map loop directly or first logs in in the background. It
 * starts the message service and registers the inner MsgDC instance, through which other
 * components push unread-alarm counts onto the message tab badge. The count is read from SPUtil
 * under the user id plus a fixed suffix, both at start and on each push. Back must be pressed
 * twice within two seconds to leave, and that exit also kills the process in onDestroy.
 */
package com.zalvotec.indiamarket.ytmb.ui;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.base.utils.MultilingualUtil;
import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.base.utils.ToastHelper;
import cn.zalvotec.base.utils.UserUtil;
import cn.zalvotec.base.widget.dialog.DialogSimple;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponentCallback;
import com.billy.cc.core.component.IDynamicComponent;
import com.billy.cc.core.component.IMainThread;
import com.zalvotec.indiamarket.ytmb.R;
import com.zalvotec.indiamarket.ytmb.adapter.MainPagerAdapter;

public class MainActivity extends BaseActivity {

    private static final boolean DEVELOPER_MODE = false;
    private ViewPager        mVp_content;
    private MainPagerAdapter mPagerAdapter;
    private ImageView        mIvTipsTop, mIvTipsBottom; // 提示图标
    /**
     * Position of the last selected tab, -1 until the user picks one; MsgDC compares it with the
     * message tab position to decide whether to show the badge.
     */
    private int              selectedTabPostion         = -1;
    /**
     * True only when the app's manifest meta-data flag ZH_EDITION is set; only then is an
     * automatic update check started.
     */
    private boolean mZHEdition;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView, so whatever language it applies is in
        // place before any view is inflated.
        MultilingualUtil.setLanguage(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Removes the window background drawable so only the layout itself is drawn.
        getWindow().setBackgroundDrawable(null);
        // initView reads mUser, so the user must already be available here; it also assigns
        // mTvNewMsg, which later badge updates rely on.
        initView();
        addListener();


        // The extra defaults to true, so a launch without it goes through automatic login; with
        // DEVELOPER_MODE false, only an explicit false skips it.
        boolean autoLogin = getIntent().getBooleanExtra("is_auto_login", true);
        if (!autoLogin || DEVELOPER_MODE) {// 不用自动登录或开发模式
            LogUtil.e("手动登陆");
            CC.obtainBuilder("component_dynamic_main_map").setActionName("dynamic_main_map_restart_loop").build()
              .call();
        } else {
            LogUtil.e("自动登录");
            autoLogin();
        }
        // 启动消息组件的消息服务
        CC.obtainBuilder("component_msg").setActionName("msg_start_msg_service").setContext(this).build().call();
        // 注册动态组件的实例
        CC.registerComponent(mDynamicComponent);

        mZHEdition = false;
        try {
            // Bundle.getBoolean gives false when the key is absent, and a NameNotFoundException
            // also leaves mZHEdition false.
            mZHEdition = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.getBoolean("ZH_EDITION");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if(mZHEdition)
            CC.obtainBuilder("component_update")
              .setActionName("update_check_and_update")
              .addParam("update_key_auto_check", true)
              .setContext(this).build().call();
        setHeadStyle(1);
    }


    /**
     * Logs in without UI and handles the result on the main thread. On failure a dialog shows the
     * error; when it is dismissed by any means, it opens the login screen and closes this
     * activity. On success it sends the same map restart action as the manual path in onCreate.
     */
    private void autoLogin() {
        CC.obtainBuilder("component_user").setActionName("user_login_without_interface_return").build()
          .callAsyncCallbackOnMainThread(new IComponentCallback() {
              @Override
              public void onResult(CC cc, CCResult result) {
                  if (!result.isSuccess()) {
                      DialogSimple dialogSimple = new DialogSimple(MainActivity.this);
                      dialogSimple.setMessage(R.string.user_check_error)
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                CC.obtainBuilder("component_user").setActionName("user_open_login").build().call();
                                finish();
                            }
                        }).show();

                  } else {
                      CC.obtainBuilder("component_dynamic_main_map").setActionName("dynamic_main_map_restart_loop")
                        .build().call();
                  }
              }
          });
    }

    private TextView mTvNewMsg;

    /**
     * Wires the pager to the tab bar, gives every tab a custom view and sets the initial message
     * badge; mTvNewMsg is only assigned inside the tab loop, so the badge code at the end must
     * follow it.
     */
    private void initView() {
        mVp_content = findViewById(R.id.vp_content);
        // Keeps up to three pages on either side of the current one alive, so with four tabs no
        // page fragment is destroyed when switching.
        mVp_content.setOffscreenPageLimit(3);
        TabLayout tabLayout = findViewById(R.id.tl_tab);
        tabLayout.setupWithViewPager(mVp_content);
        mIvTipsTop = findViewById(R.id.iv_tips_top);
        mIvTipsBottom = findViewById(R.id.iv_tips_bottom);
        mPagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), UserUtil.isAgent(mUser), mUser.IndexType);
        //ViewPager的adapter
        mVp_content.setAdapter(mPagerAdapter);
        //tab根据情况设置自定义view
        for (int i = 0; i < mPagerAdapter.getCount(); i++) {
            TabLayout.Tab tabAt = tabLayout.getTabAt(i);
            if (tabAt != null) {
                tabAt.setCustomView(R.layout.item_tab_layout_custom);
                TextView tv_title = tabAt.getCustomView().findViewById(R.id.tv_menu_item);
                ImageView iv_icon = tabAt.getCustomView().findViewById(R.id.iv_icon);

                String title = "";
                // Non-agents get an offset of 1 and skip the Home case: for them i = 0, 1, 2 maps
                // to cases 1, 2, 3 (location, messages, mine), while for an agent i maps straight
                // to cases 0 to 3.
                switch (i + (UserUtil.isAgent(mUser) ? 0 : 1)) {
                    case 0:
                        title = getResources().getString(R.string.title_home);
                        iv_icon.setImageResource(R.drawable.selector_menu_home);
                        break;
                    case 1:
                        title = getResources().getString(R.string.title_location);
                        iv_icon.setImageResource(R.drawable.selector_menu_location);
                        break;
                    case 2:
                        title = getResources().getString(R.string.title_msg);
                        mTvNewMsg = tabAt.getCustomView().findViewById(R.id.tv_new_msg);
                        iv_icon.setImageResource(R.drawable.selector_menu_msg);
                        break;
                    case 3:
                        title = getResources().getString(R.string.title_mine);
                        iv_icon.setImageResource(R.drawable.selector_menu_me);
                        break;
                }
                tv_title.setText(title);
            }
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                selectedTabPostion = tab.getPosition();
                // Uses the same offset as the tab loop: the message tab sits at position 2 for an
                // agent and 1 for anyone else.
                if (tab.getPosition() == 1 + (UserUtil.isAgent(mUser) ? 1 : 0)) {// 如果选中的是消息的item
                    mTvNewMsg.setVisibility(View.GONE);// 隐藏消息数量的textview
                }
                if (selectedTabPostion == 1) {
                    if (UserUtil.isAgent(mUser)) {
                        showTips();
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        if (!UserUtil.isAgent(mUser)) {
            showTips();
        }
        // The unread count is stored per user, with the user id prefixed to the key; a count of 0
        // or a missing key leaves the badge as it is.
        int msgCount = SPUtil.getInt(mUser.UserId + "new_alarm_count", 0);
        if (msgCount > 0) {
            mTvNewMsg.setVisibility(View.VISIBLE);
            // Counts above 99 are capped: 7 shows as " 7 ", 150 as " 99+ ", with spaces padding
            // the badge text.
            mTvNewMsg.setText(" " + (msgCount > 99 ? "99+" : msgCount) + " ");
        }
    }

    /**
     * Switches the pager to page 1, then after 201 ms hands the device to that page's fragment.
     * The delay lets the page switch settle before currentFragment is read. The cast picks
     * LocationSignFragment when mUser.IndexType is 1 and LocationFragment otherwise, so the
     * fragment there must match that type.
     */
    public void changeCurrentPage2Location(final Device device) {
        mVp_content.setCurrentItem(1);
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mUser.IndexType == 1) {
                    LocationSignFragment fragment = (LocationSignFragment) mPagerAdapter.currentFragment;
                    fragment.changeDevice(device, true);
                } else {
                    LocationFragment fragment = (LocationFragment) mPagerAdapter.currentFragment;
                    fragment.changeDevice(device, true);
                }
            }
        }, 201);
    }

    @Override
    public void onBackPressed() {
        _exit();
    }

    private boolean exit       = false;
    private long    mExitTime = 0;

    /**
     * A press more than 2000 ms after the last recorded press only shows a toast and records the
     * time; a second press within 2000 ms performs the normal back action and sets exit. mExitTime
     * starts at 0, so the very first press always just shows the toast. Presses at t and t+1500 ms
     * exit; presses at t and t+2500 ms show the toast twice.
     */
    private void _exit() {
        if ((System.currentTimeMillis() - mExitTime) > 2000) {
            ToastHelper.showToast(getResources().getString(R.string.toast_press_again_will_quit));
            mExitTime = System.currentTimeMillis();
        } else {
            super.onBackPressed();
            exit = true;
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onDestroy() {
        // Unregisters the same instance registered in onCreate, so later CC calls no longer reach
        // this destroyed activity's views.
        CC.unregisterComponent(mDynamicComponent);
        LogUtil.e("销毁 " + getLocalClassName());
        super.onDestroy();
        // exit is only set by the confirmed double back press, so the process is killed only then
        // and not on other destroys such as a configuration change.
        if (exit) {
            exit = false;
            Process.killProcess(Process.myPid());
        }
    }

    /**
     * Dynamic CC component tied to this activity instance. It reads the activity's mUser and
     * selectedTabPostion and updates mTvNewMsg, so it only works while registered between onCreate
     * and onDestroy.
     */
    public class MsgDC implements IDynamicComponent, IMainThread {

        /**
         * 本组件实例的名称
         */
        @Override
        public String getName() {
            return "component_dynamic_main_msg";
        }

        /**
         * 只有当某action返回true时，CC才会保证该action回调在主线程中
         * 如果action不少，有例外，不如直接返回true，所有action都切换到主线程中进行
         */
        @Override
        public Boolean shouldActionRunOnMainThread(String action, CC cc) {
            return true;
        }

        @Override
        public boolean onCall(CC cc) {
            // The new-count action reads the count again from SPUtil rather than from the call, so
            // the sender must store it first. The badge is not shown while the message tab is
            // selected (position 2 for an agent, 1 otherwise); before any selection the position
            // is -1, so the badge shows.
            String actionName = cc.getActionName();
            switch (actionName) {
                case "dynamic_main_msg_receive_msg_count":
                    int msgCount = SPUtil.getInt(mUser.UserId + "new_alarm_count", 0);
                    LogUtil.e("新告警数量 " + msgCount);
                    if (msgCount > 0) {
                        if ((UserUtil.isAgent(mUser) && selectedTabPostion != 2) || (!UserUtil.isAgent(mUser) && selectedTabPostion != 1)) {
                            mTvNewMsg.setVisibility(View.VISIBLE);
                            mTvNewMsg.setText(" " + (msgCount > 99 ? "99+" : msgCount) + " ");
                        }
                    }
                    break;
            }
            // A success result is sent for every action name, including unknown ones, before
            // returning.
            CC.sendCCResult(cc.getCallId(), CCResult.success());
            return false; // 同步方法，可以直接返回结果
        }
    }

    /**
     * Created at field initialization, so it already exists when onCreate registers it and when
     * onDestroy unregisters it.
     */
    private MsgDC mDynamicComponent = new MsgDC();

    @Override
    protected boolean enableSliding() {
        return false;
    }


    private View.OnClickListener tipsClick = new View.OnClickListener() {
        int count = 0;

        @Override
        public void onClick(View v) {
            switch (count) {
                case 0:
                    mIvTipsTop.setImageResource(R.mipmap.iv_tips_for_once2);
                    mIvTipsBottom.setVisibility(View.GONE);
                    break;
                case 1:
                    mIvTipsBottom.setImageResource(R.mipmap.iv_tips_for_once3);
                    mIvTipsBottom.setBackgroundColor(Color.parseColor("#50000000"));
                    mIvTipsBottom.setVisibility(View.VISIBLE);
                    mIvTipsTop.setVisibility(View.GONE);
                    break;
                case 2:
                    SPUtil.putBoolean("tips_first_show", false);
                    mIvTipsBottom.setVisibility(View.GONE);
                    mIvTipsTop.setVisibility(View.GONE);
                    break;
            }
            count++;
        }
    };

    private void showTips() {
    }

}
