/*
 * Lets the user pick which server base address the network layer uses. initData fills the list
 * with localized labels before the adapter is built, because the adapter is handed that list. A
 * tap writes the shared NetRequest.sBaseUrl, stores the chosen index in preferences, returns
 * RESULT_OK to the caller and closes the screen.
 */
package cn.zalvotec.user.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.network.NetRequest;
import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.user.R;
import cn.zalvotec.user.adapter.IPListAdapter;

import java.util.ArrayList;
import java.util.List;

//app url配置页面
public class ChangeIPActivity extends BaseActivity {

    /**
     * Filled once in onCreate. The adapter shows the entries in this order, so a clicked position
     * is an index into this list.
     */
    private List<String> ipList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_ip);
        initData();

        RecyclerView rvIpList = findViewById(R.id.rv_ip_list);
        rvIpList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        IPListAdapter ipListAdapter = new IPListAdapter(ipList);
        rvIpList.setAdapter(ipListAdapter);
        ipListAdapter.setOnItemClickListener(new IPListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Only index 1 selects the first address. Every other index, 0 and 2 through 16
                // alike, selects the second.
                if (position == 1) {
                    NetRequest.sBaseUrl = "http://webapi.cn.example/";
                } else {
                    NetRequest.sBaseUrl = "http://webapi.com.example/";
                }
                // The index is stored under ip_selected rather than the address, so whatever reads
                // it back has to map indexes the same way.
                SPUtil.putInt("ip_selected", position);
                setResult(RESULT_OK);
                finish();
            }
        });

        addListener(R.id.rl_return);
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(R.string.user_select_language_title);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.rl_return) {
            finish();
        }
    }


    /**
     * Adds seventeen labels in a fixed order. Reordering them changes which entry sits at index 1,
     * and so which address a tap chooses.
     */
    private void initData() {
        ipList.add(getString(R.string.user_language_ar));
        ipList.add(getString(R.string.user_language_zh));
        ipList.add(getString(R.string.user_language_hk));
        ipList.add(getString(R.string.user_language_en));
        ipList.add(getString(R.string.user_language_fr));
        ipList.add(getString(R.string.user_language_de));
        ipList.add(getString(R.string.user_language_hi));
        ipList.add(getString(R.string.user_language_id));
        ipList.add(getString(R.string.user_language_ja));
        ipList.add(getString(R.string.user_language_ko));
        ipList.add(getString(R.string.user_language_fa));
        ipList.add(getString(R.string.user_language_pt));
        ipList.add(getString(R.string.user_language_ru));
        ipList.add(getString(R.string.user_language_es));
        ipList.add(getString(R.string.user_language_th));
        ipList.add(getString(R.string.user_language_vi));
        ipList.add(getString(R.string.user_language_other));
    }
}
