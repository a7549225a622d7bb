// Stand-in for NewbieGuide's Controller (com.app.hubert.guide): puts the pages over the activity's
// content one after another and records the label as shown.
package com.app.hubert.guide.core;

import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.app.hubert.guide.model.GuidePage;

public class Controller {
    private final Builder builder;
    private final SharedPreferences sp;
    private FrameLayout layer;
    private int index;

    Controller(Builder builder) {
        this.builder = builder;
        sp = builder.activity.getSharedPreferences("NewbieGuide", 0);
    }

    void show() {
        if (builder.pages.isEmpty() || (!builder.alwaysShow && sp.getBoolean(builder.label, false))) return;
        sp.edit().putBoolean(builder.label, true).apply();
        layer = new FrameLayout(builder.activity);
        layer.setBackgroundColor(0xB0000000);
        ((ViewGroup) builder.activity.findViewById(android.R.id.content)).addView(layer,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (builder.listener != null) builder.listener.onShowed(this);
        showPage();
    }

    private void showPage() {
        GuidePage page = builder.pages.get(index);
        layer.removeAllViews();
        layer.setOnClickListener(page.everywhereCancelable ? v -> next() : null);
        layer.setClickable(true);
        if (page.layoutRes == 0) return;
        View view = LayoutInflater.from(builder.activity).inflate(page.layoutRes, layer, false);
        layer.addView(view);
        for (int id : page.clickToDismissIds) {
            View v = view.findViewById(id);
            if (v != null) v.setOnClickListener(x -> next());
        }
        if (page.onLayoutInflatedListener != null) page.onLayoutInflatedListener.onLayoutInflated(view, this);
    }

    private void next() {
        if (++index < builder.pages.size()) showPage();
        else remove();
    }

    /** Takes the guide off the screen and tells the listener. */
    public void remove() {
        if (layer == null || layer.getParent() == null) return;
        ((ViewGroup) layer.getParent()).removeView(layer);
        if (builder.listener != null) builder.listener.onRemoved(this);
    }
}
