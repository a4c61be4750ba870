package com.google.android.gms.maps;

/**
 * Stand-in for Google Maps' GoogleMapOptions; the placeholder map draws no controls either way.
 */
public class GoogleMapOptions {
    private boolean mZoomControlsEnabled = true;

    public GoogleMapOptions zoomControlsEnabled(boolean enabled) {
        mZoomControlsEnabled = enabled;
        return this;
    }
}
