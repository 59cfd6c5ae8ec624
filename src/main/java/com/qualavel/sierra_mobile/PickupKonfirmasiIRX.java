/*
 * Shows the pickup confirmation screen with a map of the courier's position history, read from
 * Module.db in time order. Each stored row becomes a marker whose icon depends on its status, and
 * consecutive positions are paired into segments. Each segment gets a background task that builds
 * a green driving-route polyline. The map arrives through getMapAsync: the callback stores it in
 * myMap, configures it, tracks the device position into Module.MyPosition and then draws the
 * history; onResume redraws it as well. Both buttons open PickupGagalDiterimaIRX, and
 * Module.form_sender tells that screen which outcome was chosen.
 */
package com.qualavel.sierra_mobile;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class PickupKonfirmasiIRX extends FragmentActivity {

    /**
     * Holds only the most recently added marker, so the removal at the start of a redraw takes
     * away that one marker.
     */
    Marker MyMarker;
    GoogleMap mapKita;
    GoogleMap myMap;

    /**
     * These are fields rather than locals, so the last start and stop from one redraw carry into
     * the next one.
     */
    LatLng fromPosition = null;
    LatLng toPosition = null;
    LatLng KurirPosition = null;

    /**
     * Parallel lists: index i of points_from and index i of points_to are the two ends of one
     * route segment.
     */
    List<LatLng> points_from = new ArrayList<>();
    List<LatLng> points_to = new ArrayList<>();

    /**
     * Redraws the courier's history: one marker per stored position, one route per consecutive
     * pair, and a last route to the current position. It does nothing until onMapReady has set
     * myMap, so the first onResume draws nothing and the map callback draws it instead.
     */
    public void update_peta_history_kurir(){
        // the map is assigned asynchronously and may not be ready yet
        if (myMap == null) {
            return;
        }

        // update peta
        if (MyMarker != null) {
            MyMarker.remove();
        }



        // Fresh lists for each redraw, so segments from an earlier call are not queued again.
        points_from = new ArrayList<>();
        points_to = new ArrayList<>();

        String sql = "SELECT * " +
                "FROM t_courier_position_history " +
                "order by datetime_updated asc;";
        Cursor cur_history = Module.db
                .rawQuery(sql, null);

        if (cur_history.getCount() > 0) {

            while (cur_history.moveToNext()) {

                String datetime_updated = cur_history.getString(cur_history
                        .getColumnIndex("datetime_updated"));

                String latitude = cur_history.getString(cur_history
                        .getColumnIndex("latitude"));

                String longitude = cur_history.getString(cur_history
                        .getColumnIndex("longitude"));

                String status_posisi = cur_history.getString(cur_history
                        .getColumnIndex("status_posisi"));

                String remarks = cur_history.getString(cur_history
                        .getColumnIndex("remarks"));

                double Latitude = 0;
                double Longitude = 0;

                // If parsing fails, the coordinates keep what was set before the failure: a bad
                // latitude leaves both at 0, and a bad longitude leaves the parsed latitude with
                // longitude 0.
                try {
                    Latitude = Double.parseDouble(latitude);
                    Longitude = Double.parseDouble(longitude);
                } catch (Exception e) {
                }

                Location current_loc = new Location("");
                current_loc.setLatitude(Latitude);
                current_loc.setLongitude(Longitude);


                // Marker Rute Pengiriman Paket
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(new LatLng(Latitude, Longitude));
                // status_posisi is used without a null check, so each history row needs a status
                // value; any status without SUCCESS, LOGIN included, gets a "Failed" title.
                if (status_posisi.contains("SUCCESS")) {
                    markerOptions.title("Success = " + remarks);
                } else {
                    markerOptions.title("Failed = " + remarks);
                }
                markerOptions.snippet("at " + datetime_updated);

                // Icon Marker sesuai Kategori
                if (status_posisi.equals("LOGIN")) {
                    // login
                    markerOptions.icon(BitmapDescriptorFactory
                            .fromResource(R.drawable.loc_blue));
                    fromPosition = new LatLng(Latitude, Longitude);
                } else if (status_posisi.contains("SUCCESS")) {
                    // success
                    markerOptions.icon(BitmapDescriptorFactory
                            .fromResource(R.drawable.loc_green));
                    toPosition = new LatLng(Latitude, Longitude);
                } else if (status_posisi.contains("FAILED")) {
                    // failed
                    markerOptions.icon(BitmapDescriptorFactory
                            .fromResource(R.drawable.loc_red));
                    toPosition = new LatLng(Latitude, Longitude);
                }
                // Letakan Marker pada Map
                MyMarker = myMap.addMarker(markerOptions);

                // Chaining example: rows LOGIN A, SUCCESS B, FAILED C give the pair (A,B) with
                // from moved to B, then the pair (B,C) with from moved to C. A later LOGIN D with
                // toPosition still C adds (D,C) at once.
                if (fromPosition != null && toPosition != null) {
                    points_from.add(fromPosition);
                    points_to.add(toPosition);
                    fromPosition = toPosition;
                }




            }
        }
        cur_history.close();


        // Module.MyPosition is never null once the map callback has run, because that callback
        // replaces a null value with (0,0) before drawing.
        KurirPosition = Module.MyPosition;
        String snippet_text = "You are here";
        String title_text = "It's you :)";

        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(KurirPosition);
        markerOptions.title(title_text);
        markerOptions.snippet(snippet_text);
        markerOptions.icon(BitmapDescriptorFactory
                .fromResource(R.drawable.kurir));
        // Letakan Marker pada Map
        MyMarker = myMap.addMarker(markerOptions);

        // Adds a final segment from the last stop to the courier's current position, but only once
        // a LOGIN and at least one stop have been seen.
        if (fromPosition != null && toPosition != null) {
            points_from.add(fromPosition);
            points_to.add(KurirPosition);
        }


        // gambar garis arah kendaraan
        for (int i=0;i<points_from.size();i++) {
            new gambar_peta_history_kurir(points_from.get(i), points_to.get(i)).execute();
        }
    }

    @Override
    protected void onResume() {
        // Runs before super.onResume. Before the map is ready this draws nothing; the map callback
        // then draws the history.
        update_peta_history_kurir();

        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pickup_konfirmasi);
        set_tulisan();

        TextView lbAWB = (TextView) this.findViewById(R.id.lbAWB);
        // The AWB number comes from shared state in Module rather than from the intent.
        lbAWB.setText(Module.awb_dr_temp);
        TextView lbIntro = (TextView) this.findViewById(R.id.lbIntro);
        lbIntro.setText("Anda sudah tiba di lokasi Indomaret");



        // Get the SupportMapFragment and request notification when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                myMap = googleMap;

                myMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

                if (ActivityCompat.checkSelfPermission(PickupKonfirmasiIRX.this,
                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(PickupKonfirmasiIRX.this,
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    // without location permission the map setup stops here
                    return;
                }
                myMap.setMyLocationEnabled(true);
                myMap.setTrafficEnabled(false);

                myMap.getUiSettings().setCompassEnabled(true);
                myMap.getUiSettings().setRotateGesturesEnabled(true);
                myMap.getUiSettings().setTiltGesturesEnabled(true);
                myMap.getUiSettings().setMyLocationButtonEnabled(true);
                myMap.getUiSettings().setZoomControlsEnabled(true);

                // Set the padding for our view
                myMap.setPadding(1, 1, 1, 1);
                // Clearing before the first draw leaves only this screen's markers and routes on
                // the map.
                myMap.clear();

                // Gives the camera and the courier marker a position even before any location fix,
                // for example (0,0) on a fresh start.
                if (Module.MyPosition == null)
                    Module.MyPosition = new LatLng(0, 0);

                myMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                        Module.MyPosition, 12));

                // Each fix keeps the previous position in Module.LastMyPosition and stores the new
                // one. It does not redraw; the next call to update_peta_history_kurir uses the new
                // value.
                myMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                    @Override
                    public void onMyLocationChange(Location location) {
                        Module.LastMyPosition = Module.MyPosition;
                        Module.MyPosition = new LatLng(
                                location.getLatitude(), location.getLongitude());
                    }
                });

                // The first real draw happens here, because myMap is now set and the check at the
                // top of the method passes.
                update_peta_history_kurir();
            }
        });
    }

    public void onMapReady(GoogleMap googleMap) {
        LatLng sydney = new LatLng(-33.852, 151.211);
        googleMap.addMarker(new MarkerOptions().position(sydney)
                .title("Marker in Sydney"));
        googleMap.moveCamera(CameraUpdateFactory.newLatLng(sydney));
    }

    public void back(View view) {
        finish();
    }

    private void set_tulisan() {

    }

    /**
     * Marks this as a successful pickup before opening the same screen the failure button uses;
     * only Module.form_sender differs.
     */
    public void sudah_terima(View view) {
        Module.form_sender = "PickupSuksesIRX";
        startActivityForResult(new Intent(this, PickupGagalDiterimaIRX.class), 1);
    }

    public void gagal_pengiriman(View view) {
        Module.form_sender = "PickupGagalIRX";
        Intent myIntent = new Intent(this, PickupGagalDiterimaIRX.class);
        startActivityForResult(myIntent, 1);

    }



    /**
     * Fetches one route off the main thread and adds its polyline on the main thread through
     * onPostExecute.
     */
    public class gambar_peta_history_kurir extends AsyncTask<String, Void, String> {

        LatLng vfromPositionx, vtoPositionx;
        PolylineOptions rectLine;

        public gambar_peta_history_kurir(LatLng fromPosition, LatLng toPosition) {
            this.vfromPositionx = fromPosition;
            this.vtoPositionx = toPosition;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            // Creating Map Overlay
            GMapV2Direction md = new GMapV2Direction();

            // Asks GMapV2Direction for a route between the two ends in "driving" mode, then
            // converts that document into a list of points.
            ArrayList<LatLng> directionPoint = md.getDirection(md.getDocument(vfromPositionx, vtoPositionx,
                    "driving"));

            // Built in doInBackground and read in onPostExecute; AsyncTask runs these in that
            // order, so the field is set before it is read.
            rectLine = new PolylineOptions().color(Color.GREEN).width(10).visible(true)
                    .zIndex(30);

            for (int i = 0; i < directionPoint.size(); i++) {
                rectLine.add(directionPoint.get(i));
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            // myMap is non-null here because tasks are only started after
            // update_peta_history_kurir has passed its null check.
            myMap.addPolyline(rectLine);



        }


    }





}
