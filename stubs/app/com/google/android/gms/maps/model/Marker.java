// Stand-in for Google Play services maps: keeps what the app sets, draws nothing.
package com.google.android.gms.maps.model;

/**
 * A marker placed on a map. remove() takes it off the list its map keeps (see
 * GoogleMap.getMarkers()).
 */
public final class Marker {
    private final MarkerOptions options;
    private final java.util.List<Marker> owner;

    /** Made by GoogleMap.addMarker; owner is the map's list of markers. */
    public Marker(MarkerOptions options, java.util.List<Marker> owner) {
        this.options = options;
        this.owner = owner;
    }

    public void remove() {
        owner.remove(this);
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public String getTitle() {
        return options.getTitle();
    }

    public String getSnippet() {
        return options.getSnippet();
    }

    /** Not in the real API: the icon the marker was added with. */
    public BitmapDescriptor getIcon() {
        return options.getIcon();
    }
}
