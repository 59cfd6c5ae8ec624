/*
 * Runs the main menu screen of a courier app. onCreate prepares storage folders and a swipe
 * detector, checks that a user id is present, and hides menu buttons according to access flags
 * inherited from Module. Each button handler checks its own flag, then either starts another
 * activity or runs a worker thread that calls post_siera_service, writes rows into the SQLite
 * handle opened in onResume, and reports back through runOnUiThread or mHandler_module. Shared
 * state lives in inherited static fields such as user_id_login, station_kurir, kecamatan_kurir,
 * pinsecurity, pinspv and bar_module. Opening deliveries is a chain: buka_pengiriman, then
 * get_security_status_pengiriman if needed, then buka_pengiriman2, check_is_pengiriman_done and
 * check_list_awb.
 */
package com.qualavel.sierra_mobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.readystatesoftware.viewbadger.BadgeView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MainMenu extends Module {
    /**
     * Badge attached to layout_button_row1col3 and created in onCreate. onResume and
     * check_notification show it, and onPause hides it. Because it is static, it refers to the
     * view of the most recently created MainMenu.
     */
    static BadgeView badgePickupNotif;
    /**
     * Starts true, and pickup_notification sets it to true again each time before it opens
     * Pemberitahuan.
     */
    static boolean is_from_mainmenu = true;
    static LinearLayout layout_button_row1col3;
    /**
     * Path of the downloaded package. doInBackground sets it and onPostExecute reads it to build
     * the install URI.
     */
    static String namafileapk;
    /**
     * Used by the go_menu_* handlers, which call finish on it inside a try block that swallows any
     * exception.
     */
    Activity act_menu;
    /**
     * Shared by getkurirlocation_STA and getkurirlocation_KEC. Each call replaces the reference,
     * and its worker thread dismisses whichever dialog the field holds at that moment.
     */
    ProgressDialog waitdialog;
    /**
     * Filled from the t_station_kecamatan rows of a single tipex. simpan_lokasi1 reads its
     * selected description.
     */
    Spinner cblokasi1;
    TextView lblokasi1;

    ImageView imgLokasiKerja;
    ImageView btlokasi2;
    LinearLayout lay_lokasikerja;
    TextView txtLokasiKerja;

    /**
     * Set in pixels by check_resolusi, which onCreate calls.
     */
    int screenwidth;
    int screenheight;

    TextView txtUsername;

    /**
     * Created in onCreate, registered in onResume and unregistered in onPause, so each
     * registration is paired with one removal.
     */
    private NetworkStateReceiver myReceiver;

    // Updates the deposit label when user data is broadcast
    private BroadcastReceiver receiver_userdata = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any failure, such as a broadcast with no extras or a non-string value, is swallowed
            // and the label keeps its previous text.
            try {
                String deposit = (String) intent.getExtras().get("deposit");
                ((TextView) findViewById(R.id.txtdeposit)).setText(deposit);
            } catch (Exception ex) {
            }
        }
    };

    @SuppressLint("NewApi")
    public void check_resolusi() {
        // API levels above HONEYCOMB_MR1 read the size through Display.getSize. Older devices fall
        // back to getWidth and getHeight. Both branches measure the default display of this
        // activity's window manager.
        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR1) {
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);

            screenwidth = size.x;
            screenheight = size.y;

        } else {
            Display display = getWindowManager().getDefaultDisplay();
            screenwidth = display.getWidth(); // deprecated
            screenheight = display.getHeight(); // deprecated
        }
    }

    /**
     * Click handler for the pickup button. FLAG_ACTIVITY_CLEAR_TOP reuses an existing
     * Pemberitahuan in the task by closing the activities above it. Request code 0 routes its
     * result back into onActivityResult.
     */
    public void pickup_notification(View v){
        if(!access_menu_ambil_barang){
            try_toast(MainMenu.this, "You have no access this menu.", Toast.LENGTH_SHORT);
            return;
        }

        is_from_mainmenu = true;
        Intent intent = new Intent(MainMenu.this, Pemberitahuan.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("judul_atas", "Kotak Masuk");
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before any of the findViewById calls below.
        setContentView(R.layout.activity_main_menu);

        check_resolusi();
        // Every touch reaches this detector through dispatchTouchEvent, so it has to exist before
        // the user can interact with the screen.
        gestureDetector = new GestureDetector(new MainMenu.SwipeDetector());

        txtUsername = (TextView) findViewById(R.id.txtUsername);

        BtnPengiriman = (ImageView) findViewById(R.id.btpengirimanx);

        LANG.set_language(bahasa);

        // dataPath is the app-specific external files folder plus "/siera", and the download task
        // later writes the package there. A failure in either block is swallowed and leaves the
        // folder missing.
        dataPath = this.getExternalFilesDir(null) + "/siera";
        try {
            File folder = new File(dataPath);

            if (!folder.exists()) {
                folder.mkdir();
            }
        } catch (Exception ex) {
        }

        try {
            // The image folder is created after its parent because mkdir creates only the last
            // level of a path.
            dataPath_image = dataPath + "/image";
            File folder = new File(dataPath_image);

            if (!folder.exists()) {
                folder.mkdir();
            }
        } catch (Exception ex) {
        }

        bersihkan_data_lama();
        start_service_gps_listener();

        // Only constructed here. Registration waits until onResume.
        myReceiver = new NetworkStateReceiver();

        layout_button_row1col3 = (LinearLayout) findViewById(R.id.layout_button_row1col3);
        // BadgeView draws its badge on top of the given target layout.
        badgePickupNotif = new BadgeView(this, layout_button_row1col3);

        // Both values are reset to "-" every time the screen is created. reset_lokasi_kerja later
        // clears them to "" instead.
        station_kurir = "-";
        kecamatan_kurir = "-";

        txtUsername.setText(nama_kurir);

        // When no user id is set, ceklogin calls finish. That only schedules the close, so the
        // access checks below still run.
        ceklogin();


        if (!access_menu_time_card) {
            findViewById(R.id.bt_time_card).setVisibility(View.GONE);
        }

        if(!access_menu_mrs){
            findViewById(R.id.bt_mrs).setVisibility(View.GONE);
        }

        // If any of the three international identifiers is empty and the user may open
        // international settings, SettingInt is started on top so they can be filled in.
        if ((fedex_id.equals("") || signature_record.equals("") || fxRouteNumber.equals("")) && access_menu_setting_international)
            startActivity(new Intent(this, SettingInt.class));
    }

    @Override
    public void onBackPressed() {
        // The back key does not finish this screen. moveTaskToBack(true) sends the whole task to
        // the background and keeps this activity alive.
        Toast.makeText(this, getResources().getString(R.string.app_name) + " minimized", Toast.LENGTH_SHORT).show();
        moveTaskToBack(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 200 and 209 are custom result codes returned by child screens started for a result. 200
        // is the only code that sends pending data. Any code other than 200 or 209 falls through
        // to the name refresh alone.
        if (resultCode == 200) {
            buka_menu_pengiriman = true;
            context_temp = this;
            send_data_tertunda();

            // With a service URL containing demo.php, each 200 result toggles the welcome text
            // colour. text_color1 becomes green1, and any other colour becomes text_color1 again.
            if (url_siera_service.contains("demo.php")) {
                TextView textView = (TextView) findViewById(R.id.welcome_text);

                if (textView.getCurrentTextColor() == getResources().getColor(R.color.text_color1)) {
                    textView.setTextColor(getResources().getColor(R.color.green1));
                } else {
                    textView.setTextColor(getResources().getColor(R.color.text_color1));
                }

            }
        } else if (resultCode == 209) {
            send_scan_station();
        }

        // Runs after every returned result, whatever its code.
        txtUsername.setText(nama_kurir);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any exception from unregistering, for example when the receiver is not registered, is
        // ignored.
        try {
            unregisterReceiver(receiver_userdata);
        } catch (Exception e) {

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The deposit receiver listens for the "USERDATA_RECEIVER" action.
        registerReceiver(receiver_userdata, new IntentFilter("USERDATA_RECEIVER"));
        // Opens or creates the private rpx_db database. Every query in this class goes through
        // this db handle.
        db = openOrCreateDatabase("rpx_db", Context.MODE_PRIVATE, null);
        showversicheck();

        IntentFilter phoneFilter = new IntentFilter("com.qualavel.sierra_mobile.Module");
        registerReceiver(myReceiver, phoneFilter);

        // user_id_login carries sentinel values. "back_to_login_menu" clears the id, and ceklogin
        // then finishes because the id is empty. "close_application" finishes at once. Any other
        // non-empty id means a logged-in user, and the badge is refreshed from
        // select_pemberitahuan.
        if (user_id_login == "back_to_login_menu") {
            user_id_login = "";
            ceklogin();
        } else if (user_id_login == "close_application") {
            finish();
        } else if (!user_id_login.equals("")) {
            Cursor cursor = select_pemberitahuan();

            if (cursor.getCount() > 0) {
                // The badge starts 100 pixels left of its place and bounces into position over
                // 1000 ms.
                TranslateAnimation anim = new TranslateAnimation(-100, 0, 0, 0);
                anim.setInterpolator(new BounceInterpolator());
                anim.setDuration(1000);

                check_badge(cursor.getCount());

                badgePickupNotif.show(anim);
            } else {
                try {
                    // Any exception from hiding is ignored.
                    badgePickupNotif.hide();
                } catch (Exception ex) {

                }
            }
        }

        // Runs on every resume whatever the branch above, so unread t_notification rows can show
        // the badge again right after it was hidden.
        check_notification();
    }

    @Override
    protected void onPause() {
        // Undoes the registration made in onResume. The badge is also hidden while the screen is
        // paused.
        unregisterReceiver(myReceiver);
        try {
            badgePickupNotif.hide();
        } catch (Exception ex) {

        }

        super.onPause();
    }

    /**
     * Clears awb_dr_temp on every call. An empty user id closes the screen. Otherwise pending jobs
     * are updated and the name label is refreshed.
     */
    protected void ceklogin() {
        awb_dr_temp = "";
        if (user_id_login.equals("")) {
            finish();
        } else {
            update_job_is_done();

            txtUsername.setText(nama_kurir);
        }
    }

    /**
     * Returns a one-entry list holding "-". get_dataadapter receives it as the default rows for
     * the spinner.
     */
    public List<String> default_jenis() {
        List<String> list = new ArrayList<String>();

        list.clear();
        list.add("-");

        return list;
    }

    /**
     * Fetches station rows only when the table holds no STA rows. Otherwise it does nothing, and
     * the spinner keeps its current adapter. The request sends user id, "STA", currentpostal and
     * bahasa, in that order.
     */
    public void getkurirlocation_STA() {
        String query = "SELECT * FROM t_station_kecamatan where tipex = 'STA'";
        Cursor cursor = db.rawQuery(query, null);

        if (cursor.getCount() == 0) {
            waitdialog = ProgressDialog.show(this, "", "Getting your Station info, please wait...", true);

            final Thread t = new Thread(new Runnable() {
                public void run() {
                    try {
                        List<String> parameter = new ArrayList<String>();
                        parameter.add(user_id_login);
                        parameter.add("STA");
                        parameter.add(currentpostal);
                        parameter.add(bahasa);

                        if (!is_NetworkAvailable()) {
                            waitdialog.dismiss();
                            try_toast(getApplicationContext(), LANG.no_connection, Toast.LENGTH_LONG);
                            return;
                        } else {
                            String result = post_siera_service("get_location_courier", parameter);
                            // The old STA rows are deleted and the "-" placeholder is inserted
                            // before the reply is checked. After any answered request the count
                            // above is therefore at least 1, and the next call will not fetch
                            // again.
                            db.execSQL("delete from t_station_kecamatan where tipex = 'STA'");
                            db.execSQL("insert into t_station_kecamatan (idx, descx, tipex) values ('-','-','STA');");

                            if (!result.equals("")) {
                                // Records are separated by "XXXRXXX" and fields by "XXXFXXX". The
                                // first three fields become idx, descx and tipex. For example,
                                // "A1XXXFXXXNorthXXXFXXXSTAXXXRXXXB2XXXFXXXSouthXXXFXXXSTA" adds
                                // two rows after the placeholder.
                                String records[] = result.split("XXXRXXX");

                                for (int i = 0; i < records.length; i++) {
                                    String[] arKec = records[i].split("XXXFXXX");
                                    String query1 = "insert into t_station_kecamatan (idx, descx, tipex) values (?, ?, ?);";
                                    // A record with fewer than three fields throws
                                    // ArrayIndexOutOfBoundsException. The catch below handles it,
                                    // and rows inserted before it stay in the table.
                                    db.execSQL(query1, new Object[]{arKec[0], arKec[1], arKec[2]});
                                }

                                // View changes must run on the main thread. The adapter is rebuilt
                                // from the stored STA rows, not from the raw reply.
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        waitdialog.dismiss();

                                        ArrayAdapter<String> adapter = get_dataadapter("SELECT * FROM t_station_kecamatan WHERE tipex = 'STA'", "descx", default_jenis(), "spinner");
                                        adapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
                                        cblokasi1.setAdapter(adapter);
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        waitdialog.dismiss();
                                        try_toast(getApplicationContext(), "No Station Available, please try again",Toast.LENGTH_LONG);
                                    }
                                });
                            }
                        }
                    } catch (Exception ex) {
                        // Any failure only closes the dialog if it is still showing. No message is
                        // given.
                        if (waitdialog.isShowing()) {
                            waitdialog.dismiss();
                        }
                    }
                }
            });

            t.start();
        }
        cursor.close();
    }

    /**
     * Unlike the STA variant, this always fetches. The third parameter joins currentpostal and
     * station_kurir with "XXXDXXX", so postal "12345" and station "S1" become "12345XXXDXXXS1".
     * The reply is parsed the same way as in getkurirlocation_STA.
     */
    public void getkurirlocation_KEC() {
        waitdialog = ProgressDialog.show(this, "", "Getting your District info, please wait...", true);

        final Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    List<String> parameter = new ArrayList<String>();
                    parameter.add(user_id_login);
                    parameter.add("KEC");
                    parameter.add(currentpostal + "XXXDXXX" + station_kurir);
                    parameter.add(bahasa);

                    if (!is_NetworkAvailable()) {
                        waitdialog.dismiss();
                        try_toast(getApplicationContext(), LANG.no_connection, Toast.LENGTH_LONG);
                        return;
                    } else {
                        String result = post_siera_service("get_location_courier", parameter);
                        String records[] = result.split("XXXRXXX");

                        // Existing KEC rows are replaced, and a "-" placeholder always comes
                        // first.
                        db.execSQL("delete from t_station_kecamatan where tipex = 'KEC'");
                        db.execSQL("insert into t_station_kecamatan (idx, descx, tipex) values ('-','-','KEC');");

                        if (!result.equals("")) {
                            for (int i = 0; i < records.length; i++) {
                                String[] arKec = records[i].split("XXXFXXX");
                                String query1 = "insert into t_station_kecamatan (idx, descx, tipex) values (?, ?, ?);";
                                db.execSQL(query1, new Object[]{arKec[0], arKec[1], arKec[2]});
                            }
                        } else {
                            // On an empty reply this toast is posted, and the runnable below still
                            // runs afterwards. The spinner then shows only the placeholder, and
                            // imgLokasiKerja becomes visible.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    waitdialog.dismiss();
                                    try_toast(getApplicationContext(), "No Kecamatan Available, please try again",Toast.LENGTH_LONG);
                                }
                            });
                        }

                        // Runs after both an empty and a filled reply. It fills the spinner from
                        // the stored KEC rows and reveals imgLokasiKerja.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                waitdialog.dismiss();
                                ArrayAdapter<String> adapter = get_dataadapter("SELECT * FROM t_station_kecamatan WHERE tipex = 'KEC'", "descx", default_jenis(), "spinner");
                                adapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
                                cblokasi1.setAdapter(adapter);

                                imgLokasiKerja.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                } catch (Exception ex) {
                    if (waitdialog.isShowing()) {
                        waitdialog.dismiss();
                    }
                }
            }
        });

        t.start();
    }

    /**
     * Guarded by access_menu_delivery_record. form_sender is set before DeliveryRecord starts, and
     * any exception while starting is shown as a toast.
     */
    public void buka_delivery_record(View v) {
        if(!access_menu_delivery_record){
            try_toast(MainMenu.this, "You have no access this menu.", Toast.LENGTH_SHORT);
            return;
        }

        try {
            form_sender = "DeliveryRecord";

            Intent i = new Intent(this, DeliveryRecord.class);
            startActivity(i);

        } catch (Exception ex) {
            try_toast(getApplicationContext(), ex.getMessage(),Toast.LENGTH_LONG);
        }
    }

    /**
     * "not_loaded" means the permission status has not been fetched yet. If either value still
     * holds it, the status is fetched first. Otherwise the flow goes straight to buka_pengiriman2.
     */
    public void buka_pengiriman(View v) {
        if(!access_menu_pengiriman){
            try_toast(MainMenu.this, "You have no access this menu.", Toast.LENGTH_SHORT);
            return;
        }

        if (!Module.pinsecurity.equals("not_loaded") && !Module.pinspv.equals("not_loaded")) {
            buka_pengiriman2();
        } else {
            get_security_status_pengiriman();
        }
    }

    /**
     * Shows a blocking spinner, then on a worker thread counts today's AWB rows in
     * t_delivery_record by their yyyy-MM-dd date. It sends user id, an empty user_id_pin, that
     * count and "N" to check_activity_courier.
     */
    private void get_security_status_pengiriman() {
        bar_module = new ProgressDialog(this);
        bar_module.setCanceledOnTouchOutside(false);
        bar_module.setTitle("Check Data");
        bar_module.setMessage("Get Security Status...");
        bar_module.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        bar_module.show();

        final Thread t = new Thread(new Runnable() {
            public void run() {
                if (!is_NetworkAvailable()) {
                    bar_module.dismiss();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            try_toast(getApplicationContext(), LANG.no_connection, Toast.LENGTH_LONG);
                        }
                    });
                } else {
                    Date curDate = new Date();
                    String formated_tracking_date = new SimpleDateFormat("yyyy-MM-dd").format(curDate);

                    String query = "SELECT * FROM t_delivery_record where type_record = 'AWB' and formated_tracking_date='" + formated_tracking_date + "' order by no_urut asc";
                    Cursor cursor = db.rawQuery(query, null);

                    totawb = String.valueOf(cursor.getCount());
                    user_id_pin = "";

                    List<String> parameter = new ArrayList<String>();
                    parameter.add(user_id_login);
                    parameter.add(user_id_pin);
                    parameter.add(totawb);
                    parameter.add("N");

                    String result = post_siera_service("check_activity_courier", parameter);

                    // Entries are separated by "#a#" and fields by "#@#". A first field of
                    // "security" grants pinsecurity and one of "supervisor" grants pinspv. For
                    // example, "security#@#1#a#supervisor#@#2" sets both to "ok".
                    String entries[] = result.split("#a#");
                    int intlength = entries.length;

                    // Both values are cleared before parsing. A reply that omits one leaves it as
                    // "" rather than "not_loaded", so later taps skip the fetch and get the denial
                    // toast.
                    pinsecurity = "";
                    pinspv = "";

                    if (intlength > 0) {
                        for (int i = 0; i < entries.length; i++) {
                            String[] fields = entries[i].split("#@#");

                            if (fields[0].equals("security"))
                                pinsecurity = "ok";

                            if (fields[0].equals("supervisor"))
                                pinspv = "ok";
                        }
                    }

                    // buka_pengiriman2 starts dialogs and threads, so it is posted to the main
                    // thread.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            buka_pengiriman2();
                        }
                    });

                    bar_module.dismiss();
                }
            }
        });

        t.start();
    }

    /**
     * Checks the access flag again, because this is also reached from the worker thread. Both
     * permission values must equal "ok" before delivery state is checked.
     */
    private void buka_pengiriman2() {
        if(!access_menu_pengiriman){
            try_toast(MainMenu.this, "You have no access this menu.", Toast.LENGTH_SHORT);
            return;
        }

        if (pinsecurity.equals("ok") && pinspv.equals("ok")) {
            form_sender = "MainMenu";

            check_is_pengiriman_done();
        } else {
            try_toast(getApplicationContext(), "Anda belum mendapatkan ijin melakukan pengengiriman",Toast.LENGTH_LONG);
        }
    }

    /**
     * Guarded by access_menu_pendapatan and opens Pendapatan.
     */
    public void buka_pendapatan(View v) {
        if(!access_menu_pendapatan){
            try_toast(MainMenu.this, "You have no access this menu.", Toast.LENGTH_SHORT);
            return;
        }

        Intent i = new Intent(this, Pendapatan.class);
        startActivity(i);
    }

    /**
     * Guarded by access_menu_riwayat and opens RiwayatNew.
     */
    public void buka_riwayat(View v) {
        if(!access_menu_riwayat){
            try_toast(MainMenu.this, "You have no access this menu.", Toast.LENGTH_SHORT);
            return;
        }

        Intent i = new Intent(this, RiwayatNew.class);
        startActivity(i);
    }

    /**
     * Guarded by the scan station access flag. VanActivity is started for a result so its result
     * code reaches onActivityResult.
     */
    public void buka_vanupdate(View v) {
        if(!access_menu_scan_station){
            try_toast(MainMenu.this, "You have no access this menu.", Toast.LENGTH_SHORT);
            return;
        }

        startActivityForResult(new Intent(this, VanActivity.class), 0);
    }

    /**
     * Hidden in onCreate when access is missing, and checked again here. The result of
     * TimeCardMenuActivity also returns through onActivityResult.
     */
    public void buka_time_card(View v) {
        if(!access_menu_time_card){
            try_toast(MainMenu.this, "You have no access this menu.", Toast.LENGTH_SHORT);
            return;
        }

        startActivityForResult(new Intent(this, TimeCardMenuActivity.class), 0);
    }

    /**
     * Opens LeftSide. The left-edge swipe in SwipeDetector also calls this, and the argument is
     * never read.
     */
    public void go_menu(View v) {
        Intent intent = new Intent(this, LeftSide.class);
        startActivity(intent);
    }

    /**
     * Like the other go_menu_* handlers below, it starts its screen first and then finishes
     * act_menu, ignoring any exception from that call.
     */
    public void go_menu_akun_saya(View v) {
        Intent intent = new Intent(this, AkunSaya.class);
        startActivity(intent);

        try {
            act_menu.finish();
        } catch (Exception ex) {

        }
    }

    public void go_menu_bahasa(View v) {
        Intent intent = new Intent(this, PengaturanBahasa.class);
        startActivity(intent);

        try {
            act_menu.finish();
        } catch (Exception ex) {

        }
    }

    public void go_menu_setting_int(View v) {
        if(!access_menu_setting_international){
            try_toast(MainMenu.this, "You have no access this menu.", Toast.LENGTH_SHORT);
            return;
        }

        startActivity(new Intent(this, SettingInt.class));

        try {
            act_menu.finish();
        } catch (Exception ex) {

        }
    }

    public void go_menu_kredit(View v) {
        Intent intent = new Intent(this, KreditSaya.class);
        startActivity(intent);

        try {
            act_menu.finish();
        } catch (Exception ex) {

        }
    }

    public void go_menu_penilaian(View v) {

        Intent intent = new Intent(this, PenilaianPerforma.class);
        startActivity(intent);

        try {
            act_menu.finish();
        } catch (Exception ex) {

        }
    }

    public void go_menu_pemberitahuan(View v) {
        Intent intent = new Intent(this, Pemberitahuan.class);
        intent.putExtra("judul_atas", "Pemberitahuan");
        startActivity(intent);

        try {
            act_menu.finish();
        } catch (Exception ex) {

        }
    }

    /**
     * Starts no screen. It only finishes act_menu.
     */
    public void go_menu_hubungi_kami(View v) {
        try {
            act_menu.finish();
        } catch (Exception ex) {

        }
    }

    /**
     * Has no access check of its own. onCreate hides its button when access_menu_mrs is false.
     */
    public void buka_mrs(View v){
        startActivity(new Intent(this, MitraRetailSales.class));
    }

    /**
     * Every touch reaches the gesture detector before child views do. When the detector reports
     * the event as handled, such as a fling that SwipeDetector accepts, the event is consumed and
     * children never see it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (gestureDetector != null) {
            if (gestureDetector.onTouchEvent(ev))
                return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Receives touches that no child view consumed. gestureDetector is always set here,
        // because onCreate builds it before the screen can be touched.
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Turns horizontal flings into actions. Vertical drift beyond SWIPE_MAX_OFF_PATH rejects the
     * fling. Right-to-left flings are consumed without any action. Left-to-right flings open
     * LeftSide only when they start within 50 pixels of the left edge.
     */
    private class SwipeDetector extends GestureDetector.SimpleOnGestureListener {
        private View view;

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
                return false;

            // right to left swipe
            if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

                return true;

            }
            // left to right swipe
            else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                // For example, a fling from x=30 to x=200 with 40 pixels of vertical drift and
                // velocityX 900 opens the menu. The same fling starting at x=120 is consumed and
                // does nothing.
                if (e1.getX() <= 50) {
                    go_menu(view);
                }

                return true;
            }
            return false;
        }
    }

    /**
     * Distances are in pixels. The velocity is in pixels per second, as GestureDetector reports
     * it.
     */
    static final int SWIPE_MIN_DISTANCE = 80;
    static final int SWIPE_THRESHOLD_VELOCITY = 200;
    static final int SWIPE_MAX_OFF_PATH = 250;
    GestureDetector gestureDetector;

    /**
     * Counts today's delivery rows of any type. If there are none, it shows a spinner and loads
     * the list on a worker thread. Otherwise it opens Pengiriman with request code 1.
     */
    private void check_list_awb() {
        Date curDate = new Date();
        String formated_tracking_date = new SimpleDateFormat("yyyy-MM-dd").format(curDate);

        String query = "SELECT * FROM t_delivery_record where formated_tracking_date='" + formated_tracking_date + "' order by awb asc;";
        Cursor cursor = db.rawQuery(query, null);

        if (cursor.getCount() == 0) {

            bar_module = new ProgressDialog(this);
            bar_module.setCanceledOnTouchOutside(false);
            bar_module.setTitle("Refresh");
            bar_module.setMessage("Loading...");
            bar_module.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            bar_module.show();

            final Thread t = new Thread(new tarik_list_awb());
            t.start();
        } else {
            startActivityForResult(new Intent(this, Pengiriman.class), 1);
        }
    }

    /**
     * Worker body for check_list_awb. get_delivery_record runs off the main thread because it
     * performs network work.
     */
    private class tarik_list_awb implements Runnable {
        public void run() {
            get_delivery_record();
        }

        /**
         * Posts an alert through mHandler_module unless form_sender is "module". The title and
         * text are passed through the activity fields, which alert_box is given no other way to
         * receive.
         */
        private void MsgBoxLocal(String judul_module, String isi_msg_module) {
            if (!form_sender.equals("module")) {
                MainMenu.this.judul_module = judul_module;
                MainMenu.this.isi_msg_module = isi_msg_module;
                mHandler_module.post(new alert_box());
            }
        }
    }

    /**
     * When currposisi is "STA", the location is reset at once. Otherwise the user confirms first.
     * Both paths clear station, district and position, delete the STA rows and call
     * getkurirlocation_STA, which then fetches because the table is empty.
     */
    public void reset_lokasi_kerja(View v) {

        if (currposisi.equals("STA")) {
            station_kurir = "";
            kecamatan_kurir = "";
            currposisi = "";

            imgLokasiKerja.setVisibility(View.GONE);

            db.execSQL("delete from t_station_kecamatan where tipex = 'STA'");

            getkurirlocation_STA();
        } else {
            dialogpesan = new Dialog(this);
            dialogpesan.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogpesan.setContentView(R.layout.layout_dialog_message);
            dialogpesan.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            dialogpesan.getWindow().getAttributes().windowAnimations = R.style.MenuLeft;
            dialogpesan.setCancelable(false);
            dialogpesan.setCanceledOnTouchOutside(false);

            TextView judul_pesan = (TextView) dialogpesan.findViewById(R.id.judul_pesan);
            judul_pesan.setText("Reset Lokasi");

            TextView isi_pesan = (TextView) dialogpesan.findViewById(R.id.isi_pesan);
            isi_pesan.setText("Yakin me-reset lokasi kerja ?");

            Button btn2 = (Button) dialogpesan.findViewById(R.id.btn2);
            btn2.setText("No");
            btn2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialogpesan.dismiss();
                }
            });

            Button btn1 = (Button) dialogpesan.findViewById(R.id.btn1);
            btn1.setText("Yes");
            btn1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    station_kurir = "";
                    kecamatan_kurir = "";
                    currposisi = "";

                    imgLokasiKerja.setVisibility(View.GONE);
                    // Only the confirmed path also hides btlokasi2.
                    btlokasi2.setVisibility(View.GONE);

                    db.execSQL("delete from t_station_kecamatan where tipex = 'STA'");

                    getkurirlocation_STA();

                    dialogpesan.dismiss();
                }
            });

            dialogpesan.show();
        }
    }

    /**
     * On confirmation, get_data finds the idx of the selected description. It is stored as
     * kecamatan_kurir and shown as station-district, for example "S1-K7". The selector layout is
     * hidden and the choice is sent on a worker thread.
     */
    public void simpan_lokasi1(View v) {
        dialogpesan = new Dialog(this);
        dialogpesan.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogpesan.setContentView(R.layout.layout_dialog_message);
        dialogpesan.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialogpesan.getWindow().getAttributes().windowAnimations = R.style.MenuLeft;
        dialogpesan.setCancelable(false);
        dialogpesan.setCanceledOnTouchOutside(false);

        TextView judul_pesan = (TextView) dialogpesan.findViewById(R.id.judul_pesan);
        judul_pesan.setText("Pilih Lokasi");

        TextView isi_pesan = (TextView) dialogpesan.findViewById(R.id.isi_pesan);
        isi_pesan.setText("Yakin memilih lokasi kerja ini ?");

        Button btn2 = (Button) dialogpesan.findViewById(R.id.btn2);
        btn2.setText("No");
        btn2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialogpesan.dismiss();
            }
        });

        Button btn1 = (Button) dialogpesan.findViewById(R.id.btn1);
        btn1.setText("Yes");
        btn1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                kecamatan_kurir = get_data("t_station_kecamatan", "descx", cblokasi1.getSelectedItem().toString(), "idx");
                txtLokasiKerja.setVisibility(View.VISIBLE);
                txtLokasiKerja.setText(station_kurir + "-" + kecamatan_kurir);

                lay_lokasikerja.setVisibility(View.GONE);
                lblokasi1.setText("Lokasi Kerja");

                Thread thread = new Thread(new send_data_lokasi_login_kerja());
                thread.start();

                dialogpesan.dismiss();
            }
        });

        dialogpesan.show();
    }

    /**
     * Prompts only when versi1 and versi2 are both non-empty and different, and the user has not
     * chosen Remind Me Later during this process. dialogpesan is shared with the location dialogs,
     * so any of them still showing blocks the prompt.
     */
    public void showversicheck() {
        if (!versi1.equals(versi2) && !remindmelater && !versi1.equals("") && !versi2.equals("")) {
            if (dialogpesan != null && dialogpesan.isShowing()) {
                return;
            }

            dialogpesan = new Dialog(this);
            dialogpesan.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogpesan.setContentView(R.layout.layout_dialog_message);
            dialogpesan.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            dialogpesan.getWindow().getAttributes().windowAnimations = R.style.MenuLeft;
            dialogpesan.setCancelable(false);
            dialogpesan.setCanceledOnTouchOutside(false);

            TextView judul_pesan = (TextView) dialogpesan.findViewById(R.id.judul_pesan);
            TextView isi_pesan = (TextView) dialogpesan.findViewById(R.id.isi_pesan);

            // Only the first character is compared. Versions "2.1" and "3.0" differ there and give
            // the critical prompt, while "2.1" and "2.4" give the optional one.
            if (!versi1.substring(0, 1).equals(versi2.substring(0, 1))) {
                judul_pesan.setText("Critical Update Found !");
                isi_pesan.setText("New version " + versi2 + " available on courier-app.example.\n" + "You must download to avoid errors\n\n" + versiupdate);
            } else {
                judul_pesan.setText("New Update Found");
                isi_pesan.setText("New version " + versi2 + " available on courier-app.example.\n\n" + versiupdate + "\n\nDo you want to download now ?");
            }

            Button btn2 = (Button) dialogpesan.findViewById(R.id.btn2);
            // Only the optional prompt offers Remind Me Later. It sets remindmelater, which
            // suppresses every later check while the flag stays true. A critical update can only
            // be downloaded.
            if (versi1.substring(0, 1).equals(versi2.substring(0, 1))) {
                btn2.setText("Remind Me Later");
                btn2.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        remindmelater = true;
                        dialogpesan.dismiss();
                    }
                });
            } else {
                btn2.setVisibility(View.GONE);
            }

            Button btn1 = (Button) dialogpesan.findViewById(R.id.btn1);
            btn1.setText("Download");
            // Download hands the store listing URI to whatever app handles ACTION_VIEW and closes
            // the dialog.
            btn1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.qualavel.sierra_mobile"));
                    startActivity(i);

                    dialogpesan.dismiss();
                }
            });

            dialogpesan.show();
        }
    }

    /**
     * Id of the managed progress dialog. The download task passes it to showDialog and
     * dismissDialog, and onCreateDialog builds that dialog.
     */
    final int progress_bar_type = 200878;
    ProgressDialog pDialog;

    /**
     * Builds a non-cancellable horizontal bar from 0 to 100 for the download. Any other id yields
     * null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case progress_bar_type:
                pDialog = new ProgressDialog(this);
                pDialog.setMessage("Downloading Update.\nPlease wait...");
                pDialog.setIndeterminate(false);
                pDialog.setMax(100);
                pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                pDialog.setCanceledOnTouchOutside(false);
                pDialog.setCancelable(false);
                pDialog.show();
                return pDialog;
            default:
                return null;
        }
    }

    /**
     * Sends the chosen location to login_kerja as user id, district, station and "EDIT_LOC". A
     * reply whose first "#@#" field is "SUCCESS" needs nothing more. Any other reply is shown as a
     * toast after bar_module is dismissed.
     */
    private class send_data_lokasi_login_kerja implements Runnable {
        public void run() {

            List<String> parameter = new ArrayList<String>();
            parameter.add(user_id_login);
            parameter.add(kecamatan_kurir);
            parameter.add(station_kurir);
            parameter.add("EDIT_LOC");

            if (!is_NetworkAvailable()) {
                bar_module.dismiss();
                MsgBoxLocal("Info", LANG.no_connection);
                return;
            } else {
                final String result = post_siera_service("login_kerja", parameter);

                final String[] fields = result.split("#@#");
                if (!fields[0].equals("SUCCESS")) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            bar_module.dismiss();
                            try_toast(getApplicationContext(), result,Toast.LENGTH_LONG);
                        }
                    });
                }
            }
        }

        /**
         * Same behaviour as tarik_list_awb.MsgBoxLocal. It is called here when the network check
         * fails.
         */
        public void MsgBoxLocal(String judul_module, String isi_msg_module) {
            if (!form_sender.equals("module")) {
                MainMenu.this.judul_module = judul_module;
                MainMenu.this.isi_msg_module = isi_msg_module;
                mHandler_module.post(new alert_box());
            }
        }
    }

    /**
     * Downloads a package into dataPath and opens the installer. doInBackground returns null on
     * success and the exception text on failure, and onPostExecute branches on that value.
     */
    public class DownloadFileFromURL extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showDialog(progress_bar_type);
        }

        @Override
        protected String doInBackground(String... f_url) {
            int count;
            try {
                URL url = new URL(f_url[0]);
                URLConnection connection = url.openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(30000);

                connection.connect();

                int lenghtOfFile = connection.getContentLength();
                // Data is read through url.openStream and buffered in 8 KB.
                InputStream input = new BufferedInputStream(url.openStream(), 8192);

                namafileapk = dataPath + "/siera.apk";
                OutputStream output = new FileOutputStream(namafileapk);

                byte data[] = new byte[1024];

                long total = 0;

                // total is a long, so total*100 cannot overflow for large files. With a length of
                // 2,000,000 bytes, 500,000 bytes read publish "25".
                while ((count = input.read(data)) != -1) {
                    total += count;
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();

            } catch (Exception e) {

                try_toast(getApplicationContext(), "Error while downloading file.\nPlease try again later.",Toast.LENGTH_LONG);
                return e.toString();
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            // The percentage travels as a string because of the AsyncTask type parameters. It is
            // parsed back here to move the bar.
            pDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(String file_url) {
            dismissDialog(progress_bar_type);
            // A failed download returns its error: no installer on a partial or missing file.
            if (file_url != null) {
                try_toast(getApplicationContext(), "Error while downloading file.\nPlease try again later.",Toast.LENGTH_LONG);
                return;
            }

            // From Android N, file URIs in intents are rejected, so the file is shared through
            // FileProvider instead. The read grant lets the installer open it, and the menu closes
            // once the installer starts.
            try {
                Uri apkFile = Uri.fromFile(new File(namafileapk));
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    apkFile = FileProvider.getUriForFile(MainMenu.this, "example.provider.siera", new File(namafileapk));
                }

                Intent promptInstall = new Intent(Intent.ACTION_INSTALL_PACKAGE).setDataAndType(apkFile, "application/vnd.android.package-archive");
                promptInstall.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(promptInstall);
                finish();

            } catch (Exception ex) {
                try_toast(getApplicationContext(), "Error while downloading file.\nPlease try again later.",Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * Shows a blocking spinner while c_check_is_done asks the service for the courier's delivery
     * state.
     */
    private void check_is_pengiriman_done() {
        bar_module = new ProgressDialog(this);
        bar_module.setCanceledOnTouchOutside(false);
        bar_module.setTitle("Check Data");
        bar_module.setMessage("Loading...");
        bar_module.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        bar_module.show();

        final Thread t = new Thread(new c_check_is_done());
        t.start();
    }

    /**
     * Sends user id, two empty values and "GET_STATE" to check_activity_courier. lock_pengiriman
     * becomes true if any "#a#" entry has a first field of "Y" in either case. A reply of "n#a#y"
     * gives true, and "N" gives false. check_list_awb then runs on the main thread.
     */
    private class c_check_is_done implements Runnable {
        public void run() {
            if (!is_NetworkAvailable()) {
                bar_module.dismiss();
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getApplicationContext(), LANG.no_connection, Toast.LENGTH_SHORT).show();
                    }
                });
            }else{
                List<String> parameter = new ArrayList<String>();
                parameter.add(user_id_login);
                parameter.add("");
                parameter.add("");
                parameter.add("GET_STATE");

                String result = post_siera_service("check_activity_courier", parameter);

                bar_module.dismiss();

                String entries[] = result.split("#a#");

                boolean cek = false;

                if(entries.length > 0){
                    for (int i = 0; i < entries.length; i++) {
                        String[] fields = entries[i].split("#@#");
                        if(fields[0].toUpperCase().equals("Y"))
                            cek = true;

                    }
                }

                lock_pengiriman = cek;

                runOnUiThread(new Runnable() {
                    public void run() {
                        check_list_awb();
                    }
                });
            }
        }
    }

    /**
     * Shows the badge when any t_notification row has is_booking_code_read = 'N'. It never hides
     * the badge when the count is zero.
     */
    public void check_notification() {
        String query = "SELECT * FROM t_notification where is_booking_code_read = 'N'";
        Cursor cursor = db.rawQuery(query, null);

        if (cursor.getCount() > 0) {
            TranslateAnimation anim = new TranslateAnimation(-100, 0, 0, 0);

            anim.setInterpolator(new BounceInterpolator());
            anim.setDuration(1000);

            check_badge(cursor.getCount());

            badgePickupNotif.show(anim);
        }
    }

    /**
     * Deletes notifications whose datetime_updated is not today's yyyy-MM-dd date and cancels
     * their system notifications by message_id. Deleting by booking_code removes every row sharing
     * that code. A non-numeric message_id throws, which is logged and stops the loop, leaving the
     * remaining rows in place.
     */
    public void check_daily_notification() {
        try {
            String currentDateTimeString = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());

            String query = "SELECT * FROM t_notification where datetime_updated <> '" + currentDateTimeString + "'";
            Cursor cursor = db.rawQuery(query, null);

            cursor.moveToFirst();

            // The count check keeps the do-while from reading when moveToFirst found no row.
            if (cursor.getCount() > 0) {
                do {
                    String notif_id = cursor.getString(cursor.getColumnIndex("message_id"));
                    String query1 = "delete from t_notification where booking_code=?; ";
                    db.execSQL(query1, new Object[]{cursor.getString(cursor.getColumnIndex("booking_code"))});

                    cancelNotification(this, Integer.parseInt(notif_id));
                }while (cursor.moveToNext());
            }
        }catch (Exception ex){
            Log.e("error", ex.getMessage(), ex);
        }
    }

}
