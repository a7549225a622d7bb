/*
 * Supplies two executors: a background one for disk work and one that runs tasks on the main
 * thread.
 */
package cn.zalvotec.base.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * One background thread for disk work and the main thread for results.
 */
public class AppExecutors {

    /**
     * Static, so every instance shares one thread, and tasks run one at a time in the order given.
     */
    private static final Executor DISK_IO = Executors.newSingleThreadExecutor();
    /**
     * Posts each task to the main Looper, so a task always runs later, never inline.
     */
    private final Executor mMainThread = new Executor() {
        private final Handler mHandler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            mHandler.post(command);
        }
    };

    public Executor diskIO() {
        return DISK_IO;
    }

    public Executor mainThread() {
        return mMainThread;
    }
}
