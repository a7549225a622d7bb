// Stand-in for the CC component library: builds and runs calls to components found by name.
package com.billy.cc.core.component;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One call to a component. Static components are found with {@link ServiceLoader}; dynamic ones
 * are registered with {@link #registerComponent} and override a static one of the same name.
 *
 * <p>Contract: {@code onCall} returning false means the result was already sent with
 * {@link #sendCCResult} (none sent gives {@code error("no result")}); returning true means it is
 * sent later, from any thread. Results for unknown or finished call ids are ignored.
 */
public final class CC {
    private static final String TAG = "CC";
    /** How long a synchronous call waits for a late result on a background thread. */
    private static final long SYNC_TIMEOUT_MS = 10000L;
    /**
     * How long a synchronous call waits on the main thread. A result delivered through the main
     * Looper could never arrive while it is blocked, so this is kept short.
     */
    private static final long MAIN_THREAD_WAIT_MS = 100L;

    private static final AtomicInteger COUNTER = new AtomicInteger();
    private static final Map<String, IComponent> DYNAMIC = new ConcurrentHashMap<String, IComponent>();
    private static final Map<String, Pending> PENDING = new ConcurrentHashMap<String, Pending>();
    private static volatile Map<String, IComponent> staticComponents;
    private static volatile Handler mainHandler;
    private static volatile ExecutorService executor;

    private final String componentName;
    private final String actionName;
    private final Context context;
    private final Map<String, Object> params;
    private final String callId;
    private final WeakReference<Activity> cancelActivity;
    private final WeakReference<Fragment> cancelFragment;

    private CC(Builder builder) {
        componentName = builder.componentName;
        actionName = builder.actionName;
        context = builder.context;
        params = new HashMap<String, Object>(builder.params);
        cancelActivity = builder.activity == null ? null : new WeakReference<Activity>(builder.activity);
        cancelFragment = builder.fragment == null ? null : new WeakReference<Fragment>(builder.fragment);
        callId = componentName + "-" + COUNTER.incrementAndGet();
    }

    // ---------------------------------------------------------------- static API

    public static Builder obtainBuilder(String componentName) {
        return new Builder(componentName);
    }

    /** Delivers the result of a call. Ignored when the call id is unknown or already finished. */
    public static void sendCCResult(String callId, CCResult result) {
        if (callId == null) return;
        finish(callId, result);
    }

    public static void registerComponent(IDynamicComponent component) {
        if (component == null || component.getName() == null) return;
        DYNAMIC.put(component.getName(), component);
    }

    public static void unregisterComponent(IDynamicComponent component) {
        if (component == null || component.getName() == null) return;
        DYNAMIC.remove(component.getName(), component);
    }

    // ---------------------------------------------------------------- accessors

    public String getComponentName() {
        return componentName;
    }

    public String getActionName() {
        return actionName;
    }

    public String getCallId() {
        return callId;
    }

    /** The context given by the caller, else the application context (may be null). */
    public Context getContext() {
        return context != null ? context : applicationContext();
    }

    @SuppressWarnings("unchecked")
    public <T> T getParamItem(String key) {
        return (T) params.get(key);
    }

    /** Returns {@code defaultValue} when the parameter is absent or null. */
    @SuppressWarnings("unchecked")
    public <T> T getParamItem(String key, T defaultValue) {
        Object value = params.get(key);
        return value == null ? defaultValue : (T) value;
    }

    // ---------------------------------------------------------------- calls

    /** Synchronous call; never throws, failures come back as error results. */
    public CCResult call() {
        final IComponent component = findComponent(componentName);
        if (component == null) {
            return CCResult.error("component not found: " + componentName);
        }
        final Pending pending = new Pending(this, null);
        PENDING.put(callId, pending);
        boolean onMain = isMainThread();
        long waitMs = onMain ? MAIN_THREAD_WAIT_MS : SYNC_TIMEOUT_MS;
        if (!onMain && wantsMainThread(component)) {
            mainHandler().post(new Runnable() {
                @Override
                public void run() {
                    runComponent(component);
                }
            });
            waitMs = SYNC_TIMEOUT_MS;
        } else {
            runComponent(component);
        }
        try {
            if (!pending.latch.await(waitMs, TimeUnit.MILLISECONDS) && PENDING.remove(callId, pending)) {
                return CCResult.error("timeout: " + componentName + "/" + actionName);
            }
            // Either finished, or finish() removed it and is about to count down.
            pending.latch.await();
            return pending.result;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            PENDING.remove(callId, pending);
            return pending.result != null ? pending.result : CCResult.error("interrupted");
        }
    }

    /**
     * Asynchronous call; the component runs on a background thread (or on the main thread when
     * it asks for it through {@link IMainThread}) and the callback runs on the main thread. The
     * callback is dropped when the activity or fragment given to cancelOnDestroyWith is gone.
     */
    public String callAsyncCallbackOnMainThread(IComponentCallback callback) {
        PENDING.put(callId, new Pending(this, callback));
        final IComponent component = findComponent(componentName);
        if (component == null) {
            finish(callId, CCResult.error("component not found: " + componentName));
            return callId;
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                runComponent(component);
            }
        };
        if (wantsMainThread(component)) {
            mainHandler().post(task);
        } else {
            executor().execute(task);
        }
        return callId;
    }

    private void runComponent(IComponent component) {
        boolean resultLater;
        try {
            resultLater = component.onCall(this);
        } catch (Throwable t) {
            Log.w(TAG, "component " + componentName + " failed on " + actionName, t);
            finish(callId, CCResult.error("exception in " + componentName + "/" + actionName + ": " + t));
            return;
        }
        if (!resultLater) {
            // No-op when the component already sent its result.
            finish(callId, CCResult.error("no result"));
        }
    }

    private boolean wantsMainThread(IComponent component) {
        if (!(component instanceof IMainThread)) return false;
        try {
            return Boolean.TRUE.equals(((IMainThread) component).shouldActionRunOnMainThread(actionName, this));
        } catch (Throwable t) {
            Log.w(TAG, "shouldActionRunOnMainThread failed for " + componentName, t);
            return false;
        }
    }

    private boolean isCancelled() {
        if (cancelActivity != null) {
            Activity activity = cancelActivity.get();
            if (activity == null || activity.isDestroyed()) return true;
        }
        if (cancelFragment != null) {
            Fragment fragment = cancelFragment.get();
            // The host is cleared when the fragment is detached from a destroyed activity.
            if (fragment == null || fragment.isDetached() || fragment.getHost() == null) return true;
        }
        return false;
    }

    // ---------------------------------------------------------------- internals

    private static final class Pending {
        final CC cc;
        final IComponentCallback callback;
        final CountDownLatch latch = new CountDownLatch(1);
        volatile CCResult result;

        Pending(CC cc, IComponentCallback callback) {
            this.cc = cc;
            this.callback = callback;
        }
    }

    private static void finish(String callId, CCResult result) {
        final Pending pending = PENDING.remove(callId);
        if (pending == null) return;
        final CCResult r = result != null ? result : CCResult.error("null result");
        pending.result = r;
        pending.latch.countDown();
        if (pending.callback != null) {
            mainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (!pending.cc.isCancelled()) {
                        pending.callback.onResult(pending.cc, r);
                    }
                }
            });
        }
    }

    private static IComponent findComponent(String name) {
        if (name == null) return null;
        IComponent component = DYNAMIC.get(name);
        return component != null ? component : staticComponents().get(name);
    }

    private static Map<String, IComponent> staticComponents() {
        Map<String, IComponent> map = staticComponents;
        if (map == null) {
            synchronized (CC.class) {
                map = staticComponents;
                if (map == null) {
                    map = loadStaticComponents();
                    staticComponents = map;
                }
            }
        }
        return map;
    }

    private static Map<String, IComponent> loadStaticComponents() {
        Map<String, IComponent> map = new HashMap<String, IComponent>();
        Iterator<IComponent> it =
                ServiceLoader.load(IComponent.class, IComponent.class.getClassLoader()).iterator();
        while (true) {
            try {
                if (!it.hasNext()) break;
            } catch (ServiceConfigurationError e) {
                Log.w(TAG, "cannot read component list", e);
                break;
            }
            try {
                IComponent component = it.next();
                if (component.getName() != null && !map.containsKey(component.getName())) {
                    map.put(component.getName(), component);
                }
            } catch (ServiceConfigurationError e) {
                Log.w(TAG, "cannot load a component", e);
            }
        }
        return map;
    }

    private static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    private static Handler mainHandler() {
        Handler h = mainHandler;
        if (h == null) {
            synchronized (CC.class) {
                h = mainHandler;
                if (h == null) {
                    h = new Handler(Looper.getMainLooper());
                    mainHandler = h;
                }
            }
        }
        return h;
    }

    private static ExecutorService executor() {
        ExecutorService e = executor;
        if (e == null) {
            synchronized (CC.class) {
                e = executor;
                if (e == null) {
                    final AtomicInteger n = new AtomicInteger();
                    e = Executors.newCachedThreadPool(new ThreadFactory() {
                        @Override
                        public Thread newThread(Runnable r) {
                            Thread t = new Thread(r, "cc-async-" + n.incrementAndGet());
                            t.setDaemon(true);
                            return t;
                        }
                    });
                    executor = e;
                }
            }
        }
        return e;
    }

    /**
     * The application context from ActivityThread.currentApplication(), or null. Not kept: a
     * Robolectric test has a new Application each time.
     */
    private static Context applicationContext() {
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            return (Context) activityThread.getMethod("currentApplication").invoke(null);
        } catch (Throwable t) {
            return null;
        }
    }

    @Override
    public String toString() {
        return "CC{" + callId + ", action=" + actionName + ", params=" + params + "}";
    }

    // ---------------------------------------------------------------- builder

    public static final class Builder {
        private final String componentName;
        private String actionName;
        private Context context;
        private final Map<String, Object> params = new HashMap<String, Object>();
        private Activity activity;
        private Fragment fragment;

        private Builder(String componentName) {
            this.componentName = componentName;
        }

        public Builder setActionName(String actionName) {
            this.actionName = actionName;
            return this;
        }

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        /** Null values are allowed. */
        public Builder addParam(String key, Object value) {
            params.put(key, value);
            return this;
        }

        public Builder cancelOnDestroyWith(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder cancelOnDestroyWith(Fragment fragment) {
            this.fragment = fragment;
            return this;
        }

        public CC build() {
            return new CC(this);
        }
    }
}
