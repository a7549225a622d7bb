// Stand-in for the map SDK views (Baidu, AMap, Google) behind IMapView: a plain map in the Web
// Mercator projection, with no tiles. It keeps and draws markers (their views or icons, as child
// views), lines, circles, the phone's position and an info window; reports marker and map taps,
// camera changes and the first layout; runs the playback marker along a track; and "plans" routes
// as the straight line or the given encoded polyline.
package cn.zalvotec.mapbase.plain;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.zalvotec.mapbase.IMapView;
import cn.zalvotec.mapbase.listener.NewAnimListener;
import cn.zalvotec.mapbase.listener.OnMapClickListener;
import cn.zalvotec.mapbase.listener.OnMapLoadListener;
import cn.zalvotec.mapbase.listener.OnMapStatusChangeListener;
import cn.zalvotec.mapbase.listener.OnMapTouchListener;
import cn.zalvotec.mapbase.listener.OnMarkerClickListener;
import cn.zalvotec.mapbase.listener.RoutePlanListener;
import cn.zalvotec.mapbase.model.LocationData;
import cn.zalvotec.mapbase.model.MarkerItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PlainMapView extends FrameLayout implements IMapView {

    public static class Marker {
        public final long tagId;
        public final View view;
        public LocationData position;
        final boolean centred;

        Marker(long tagId, View view, LocationData position, boolean centred) {
            this.tagId = tagId;
            this.view = view;
            this.position = position;
            this.centred = centred;
        }
    }

    public static class Line {
        public List<LocationData> points;
        /** One colour, or one per segment. */
        public final List<Integer> colors;
        final int width;

        Line(List<LocationData> points, List<Integer> colors, int width) {
            this.points = new ArrayList<>(points);
            this.colors = colors;
            this.width = width;
        }
    }

    public static class Circle {
        public LocationData center;
        public final int radius;
        public int color;

        Circle(LocationData center, int radius, int color) {
            this.center = center;
            this.radius = radius;
            this.color = color;
        }
    }

    public final Map<String, Marker> markers = new LinkedHashMap<>();
    public final Map<String, Line> lines = new LinkedHashMap<>();
    public final Map<String, Circle> circles = new LinkedHashMap<>();
    public LocationData center = new LocationData(0, 0);
    public float zoom = 12;
    public boolean normal = true;
    public boolean traffic;
    public LocationData myLocation;
    public View infoWindow;
    /** The playback marker's id and point index. */
    public String animMarkerId;
    public int animIndex;
    /** The route of the last serachPlan: start marker, end marker, line. */
    public String[] route;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<View, Marker> mPlaced = new IdentityHashMap<>();
    private final List<String> mBatch = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mNextId;
    private boolean mLoaded;
    private OnMapLoadListener mLoadListener;
    private OnMapTouchListener mTouchListener;
    private OnMapClickListener mClickListener;
    private OnMapStatusChangeListener mStatusListener;
    private List<LocationData> mAnimPoints;
    private NewAnimListener mAnimListener;
    private long mAnimInterval;
    private float mAnimAngle;
    private boolean mAnimRotate;
    private boolean mAnimRunning;
    private int mRouteColor = Color.BLUE;
    private RoutePlanListener mRouteListener;

    private final Runnable mAnimStep = new Runnable() {
        @Override
        public void run() {
            if (!mAnimRunning) return;
            if (animIndex < mAnimPoints.size() - 1) {
                setProgress(animIndex + 1);
                mAnimListener.progress(animIndex);
                mHandler.postDelayed(this, mAnimInterval);
            } else {
                mAnimRunning = false;
                mAnimListener.animationEnd();
            }
        }
    };

    public PlainMapView(Context context) {
        super(context);
        setWillNotDraw(false);
        setBackgroundColor(Color.rgb(0xEA, 0xE6, 0xDF));
        setOnClickListener(v -> {
            if (mClickListener != null) mClickListener.OnMapClick();
        });
    }

    // ---------------------------------------------------------------- projection

    private double world() {
        return 256 * Math.pow(2, zoom);
    }

    private static double unitX(double lng) {
        return (lng + 180) / 360;
    }

    private static double unitY(double lat) {
        double s = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, lat))));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    private float screenX(LocationData p) {
        return (float) ((unitX(p.Longitude) - unitX(center.Longitude)) * world() + getWidth() / 2.0);
    }

    private float screenY(LocationData p) {
        return (float) ((unitY(p.Latitude) - unitY(center.Latitude)) * world() + getHeight() / 2.0);
    }

    private void moveCamera(LocationData newCenter, float newZoom) {
        if (newCenter != null) center = new LocationData(newCenter.Latitude, newCenter.Longitude);
        zoom = Math.max(3, Math.min(21, newZoom));
        requestLayout();
        invalidate();
        if (mStatusListener != null) {
            mStatusListener.onMapStatusChange(zoom);
            mStatusListener.onMapStatusChangeFinish(center);
            mStatusListener.onMapStatusChangeFinish(zoom);
        }
    }

    /** The zoom that fits spans (in world units) into a box of w x h pixels. */
    private float fitZoom(double spanX, double spanY, int w, int h) {
        if (getWidth() > 0) {
            w = Math.min(w, getWidth());
            h = Math.min(h, getHeight());
        }
        double scale = Math.min(spanX > 0 ? w / spanX : Double.MAX_VALUE, spanY > 0 ? h / spanY : Double.MAX_VALUE);
        return scale == Double.MAX_VALUE ? 18 : (float) (Math.log(scale / 256) / Math.log(2));
    }

    // ---------------------------------------------------------------- view

    @Override
    public ViewGroup createMapView(Context context, Bundle savedInstanceState, OnMapLoadListener listener) {
        mLoadListener = listener;
        return this;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            Marker m = mPlaced.get(child);
            if (m == null) continue;
            int x = (int) screenX(m.position), y = (int) screenY(m.position);
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            int t = m.centred ? y - h / 2 : child == infoWindow ? y - h - 60 : y - h;
            child.layout(x - w / 2, t, x - w / 2 + w, t + h);
        }
        if (!mLoaded && getWidth() > 0) {
            mLoaded = true;
            mHandler.post(() -> {
                if (mLoadListener != null) mLoadListener.onMapLoaded();
            });
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(1);
        mPaint.setColor(traffic ? Color.rgb(0xFF, 0x80, 0x00) : normal ? Color.LTGRAY : Color.rgb(0x55, 0x6B, 0x2F));
        float step = 256, ox = (float) ((-unitX(center.Longitude) * world() + getWidth() / 2.0) % step);
        float oy = (float) ((-unitY(center.Latitude) * world() + getHeight() / 2.0) % step);
        for (float x = ox; x < getWidth(); x += step) canvas.drawLine(x, 0, x, getHeight(), mPaint);
        for (float y = oy; y < getHeight(); y += step) canvas.drawLine(0, y, getWidth(), y, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        for (Circle c : circles.values()) {
            double metresPerPixel = 40075016.686 * Math.cos(Math.toRadians(c.center.Latitude)) / world();
            mPaint.setColor(c.color);
            canvas.drawCircle(screenX(c.center), screenY(c.center), (float) (c.radius / metresPerPixel), mPaint);
        }
        for (Line line : lines.values()) {
            mPaint.setStrokeWidth(line.width);
            for (int i = 0; i + 1 < line.points.size(); i++) {
                mPaint.setColor(line.colors.get(Math.min(i, line.colors.size() - 1)));
                LocationData a = line.points.get(i), b = line.points.get(i + 1);
                canvas.drawLine(screenX(a), screenY(a), screenX(b), screenY(b), mPaint);
            }
        }
        if (myLocation != null) {
            mPaint.setColor(Color.WHITE);
            canvas.drawCircle(screenX(myLocation), screenY(myLocation), 14, mPaint);
            mPaint.setColor(Color.rgb(0x33, 0x85, 0xFF));
            canvas.drawCircle(screenX(myLocation), screenY(myLocation), 10, mPaint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && mTouchListener != null) mTouchListener.onTouch();
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Empty here, as is onPause below. The SDK map views must be handed their host's onResume and
     * onPause, while this view draws in onDraw whether or not these are called.
     */
    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
        stopNewAnim(true);
        mRouteListener = null;
        removeAllViews();
        mPlaced.clear();
        markers.clear();
        lines.clear();
        circles.clear();
    }

    @Override
    public void setOnMapTouchListener(OnMapTouchListener listener) {
        mTouchListener = listener;
    }

    @Override
    public void setOnMapClickListener(OnMapClickListener listener) {
        mClickListener = listener;
    }

    @Override
    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        mStatusListener = listener;
    }

    // ---------------------------------------------------------------- camera

    @Override
    public void setMyLocation(LocationData locationData) {
        myLocation = locationData;
        invalidate();
    }

    @Override
    public void setCenter(LocationData locationData) {
        moveCamera(locationData, zoom);
    }

    @Override
    public void setCenter(LocationData locationData, float zoom) {
        moveCamera(locationData, zoom);
    }

    /**
     * The animate flag is ignored here, as it is in setMapBounds and setMapBoundsAndCenter. The
     * camera jumps, and the status listener hears both finish callbacks before the call returns.
     * The SDKs' animated camera moves instead run over later frames and report their end
     * afterwards.
     */
    @Override
    public void setCenter(LocationData locationData, boolean animate, float zoom) {
        moveCamera(locationData, zoom);
    }

    @Override
    public void zoomIn(boolean in) {
        moveCamera(null, zoom + (in ? 1 : -1));
    }

    @Override
    public void setTrafficEnabled(boolean enabled) {
        traffic = enabled;
        invalidate();
    }

    @Override
    public void setMapType(boolean normal) {
        this.normal = normal;
        setBackgroundColor(normal ? Color.rgb(0xEA, 0xE6, 0xDF) : Color.rgb(0x2F, 0x4F, 0x2F));
        invalidate();
    }

    @Override
    public void setMapBounds(List<LocationData> points, int width, int height, boolean animate) {
        if (points.isEmpty()) return;
        double minX = 1, maxX = 0, minY = 1, maxY = 0;
        for (LocationData p : points) {
            minX = Math.min(minX, unitX(p.Longitude));
            maxX = Math.max(maxX, unitX(p.Longitude));
            minY = Math.min(minY, unitY(p.Latitude));
            maxY = Math.max(maxY, unitY(p.Latitude));
        }
        double lng = (minX + maxX) / 2 * 360 - 180;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - (minY + maxY)))));
        moveCamera(new LocationData(lat, lng), fitZoom(maxX - minX, maxY - minY, width, height));
    }

    @Override
    public void setMapBoundsAndCenter(List<LocationData> points, LocationData center, int size, boolean animate) {
        double spanX = 0, spanY = 0;
        for (LocationData p : points) {
            spanX = Math.max(spanX, 2 * Math.abs(unitX(p.Longitude) - unitX(center.Longitude)));
            spanY = Math.max(spanY, 2 * Math.abs(unitY(p.Latitude) - unitY(center.Latitude)));
        }
        moveCamera(center, fitZoom(spanX, spanY, size, size));
    }

    // ---------------------------------------------------------------- markers

    private String place(long tagId, View view, LocationData position, boolean centred, int zIndex,
                         final OnMarkerClickListener listener) {
        if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
        Marker m = new Marker(tagId, view, position, centred);
        String id = "m" + (++mNextId);
        markers.put(id, m);
        mPlaced.put(view, m);
        view.setZ(zIndex);
        if (listener != null) view.setOnClickListener(v -> listener.onMarkerClick(m.tagId));
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return id;
    }

    private ImageView icon(int iconRes, float rotate) {
        ImageView view = new ImageView(getContext());
        view.setImageResource(iconRes);
        view.setRotation(rotate);
        return view;
    }

    @Override
    public String addMarker(MarkerItem markerItem, int zIndex, OnMarkerClickListener listener) {
        View view = markerItem.view != null ? markerItem.view : icon(markerItem.resId, markerItem.rotate);
        return place(markerItem.tagId, view, markerItem.locationData, false, zIndex, listener);
    }

    @Override
    public String addMarker(LocationData locationData, int iconRes, int rotate) {
        return place(0, icon(iconRes, rotate), locationData, false, 1, null);
    }

    @Override
    public void removeMarker(String id) {
        Marker m = id == null ? null : markers.remove(id);
        if (m != null) {
            mPlaced.remove(m.view);
            removeView(m.view);
        }
    }

    /** The real maps redraw only the items with needChange when keep is set; this one redraws all. */
    @Override
    public void addMoreMarker(List<MarkerItem> markerItems, int zIndex, OnMarkerClickListener listener, boolean keep) {
        for (String id : mBatch) removeMarker(id);
        mBatch.clear();
        for (MarkerItem item : markerItems) mBatch.add(addMarker(item, zIndex, listener));
    }

    @Override
    public void addMoreMarker(List<MarkerItem> markerItems, int zIndex, OnMarkerClickListener listener) {
        addMoreMarker(markerItems, zIndex, listener, false);
    }

    /** No grouping here: each item gets its own marker. */
    @Override
    public void addMoreMarkerGather(List<MarkerItem> markerItems, OnMarkerClickListener listener) {
        addMoreMarker(markerItems, 2, listener, true);
    }

    // ---------------------------------------------------------------- shapes

    @Override
    public String drawCircle(LocationData center, int radius, int color) {
        String id = "c" + (++mNextId);
        circles.put(id, new Circle(center, radius, color));
        invalidate();
        return id;
    }

    @Override
    public void moveCircle(String id, LocationData center, int color) {
        Circle c = circles.get(id);
        if (c != null) {
            c.center = center;
            c.color = color;
            invalidate();
        }
    }

    @Override
    public void removeCircle(String id) {
        circles.remove(id);
        invalidate();
    }

    @Override
    public String drawLine(List<LocationData> points, int color, int width) {
        return drawLine(points, Arrays.asList(color), width);
    }

    @Override
    public String drawLine(List<LocationData> points, List<Integer> colors, int width) {
        String id = "l" + (++mNextId);
        lines.put(id, new Line(points, new ArrayList<>(colors), width));
        invalidate();
        return id;
    }

    @Override
    public void moveLine(String id, List<LocationData> points) {
        Line line = lines.get(id);
        if (line != null) {
            line.points = new ArrayList<>(points);
            invalidate();
        }
    }

    @Override
    public void removeLine(String id) {
        if (id != null) lines.remove(id);
        invalidate();
    }

    /** Great-circle distance on a sphere of the earth's mean radius. */
    @Override
    public double getDistance(LocationData from, LocationData to) {
        double dLat = Math.toRadians(to.Latitude - from.Latitude), dLng = Math.toRadians(to.Longitude - from.Longitude);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(from.Latitude))
                * Math.cos(Math.toRadians(to.Latitude)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371008.8 * Math.asin(Math.sqrt(a));
    }

    // ---------------------------------------------------------------- info window

    @Override
    public boolean isInfoWindowShow() {
        return infoWindow != null;
    }

    @Override
    public void showInfoWindow(View view, LocationData position, List<Long> markerIds) {
        hideInfoWindow();
        if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
        infoWindow = view;
        mPlaced.put(view, new Marker(0, view, position, false));
        view.setZ(10);
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void hideInfoWindow() {
        if (infoWindow != null) {
            mPlaced.remove(infoWindow);
            removeView(infoWindow);
            infoWindow = null;
        }
    }

    // ---------------------------------------------------------------- playback

    @Override
    public void initNewAnim(List<LocationData> points, int iconRes, float angle, int speed, NewAnimListener listener,
                            int startIndex, boolean rotate) {
        stopNewAnim(true);
        mAnimPoints = new ArrayList<>(points);
        mAnimListener = listener;
        mAnimInterval = 250000L / Math.max(1, speed);
        mAnimAngle = angle;
        mAnimRotate = rotate;
        removeMarker(animMarkerId);
        animMarkerId = place(0, icon(iconRes, 0), points.get(0), true, 5, null);
        setProgress(startIndex);
    }

    @Override
    public void startNewAnim() {
        if (mAnimPoints == null || mAnimRunning) return;
        mAnimRunning = true;
        mHandler.postDelayed(mAnimStep, mAnimInterval);
    }

    @Override
    public void stopNewAnim(boolean stop) {
        mAnimRunning = false;
        mHandler.removeCallbacks(mAnimStep);
    }

    @Override
    public void setProgress(int index) {
        Marker m = markers.get(animMarkerId);
        if (m == null) return;
        animIndex = Math.max(0, Math.min(index, mAnimPoints.size() - 1));
        m.position = mAnimPoints.get(animIndex);
        if (mAnimRotate && mAnimPoints.size() > 1) {
            int from = Math.min(animIndex, mAnimPoints.size() - 2);
            LocationData a = mAnimPoints.get(from), b = mAnimPoints.get(from + 1);
            double heading = Math.toDegrees(Math.atan2((b.Longitude - a.Longitude) * Math.cos(Math.toRadians(a.Latitude)),
                    b.Latitude - a.Latitude));
            m.view.setRotation((float) heading + mAnimAngle);
        }
        requestLayout();
    }

    // ---------------------------------------------------------------- route

    @Override
    public void initRoutePlanSerach(int startIcon, int endIcon, int lineColor, RoutePlanListener listener) {
        mRouteColor = lineColor;
        mRouteListener = listener;
    }

    @Override
    public void serachPlan(int startIcon, int endIcon, LocationData from, LocationData to, String encodedPolyline) {
        clearRoute();
        final RoutePlanListener listener = mRouteListener;
        if (from == null || to == null) {
            if (listener != null) mHandler.post(() -> listener.routePlanResult(false, 0));
            return;
        }
        List<LocationData> points = TextUtils.isEmpty(encodedPolyline) ? Arrays.asList(from, to) : decode(encodedPolyline);
        double length = 0;
        for (int i = 0; i + 1 < points.size(); i++) length += getDistance(points.get(i), points.get(i + 1));
        route = new String[]{addMarker(from, startIcon, 0), addMarker(to, endIcon, 0), drawLine(points, mRouteColor, 8)};
        final double distance = length;
        if (listener != null) mHandler.post(() -> listener.routePlanResult(true, distance));
    }

    private void clearRoute() {
        if (route != null) {
            removeMarker(route[0]);
            removeMarker(route[1]);
            removeLine(route[2]);
            route = null;
        }
    }

    @Override
    public void serachPlanDestory() {
        clearRoute();
        mRouteListener = null;
    }

    /** The encoded polyline format of the directions web APIs: 1e-5 degrees, zigzag, 5-bit groups. */
    private static List<LocationData> decode(String encoded) {
        List<LocationData> points = new ArrayList<>();
        int index = 0, lat = 0, lng = 0;
        while (index < encoded.length()) {
            int[] value = new int[2];
            for (int k = 0; k < 2; k++) {
                int shift = 0, result = 0, b;
                do {
                    b = encoded.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                value[k] = (result & 1) != 0 ? ~(result >> 1) : result >> 1;
            }
            lat += value[0];
            lng += value[1];
            points.add(new LocationData(lat / 1e5, lng / 1e5));
        }
        return points;
    }
}
