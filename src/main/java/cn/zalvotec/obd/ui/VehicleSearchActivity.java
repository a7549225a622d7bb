/*
 * Searches the brand list by name and keeps a search history for each account in shared
 * preferences. initData loads the stored history, and subscribeUI points mBrands at the view
 * model's latest brand list. search() moves the query to the top of the history and fills
 * mBrandModelList with the brands whose names contain it, ignoring case. finish() writes back at
 * most 50 entries, escaped and comma-joined, under "vehicleSearchHistory" plus the user account.
 * While the view model reports loading, searching and clearing do nothing.
 */
package cn.zalvotec.obd.ui;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.utils.MultilingualUtil;
import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.obd.R;
import cn.zalvotec.obd.adapter.BrandListAdapter;
import cn.zalvotec.obd.data.OBDDeviceRepository;
import cn.zalvotec.obd.data.remote.model.BrandModel;
import cn.zalvotec.obd.viewmodel.OBDDeviceInfoViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索车辆页
 */

public class VehicleSearchActivity extends BaseActivity {

    //输入框
    private EditText mEtHeadSearchBody;
    //清除按钮
    private ImageView mIvClean;
    //历史记录的view
    private View mClHistoryContent;
    //搜索历史的适配器
    private ArrayAdapter<String> mHistoryAdapter;
    //数据列表的适配器
    private BrandListAdapter mBrandListAdapter;

    /**
     * Mirrors the view model's loading flag; search and the clear button return early while it is
     * true.
     */
    private boolean mIsLoading;

    /**
     * This is the adapter's own list object, so it is cleared and filled in place and never
     * reassigned.
     */
    private List<BrandModel> mBrandModelList = new ArrayList<>();

    //All brands, which a search filters
    private List<BrandModel> mBrands = new ArrayList<>();

    //搜索历史
    private List<String> mSearchHistory = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_search);
        initView();
        addListener(R.id.rl_return,R.id.tv_search,R.id.et_head,R.id.iv_delete_history,R.id.iv_clean);
        initData();
        subscribeUI();
    }

    private void initView() {
        mEtHeadSearchBody =findViewById(R.id.et_head);
        mEtHeadSearchBody.setHint(R.string.obd_search_vehicle_hint);
        mClHistoryContent = findViewById(R.id.cl_history_content);
        ListView lvSearchHistoryList = findViewById(R.id.lv_search_history_list);

        mHistoryAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,mSearchHistory);
        lvSearchHistoryList.setAdapter(mHistoryAdapter);
        lvSearchHistoryList.setOnItemClickListener(mOnHistoryItemClickListener);

        mIvClean = findViewById(R.id.iv_clean);
        mIvClean.setVisibility(View.GONE);

        ListView lv_search_list = findViewById(R.id.lv_search_list);
        mBrandListAdapter = new BrandListAdapter(this, mBrandModelList);
        lv_search_list.setAdapter(mBrandListAdapter);
    }

    /**搜索记录点击事件*/
    AdapterView.OnItemClickListener mOnHistoryItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Fills the field with the entry, moves the cursor to the end and runs the search.
            String value = mSearchHistory.get(position);
            mEtHeadSearchBody.setText(value);
            mEtHeadSearchBody.setSelection(value.length());
            mIvClean.setVisibility(View.VISIBLE);
            search();
        }
    };

    @Override
    public void addListener(int... ids) {
        super.addListener(ids);
        //根据输入内容显示或隐藏清除按钮
         mEtHeadSearchBody.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is visible exactly while the field has any text.
                if (s.length() > 0) {
                    mIvClean.setVisibility(View.VISIBLE);
                } else {
                    mIvClean.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mEtHeadSearchBody.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (EditorInfo.IME_ACTION_SEARCH == actionId) {
                    search();
                }
                // Returning false lets the editor's default handling of the action still run.
                return false;
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.rl_return) {
            finish();
        } else if (id == R.id.tv_search) {
            search();
        } else if (id == R.id.iv_clean) {
            // Clearing is ignored while loading; otherwise it empties the results and the field,
            // and shows the history panel again if it has entries.
            if (mIsLoading) return;
            if (mBrandModelList.size() > 0) {
                mBrandModelList.clear();
                mBrandListAdapter.notifyDataSetChanged();
            }

            mEtHeadSearchBody.setText("");
            mIvClean.setVisibility(View.GONE);
            if (mSearchHistory.size() > 0) {
                mClHistoryContent.setVisibility(View.VISIBLE);
            }
        } else if (id == R.id.iv_delete_history) {
            // Stores an empty string, which initData treats the same as having no history.
            SPUtil.putString("vehicleSearchHistory" + mUser.UserAccount, "");
            mSearchHistory.clear();
            mHistoryAdapter.notifyDataSetChanged();
        }

    }

    private void initData() {
        // The key includes the user account, so each account keeps its own history.
        String history = SPUtil.getString("vehicleSearchHistory" + mUser.UserAccount, null);
        if (history != null && !history.isEmpty()) {
            // Entries are stored comma-joined with a trailing comma, their own "%" and "," as "%25"
            // and "%2C". split drops the trailing empty piece, so "b,a," gives ["b","a"].
            String[] data = history.split(",");
            mClHistoryContent.setVisibility(View.VISIBLE);
            boolean isRTL = MultilingualUtil.rtlLayout();
            for (String searchHistory : data) {
                // The RTL mark is only for display; finish strips it before saving. "%2C" is
                // undone before "%25", the reverse of finish's escaping, so stored "a%252C"
                // becomes "a%2C" rather than "a,".
                if (isRTL) searchHistory = "\u200F" + searchHistory;
                mSearchHistory.add(searchHistory.replace("%2C", ",").replace("%25", "%"));
            }
            mHistoryAdapter.notifyDataSetChanged();
        }
    }

    private void subscribeUI() {
        OBDDeviceInfoViewModel viewModel = ViewModelProviders.of(this, new OBDDeviceInfoViewModel.Factory(new OBDDeviceRepository())).get(OBDDeviceInfoViewModel.class);
        viewModel.getIsLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isLoading) {
                mIsLoading = isLoading;
                if (isLoading) {
                    mLoadingDialog.show();
                } else {
                    mLoadingDialog.dismiss();
                }
            }
        });
        viewModel.getBrandList().observe(this, new Observer<List<BrandModel>>() {
            @Override
            public void onChanged(List<BrandModel> data) {
                // Points mBrands at the view model's list each time it changes; search only reads
                // it.
                mBrands = data;
            }
        });
    }

    private void search() {
        // Returning while loading leaves the previous results and history untouched.
        if (mIsLoading) return;
        if (mBrandModelList.size() > 0) {
            mBrandModelList.clear();
            mBrandListAdapter.notifyDataSetChanged();
        }
        closeKeyboard();

        String searchStr = mEtHeadSearchBody.getText().toString().trim();
        // An empty query, after trimming, clears the results but adds nothing to the history.
        if (searchStr.isEmpty()) return;

        // Any earlier copy of the query, plain or with the RTL mark, is removed before inserting
        // at index 0, so each query appears once and the newest comes first.
        if (mSearchHistory.contains(searchStr)) {
            mSearchHistory.remove(searchStr);
        }
        if (mSearchHistory.contains("\u200F" + searchStr)) {
            mSearchHistory.remove("\u200F" + searchStr);
        }
        mSearchHistory.add(0, searchStr);
        mHistoryAdapter.notifyDataSetChanged();
        mClHistoryContent.setVisibility(View.GONE);
        for (BrandModel brand : mBrands) {
            // Case-insensitive substring match on the brand name; e.g. query "ab" matches "XAbc".
            if (brand.Name.toLowerCase().contains(searchStr.toLowerCase())) {
                mBrandModelList.add(brand);
            }
        }
        mBrandListAdapter.notifyDataSetChanged();

    }

    @Override
    public void finish() {
        //最多保存50条搜索历史
        List<String> searchLogs = mSearchHistory.size() > 50 ? mSearchHistory.subList(0, 50) : mSearchHistory;
        StringBuffer searchLogStrBuffer = new StringBuffer();
        for (String searchLogStr: searchLogs) {
            if (searchLogStr.contains("\u200F")) searchLogStr = searchLogStr.replace("\u200F","");
            // "%" is escaped before ",", so the "%" inside "%2C" is not escaped again; e.g. "a,b%"
            // is stored as "a%2Cb%25,".
            searchLogStrBuffer.append(searchLogStr.replace("%", "%25").replace(",", "%2C"));
            searchLogStrBuffer.append(",");
        }
        // Saved before super.finish, so the history is written on every exit that goes through
        // finish.
        SPUtil.putString("vehicleSearchHistory" + mUser.UserAccount, searchLogStrBuffer.toString());
        super.finish();
    }
}
