// Stand-in for Google Play services maps: keeps what the app sets, draws nothing.
package com.google.android.gms.maps.model;

/** Where the camera looks and at which zoom level. */
public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    @Override
    public String toString() {
        return "CameraPosition{target=" + target + ", zoom=" + zoom + "}";
    }
}
