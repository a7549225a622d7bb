/*
 * onCreate fetches the logged-in user through CC and, only if there is one, schedules mPoll on the
 * main looper. Each run of mPoll starts a page-1 poll and schedules itself again PERIOD later,
 * until onDestroy removes it and disposes the latest request. poll chains pages by calling itself
 * from its main-thread subscriber, carries the newest AlarmTime seen on page 1, and moves
 * mStartTime forward only when the chain ends. onNewAlarms processes each non-empty page: it sets
 * local display times, inserts into the database, raises the unread counter, notifies the main
 * page and posts notifications.
 */
package cn.zalvotec.msg.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.network.AndroidSchedulers;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.base.utils.TimeUtil;
import cn.zalvotec.base.utils.TimeZoneUtil;
import cn.zalvotec.msg.R;
import cn.zalvotec.msg.data.local.Alarm;
import cn.zalvotec.msg.data.local.MsgDatabase;
import cn.zalvotec.msg.data.remote.AlarmListRequest;

import com.billy.cc.core.component.CC;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * Agents' alarm messages: every PERIOD asks the server, page by page, for the alarms after the
 * newest one seen (at first, after the start), stores them in the user's MsgDatabase, adds them to
 * SP "<UserId>new_alarm_count", tells the main page and posts a notification for each.
 */
public class AlarmPollingService extends Service {
    /**
     * 30 s; the first poll comes one period after onCreate, not at once.
     */
    public static final long PERIOD = 30 * 1000L;
    /**
     * A page of exactly 100 alarms triggers a request for the next page.
     */
    private static final int PAGE_SIZE = 100;
    private static final String CHANNEL = "msg_alarm";
    /**
     * The main looper runs both mPoll and the result handling, so mStartTime is read and written
     * on one thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private User mUser;
    /** UTC "yyyy-MM-dd HH:mm:ss". */
    private String mStartTime;
    /**
     * Only the latest page's subscription is kept, and onDestroy disposes only that one.
     */
    private Disposable mDisposable;

    private final Runnable mPoll = new Runnable() {
        @Override
        public void run() {
            // A new chain starts each period whether or not the previous chain has finished.
            poll(1, null);
            mHandler.postDelayed(this, PERIOD);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mUser = CC.obtainBuilder("component_user").setActionName("user_get_user").build().call().getDataItem("user_key_user");
        // Starts from the creation moment converted to UTC, so alarms from before the service
        // started are never fetched.
        mStartTime = TimeZoneUtil.GetUTCStrFromGTMStr(TimeUtil.getStringFromLong(System.currentTimeMillis()), "");
        // With no user, nothing is scheduled and the service stays idle.
        if (mUser != null) {
            mHandler.postDelayed(mPoll, PERIOD);
        }
    }

    /**
     * Asks for one page of the alarms after mStartTime. A full page asks for the next one; after the
     * last, the start moves to the newest alarm of the period, found on page 1.
     */
    private void poll(final int page, final String newest) {
        AlarmListRequest request = new AlarmListRequest();
        request.addParams("UserId", mUser.UserId + "");
        request.addParams("StartTime", mStartTime);
        request.addParams("PageIndex", page + "");
        request.addParams("PageSize", PAGE_SIZE + "");
        mDisposable = request.request().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseModel<List<Alarm>>>() {
                    @Override
                    public void accept(BaseModel<List<Alarm>> model) throws Exception {
                        // Example with 150 new alarms: page 1 returns 100, so top is its first
                        // AlarmTime and page 2 is requested. Page 2 returns 50, so mStartTime
                        // becomes top. With exactly 100 alarms, page 2 is empty and the else-if
                        // branch sets the start to newest. An empty or failed page 1 leaves the
                        // start unchanged.
                        if (model.Code == 1 && model.Data != null && !model.Data.isEmpty()) {
                            onNewAlarms(model.Data);
                            // The list arrives newest first, so element 0 of page 1 is the newest
                            // alarm of the period, and later pages pass it along unchanged.
                            String top = newest == null ? model.Data.get(0).AlarmTime : newest;
                            if (model.Data.size() == PAGE_SIZE) {
                                poll(page + 1, top);
                            } else {
                                mStartTime = top;
                            }
                        } else if (newest != null) {
                            mStartTime = newest;
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On error the chain stops and mStartTime stays where it was, so the next
                        // period asks again from the same start.
                        LogUtil.e(throwable.getMessage());
                    }
                });
    }

    private void onNewAlarms(List<Alarm> list) {
        for (Alarm alarm : list) {
            // The display time is derived from the UTC AlarmTime and saved with the row.
            alarm.showTime = TimeZoneUtil.GetGMTStrFromUTCStr(alarm.AlarmTime, "");
        }
        MsgDatabase.getInstance(this, mUser.UserId + "").insertAlarms(list);
        String key = mUser.UserId + "new_alarm_count";
        // Per-user key, for example "7new_alarm_count" for user 7. A stored 3 plus a page of 100
        // gives 103.
        SPUtil.putInt(key, SPUtil.getInt(key, 0) + list.size());
        CC.obtainBuilder("component_dynamic_main_msg").setActionName("dynamic_main_msg_receive_msg_count").build().call();
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Channels exist only from API 26. Creating the same channel id again does not add a
        // second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, getString(R.string.msg_notification_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }
        for (Alarm alarm : list) {
            // The notification id is the AlarmId, so an alarm delivered again replaces its earlier
            // notification instead of stacking a new one.
            manager.notify(alarm.AlarmId, new NotificationCompat.Builder(this, CHANNEL)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(alarm.TerName)
                    .setContentText(alarm.AlarmName + " " + alarm.showTime)
                    .setAutoCancel(true)
                    .build());
        }
    }

    @Override
    public void onDestroy() {
        // The pending poll is removed before the dispose, so no new chain starts after the latest
        // request is cancelled.
        mHandler.removeCallbacks(mPoll);
        if (mDisposable != null) {
            mDisposable.dispose();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service only runs when started.
        return null;
    }
}
