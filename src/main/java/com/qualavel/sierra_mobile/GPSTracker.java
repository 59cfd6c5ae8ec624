package com.qualavel.sierra_mobile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import java.util.List;
import java.util.Locale;

/**
 * One-shot position lookup for Login. It reads the last known location of the GPS provider, or of
 * the network provider when GPS has none or is off. It does not ask for updates, so with no
 * stored fix the position stays 0,0, which Login refuses.
 */
public class GPSTracker {

    private final Context mContext;
    private final LocationManager locationManager;

    private boolean isGPSTrackingEnabled = false;
    private Location location;
    private double latitude = 0;
    private double longitude = 0;

    public GPSTracker(Context context) {
        this.mContext = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        getLocation();
    }

    /**
     * True when the GPS or the network provider is enabled. Set by getLocation, which the
     * constructor calls.
     */
    public boolean getIsGPSTrackingEnabled() {
        return isGPSTrackingEnabled;
    }

    public Location getLocation() {
        location = null;
        boolean gpsOn = false;
        boolean networkOn = false;
        try {
            gpsOn = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            networkOn = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {
        }
        isGPSTrackingEnabled = gpsOn || networkOn;

        // Without location permission getLastKnownLocation throws, and the position stays 0,0.
        try {
            if (gpsOn) {
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            if (location == null && networkOn) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (SecurityException e) {
            location = null;
        }

        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        } else {
            latitude = 0;
            longitude = 0;
        }
        return location;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Postal code of the current position from the Geocoder, or "" when there is no position,
     * no address or no postal code.
     */
    public String getPostalCode() {
        if (location == null) {
            return "";
        }
        try {
            Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses != null && addresses.size() > 0) {
                String postal = addresses.get(0).getPostalCode();
                if (postal != null) {
                    return postal;
                }
            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Asks the user to turn location on. "Settings" opens the system location settings, "Cancel"
     * only closes the dialog.
     */
    public void showSettingsAlert() {
        new AlertDialog.Builder(mContext)
                .setTitle("GPS")
                .setMessage(LANG.no_gps_active)
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .show();
    }
}
