/*
 * Keeps a camera centre, a zoom and a marked position as plain fields and draws only a red dot
 * with the mark's coordinates; no map is rendered. The host drives it like a map view: onCreate
 * restores what onSaveInstanceState wrote, initMapView asks the listener to activate, and
 * onDestroy deactivates it and drops it. Nothing is drawn over the background until setPosition
 * has supplied the mark.
 */
package com.elnenor.maplib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.Locale;

/**
 * The map view of the location page: it keeps the camera centre, zoom and the marked position
 * and draws the marker with its coordinates over a plain background (no map tiles are loaded
 * here). The location listener is asked to locate when the view starts.
 */
public class MapViewWrapper extends FrameLayout {
    /**
     * Implemented by the host; activate is called from initMapView and deactivate from onDestroy.
     */
    public interface OnLocationListener {
        void activate();

        void deactivate();
    }

    /**
     * Bundle key of the five-double array, always in the order centre lat, centre lon, mark lat,
     * mark lon, zoom, which onCreate reads back by position.
     */
    private static final String KEY_STATE = "map_view_wrapper_state";

    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnLocationListener onLocationListener;
    private int zoom = 15;
    private double centerLat;
    private double centerLon;
    /**
     * NaN means no mark yet; onDraw returns early until setPosition supplies both values.
     */
    private double markLat = Double.NaN;
    private double markLon = Double.NaN;
    private boolean resumed;

    public MapViewWrapper(Context context) {
        this(context, null);
    }

    public MapViewWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A FrameLayout skips onDraw by default, so without this the marker and text would never
        // appear.
        setWillNotDraw(false);
        setBackgroundColor(0xFFE8EEF2);
        markerPaint.setColor(0xFFE53935);
        textPaint.setColor(Color.DKGRAY);
        // Scaled density makes the 14 follow the user's font size setting as well as screen
        // density.
        textPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            double[] state = savedInstanceState.getDoubleArray(KEY_STATE);
            // Any array of another length is ignored and the defaults stay; zoom comes back from a
            // double and is truncated to int.
            if (state != null && state.length == 5) {
                centerLat = state[0];
                centerLon = state[1];
                markLat = state[2];
                markLon = state[3];
                zoom = (int) state[4];
            }
        }
    }

    public void setZoom(int zoom) {
        this.zoom = zoom;
        invalidate();
    }

    public int getZoom() {
        return zoom;
    }

    public void setOnLocationListener(OnLocationListener listener) {
        this.onLocationListener = listener;
    }

    /**
     * Starts the view; like a map with a location source, it asks its listener to locate.
     */
    public void initMapView() {
        if (onLocationListener != null) {
            onLocationListener.activate();
        }
    }

    public void animateCamera(double latitude, double longitude) {
        // The centre is stored immediately with no animation, so the getters return the new values
        // at once.
        centerLat = latitude;
        centerLon = longitude;
        invalidate();
    }

    public void setPosition(double latitude, double longitude) {
        markLat = latitude;
        markLon = longitude;
        invalidate();
    }

    public double getCenterLatitude() {
        return centerLat;
    }

    public double getCenterLongitude() {
        return centerLon;
    }

    public void onResume() {
        resumed = true;
    }

    public void onPause() {
        resumed = false;
    }

    public void onDestroy() {
        if (onLocationListener != null) {
            onLocationListener.deactivate();
        }
        // Dropping the listener means later initMapView or onDestroy calls do nothing until
        // setOnLocationListener is called again.
        onLocationListener = null;
    }

    public void onSaveInstanceState(Bundle outState) {
        // Zoom is widened to double to share the array; onCreate casts it back.
        outState.putDoubleArray(KEY_STATE, new double[]{centerLat, centerLon, markLat, markLon, zoom});
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (Double.isNaN(markLat) || Double.isNaN(markLon)) return;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The dot sits at the view centre whatever the coordinates; at density 2 its radius is 20
        // px and the text baseline is 60 px below the centre.
        float r = 10 * getResources().getDisplayMetrics().density;
        canvas.drawCircle(cx, cy, r, markerPaint);
        // Locale.US keeps a dot as the decimal separator, so 48.1 prints as 48.10000 in every
        // locale.
        canvas.drawText(String.format(Locale.US, "%.5f, %.5f", markLat, markLon), cx, cy + r * 3, textPaint);
    }
}
