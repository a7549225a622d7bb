/*
 * Shows a paged list of devices filtered by a status condition and hands the device the user picks
 * back to the component caller through CC when the screen finishes. onCreate reads the call id and
 * starting condition. initView builds the adapter over mDeviceList and menuMap. addListener wires
 * pull-to-refresh, load-more and scrolling. subscribeUI restores the rows cached in
 * ComponentDevice statics by the previous visit, then either reloads or reuses them. finish sends
 * the CC result and writes the list, menus, condition, total and agent back into those statics.
 * mIsLoading mirrors the view model's loading flag and blocks every new request or pick while it
 * is true.
 */
package cn.zalvotec.device.ui;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.bean.Menu;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.base.utils.ScreenUtil;
import cn.zalvotec.base.utils.ToastHelper;
import cn.zalvotec.base.utils.UserUtil;
import cn.zalvotec.base.widget.refresh.HeaderAndFooterWrapper;
import cn.zalvotec.base.widget.refresh.RefreshLayout;
import cn.zalvotec.device.ComponentDevice;
import cn.zalvotec.device.R;
import cn.zalvotec.device.adapter.DeviceListAdapter;
import cn.zalvotec.device.data.DeviceRepository;
import cn.zalvotec.device.data.remote.model.DeviceListModel;
import cn.zalvotec.device.data.remote.model.TerCountModel;
import cn.zalvotec.device.viewmodel.DeviceListViewModel;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 设备列表
 */
public class DeviceListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for AgentListActivity; onActivityResult matches on it to switch the agent whose
     * devices are listed.
     */
    private static final int AGENT_REQUEST_CODE = 404;
    /**
     * Request code for SearchActivity; a RESULT_OK from it carries the chosen device and closes
     * this screen.
     */
    private static final int SEARCH_REQUEST_CODE = 808;
    private PopupWindow mPopupWindow;
    private ListView mPopupWindowListView;
    private List<Integer> mPopupItemList;

    private boolean mIsLoading = false;
    private RecyclerView mRecyclerView;
    private TextView mTvItemCounts;
    private RelativeLayout mRlTypeAll;//全部按钮
    private TextView mRbTypeAll;//全部按钮
    private TextView mRbTypeAllSum;//全部按钮后面的数量
    private RelativeLayout mRlTypeOffline;//离线按钮
    private TextView mRbTypeOffline;//离线按钮
    private TextView mRbTypeOfflineSum;//离线按钮后面的数量
    private RelativeLayout mRlTypeOnline;//上线按钮
    private TextView mRbTypeOnline;//上线按钮
    private TextView mRbTypeOnlineSum;//上线按钮后面的数量
    private RelativeLayout mRlTypeOthers;//其他按钮
    private TextView mRbTypeOthers;//其他按钮
    private TextView mRbTypeOthersSum;//其他按钮后面的数量
    private TextView mTvUserName;//用户名
    private RefreshLayout mSrfRefresh;//刷新控件
    private List<Device> mDeviceList = new ArrayList<>();
    private Map<String, Menu> menuMap = new HashMap<>();
    private DeviceListViewModel mDeviceListViewModel;
    private AppBarLayout mAppBarLayout;
    private HeaderAndFooterWrapper mWrapper;
    private TerCountModel mTerCountModel;
    /**
     * Index of the popup row drawn highlighted. It is derived from the "others" label in onClick
     * and clamped to the list size in popupAdapter.getView.
     */
    private int mPosition;
    private Observer<DeviceListModel> mDeviceListModelObserver;
    private String agentName = "";

    /**
     * Total row count reported by page 1 of the last list response. onLoad compares
     * mDeviceList.size() against it to decide whether more pages exist.
     */
    int totalSize = 0;
    String condition = "0"; //查询所有
    int pageIndex = 1;//页码
    int pageSize = 15;//条数
    String agentId = "";//代理商ID 不需要agent传""
    /**
     * Device chosen by a list tap or by the search screen; finish sends it as a success result
     * when non-null and an error result otherwise.
     */
    private Device mDevice = null;
    /**
     * CC call id from the launching intent; finish answers this call exactly once with either the
     * device or an error.
     */
    private String mCallId;

    /**
     * Order matters here: initView must run before addListener and subscribeUI, because both use
     * the views, the refresh layout and mWrapper that initView creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);
        mCallId = getIntent().getStringExtra("callId");
        // A missing or empty extra falls back to "0", the all-devices condition.
        condition = getIntent().getStringExtra("device_key_condition");
        if (TextUtils.isEmpty(condition)) {
            condition = "0";
        }
        initView();
        addListener(R.id.rl_return, R.id.iv_head_agent, R.id.ll_user_name, R.id.tv_others_menu, R.id.rl_type_all, R.id.rl_type_online, R.id.rl_type_offline, R.id.rl_type_others, R.id.iv_head_right);
        subscribeUI();
    }


    private void initView() {
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(R.string.car_list);
        findViewById(R.id.iv_head_right).setVisibility(View.VISIBLE);//搜索按钮

        //刷新控件
        mSrfRefresh = findViewById(R.id.srf_refresh);
        // The scheme repeats two colours, so the refresh spinner alternates between them.
        mSrfRefresh.setColorSchemeResources(
                R.color.colorPrimary,
                R.color.refresh,
                R.color.colorPrimary,
                R.color.refresh);
        // Sets the spinner's start and end offsets in pixels, -20 and 100, with scaling enabled.
        mSrfRefresh.setProgressViewOffset(true, -20, 100);
        mRecyclerView = findViewById(R.id.rv_data_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        //适配器
        DeviceListAdapter adapter = new DeviceListAdapter(this, mDeviceList, menuMap, mUser);
        mWrapper = new HeaderAndFooterWrapper(adapter);
        mRecyclerView.setAdapter(mWrapper);
        adapter.setOnItemClickListener(new DeviceListAdapter.OnItemClickListener() {
            @Override
            public void OnItemClick(Device device) {
                // Taps are ignored while a request is in flight, because the list may be cleared
                // and refilled under the tap.
                if (mIsLoading) return;
                // A device whose latitude and longitude fields are both 0 has no usable position,
                // so it cannot be picked and a toast explains why.
                if (device.LA == 0 && device.LO == 0) {
                    ToastHelper.showToast(getString(R.string.device_no_location));
                    return;
                }
                mDevice = device;
                // finish() sends mDevice to the CC caller and caches the current list for the next
                // visit.
                finish();
            }
        });

        mAppBarLayout = findViewById(R.id.appbar_layout);

        mRlTypeAll = findViewById(R.id.rl_type_all);
        mRbTypeAll = findViewById(R.id.rb_type_all);
        mRbTypeAllSum = findViewById(R.id.rb_type_all_sum);

        mRlTypeOffline = findViewById(R.id.rl_type_offline);
        mRbTypeOffline = findViewById(R.id.rb_type_offline);
        mRbTypeOfflineSum = findViewById(R.id.rb_type_offline_sum);

        mRlTypeOnline = findViewById(R.id.rl_type_online);
        mRbTypeOnline = findViewById(R.id.rb_type_online);
        mRbTypeOnlineSum = findViewById(R.id.rb_type_online_sum);

        mRlTypeOthers = findViewById(R.id.rl_type_others);
        mRbTypeOthers = findViewById(R.id.rb_type_others);
        mRbTypeOthersSum = findViewById(R.id.rb_type_others_sum);
        selectStateType();

        mTvItemCounts = findViewById(R.id.tv_item_counts);
        mTvUserName = findViewById(R.id.tv_userName);
        // One specific account gets the trial-account label. An agent sees its own account name.
        // Every other user sees the default group label.
        if ("electrombiletest".equalsIgnoreCase(mUser.UserAccount))
            agentName = getString(R.string.ti_yan_account);
        else if (UserUtil.isAgent(mUser))
            agentName = mUser.UserAccount;
        else
            agentName = getString(R.string.default_groups);
        mTvUserName.setText(agentName);

        // Only agents may open the agent picker, so the agent icon and arrow are hidden for
        // everyone else; onClick also checks isAgent.
        if (!UserUtil.isAgent(mUser)) {
            findViewById(R.id.iv_head_agent).setVisibility(View.GONE);
            findViewById(R.id.iv_devicelist_arrow).setVisibility(View.GONE);
        } else {
            findViewById(R.id.iv_head_agent).setVisibility(View.VISIBLE);
            findViewById(R.id.iv_devicelist_arrow).setVisibility(View.VISIBLE);
        }
    }

    //点击item改变状态
    public void selectStateType() {
        // Clears the selected state of all four tabs and their labels and counts, then selects one
        // trio from condition. Any value other than "0", "1" or "2" (for example "4" or "10")
        // selects the "others" tab.
        mRlTypeAll.setSelected(false);
        mRbTypeAll.setSelected(false);
        mRbTypeAllSum.setSelected(false);

        mRlTypeOffline.setSelected(false);
        mRbTypeOffline.setSelected(false);
        mRbTypeOfflineSum.setSelected(false);

        mRlTypeOnline.setSelected(false);
        mRbTypeOnline.setSelected(false);
        mRbTypeOnlineSum.setSelected(false);

        mRlTypeOthers.setSelected(false);
        mRbTypeOthers.setSelected(false);
        mRbTypeOthersSum.setSelected(false);

        switch (condition) {
            case "0"://全部
                mRlTypeAll.setSelected(true);
                mRbTypeAll.setSelected(true);
                mRbTypeAllSum.setSelected(true);
                break;
            case "1"://上线
                mRlTypeOnline.setSelected(true);
                mRbTypeOnline.setSelected(true);
                mRbTypeOnlineSum.setSelected(true);
                break;
            case "2"://离线
                mRlTypeOffline.setSelected(true);
                mRbTypeOffline.setSelected(true);
                mRbTypeOfflineSum.setSelected(true);
                break;
            default://其他
                mRlTypeOthers.setSelected(true);
                mRbTypeOthers.setSelected(true);
                mRbTypeOthersSum.setSelected(true);
                break;
        }
    }

    /**
     * Registers the click ids through the base class, then adds the refresh wiring; it needs
     * mRecyclerView, mAppBarLayout and mSrfRefresh, which initView has already set.
     */
    @Override
    public void addListener(int... ids) {
        super.addListener(ids);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Pull-to-refresh is enabled only at the very top, so a downward drag inside the
                // list scrolls it instead of triggering a reload.
                mSrfRefresh.setEnabled(canRefresh());
            }
        });
        //下拉刷新
        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                mSrfRefresh.setEnabled(canRefresh());
            }
        });
        mSrfRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is hidden at once; while the request runs, the isLoading
                // observer in subscribeUI shows the loading dialog instead.
                mSrfRefresh.setRefreshing(false);
                if (mIsLoading) return;
                // Resetting to page 1 makes the list observer take TotalCount again and clear the
                // old rows before appending.
                pageIndex = 1;
                mDeviceListViewModel.getDeviceList(pageIndex, pageSize, mUser.UserId, condition, "", agentId).observe(DeviceListActivity.this, mDeviceListModelObserver);
                mDeviceListViewModel.getTerCount(mUser.UserId, agentId);

            }
        });

        //上拉刷新
        mSrfRefresh.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                if (mIsLoading) {
                    mSrfRefresh.setLoading(false);
                    return;
                }
                // With no rows, or once every row is loaded, load-more stops. For example, with
                // totalSize 40 and pageSize 15, pages 1 to 3 bring 15, 30 and 40 rows, and the
                // next pull shows no more data.
                if (mDeviceList.size() == 0 || mDeviceList.size() >= totalSize) {
                    mSrfRefresh.setNoMoreData();
                } else {
                    // The page is advanced before the request. If the response fails, the list
                    // observer steps pageIndex back so the same page is asked for again.
                    pageIndex++;
                    mDeviceListViewModel.getDeviceList(pageIndex, pageSize, mUser.UserId, condition, "", agentId).observe(DeviceListActivity.this, mDeviceListModelObserver);
                    mDeviceListViewModel.getTerCount(mUser.UserId, agentId);
                }
            }
        });
    }

    /**
     * Dispatches every id registered in onCreate. Each tab click sets condition, refreshes the tab
     * highlight and reloads page 1 with the counts.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_return) {
            finish();
        } else if (id == R.id.ll_user_name || id == R.id.iv_head_agent) {
            // The agent picker opens only for a logged-in agent and not while loading; the result
            // returns in onActivityResult with AGENT_REQUEST_CODE.
            if (mUser == null) return;
            if (mIsLoading) return;
            if (!UserUtil.isAgent(mUser)) return;
            Intent agentIntent = new Intent(this, AgentListActivity.class);
            startActivityForResult(agentIntent, AGENT_REQUEST_CODE);
        } else if (id == R.id.iv_head_right) {
            Intent searchIntent = new Intent(this, SearchActivity.class);
            startActivityForResult(searchIntent, SEARCH_REQUEST_CODE);
        } else if (id == R.id.tv_others_menu) { //单击更多弹出选择条件
            //初始化选中
            String name = mRbTypeOthers.getText().toString();
            // The highlighted popup index follows the popup's item order for an agent: offline 0,
            // sleep 1, alarm 2, attention 3, other 4. A non-agent list has only four rows, so
            // popupAdapter.getView clamps 4 to 3.
            if (name.equals(getString(R.string.device_state_offline))) {
                mPosition = 0;
            } else if (name.equals(getString(R.string.device_state_sleep))) {
                mPosition = 1;
            } else if (name.equals(getString(R.string.device_state_alarm))) {
                mPosition = 2;
            } else if (name.equals(getString(R.string.device_state_other))) {
                mPosition = 4;
            } else if (name.equals(getString(R.string.device_state_attent))) {
                mPosition = 3;
            }
            initPopupWindow();
            // Drops the popup under the "more" button, shifted 12 dp upward.
            show(findViewById(R.id.tv_others_menu), 0, ScreenUtil.dip2px(DeviceListActivity.this, -12));
        } else if (id == R.id.rl_type_all) {//全部
            if (mIsLoading) return;
            condition = "0";
            selectStateType();
            pageIndex = 1;
            mDeviceListViewModel.getDeviceList(pageIndex, pageSize, mUser.UserId, condition, "", agentId).observe(DeviceListActivity.this, mDeviceListModelObserver);
            mDeviceListViewModel.getTerCount(mUser.UserId, agentId);
        } else if (id == R.id.rl_type_online) {//上线
            if (mIsLoading) return;
            condition = "1";
            selectStateType();
            pageIndex = 1;
            mDeviceListViewModel.getDeviceList(pageIndex, pageSize, mUser.UserId, condition, "", agentId).observe(DeviceListActivity.this, mDeviceListModelObserver);
            mDeviceListViewModel.getTerCount(mUser.UserId, agentId);
        } else if (id == R.id.rl_type_offline) {//离线
            if (mIsLoading) return;
            condition = "2";
            selectStateType();
            pageIndex = 1;
            mDeviceListViewModel.getDeviceList(pageIndex, pageSize, mUser.UserId, condition, "", agentId).observe(DeviceListActivity.this, mDeviceListModelObserver);
            mDeviceListViewModel.getTerCount(mUser.UserId, agentId);
        } else if (id == R.id.rl_type_others) {//其他
            // The "others" tab reuses whichever sub-state its label shows. A label of sleep gives
            // condition "4" and alarm gives "10". A label matching none of them leaves condition
            // as it was but still reloads.
            if (mIsLoading) return;
            //初始化选中
            String others = mRbTypeOthers.getText().toString();
            if (others.equals(getString(R.string.device_state_offline))) {
                condition = "3";
            } else if (others.equals(getString(R.string.device_state_sleep))) {
                condition = "4";
            } else if (others.equals(getString(R.string.device_state_alarm))) {
                condition = "10";
            } else if (others.equals(getString(R.string.device_state_other))) {
                condition = "9";
            } else if (others.equals(getString(R.string.device_state_attent))) {
                condition = "5";
            }
            selectStateType();
            pageIndex = 1;
            mDeviceListViewModel.getDeviceList(pageIndex, pageSize, mUser.UserId, condition, "", agentId).observe(DeviceListActivity.this, mDeviceListModelObserver);
            mDeviceListViewModel.getTerCount(mUser.UserId, agentId);
        }
    }

    //订阅UI更改
    private void subscribeUI() {
        // The view model comes from ViewModelProviders with a factory over a new DeviceRepository,
        // so it outlives configuration changes of this activity.
        mDeviceListViewModel = ViewModelProviders.of(this, new DeviceListViewModel.Factory(new DeviceRepository())).get(DeviceListViewModel.class);
        mDeviceListViewModel.getIsLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isLoading) {
                // The cached flag lets click handlers and the refresh listeners refuse new
                // requests without querying the view model.
                mIsLoading = isLoading;
                LogUtil.e("mIsLoading " + mIsLoading);
                if (isLoading) {
                    mLoadingDialog.show();
                } else {
                    mLoadingDialog.dismiss();
                }
            }
        });

        condition = condition == null ? "0" : condition;
        // Starts with the user's own agent id as a string; the block below may replace it with the
        // agent cached by the last visit.
        agentId = "" + mUser.AgentId;
        totalSize = ComponentDevice.sTotalSize;
        if (totalSize >= 0 && ComponentDevice.sDeviceList.size() >= 0) {
            // Only the "all" condition takes the agent cached by the last visit. Other conditions
            // keep the user's own AgentId from the line above.
            // Only once a visit has been cached: before that the statics hold no agent, and the
            // name label would be emptied.
            if (condition.equals("0") && ComponentDevice.sSaveTime != 0) {
                agentName = ComponentDevice.sAgentName;
                agentId = ComponentDevice.sAgentId;
                mTvUserName.setText(agentName);
            }
            // The cached rows and menus are copied into this activity's own collections. That is
            // why the shared ones can be cleared further down without emptying the adapter.
            mDeviceList.addAll(ComponentDevice.sDeviceList);
            menuMap.putAll(ComponentDevice.sMenuMap);
            mWrapper.notifyDataSetChanged();
        }
        // Only this LiveData is observed for counts. Each response fills the three fixed tab
        // counts, then picks the "others" count field that matches the label the "others" tab
        // shows now.
        mDeviceListViewModel.getTerCount(mUser.UserId, agentId).observe(this, new Observer<BaseModel<TerCountModel>>() {
            @Override
            public void onChanged(BaseModel<TerCountModel> model) {
                // A response without Data leaves the previous counts and mTerCountModel unchanged.
                if (model.Data != null) {
                    mTerCountModel = model.Data;
                    mRbTypeAllSum.setText(String.valueOf(model.Data.TerAllCount));
                    mRbTypeOnlineSum.setText(String.valueOf(model.Data.TerRunCount));
                    mRbTypeOfflineSum.setText(String.valueOf(model.Data.TerStopCount));

                    String name = mRbTypeOthers.getText().toString();
                    if (name.equals(getString(R.string.device_state_offline))) {
                        mRbTypeOthersSum.setText(String.valueOf(model.Data.TerOfflineCount));
                    } else if (name.equals(getString(R.string.device_state_sleep))) {
                        mRbTypeOthersSum.setText(String.valueOf(model.Data.TerSleepCount));
                    } else if (name.equals(getString(R.string.device_state_alarm))) {
                        mRbTypeOthersSum.setText(String.valueOf(model.Data.TerAlarmCount));
                    } else if (name.equals(getString(R.string.device_state_other))) {
                        mRbTypeOthersSum.setText(String.valueOf(model.Data.TerUnUseCount));
                    } else if (name.equals(getString(R.string.device_state_attent))) {
                        mRbTypeOthersSum.setText(String.valueOf(model.Data.AttentionTerCount));
                    }
                }
            }
        });
        // A single observer instance is shared by every getDeviceList call in this class, so first
        // pages, later pages and failures all follow the same path.
        mDeviceListModelObserver = new Observer<DeviceListModel>() {
            @Override
            public void onChanged(DeviceListModel model) {
                // Maps condition to the title shown before the count. A code not listed, for
                // example "7", keeps the "all" title.
                int titleId = R.string.all;
                switch (condition) {
                    case "0":
                        titleId = R.string.all;
                        break;
                    case "1":
                        titleId = R.string.device_state_running;
                        break;
                    case "2":
                        titleId = R.string.device_state_stop;
                        break;
                    case "3":
                        titleId = R.string.device_state_offline;
                        break;
                    case "4":
                        titleId = R.string.device_state_sleep;
                        break;
                    case "10":
                        titleId = R.string.device_state_alarm;
                        break;
                    case "9":
                        titleId = R.string.device_state_other;
                        break;
                    case "5":
                        titleId = R.string.device_state_attent;
                        break;
                }

                // A Code of 0 or a missing Data on page 1 empties the list and shows a count of 0.
                // On a later page it keeps the rows shown and steps pageIndex back, so the next
                // load asks for that page again.
                if (model.Code == 0 || model.Data == null) {
                    mSrfRefresh.setRefreshing(false);
                    mSrfRefresh.setLoading(false);
                    if (pageIndex > 1) {
                        pageIndex--;
                        return;
                    }
                    mDeviceList.clear();
                    mWrapper.notifyDataSetChanged();
                    mTvItemCounts.setText(getString(titleId) + "(0)");
                    return;
                }
                // Only page 1 sets totalSize and the header count and replaces the rows. Later
                // pages append, so 15 rows plus a second page of 15 give 30 rows under the same
                // total.
                if (pageIndex == 1) {
                    totalSize = model.Data.TotalCount;
                    mTvItemCounts.setText(getString(titleId) + "(" + totalSize + ")");
                    mDeviceList.clear();
                }

                //设备列表
                if (model.Data.TerItems != null) {
                    mDeviceList.addAll(model.Data.TerItems);
                }

                //设备详情列表
                if (model.Data.FunItems != null) {
                    for (Menu menu : model.Data.FunItems) {
                        // Menus are keyed by FC + TTID. A later entry with the same key replaces
                        // the earlier one, and this activity never clears menuMap, so entries from
                        // earlier pages and conditions remain.
                        menuMap.put(menu.FC + menu.TTID, menu);
                    }
                }
                mWrapper.notifyDataSetChanged();
                mSrfRefresh.setRefreshing(false);
                mSrfRefresh.setLoading(false);
            }
        };
        //按条件查询列表
        if ((System.currentTimeMillis() - ComponentDevice.sSaveTime) > 35 * 1000 || !condition.equals(ComponentDevice.sCondition) || ComponentDevice.sDeviceList.size() == 0) {
            pageIndex = 1;
            mDeviceListViewModel.getDeviceList(pageIndex, pageSize, mUser.UserId, condition, "", agentId).observe(this, mDeviceListModelObserver);
        } else {
            // 使用缓存的列表，只刷新标题数量
            int titleId = R.string.all;
            switch (condition) {
                case "0":
                    titleId = R.string.all;
                    break;
                case "1":
                    titleId = R.string.device_state_running;
                    break;
                case "2":
                    titleId = R.string.device_state_stop;
                    break;
                case "3":
                    titleId = R.string.device_state_offline;
                    break;
                case "4":
                    titleId = R.string.device_state_sleep;
                    break;
                case "10":
                    titleId = R.string.device_state_alarm;
                    break;
                case "9":
                    titleId = R.string.device_state_other;
                    break;
                case "5":
                    titleId = R.string.device_state_attent;
                    break;
            }
            // The cached rows are kept, so only the header is rebuilt, using the totalSize
            // restored from ComponentDevice.sTotalSize.
            mTvItemCounts.setText(getString(titleId) + "(" + totalSize + ")");
        }
        // This activity already holds copies of the cached rows and menus, so the shared
        // collections are emptied; finish later points the statics at this activity's own
        // collections.
        ComponentDevice.sDeviceList.clear();
        ComponentDevice.sMenuMap.clear();

        selectStateType();
        // For a sub-state condition passed in by the caller (3, 4, 5, 9 or 10), the "others" tab
        // label is set to match. Later clicks on that tab and the counts observer read this label
        // to pick the condition and the count.
        if (!condition.equals("0") && !condition.equals("1") && !condition.equals("2")) {
            int deviceStateId = R.string.device_state_offline;
            switch (condition) {
                case "3":
                    deviceStateId = R.string.device_state_offline;
                    break;
                case "4":
                    deviceStateId = R.string.device_state_sleep;
                    break;
                case "5":
                    deviceStateId = R.string.device_state_attent;
                    break;
                case "9":
                    deviceStateId = R.string.device_state_other;
                    break;
                case "10":
                    deviceStateId = R.string.device_state_alarm;
                    break;
            }
            mRbTypeOthers.setText(deviceStateId);
        }
    }

    /**
     * Choosing an agent switches the list to that agent and resets to the all-devices condition
     * and page 1. getIntExtra yields 0 when the extra is absent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == AGENT_REQUEST_CODE && resultCode == RESULT_OK) {
            int agentId = data.getIntExtra("AgentID", 0);
            String agentName = data.getStringExtra("AgentName");
            this.agentName = agentName;
            this.agentId = String.valueOf(agentId);
            mTvUserName.setText(agentName);
            pageIndex = 1;
            condition = "0";
            selectStateType();
            mDeviceListViewModel.getDeviceList(pageIndex, pageSize, mUser.UserId, condition, "", this.agentId).observe(DeviceListActivity.this, mDeviceListModelObserver);
            mDeviceListViewModel.getTerCount(mUser.UserId, this.agentId);
        } else if (requestCode == SEARCH_REQUEST_CODE && resultCode == RESULT_OK) {
            // A device chosen on the search screen is returned directly by finishing, the same way
            // a list tap returns one.
            mDevice = data.getParcelableExtra("device_selected");
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * True only when the list cannot scroll further up and the app bar sits at Y 0.
     */
    private boolean canRefresh() {
        return !mRecyclerView.canScrollVertically(-1) && mAppBarLayout.getY() == 0;
    }

    /**
     * Draws popup rows from mPopupItemList. The highlighted row is mPosition, and each row shows
     * its count from mTerCountModel, or "(-)" before any counts have arrived.
     */
    private BaseAdapter popupAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return mPopupItemList.size();
        }

        @Override
        public Integer getItem(int position) {
            return mPopupItemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView = (TextView) View.inflate(DeviceListActivity.this, R.layout.item_device_pop, null);
            int resId = mPopupItemList.get(position);
            // Clamps the highlight to the last row. For a non-agent, "other" maps to index 4 in
            // onClick but sits at index 3 in a four-row list.
            if (mPosition >= mPopupItemList.size()) mPosition = mPopupItemList.size() - 1;
            if (mPosition == position) {
                textView.setTextColor(getResources().getColor(R.color.colorPrimary));
            }
            if (mTerCountModel == null) {
                textView.setText(getString(resId) + "(-)");
                return textView;
            }
            // Positions 0 to 2 are the same for every user. Position 3 is attention for an agent
            // and "other" for a non-agent, so the resource id decides which count to show.
            // Position 4 exists only for an agent.
            switch (position) {
                case 0:
                    textView.setText(getString(resId) + "(" + mTerCountModel.TerOfflineCount + ")");
                    break;
                case 1:
                    textView.setText(getString(resId) + "(" + mTerCountModel.TerSleepCount + ")");
                    break;
                case 2:
                    textView.setText(getString(resId) + "(" + mTerCountModel.TerAlarmCount + ")");
                    break;
                case 3:
                    // 非代理商没有"关注"一项，第4项即为"其他"
                    if (resId == R.string.device_state_other) {
                        textView.setText(getString(resId) + "(" + mTerCountModel.TerUnUseCount + ")");
                    } else {
                        textView.setText(getString(resId) + "(" + mTerCountModel.AttentionTerCount + ")");
                    }
                    break;
                case 4:
                    textView.setText(getString(resId) + "(" + mTerCountModel.TerUnUseCount + ")");
                    break;
            }
            return textView;
        }
    };

    //菜单指示器
    public void initPopupWindow() {
        // Builds the popup rows for the current user: offline, sleep and alarm, attention only for
        // an agent, and "other" last. The PopupWindow itself is created only on the first call.
        mPopupWindowListView = new ListView(this);
        mPopupWindowListView.setDividerHeight(1);
        mPopupWindowListView.setDivider(getResources().getDrawable(R.mipmap.main_icon_sheet_split_line_1px));
        mPopupWindowListView.setEnabled(true);

        mPopupWindowListView.setBackgroundResource(R.mipmap.pulldown_bg);
        mPopupItemList = new ArrayList<>();
        mPopupItemList.add(R.string.device_state_offline);
        mPopupItemList.add(R.string.device_state_sleep);
        mPopupItemList.add(R.string.device_state_alarm);
        if (UserUtil.isAgent(mUser)) {
            mPopupItemList.add(R.string.device_state_attent);
        }
        mPopupItemList.add(R.string.device_state_other);

        mPopupWindowListView.setAdapter(popupAdapter);
        if (mPopupWindow == null)
            mPopupWindow = new PopupWindow(mPopupWindowListView, ScreenUtil.dip2px(DeviceListActivity.this, 130), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // 设置PopupWindow外部区域是否可触摸
        mPopupWindow.setOutsideTouchable(true);
        // A non-null background lets the popup close on Back and on outside touches.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable()); // 这个是为了点击“返回Back”也能使其消失，并且并不会影响你的背景
        mPopupWindowListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mPosition = position;
                if (mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss(); // 关闭
                }
                // Maps the picked row back to a condition code through its resource id, not its
                // position, because the position of "other" differs between agent and non-agent
                // lists.
                int titleId = mPopupItemList.get(position);
                if (titleId == R.string.device_state_offline) {
                    condition = "3";
                } else if (titleId == R.string.device_state_sleep) {
                    condition = "4";
                } else if (titleId == R.string.device_state_alarm) {
                    condition = "10";
                } else if (titleId == R.string.device_state_attent) {
                    condition = "5";
                } else if (titleId == R.string.device_state_other) {
                    condition = "9";
                }
                // Renaming the "others" tab here makes later tab clicks and count updates use the
                // sub-state just picked.
                mRbTypeOthers.setText(titleId);
                selectStateType();
                pageIndex = 1;
                mDeviceListViewModel.getDeviceList(pageIndex, pageSize, mUser.UserId, condition, "", agentId).observe(DeviceListActivity.this, mDeviceListModelObserver);
                mDeviceListViewModel.getTerCount(mUser.UserId, agentId);
            }
        });
    }

    /**
     * Shows the popup only if it is not already showing. The margin is applied only when the list
     * has layout params. notifyDataSetChanged then redraws the highlight and the counts from the
     * latest mTerCountModel.
     */
    public void show(View anchor, final int xoff, final int yoff) {
        if (!mPopupWindow.isShowing()) {
            mPopupWindow.showAsDropDown(anchor, xoff, yoff);
            // The cast assumes the list's parent inside the popup hands out FrameLayout params.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mPopupWindowListView.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.setMargins(0, 0, ScreenUtil.dip2px(this, 10), 0);
                mPopupWindowListView.setLayoutParams(layoutParams);
            }
            popupAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Every exit through finish answers the CC call: a success under the key
     * "map_key_selected_device" when a device was picked, otherwise an error.
     */
    @Override
    public void finish() {
        super.finish();
        if (mDevice != null)
            CC.sendCCResult(mCallId, CCResult.success("map_key_selected_device", mDevice));
        else
            CC.sendCCResult(mCallId, CCResult.error(""));
        // Hands this activity's live collections to the statics, along with the condition, total
        // and agent. subscribeUI on the next visit reads them, and the 35-second check there
        // decides whether they are reused.
        ComponentDevice.sDeviceList = mDeviceList;
        ComponentDevice.sMenuMap = menuMap;
        ComponentDevice.sSaveTime = System.currentTimeMillis();
        ComponentDevice.sCondition = condition;
        ComponentDevice.sTotalSize = totalSize;
        ComponentDevice.sAgentName = agentName;
        ComponentDevice.sAgentId = agentId;
    }
}
