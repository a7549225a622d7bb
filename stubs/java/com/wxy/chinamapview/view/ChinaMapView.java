// Stand-in for the ChinaMapView library: China's provincial divisions (ids are the GB/T 2260 codes)
// drawn as a tile map, one tile a province in its fill colour with its name and count; a tap on a
// tile reports that province.
package com.wxy.chinamapview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.wxy.chinamapview.model.ChinaMapModel;
import com.wxy.chinamapview.model.ProvinceModel;

public class ChinaMapView extends View {
    public interface onProvinceClickLisener {
        void onSelectProvince(ProvinceModel provinceModel);
    }

    private static final int DEFAULT_COLOR = 0xffd6e4f0, COLS = 8, ROWS = 8;
    /** id, name, column, row of each tile: a rough west-to-east, north-to-south layout. */
    private static final String[] TILES = {
            "150000,Inner Mongolia,4,0", "230000,Heilongjiang,6,0", "650000,Xinjiang,0,1", "620000,Gansu,2,1",
            "640000,Ningxia,3,1", "110000,Beijing,4,1", "120000,Tianjin,5,1", "220000,Jilin,6,1",
            "630000,Qinghai,1,2", "610000,Shaanxi,3,2", "140000,Shanxi,4,2", "130000,Hebei,5,2",
            "210000,Liaoning,6,2", "540000,Tibet,0,3", "510000,Sichuan,2,3", "500000,Chongqing,3,3",
            "410000,Henan,4,3", "370000,Shandong,5,3", "530000,Yunnan,2,4", "520000,Guizhou,3,4",
            "420000,Hubei,4,4", "340000,Anhui,5,4", "320000,Jiangsu,6,4", "450000,Guangxi,3,5",
            "430000,Hunan,4,5", "360000,Jiangxi,5,5", "330000,Zhejiang,6,5", "310000,Shanghai,7,5",
            "440000,Guangdong,4,6", "350000,Fujian,5,6", "710000,Taiwan,6,6", "460000,Hainan,3,7",
            "820000,Macau,4,7", "810000,Hong Kong,5,7"};

    private final ChinaMapModel mModel = new ChinaMapModel();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private onProvinceClickLisener mListener;
    private int mScaleMax = 1;

    public ChinaMapView(Context context) {
        this(context, null);
    }

    public ChinaMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (String tile : TILES) {
            String[] t = tile.split(",");
            mModel.getProvinceslist().add(new ProvinceModel(Integer.parseInt(t[0]), t[1], DEFAULT_COLOR));
        }
    }

    public ChinaMapModel getChinaMapModel() { return mModel; }

    /** The largest zoom a pinch may reach; this stand-in draws at zoom 1. */
    public void setScaleMax(int scaleMax) { mScaleMax = scaleMax; }

    /** Back to the plain map: default colours, no counts. */
    public void setDefault() {
        for (ProvinceModel p : mModel.getProvinceslist()) {
            p.setColor(DEFAULT_COLOR);
            p.setCount(0);
        }
    }

    public void notifyDataChanged() { invalidate(); }

    public void setOnProvinceClickLisener(onProvinceClickLisener listener) { mListener = listener; }

    private float tileW() { return getWidth() / (float) COLS; }

    private float tileH() { return getHeight() / (float) ROWS; }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = tileW(), h = tileH(), gap = 2 * getResources().getDisplayMetrics().density;
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(Math.min(w, h) / 5);
        for (int i = 0; i < TILES.length; i++) {
            String[] t = TILES[i].split(",");
            ProvinceModel p = mModel.getProvinceslist().get(i);
            float x = Integer.parseInt(t[2]) * w, y = Integer.parseInt(t[3]) * h;
            mPaint.setColor(p.getColor());
            canvas.drawRect(x + gap, y + gap, x + w - gap, y + h - gap, mPaint);
            mPaint.setColor(0xff333333);
            canvas.drawText(p.getName(), x + w / 2, y + h / 2, mPaint);
            if (p.getCount() > 0) canvas.drawText(String.valueOf(p.getCount()), x + w / 2, y + h / 2 + mPaint.getTextSize() * 1.2f, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) return true;
        if (event.getAction() != MotionEvent.ACTION_UP || getWidth() == 0) return false;
        // Unlike the library, which tests a tap against the drawn province outlines, this stub
        // picks the tile whose grid cell holds the point, so a tap on an empty cell of the 8 by 8
        // grid reports nothing.
        int col = (int) (event.getX() / tileW()), row = (int) (event.getY() / tileH());
        for (int i = 0; i < TILES.length; i++) {
            String[] t = TILES[i].split(",");
            if (Integer.parseInt(t[2]) == col && Integer.parseInt(t[3]) == row) {
                if (mListener != null) mListener.onSelectProvince(mModel.getProvinceslist().get(i));
                return true;
            }
        }
        return false;
    }
}
