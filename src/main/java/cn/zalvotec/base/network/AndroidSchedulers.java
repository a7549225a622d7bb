/*
 * Gives RxJava a scheduler that runs work on the Android main thread.
 */
package cn.zalvotec.base.network;

import android.os.Handler;
import android.os.Looper;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Executor;

/**
 * RxJava schedulers of the platform: mainThread() runs work on the main Looper.
 */
public class AndroidSchedulers {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Each task is posted to the main Handler's queue, so it runs later even when scheduled from
     * the main thread itself.
     */
    private static final Scheduler MAIN_THREAD = Schedulers.from(new Executor() {
        @Override
        public void execute(Runnable command) {
            MAIN.post(command);
        }
    });

    public static Scheduler mainThread() {
        return MAIN_THREAD;
    }
}
