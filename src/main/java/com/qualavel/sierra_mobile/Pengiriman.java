/*
 * Shows a courier's shipments and pickups for the current day from the local SQLite database, with
 * summary totals, and a map of the courier's position history joined by route lines. onCreate
 * wires the views, the map and a GPS provider listener, then after 500 ms calls refresh_tampilan.
 * That call runs show_detail, which queries the rows into cur_main and hands them to
 * tampilkan_dilistview to fill the list and the labels, and then update_peta_history_kurir, which
 * places markers and starts one gambar_peta_history_kurir task per route segment. A tapped row
 * goes to buka_detail, which reads the same cursor position to pick the next screen. When every
 * shipment is closed and the user confirms, c_set_courier_activity sends an encrypted report on a
 * worker thread through post_siera_service and post_url, and much of the state is shared through
 * static fields of Module.
 */
package com.qualavel.sierra_mobile;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.readystatesoftware.viewbadger.BadgeView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class Pengiriman extends FragmentActivity  {
    /**
     * Key passed to AES.encrypt and AES.decrypt in post_siera_service, both for the outgoing f1/f2
     * fields and for the server reply.
     */
    private static final String AES_KEY = "YOUR_AES_KEY_16B";

    ListView  dataList;
    /**
     * Backing rows for the list, one HashMap per shown record keyed by formatted_awb, awb,
     * ada_mps, consignee_address and similar; tampilkan_dilistview clears it on every load, and
     * when nothing qualifies it holds a single "No Data" row instead.
     */
    ArrayList<HashMap<String, String>> list_delivery_record = new ArrayList<HashMap<String, String>>();

    ImageView btnmessage;
    /**
     * cur_main holds the day's delivery query from show_detail and is read again by buka_detail at
     * the tapped position; onMapReady also checks it for null to tell whether the list has loaded.
     * cur_pickup holds the unread pickup notices counted by check_badge.
     */
    Cursor cur_main,cur_pickup;
    GoogleMap myMap;
    /**
     * Last marker added to the map; update_peta_history_kurir removes only this one before it
     * redraws.
     */
    Marker MyMarker;
    /**
     * Start and end of the route segment being built while history rows are walked; these are
     * fields, so their values carry over from one call of update_peta_history_kurir to the next.
     */
    LatLng fromPosition = null ;
    LatLng toPosition = null ;
    LatLng KurirPosition = null ;
    /**
     * Parallel lists: entry i of points_from and entry i of points_to are the two ends of route
     * segment i, and both lists are replaced at the start of each map refresh.
     */
    List<LatLng> points_from = new ArrayList<LatLng>();
    List<LatLng> points_to = new ArrayList<LatLng>();
    private int screenwidth,screenheight;
    /**
     * Number of history rows drawn last time; update_peta_history_kurir redraws only when the
     * table's row count differs, and onCreate sets it to 0 so the first non-empty history is
     * always drawn.
     */
    int jmllatlang=0;
    Button btGo_Online;
    TextView lbIntro;
    /**
     * True while the list shows the "No Data" placeholder, so the item click listener ignores
     * taps; it is static, so every instance shares one value.
     */
    static Boolean tampilan_kosong = true;
    BadgeView  badgePickup;
    ProgressDialog bar_module;
    /**
     * Written by the Volley callbacks and read by the polling loop in post_url on another thread;
     * volatile makes each write visible to that loop.
     */
    private volatile String hasilx;

    /**
     * Title and text handed from MsgBoxLocal on the worker thread to alert_box, which reads them
     * when it runs on the main thread.
     */
    String judul_module = "", isi_msg_module = "";
    static Dialog dialogpesan;
    /**
     * Created while the activity is constructed on the main thread, so Runnables posted to it,
     * such as alert_box, run on the main thread.
     */
    Handler mHandler_module = new Handler();
    /**
     * Kept as a field so onDestroy can unregister the same listener from LocationManager.
     */
    LocationListener mlocListener;


    /**
     * Builds the screen: measures the display, wires the list, map, GPS provider listener and
     * sliding drawer, clears the selected AWB, and schedules the first data load after 500 ms on
     * the main thread.
     */
    @SuppressLint({ "NewApi", "MissingPermission" })
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pengiriman);

        // Must run before the drawer height is set below, since that uses screenheight.
        check_resolusi();
        btnmessage  = (ImageView) findViewById(R.id.btnmessage);

        dataList = (ListView) findViewById(R.id.list_awb);
        dataList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Opens a detail screen only for real rows; taps on the single "No Data"
                // placeholder row do nothing.
                if ((cur_main.getCount() > 0) && (!tampilan_kosong)) {
                    buka_detail(position);
                }
            }
        });

        btGo_Online = (Button) findViewById(R.id.btGo_Online);
        btGo_Online.setVisibility(View.GONE);
        lbIntro = (TextView) findViewById(R.id.lbIntro);
        lbIntro.setVisibility(View.GONE);

        // Clears the flag that buka_detail sets for SUTE records, so a new visit starts with it
        // false.
        Module.ubah_clicked = false;

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);

        // The map loads asynchronously; myMap stays null until this callback, which is why
        // update_peta_history_kurir returns early without it.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {

                myMap = googleMap;
                myMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

                // With neither fine nor coarse location granted, the callback stops here: no
                // location layer, no UI settings, no camera move, no position listener and no
                // history drawing.
                if (ActivityCompat.checkSelfPermission(Pengiriman.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(Pengiriman.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }

                myMap.setMyLocationEnabled(true);

                myMap.setTrafficEnabled(false);
                myMap.getUiSettings().setCompassEnabled(true);
                myMap.getUiSettings().setRotateGesturesEnabled(true);
                myMap.getUiSettings().setTiltGesturesEnabled(true);
                myMap.getUiSettings().setMyLocationButtonEnabled(true);
                myMap.getUiSettings().setZoomControlsEnabled(true);
                myMap.setPadding(1, 1, 1, 1);

                myMap.clear();
                // With no known position the camera goes to latitude 0, longitude 0 at zoom 17, so
                // animateCamera always has a target.
                if (Module.MyPosition==null) { Module.MyPosition = new LatLng(0, 0);}
                myMap.animateCamera(CameraUpdateFactory.newLatLngZoom(Module.MyPosition,17));

                // Keeps Module.MyPosition current and the previous value in Module.LastMyPosition;
                // get_me, the zoom buttons and the courier marker all read MyPosition.
                myMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                    @Override
                    public void onMyLocationChange(Location location) {
                        Module.LastMyPosition = Module.MyPosition;
                        Module.MyPosition = new LatLng(location.getLatitude(),location.getLongitude());
                    }
                });

                // The list may have been shown before the map was ready; the history is drawn now.
                if (cur_main != null) {
                    // Covers the case where the 500 ms load already filled cur_main but found
                    // myMap null and drew nothing.
                    update_peta_history_kurir();
                }

            }
        });


        // GPS updates every 5000 ms or 10 m are requested only to receive the enable and disable
        // callbacks; onLocationChanged does nothing.
        LocationManager mlocManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        mlocListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location loc) {
            }

            @Override
            public void onProviderEnabled(String provider) {
                // GPS switched on: the "go online" button hides and the list and intro come back.
                btGo_Online.setVisibility(View.GONE);
                lbIntro.setVisibility(View.VISIBLE);
                dataList.setVisibility(View.VISIBLE);
            }

            @Override
            public void onProviderDisabled(String provider) {
                // GPS switched off: the list is hidden and only the button that opens location
                // settings is shown.
                btGo_Online.setVisibility(View.VISIBLE);
                lbIntro.setVisibility(View.GONE);
                dataList.setVisibility(View.GONE);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {}
        };
        mlocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 10, mlocListener);

        // Sets the first state by hand, because the provider callbacks report only later changes;
        // when GPS is off, lbIntro stays GONE from its earlier setup.
        boolean locmanagnya = mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (locmanagnya) {
            lbIntro.setVisibility(View.VISIBLE);
            dataList.setVisibility(View.VISIBLE);
        } else {
            btGo_Online.setVisibility(View.VISIBLE);
            dataList.setVisibility(View.GONE);
        }

        final SlidingDrawer slidingDrawer1 = (SlidingDrawer) findViewById(R.id.slidingDrawer1);
        slidingDrawer1.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
            public void onDrawerOpened() {
                ((ImageView) findViewById(R.id.top_blue)).setImageResource(R.drawable.bottom_blue);
                // The summary table under the drawer is hidden while the drawer is open and shown
                // again by the close listener.
                findViewById(R.id.layout_table1x).setVisibility(View.INVISIBLE);

                LinearLayout content = (LinearLayout) findViewById(R.id.content);
                content.setBackground(getResources().getDrawable(R.color.abu_abu));

            }
        });

        slidingDrawer1.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
            public void onDrawerClosed() {
                ((ImageView) findViewById(R.id.top_blue)).setImageResource(R.drawable.top_blue);
                findViewById(R.id.layout_table1x).setVisibility(View.VISIBLE);
            }
        });

        slidingDrawer1.setOnDrawerScrollListener(new SlidingDrawer.OnDrawerScrollListener() {
            @Override
            public void onScrollStarted() {
                findViewById(R.id.layout_table1x).setVisibility(View.INVISIBLE);
            }

            @Override
            public void onScrollEnded() {
                LinearLayout layout_table1x = (LinearLayout) findViewById(R.id.layout_table1x);

                // After a drag the table is shown again unless the drawer is open or pressed and
                // still moving.
                if( slidingDrawer1.isOpened() || slidingDrawer1.isPressed() ) {

                    if (slidingDrawer1.isMoving()) {
                        layout_table1x.setVisibility(View.INVISIBLE);
                    } else {
                        layout_table1x.setVisibility(View.VISIBLE);
                    }

                } else {
                    layout_table1x.setVisibility(View.VISIBLE);
                }

            }
        });

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)slidingDrawer1.getLayoutParams();
        // Drawer height is two thirds of the screen height in pixels, with integer division; for
        // example 1920 gives 1280.
        params.height = (screenheight * 2)/3;
        slidingDrawer1.setLayoutParams(params);

        // No AWB is selected on entry; buka_detail sets this before opening a detail screen.
        Module.awb_dr_temp = "";

         jmllatlang = 0;

         new Handler().postDelayed(new Runnable() {
             @Override
             public void run() {
          refresh_tampilan();
             }
         }, 500);

    }

    /**
     * show_detail must run first: it replaces cur_main and the list, then the map history is
     * redrawn if its row count changed.
     */
    public void refresh_tampilan() {
        show_detail();

        update_peta_history_kurir();
    }

    @Override
    protected void onResume() {

        // The pickup badge is checked only when a user id is logged in, that is, when
        // Module.user_id_login is not empty.
        if (!Module.user_id_login.equals("")) {
            check_badge();
        }

        // Returning from a detail screen clears the AWB that buka_detail stored.
        Module.awb_dr_temp = "";

        super.onResume();

    }

    @Override
    protected void onDestroy() {
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(mlocListener);
        super.onDestroy();
    }

    /**
     * Draws the courier's position history from t_courier_position_history as numbered markers,
     * adds a marker at the current position, and starts a route task for each consecutive pair of
     * LOGIN, SUCCESS and FAILED points.
     */
    public void update_peta_history_kurir() {

        // Until the map is ready there is nothing to draw on; onMapReady draws the history then.
        if (myMap == null) {
            return;
        }

        if (MyMarker!=null) {
            MyMarker.remove();
        }

        points_from = new ArrayList<LatLng>();
        points_to = new ArrayList<LatLng>();

        // Rows come oldest first, so marker numbers and route segments follow the order of events.
        Cursor c = Module.db.rawQuery("SELECT * FROM t_courier_position_history order by datetime_updated asc;", null);
        // Redraw only when the number of history points has changed.
        if (jmllatlang!=c.getCount()) {
            jmllatlang = c.getCount();
            if (c.getCount() > 0) {
                while (c.moveToNext()) {

                    String datetime_updated = c.getString(c.getColumnIndex("datetime_updated"));
                    String latitude = c.getString(c.getColumnIndex("latitude"));
                    String longitude = c.getString(c.getColumnIndex("longitude"));
                    String status_posisi = c.getString(c.getColumnIndex("status_posisi"));
                    String remarks = c.getString(c.getColumnIndex("remarks"));

                    double latx = 0;
                    double longx = 0;
                    // A coordinate that does not parse leaves both values at 0, placing that
                    // marker at latitude 0, longitude 0.
                    try {
                        latx = Double.parseDouble(latitude);
                        longx = Double.parseDouble(longitude);
                    } catch (Exception e) {
                    }

                    Location myLoc = new Location("");
                    myLoc.setLatitude(latx);
                    myLoc.setLongitude(longx);

                    MarkerOptions mo = new MarkerOptions();
                    mo.position(new LatLng(latx, longx));

                    // LOGIN starts a new chain: it becomes the segment start and clears any end.
                    // SUCCESS and FAILED set an end point. Any other status clears the end and
                    // keeps the start.
                    if (status_posisi.equals("LOGIN")) {
                        // Marker numbers are the cursor position plus one, so the third row is
                        // titled "3. " followed by its remarks.
                        mo.title((c.getPosition() + 1) + ". " + remarks);
                        mo.snippet("at " + datetime_updated);
                        mo.icon(BitmapDescriptorFactory.fromResource(R.drawable.loc_blue));
                        fromPosition = new LatLng(latx,longx);
                        toPosition = null;
                    } else if (status_posisi.contains("SUCCESS")) {
                        mo.title((c.getPosition() + 1) + ". Success = " + remarks);
                        mo.snippet("at " + datetime_updated);
                        mo.icon(BitmapDescriptorFactory.fromResource(R.drawable.loc_green));
                        toPosition = new LatLng(latx,longx);
                    } else if (status_posisi.contains("FAILED")) {
                        mo.title((c.getPosition() + 1) + ". Failed = " + remarks);
                        mo.snippet("at " + datetime_updated);
                        mo.icon(BitmapDescriptorFactory.fromResource(R.drawable.loc_red));
                        toPosition = new LatLng(latx,longx);
                    } else {
                        mo.title((c.getPosition() + 1) + ". " + status_posisi + " = " + remarks);
                        mo.icon(BitmapDescriptorFactory.fromResource(R.drawable.loc_black));
                        toPosition = null;
                    }
                    MyMarker = myMap.addMarker(mo);

                    // A complete pair is stored and its end becomes the next start. Example: LOGIN
                    // A, SUCCESS B, FAILED C gives segments A to B and B to C, and toPosition is
                    // left at C.
                    if ((fromPosition!=null) && (toPosition!=null)) {
                        points_from.add(fromPosition);
                        points_to.add(toPosition);
                        fromPosition = toPosition;
                    }

                }

            }

            // The courier's own marker is always added after the history rows, at the current
            // Module.MyPosition.
            KurirPosition = Module.MyPosition;
            MarkerOptions mo = new MarkerOptions();
            mo.position(KurirPosition);
            mo.title("It's you :)");
            mo.snippet("You are here");
            mo.icon(BitmapDescriptorFactory.fromResource(R.drawable.kurir));
            MyMarker = myMap.addMarker(mo);

            // When the last relevant row left an end point, one more segment runs from it to the
            // courier; in the example above that is C to the current position.
            if ((fromPosition!=null) && (toPosition!=null)) {
                points_from.add(fromPosition);
                points_to.add(KurirPosition);
            }

            // Each segment gets its own AsyncTask, and each adds its polyline when its route
            // arrives, so lines can appear in any order.
            for (int  ik=0; ik<points_from.size(); ik++) {
                new gambar_peta_history_kurir(points_from.get(ik),points_to.get(ik)).execute();
            }

        }

    }


    /**
     * Unread PICKUP and PICKUP_IRX notices for the logged-in user whose display window contains
     * the current local time, newest first.
     */
    private Cursor select_pemberitahuan_pickup() {
        Cursor cur  = Module.db.rawQuery("SELECT * FROM t_pemberitahuan  where " +
                "datetime('now', 'localtime') between waktu_pemberitahuan_awal and waktu_pemberitahuan_akhir  " +
                "and user_id = ? and (type_pemberitahuan = 'PICKUP' or type_pemberitahuan = 'PICKUP_IRX') and is_pickup_read = 'N'  order by datetime_updated desc;",
                new String[]{String.valueOf(Module.user_id_login)});
        return cur;
    }

    /**
     * Shows the unread pickup count as a red badge on the message icon with a bouncing entry, or
     * the plain icon with the badge hidden when there are none.
     */
    @SuppressLint("NewApi")
    public void check_badge() {

        cur_pickup  = select_pemberitahuan_pickup();
        if (cur_pickup.getCount() > 0 ) {
            btnmessage.setImageResource(R.drawable.email2);
            // The badge slides in from 100 px left and 100 px up to its place, bouncing over 2
            // seconds.
            TranslateAnimation ad_anim = new TranslateAnimation(-100, 0, -100, 0);
            ad_anim.setInterpolator(new BounceInterpolator());
            ad_anim.setDuration(2000);

            if (badgePickup ==null) {
                badgePickup  = new BadgeView(this, btnmessage);
                badgePickup.setText(Integer.toString(cur_pickup.getCount()));
                badgePickup.setTextColor(Color.WHITE);
                badgePickup.setBadgeBackgroundColor(Color.RED);
                badgePickup.setTextSize(10);
                // The badge is hidden before show so the animation plays again on every check; any
                // exception from hide is ignored.
                try { badgePickup.hide();}catch (Exception e){}
                badgePickup.show(ad_anim);
            } else {
                badgePickup.setText(Integer.toString(cur_pickup.getCount()));
                badgePickup.setTextColor(Color.WHITE);
                badgePickup.setBadgeBackgroundColor(Color.RED);
                badgePickup.setTextSize(10);
                try { badgePickup.hide();}catch (Exception e){}
                badgePickup.show(ad_anim);
            }


        } else {
            btnmessage.setImageResource(R.drawable.email);
            if (badgePickup != null) {
                if (badgePickup.isShown()) {
                    badgePickup.hide();
                }
            }
        }


    }


    /**
     * Stores the display size in pixels: getSize on API 13 (HONEYCOMB_MR2) and later, the older
     * getWidth and getHeight before that.
     */
    @SuppressLint("NewApi")
    public void check_resolusi() {
        int currentapiVersion = Build.VERSION.SDK_INT;
        if (currentapiVersion>=Build.VERSION_CODES.HONEYCOMB_MR2){

            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            screenwidth = size.x;
            screenheight = size.y;

        } else {

            Display display = getWindowManager().getDefaultDisplay();
            screenwidth  = display.getWidth();
            screenheight = display.getHeight();
        }
    }


    /**
     * Centers the map on the last known position; myMap is set only in onMapReady, so this needs
     * the map to have loaded.
     */
    public void get_me(View v) {
        myMap.animateCamera(CameraUpdateFactory.newLatLng(Module.MyPosition));
    }

    /**
     * Raises the zoom by one level and recenters on the courier, for example from 17 to 18; above
     * the map's maximum it is set to the maximum instead.
     */
    public void zoomin_me(View v) {

        CameraPosition pos = myMap.getCameraPosition();
        float zoomnyax = pos.zoom;
        if (zoomnyax > myMap.getMaxZoomLevel()) {
            zoomnyax = myMap.getMaxZoomLevel();
        } else {
            zoomnyax = zoomnyax + 1 ;
        }

        myMap.animateCamera(CameraUpdateFactory.newLatLngZoom(Module.MyPosition, zoomnyax)) ;

    }

    /**
     * Lowers the zoom by one level and recenters on the courier; below the map's minimum it is set
     * to the minimum instead.
     */
    public void zoomout_me(View v) {
        CameraPosition pos = myMap.getCameraPosition();
        float zoomnyax = pos.zoom ;
        if (zoomnyax < myMap.getMinZoomLevel()) {
            zoomnyax = myMap.getMinZoomLevel();
        } else {
            zoomnyax = zoomnyax - 1 ;
        }
        myMap.animateCamera(CameraUpdateFactory.newLatLngZoom(Module.MyPosition,zoomnyax)) ;

    }

    /**
     * Opens the notification inbox with the title passed in the "judul_atas" extra; CLEAR_TOP
     * brings back an instance already in the task.
     */
    public void pickup_notification(View v) {
        Intent intent  = new Intent(this, Pemberitahuan.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("judul_atas", "Kotak Masuk");
        startActivity(intent);
    }


    /**
     * Returns the name of the best enabled location provider for low power, fine accuracy and
     * speed reporting, with no altitude, no bearing and no cost allowed.
     */
    String getProviderName() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        Criteria criteria = new Criteria();
        criteria.setPowerRequirement(Criteria.POWER_LOW); // Chose your desired power consumption level.
        criteria.setAccuracy(Criteria.ACCURACY_FINE); // Choose your accuracy requirement.
        criteria.setSpeedRequired(true); // Provider must report speed.
        criteria.setAltitudeRequired(false); // Choose if you use altitude.
        criteria.setBearingRequired(false); // Choose if you use bearing.
        criteria.setCostAllowed(false); // Choose if this provider may incur cost.

        // Provide your criteria and flag enabledOnly that tells
        // LocationManager only to return active providers.
        return lm.getBestProvider(criteria, true);
    }


    /**
     * Queries the day's records, matched by a yyyy-MM-dd string of the device date such as
     * "2020-01-31" against formated_tracking_date, sorted by no_urut, order_status and awb, then
     * rebuilds the list and totals from that cursor.
     */
    private void show_detail(){

        Date d = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String Str_dateFormated = sdf.format(d);

        String query_delivery_record = "SELECT * FROM t_delivery_record where formated_tracking_date='"+Str_dateFormated+"' and (type_record = 'AWB' or type_record <> 'AWB') order by no_urut asc, order_status asc, awb asc";
        cur_main= Module.db.rawQuery(query_delivery_record, null);
        tampilkan_dilistview(cur_main);

    }

    public void back(View v) {
        finish();
    }

    /**
     * Moves cur_main to the tapped position, keeps that row's AWB in Module.awb_dr_temp for the
     * next screen, and opens a screen chosen by type_record. Module.form_sender tells a shared
     * screen which mode to use, and every launch uses request code 1 so onActivityResult receives
     * the result.
     */
    private void buka_detail(int position) {
        cur_main.moveToPosition(position);

        Module.awb_dr_temp = cur_main.getString(cur_main.getColumnIndex("awb"));


            if (cur_main.getString(cur_main.getColumnIndex("type_record")).equals("PICKUP")) {
                Module.form_sender = "";
                Intent in = new Intent(this, InformasiPickup.class);
                startActivityForResult(in, 1);
            } else if (cur_main.getString(cur_main.getColumnIndex("type_record")).equals("PICKUP_SUCCESS")) {
                Module.form_sender = "pickup_success_view";
                Intent in = new Intent(this, PickupSudahDiterima.class);
                startActivityForResult(in, 1);
            } else if (cur_main.getString(cur_main.getColumnIndex("type_record")).equals("PICKUP_FAILED")) {
                Module.form_sender = "pickup_failed_view";
                Intent in = new Intent(this, PickupSudahDiterima.class);
                startActivityForResult(in, 1);
            }else if (cur_main.getString(cur_main.getColumnIndex("type_record")).equals("PICKUP_IRX")) {
                Module.form_sender = "";
                Intent in = new Intent(this, InformasiPickupIRX.class);
                startActivityForResult(in, 1);
            } else if (cur_main.getString(cur_main.getColumnIndex("type_record")).equals("PICKUP_IRX_SUCCESS")) {
                Module.form_sender = "pickup_success_view";
                Intent in = new Intent(this, PickupGagalDiterimaIRX.class);
                startActivityForResult(in, 1);
            } else if (cur_main.getString(cur_main.getColumnIndex("type_record")).equals("PICKUP_IRX_FAILED")) {
                Module.form_sender = "pickup_failed_view";
                Intent in = new Intent(this, PickupGagalDiterimaIRX.class);
                startActivityForResult(in, 1);
            } else {

                // Rows that are not pickups are delivery records, and the screen is chosen by
                // their last_tracking code.
                Module.ubah_clicked = false;

                String last_tracking = cur_main.getString(cur_main.getColumnIndex("last_tracking"));
                // SUTE (already received): the success form opens when no t_sudah_diterima row
                // exists for this AWB, and the received view opens otherwise.
                if (last_tracking.equals("SUTE")) {

                    Module.ubah_clicked = true;
                    Cursor c = Module.db.rawQuery("SELECT * FROM t_sudah_diterima where awb=? order by tracking_date desc, tracking_time desc;",
                            new String[]{String.valueOf(Module.awb_dr_temp)});
                    if (c.getCount()==0 ) {
                        Intent in = new Intent(this, simple_caller.class);
                        startActivityForResult(in, 1);
                    } else {
                        Intent in = new Intent(this, PengirimanSudahDiterima.class);
                        startActivityForResult(in, 1);
                    }

                } else if (last_tracking.equals("ANBA")) {

                    // ANBA: Module.list_cdbb_items is rebuilt from t_cdbb_items on every tap, with
                    // each item unchecked ("N"), its value formatted for display and the raw value
                    // kept as text in items_value_real.
                    Module.list_cdbb_items.clear();

                    Module.tot_item_value = 0;
                    DecimalFormat formatter = new DecimalFormat("####,###,###");

                    String query_select = "SELECT * FROM t_cdbb_items where awb = ? order by items_desc asc";
                    Cursor c = Module.db.rawQuery(query_select, new String[]{String.valueOf(Module.awb_dr_temp)});
                    if (c.getCount() > 0) {
                        while (c.moveToNext()) {

                            String items_no = "";
                            String order_id = "";
                            String items_desc = "";
                            double items_value = 0;
                            String awb = c.getString(c.getColumnIndex("awb"));
                            items_no = c.getString(c.getColumnIndex("items_no"));
                            order_id = c.getString(c.getColumnIndex("order_id"));
                            items_desc = c.getString(c.getColumnIndex("items_desc"));
                            items_value = c.getDouble(c.getColumnIndex("items_value"));

                            HashMap<String, String> map = new HashMap<String, String>();

                            map.put("awb", awb);
                            map.put("is_checked", "N");

                            map.put("items_no", items_no);
                            map.put("order_id", order_id);
                            map.put("items_desc", items_desc);
                            // Grouping uses the default locale; for example 1500000 becomes "Rp
                            // 1,500,000" where the comma is the grouping separator.
                            map.put("items_value", "Rp " + formatter.format(items_value));
                            map.put("items_value_real", "" + items_value);


                            Module.tot_item_value = 0;

                            Module.list_cdbb_items.add(map);

                        }
                    }
                    c.close();

                    // The shipment screen learns through form_sender that it was opened from this
                    // list.
                    Module.form_sender = "Pengiriman";
                    Intent in = new Intent(this, InformasiPengiriman.class);
                    startActivityForResult(in, 1);

                } else if (last_tracking.equals("HOO")) {
                    // Nothing to open for HOO records.
                } else {
                    // Every other last_tracking code opens the failed-delivery screen.
                    Intent in = new Intent(this, PengirimanGagalDiterima.class);
                    startActivityForResult(in, 1);
                }


            }
    }

    /**
     * Opens the system location settings; when GPS is turned on there, onProviderEnabled shows the
     * list again.
     */
    public void go_online(View v) {
        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    /**
     * Resets the shared Module summary counters, walks the cursor once to build list rows and
     * local pickup and CDBB totals, calls Module.check_summary for each listed AWB row, then fills
     * every summary label from the results.
     */
    private void tampilkan_dilistview(Cursor cur_main){

        Module.summary_tot_awb = 0;
        Module.summary_tot_gagal = 0;
        Module.summary_tot_diterima = 0;
        Module.summary_tot_ke_outlet = 0;

        Module.summary_total_awb_COD = 0;
        Module.summary_total_harga_cod = 0;

        Module.summary_sudah_cod = 0;
        Module.summary_uang_cod = 0;

        Module.summary_awb_gagal_cod = 0;
        Module.summary_uang_gagal_cod = 0;

        Module.summary_awb_outlet_cod = 0;
        Module.summary_uang_outlet_cod = 0;

	    list_delivery_record.clear();

        int summary_tot_pickup = 0;
        int summary_tot_pickup_success = 0;

        float cdbbTotal = 0;
        int summary_tot_pickup_irx = 0 ;
        int summary_tot_pickup_irx_success = 0 ;
        float summary_total_uang_pickup = 0;

        // The cursor comes straight from rawQuery in show_detail, so the first moveToNext lands on
        // the first row.
        while (cur_main.moveToNext()) {

            String awb = cur_main.getString(cur_main.getColumnIndex("awb"));

            String tracking_status_id = cur_main.getString(cur_main.getColumnIndex("tracking_status_id"));
            String formated_tracking_date = cur_main.getString(cur_main.getColumnIndex("formated_tracking_date"));
            String tracking_time = cur_main.getString(cur_main.getColumnIndex("tracking_time"));
            String origin = cur_main.getString(cur_main.getColumnIndex("origin"));
            String destination = cur_main.getString(cur_main.getColumnIndex("destination"));
            String service_type_id = cur_main.getString(cur_main.getColumnIndex("service_type_id"));

            String consignee_address = cur_main.getString(cur_main.getColumnIndex("consignee_address"));
            String recipient_name = cur_main.getString(cur_main.getColumnIndex("recipient_name"));
            String consignee_phone = cur_main.getString(cur_main.getColumnIndex("consignee_phone"));
            String consignee_mobile_no = cur_main.getString(cur_main.getColumnIndex("consignee_mobile_no"));
            String cod_value = cur_main.getString(cur_main.getColumnIndex("cod_value"));
            String tot_package = cur_main.getString(cur_main.getColumnIndex("tot_package"));
            String tot_weight = cur_main.getString(cur_main.getColumnIndex("tot_weight"));
            String ukuran = cur_main.getString(cur_main.getColumnIndex("ukuran"));
            String last_tracking = cur_main.getString(cur_main.getColumnIndex("last_tracking"));
            String ada_mps = cur_main.getString(cur_main.getColumnIndex("ada_mps"));

            String tot_cdbb = cur_main.getString(cur_main.getColumnIndex("tot_cdbb"));
            String order_status = cur_main.getString(cur_main.getColumnIndex("order_status"));
            String type_record = cur_main.getString(cur_main.getColumnIndex("type_record"));
            String flag_security_pass = cur_main.getString(cur_main.getColumnIndex("flag_security_pass"));
            String flag_supervisor_pass = cur_main.getString(cur_main.getColumnIndex("flag_supervisor_pass"));
            String univ_awb = cur_main.getString(cur_main.getColumnIndex("univ_awb"));

            // Counts rows that have a CDBB value that is not null and not "0"; it counts rows and
            // does not add up tot_cdbb.
            if ((tot_cdbb!=null) && (!tot_cdbb.equals("0"))) {
                cdbbTotal = cdbbTotal +1;
            }

            boolean is_insert = true;
            // PICKUP_IRX is tested before PICKUP because every "PICKUP_IRX..." type also contains
            // "PICKUP" and would otherwise be counted as a plain pickup.
            if (type_record.contains("PICKUP_IRX")) {

                if (type_record.equals("PICKUP_IRX_SUCCESS")) {
                    summary_tot_pickup_irx_success = summary_tot_pickup_irx_success + 1;
                } else if (type_record.equals("PICKUP_IRX_FAILED")) {

                }

                summary_tot_pickup_irx = summary_tot_pickup_irx + 1;
            }
            else if (type_record.contains("PICKUP")) {

                if (type_record.equals("PICKUP_SUCCESS")) {
                    summary_tot_pickup_success = summary_tot_pickup_success + 1;
                    Float.valueOf(cod_value);
                } else if (type_record.equals("PICKUP_FAILED")) {

                }
                summary_tot_pickup = summary_tot_pickup + 1;
                // Pickup cash adds up cod_value for every pickup row, whether or not it succeeded;
                // a cod_value that is null or not numeric throws here and ends the method.
                summary_total_uang_pickup =  summary_total_uang_pickup + Float.valueOf(cod_value);

            } else if (type_record.contains("AWB")) {

                // AWB rows are listed and summarized only when both DeliveryRecord.pinsecurity and
                // DeliveryRecord.pinspv equal "ok"; rows whose type contains neither PICKUP nor
                // AWB are always listed.
                is_insert = false;
                if ((DeliveryRecord.pinsecurity.equals("ok")) && (DeliveryRecord.pinspv.equals("ok")) ) {
                    is_insert = true;

                    Module.check_summary(awb,cod_value);

                }


            }


	        HashMap<String, String> map = new HashMap<String, String>();

            if (is_insert) {

                // Twelve-character AWBs are shown in groups of four, for example "123456789012"
                // becomes "1234 5678 9012"; other lengths are shown unchanged.
                if (awb.length() == 12) {
                    String awb_baru = awb.substring(0, 4) + " " + awb.substring(4, 8) + " " + awb.substring(8, 12);
                    map.put("formatted_awb", awb_baru);
                } else {
                    map.put("formatted_awb", awb);
                }

                map.put("awb", awb);
                map.put("ada_mps", ada_mps);
                map.put("consignee_address", consignee_address);
                map.put("tracking_status_id", tracking_status_id);
                map.put("last_tracking", last_tracking);
                map.put("recipient_name", recipient_name);
                map.put("cod_value", cod_value);
                map.put("univ_awb", univ_awb);
                list_delivery_record.add(map);

            }
        }

        Module.adapter_awb_list adapter = new Module.adapter_awb_list(this, list_delivery_record, "awb", "1");

        TextView lbTotal_Trip = ((TextView) findViewById(R.id.lbTotal_Trip));
        // Trip totals count every cursor row, including pickups and any AWB rows left out of the
        // list.
        lbTotal_Trip.setText(String.valueOf(cur_main.getCount()));

        TextView lbTotal_Tripx = ((TextView) findViewById(R.id.lbTotal_Tripx));
        lbTotal_Tripx.setText(String.valueOf(cur_main.getCount()));

        TextView lbTotal_AWB = ((TextView) findViewById(R.id.lbTotal_AWB));
        lbTotal_AWB.setText(String.valueOf(Module.summary_tot_awb));

        TextView lbTotal_AWBx = ((TextView) findViewById(R.id.lbTotal_AWBx));
        lbTotal_AWBx.setText(String.valueOf(Module.summary_tot_awb));

        DecimalFormat formatter = new DecimalFormat("####,###,###");

        TextView lbTotal_Paket_COD = ((TextView) findViewById(R.id.lbTotal_Paket_COD));
        lbTotal_Paket_COD.setText(String.valueOf(Module.summary_total_awb_COD));

        TextView lbTotal_Paket_CODx = ((TextView) findViewById(R.id.lbTotal_Paket_CODx));
        lbTotal_Paket_CODx.setText(String.valueOf(Module.summary_total_awb_COD));

        TextView lbTotal_harga_COD = ((TextView) findViewById(R.id.lbTotal_harga_COD));
        lbTotal_harga_COD.setText("Rp "+formatter.format(Module.summary_total_harga_cod));

        TextView lbTotal_harga_CODx = ((TextView) findViewById(R.id.lbTotal_harga_CODx));
        lbTotal_harga_CODx.setText("Rp "+formatter.format(Module.summary_total_harga_cod));

        TextView lbpaket_sudah_cod = ((TextView) findViewById(R.id.lbpaket_sudah_cod));
        lbpaket_sudah_cod.setText(String.valueOf(Module.summary_sudah_cod));

        TextView lbjumlah_sudah_cod = ((TextView) findViewById(R.id.lbjumlah_sudah_cod));
        lbjumlah_sudah_cod.setText("Rp "+formatter.format(Module.summary_uang_cod));

        TextView lbpaket_gagal_cod = ((TextView) findViewById(R.id.lbpaket_gagal_cod));
        lbpaket_gagal_cod.setText(String.valueOf(Module.summary_awb_gagal_cod));

        TextView lbjumlah_gagal_cod = ((TextView) findViewById(R.id.lbjumlah_gagal_cod));
        lbjumlah_gagal_cod.setText("Rp "+formatter.format(Module.summary_uang_gagal_cod));

        TextView lbpaket_outlet_cod = ((TextView) findViewById(R.id.lbpaket_outlet_cod));
        lbpaket_outlet_cod.setText(String.valueOf(Module.summary_awb_outlet_cod));

        TextView lbjumlah_outlet_cod = ((TextView) findViewById(R.id.lbjumlah_outlet_cod));
        lbjumlah_outlet_cod.setText("Rp "+formatter.format(Module.summary_uang_outlet_cod));

        TextView lbsudah_terima = ((TextView) findViewById(R.id.lbsudah_terima));
        lbsudah_terima.setText(String.valueOf(Module.summary_tot_diterima));

        TextView lbgagal_pengiriman = ((TextView) findViewById(R.id.lbgagal_pengiriman));
        lbgagal_pengiriman.setText(String.valueOf(Module.summary_tot_gagal));

        TextView lbke_outlet = ((TextView) findViewById(R.id.lbke_outlet));
        lbke_outlet.setText(String.valueOf(Module.summary_tot_ke_outlet));

        // All shipments count as closed when received, failed and to-outlet together reach the AWB
        // total; with no AWB rows this is 0 >= 0, so the check also passes.
        if (((Module.summary_tot_diterima + Module.summary_tot_gagal + Module.summary_tot_ke_outlet)) >= (Module.summary_tot_awb)) {

            Boolean hemat_tampil = true;
            Date d1 = new Date();
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
            String formated_tracking_date = sdf1.format(d1);

            String query_delivery_record = "SELECT * FROM t_delivery_record a where " +
                    "a.formated_tracking_date='"+formated_tracking_date+"' " +
                    "and (a.type_record = 'AWB' or a.type_record <> 'AWB') " +
                    "and a.last_tracking = 'PETO'";
            Cursor cek_petugas_outlet = Module.db.rawQuery(query_delivery_record, null);
            // When every record for the day is PETO, and there is at least one, the completion
            // question is not asked.
            if ((cek_petugas_outlet.getCount() == cur_main.getCount()) && (cek_petugas_outlet.getCount()>0) ) {
                hemat_tampil =false;
            }

            if (hemat_tampil) {
                // lock_pengiriman stops the question from coming back after it is confirmed:
                // "Selesai" sets it and sends the report, "Tidak" clears it so the next load asks
                // again.
                if (!Module.lock_pengiriman) {
                    AlertDialog msg = new AlertDialog.Builder(Pengiriman.this).create();
                    msg.setTitle("Informasi");
                    msg.setMessage("Apakah pengiriman paket anda sudah selesai ?");
                    msg.setIcon(android.R.drawable.ic_dialog_info);
                    msg.setButton(android.app.AlertDialog.BUTTON_POSITIVE, "Selesai", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Module.lock_pengiriman = true;
                            set_courier_activity();
                        }
                    });
                    msg.setButton(android.app.AlertDialog.BUTTON_NEGATIVE, "Tidak", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Module.lock_pengiriman = false;
                        }
                    });

                    msg.show();

                }
            }

        } else {
            // The lock is lifted while any shipment is still open, so finishing again later asks
            // once more.
            Module.lock_pengiriman = false;
        }


        // The outcome table is shown only when at least one shipment was received, failed or sent
        // to an outlet.
        boolean tampilkan_table = false;
        if (Module.summary_tot_diterima>0 ) { tampilkan_table = true; }
        if (Module.summary_tot_gagal>0 ) { tampilkan_table = true; }
        if (Module.summary_tot_ke_outlet>0 ) { tampilkan_table = true; }

        LinearLayout layout_table2 = (LinearLayout) findViewById(R.id.layout_table2);
        if (tampilkan_table) {
            layout_table2.setVisibility(View.VISIBLE);
        } else {
            layout_table2.setVisibility(View.GONE);
        }

        TextView lbtotalCDBB = ((TextView) findViewById(R.id.lbtotalCDBB));
        lbtotalCDBB.setText(formatter.format(cdbbTotal) + " CDBB");

        // The pickup table is shown when there is at least one plain pickup or at least one
        // PICKUP_IRX record.
        boolean tampilkan_pickup = false;
        if (summary_tot_pickup>0 ) { tampilkan_pickup = true; }
        if (summary_tot_pickup_irx>0 ) { tampilkan_pickup = true; }

        LinearLayout layout_table_pickup11 = (LinearLayout) findViewById(R.id.layout_table_pickup1);
        if (tampilkan_pickup) {
            layout_table_pickup11.setVisibility(View.VISIBLE);
            TextView lbTotal_ambilbarang1 = ((TextView) findViewById(R.id.lbTotal_ambilbarang));
            lbTotal_ambilbarang1.setText(formatter.format(summary_tot_pickup));
            TextView lbTotal_ambilantar1 = ((TextView) findViewById(R.id.lbTotal_ambilantar));
            lbTotal_ambilantar1.setText(formatter.format(summary_tot_pickup_irx));
            TextView lbTotal_PUCash1 = ((TextView) findViewById(R.id.lbTotal_PUCash));
            lbTotal_PUCash1.setText("Rp "+formatter.format(summary_total_uang_pickup));

            TextView lbsudah_ambilbarang = ((TextView) findViewById(R.id.lbsudah_ambilbarang));
            lbsudah_ambilbarang.setText(formatter.format(summary_tot_pickup_success));
            TextView lbsudah_ambilantar = ((TextView) findViewById(R.id.lbsudah_ambilantar));
            lbsudah_ambilantar.setText(formatter.format(summary_tot_pickup_irx_success));


        } else {
            layout_table_pickup11.setVisibility(View.GONE);
        }

        // When nothing qualified for the list, tampilan_kosong is set so taps are ignored, and a
        // single "No Data" row is shown through the center_row_view layout.
        if (list_delivery_record.size() > 0) {
            tampilan_kosong = false;
            dataList.setAdapter(adapter);
        } else {

            tampilan_kosong = true;

            SimpleAdapter adapterx = new SimpleAdapter(this,
                    list_delivery_record, R.layout.center_row_view, new String[]{"isi",
                    "image_drawable"}, new int[]{R.id.txtisi_center_data});
            final HashMap<String, String> map = new HashMap<String, String>();
            map.put("isi", "No Data");
            map.put("image_drawable", "");
            list_delivery_record.add(map);
            dataList.setAdapter(adapterx);
        }

    }

    /**
     * A child screen that returns code 200 passes the same result and data to this screen's caller
     * and closes this screen; other codes leave the screen as it is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode==200) {
            setResult(200,data);
            finish();
        }

    }

    /**
     * Shows a spinner and runs the report on a new thread, because post_url blocks until a reply
     * arrives.
     */
    private void set_courier_activity() {
        bar_module = new ProgressDialog(this);
        bar_module.setCanceledOnTouchOutside(false);
        bar_module.setTitle("Check Data");
        bar_module.setMessage("Loading...");
        bar_module.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        bar_module.show();
        Thread thread = new Thread(new c_set_courier_activity());
        thread.start();
    }


    /**
     * Sends the "check_activity_courier" report through post_siera_service; when the reply
     * contains "Error" it lifts lock_pengiriman and shows that text in a dialog.
     */
    private class c_set_courier_activity implements Runnable {
        @Override
        public void run() {

			// Field order sent: logged-in user id, an empty field, DeliveryRecord.totawb, then
			// "Y"; post_siera_service joins them in this order.
			List<String> data_send = new ArrayList<String>();
			data_send.add(Module.user_id_login);
            data_send.add("");

            data_send.add(DeliveryRecord.totawb);
            data_send.add("Y");

			String sucessed = post_siera_service("check_activity_courier", data_send);
            bar_module.dismiss();
            // Not sent: the question is asked again on the next list load.
            if (sucessed.contains("Error")) {
                Module.lock_pengiriman = false;
                MsgBoxLocal("Informasi", sucessed);
            }

        }


        /**
         * Hands the title and text to alert_box through fields and posts it to the main-thread
         * handler, because dialogs need the main thread; nothing is shown while Module.form_sender
         * is "module".
         */
        public void MsgBoxLocal(String judul, String isi_pesan)

        {
            if (!Module.form_sender.equals("module")) {
                judul_module = judul;
                isi_msg_module = isi_pesan;
                mHandler_module.post(new alert_box());
            }
        }

    }

    /**
     * Builds a dialog that cannot be cancelled, with no title bar and one OK button, from
     * judul_module and isi_msg_module as they are when it runs.
     */
    class alert_box implements Runnable {
        @Override
        public void run() {
            dialogpesan = new Dialog(Pengiriman.this);
            dialogpesan.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogpesan.setContentView(R.layout.layout_dialog_message);
            dialogpesan.getWindow().setLayout(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            dialogpesan.getWindow().getAttributes().windowAnimations = R.style.MenuLeft;
            dialogpesan.setCancelable(false);
            dialogpesan.setCanceledOnTouchOutside(false);

            ((TextView) dialogpesan.findViewById(R.id.judul_pesan)).setText(judul_module);
            ((TextView) dialogpesan.findViewById(R.id.isi_pesan)).setText(isi_msg_module);

            ((Button) dialogpesan.findViewById(R.id.btn2)).setVisibility(View.GONE);

            Button btn1 = (Button) dialogpesan.findViewById(R.id.btn1);
            btn1.setText("OK");
            btn1.setOnClickListener(new View.OnClickListener() {

                public void onClick(View btn1) {

                    dialogpesan.dismiss();

                }

            });

            dialogpesan.show();
        }
    }

    /**
     * Joins the fields with "x^_^x", puts the device id and "^" in front, and encrypts the result
     * as f1. f2 is the encrypted ciphertext length followed by the id. Replies that contain
     * "Error" or "Could not connect" become fixed messages, and any other reply is decrypted and
     * returned.
     */
    public String post_siera_service(String nama_service, List<String> value_fieldx) {
        String value_field = "";
        int num_field  = value_fieldx.size();
        for (int i=0; i< num_field; i++) {
            value_field = value_field + "x^_^x" + value_fieldx.get(i);
        }

        // Example: ["u1","","10","Y"] first gives "x^_^xu1x^_^xx^_^x10x^_^xY", and dropping the
        // first five characters leaves "u1x^_^xx^_^x10x^_^xY"; with no fields the string is empty
        // and substring(0,5) throws, so callers must pass at least one field.
        if (value_field.substring(0,5).equals("x^_^x")) {
            value_field = value_field.substring(5);
        }

        TelephonyManager telephonyManager;

        telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = "";

        // If the id lookup throws, the id stays empty and the payload starts with "^".
        try  {
            imei = get_unik_id();
        } catch (Exception e){
        }

        String vParamvalue = "";
        vParamvalue=imei+ "^" + value_field;
        vParamvalue = AES.encrypt(vParamvalue, AES_KEY);
        // For example, a 44-character ciphertext and the id "a" give the plain text "44a" before
        // it is encrypted.
        String vParamvalue_leng= AES.encrypt(vParamvalue.length()+ imei, AES_KEY);

        List<String> nama_field = new ArrayList<String>();
        List<String> isi_value = new ArrayList<String>();
        nama_field.add("nama_service");
        isi_value.add(nama_service);

        nama_field.add("f1");
        isi_value.add(vParamvalue);
        nama_field.add("f2");
        isi_value.add(vParamvalue_leng);

        String result = "";

        // post_url returns "Error Sending Data" on failure, which the "Error" check below turns
        // into the message shown to the user.
        result = post_url(Module.url_siera_service, nama_field, isi_value);

        if (result == null ) {
            return "Error Sending Data !";
        } else if (result.contains("Error")) {
            return "Error Sending Data !";
        } else if (result.contains("Could not connect")) {
            return "Error Sending Data. Could not connect to remote server !";
        } else {

            result = AES.decrypt(result, AES_KEY);
            return result;
        }

    }

    /**
     * Returns the telephony device id, or, when that call throws, the digits of the hash of the
     * Build manufacturer, model, product, user and radio strings with the minus sign removed (for
     * example -12345 gives "12345"); the result is cut to 16 characters and an empty result
     * becomes "a".
     */
    public String get_unik_id() {

        String hasilnya  = "";

        TelephonyManager tMgr =(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);

        try {
            String mPhoneNumber  = tMgr.getLine1Number();
        } catch (Exception e){}

        try {
            hasilnya = tMgr.getDeviceId();
        } catch (Exception e){
            hasilnya = Build.MANUFACTURER + Build.MODEL + Build.PRODUCT + Build.USER + Build.getRadioVersion();
            hasilnya = String.valueOf(hasilnya.hashCode()).replaceAll("-","");
        }

        if (hasilnya.length() > 16) {
            hasilnya = hasilnya.substring(0,16);
        }

        if (hasilnya.isEmpty()) {
            hasilnya ="a";
        }

        return hasilnya;

    }

    /**
     * POSTs the fields as form parameters and returns the body text or "Error Sending Data". On
     * API 22 (LOLLIPOP_MR1) and older it uses Volley and waits here; on newer versions it uses
     * Apache HttpClient. Both paths block the calling thread.
     */
    public String post_url(String url_alamat, List<String> nama_field, List<String> isi_value) {

        String hasilnya  = "";

        if (android.os.Build.VERSION.SDK_INT<=Build.VERSION_CODES.LOLLIPOP_MR1) {

            // Volley delivers its callbacks on the main thread, so this wait loop must run on a
            // worker thread; on the main thread it would never see a result.
            hasilx = "";
            // Send once, then poll every 200 ms until a response or error has been stored.
                RequestQueue queue = Volley.newRequestQueue(this);
                StringRequest sr = new StringRequest(Request.Method.POST, url_alamat,new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        hasilx = response;
                    }
                },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                System.out.println(("Error [" + error + "]"));
                                hasilx = "Error Sending Data";
                            }
                        }
                ) {
                    @Override
                    protected Map<String,String> getParams()
                            throws AuthFailureError {
                        // Names and values are paired by index, so both lists must be the same
                        // length.
                        Map params = new HashMap();
                        int jmlfield = nama_field.size();
                        for (int i=0;i<jmlfield;i++) {
                            params.put(nama_field.get(i),isi_value.get(i));
                        }
                        return params;
                    }
                };
                queue.add(sr);
            do {
                try {
                    Thread.sleep(200L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                hasilnya = hasilx;

            } while (hasilnya=="");
            // Stops the queue that was created for this one request once a result is in.
            queue.stop();

        } else {

            try
            {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(url_alamat);
                HttpEntity entity ;

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

                int jmlfield = nama_field.size();
                for (int i=0;i<jmlfield;i++) {
                    nameValuePairs.add(new BasicNameValuePair(nama_field.get(i), isi_value.get(i)));
                }

                // The fields are sent form-encoded in UTF-8, and a reply with no entity returns
                // the empty string.
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                HttpResponse response = httpclient.execute(httppost);
                entity = response.getEntity();
                if (entity != null) {
                    hasilnya = EntityUtils.toString(entity);
                }

            }
            catch (Exception e) { e.printStackTrace();hasilnya="Error Sending Data";}
        }

        return hasilnya;
    }

    /**
     * Fetches one driving route between two points off the main thread and adds it to the map as a
     * polyline.
     */
    public class gambar_peta_history_kurir extends  AsyncTask<String, Void, String> {

        LatLng vfromPositionx=null;
        LatLng vtoPositionx=null;
        PolylineOptions rectLine;

        public gambar_peta_history_kurir(LatLng vfromPositionx,LatLng vtoPositionx) {
            this.vfromPositionx=vfromPositionx;
            this.vtoPositionx=vtoPositionx;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {

            GMapV2Direction md = new GMapV2Direction();
            // GMapV2Direction's getDocument result for the two points and the "driving" mode is
            // passed to getDirection, and the list of points it returns becomes the line.
            ArrayList<LatLng> directionPoint = md.getDirection(md.getDocument(vfromPositionx, vtoPositionx, "driving"));
            // The line is drawn 10 px wide in color rgb(19,166,223) with zIndex 30, so it lies
            // above other map overlays with a lower zIndex.
            rectLine = new PolylineOptions().color(Color.rgb(19,166,223)).width(10).visible(true).zIndex(30);
            for(int i = 0 ; i < directionPoint.size() ; i++) {
                rectLine.add(directionPoint.get(i));
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread, which map changes require; every segment task adds its own
            // line here.
            myMap.addPolyline(rectLine);
        } 
    }


}
