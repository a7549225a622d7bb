package cn.zalvotec.base.base;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a task now and then every period on the main thread, until cancelled.
 */
class Poller {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable mPolling;

    void start(final Runnable task, final long periodMs) {
        cancel();
        mPolling = new Runnable() {
            @Override
            public void run() {
                task.run();
                mHandler.postDelayed(this, periodMs);
            }
        };
        mHandler.post(mPolling);
    }

    void cancel() {
        if (mPolling != null) {
            mHandler.removeCallbacks(mPolling);
            mPolling = null;
        }
    }
}
