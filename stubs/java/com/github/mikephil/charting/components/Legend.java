// Stand-in for MPAndroidChart (v3.0 API): the legend: one coloured form and label per data set.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
    public enum LegendVerticalAlignment { TOP, CENTER, BOTTOM }
    public enum LegendHorizontalAlignment { LEFT, CENTER, RIGHT }
    public enum LegendOrientation { HORIZONTAL, VERTICAL }
    public enum LegendForm { NONE, EMPTY, DEFAULT, SQUARE, CIRCLE, LINE }

    private LegendVerticalAlignment mVertical = LegendVerticalAlignment.BOTTOM;
    private LegendHorizontalAlignment mHorizontal = LegendHorizontalAlignment.LEFT;
    private LegendOrientation mOrientation = LegendOrientation.HORIZONTAL;
    private LegendForm mForm = LegendForm.SQUARE;
    private boolean mDrawInside, mWordWrap;

    public void setVerticalAlignment(LegendVerticalAlignment v) { mVertical = v; }
    public void setHorizontalAlignment(LegendHorizontalAlignment h) { mHorizontal = h; }
    public void setOrientation(LegendOrientation o) { mOrientation = o; }
    public void setForm(LegendForm form) { mForm = form; }
    public void setDrawInside(boolean enabled) { mDrawInside = enabled; }
    public void setWordWrapEnabled(boolean enabled) { mWordWrap = enabled; }
    public LegendVerticalAlignment getVerticalAlignment() { return mVertical; }
    public LegendHorizontalAlignment getHorizontalAlignment() { return mHorizontal; }
    public LegendOrientation getOrientation() { return mOrientation; }
    public LegendForm getForm() { return mForm; }
    public boolean isDrawInsideEnabled() { return mDrawInside; }
    public boolean isWordWrapEnabled() { return mWordWrap; }
}
