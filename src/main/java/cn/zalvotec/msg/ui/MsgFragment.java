package cn.zalvotec.msg.ui;

import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseFragment;
import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.network.AndroidSchedulers;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.base.utils.TimeZoneUtil;
import cn.zalvotec.msg.R;
import cn.zalvotec.msg.adapter.AlarmAdapter;
import cn.zalvotec.msg.data.local.Alarm;
import cn.zalvotec.msg.data.local.MsgDatabase;
import cn.zalvotec.msg.data.remote.AlarmListRequest;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * The Msg tab: the user's alarms as MsgDatabase keeps them, newest first, after fetching the newest
 * page from the server. Showing it clears the new-alarm count. Type 0 is the main page's tab; any
 * other type is a screen of its own, with a back button.
 */
public class MsgFragment extends BaseFragment {
    private int mType;
    private AlarmAdapter mAdapter;

    public void setType(int type) {
        mType = type;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_msg_list, container, false);
        ((TextView) view.findViewById(R.id.tv_title)).setText(R.string.msg_title);
        View back = view.findViewById(R.id.rl_return);
        back.setVisibility(mType == 0 ? View.GONE : View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        RecyclerView recyclerView = view.findViewById(R.id.rv_msg_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new AlarmAdapter(mUser);
        recyclerView.setAdapter(mAdapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isBackground()) load();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) load();
    }

    private void load() {
        SPUtil.putInt(mUser.UserId + "new_alarm_count", 0);
        final MsgDatabase db = MsgDatabase.getInstance(getContext(), mUser.UserId + "");
        show(db);
        AlarmListRequest request = new AlarmListRequest();
        request.addParams("UserId", mUser.UserId + "");
        request.addParams("PageIndex", "1");
        request.addParams("PageSize", "20");
        request.request().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseModel<List<Alarm>>>() {
                    @Override
                    public void accept(BaseModel<List<Alarm>> model) throws Exception {
                        if (model.Code == 1 && model.Data != null && isAdded()) {
                            for (Alarm alarm : model.Data) {
                                alarm.showTime = TimeZoneUtil.GetGMTStrFromUTCStr(alarm.AlarmTime, "");
                            }
                            db.insertAlarms(model.Data);
                            show(db);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtil.e(throwable.getMessage());
                    }
                });
    }

    private void show(MsgDatabase db) {
        db.queryAlarms().observe(this, new Observer<List<Alarm>>() {
            @Override
            public void onChanged(List<Alarm> alarms) {
                mAdapter.setList(alarms);
            }
        });
    }
}
