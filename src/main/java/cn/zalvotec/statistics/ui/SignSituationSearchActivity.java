/*
 * Lets the user search sign records by keyword and keeps a search history for each user. The
 * history is read with SPUtil under the class name plus the user account, shown in a list, and
 * written back in finish, at most 50 entries. Each search moves the keyword to the front of the
 * history. It then puts a new SignSituationFragment for all statuses, filtered by the keyword, in
 * place of the results. That fragment gets the agent id and call id from the launching intent.
 * When it reports a pick, selectedDevice returns the device number with RESULT_OK and closes.
 */
package cn.zalvotec.statistics.ui;

import android.content.Intent;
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
import cn.zalvotec.statistics.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 签到情况-搜索页
 */
public class SignSituationSearchActivity extends BaseActivity {

    private EditText mEtHeadSearchBody;
    private View mClHistoryContent;
    private ImageView mIvClean;
    /**
     * Newest entry first. In RTL layouts the loaded entries carry a leading U+200F right-to-left
     * mark, which is removed on tap and before saving.
     */
    private List<String> mSearchHistory = new ArrayList<>();
    private ArrayAdapter<String> mHistoryAdapter;
    /**
     * Tapping a history entry fills the box with it, without the RTL mark, puts the cursor at the
     * end, and searches again.
     */
    AdapterView.OnItemClickListener mOnHistoryItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String keyWord = mSearchHistory.get(position).replace("\u200F", "");
            mEtHeadSearchBody.setText(keyWord);
            mEtHeadSearchBody.setSelection(keyWord.length());
            mIvClean.setVisibility(View.VISIBLE);
            search();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_sign_situation);
        initView();
        addListener(R.id.rl_return, R.id.tv_head_search_btn, R.id.et_head_search_body,
                R.id.iv_delete_history, R.id.iv_clean
        );
        // initData runs after initView because it fills mHistoryAdapter and shows
        // mClHistoryContent.
        initData();
    }

    private void initView() {

        mEtHeadSearchBody = findViewById(R.id.et_head_search_body);
        mEtHeadSearchBody.setHint(R.string.statistics_sign_search_hint_text);
        findViewById(R.id.rv_search).setVisibility(View.VISIBLE);
        findViewById(R.id.iv_head_right).setVisibility(View.GONE);

        mClHistoryContent = findViewById(R.id.cl_history_content);
        ListView lvHistoryList =  findViewById(R.id.lv_search_history_list);
        lvHistoryList.setVisibility(View.VISIBLE);
        mHistoryAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mSearchHistory);
        lvHistoryList.setAdapter(mHistoryAdapter);
        lvHistoryList.setOnItemClickListener(mOnHistoryItemClickListener);
        mIvClean = findViewById(R.id.iv_clean);
        // 监听删除所有内容
        mEtHeadSearchBody.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is shown only while the box has text.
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
        // 监听键盘动作
        mEtHeadSearchBody.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:
                        search();
                        break;
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs after the search.
                return false;
            }
        });

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_return) {
            finish();
        } else if (id == R.id.tv_head_search_btn) {
            search();
        } else if (id == R.id.iv_clean) {
            // After clearing, the history panel comes back only if there are entries to show.
            mEtHeadSearchBody.setText("");
            mIvClean.setVisibility(View.GONE);
            if (mSearchHistory.size() > 0) {
                mClHistoryContent.setVisibility(View.VISIBLE);
            }
        } else if (id == R.id.iv_delete_history) {
            // An empty value is skipped by initData, so the cleared history stays empty on the
            // next open.
            SPUtil.putString(this.getLocalClassName() + mUser.UserAccount, "");
            mSearchHistory.clear();
            mHistoryAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 初始化历史数据
     */
    private void initData() {
        // 1、取SP
        String savedHistory = SPUtil.getString(this.getLocalClassName() + mUser.UserAccount, null);
        // History is one string with an entry per line, so a keyword may contain a comma. History
        // saved comma-separated, before entries went one per line, is still read.
        if (savedHistory != null && !savedHistory.isEmpty()) {
            // 2、展示搜索出来的数据
            String[] split = savedHistory.split(savedHistory.contains("\n") ? "\n" : ",");
            mClHistoryContent.setVisibility(View.VISIBLE);
            // The layout direction is checked once, and every loaded entry gets the mark in RTL.
            boolean isRtl = MultilingualUtil.rtlLayout();
            for (String value : split) {
                if (isRtl) {
                    mSearchHistory.add("\u200F" + value);
                } else {
                    mSearchHistory.add(value);
                }
            }
            mHistoryAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 按输入内容搜索并显示结果
     */
    private void search() {
        // 1、关闭键盘
        closeKeyboard();
        // 2、获取搜索内容
        String keyWord = mEtHeadSearchBody.getText().toString().trim();
        // 3、判空
        if (keyWord.isEmpty()) {
            return;
        }
        // 处理修改朝向时候的重复数据问题
        if (mSearchHistory.contains(keyWord)) {
            mSearchHistory.remove(keyWord);
        }

        if (mSearchHistory.contains("\u200F" + keyWord)) {
            mSearchHistory.remove("\u200F" + keyWord);
        }
        // 4、展示搜索历史数据 ---》放回历史数据中
        mSearchHistory.add(0, keyWord);
        mHistoryAdapter.notifyDataSetChanged();
        // The history is hidden while results are shown, and the clear button brings it back.
        mClHistoryContent.setVisibility(View.GONE);
        // 5、显示fragment
        // The agent and the waiting call come from the sign list, so a picked wearer reaches the caller.
        SignSituationFragment signSituationFragment = SignSituationFragment.newInstance(getIntent().getIntExtra("device_key_agent_id", 0), getIntent().getStringExtra("callId"));
        // TYPE and QueryVal are set before the commit, so the fragment uses them in its first
        // request from onCreateView.
        signSituationFragment.TYPE = SignSituationFragment.ALL;
        signSituationFragment.QueryVal = keyWord;
        // replace swaps out any earlier results fragment, so each search starts a new query from
        // page 1.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_fragment_container, signSituationFragment).commit();
    }

    /**
     * Called by SignSituationFragment with the picked device's II. The RESULT_OK makes
     * SignListActivity close too, and finish below saves the history first.
     */
    public void selectedDevice(long imei) {
        Intent data = new Intent();
        data.putExtra("selected_device_imei", imei);
        this.setResult(RESULT_OK, data);
        finish();
    }

    // 退出Activity的时候来保存历史数据
    @Override
    public void finish() {

        // 只保存50个数据
        List<String> recentHistory = mSearchHistory.size() > 50 ? mSearchHistory.subList(0, 50) : mSearchHistory;
        // Searches insert at index 0, so the first 50 entries are the newest; older ones are
        // dropped when saving.
        StringBuffer stringBuffer = new StringBuffer();
        for (String value : recentHistory) {
            // 存储前去掉RTL标记字符
            if (value.contains("\u200F")) {
                // Marks are removed so the saved text is the same in either layout direction;
                // initData adds them back in RTL.
                value = value.replace("\u200F", "");
            }
            stringBuffer.append(value);
            stringBuffer.append("\n");
        }
        // The trailing line break does no harm: String.split drops trailing empty strings, so
        // "a\nb\n" reloads as [a, b].
        SPUtil.putString(this.getLocalClassName() + mUser.UserAccount, stringBuffer.toString());
        // The history is saved before the activity closes, on every path that calls finish.
        super.finish();
    }
}
