// Stand-in for Google Play services maps: keeps what the app sets, draws nothing.
package com.google.android.gms.maps.model;

/** A marker icon; only remembers the drawable resource it was made from. */
public final class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
