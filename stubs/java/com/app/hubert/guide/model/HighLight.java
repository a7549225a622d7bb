// Stand-in for NewbieGuide's HighLight (com.app.hubert.guide): the highlighted view and its shape.
package com.app.hubert.guide.model;

import android.view.View;

public class HighLight {
    public enum Shape { CIRCLE, RECTANGLE }

    public final View view;
    public final Shape shape;

    HighLight(View view, Shape shape) {
        this.view = view;
        this.shape = shape;
    }
}
