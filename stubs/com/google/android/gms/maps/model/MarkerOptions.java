package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' MarkerOptions: where a marker goes.
 */
public class MarkerOptions {
    private LatLng mPosition;

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }
}
