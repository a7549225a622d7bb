/*
 * Runs once when the app process starts, before any activity, and wires up the shared helpers:
 * toasts, logging and preferences get the application context, the HTTP client gets a base URL,
 * and analytics is configured. Preferences are set up before the network client because the base
 * URL can come from a value saved in them.
 */
package com.zalvotec.indiamarket.ytmb;

import android.app.Application;

import cn.zalvotec.base.network.RequestT;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.base.utils.ToastHelper;
import cn.zalvotec.base.utils.UmengStatisticUtil;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class BaseApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // 关闭P弹窗
        closeAndroidPDialog();
        ToastHelper.initContext(getApplicationContext());
        LogUtil.setDebugMode(false);
        LogUtil.setContext(getApplicationContext());
        SPUtil.init(getApplicationContext());
        // A saved "qipa_url" overrides the built-in address; when the key was never saved, the
        // empty default makes the fixed address be used.
        String qipa_url = SPUtil.getString("qipa_url", "");
        if (qipa_url.isEmpty()) {
            RequestT.init("http://webapi.example/", getApplicationContext());
        } else {
            RequestT.init(qipa_url, getApplicationContext());
        }
        UMConfigure.setLogEnabled(false);
        UMConfigure.init(getApplicationContext(), UMConfigure.DEVICE_TYPE_PHONE, "");
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);//页面统计
        UmengStatisticUtil.setUmengOnEventOpenOrNot(true); // 是否开启自定义事件统计
    }

    private void closeAndroidPDialog() {
        try {
            // Each reflective step sits in its own try, so a failure in the first block, such as
            // the class being absent on a given Android release, still lets the second block run;
            // errors are only printed.
            Class aClass = Class.forName("android.content.pm.PackageParser$Package");
            Constructor declaredConstructor = aClass.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Gets the process's ActivityThread through its static currentActivityThread method,
            // invoked with null because it is static, then sets its private mHiddenApiWarningShown
            // flag to true so the flag reads as already shown.
            Class cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
