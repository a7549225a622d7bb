/*
 * Shows sign-status records for one agent and status as a paged list with pull-to-refresh and
 * load-more, and reports a tapped device back to a waiting CC call. onCreateView wires the list,
 * then subscribeUI asks the view model for page 1 and observes the result. Refresh and load-more
 * call the view model again with pageIndex reset or raised, and results are added to
 * mSignStatusModeList, which the adapter shares. For each record it asks the device component for
 * the device and then for an address for its coordinates, updating the row as answers arrive. TYPE
 * and QueryVal are public fields read at request time, so a host must set them before the view is
 * created.
 */
package cn.zalvotec.statistics.ui;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.zalvotec.base.base.BaseFragment;
import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.base.utils.TimeUtil;
import cn.zalvotec.base.widget.refresh.HeaderAndFooterWrapper;
import cn.zalvotec.base.widget.refresh.RefreshLayout;
import cn.zalvotec.statistics.R;
import cn.zalvotec.statistics.adapter.SignSituationAdapter;
import cn.zalvotec.statistics.data.StatisticsRepository;
import cn.zalvotec.statistics.data.remote.model.SignListModel;
import cn.zalvotec.statistics.data.remote.model.SignStatusModel;
import cn.zalvotec.statistics.viewmodel.SignSituationViewModel;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponentCallback;

import java.util.ArrayList;
import java.util.List;

public class SignSituationFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Status sent with every request. SignListActivity matches it against the status part of each
     * summary entry.
     */
    public int TYPE = ALL;

    /**
     * 全部异常
     */
    public static final int ALL = 0;
    /**
     * 进出异常
     */
    public static final int RREXC = 4;
    /**
     * 时间异常
     */
    public static final int COEXC = 8;
    /**
     * 比对异常
     */
    public static final int BOEXC = 16;

    /**
     * Like the other status values, this one can be sent as TYPE;
     * SignListActivity.selectPageOfType maps it to page 4.
     */
    public static final int HREXC = 32;
    /**
     * 护理不到位
     */
    public static final int BPEXC = 64;
    /**
     * 漏服
     */
    public static final int BTEXC = 128;
    /**
     * 正常
     */
    public static final int NOR = 10000;
    /**
     * 异常
     */
    public static final int EXC = 10001;

    private View mRootView;
    private RecyclerView mRvSignSituation;
    private RefreshLayout mRefresh;
    /**
     * Rows shown by SignSituationAdapter. The list is final and shared with the adapter, so it is
     * cleared and filled in place, never replaced.
     */
    private final List<SignStatusModel> mSignStatusModeList = new ArrayList<>();
    private SignSituationViewModel mSignSituationViewModel;
    private HeaderAndFooterWrapper mWrapper;
    /**
     * 1-based page number. Load-more raises it, refresh resets it to 1, and the observer lowers it
     * again when a later page comes back null.
     */
    private int pageIndex = 1;
    /**
     * Number of records asked for per request.
     */
    private int pageSize = 5;
    /**
     * Search text sent with every request; it is an empty string for the unfiltered list.
     */
    public String QueryVal = "";
    /**
     * Today's date as an int in yyyyMMdd form, set in onCreateView and sent with every request.
     */
    private int currentDate;
    /**
     * Mirrors the view model's loading flag; refresh and load-more do nothing while it is set, so
     * requests do not overlap.
     */
    private boolean isLoading;

    private int mAgentId;
    private String mCallId;
    /**
     * Device picked from the list. It is null until a row with a location is tapped, and finish
     * reports success or error depending on it.
     */
    private Device mDevice = null;

    public SignSituationFragment() {
    }


    /**
     * Agent and call id go into the arguments, which the framework keeps across re-creation; TYPE
     * and QueryVal are plain fields and are not kept.
     */
    public static SignSituationFragment newInstance(int agentId, String callId) {
        SignSituationFragment fragment = new SignSituationFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("device_key_agent_id", agentId);
        bundle.putString("callId", callId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle argument = getArguments();
        if (argument != null) {
            mAgentId = argument.getInt("device_key_agent_id");
            mCallId = argument.getString("callId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_sign_situation, container, false);
        // A yyyyMMdd string is eight digits, so it fits in an int.
        currentDate = Integer.parseInt(TimeUtil.getCurrentTime("yyyyMMdd"));
        initView();
        initListener();
        // subscribeUI comes after initView because its observer uses mRefresh and mWrapper. It
        // also sets mSignSituationViewModel, which the listeners from initListener use once the
        // user scrolls or pulls.
        subscribeUI();
        return mRootView;
    }

    private void initView() {
        LinearLayoutManager llm = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL,
                false);
        mRvSignSituation = mRootView.findViewById(R.id.rv_sign_situation);
        mRvSignSituation.setLayoutManager(llm);
        SignSituationAdapter signSituationAdapter = new SignSituationAdapter(getContext(),
                mSignStatusModeList);
        mWrapper = new HeaderAndFooterWrapper(signSituationAdapter);
        mRvSignSituation.setAdapter(mWrapper);

        mRefresh =mRootView.findViewById(R.id.rl_sign_situation_refresh);
        mRefresh.setColorSchemeResources(R.color.main_light_blue, R.color.refresh,
                R.color.main_light_blue, R.color.refresh);

        signSituationAdapter.setOnItemClickListener(new SignSituationAdapter.OnItemClickListener() {
            @Override
            public void OnItemClick(Device device) {
                // A device with both coordinates at zero cannot be picked; tapping its row does
                // nothing.
                if (device.LA == 0 && device.LO == 0) {
                    return;
                }
                mDevice = device;
                finish();
            }
        });
    }

    private void initListener() {
        mRvSignSituation.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // canScrollVertically(-1) is false only at the top of the list, so pull-to-refresh
                // is enabled there alone and does not fight scrolling up.
                boolean enable = !mRvSignSituation.canScrollVertically(-1);
                mRefresh.setEnabled(enable);
            }
        });
        mRefresh.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                LogUtil.e("isLoading==" + isLoading);
                if (isLoading) {
                    return;
                }
                // The page number is raised before the request; if that page comes back null, the
                // observer lowers it again.
                pageIndex++;
                mSignSituationViewModel.getSignStatus(mAgentId,TYPE, currentDate, pageIndex, pageSize, QueryVal);
            }
        });

        mRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The pull spinner is stopped at once; the loading dialog driven by getIsLoading
                // shows progress instead.
                mRefresh.setRefreshing(false);
                if (isLoading) {
                    return;
                }
                pageIndex = 1;
                // The list is emptied before page 1 is asked for; the observer clears it again
                // when page 1 arrives.
                mSignStatusModeList.clear();
                mSignSituationViewModel.getSignStatus(mAgentId, TYPE,currentDate, pageIndex, pageSize, QueryVal);
            }
        });

    }
    

    private void subscribeUI() {
        // ViewModelProviders.of(this) scopes the view model to this fragment, and the factory
        // gives it a StatisticsRepository.
        mSignSituationViewModel = ViewModelProviders.of(this, new SignSituationViewModel.Factory(new StatisticsRepository())).get(SignSituationViewModel.class);
        mSignSituationViewModel.getIsLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean loading) {
                isLoading = loading;
                LogUtil.e("isLoading==" + isLoading);
                if (isLoading) {
                    if (!mLoadingDialog.isShow()) {
                        mLoadingDialog.show();
                    }
                } else {
                    mLoadingDialog.dismiss();
                }
            }
        });

        // Asks for the first page and observes the result. The refresh and load-more handlers call
        // getSignStatus again and ignore what it returns, so their results are shown only through
        // what this observer receives.
        mSignSituationViewModel.getSignStatus(mAgentId, TYPE,currentDate, pageIndex, pageSize, QueryVal).observe(SignSituationFragment.this, new Observer<SignListModel>() {
            @Override
            public void onChanged(SignListModel signListModel) {
                mRefresh.setRefreshing(false);
                mRefresh.setLoading(false);
                // A later page that failed is asked for again by the next load-more.
                if (signListModel == null && pageIndex > 1) {
                    pageIndex--;
                }
                if (signListModel != null) {
                    LogUtil.e(signListModel.Data.Items.size()+" ==");

                    // Page 1 replaces the list. A later page with no items calls setNoMoreData;
                    // for example, if page 3 returns 0 items, the rows from pages 1 and 2 stay.
                    if(pageIndex==1){
                        mSignStatusModeList.clear();
                    }else if ( signListModel.Data.Items.size()==0 ) {
                        mRefresh.setNoMoreData();
                    }

                    if (signListModel.Data.Items.size() > 0) {
                        mSignStatusModeList.addAll(signListModel.Data.Items);
                        // The loop runs over the whole list, not only the new items, so each new
                        // page also asks again for the rows already shown.
                        for (final SignStatusModel signStatusModel : mSignStatusModeList) {
                            CC.obtainBuilder("component_device").setActionName("device_get_device_digital")
                                    .addParam("persistent_timeout", 10L)
                                    .addParam("map_key_selected_device", new Device(signStatusModel.IMEI))
                                    .cancelOnDestroyWith(SignSituationFragment.this)
                                    .build()
                                    .callAsyncCallbackOnMainThread(new IComponentCallback() {
                                        @Override
                                        public void onResult(CC cc, CCResult result) {
                                            // The first lookup is by the record's IMEI; its device
                                            // is then used for the address lookup.
                                            final Device device = result.getDataItem("device_key_device_digital");
                                            // A failed lookup leaves the row as it is.
                                            if (device == null) return;
                                            signStatusModel.setDevice(device);
                                            CC.obtainBuilder("component_device").setActionName("device_get_address_by_latlng")
                                                    .addParam("device_key_latlog", device.LA + "," + device.LO+","+device.CA)
                                                    .cancelOnDestroyWith(SignSituationFragment.this)
                                                    .build()
                                                    .callAsyncCallbackOnMainThread(new IComponentCallback() {
                                                        @Override
                                                        public void onResult(CC cc, CCResult result) {
                                                            // A failed address lookup leaves the row with its
                                                            // device but without an address.
                                                            if (result.isSuccess()) {
                                                                String address = result.getDataItem("device_key_device_address");
                                                                device.address = address;
                                                                signStatusModel.setAddress(address);
                                                                // Each address that arrives refreshes the rows on
                                                                // its own, as the answers come back one by one.
                                                                mWrapper.notifyDataSetChanged();
                                                            }
                                                        }
                                                    });
                                        }
                                    });
                        }
                    }
                }
                // The rows show the list as it now is, whether or not an address arrives later.
                mWrapper.notifyDataSetChanged();
            }
        });
    }


    /**
     * 回调
     */
    public void finish() {
        // A device sends success with "map_key_selected_device"; no device sends an error with an
        // empty message.
        if (mDevice != null) {
            CC.sendCCResult(mCallId, CCResult.success("map_key_selected_device", mDevice));
        } else {
            CC.sendCCResult(mCallId, CCResult.error(""));
        }
        // In the search screen, selectedDevice returns the device's II and closes it, and
        // SignListActivity closes on that RESULT_OK. In any other host, and whenever no device was
        // picked, only the host activity is closed.
        if (mDevice != null && getActivity() instanceof SignSituationSearchActivity) {
            // The search reports the pick, so the sign list under it closes as well.
            ((SignSituationSearchActivity) getActivity()).selectedDevice(mDevice.II);
        } else {
            getActivity().finish();
        }
    }


    @Override
    public void onClick(View v) {

    }
}
