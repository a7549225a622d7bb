/*
 * Base for the app's screens, with lifecycle overrides that every subclass relies on. onCreate
 * fixes the orientation before super, registers the screen in a static list and loads the user
 * through a component call. onDestroy stops polling, closes the loading dialog and unregisters the
 * screen. Resume and pause flip a flag behind isBackground, and finishAll finishes every screen
 * still in the list. Subclasses implement onClick and wire views to it with addListener.
 */
package cn.zalvotec.base.base;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.widget.LoadingDialog;

import com.billy.cc.core.component.CC;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's screens: the logged-in user in mUser, a loading dialog, click listeners by id, a
 * repeating poll on the main thread, and the list of live screens for finishAll.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Static, so there is one list for all screens; each entry stays from its onCreate until its
     * onDestroy.
     */
    private static final List<BaseActivity> sActivities = new ArrayList<>();

    protected User mUser;
    protected LoadingDialog mLoadingDialog;

    /**
     * True only between onResume and onPause, so it is also false before the first resume.
     */
    private boolean mResumed;
    private final Poller mPoller = new Poller();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so the requested orientation is in place before the screen is
        // created; subclasses override setOrientation to change it.
        setOrientation();
        super.onCreate(savedInstanceState);
        sActivities.add(this);
        // Loads the logged-in user through the user component's user_get_user action and reads it
        // from the result item user_key_user.
        mUser = CC.obtainBuilder("component_user").setActionName("user_get_user").build().call().getDataItem("user_key_user");
        mLoadingDialog = new LoadingDialog(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mResumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mResumed = false;
    }

    @Override
    protected void onDestroy() {
        // Cancelled first so no poll tick posted to the main thread runs after the screen is gone.
        cancelPolling();
        mLoadingDialog.dismiss();
        sActivities.remove(this);
        super.onDestroy();
    }

    @Override
    public abstract void onClick(View v);

    /**
     * Ids not found in the current layout are skipped, so call this after setContentView.
     */
    public void addListener(int... ids) {
        for (int id : ids) {
            View view = findViewById(id);
            if (view != null) {
                view.setOnClickListener(this);
            }
        }
    }

    /**
     * Swipe-back to close the screen, where a screen allows it.
     */
    protected boolean enableSliding() {
        // Subclasses return false to turn swipe-back off.
        return true;
    }

    protected void setOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * 1: the main page's white status bar; 2: the guardian page's teal one.
     */
    public void setHeadStyle(int style) {
        // Any style other than 2 gives white.
        getWindow().setStatusBarColor(style == 2 ? Color.parseColor("#1DBFC0") : Color.WHITE);
    }

    public void closeKeyboard() {
        View view = getCurrentFocus();
        // With no focused view there is no window token to pass, so the call is skipped.
        if (view != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void finishAll() {
        // Iterates over a copy because each finished screen leaves the list in its onDestroy.
        for (BaseActivity activity : new ArrayList<>(sActivities)) {
            activity.finish();
        }
    }

    public boolean isBackground() {
        return !mResumed;
    }

    /**
     * Runs task now and then every periodMs on the main thread, until cancelPolling.
     */
    public void reStartPolling(Runnable task, long periodMs) {
        // Poller.start cancels any earlier poll of this screen first, so only one runs at a time.
        mPoller.start(task, periodMs);
    }

    public void cancelPolling() {
        mPoller.cancel();
    }

    public void go2MainPage() {
        // Opens the main page through the app component with is_auto_login false, then closes this
        // screen.
        CC.obtainBuilder("component_app").setActionName("app_open_main").addParam("is_auto_login", false).build().call();
        finish();
    }

    public CharSequence getSpannableStringBuilder(int color, String label, String value) {
        SpannableStringBuilder builder = new SpannableStringBuilder(label).append(value);
        // Colors only the value part: label "Speed: " (7 chars) and value "60" give a span from 7
        // to 9, and the exclusive ends keep text inserted at either edge uncolored.
        builder.setSpan(new ForegroundColorSpan(color), label.length(), builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    public void refreshLoginUser(User user) {
        // Only this screen's field changes; other open screens keep their own mUser.
        mUser = user;
    }
}
