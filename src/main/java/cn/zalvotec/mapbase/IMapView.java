package cn.zalvotec.mapbase;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import cn.zalvotec.mapbase.listener.NewAnimListener;
import cn.zalvotec.mapbase.listener.OnMapClickListener;
import cn.zalvotec.mapbase.listener.OnMapLoadListener;
import cn.zalvotec.mapbase.listener.OnMapStatusChangeListener;
import cn.zalvotec.mapbase.listener.OnMapTouchListener;
import cn.zalvotec.mapbase.listener.OnMarkerClickListener;
import cn.zalvotec.mapbase.listener.RoutePlanListener;
import cn.zalvotec.mapbase.model.LocationData;
import cn.zalvotec.mapbase.model.MarkerItem;

import java.util.List;

/**
 * One map on a screen, whatever library draws it. Overlays (markers, lines, circles) are named by
 * the String ids the add and draw calls return.
 */
public interface IMapView {
    ViewGroup createMapView(Context context, Bundle savedInstanceState, OnMapLoadListener listener);

    void onResume();

    void onPause();

    void onDestroy();

    void setOnMapTouchListener(OnMapTouchListener listener);

    void setOnMapClickListener(OnMapClickListener listener);

    void setOnMapStatusChangeListener(OnMapStatusChangeListener listener);

    /** The phone's own position; null hides it. */
    void setMyLocation(LocationData locationData);

    void setCenter(LocationData locationData);

    void setCenter(LocationData locationData, float zoom);

    void setCenter(LocationData locationData, boolean animate, float zoom);

    /** One zoom level in, or out when false. */
    void zoomIn(boolean in);

    void setTrafficEnabled(boolean enabled);

    /** The normal map when true, the satellite one when false. */
    void setMapType(boolean normal);

    /** Fits the points into a width x height pixel box in the middle of the map. */
    void setMapBounds(List<LocationData> points, int width, int height, boolean animate);

    /** Fits the points into a size x size pixel box around the given centre. */
    void setMapBoundsAndCenter(List<LocationData> points, LocationData center, int size, boolean animate);

    String addMarker(MarkerItem markerItem, int zIndex, OnMarkerClickListener listener);

    /** A marker with a drawable icon turned by rotate degrees. */
    String addMarker(LocationData locationData, int iconRes, int rotate);

    void removeMarker(String id);

    /**
     * Replaces the markers added by the previous call of the addMoreMarker family; with keep, a
     * marker whose tag id is already shown and whose item has needChange false stays as shown.
     */
    void addMoreMarker(List<MarkerItem> markerItems, int zIndex, OnMarkerClickListener listener, boolean keep);

    void addMoreMarker(List<MarkerItem> markerItems, int zIndex, OnMarkerClickListener listener);

    /** For many markers: the same, grouped where the library can group them. */
    void addMoreMarkerGather(List<MarkerItem> markerItems, OnMarkerClickListener listener);

    /** radius in metres, fill colour as ARGB. */
    String drawCircle(LocationData center, int radius, int color);

    void moveCircle(String id, LocationData center, int color);

    void removeCircle(String id);

    String drawLine(List<LocationData> points, int color, int width);

    /** One colour per segment: colors.size() is points.size() - 1. */
    String drawLine(List<LocationData> points, List<Integer> colors, int width);

    void moveLine(String id, List<LocationData> points);

    /** A null id is ignored. */
    void removeLine(String id);

    /** In metres. */
    double getDistance(LocationData from, LocationData to);

    boolean isInfoWindowShow();

    /** Shows view above position; markerIds are the markers that have such a window. */
    void showInfoWindow(View view, LocationData position, List<Long> markerIds);

    void hideInfoWindow();

    /**
     * Puts a moving marker with icon iconRes on points[startIndex], ready to run along the points,
     * speed points per 250 s (500 is one point per half second), turned toward its heading when
     * rotate is true (plus the angle offset).
     */
    void initNewAnim(List<LocationData> points, int iconRes, float angle, int speed, NewAnimListener listener,
                     int startIndex, boolean rotate);

    void startNewAnim();

    /** Stops the moving marker where it is. */
    void stopNewAnim(boolean stop);

    /** Moves the moving marker to points[index]. */
    void setProgress(int index);

    void initRoutePlanSerach(int startIcon, int endIcon, int lineColor, RoutePlanListener listener);

    /** Draws the route from..to: the given encoded polyline, or the library's own route when it is empty. */
    void serachPlan(int startIcon, int endIcon, LocationData from, LocationData to, String encodedPolyline);

    void serachPlanDestory();
}
