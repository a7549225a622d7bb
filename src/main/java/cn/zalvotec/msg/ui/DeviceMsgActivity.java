package cn.zalvotec.msg.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.network.AndroidSchedulers;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.base.utils.TimeZoneUtil;
import cn.zalvotec.base.utils.ToastHelper;
import cn.zalvotec.msg.R;
import cn.zalvotec.msg.adapter.AlarmAdapter;
import cn.zalvotec.msg.data.local.Alarm;
import cn.zalvotec.msg.data.local.MsgDatabase;
import cn.zalvotec.msg.data.remote.AlarmListRequest;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * One device's alarms (extra msg_key_selected_device), newest page from the server, kept in
 * MsgDatabase so read marks stick.
 */
public class DeviceMsgActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_msg_list);
        Device device = getIntent().getParcelableExtra("msg_key_selected_device");
        ((TextView) findViewById(R.id.tv_title)).setText(device.TN);
        findViewById(R.id.rl_return).setVisibility(View.VISIBLE);
        addListener(R.id.rl_return);
        RecyclerView recyclerView = findViewById(R.id.rv_msg_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        final AlarmAdapter adapter = new AlarmAdapter(mUser);
        recyclerView.setAdapter(adapter);
        AlarmListRequest request = new AlarmListRequest();
        request.addParams("UserId", mUser.UserId + "");
        request.addParams("IMEI", device.II + "");
        request.addParams("PageIndex", "1");
        request.addParams("PageSize", "20");
        mLoadingDialog.show();
        request.request().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseModel<List<Alarm>>>() {
                    @Override
                    public void accept(BaseModel<List<Alarm>> model) throws Exception {
                        mLoadingDialog.dismiss();
                        if (model.Code == 1 && model.Data != null) {
                            for (Alarm alarm : model.Data) {
                                alarm.showTime = TimeZoneUtil.GetGMTStrFromUTCStr(alarm.AlarmTime, "");
                            }
                            MsgDatabase.getInstance(DeviceMsgActivity.this, mUser.UserId + "").insertAlarms(model.Data);
                            adapter.setList(model.Data);
                        } else {
                            ToastHelper.showToast(model.Message);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mLoadingDialog.dismiss();
                        LogUtil.e(throwable.getMessage());
                    }
                });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_return) {
            finish();
        }
    }
}
