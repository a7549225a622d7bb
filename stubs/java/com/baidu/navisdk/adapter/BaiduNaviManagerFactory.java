// Stand-in for the Baidu navigation SDK (com.baidu.navisdk.adapter): one engine that "plans" the
// straight way from the first to the last point and shows it as plain text guidance.
package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class BaiduNaviManagerFactory {
    private static final Engine ENGINE = new Engine();

    public static IBaiduNaviManager getBaiduNaviManager() {
        return ENGINE;
    }

    public static IBNTTSManager getTTSManager() {
        return ENGINE;
    }

    public static IBNRoutePlanManager getRoutePlanManager() {
        return ENGINE;
    }

    public static IBNRouteGuideManager getRouteGuideManager() {
        return ENGINE;
    }

    static class Engine implements IBaiduNaviManager, IBNTTSManager, IBNRoutePlanManager, IBNRouteGuideManager {
        private final Handler mMain = new Handler(Looper.getMainLooper());
        private boolean mInited;
        private IOnTTSPlayStateChangedListener mTtsListener;
        private BNRoutePlanNode mStart;
        private BNRoutePlanNode mEnd;
        private TextView mGuide;

        @Override
        public void init(Context context, final String sdcardPath, final String appFolderName, final INaviInitListener listener) {
            mMain.post(() -> {
                listener.initStart();
                if (sdcardPath == null || !new File(sdcardPath, appFolderName).isDirectory()) {
                    listener.initFailed(1);
                    return;
                }
                listener.onAuthResult(0, "");
                mInited = true;
                listener.initSuccess();
            });
        }

        @Override
        public boolean isInited() {
            return mInited;
        }

        @Override
        public void initTTS(Context context, String sdcardPath, String appFolderName, String appId) {
        }

        @Override
        public void setOnTTSStateChangedListener(IOnTTSPlayStateChangedListener listener) {
            mTtsListener = listener;
        }

        @Override
        public void setOnTTSStateChangedHandler(Handler handler) {
        }

        @Override
        public void routeplanToNavi(List<BNRoutePlanNode> nodes, int preference, Bundle options, Handler handler) {
            handler.sendEmptyMessage(1000);
            if (!mInited || nodes.size() < 2) {
                handler.sendEmptyMessage(1003);
                return;
            }
            mStart = nodes.get(0);
            mEnd = nodes.get(nodes.size() - 1);
            handler.sendEmptyMessage(1002);
            handler.sendEmptyMessage(8000);
        }

        @Override
        public View onCreate(Activity activity) {
            LinearLayout view = new LinearLayout(activity);
            view.setOrientation(LinearLayout.VERTICAL);
            mGuide = new TextView(activity);
            view.addView(mGuide);
            showGuide();
            return view;
        }

        @Override
        public void onDestroy() {
            mGuide = null;
        }

        @Override
        public void resetEndNodeInNavi(BNRoutePlanNode node) {
            mEnd = node;
            showGuide();
        }

        /** The way as text, read out by the voice guidance. */
        private void showGuide() {
            if (mGuide == null || mStart == null) return;
            double dLat = Math.toRadians(mEnd.latitude - mStart.latitude), dLng = Math.toRadians(mEnd.longitude - mStart.longitude);
            double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(mStart.latitude))
                    * Math.cos(Math.toRadians(mEnd.latitude)) * Math.pow(Math.sin(dLng / 2), 2);
            double metres = 2 * 6371008.8 * Math.asin(Math.sqrt(a));
            mGuide.setText(String.format(Locale.ENGLISH, "From %.5f, %.5f\nTo %.5f, %.5f\n%.0f m to go",
                    mStart.latitude, mStart.longitude, mEnd.latitude, mEnd.longitude, metres));
            if (mTtsListener != null) {
                mTtsListener.onPlayStart();
                mTtsListener.onPlayEnd("guide");
            }
        }
    }
}
