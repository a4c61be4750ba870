package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for Google Maps' GoogleMap (Play services are not on this host): keeps its camera
 * target, zoom and markers and writes them on the placeholder view of its SupportMapFragment.
 */
public class GoogleMap {
    private LatLng mTarget;
    private float mZoom;
    private final List<MarkerOptions> mMarkers = new ArrayList<>();
    TextView mView;

    public void moveCamera(CameraUpdate update) {
        mTarget = update.mTarget;
        mZoom = update.mZoom;
        draw();
    }

    /**
     * Returns nothing here, where Google Maps returns the added Marker.
     */
    public void addMarker(MarkerOptions options) {
        mMarkers.add(options);
        draw();
    }

    void draw() {
        if (mView == null) {
            return;
        }
        if (mTarget == null) {
            mView.setText("Map");
        } else {
            mView.setText(String.format(Locale.US, "Map %.5f, %.5f zoom %.0f, %d marker(s)",
                    mTarget.latitude, mTarget.longitude, mZoom, mMarkers.size()));
        }
    }
}
