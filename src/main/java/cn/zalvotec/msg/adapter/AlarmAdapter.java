/*
 * setList copies the given alarms and redraws every row. Each bound row shows name, device and
 * local time, plus the unread dot when neither the local read flag nor the server's IsRead is set.
 * A tap on an unread row sets both flags on the shared Alarm object and writes it to the user's
 * MsgDatabase. It then sends AlarmReadRequest on an io thread and redraws that row. The server's
 * answer is ignored, and a failure is only logged.
 */
package cn.zalvotec.msg.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.msg.R;
import cn.zalvotec.msg.data.local.Alarm;
import cn.zalvotec.msg.data.local.MsgDatabase;
import cn.zalvotec.msg.data.remote.AlarmReadRequest;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Alarm rows; an unread one shows a dot, and a tap marks it read in MsgDatabase and on the server.
 */
public class AlarmAdapter extends RecyclerView.Adapter<AlarmAdapter.Holder> {
    /**
     * Holds its own copy, so later changes to the caller's list show only after another setList.
     */
    private final List<Alarm> mList = new ArrayList<>();
    private final User mUser;

    public AlarmAdapter(User user) {
        mUser = user;
    }

    public void setList(List<Alarm> list) {
        mList.clear();
        mList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_msg, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        final Alarm alarm = mList.get(position);
        holder.mTvName.setText(alarm.AlarmName);
        holder.mTvDevice.setText(alarm.TerName);
        holder.mTvTime.setText(alarm.showTime);
        // A row counts as read if either flag says so: the local one set by a tap, or IsRead == 1
        // from the server.
        holder.mUnread.setVisibility(alarm.read || alarm.IsRead == 1 ? View.GONE : View.VISIBLE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on a read row do nothing, so each alarm is sent to the server at most once
                // from this list.
                if (alarm.read || alarm.IsRead == 1) return;
                alarm.read = true;
                alarm.IsRead = 1;
                // Database named by the user id. The update is called directly in the click
                // handler, not on a scheduler.
                MsgDatabase.getInstance(v.getContext(), mUser.UserId + "").updateAlarmRead(alarm);
                // AlarmIds carries a single id here, for example "57" for alarm 57.
                new AlarmReadRequest().addParams("UserId", mUser.UserId + "").addParams("AlarmIds", alarm.AlarmId + "")
                        .request().subscribeOn(Schedulers.io())
                        .subscribe(new Consumer<String>() {
                            @Override
                            public void accept(String s) throws Exception {
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                LogUtil.e(throwable.getMessage());
                            }
                        });
                // Uses the holder's position at tap time rather than the bound position, since
                // rows may have shifted since binding.
                notifyItemChanged(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView mTvName, mTvDevice, mTvTime;
        final View mUnread;

        Holder(View itemView) {
            super(itemView);
            mTvName = itemView.findViewById(R.id.tv_alarm_name);
            mTvDevice = itemView.findViewById(R.id.tv_alarm_device);
            mTvTime = itemView.findViewById(R.id.tv_alarm_time);
            mUnread = itemView.findViewById(R.id.v_unread);
        }
    }
}
