/*
 * Stand-in for Polaris' PolarisMapView (a Google Maps v1 view, which no registry serves): a plain
 * view without map tiles. It places the pins it is given by their coordinates inside the region
 * that i() fits around them, reports pin taps and callout clicks to its listener, and keeps the
 * user's last position from the location providers between a() (start) and b() (stop).
 * The obfuscated members: d() enables user tracking, a(o)/a(p) set the listeners, a(List,
 * Drawable) sets the annotations, i() fits the region to them, c() tells whether tracking is on
 * and h() gives the user's position (null without a fix).
 */
package com.cyrilmottier.polaris;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.maps.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class PolarisMapView extends ViewGroup implements LocationListener {

    private final List<Annotation> annotations = new ArrayList<Annotation>();
    private final List<View> pins = new ArrayList<View>();
    private final MapCalloutView calloutView;
    private o regionListener;
    private p selectionListener;
    private int selected = -1;
    private boolean userTracking;
    private Location userLocation;

    /** the shown region: its centre and its spans, in microdegrees */
    private int centerLatitude;
    private int centerLongitude;
    private int latitudeSpan = 10000;
    private int longitudeSpan = 10000;

    public PolarisMapView(Context context, String apiKey) {
        super(context);
        setBackgroundColor(Color.rgb(0xE8, 0xE4, 0xD8));
        calloutView = new MapCalloutView(context);
        calloutView.setVisibility(View.GONE);
        calloutView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selected >= 0 && selectionListener != null) {
                    selectionListener.onAnnotationClicked(PolarisMapView.this, calloutView, selected, annotations.get(selected));
                }
            }
        });
        addView(calloutView);
        // a tap on the map itself deselects the pin
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                select(-1);
            }
        });
    }

    public void d() {
        userTracking = true;
    }

    public boolean c() {
        return userTracking;
    }

    public GeoPoint h() {
        if (userLocation == null) {
            return null;
        }
        return new GeoPoint((int) (userLocation.getLatitude() * 1E6), (int) (userLocation.getLongitude() * 1E6));
    }

    public void a(o listener) {
        regionListener = listener;
    }

    public void a(p listener) {
        selectionListener = listener;
    }

    public void a(List<Annotation> annotations, Drawable defaultMarker) {
        select(-1);
        for (View pin : pins) {
            removeView(pin);
        }
        pins.clear();
        this.annotations.clear();
        this.annotations.addAll(annotations);
        for (int i = 0; i < annotations.size(); i++) {
            final int position = i;
            final ImageView pin = new ImageView(getContext());
            pin.setImageDrawable(defaultMarker);
            pin.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(position);
                }
            });
            pins.add(pin);
            addView(pin);
        }
        calloutView.bringToFront();
        requestLayout();
    }

    public void i() {
        if (annotations.isEmpty()) {
            return;
        }
        int minLat = Integer.MAX_VALUE, maxLat = Integer.MIN_VALUE, minLng = Integer.MAX_VALUE, maxLng = Integer.MIN_VALUE;
        for (Annotation annotation : annotations) {
            minLat = Math.min(minLat, annotation.getPoint().getLatitudeE6());
            maxLat = Math.max(maxLat, annotation.getPoint().getLatitudeE6());
            minLng = Math.min(minLng, annotation.getPoint().getLongitudeE6());
            maxLng = Math.max(maxLng, annotation.getPoint().getLongitudeE6());
        }
        centerLatitude = (minLat + maxLat) / 2;
        centerLongitude = (minLng + maxLng) / 2;
        // a margin around the pins; one pin alone gets a region of about a kilometre
        latitudeSpan = Math.max(10000, (maxLat - minLat) * 3 / 2);
        longitudeSpan = Math.max(10000, (maxLng - minLng) * 3 / 2);
        requestLayout();
        if (regionListener != null) {
            regionListener.onRegionChanged(this);
            regionListener.onRegionChangeConfirmed(this);
        }
    }

    /** Starts following the user's position. */
    public void a() {
        final LocationManager manager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        for (String provider : manager.getProviders(true)) {
            final Location last = manager.getLastKnownLocation(provider);
            if (last != null && (userLocation == null || last.getTime() > userLocation.getTime())) {
                userLocation = last;
            }
            manager.requestLocationUpdates(provider, 1000, 5, this);
        }
    }

    /** Stops following the user's position. */
    public void b() {
        ((LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
    }

    private void select(int position) {
        if (selected >= 0 && selectionListener != null) {
            selectionListener.onAnnotationDeselected(this, calloutView, selected, annotations.get(selected));
        }
        selected = position;
        if (position < 0) {
            calloutView.setVisibility(View.GONE);
            return;
        }
        calloutView.setAnnotation(annotations.get(position));
        if (selectionListener != null) {
            selectionListener.onAnnotationSelected(this, calloutView, position, annotations.get(position));
        }
        calloutView.setVisibility(View.VISIBLE);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int width = r - l;
        final int height = b - t;
        for (int i = 0; i < pins.size(); i++) {
            final GeoPoint point = annotations.get(i).getPoint();
            final View pin = pins.get(i);
            // the pin's bottom centre sits on its point
            final int x = width / 2 + (int) ((long) (point.getLongitudeE6() - centerLongitude) * width / longitudeSpan);
            final int y = height / 2 - (int) ((long) (point.getLatitudeE6() - centerLatitude) * height / latitudeSpan);
            pin.layout(x - pin.getMeasuredWidth() / 2, y - pin.getMeasuredHeight(), x + pin.getMeasuredWidth() / 2, y);
        }
        if (selected >= 0) {
            final View pin = pins.get(selected);
            final int x = (pin.getLeft() + pin.getRight()) / 2;
            calloutView.layout(x - calloutView.getMeasuredWidth() / 2, pin.getTop() - calloutView.getMeasuredHeight(),
                    x + calloutView.getMeasuredWidth() / 2 + calloutView.getMeasuredWidth() % 2, pin.getTop());
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        userLocation = location;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
