// Stand-in for MPAndroidChart (v3.0 API): the chart's description text (drawn bottom right when enabled).
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
    private String mText = "Description Label";

    public void setText(String text) { mText = text; }
    public String getText() { return mText; }
}
