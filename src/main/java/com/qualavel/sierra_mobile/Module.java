/*
 * Serves as a shared base Activity for a courier app. It keeps process-wide static state (login,
 * courier profile, summary totals, temporary screen values) and the single SQLite handle db, and
 * it offers helpers that other screens call. openorcreatedatabaseandtable must run first, because
 * it opens the database, creates every table and adds later columns. Server traffic goes through
 * post_siera_service, which joins values with x^_^x, prefixes the device id, encrypts the result
 * and posts it through post_url; get_delivery_record and pickup_notifTimerAsync parse |r| and |f|
 * delimited replies into tables. Work recorded offline waits in outbox tables with flag_send='N'
 * until send_data_pengiriman posts each row and then the image files, while a one-minute chain of
 * start_timer_notif, check_timer and pickup_notifTimerAsync polls for notices and raises system
 * notifications.
 */
package com.qualavel.sierra_mobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spanned;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * An Activity whose instance methods need a Context for system services, dialogs, toasts and
 * notifications, while its static fields and static helpers are shared by the whole process. The
 * static db is assigned only by openorcreatedatabaseandtable, so every query helper below depends
 * on that call having run in the same process.
 */
public class Module extends Activity {

    public static ImageView BtnPengiriman;
    /**
     * One shared progress dialog. send_data_tertunda and send_scan_station create a new one each
     * time, and the worker runnables and get_delivery_record update or dismiss whatever instance
     * the field holds at the moment they run.
     */
    public static ProgressDialog bar_module;
    public static String dataPath;
    protected static int valitemcdbb;
    /**
     * Written by the Volley callbacks and read by the polling loop in post_url from the calling
     * thread, so it is volatile to make the new value visible there. The empty string marks that
     * no answer has arrived yet.
     */
    private volatile String hasilx;


    public static ArrayAdapter<String> data_awb_int;
    /**
     * Folder holding the signature and photo files. send_data_tertunda checks it for pending work,
     * send_image uploads from it, and bersihkan_data_lama deletes from it by the file names stored
     * in the outbox tables.
     */
    public static String dataPath_image,dataPath_image_dom;

    public static Boolean program_just_started = true;

    /**
     * The only database handle, shared by every static helper and adapter here. It is null until
     * openorcreatedatabaseandtable opens rpx_db, so any query made before that call fails.
     */
    public static SQLiteDatabase db;
    /**
     * Built and shown by alert_box, and dismissed by its OK button.
     */
    static Dialog dialogpesan;
    /**
     * Set by start_service_gps_listener and kept so the manager is reachable after registration.
     */
    static LocationManager GlobalLocationManager;
    /**
     * Endpoint for every encrypted call made by post_siera_service and for the multipart uploads
     * in kirim_file. post_siera_service2 also checks this text for a demo marker to choose its V3
     * value.
     */
    static String url_siera_service = "https://apps.courier-app.example/siera/siera_mobile/siera_service.php";
    /**
     * Target of post_siera_service2, which posts plain form fields rather than the encrypted
     * payload.
     */
    static String url_save_foto = "http://api.courier-holding.example/siera/save_foto.php";
    /**
     * Empty means nobody is logged in. The timer runnable and check_timer skip polling while it is
     * empty, and it is the first value of most service payloads.
     */
    public static String user_id_login = "";
    /**
     * Language code sent next to the user id in several payloads, for example get_delivery_record
     * and the pickup poll.
     */
    public static String bahasa = "IND";
    static final String link_download_apk = "https://play.google.com/store/apps/details?id=com.qualavel.sierra_mobile";

    /**
     * Courier profile values kept for the session. Of these, station_kurir and kecamatan_kurir are
     * read here by catat_lokasi_kurir, which stores them once per day in t_my_loc_station.
     */
    public static String nama_kurir = "";
    public static String foto_kurir = "";
    public static String nohp_kurir = "";
    public static String email_kurir = "";
    public static String fedex_id = "";

    public static String fxRouteNumber = "";
    public static String signature_record = "";

    public static String tglgabung_kurir = "";
    public static String kendaraan_kurir = "";
    public static String nopol_kurir = "";
    public static String pass_kurir = "";
    public static String station_kurir = "";
    public static String kecamatan_kurir = "";

    public static String start_end_status = "";
    public static String end_work_unrecorded_date = "";


    public static String currentpostal = "";
    public static String currposisi = "";
    public static String versi1 = "";
    public static String versi2 = "";
    public static String versiupdate = "";
    public static String serversms = "";
    public static String versi_program = "10.0.0";
    public static String build = "1";

    public static boolean remindmelater = false;
    /**
     * Notification id for pickup alerts. pickup_notifTimerAsync doubles it each time a poll brings
     * new pickups (878, 1756, 3512, ...), and the current value is stored with each new booking in
     * t_notification, so a later cancellation can find and cancel the matching notification.
     */
    static int MSGID_PICKUP = 878;
    /**
     * When true, pickup_notifTimerThread removes itself from pickup_notifHandler and returns
     * without polling.
     */
    static boolean kill_pickup_notif;


    /**
     * Updated by the GPS listener, which first shifts the old MyPosition into LastMyPosition. Both
     * stay null until the first fix arrives.
     */
    public static LatLng MyPosition,LastMyPosition;

    /**
     * Together with context_pemberitahuan, this lets pickup_notifTimerAsync call
     * refresh_pemberitahuan on an open notice screen after new pickups arrive. The refresh only
     * happens when the flag is true and the reference is not null.
     */
    static boolean pemberithuan_form_is_active = false;
    static Pemberitahuan context_pemberitahuan;

    /**
     * Names the screen that started an action. get_delivery_record opens Pengiriman only when it
     * is MainMenu, and MsgBoxLocal shows nothing when it is module.
     */
    public static String form_sender = "";
    /**
     * AWB in use on the current screen. class_send_scan_station sends it and clears it after a
     * SUCCESS reply, and pickup reminders skip any booking equal to it.
     */
    public static String awb_dr_temp = "";

    /**
     * Reset to false when send_data_pengiriman begins an upload round.
     */
    public static boolean ubah_clicked = false;
    public static boolean lock_pengiriman = false;

    public static boolean buka_menu_pengiriman = false;

    /**
     * Booking number that set_pickupsms sends as its second value.
     */
    static String booking_no = "";


    public static String temp_shipment_type = "";

    public static String intent_state = "";
    public static String active_menu = "";

    /**
     * Status and comment sent with awb_dr_temp by class_send_scan_station. All three are cleared
     * together only when the reply status is SUCCESS.
     */
    public static String temp_tracking_status = "";
    public static String temp_Booking = "";
    public static String temp_Comment = "";
    /**
     * Number of records in the last delivery list reply. This includes records later skipped for
     * an empty AWB, because it is taken from the split count before filtering.
     */
    public static int banyakbarang = 0;

    public static int int_check_data_tertunda = 0;
    /**
     * Delay before the first scheduled notification poll. start_timer_notif sets it to 60 000 ms
     * right after scheduling, so later polls also run one minute apart (1 * 60 * 1000 is already
     * 60 000).
     */
    public static int waktu_timer = 1 * 60 * 1000;
    /**
     * True while send_data_pengiriman runs. It is set at the start and cleared on both the
     * no-network return and the normal end.
     */
    public static boolean is_sending_data_tertunda = false;
    /**
     * String form of banyakbarang, set by get_delivery_record.
     */
    public static String totawb = "";
    /**
     * Time of the last poll in yyyy-MM-dd HH:mm:ss, set by both the timer runnable and check_timer
     * before they start their tasks.
     */
    public static String last_timer_executed = "";

    public static String gater = "";

    public static String menu_activity_caller = "";
    public static String temp_start_datetime = "";

    public static String temp_plat = "";
    public static String pinsecurity = "";
    public static String pinspv = "";
    public static String user_id_pin = "";
    public static String pin_number = "";
    public static String cons_pin_type = "";
    /**
     * Set to hide by adapter_awb_list when it draws a PICKUP_FAILED row in layout 0. Nothing here
     * resets it, so once set it keeps that value.
     */
    public static String btnHide = "";

    /**
     * Running totals that check_summary adds to, one call per AWB. Nothing here zeroes them, so a
     * caller that recounts must reset them first.
     */
    public static int summary_tot_awb = 0,
            summary_tot_gagal = 0,
            summary_tot_diterima = 0,
            summary_tot_ke_outlet = 0,
            summary_total_awb_COD = 0,
            summary_sudah_cod = 0,
            summary_awb_gagal_cod = 0,
            summary_awb_outlet_cod = 0;

    /**
     * Float sums of COD values filled by check_summary. The total covers every AWB with a positive
     * value, and the other three split it by delivered, outlet and failed outcome.
     */
    public static float summary_total_harga_cod = 0;
    public static float summary_uang_cod = 0;
    public static float summary_uang_gagal_cod = 0;
    public static float summary_uang_outlet_cod = 0;

    public static ArrayList<HashMap<String, String>> list_cdbb_items = new ArrayList<HashMap<String, String>>();
    public static double tot_item_value = 0;

    static public Context context_temp;

    public static boolean access_menu_setting_international = false;
    public static boolean access_menu_time_card = false;
    public static boolean access_menu_ambil_barang = false;
    public static boolean access_menu_scan_station = false;
    public static boolean access_menu_delivery_record = false;
    public static boolean access_menu_pengiriman = false;
    public static boolean access_menu_pendapatan = false;
    public static boolean access_menu_riwayat = false;
    public static boolean access_menu_mrs = false;

    /**
     * Raw reply of the pickup poll. doInBackground writes it and onPostExecute of the same task
     * reads it; it stays empty when there is no network.
     */
    String hasil_pickupnotif = "";
    String hasil_setpickupsms ="";
    /**
     * Handler tied to the thread that constructs this activity. pickup_notifTimerThread uses it
     * only to remove its own pending callbacks when kill_pickup_notif is set.
     */
    Handler pickup_notifHandler = new Handler();
    /**
     * Fixed id for the message notification, so each poll replaces the same notification instead
     * of adding another.
     */
    final int MSGID_BERITAHU = 704;

    /**
     * Created when the activity is constructed. MsgBoxLocal posts alert_box through it, so a
     * dialog requested from a worker thread is built on the handler's thread.
     */
    Handler mHandler_module = new Handler();


    /**
     * Title and body for alert_box. MsgBoxLocal fills them just before posting, and alert_box
     * reads them when it runs.
     */
    String judul_module = "";
    String isi_msg_module = "";

    /**
     * One map per pickup inserted during the current poll, with the keys booking_code, status,
     * send and is_pickup_read. onPostExecute clears it first and walks it afterwards to maintain
     * t_notification.
     */
    ArrayList<HashMap<String, String>> arr_tempBookingCode = new ArrayList<HashMap<String, String>>();

    /**
     * Runs one poll round. It stops when kill_pickup_notif is set, does nothing while nobody is
     * logged in, and otherwise stamps last_timer_executed and starts the user-data task and the
     * pickup task. It does not schedule itself again; the next round comes from start_timer_notif
     * at the end of pickup_notifTimerAsync.
     */
    public Runnable pickup_notifTimerThread = new Runnable() {
        @Override
        public void run() {
            if (kill_pickup_notif) {
                pickup_notifHandler.removeCallbacks(this);
                return;
            }
            if (!user_id_login.equals("")) {
                last_timer_executed = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                new checkUpdatedDataUserSilentlyAsync().execute();
                new pickup_notifTimerAsync().execute();
            }
        }
    };

    /**
     * Returns column get_c of the first row whose column fs equals cond_v. Only cond_v is bound as
     * a parameter, while the table and column names are joined into the SQL text, so ts and fs
     * must be valid identifiers. Any failure, such as db still null or an unknown get_c, is
     * swallowed and gives an empty string, as does no match. Example: ("t_delivery_record", "awb",
     * "X", "recipient_name") runs SELECT * FROM t_delivery_record WHERE awb = ? with X and returns
     * that row's recipient_name.
     */
    public static String get_data(String ts, String fs, String cond_v, String get_c) {
        String strMsg = "";
        try {
            String q = "";
            q = "SELECT * FROM " + ts + " "
                    + "WHERE " + fs + " = ?";
            Cursor cur = db.rawQuery(q, new String[]{cond_v});
            if (cur.getCount() > 0) {
                cur.moveToFirst();
                // getColumnIndex gives -1 for an unknown column, and getString then throws. The
                // catch below leaves strMsg empty in that case.
                strMsg = cur.getString(cur.getColumnIndex(get_c));
            }
        } catch (Exception e) {

        }
        return strMsg;
    }

    /**
     * POSTs the pairs field[i]=v_field[i] to tujuan and blocks until the body comes back as text.
     * The two lists must have the same length, and the caller must not be the main thread: the
     * wait below would stop the Volley reply from being delivered, and the newer path does network
     * I/O directly. On API 22 and lower it uses Volley and polls; on later releases it uses the
     * Apache HttpClient. Both paths report failures as the text Error Sending Data.
     */
    public String post_url(String tujuan, final List<String> field, final List<String> v_field) {
        String hasil = "";

        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1){
            // Cleared before the request so the loop below waits for this call's answer, not a
            // value left over from an earlier one.
            hasilx = "";
                RequestQueue requestQueue = Volley.newRequestQueue(this);
                StringRequest postRequest = new StringRequest(Request.Method.POST, tujuan, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
			hasilx = response;
                    }


                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        System.out.println("Error [" + error + "]");
                        hasilx = "Error Sending Data";
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> params = new HashMap<String, String>();
                        for (int i = 0; i < field.size(); i++) {
                            params.put(field.get(i), v_field.get(i));
                        }
                        return params;
                    }
                };
                requestQueue.add(postRequest);
            // Checks every 200 ms until either callback replaces the empty marker. An interrupt
            // only prints its trace, and the wait goes on.
            do {
		try {
        		Thread.sleep(200);
    		} catch (InterruptedException e) {
        		e.printStackTrace();
    		}
                hasil = hasilx;
            } while (hasil == "");
            // Stops the queue created for this single call, so each call works with its own queue.
            requestQueue.stop();

        } else {
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(tujuan);

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                for (int i = 0; i < field.size(); i++) {
                    nameValuePairs.add(new BasicNameValuePair(field.get(i), v_field.get(i)));
                }
                // Form-encodes the pairs as UTF-8, so non-ASCII values reach the server as
                // percent-escaped UTF-8 bytes.
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                HttpResponse response = httpClient.execute(httpPost);
                HttpEntity entity = response.getEntity();
                // With no entity the result stays empty. post_siera_service then treats it as a
                // failed send.
                if (entity != null) {
                    hasil = EntityUtils.toString(entity);
                }
            } catch (Exception e) {
                e.printStackTrace();
                hasil = "Error Sending Data";
            }
        }

        return hasil;
    }

    /**
     * True when the system reports any active network. It does not test whether the server can be
     * reached; a failed request still shows up later as Error Sending Data.
     */
    public boolean is_NetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null;
    }

    /**
     * Builds one encrypted call. The values in datag are joined with x^_^x, the device id and ^
     * are put in front, and the text is encrypted into field f1. Field f2 carries the encrypted
     * length of f1 followed by the device id, and nama_service names the operation. Example: datag
     * [u1, IND] with device id D becomes D^u1x^_^xIND before encryption. datag must hold at least
     * one item; with an empty list the join is empty and the substring check below throws.
     */
    public String post_siera_service(String nm_service, List<String> datag) {
        String xx;
        xx = "";
        int x = 0;
        for (x = 0; x < datag.size(); x++) {
            // Every item is written with the separator in front, so the result starts with one
            // extra separator that the next step removes.
            xx = xx + "x^_^x" + datag.get(x);
        }
        if(xx.substring(0, 5).equals("x^_^x")){
            xx  = xx.substring(5);
        }

        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(
                TELEPHONY_SERVICE);
        String imei;
        imei = "";
        // Without READ_PHONE_STATE nothing is sent and the caller gets an empty string, not an
        // error message.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return imei;
        }

        // If reading the id throws, imei stays empty and the payload starts with ^.
        try {
            imei = get_unik_id();
        } catch (Exception e) {

        }

        String xx1;
		xx1 = imei +"^"+xx;
		xx1 = AES.encrypt(xx1, "YOUR_AES_KEY_16B");
        // Example: if f1 is 44 characters long and the device id is D, the text 44D is encrypted
        // into f2.
        String add_length = AES.encrypt(String.valueOf(xx1.length()) + imei, "YOUR_AES_KEY_16B");
        List<String> v_field = new ArrayList<String>();
        List<String> field = new ArrayList<String>();
        field.add("nama_service");
        v_field.add(nm_service);
        field.add("f1");
        v_field.add(xx1);
        field.add("f2");
        v_field.add(add_length);
        String hasil = post_url(url_siera_service, field, v_field);
        // An empty or null reply, and any reply containing Error (including the transport failure
        // text from post_url), all become one message. Callers look for the substring Error
        // Sending Data.
        if (hasil == null || hasil.equals("")) {
            hasil = "Error Sending Data !";
        }else {
            if (hasil.contains("Error")) {
                hasil = "Error Sending Data !";
            } else {
                // Reached only when the reply has no Error in it. Everything else is decrypted
                // with the same key that encrypted the request.
                if(hasil.contains("Could not connect")){
                    hasil = "Error Sending Data. Could not connect to remote server !";
                }else {
                    hasil = AES.decrypt(hasil, "YOUR_AES_KEY_16B");
                }
            }

        }
        return hasil;
    }


    /**
     * Returns the telephony device id. If that call throws, it uses the hash of several build
     * strings instead, with the minus sign removed, so a hash of -12345 gives 12345. The result is
     * cut to at most 16 characters, and an empty result becomes a, so post_siera_service always
     * has some text to put in front of the payload.
     */
    public String get_unik_id(){
        TelephonyManager tmX = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

            try {
                tmX.getLine1Number();
            } catch (Exception e) {
            }
            String serialX;
            try {
                serialX = tmX.getDeviceId();
            } catch (Exception e) {
                String radioVersion = Build.MANUFACTURER + Build.MODEL + Build.PRODUCT + Build.USER + Build.getRadioVersion();
                serialX = String.valueOf(radioVersion.hashCode()).replaceAll("-","");
            }
        // Example: a 20-character id keeps only its first 16 characters.
        if(serialX.length() > 16) {
            serialX = serialX.substring(0, 16);
        }
            if(serialX.isEmpty()){serialX = "a";}
        return serialX;
    }

    /**
     * Posts a file name and its base64 content as V1 and V2 to the photo endpoint. V3 is demo when
     * the service URL contains the demo marker and real otherwise. These fields are sent as plain
     * form values, not through the encrypted payload.
     */
    public String post_siera_service2(String nm_file, String file_base64) {
        List<String> v_field = new ArrayList<String>();
        List<String> field = new ArrayList<String>();
        field.add("V1");
        v_field.add(nm_file);
        field.add("V2");
        v_field.add(file_base64);
        field.add("V3");
        if (url_siera_service.contains("siera_service_demo")) {
            v_field.add("demo");
        } else {
            v_field.add("real");
        }
        return post_url(url_save_foto, field, v_field);

    }

    /**
     * Shows a plain info dialog with a single OK button that only closes it. It must be called on
     * the UI thread.
     */
    public void MsgBox(String judul, String Text) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(judul);
        alertDialog.setMessage(Text);
        alertDialog.setIcon(android.R.drawable.ic_dialog_info);
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.show();
    }

    /**
     * Registers a new location listener with the GPS provider: at most one update per 500 ms and
     * only after 10 m of movement. Each fix moves MyPosition into LastMyPosition and stores the
     * new point. It returns without registering when neither fine nor coarse location permission
     * is granted, and each call registers a separate listener object.
     */
    public void start_service_gps_listener() {
        GlobalLocationManager = (LocationManager) getSystemService(this.LOCATION_SERVICE);
        LocationListener locListener = new LocationListener() {

            public void onLocationChanged(Location location) {
                LastMyPosition = MyPosition;
                MyPosition = new LatLng(location.getLatitude(), location.getLongitude());

            }

            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            public void onProviderEnabled(String provider) {
            }

            public void onProviderDisabled(String provider) {
            }
        };
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        GlobalLocationManager.requestLocationUpdates(GlobalLocationManager.GPS_PROVIDER, 500, 10, locListener);
    }


    /**
     * Checks whether anything waits to be uploaded. It looks at t_sudah_diterima,
     * t_gagal_diterima, t_handover_outlet and t_pickup_fail for flag_send='N' rows, stopping at
     * the first table that has one, and then at the image folder. If anything is pending it shows
     * the progress dialog and starts send_data_pengiriman on a new thread. It must be called on
     * the UI thread because it creates and shows the dialog.
     */
    public void send_data_tertunda() {
        int ada_data_tertunda = 0;
        Cursor cursdh_data_tertunda = db.rawQuery("SELECT * FROM t_sudah_diterima where flag_send='N'", null);
        if (cursdh_data_tertunda.getCount() > 0) {
            ada_data_tertunda = 1;
        }

        if (ada_data_tertunda == 0) {
            Cursor curs_data_tertunda = db.rawQuery("SELECT * FROM t_gagal_diterima where flag_send='N'", null);
            if (curs_data_tertunda.getCount() > 0) {
                ada_data_tertunda = 1;
            }
        }
        if (ada_data_tertunda == 0) {
            Cursor cursoh_data_tertunda = db.rawQuery("SELECT * FROM t_handover_outlet where flag_send='N'", null);
            if (cursoh_data_tertunda.getCount() > 0) {
                ada_data_tertunda = 1;
            }
        }

        if (ada_data_tertunda == 0) {
            Cursor cursoh_data_tertunda = db.rawQuery("SELECT * FROM t_pickup_fail where flag_send='N'", null);
            if (cursoh_data_tertunda.getCount() > 0) {
                ada_data_tertunda = 1;
            }
        }

        // Any file in the folder counts as pending here, image or not; send_image later uploads
        // only files that decode as images.
        if (ada_data_tertunda == 0) {
            String targetPath = dataPath_image;
            File targetDirectory = new File(targetPath);
            File[] files = targetDirectory.listFiles();
            if (files.length > 0) {
                ada_data_tertunda = 1;
            }
        }
        if (ada_data_tertunda == 1) {
            bar_module = new ProgressDialog(Module.this);
            bar_module.setCanceledOnTouchOutside(false);
            // Progress Dialog Title
            bar_module.setTitle("Uploading...");

            // Progress Dialog Message
            bar_module.setMessage("Transfering data...");
            // Progress Dialog Style Spinner
            bar_module.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Display Progress Dialog
            bar_module.show();
            // Runs the upload off the UI thread, because post_url blocks until each reply arrives.
            new Thread(new send_data_pengiriman()).start();
        }
    }

    /**
     * Decodes only the image header (inJustDecodeBounds), so no pixel memory is allocated. An
     * outWidth or outHeight of -1 means the decoder could not read the file as an image.
     */
    public boolean is_image_file(String fn) {
        Boolean valid;
        File f = new File(fn);
        if (f.exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(fn, options);
            if (options.outWidth != -1 && options.outHeight != -1) {
                // File is real image
                valid = true;
            } else {
                // File is not real picture
                valid = false;
            }
        } else {
            // No file to check
            valid = false;
        }
        return valid;
    }

    /**
     * Runs q and collects column fs from every row. If the query returns rows, that list replaces
     * li; if it returns none, li is used as given, for example the list from
     * default_cbselect_option. ttype chooses the row layout, compared without case: spinner uses
     * the platform spinner item with a dropdown layout, listbox uses the single-choice item, and
     * any other value uses R.layout.custom_text.
     */
    public ArrayAdapter<String> get_dataadapter(String q, String fs, List<String> li, String ttype){
        Integer cnt = 1;
        List<String> list_sp_awb = new ArrayList<String>();
        Cursor cur_sp_awb = db.rawQuery(q, null);
        if(cur_sp_awb.getCount() != 0)
        {
            cur_sp_awb.moveToFirst();
            // cnt counts from 1 up to the row count, so exactly getCount rows are read while the
            // cursor steps forward.
            while (cnt <= cur_sp_awb.getCount()) {
                list_sp_awb.add(cur_sp_awb.getString(cur_sp_awb.getColumnIndex(fs)));
                cur_sp_awb.moveToNext();
                cnt = cnt + 1;
            }
            li = list_sp_awb;
        }

        ArrayAdapter<String> dataAdapter;
        if(ttype.toLowerCase().equals("spinner")){
            dataAdapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, li);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        }else {
            if(ttype.toLowerCase().equals("listbox")){
                dataAdapter = new ArrayAdapter<String>(this,
                        android.R.layout.select_dialog_singlechoice, li);
            }else {
                dataAdapter = new ArrayAdapter<String>(this,
                        R.layout.custom_text, li);
            }
        }

        return dataAdapter;
    }

    /**
     * Two fixed choices. adapter_awb_list shows the AWB only when show_field equals awb without
     * case, so the second choice makes it show the address.
     */
    public List<String> default_cbselect_option(){
        List<String> lstoption = new ArrayList<String>();
        lstoption.clear();
        lstoption.add("AWB");
        lstoption.add("Alamat/ Address");
        return lstoption;
    }


    /**
     * LIMIT 0 returns no rows but still carries the column list, so getColumnIndex can tell
     * whether the column exists without reading any data.
     */
    private boolean field_exists(SQLiteDatabase db, String tableName, String fieldName) {
        boolean isExist = false;
        Cursor res = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
        if (res.getColumnIndex(fieldName) != -1) {
            isExist = true;
        }
        return isExist;
    }

    /**
     * Keeps the courier position history. For LOGIN it first deletes rows that are not from today
     * by local date, then inserts only if no LOGIN row is left, so at most one login position is
     * kept per day. For any other status, a row with the same remarks is deleted before inserting,
     * so notes works as a key. Example: two calls with notes N leave only the second position.
     */
    public static void update_posisi_kurir_local(String this_long, String this_lat, String this_status,String notes) {
        int insert_position = 1;
        int delete_position = 0;
        Date c = new Date();

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String formattedDate = df.format(c);
        if (this_status.equals("LOGIN")) {
            String qdel = "delete from t_courier_position_history "
                    + "where  strftime('%Y-%m-%d', datetime_updated) <> strftime('%Y-%m-%d', datetime('now', 'localtime')) ";
            db.execSQL(qdel);
            Cursor cursp_tmp = db.rawQuery("SELECT * FROM t_courier_position_history  where status_posisi = 'LOGIN'", null);
            if (cursp_tmp.getCount() > 0) {
                insert_position = 0;
            }
        }else {
            Cursor cursp_tmp = db.rawQuery("SELECT * FROM t_courier_position_history  where remarks = ?", new String[]{notes});
            if (cursp_tmp.getCount() > 0) {
                delete_position = 1;
            }
    	}

        if (insert_position == 1) {

            if (delete_position == 1) {
                String qdel = "delete from t_courier_position_history "
                        + "where remarks = ?";
                db.execSQL(qdel, new Object[]{notes});
            }
            String qqq = "insert into t_courier_position_history (datetime_updated,longitude,latitude,status_posisi, remarks) values (?,?,?,?,?);";
            db.execSQL(qqq, new Object[]{formattedDate, this_long, this_lat, this_status, notes});
        }
    }

    /**
     * Opens rpx_db in private mode and stores it in the static db. It then creates each table if
     * it is missing and adds columns introduced later, checking field_exists before each ALTER.
     * Repeated runs change nothing once the schema is current, while an older database is brought
     * up to the present columns.
     */
    public void openorcreatedatabaseandtable() {
        db = openOrCreateDatabase("rpx_db", MODE_PRIVATE, null);

        db.execSQL("CREATE TABLE IF NOT EXISTS t_awb_setting(check_urut INT, "
                + "penanda_kode_depan VARCHAR, "
                + "penanda_kode_belakang VARCHAR, "
                + "penanda_total_karakter VARCHAR, "
                + "baca_posisi_awal VARCHAR, "
                + "baca_panjang_karakter VARCHAR);");

        db.execSQL("CREATE TABLE IF NOT EXISTS t_delivery_record(awb VARCHAR, "
                + "tracking_status_id VARCHAR, "
                + "formated_tracking_date VARCHAR, "
                + "tracking_time VARCHAR, "
                + "origin VARCHAR, "
                + "destination VARCHAR, "
                + "service_type_id VARCHAR, "
                + "consignee_address VARCHAR, "
                + "recipient_name VARCHAR, "
                + "consignee_phone VARCHAR, "
                + "consignee_mobile_no VARCHAR, "
                + "cod_value VARCHAR, "
                + "tot_package VARCHAR, "
                + "tot_weight VARCHAR, "
                + "ukuran VARCHAR, "
                + "last_tracking VARCHAR, "
                + "ada_mps VARCHAR, "
                + "PRIMARY KEY(awb));");
        db.execSQL("CREATE TABLE IF NOT EXISTS t_pemberitahuan(id_pemberitahuan VARCHAR, "
                + "type_pemberitahuan VARCHAR, "
                + "user_id VARCHAR, "
                + "judul_pemberitahuan VARCHAR, "
                + "isi_pemberitahuan VARCHAR, "
                + "waktu_pemberitahuan_awal VARCHAR, "
                + "waktu_pemberitahuan_akhir VARCHAR, "
                + "user_updated VARCHAR, "
                + "datetime_updated VARCHAR);");

        db.execSQL("CREATE TABLE IF NOT EXISTS t_sudah_diterima(awb VARCHAR, "
                + "nama_penerima VARCHAR, "
                + "id_penerima VARCHAR, "
                + "jenis_id_penerima VARCHAR, "
                + "tracking_date VARCHAR, "
                + "tracking_time VARCHAR, "
                + "signature_filename VARCHAR, "
                + "komentar VARCHAR, "
                + "latitude VARCHAR, "
                + "longitude VARCHAR, "
                + "flag_send VARCHAR);");

        db.execSQL("CREATE TABLE IF NOT EXISTS t_gagal_diterima(awb VARCHAR, "
                + "tracking_status_id VARCHAR, "
                + "tracking_date VARCHAR, "
                + "tracking_time VARCHAR, "
                + "komentar VARCHAR, "
                + "latitude VARCHAR, "
                + "longitude VARCHAR, "
                + "flag_send VARCHAR);");

        db.execSQL("CREATE TABLE IF NOT EXISTS t_handover_outlet(awb VARCHAR, "
                + "nama_penerima VARCHAR, "
                + "outlet VARCHAR, "
                + "tracking_date VARCHAR, "
                + "tracking_time VARCHAR, "
                + "komentar VARCHAR, "
                + "latitude VARCHAR, "
                + "longitude VARCHAR, "
                + "flag_send VARCHAR);");
        db.execSQL("CREATE TABLE IF NOT EXISTS t_tracking_status(tracking_status_id VARCHAR, "
                + "tracking_desc VARCHAR, "
                + "menu_name VARCHAR);");
        db.execSQL("CREATE TABLE IF NOT EXISTS t_signature_delivered(filename VARCHAR, "
                + "datetime_updated VARCHAR);");
        db.execSQL("CREATE TABLE IF NOT EXISTS t_station_kecamatan(idx VARCHAR, "
                + "descx VARCHAR, "
                + "tipex VARCHAR);");
        db.execSQL("CREATE TABLE IF NOT EXISTS t_my_loc_station(job_date VARCHAR, " +
                "station_kurir VARCHAR,"+
                "kecamatan_kurir VARCHAR); ");
        db.execSQL("CREATE TABLE IF NOT EXISTS t_pod_location(loc_id VARCHAR," +
                "loc_description VARCHAR," +
                "status VARCHAR); ");
        db.execSQL("CREATE TABLE IF NOT EXISTS t_cdbb_items(awb VARCHAR, " +
                "order_id VARCHAR," +
                "items_desc VARCHAR," +
                "items_value double); ");
        db.execSQL("CREATE TABLE IF NOT EXISTS t_pickup_fail(booking_code VARCHAR, " +
                "tracking_status_id VARCHAR, "+
                "tracking_date VARCHAR, "+
                "tracking_time VARCHAR, "+
                "signature_filename VARCHAR, "+
                "nama_signature VARCHAR, "+
                "komentar VARCHAR, "+
                "flag_send VARCHAR); ");
        db.execSQL("CREATE TABLE IF NOT EXISTS t_reschedule_pickup" +
                "(last_booking_code VARCHAR, jam_pup VARCHAR, tgl_pup VARCHAR, "+
                "office_closed_time VARCHAR, catatan_ke_kurir VARCHAR); ");
        db.execSQL("CREATE TABLE IF NOT EXISTS t_awb_asli" +
                "(booking_no VARCHAR, awb VARCHAR); ");
        db.execSQL("CREATE TABLE IF NOT EXISTS t_tmp_stnk(plat_no VARCHAR, odo_post VARCHAR); ");

        db.execSQL("CREATE TABLE IF NOT EXISTS t_inspection_sparepart(work_date VARCHAR, inspection_type VARCHAR, inspection_id VARCHAR, inspection_name VARCHAR, flag_good VARCHAR, note VARCHAR); ");

        db.execSQL("CREATE TABLE IF NOT EXISTS t_notification(message_id VARCHAR, booking_code VARCHAR, is_booking_code_read VARCHAR); ");

        // Each ALTER is guarded because SQLite refuses to add a column that already exists, and
        // db.execSQL would throw.
        if (!field_exists(db, "t_pickup_fail", "latitude")) {
            db.execSQL("ALTER TABLE t_pickup_fail ADD COLUMN latitude VARCHAR;");
        }
        if (!field_exists(db, "t_pickup_fail", "longitude")) {
            db.execSQL("ALTER TABLE t_pickup_fail ADD COLUMN longitude VARCHAR;");
        }
        if (!field_exists(db, "t_pickup_fail", "id_pemberitahuan")) {
            db.execSQL("ALTER TABLE t_pickup_fail ADD COLUMN id_pemberitahuan VARCHAR;");
        }

        if (!field_exists(db, "t_notification", "datetime_updated")) {
            db.execSQL("ALTER TABLE t_notification ADD COLUMN datetime_updated VARCHAR;");
        }

        if (!field_exists(db, "t_cdbb_items", "items_no")) {
            db.execSQL("ALTER TABLE t_cdbb_items ADD COLUMN items_no VARCHAR;");
        }

        if (!field_exists(db, "t_sudah_diterima", "line_number")) {
            db.execSQL("ALTER TABLE t_sudah_diterima ADD COLUMN line_number VARCHAR;");
        }

        if (!field_exists(db, "t_sudah_diterima", "loc_pod")) {
            db.execSQL("ALTER TABLE t_sudah_diterima ADD COLUMN loc_pod VARCHAR;");
        }

        if (!field_exists(db, "t_sudah_diterima", "photo_filename")) {
            db.execSQL("ALTER TABLE t_sudah_diterima ADD COLUMN photo_filename VARCHAR;");
        }

        if (!field_exists(db, "t_gagal_diterima", "alasan_ditolak")) {
            db.execSQL("ALTER TABLE t_gagal_diterima ADD COLUMN alasan_ditolak VARCHAR;");
        }

        if (!field_exists(db, "t_gagal_diterima", "photo_filename")) {
            db.execSQL("ALTER TABLE t_gagal_diterima ADD COLUMN photo_filename VARCHAR;");
        }

	if (!field_exists(db, "t_gagal_diterima", "sign_filename")) {
            db.execSQL("ALTER TABLE t_gagal_diterima ADD COLUMN sign_filename VARCHAR;");
        }

        if (!field_exists(db, "t_signature_delivered", "tracking_status_id")) {
            db.execSQL("ALTER TABLE t_signature_delivered ADD COLUMN tracking_status_id VARCHAR;");
        }

        // Must stay above the remarks check further down, which alters this table and needs it to
        // exist.
        db.execSQL("CREATE TABLE IF NOT EXISTS t_courier_position_history(datetime_updated VARCHAR," +
            "longitude VARCHAR, "+
            "latitude VARCHAR, " +
            "status_posisi VARCHAR); ");

        if (!field_exists(db, "t_pemberitahuan", "is_pickup_read")) {
            db.execSQL("ALTER TABLE t_pemberitahuan ADD COLUMN is_pickup_read VARCHAR;");
        }

        if (!field_exists(db, "t_pemberitahuan", "is_pickup_submit")) {
            db.execSQL("ALTER TABLE t_pemberitahuan ADD COLUMN is_pickup_submit VARCHAR;");
        }

        if (!field_exists(db, "t_pemberitahuan", "status_pickup_pemberitahuan")) {
            db.execSQL("ALTER TABLE t_pemberitahuan ADD COLUMN status_pickup_pemberitahuan VARCHAR;");
        }

        if (!field_exists(db, "t_pemberitahuan", "send")) {
            db.execSQL("ALTER TABLE t_pemberitahuan ADD COLUMN send VARCHAR;");
        }



        if (!field_exists(db, "t_courier_position_history", "remarks")) {
            db.execSQL("ALTER TABLE t_courier_position_history ADD COLUMN remarks VARCHAR;");
        }

        // Two columns are added under one check. The second is assumed to exist whenever the first
        // does, so these pairs must always be added together.
        if (!field_exists(db, "t_delivery_record", "order_status")) {
            db.execSQL("ALTER TABLE t_delivery_record ADD COLUMN order_status VARCHAR;");
            db.execSQL("ALTER TABLE t_delivery_record ADD COLUMN type_record VARCHAR;");
        }

        if (!field_exists(db, "t_delivery_record", "tot_cdbb")) {
            db.execSQL("ALTER TABLE t_delivery_record ADD COLUMN tot_cdbb VARCHAR;");
        }

        if (!field_exists(db, "t_delivery_record", "flag_supervisor_pass")) {
            db.execSQL("ALTER TABLE t_delivery_record ADD COLUMN flag_supervisor_pass VARCHAR;");
            db.execSQL("ALTER TABLE t_delivery_record ADD COLUMN flag_security_pass VARCHAR;");
        }

        if (!field_exists(db, "t_delivery_record", "no_urut")) {
            db.execSQL("ALTER TABLE t_delivery_record ADD COLUMN no_urut INTEGER;");
            db.execSQL("ALTER TABLE t_delivery_record ADD COLUMN commitment_date VARCHAR;");
        }

	if (!field_exists(db, "t_delivery_record", "shipment_type")) {
            db.execSQL("ALTER TABLE t_delivery_record ADD COLUMN shipment_type VARCHAR;");
        }

	if (!field_exists(db, "t_delivery_record", "univ_awb")) {
            db.execSQL("ALTER TABLE t_delivery_record ADD COLUMN univ_awb VARCHAR;");
        }

        db.execSQL("CREATE TABLE IF NOT EXISTS t_courier_activity(courier_id VARCHAR," +
                "jml_barang INT); ");

        db.execSQL("CREATE TABLE IF NOT EXISTS t_list_pickup( "+
                "pup_booking_no VARHAR, "+
                "meet_name VARHAR, "+
                "pup_phone VARHAR, "+
                "pup_address VARHAR, "+
                "pup_type VARHAR, "+
                "pay_type VARHAR, "+
                "pup_time_before VARHAR, "+
                "pup_booking_status VARHAR, "+
                "datetime_done VARHAR, "+
                "sign_image VARHAR, "+
                "geolong VARHAR, "+
                "geolat VARHAR, "+
                "datetime_assign VARHAR, "+
                "pu_ready_time VARHAR, "+
                "service_type VARHAR, "+
                "mobilephone VARHAR, "+
                "commodity VARHAR); ");

        db.execSQL("CREATE TABLE IF NOT EXISTS t_list_pickup_detail( "+
                "pup_booking_no VARHAR, "+
                "awb VARHAR, "+
                "package_id VARHAR, "+
                "biaya double, "+
                "weight double, "+
                "pcs double, "+
                "pup_status VARHAR, "+
                "additional VARHAR); ");

        // Same paired rule: cutoff_time is added only when cop_amount is missing.
        if (!field_exists(db, "t_list_pickup_detail", "cop_amount")) {
            db.execSQL("ALTER TABLE t_list_pickup_detail ADD COLUMN cop_amount double;");
	    db.execSQL("ALTER TABLE t_list_pickup_detail ADD COLUMN cutoff_time VARCHAR;");
        }
        if (!field_exists(db, "t_list_pickup_detail", "no_package")) {
            db.execSQL("ALTER TABLE t_list_pickup_detail ADD COLUMN no_package VARCHAR;");
        }

        if (!field_exists(db, "t_list_pickup", "status_pickup")) {
            db.execSQL("ALTER TABLE t_list_pickup ADD COLUMN status_pickup VARCHAR;");

        }
    }

    /**
     * Shows a toast and drops any exception, such as the one Toast raises on a thread without a
     * Looper; in that case no toast appears.
     */
    public static void try_toast(Context c, String s, int l){
        try {
            Toast.makeText(c, s, l).show();
        } catch (Exception x) {

        }
    }

    /**
     * Collapses runs of blank lines step by step, largest first, each pass working on the result
     * of the one before. Example: seven newlines become three after the five-pass (one plus the
     * two left over), then one after the three-pass. A CRLF followed by a space also becomes one
     * newline.
     */
    public static String jangan_kebanyakan_enter(String text){
        text=text.replaceAll("\r\n ", "\n");
        text=text.replaceAll("\n\n\n\n\n", "\n");
        text=text.replaceAll("\n\n\n\n", "\n");
        text=text.replaceAll("\n\n\n", "\n");
        text=text.replaceAll("\n\n", "\n");
        return text;
    }

    /**
     * Downloads the courier's delivery list and rebuilds t_delivery_record. It must run on a
     * worker thread, because it blocks on the service call and then posts to the UI thread, and
     * bar_module must already be showing since every path dismisses it. Records are split on |r|
     * and fields on |f|. Fields 17, 18 and 22 are optional, but 19 to 21 are read without a guard,
     * so each record needs at least 22 fields.
     */
    public void get_delivery_record() {
        List<String> mydata = new ArrayList<String>();
        mydata.add(user_id_login);
        mydata.add(bahasa);
        String hasil_delivery_record = post_siera_service("delivery_record", mydata);
        final String fhasil_delivery_record = hasil_delivery_record;
        if (fhasil_delivery_record.contains("Error Sending Data")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    bar_module.dismiss();
                    try_toast(getApplicationContext(), fhasil_delivery_record, Toast.LENGTH_LONG);
                }
            });
        } else {
            // Every row is deleted first, including rows of other type_record values, before the
            // new list is written.
            db.execSQL("delete from t_delivery_record");
            if (hasil_delivery_record.length() > 0) {
                // The pipes are escaped because split takes a regular expression, and an unescaped
                // | means alternation.
                String[] droot = hasil_delivery_record.split("\\|r\\|");
                banyakbarang = droot.length;
                totawb = Integer.toString(banyakbarang);
                try {
                    int y;
                    for (y = 0; y < droot.length; y++) {
                        String recorditem = droot[y];
                        String[] field_values = recorditem.split("\\|f\\|");

                        String awb = field_values[0];
                        String tracking_status_id = field_values[1];
                        String tracking_date = field_values[2];
                        String tracking_time = field_values[3];
                        String origin = field_values[4];
                        String destination = field_values[5];
                        String service_type_id = field_values[6];
                        String consignee_address = field_values[7];
                        String recipient_name = field_values[8];
                        String consignee_phone = field_values[9];
                        String consignee_mobile_no = field_values[10];
                        String cod_value = field_values[11];
                        String tot_package = field_values[12];
                        String tot_weight = field_values[13];
                        String ukuran = field_values[14];
                        String last_tracking = field_values[15];
                        String ada_mps = field_values[16];
                        String tot_cdbb = "0";
                        try {
                            tot_cdbb = field_values[17];
                        } catch (Exception g) {
                            tot_cdbb = "0";
                        }

                        String cdbb_data = "";
                        try {
                            cdbb_data = field_values[18];
                        } catch (Exception cda) {
                            cdbb_data = "";
                        }

                        String no_urut = field_values[19];
                        String commitment_date = field_values[20];

			String shipment_type = field_values[21];
                        String univ_awb = "";
                        try {
                            univ_awb = field_values[22];
                        } catch (Exception mp) {
                            univ_awb = "";
                        }
                        // Maps the last tracking code to a sort key: ANBA gives 1, SUTE 7, HOO 8,
                        // and anything else 9. update_job_is_done later orders rows by
                        // order_status.
                        String order_status = "9";

                        if (last_tracking.equals("ANBA")) {
                            order_status = "1";
                        }else if (last_tracking.equals("SUTE")) {
                            order_status = "7";
                        }else if (last_tracking.equals("HOO")) {
                            order_status = "8";
                        }else {
                            order_status = "9";
                        }
                        // Records with an empty AWB are skipped but still count in banyakbarang.
                        if (awb.equals("")) {
                            // skip records without an AWB
                        } else {

                            // Rows go in as CALON_AWB with both pass flags set to Y, and they
                            // become AWB after the loop.
                            String qqq = "insert into t_delivery_record (no_urut,awb,tracking_status_id,formated_tracking_date,tracking_time,origin,destination,service_type_id,consignee_address,recipient_name,consignee_phone,consignee_mobile_no,cod_value,tot_package,shipment_type,tot_weight,ukuran, last_tracking, ada_mps, order_status, type_record, flag_supervisor_pass, flag_security_pass, tot_cdbb, commitment_date, univ_awb) "
                                    + "values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,'CALON_AWB', 'Y', 'Y', ?,?,?);";
                            db.execSQL(qqq, new Object[]{no_urut, awb, tracking_status_id, tracking_date, tracking_time,
                                    origin, destination, service_type_id, consignee_address, recipient_name,
                                    consignee_phone, consignee_mobile_no, cod_value, tot_package, shipment_type,
                                    tot_weight, ukuran, last_tracking, ada_mps, order_status,
                                    tot_cdbb, commitment_date, univ_awb});

                            // Called for each record, but catat_lokasi_kurir inserts only once per
                            // day, so only the first call of the day stores a row.
                            catat_lokasi_kurir();

                            // CDBB items for this AWB are replaced as a whole. Rows are split on
                            // ##ROW## and fields on ##FIELD## in the order items_no, order_id,
                            // items_desc, items_value. Example:
                            // 1##FIELD##O1##FIELD##Shoes##FIELD##10000 stores one item worth
                            // 10000.
                            if (!cdbb_data.equals("")) {
                                db.execSQL("delete from t_cdbb_items where awb = ?", new Object[]{awb});
                                String[] drooti = cdbb_data.split("##ROW##");
                                for (int yi = 0; yi < drooti.length; yi++) {
                                    String[] field_valuesi = drooti[yi].split("##FIELD##");
                                    String qq_i = "insert into t_cdbb_items (awb, items_no, order_id, items_desc, items_value) "
                                            + "values (?,?,?,?,?);";
                                    db.execSQL(qq_i, new Object[]{awb, field_valuesi[0], field_valuesi[1],
                                            field_valuesi[2], field_valuesi[3]});
                                }
                            }

                        }

                    }

		    // Removes any rows already marked AWB, then renames the freshly inserted CALON_AWB
		    // rows to AWB. AWB is the type adapter_awb_list colors by tracking status.
		    db.execSQL("delete from t_delivery_record where type_record='AWB'");
		    db.execSQL("update t_delivery_record set type_record='AWB' where type_record='CALON_AWB'");

                } catch (SQLException e) {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bar_module.dismiss();
                        // Opens the delivery screen with request code 1 only when the main menu
                        // started the load; other callers just get the dialog dismissed.
                        if (form_sender.equals("MainMenu")) {
                            Intent i = new Intent(getApplicationContext(), Pengiriman.class);
                            startActivityForResult(i, 1);
                        }

                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bar_module.dismiss();
                        try_toast(getApplicationContext(), "No Data Found", Toast.LENGTH_LONG);
                    }
                });
            }
        }
    }

    /**
     * Adds one AWB to the static summary totals. The total always grows by one, the COD count and
     * sum grow when the value is above zero, and then exactly one of delivered (SUTE), outlet
     * (HOO) or failed (a last_tracking outside the six listed codes) is counted. An AWB with ANBA,
     * AMBA, AMDW or AMBC, or missing from the table, adds only to the total and COD sums. Example:
     * HOO with 25000 adds 1 to total, COD count, outlet and outlet COD, and 25000 to both COD
     * sums.
     */
    public static void check_summary(String t_awb, String f_cod_value){
        Cursor cursf_s = db.rawQuery("SELECT * FROM t_delivery_record where awb=? " +
                "and not last_tracking in ('SUTE','HOO','ANBA','AMBA','AMDW','AMBC');", new String[]{t_awb});

        Cursor cursf_del = db.rawQuery("SELECT * FROM t_delivery_record where awb=? " +
                "and last_tracking='SUTE';", new String[]{t_awb});

        Cursor cursf_ptl = db.rawQuery("SELECT * FROM t_delivery_record where awb=? " +
                "and last_tracking='HOO';", new String[]{t_awb});

        float this_cod_value = 0;
        if (f_cod_value.equals("")) {
            this_cod_value = 0;
        } else {
            // Text that is not a number, such as 1,000, throws NumberFormatException here, and
            // none of the counters are updated.
            this_cod_value = Float.valueOf(f_cod_value);
        }


        if (this_cod_value > 0) {
            summary_total_awb_COD = summary_total_awb_COD + 1;
            summary_total_harga_cod = summary_total_harga_cod + this_cod_value;
        }

        if (cursf_del.getCount() > 0) {
            summary_tot_diterima = summary_tot_diterima + 1;
            if (this_cod_value > 0) {
                summary_sudah_cod = summary_sudah_cod + 1;
                summary_uang_cod = summary_uang_cod+ this_cod_value;
            }
        }else if (cursf_ptl.getCount() > 0) {
            summary_tot_ke_outlet = summary_tot_ke_outlet + 1;
            if (this_cod_value > 0) {
                summary_awb_outlet_cod = summary_awb_outlet_cod + 1;
                summary_uang_outlet_cod = summary_uang_outlet_cod + this_cod_value;
            }
        } else {
            if (cursf_s.getCount() > 0) {
                summary_tot_gagal = summary_tot_gagal + 1;
                if (this_cod_value > 0) {
                    summary_awb_gagal_cod = summary_awb_gagal_cod + 1;
                    summary_uang_gagal_cod = summary_uang_gagal_cod + this_cod_value;
                }
            }
        }

        summary_tot_awb = summary_tot_awb +1 ;


    }

    /**
     * PNG is lossless, so the quality value 90 has no effect. Base64.DEFAULT also breaks the
     * output into lines.
     */
    public static String encodeTobase64(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 90, baos);
        byte[] b = baos.toByteArray();
        String imageEncoded = Base64.encodeToString(b, Base64.DEFAULT);

        return imageEncoded;
    }

    /**
     * Base64.decode throws IllegalArgumentException on malformed input, and decodeByteArray
     * returns null when the bytes are not an image.
     */
    public static Bitmap decodeBase64(String input) {
        byte[] decodedBytes = Base64.decode(input, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
    }

    /**
     * Form encoding with UTF-8: spaces become + and other reserved bytes become %XX. The empty
     * result appears only if UTF-8 were unsupported.
     */
    public static String StringEncode(String s) {
        try {
            return URLEncoder.encode(s, "utf-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }

    }

    /**
     * Reverses StringEncode, so + becomes a space. A malformed % escape throws
     * IllegalArgumentException, which is not caught here.
     */
    public static String StringDecode(String s) {
        try {
            return URLDecoder.decode(s, "utf-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /**
     * Copies in to out in 1 KB chunks and replaces out rather than appending to it. It returns
     * false on any read, write or close error, and true only after both streams close.
     */
    public static boolean copyFile(File in, File out) {
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try {
            bis = new BufferedInputStream(new FileInputStream(in));
            bos = new BufferedOutputStream(new FileOutputStream(out, false));
            byte[] buf = new byte[1024];
            int len;
            while ((len = bis.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
        } catch (IOException e) {
            return false;
        } finally {
            try {
                if (bis != null) {
                    bis.close();
                }
                if (bos != null) {
                    bos.close();
                }
            } catch (IOException e) {
                return false;
            }
        }
        return true;


    }

    public static void cancelNotification(Context ctx, int i) {

        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager nMgr = (NotificationManager) ctx.getSystemService(ns);
        nMgr.cancel(i);

    }

    public static void cancelAllNotification(Context ctx) {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager nMgr = (NotificationManager) ctx.getSystemService(ns);
        nMgr.cancelAll();
    }

    /**
     * Sets the pickup badge on MainMenu to num in white on red. It must run on the UI thread,
     * after MainMenu has created badgePickupNotif.
     */
    public void check_badge(int num) {
        MainMenu.badgePickupNotif.setText(Integer.toString(num));
        MainMenu.badgePickupNotif.setTextColor(Color.WHITE);
        MainMenu.badgePickupNotif.setBadgeBackgroundColor(Color.RED);
        MainMenu.badgePickupNotif.setTextSize(20);

    }

    /**
     * Posts a notification under msg_id; posting again with the same id replaces it. On Android O
     * and later it first creates the high-importance channel this notification uses. Tapping opens
     * Pemberitahuan with the title Kotak Masuk, clearing activities above it. kasih_notifikasi_3
     * and kasih_notifikasi_2 differ only in their target screen and extras.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("ResourceAsColor")
    public void kasih_notifikasi(int msg_id, String s_title, String s_isi_msg, int number){
        // The current time is used as the PendingIntent request code, so each call gets its own
        // PendingIntent instead of updating one left from an earlier notification.
        int rand = (int) System.currentTimeMillis();

        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(getApplicationContext());


        String channelID = "my_channel_01";
        NotificationManager nm = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            nm.createNotificationChannel(new NotificationChannel(channelID, "Siera Notification", NotificationManager.IMPORTANCE_HIGH));
        }

        Intent res_intent = new Intent(getApplicationContext(), Pemberitahuan.class);
        res_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        res_intent.putExtra("EXIT", false);
        res_intent.putExtra("judul_atas", "Kotak Masuk");

        // FLAG_UPDATE_CURRENT would replace the extras of a PendingIntent with the same request
        // code; with a time-based code this rarely applies.
        PendingIntent pi = PendingIntent.getActivity(this, rand, res_intent, PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.setSmallIcon(R.drawable.red_true);
        mBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.red_true));
        mBuilder.setStyle(new NotificationCompat.BigTextStyle()
                .bigText(s_isi_msg));

        mBuilder.setContentTitle(s_title);

        mBuilder.setContentText(s_isi_msg);
        mBuilder.setTicker(s_isi_msg);
        mBuilder.setAutoCancel(true);

        // Ongoing keeps the notification from being swiped away, while auto-cancel still removes
        // it when the user taps it.
        mBuilder.setOngoing(true);

        // Updates posted under the same id do not play the sound or vibrate again.
        mBuilder.setOnlyAlertOnce(true);
        mBuilder.setColor(R.color.blue_dark);
        mBuilder.setLights(Color.BLUE,5000,5000);
        mBuilder.setSubText("Klik untuk melihat detail informasi");
        mBuilder.setSound(notificationSound);
        mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
        // The number shown with the notification, such as the count of unread pickups.
        mBuilder.setNumber(number);
        mBuilder.setChannelId(channelID);
        mBuilder.setContentIntent(pi);
        nm.notify(msg_id, mBuilder.build());
    }

    /**
     * Same notification as kasih_notifikasi, but tapping opens Pemberitahuan with the title
     * Pemberitahuan and a different sub-text. The poll uses it for broadcast and personal messages
     * under MSGID_BERITAHU.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("ResourceAsColor")
    public void kasih_notifikasi_3(int msg_id, String s_title, String s_isi_msg, int number){
        int rand = (int) System.currentTimeMillis();


        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(getApplicationContext());


        String channelID = "my_channel_01";
        NotificationManager nm = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            nm.createNotificationChannel(new NotificationChannel(channelID, "Siera Notification", NotificationManager.IMPORTANCE_HIGH));
        }

        Intent res_intent = new Intent(getApplicationContext(), Pemberitahuan.class);
        res_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        res_intent.putExtra("EXIT", false);
        res_intent.putExtra("judul_atas", "Pemberitahuan");

        PendingIntent pi = PendingIntent.getActivity(this, rand, res_intent, PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.setSmallIcon(R.drawable.red_true);
        mBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.red_true));
        mBuilder.setStyle(new NotificationCompat.BigTextStyle()
                .bigText(s_isi_msg));

        mBuilder.setContentTitle(s_title);

        mBuilder.setContentText(s_isi_msg);
        mBuilder.setTicker(s_isi_msg);
        mBuilder.setAutoCancel(true);

        mBuilder.setOngoing(true);

        mBuilder.setOnlyAlertOnce(true);
        mBuilder.setColor(R.color.blue_dark);
        mBuilder.setLights(Color.BLUE,5000,5000);
        mBuilder.setSubText("Klik untuk melihat pesan anda");
        mBuilder.setSound(notificationSound);
        mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
        mBuilder.setNumber(number);
        mBuilder.setChannelId(channelID);
        mBuilder.setContentIntent(pi);
        nm.notify(msg_id, mBuilder.build());
    }

    /**
     * Pickup reminder notification. Tapping opens the pickup detail screen for s_booking_code, and
     * the screen is chosen by s_type.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("ResourceAsColor")
    public void kasih_notifikasi_2(int msg_id, String s_title, String s_isi_msg, int number, String s_booking_code, String s_type){
        int rand = (int) System.currentTimeMillis();
        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(getApplicationContext());


        String channelID = "my_channel_01";
        NotificationManager nm = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            nm.createNotificationChannel(new NotificationChannel(channelID, "Siera Notification", NotificationManager.IMPORTANCE_HIGH));
        }

        Intent res_intent;
        // PICKUP_IRX opens InformasiPickupIRX; any other type opens InformasiPickup.
        if (s_type.equals("PICKUP_IRX")) {
            res_intent = new Intent(getApplicationContext(), InformasiPickupIRX.class);
        } else {
            res_intent = new Intent(getApplicationContext(), InformasiPickup.class);
        }

        res_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        res_intent.putExtra("EXIT", false);
        res_intent.putExtra("BOOKING_CODE", s_booking_code);
        PendingIntent pi = PendingIntent.getActivity(this, rand, res_intent, PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.setSmallIcon(R.drawable.red_true);
        mBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.red_true));
        mBuilder.setStyle(new NotificationCompat.BigTextStyle()
                .bigText(s_isi_msg));

        mBuilder.setContentTitle(s_title);

        mBuilder.setContentText(s_isi_msg);
        mBuilder.setTicker(s_isi_msg);
        mBuilder.setAutoCancel(true);

        mBuilder.setOngoing(true);

        mBuilder.setOnlyAlertOnce(true);
        mBuilder.setColor(R.color.blue_dark);
        mBuilder.setLights(Color.BLUE,5000,5000);
        mBuilder.setSubText("Klik untuk melihat detail informasi");
        mBuilder.setSound(notificationSound);
        mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
        mBuilder.setNumber(number);
        mBuilder.setChannelId(channelID);
        mBuilder.setContentIntent(pi);

        nm.notify(msg_id, mBuilder.build());

    }

    /**
     * Pulls a booking number out of text from the first '(' onward. Spaces switch in_space on and
     * off, and ) or / ends the scan. Every letter except the fourth is kept, and other characters
     * are kept only while in_space is on. Example: Pickup (ABCDE 123) gives ABCE123. text must
     * contain '(', otherwise substring(-1) throws.
     */
    public String get_booking_no(String text) {
        String booking = "";
        Boolean in_space = false;
        String part = text.substring(text.indexOf('('));
        int letter_count = 0;
        for (int idx = 0; idx < part.length(); idx++) {
            String ch = part.substring(idx, idx + 1);
            if (ch.equals(" ")) {
                in_space = !in_space;
            } else {
                if (ch.equals(")")) {
                    return booking;
                }
                if (ch.equals("/")) {
                    return booking;
                }
                // Letters are recognised after upper-casing, so lower-case letters count too but
                // are appended in their original case.
                if (part.toUpperCase().substring(idx, idx + 1).matches(".*[A-Z].*")) {
                    // the fourth letter is skipped
                    letter_count = letter_count + 1;
                    if (letter_count != 4) {
                        booking = booking + ch;
                    }
                } else if (in_space) {
                    booking = booking + ch;
                }
            }
        }
        return booking;
    }

    /**
     * Text of the first descendant element named str, or an empty string when there is none.
     */
    public static String getValue(Element item, String str) {
        NodeList n = item.getElementsByTagName(str);
        return getElementValue(n.item(0));
    }

    /**
     * Returns the first text or CDATA child only, not all text joined together. Example:
     * <a>x<b/>y</a> gives x. A null node or one without text gives an empty string.
     */
    public static final String getElementValue(Node elem) {
        Node kid;
        if (elem != null){
            if (elem.hasChildNodes()){
                for (kid = elem.getFirstChild(); kid != null; kid = kid.getNextSibling()){
                    if (kid.getNodeType() == Node.TEXT_NODE  ||
                            kid.getNodeType() == Node.CDATA_SECTION_NODE){
                        return kid.getNodeValue();
                    }
                }
            }
        }
        return "";
    }

    /**
     * Parses xml from a string and returns null on any parse or configuration error, so callers
     * must allow for null.
     */
    public static Document XMLfromString(String xml){

        Document doc = null;

        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // DOCTYPE declarations and external entities are not needed for service data
        try {
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
        }
        dbf.setExpandEntityReferences(false);
        try {

            DocumentBuilder db = dbf.newDocumentBuilder();
            InputSource is = new InputSource();
            // The string is read as characters, so no byte-encoding decision is made from the XML
            // declaration.
            is.setCharacterStream(new StringReader(xml));
            doc = db.parse(is);

        } catch (ParserConfigurationException e) {
            return null;
        } catch (SAXException e) {
            return null;
        } catch (IOException e) {
            return null;
        }

        return doc;

    }

    /**
     * Does the same poll as pickup_notifTimerThread but without checking kill_pickup_notif.
     * start_timer_notif calls it on the UI thread, as the AsyncTasks it starts require.
     */
    public void check_timer(){
        if(!user_id_login.equals("")) {
            Date date =  new Date();
            String strDate="0";
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                strDate = sdf.format(date);
                last_timer_executed = strDate;
            } catch (Exception ex) {

            }
			new checkUpdatedDataUserSilentlyAsync().execute();
            new pickup_notifTimerAsync().execute();
        }
    }

    /**
     * Schedules a single check_timer run after waktu_timer milliseconds on a new Timer. The run
     * hops to the UI thread, because check_timer starts AsyncTasks. The first call waits for the
     * initial waktu_timer, and the delay is then set to 60 000 ms. pickup_notifTimerAsync calls
     * this at the end of every poll, which keeps the one-minute loop going; with run false nothing
     * is scheduled.
     */
    public void start_timer_notif(boolean run, String run_name){
        if(run){
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            check_timer();

                        }
                    });
                }
            }, waktu_timer);
            waktu_timer = 60 * 1000;
        }

    }

    /**
     * Turns each map into one JSON object with string values and puts them into an array in list
     * order. Keys come out in HashMap order, not insertion order. Example: [{a=1}] gives
     * [{"a":"1"}].
     */
    public String listmap_to_json_string (List<HashMap<String, String>> j_lt){
        JSONArray resultSet = new JSONArray();

        for (HashMap<String, String> h_cdbb : j_lt) {
            JSONObject rowObject = new JSONObject();
            for (Map.Entry<String, String> entry : h_cdbb.entrySet()) {
                String kk = entry.getKey();
                String dd = entry.getValue();
                try {
                    rowObject.put(kk, dd);
                } catch (JSONException ds){
                    ds.printStackTrace();
                }
            }
            resultSet.put(rowObject);
        }
        return resultSet.toString();
    }

    /**
     * Keeps only the ASCII characters '0' to '9' (codes 48 to 57). Example: AB12-3 gives 123.
     */
    public static String stripNonDigits(final CharSequence input){
        final StringBuilder sb = new StringBuilder(input.length());
        for(int i = 0; i < input.length(); i++){
            final char c = input.charAt(i);
            if(c > 47 && c < 58){
                sb.append(c);
            }
        }
        return sb.toString();
    }


    /**
     * Builds the app's message dialog from judul_module and isi_msg_module. Only btn1 is shown,
     * labelled OK, and the dialog can be closed only through that button because cancel and
     * outside touch are turned off. MsgBoxLocal posts it through mHandler_module so it runs on
     * that handler's thread.
     */
    class alert_box implements Runnable {
        @Override
        public void run() {
            dialogpesan = new Dialog(Module.this);
            dialogpesan.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogpesan.setContentView(R.layout.layout_dialog_message);
            dialogpesan.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
            dialogpesan.getWindow().getAttributes().windowAnimations = R.style.MenuLeft;
            dialogpesan.setCancelable(false);
            dialogpesan.setCanceledOnTouchOutside(false);

            final TextView judul_pesan = (TextView) dialogpesan.findViewById(R.id.judul_pesan);
            judul_pesan.setText(judul_module);
            final TextView isi_pesan = (TextView) dialogpesan.findViewById(R.id.isi_pesan);
            isi_pesan.setText(isi_msg_module);

            Button btn2 = (Button) dialogpesan.findViewById(R.id.btn2);
            btn2.setVisibility(View.GONE);
            final Button btn1 = (Button) dialogpesan.findViewById(R.id.btn1);
            btn1.setText("OK");
            btn1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialogpesan.dismiss();
                }
            });

            dialogpesan.show();
        }
    }

        /**
         * Writes the system settings so automatic time zone and automatic time are on (this needs
         * the WRITE_SETTINGS grant). When automatic time was off as first read, it also shows a
         * dialog whose OK opens the date settings, and finishes this activity if kill_this_form is
         * true. In that case it returns false, otherwise true.
         */
        public Boolean sync_time_setting(Boolean kill_this_form){
            Boolean is_auto_timezone_set = true;

            if(Settings.System.getString(getContentResolver(), Settings.System.AUTO_TIME_ZONE)
                    .contentEquals("0")) {
                Settings.System.putString(getContentResolver(), Settings.System.AUTO_TIME_ZONE, "1");
            }

            String a_t = Settings.System.getString(getContentResolver(), Settings.System.AUTO_TIME);
            if(a_t.contentEquals("0")) {
                Settings.System.putString(getContentResolver(), Settings.System.AUTO_TIME, "1");
            }

            // Uses the value read before the write above, so the dialog appears whenever automatic
            // time was off, even though it was just switched on.
            if(a_t.contentEquals("0")) {
                AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.setTitle("Perbaiki Tanggal");
                alertDialog.setMessage("Mohon perbaiki tanggal sesuai waktu hari ini, atau pilih tanggal & waktu otomatis !");
                alertDialog.setIcon(android.R.drawable.ic_dialog_info);
                alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        startActivityForResult(new Intent(Settings.ACTION_DATE_SETTINGS), 0);
                        if(kill_this_form){
                            finish();
                        }
                    }
                });
                alertDialog.show();
                is_auto_timezone_set = false;
            }
            return is_auto_timezone_set;
        }

    /**
     * Collects each listed permission that is not granted yet and asks for all of them in one
     * system request with code 124, which comes back through onRequestPermissionsResult. If
     * everything is granted, nothing is requested.
     */
    public void check_permission_all() {
        List<String> permissionsNeeded = new ArrayList<String>();
        List<String> permissionsList = new ArrayList<String>();

        if (!addPermission(permissionsList, android.Manifest.permission.READ_PHONE_STATE))
            permissionsNeeded.add("READ_PHONE_STATE");
        if (!addPermission(permissionsList, android.Manifest.permission.INTERNET))
            permissionsNeeded.add("INTERNET");
        if (!addPermission(permissionsList, android.Manifest.permission.ACCESS_NETWORK_STATE))
            permissionsNeeded.add("ACCESS_NETWORK_STATE");
        if (!addPermission(permissionsList, android.Manifest.permission.WRITE_EXTERNAL_STORAGE))
            permissionsNeeded.add("WRITE_EXTERNAL_STORAGE");
        if (!addPermission(permissionsList, android.Manifest.permission.CAMERA))
            permissionsNeeded.add("CAMERA");
        if (!addPermission(permissionsList, android.Manifest.permission.ACCESS_FINE_LOCATION))
            permissionsNeeded.add("ACCESS_FINE_LOCATION");
        if (!addPermission(permissionsList, android.Manifest.permission.ACCESS_COARSE_LOCATION))
            permissionsNeeded.add("ACCESS_COARSE_LOCATION");
        if (!addPermission(permissionsList, android.Manifest.permission.WRITE_SETTINGS))
            permissionsNeeded.add("WRITE_SETTINGS");
        if (!addPermission(permissionsList, android.Manifest.permission.BLUETOOTH))
            permissionsNeeded.add("BLUETOOTH");
        if (!addPermission(permissionsList, android.Manifest.permission.SET_TIME_ZONE))
            permissionsNeeded.add("SET_TIME_ZONE");
        if (!addPermission(permissionsList, android.Manifest.permission.BLUETOOTH_ADMIN))
            permissionsNeeded.add("BLUETOOTH_ADMIN");

        if (permissionsList.size() > 0) {
            ActivityCompat.requestPermissions(this, permissionsList.toArray(new String[permissionsList.size()]),
                    124);
        }
    }

    /**
     * Adds a missing permission to the request list. It returns false only when the permission is
     * missing and no rationale should be shown, and true when it is granted or a rationale is
     * suggested.
     */
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            // Check for Rationale Option
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission))
                return false;
        }
        return true;
    }

    public void baca_dari_sms() {
    }

    /**
     * If no installed app handles the scan intent, IntentIntegrator offers a download dialog.
     * Otherwise it starts the scanner app for all code types, and the result comes back to
     * onActivityResult with req_code.
     */
    public void scanbarcode(View v, Integer req_code ) {
        IntentIntegrator integrator = new IntentIntegrator(this);
        Intent intent = new Intent("com.google.zxing.client.android" + ".SCAN");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (integrator.findTargetAppPackage(intent) == null)
            integrator.showDownloadDialog();
        else {
            Intent scanner = new Intent("com.google.zxing.client.android.SCAN");
            scanner.setPackage("com.google.zxing.client.android");
            scanner.putExtra("SCAN_MODE", "ALL_CODE_TYPES");
            startActivityForResult(scanner,req_code);
        }
    }

    /**
     * Empties 15 tables, including unsent outbox rows in t_sudah_diterima, t_gagal_diterima and
     * t_handover_outlet. t_awb_setting, t_cdbb_items, t_pickup_fail, t_reschedule_pickup,
     * t_tmp_stnk, t_inspection_sparepart and t_notification are kept.
     */
    public static void reset_data(){
        db.execSQL("DELETE FROM t_delivery_record");
        db.execSQL("DELETE FROM t_pemberitahuan");
        db.execSQL("DELETE FROM t_sudah_diterima");
        db.execSQL("DELETE FROM t_gagal_diterima");
        db.execSQL("DELETE FROM t_handover_outlet");
        db.execSQL("DELETE FROM t_tracking_status");
        db.execSQL("DELETE FROM t_signature_delivered");
        db.execSQL("DELETE FROM t_station_kecamatan");
        db.execSQL("DELETE FROM t_my_loc_station");
        db.execSQL("DELETE FROM t_pod_location");
        db.execSQL("DELETE FROM t_courier_position_history");
        db.execSQL("DELETE FROM t_courier_activity");
        db.execSQL("DELETE FROM t_list_pickup");
        db.execSQL("DELETE FROM t_list_pickup_detail");
        db.execSQL("DELETE FROM t_awb_asli");
    }

    /**
     * Shows the Refresh progress dialog on the UI thread, then sends the scan on a worker thread
     * through class_send_scan_station.
     */
    public void send_scan_station() {
        bar_module = new ProgressDialog(Module.this);
        bar_module.setCanceledOnTouchOutside(false);
        // Progress Dialog Title
        bar_module.setTitle("Refresh");

        // Progress Dialog Message
        bar_module.setMessage("Loading...");
        // Progress Dialog Style Spinner
        bar_module.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Display Progress Dialog
        bar_module.show();
        new Thread(new class_send_scan_station()).start();
    }

    /**
     * Posts awb_dr_temp, temp_tracking_status, temp_Comment and user_id_login to the save_van
     * service. The reply is split on #@# and its second part is the status; a reply without the
     * separator is shown whole. Example: OK#@#SUCCESS gives SUCCESS, which clears the three temp
     * fields and shows the success toast.
     */
    private class class_send_scan_station implements Runnable {
        public void run() {
            List<String> field_data = new ArrayList<String>();
            field_data.add(awb_dr_temp);
            field_data.add(temp_tracking_status);
            field_data.add(temp_Comment);
            field_data.add(user_id_login);

            if (!is_NetworkAvailable()) {
                bar_module.dismiss();
                try_toast(getApplicationContext(), LANG.no_connection, Toast.LENGTH_LONG);
                return;
            }

            String hasil = post_siera_service("save_van", field_data);
            // A reply that is only the separator would split into nothing, so it just dismisses
            // the dialog and shows no message.
            if(hasil.equals("#@#")){
                bar_module.dismiss();
                return;
            }

            String[] k = hasil.split("#@#");
            // Takes the status after the first separator, or the whole reply when there is none.
            final String s_msg = k.length > 1 ? k[1] : hasil;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(s_msg.equals("SUCCESS")){
                        awb_dr_temp = "";
                        temp_tracking_status = "";
                        temp_Comment = "";
                        bar_module.dismiss();
                        try_toast(getApplicationContext(),"DATA SUCCESSFULLY UPLOADED",Toast.LENGTH_LONG);
                    }else{
                        bar_module.dismiss();
                        try_toast(getApplicationContext(),"Fail to Save\n" + s_msg, Toast.LENGTH_LONG);
                    }
                }
            });
        }
    }

    /**
     * Turns scanned text x into a tracking number using the t_awb_setting rules in check_urut
     * order. A rule matches when the length equals penanda_total_karakter and the first and last
     * characters equal the front and back markers, where - matches anything. The first match
     * returns baca_panjang_karakter characters starting at the 1-based position baca_posisi_awal;
     * with no match x is kept. A 9-character result then gets 01 appended. Example: rule (front 9,
     * back -, length 12, start 2, count 9) turns 912345678901 into 123456789, then 12345678901.
     */
    public String get_tracking_fedex(String x){
        String gabisa = x;
        if(x.length()>0) {
            String StrFirst = Character.toString(x.charAt(0)); //get first char
            String StrLast = Character.toString(x.charAt(x.length() - 1)); //get last char

            Integer inLen = x.length();

            //cek di tabel t_awb_setting
            Cursor cur = db.rawQuery("SELECT * FROM t_awb_setting order by check_urut", null);
            // With no rules, or with an empty x, the input goes straight to the 9-character check.
            if (cur.getCount() > 0) {
                while (cur.moveToNext()) {
                    String awal = cur.getString(cur.getColumnIndex("penanda_kode_depan"));
                    String akhir = cur.getString(cur.getColumnIndex("penanda_kode_belakang"));
                    Integer int_panjang = cur.getInt(cur.getColumnIndex("penanda_total_karakter"));
                    Boolean setatus_depan = false;
                    Boolean setatus_belakang = false;
                    Boolean setatus_karakter = false;
                    if (int_panjang == inLen) {
                        setatus_karakter = true;
                    }else{
                        setatus_karakter = false;
                    }
                    if (awal.equals("-")) {
                        setatus_depan = true;
                    } else {
                        if (awal.equals(StrFirst)) {
                            setatus_depan = true;
                        }else{
                            setatus_depan = false;
                        }
                    }
                    if (akhir.equals("-")) {
                        setatus_belakang = true;
                    } else {
                        if (akhir.equals(StrLast)) {
                            setatus_belakang = true;
                        }else{
                            setatus_belakang = false;
                        }
                    }
                    if (setatus_depan == true && setatus_belakang == true && setatus_karakter == true) {
                        // The stored start position counts from 1, so it is shifted to Java's
                        // 0-based index.
                        Integer baca_posisi_awal = cur.getInt(cur.getColumnIndex("baca_posisi_awal"))-1;
                        Integer baca_panjang_karakter = cur.getInt(cur.getColumnIndex("baca_panjang_karakter"));
                        gabisa = x.substring(baca_posisi_awal, baca_posisi_awal+baca_panjang_karakter);
                        break;
                    }

                }
            }
        }
        // Also applies when no rule matched, so a plain 9-character input gets 01 appended too.
        if(gabisa.length() == 9){
            gabisa = gabisa+"01";
        }
        return gabisa;
    }

    /**
     * Inserts a space after every fourth character and trims the one left at the end. Examples:
     * 12345678 gives 1234 5678, and 1234567890 gives 1234 5678 90.
     */
    public String get_formatted_awb (String xawb){
        String hasil = "";
        int x = 0;
        int i = 0;
        for (x = 0; x < xawb.length(); x++) {
            hasil = hasil + xawb.substring(x, x + 1);
            i = i + 1;
            if (i == 4) {
                i = 0;
                hasil = hasil + " ";
            }
        }
        hasil = hasil.trim();
        return hasil;
    }

    //CLASS ASYNC TASK
    public class pickup_notifTimerAsync extends AsyncTask<String, Void, String> {

        /**
         * Fetches the pickup and notice list in the background, sending user id, Pickup and the
         * language. Without a network it leaves hasil_pickupnotif empty, and onPostExecute then
         * skips parsing but still schedules the next poll.
         */
        @Override
        protected String doInBackground(String... params) {

            hasil_pickupnotif = "";
            if (is_NetworkAvailable()) {
                List<String> my_data_pickup_notif = new ArrayList<String>();
                my_data_pickup_notif.add(user_id_login);
                my_data_pickup_notif.add("Pickup");
                my_data_pickup_notif.add(bahasa);
                hasil_pickupnotif = post_siera_service("pemberitahuan", my_data_pickup_notif);
            }
            return null;
        }

        /**
         * Parses the poll reply on the main thread. BROADCAST and PEMBERITAHUAN records are
         * inserted once per id as unread. Any other type is treated as a pickup: an unsubmitted
         * stored notice with a changed datetime_updated is replaced, and new or replaced pickups
         * rebuild t_list_pickup, its detail rows and t_awb_asli and are counted. It then updates
         * t_notification and the badge, raises the message notice, and sends reminders for pickups
         * due within the hour. The parsing is wrapped in a catch-all, and start_timer_notif runs
         * at the end either way.
         */
        @Override
        protected void onPostExecute(String no_parameters) {
            arr_tempBookingCode.clear();

            int banyak_pickup = 0;

            try {
                if (hasil_pickupnotif.contains("Error Sending Data")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), hasil_pickupnotif, Toast.LENGTH_LONG).show();
                        }
                    });
                } else if (hasil_pickupnotif.length() > 0) {
                    //hilangkan data pemberitahuan / broadcast yang sudah lewat waktu tampilnya
                    String q_hapus_pb = "delete from t_pemberitahuan where "
                            + "(type_pemberitahuan = 'BROADCAST' or (user_id = ? and type_pemberitahuan = 'PEMBERITAHUAN')) "
                            + "and not (datetime('now', 'localtime') between waktu_pemberitahuan_awal and waktu_pemberitahuan_akhir)";
                    // Expired broadcast and personal notices are removed only when the reply has
                    // data, and before the new records are added.
                    db.execSQL(q_hapus_pb, new Object[]{user_id_login});


                    String[] droot_pickup = hasil_pickupnotif.split("\\|r\\|");
                    for (int y = 0; y < droot_pickup.length; y++) {
                        String recorditem = droot_pickup[y];
                        String[] field_values_notif = recorditem.split("\\|f\\|");

                        String id_pemberitahuan = field_values_notif[0];
                        String type_pemberitahuan = field_values_notif[1];
                        String user_id = field_values_notif[2];
                        String judul_pemberitahuan = field_values_notif[3];
                        String isi_pemberitahuan = field_values_notif[4];
                        String waktu_pemberitahuan_awal = field_values_notif[5];
                        String waktu_pemberitahuan_akhir = field_values_notif[6];
                        // Field 7 is not read. Fields 8 to 11 hold user_updated, datetime_updated,
                        // send and is_pickup_read.
                        String user_updated = field_values_notif[8];
                        String datetime_updated = field_values_notif[9];
                        String send = field_values_notif[10];
                        String is_pickup_read = field_values_notif[11];
                        String q_insert_pb = "";

                        if (!id_pemberitahuan.equals("")){
                            if (type_pemberitahuan.equals("BROADCAST") || type_pemberitahuan.equals("PEMBERITAHUAN")) {
                                Cursor cur_tkt_1 = cari_pemberitahuan_broadcast(id_pemberitahuan);
                                if (cur_tkt_1.getCount() == 0) {
                                    q_insert_pb = "insert into t_pemberitahuan "
                                            + "(id_pemberitahuan,type_pemberitahuan,user_id,judul_pemberitahuan,isi_pemberitahuan,waktu_pemberitahuan_awal,waktu_pemberitahuan_akhir,is_pickup_read,user_updated,datetime_updated) "
                                            + "values (?,?,?,?,?,?,?,'N',?,?);";
                                    db.execSQL(q_insert_pb, new Object[]{id_pemberitahuan, type_pemberitahuan, user_id,
                                            judul_pemberitahuan, isi_pemberitahuan, waktu_pemberitahuan_awal,
                                            waktu_pemberitahuan_akhir, user_updated, datetime_updated});
                                }
                            }else{
                                //process pickup
                                String[] a_tmpisipemberitahuan = StringDecode(isi_pemberitahuan).split("XXXSPLITXXX", -1);

                                // The body was URL-decoded and split on XXXSPLITXXX with limit -1,
                                // which keeps trailing empty parts so index 19 exists even when
                                // the last fields are blank. Index 0 is the booking code, 18 the
                                // optional detail XML, and 19 the pickup status.
                                String booking_code = a_tmpisipemberitahuan[0];

                                // Finds any stored notice whose body contains the booking code.
                                Cursor cursub = db.rawQuery("SELECT * FROM t_pemberitahuan  " +
                                        "where  " +
                                        "isi_pemberitahuan like ?", new String[]{"%" + booking_code + "%"});
                                cursub.moveToFirst();
                                String item_is_pickup_read;
                                if (cursub.getCount() > 0) {
                                    // the stored read flag is read but not applied
                                    cursub.getString(cursub.getColumnIndex("is_pickup_read")).equals("Y");
                                }
                                //sudah dibaca, atau status cancelled, atau id_pemberitahuan sudah dihapus krn diubah
                                if (is_pickup_read.equals("Y") || a_tmpisipemberitahuan[19].toLowerCase().equals("cancelled") || send.equals("N")) {
                                    item_is_pickup_read = "Y";
                                }else{
                                    item_is_pickup_read = "N";
                                }
                                // Matches on the booking code appearing anywhere in
                                // isi_pemberitahuan, the same way cari_pemberitahuan_pickup does.
                                Cursor cur_tkt_1 = cari_pemberitahuan_pickup(booking_code);
                                if (cur_tkt_1.getCount() > 0) {
                                    int ok_hapus = 0;
                                    // The cursor starts before the first row, so moveToNext lands
                                    // on the first match.
                                    cur_tkt_1.moveToNext();
                                    // A null submit flag or any value other than Y allows the
                                    // stored notice to be replaced.
                                    if (cur_tkt_1.getString(cur_tkt_1.getColumnIndex("is_pickup_submit")) != null) {
                                        if (cur_tkt_1.getString(cur_tkt_1.getColumnIndex("is_pickup_submit")).equals("Y")) {
                                            ok_hapus = 0;
                                        } else {
                                            ok_hapus = 1;
                                        }
                                    } else {
                                        ok_hapus = 1;
                                    }
                                    // The stored notice is replaced only when the server's
                                    // datetime_updated differs. A submitted pickup is kept even
                                    // then, so the cursor still has rows and nothing new is
                                    // inserted.
                                    if (!cur_tkt_1.getString(cur_tkt_1.getColumnIndex("datetime_updated")).equals(datetime_updated)) {
                                        if (ok_hapus == 1) {
                                            String q_hapus_1 = "delete from t_pemberitahuan where "
                                                    + "(type_pemberitahuan = 'PICKUP') "
                                                    + "and id_pemberitahuan = ?";
                                            db.execSQL(q_hapus_1, new Object[]{cur_tkt_1.getString(cur_tkt_1.getColumnIndex("id_pemberitahuan"))});
                                            // Re-queries so the count check below sees zero after
                                            // the delete and the updated notice is inserted.
                                            cur_tkt_1 = cari_pemberitahuan_pickup(booking_code);
                                        }
                                    }
                                }
                                // Reached for bookings never stored before and for those just
                                // removed above.
                                if (cur_tkt_1.getCount() == 0) {
                                    banyak_pickup = banyak_pickup + 1;

                                    String service_type_id = a_tmpisipemberitahuan[1];
                                    String pu_ready_time = a_tmpisipemberitahuan[2];
                                    String pup_remark = a_tmpisipemberitahuan[3];
                                    String meet_name = a_tmpisipemberitahuan[4];
                                    String pup_address = a_tmpisipemberitahuan[5];
                                    String pup_phone = a_tmpisipemberitahuan[6];
                                    String mobilephone = a_tmpisipemberitahuan[7];
                                    String pup_city = a_tmpisipemberitahuan[8];
                                    String pup_postcode = a_tmpisipemberitahuan[9];
                                    String est_koli = a_tmpisipemberitahuan[10];
                                    String est_weight = a_tmpisipemberitahuan[11];
                                    String commodity = a_tmpisipemberitahuan[12];
                                    String pup_type = a_tmpisipemberitahuan[13];
                                    String payment_type = a_tmpisipemberitahuan[14];
                                    String pup_booking_time_before = a_tmpisipemberitahuan[15];
                                    String pup_booking_status = a_tmpisipemberitahuan[16];
                                    String datetime_assign = a_tmpisipemberitahuan[17];
                                    String pup_detail = "";
                                    try {
                                        pup_detail = a_tmpisipemberitahuan[18];
                                    } catch(Exception gp){

                                    }

			            String status_pickup_pemberitahuan = a_tmpisipemberitahuan[19];

                                    // Stores the read flag worked out above, so cancelled,
                                    // already-read or unsent pickups come in as read.
                                    q_insert_pb = "insert into t_pemberitahuan "
                                            + "(id_pemberitahuan,type_pemberitahuan,user_id,judul_pemberitahuan,isi_pemberitahuan,waktu_pemberitahuan_awal,waktu_pemberitahuan_akhir,is_pickup_read,user_updated,datetime_updated,status_pickup_pemberitahuan,send) "
                                            + "values (?,?,?,?,?,?,?,?,?,?,?,?);";
                                    db.execSQL(q_insert_pb, new Object[]{id_pemberitahuan, type_pemberitahuan, user_id,
                                            judul_pemberitahuan, isi_pemberitahuan, waktu_pemberitahuan_awal,
                                            waktu_pemberitahuan_akhir, item_is_pickup_read, user_updated,
                                            datetime_updated, status_pickup_pemberitahuan, send});

                                    //INSERTING INTO LIST PICKUP
                                    String q_del = "delete from t_list_pickup where pup_booking_no = ?";
                                    // List and detail rows for the booking are deleted first, so
                                    // the insert below holds only the server's current version.
                                    db.execSQL(q_del, new Object[]{booking_code});
                                    String q_del2 = "delete from t_list_pickup_detail where pup_booking_no = ?";
                                    db.execSQL(q_del2, new Object[]{booking_code});
                                    String q_ins_1 = "insert into t_list_pickup" +
                                            "(pup_booking_no , meet_name , pup_phone , pup_address , pup_type , pay_type , pup_time_before , " +
                                            "pup_booking_status , datetime_done , sign_image , geolong , geolat , datetime_assign , " +
                                            "pu_ready_time , service_type , mobilephone , commodity , status_pickup " +
                                            ") values (?,?,?,?,?,?,?,?,'','','','',?,?,?,?,?,?);";
                                    db.execSQL(q_ins_1, new Object[]{booking_code, meet_name, pup_phone, pup_address,
                                            pup_type, payment_type, pup_booking_time_before, pup_booking_status,
                                            datetime_assign, pu_ready_time, service_type_id, mobilephone, commodity,
                                            status_pickup_pemberitahuan});


                                    // Collected so the notification step after the loop can
                                    // process each pickup inserted in this poll.
                                    HashMap<String,String> map = new HashMap<String, String>();
                                    map.put("booking_code", booking_code);
                                    map.put("status", a_tmpisipemberitahuan[19]);
                                    map.put("send", send);
                                    map.put("is_pickup_read", item_is_pickup_read);
                                    arr_tempBookingCode.add(map);

                                    if(!pup_detail.equals("")){
                                        // Each detail_pickup element becomes one row, with each
                                        // value read by tag name; a missing tag becomes an empty
                                        // string.
                                        NodeList nList = XMLfromString(pup_detail).getElementsByTagName("detail_pickup");
                                        for (int temp = 0; temp < nList.getLength(); temp++) {
                                            Element theDetailPickup = (Element) nList.item(temp);

                                            //proses insert detail pickup ke t_list_pickup_detail
                                            String q_ins_2 = "insert into t_list_pickup_detail" +
                                                    "(pup_booking_no , awb , package_id , biaya , weight , pcs , " +
                                                    "pup_status , additional " +
                                                    ", cop_amount, no_package, cutoff_time " +
                                                    ") values (?,?,?,?,?,?,?,?,?,?,?);";
                                            // Values are bound in the order of the column list
                                            // above, which mixes text and numeric columns; binding
                                            // keeps quotes in the values from breaking the SQL.
                                            db.execSQL(q_ins_2, new Object[]{getValue(theDetailPickup, "pup_booking_no"),
                                                    getValue(theDetailPickup, "awb"), getValue(theDetailPickup, "package_id"),
                                                    getValue(theDetailPickup, "biaya"), getValue(theDetailPickup, "weight"),
                                                    getValue(theDetailPickup, "pcs"), getValue(theDetailPickup, "pup_status"),
                                                    getValue(theDetailPickup, "additional"), getValue(theDetailPickup, "cop_amount"),
                                                    getValue(theDetailPickup, "no_package"), getValue(theDetailPickup, "cutoff_time")});

                                            // Only detail rows that carry an AWB get a t_awb_asli
                                            // row.
                                            if (getValue(theDetailPickup, "awb") != "") {
                                                String q_i_asli = "insert into t_awb_asli " +
                                                        "(booking_no, awb) values (?, ?);";
                                                db.execSQL(q_i_asli, new Object[]{getValue(theDetailPickup, "pup_booking_no"),
                                                        getValue(theDetailPickup, "awb")});
                                            }
                                        }

                                    }
                                }
                                // end of process pickup
                            }
                        }
                    }
                }

                // The id is doubled once per poll that brings new pickups, so each batch gets its
                // own notification id. That id is saved with each new booking below.
                if(banyak_pickup > 0) {
                    MSGID_PICKUP = MSGID_PICKUP + MSGID_PICKUP;
                    for (int z = 0; z < arr_tempBookingCode.size(); z++) {
                        String s1 = "";
                        String c_date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
                        String c_is_read = "N";
                        // Pickups already read do not count toward the notification number or the
                        // badge.
                        if (arr_tempBookingCode.get(z).get("is_pickup_read").equals("Y")) {
                            c_is_read = "Y";
                            banyak_pickup = banyak_pickup - 1;
                        }
                        // A booking seen for the first time gets a t_notification row with the
                        // current batch id. A booking already present is changed only when its
                        // status is cancelled.
                        Cursor cur_notif = db.rawQuery("SELECT * FROM t_notification where booking_code = ?", new String[]{arr_tempBookingCode.get(z).get("booking_code")});
                        cur_notif.moveToFirst();
                        if (cur_notif.getCount() == 0) {
                            s1 = "insert into t_notification" +
                                    "(message_id, booking_code, is_booking_code_read, datetime_updated) values (?, ?, ?, ?);";
                            db.execSQL(s1, new Object[]{String.valueOf(MSGID_PICKUP),
                                    arr_tempBookingCode.get(z).get("booking_code"), c_is_read, c_date});
                        } else {
                            // A cancellation marks the booking as read. The batch notification is
                            // then cancelled once no unread booking shares its message id.
                            if (arr_tempBookingCode.get(z).get("status").equals("cancelled")) {
                                s1 = "update t_notification " +
                                        " set is_booking_code_read = 'Y' " +
                                        " where booking_code = ?";

                                db.execSQL(s1, new Object[]{arr_tempBookingCode.get(z).get("booking_code")});
                                Cursor cursub = db.rawQuery("SELECT * FROM t_notification where booking_code = ?", new String[]{arr_tempBookingCode.get(z).get("booking_code")});
                                cursub.moveToFirst();
                                if (cursub.getCount() > 0) {
                                    String msg_id = cursub.getString(cur_notif.getColumnIndex("message_id"));
                                    Cursor cur_notif2 = db.rawQuery("SELECT * FROM t_notification where message_id = ? and is_booking_code_read = 'N'", new String[]{msg_id});
                                    cur_notif2.moveToFirst();
                                    if (cur_notif2.getCount() == 0) {
                                        cancelNotification(getApplicationContext(), Integer.parseInt(msg_id));
                                    }
                                }
                            }
                        }
                    }

                    // After read pickups are subtracted, a positive count shows the notification
                    // and the badge, and zero hides the badge.
                    if (banyak_pickup > 0) {
                        kasih_notifikasi(MSGID_PICKUP, "Ada permintaan pickup baru untuk anda", "Pickup Notification", banyak_pickup);

                        // Slides the badge in from 100 px to the left with a one-second bounce.
                        TranslateAnimation animation = new TranslateAnimation(-100, 0, 0, 0);
                        animation.setInterpolator(new BounceInterpolator());
                        animation.setDuration(1000);

                        check_badge(banyak_pickup);
                        MainMenu.badgePickupNotif.show(animation);

                    } else if (banyak_pickup == 0) {
                        MainMenu.badgePickupNotif.hide();
                    }

                    // Refreshes an open notice screen so it shows the pickups just stored.
                    if (pemberithuan_form_is_active) {
                        if (context_pemberitahuan != null) {
                            context_pemberitahuan.refresh_pemberitahuan();
                        }
                    }
                }

                // Raised on every poll while unread current messages exist; the fixed id makes it
                // replace itself rather than stack.
                Cursor cur_pm_broadcast = select_pemberitahuan_broadcast();
                if (cur_pm_broadcast.getCount() > 0) {
                    kasih_notifikasi_3(MSGID_BERITAHU, "Ada pesan untuk anda", "Message Notification", cur_pm_broadcast.getCount());
                }


                // Reminders for pickup records due soon; see select_delivery_pickup for the time
                // window.
                Cursor cur_delivery_pickup = select_delivery_pickup();
                if (cur_delivery_pickup.getCount() > 0) {
                    String s_awb;
                    cur_delivery_pickup.moveToFirst();

                    while (!cur_delivery_pickup.isAfterLast()) {
                        try {
                            String s_beda = cur_delivery_pickup.getString(cur_delivery_pickup.getColumnIndex("beda"));
                            // Only 1 to 60 minutes ahead; a due time reached exactly, at 0, gets
                            // no reminder.
                            if (Integer.parseInt(s_beda) > 0 && Integer.parseInt(s_beda) <= 60) {
                                s_awb = cur_delivery_pickup.getString(cur_delivery_pickup.getColumnIndex("awb"));

                                // Skips the booking that is open on the current screen.
                                if (!s_awb.equals(awb_dr_temp)) {
                                    int finalInt;
                                    // The notification id is built from the last seven characters
                                    // (or fewer) reduced to digits. Example: PU1234567 gives
                                    // 1234567. Each booking keeps its own reminder id, so later
                                    // reminders replace earlier ones. With no digits, parseInt
                                    // throws and this reminder is skipped.
                                    int i_pos = Math.max(0, s_awb.length() - 7);
                                    try {
                                        String y = s_awb.substring(i_pos, s_awb.length());
                                        y = stripNonDigits(y);
                                        finalInt = Integer.parseInt(y);
                                        String s_type = cur_delivery_pickup.getString(cur_delivery_pickup.getColumnIndex("type_record"));
                                        kasih_notifikasi_2(finalInt, "Pickup untuk booking " + s_awb + " siap diambil dalam waktu " + s_beda + " menit", "Pickup Ready Notification", 1, s_awb, s_type);
                                    } catch (Exception ex) {
                                    }

                                }

                            }
                        } catch (Exception gs_1) {

                        }
                        cur_delivery_pickup.moveToNext();
                    }

                }
            } catch (Exception p){
            }
            start_timer_notif(true, "pickup_notif");

        }
    }

    /**
     * Unread PICKUP and PICKUP_IRX notices for the logged-in user whose display window contains
     * the local time now, newest first. The window bounds are compared as text, so they must be
     * stored in the same yyyy-MM-dd HH:MM:SS form SQLite's datetime produces.
     */
    static Cursor select_pemberitahuan(){
        String sw = "SELECT * FROM t_pemberitahuan " +
                " where datetime('now', 'localtime') between waktu_pemberitahuan_awal and waktu_pemberitahuan_akhir " +
                " and user_id = ?" +
                " and (type_pemberitahuan = 'PICKUP' or type_pemberitahuan = 'PICKUP_IRX')" +
                " and is_pickup_read = 'N'" +
                " order by datetime_updated desc;";

        Cursor cur = db.rawQuery(sw, new String[]{user_id_login});
        return cur;
    }

    /**
     * Only bk_code is used in the query.
     */
    static  Cursor cari_notifikasi(String bk_code, String ido){
        String sw = "SELECT * FROM t_notification where booking_code = ?";

        Cursor cur = db.rawQuery(sw, new String[]{bk_code});
        return cur;

    }

    /**
     * Exact match on id_pemberitahuan, used to insert each broadcast or personal notice only once.
     */
    static  Cursor cari_pemberitahuan_broadcast(String id_pemberitahuan){
        String sw = "SELECT * FROM t_pemberitahuan " +
                "where id_pemberitahuan = ?";

        Cursor cur = db.rawQuery(sw, new String[]{id_pemberitahuan});
        return cur;
    }

    /**
     * Unread broadcasts, plus personal notices addressed to the logged-in user, whose display
     * window contains now. The poll raises the message notification with this count.
     */
    static Cursor  select_pemberitahuan_broadcast(){
        String sw = "SELECT * FROM t_pemberitahuan " +
                " where datetime('now', 'localtime') between waktu_pemberitahuan_awal and waktu_pemberitahuan_akhir " +
                " and (type_pemberitahuan = 'BROADCAST' or (user_id = ? and type_pemberitahuan = 'PEMBERITAHUAN'))" +
                " and is_pickup_read = 'N'" +
                " order by datetime_updated desc;";

        Cursor cur = db.rawQuery(sw, new String[]{user_id_login});
        return cur;
    }

    /**
     * Substring match, so any notice whose body contains the code is returned.
     */
    static Cursor  cari_pemberitahuan_pickup(String booking_code){
        String sw = "SELECT * FROM t_pemberitahuan " +
                "where isi_pemberitahuan like ?";

        Cursor cur = db.rawQuery(sw, new String[]{"%" + booking_code + "%"});
        return cur;
    }

    /**
     * Pickup records whose due time (formated_tracking_date joined to tracking_time as stored)
     * falls within the next 60 minutes. beda is the whole minutes until that time, truncated by
     * integer division, and only multiples of 5 pass. With a poll each minute, reminders appear at
     * 60, 55, ... 5 minutes. Example: due in 30 minutes passes, while due in 32 minutes is
     * filtered out.
     */
    private Cursor  select_delivery_pickup(){
        String sw = "SELECT awb,  type_record, round((CAST(strftime('%s', datetime(formated_tracking_date || tracking_time)) as integer) - CAST(strftime('%s', datetime('now', 'localtime')) as integer))/(60), 0) as beda" +
                        " FROM t_delivery_record where (type_record = 'PICKUP' or type_record = 'PICKUP_IRX') and datetime('now', 'localtime') between datetime(formated_tracking_date || tracking_time, '-60 minutes') and datetime(formated_tracking_date || tracking_time) and beda % 5 = 0 order by beda asc";
        Cursor cur = db.rawQuery(sw, null);
        return cur;
    }

    public class checkUpdatedDataUserSilentlyAsync extends AsyncTask<String, Void, String> {

        String hasil_x = "";


        @Override
        protected String doInBackground(String... params) {
            if (is_NetworkAvailable()) {
                List<String> mdata = new ArrayList<String>();
                mdata.add(user_id_login);
                mdata.add("USERDATA");
                hasil_x = post_siera_service("pemberitahuan", mdata);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String no_parameters) {
            // URL-decoded before testing, so + in the reply turns into a space.
            hasil_x = StringDecode(hasil_x);
            String ws="0";
            try {
                if (hasil_x.contains("SUCCESS")) {
                    String[] droot = hasil_x.split("@@@@");
                    ws = droot[1];
                }

                Intent intent = new Intent("USERDATA_RECEIVER");
                intent.putExtra("deposit", ws);
                sendBroadcast(intent);
            } catch (Exception xu){
            }
        }
    }

    /**
     * Sends the user id, booking_no and the language to set_pickupsms, storing the reply in
     * hasil_setpickupsms.
     */
    public class set_pickupsms extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            hasil_setpickupsms = "";
            if (is_NetworkAvailable()) {
                List<String> mydata = new ArrayList<String>();
                mydata.add(user_id_login);
                mydata.add(booking_no);
                mydata.add(bahasa);
                hasil_setpickupsms = post_siera_service("set_pickupsms", mydata);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String no_parameters) {
        }
    }

    /**
     * Removes finished records from days other than today. Rows whose flag_send is not N have
     * their files deleted first, then the rows; file deletion runs only with storage permission,
     * while row deletion always runs. tracking_date is compared as text with today's yyyy-MM-dd,
     * so any other value counts as old.
     */
    public void bersihkan_data_lama() {
        // delete old data before today, except what is still waiting to be sent
        // delete all signature delivered file in sdcard if exist

        Date c = new Date();
        // Today's date in the device's default locale, the same form the outbox rows are compared
        // against.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String formattedDate = df.format(c);
        String targetPath = dataPath_image;
        File targetDirectory = new File(targetPath);
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            try {
                Cursor cu = db.rawQuery("SELECT * FROM t_sudah_diterima where tracking_date <> '" + formattedDate + "' and flag_send <> 'N'", null);
                if (cu.getCount() > 0) {
                    cu.moveToFirst();
                    while (!cu.isAfterLast()) {
                        // A null file name makes the File constructor throw, and the catch below
                        // ends the scan of this table.
                        String qwww = cu.getString(cu.getColumnIndex("signature_filename"));
                        File fileTmp = new File(targetDirectory, qwww);

                        if (fileTmp.exists()) {
                            boolean deleted = fileTmp.delete();
                        }


                        String qsss = cu.getString(cu.getColumnIndex("photo_filename"));
                        File fileT = new File(targetDirectory, qsss);

                        if (fileT.exists()) {
                            boolean deleted = fileT.delete();
                        }

                        cu.moveToNext();
                    }

                }
            } catch (Exception mss) {
                mss.printStackTrace();
            }
            try {
                Cursor cu = db.rawQuery("SELECT * FROM t_gagal_diterima where tracking_date <> '" + formattedDate + "' and flag_send <> 'N'", null);
                if (cu.getCount() > 0) {
                    cu.moveToFirst();
                    while (!cu.isAfterLast()) {
                        String qwww = cu.getString(cu.getColumnIndex("sign_filename"));
                        File fileTmp = new File(targetDirectory, qwww);

                        if (fileTmp.exists()) {
                            boolean deleted = fileTmp.delete();
                        }


                        String qsss = cu.getString(cu.getColumnIndex("photo_filename"));
                        File fileT = new File(targetDirectory, qsss);

                        if (fileT.exists()) {
                            boolean deleted = fileT.delete();
                        }

                        cu.moveToNext();
                    }

                }

            } catch (Exception mss) {
                mss.printStackTrace();
            }
            try {
                Cursor cu = db.rawQuery("SELECT * FROM t_pickup_fail where tracking_date <> '" + formattedDate + "' and flag_send <> 'N'", null);
                if (cu.getCount() > 0) {
                    cu.moveToFirst();
                    while (!cu.isAfterLast()) {
                        String qwww = cu.getString(cu.getColumnIndex("signature_filename"));
                        File fileTmp = new File(targetDirectory, qwww);

                        if (fileTmp.exists()) {
                            boolean deleted = fileTmp.delete();
                        }
                        cu.moveToNext();
                    }

                }
            } catch (Exception mss) {
                mss.printStackTrace();
            }

        }

        // Three tables are cleared under one catch, and t_signature_delivered keeps only rows
        // marked today. t_pickup_fail is cleared outside it, so an SQL error there reaches the
        // caller.
        try {

            String q_delete = "delete from t_sudah_diterima "
                    + "where tracking_date <> '" + formattedDate + "' and flag_send <> 'N'";
            db.execSQL(q_delete);

            String q_delete2 = "delete from t_gagal_diterima "
                    + "where tracking_date <> '" + formattedDate + "' and flag_send <> 'N'";
            db.execSQL(q_delete2);

            String q_delete3 = "delete from t_handover_outlet "
                    + "where tracking_date <> '" + formattedDate + "' and flag_send <> 'N'";
            db.execSQL(q_delete3);

            String q_delete4 = "delete from t_signature_delivered "
                    + "where datetime_updated <> '" + formattedDate + "'";
            db.execSQL(q_delete4);

        } catch (SQLException e) {
        }

        String q_delete5 = "delete from t_pickup_fail "
                + "where tracking_date <> '" + formattedDate + "' and flag_send <> 'N'";
        db.execSQL(q_delete5);
    }

    /**
     * Stores the courier's station and kecamatan once per day. If a row for today's date already
     * exists nothing is written, so the values first stored that day are kept.
     */
    public void catat_lokasi_kurir() {
        Date c = new Date();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String formattedDate = df.format(c);

        Cursor cu = db.rawQuery("SELECT * FROM t_my_loc_station where job_date='" + formattedDate + "'", null);
        if (cu.getCount() == 0) {
            String qqq = "insert into t_my_loc_station (job_date, station_kurir, kecamatan_kurir) values (?,?,?)";
            db.execSQL(qqq, new Object[]{formattedDate, station_kurir, kecamatan_kurir});
        }
    }

    /**
     * Deletes today's t_my_loc_station row only when every delivery record dated today is
     * finished. Pickups of either kind need a type_record of _SUCCESS or _FAILED, and deliveries
     * need a row in t_gagal_diterima or t_sudah_diterima. A single unfinished record keeps the
     * station row.
     */
    public void update_job_is_done() {
        Date c = new Date();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String formattedDate = df.format(c);

        Cursor cur = db.rawQuery("SELECT * FROM t_my_loc_station where job_date='" + formattedDate + "'", null);
        if (cur.getCount() > 0) {
            // rekonsiliasi data belum terupload
            Boolean can_hapus_lokasi = true;
            Cursor cursub = db.rawQuery("SELECT * FROM t_delivery_record where formated_tracking_date='" + formattedDate + "' order by order_status asc, awb asc;", null);
            while (cursub.moveToNext()) {
                String awb  = cursub.getString(cursub.getColumnIndex("awb"));
                String tipe  = cursub.getString(cursub.getColumnIndex("type_record"));
                Boolean ok_pass = false;
                // PICKUP_IRX is tested before PICKUP, because contains("PICKUP") also matches the
                // IRX types.
                if(tipe.contains("PICKUP_IRX")){
                    //PICKUP IRREGULER HANDLING
                    if(tipe.equals("PICKUP_IRX_SUCCESS")) {
                        ok_pass = true;
                    }else if(tipe.equals("PICKUP_IRX_FAILED")){
                        ok_pass = true;
                    }
                }else {
                    if(tipe.contains("PICKUP")){
                        //PICKUP HANDLING
                        if(tipe.equals("PICKUP_SUCCESS")) {
                            ok_pass = true;
                        }else if(tipe.equals("PICKUP_FAILED")){
                            ok_pass = true;
                        }
                    }else {
                        //DELIVERY HANDLING
                        Cursor curgagal = db.rawQuery("SELECT * FROM t_gagal_diterima where awb=?;", new String[]{awb});
                        if (curgagal.getCount() > 0) {
                            ok_pass = true;
                        }
                        Cursor curberhasil = db.rawQuery("SELECT * FROM t_sudah_diterima where awb=?;", new String[]{awb});
                        if (curberhasil.getCount() > 0) {
                            ok_pass = true;
                        }
                    }

                }

                if (ok_pass == false) {
                    can_hapus_lokasi = false;
                }
            }

            if (can_hapus_lokasi == true) {
                String q = "delete from t_my_loc_station where job_date = '" + formattedDate + "'";
                db.execSQL(q);
            }
        }
    }


    //INNER CLASS
    public static class adapter_awb_list extends BaseAdapter {

        private final Context context;
        private final ArrayList<HashMap<String, String>> values;
        private final String show_field;
        private final String getlayout;


        /**
         * Each map in values must have formatted_awb, consignee_address, recipient_name,
         * cod_value, univ_awb, ada_mps and awb, and layout 0 also needs commitment_date and
         * service_type_id. A show_field of awb (any case) shows the AWB text, and anything else
         * shows the address. A getlayout of 0 uses row_delivery_record, and any other value uses
         * row_pengiriman_awb.
         */
        public adapter_awb_list(Context context, ArrayList<HashMap<String, String>> values, String show_field,String getlayout) {
            super();
            this.context = context;
            this.values = values;
            this.show_field = show_field;
            this.getlayout = getlayout;

        }

        /**
         * Inflates a new row on every call; convertView is not reused. The background comes from
         * the row's current t_delivery_record data. For AWB rows, ANBA, SUTE and HOO each have a
         * set color, with SUTE and HOO sharing one, and every other status gets a third.
         * PICKUP_SUCCESS uses the SUTE color and PICKUP_FAILED the other-status color, while any
         * other type keeps the starting color.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            String awb_new = values.get(position).get("formatted_awb");
            String consignee_address = values.get(position).get("consignee_address");
            String recipient_name = values.get(position).get("recipient_name");
            String cod_value = values.get(position).get("cod_value");
            String univ_awb = values.get(position).get("univ_awb");

            LayoutInflater inflater;

            // 1. Create inflater
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View rowView;

            if(getlayout.equals("0")) {
                // 2. Get rowView from inflater
                rowView = inflater.inflate(R.layout.row_delivery_record, parent, false);
                TextView txtawb = (TextView) rowView.findViewById(R.id.lbawb);
                TextView txtaddress = (TextView) rowView.findViewById(R.id.lbaddress);
                txtaddress.setText(consignee_address);
                txtawb.setText(awb_new);
                txtawb.setVisibility(View.GONE);
                txtaddress.setVisibility(View.GONE);
                if (show_field.toLowerCase().equals("awb")) {
                    txtawb.setVisibility(View.VISIBLE);
                } else {
                    txtaddress.setVisibility(View.VISIBLE);
                }
                TextView ada_mps = (TextView) rowView.findViewById(R.id.lbmps);
                if (values.get(position).get("ada_mps").equals("Y")) {
                    ada_mps.setText("MPS");
                } else {
                    ada_mps.setText("");
                }

                LinearLayout univAWBLayout = (LinearLayout) rowView.findViewById(R.id.layout_univ_awb);
                TextView textUnivAWB = (TextView) rowView.findViewById(R.id.text_univ_awb);

                if (!univ_awb.isEmpty()) {
                    univAWBLayout.setVisibility(View.VISIBLE);
                    textUnivAWB.setText(univ_awb);
                }

                // Defaults used when the AWB is not in the table, which gives the ANBA color.
                String t_status = "ANBA";
                String r_ctype = "AWB";



                String comm_date = values.get(position).get("commitment_date");
                String service_name = values.get(position).get("service_type_id");
                TextView txt_comm_date = (TextView) rowView.findViewById(R.id.lbcommitment_date);
                txt_comm_date.setText(comm_date);
                TextView txt_service = (TextView) rowView.findViewById(R.id.lbservice);
                txt_service.setText(service_name);


                int color = Color.parseColor("#ffffff");
                try {
                    Cursor cur_tkt_1 = db.rawQuery("SELECT * FROM t_delivery_record where awb=?", new String[]{values.get(position).get("awb")});

                    if (cur_tkt_1 != null) {
                        if (cur_tkt_1.getCount() > 0) {
                            cur_tkt_1.moveToFirst();
                            t_status = cur_tkt_1.getString(cur_tkt_1.getColumnIndex("last_tracking"));
                            r_ctype = cur_tkt_1.getString(cur_tkt_1.getColumnIndex("type_record"));
                        }
                    }

                } catch (Exception cx) {
                    cx.printStackTrace();
                }


                if(r_ctype.equals("AWB")) {
                    if (t_status.equals("ANBA")) {
                        color = Color.parseColor("#FFFFFF");
                    } else if (t_status.equals("SUTE")) {
                        color = Color.parseColor("#3EB308");
                    } else if (t_status.equals("HOO")) {
                        color = Color.parseColor("#3EB308");
                    } else {
                        color = Color.parseColor("#B32708");
                    }
                }else if (r_ctype.equals("PICKUP_SUCCESS")) {
                    color = Color.parseColor("#3EB308");
                } else if (r_ctype.equals("PICKUP_FAILED")) {
                    color = Color.parseColor("#B32708");
                    // Only layout 0 sets this shared flag, and it is not cleared for other rows.
                    btnHide = "hide";
                }
                LinearLayout layout = rowView.findViewById(R.id.linear_row);
                layout.setBackgroundColor(color);
            } else {
                // 2. Get rowView from inflater
                rowView = inflater.inflate(R.layout.row_pengiriman_awb, parent, false);
                TextView txtawb = (TextView) rowView.findViewById(R.id.lbawb);
                TextView txtaddress = (TextView) rowView.findViewById(R.id.lbaddress);
                // With an empty recipient name nothing is filled in, and the row shows the
                // layout's own defaults.
                if (!recipient_name.isEmpty()) {
                    if (!cod_value.equals("0")){
                        // A cod_value other than 0 adds a COD marker, for example 1234 5678 - COD
                        // - name.
                        txtawb.setText(awb_new+" - COD - "+recipient_name);
                    } else {
                        txtawb.setText(awb_new + " - " + recipient_name);
                    }
                    txtawb.setVisibility(View.GONE);
                    txtaddress.setVisibility(View.GONE);
                    if (show_field.toLowerCase().equals("awb")) {
                        txtawb.setVisibility(View.VISIBLE);
                    } else {
                        txtaddress.setVisibility(View.VISIBLE);
                    }
                    TextView ada_mps = (TextView) rowView.findViewById(R.id.lbmps);
                    if (values.get(position).get("ada_mps").equals("Y")) {
                        ada_mps.setText("MPS");
                    } else {
                        ada_mps.setText("");
                    }

                    LinearLayout univAWBLayout = (LinearLayout) rowView.findViewById(R.id.layout_univ_awb);
                    TextView textUnivAWB = (TextView) rowView.findViewById(R.id.text_univ_awb);

                    if (!univ_awb.isEmpty()) {
                        univAWBLayout.setVisibility(View.VISIBLE);
                        textUnivAWB.setText(univ_awb);
                    }


                    String t_status = "ANBA";
                    String r_ctype = "AWB";


                    int color = Color.parseColor("#ffffff");
                    // Unlike layout 0, this query has no catch, so an error here reaches the list.
                    Cursor cur_tkt_1 = db.rawQuery("SELECT * FROM t_delivery_record where awb=?", new String[]{values.get(position).get("awb")});

                    if (cur_tkt_1.getCount() > 0) {
                        cur_tkt_1.moveToFirst();
                        t_status = cur_tkt_1.getString(cur_tkt_1.getColumnIndex("last_tracking"));
                        r_ctype =  cur_tkt_1.getString(cur_tkt_1.getColumnIndex("type_record"));
                    }


                    if(r_ctype.equals("AWB")) {
                        if (t_status.equals("ANBA")) {
                            color = Color.parseColor("#FFFFFF");
                        } else if (t_status.equals("SUTE")) {
                            color = Color.parseColor("#3EB308");
                        } else if (t_status.equals("HOO")) {
                            color = Color.parseColor("#3EB308");
                        } else {
                            color = Color.parseColor("#B32708");
                        }
                    } else if (r_ctype.equals("PICKUP_SUCCESS")) {
                        color = Color.parseColor("#3EB308");
                    } else if (r_ctype.equals("PICKUP_FAILED")) {
                        color = Color.parseColor("#B32708");
                    }

                    LinearLayout layout = rowView.findViewById(R.id.linear_row);
                    layout.setBackgroundColor(color);
                }
            }

            // 5. return rowView
            return rowView;
        }

        @Override
        public int getCount() {
            return values.size();
        }

        @Override
        public Object getItem(int position) {
            return values.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    /**
     * Renders notice rows from maps with judul_pemberitahuan, waktu_istilah, waktu_istilah2,
     * type_pemberitahuan, is_pickup_read and isi_pemberitahuan. Pickup rows also need
     * status_pickup_pemberitahuan.
     */
    public class adapter_berita_list extends BaseAdapter {
        private final Context context;
        private final ArrayList<HashMap<String, String>> values;

        public adapter_berita_list(Context context, ArrayList<HashMap<String, String>> values) {
            super();
            this.context = context;
            this.values = values;
        }

        /**
         * For PICKUP and PICKUP_IRX, the title becomes the booking code, the body shows the type,
         * ready time, address and money from the detail rows, and the title background is set by
         * status (done, cancelled or failed each get one color). Other notices show their raw
         * text. Either kind shows a new-message icon while unread.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater;

            // 1. Create inflater
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View rowView;


            rowView = inflater.inflate(R.layout.layout_list_pemberitahuan, parent, false);

            TextView b_judul = (TextView) rowView.findViewById(R.id.b_judul);
            b_judul.setText(values.get(position).get("judul_pemberitahuan"));

            TextView b_waktu = (TextView) rowView.findViewById(R.id.b_waktu);
            b_waktu.setText(values.get(position).get("waktu_istilah"));

            TextView b_waktu2 = (TextView) rowView.findViewById(R.id.b_waktu2);
            b_waktu2.setText(values.get(position).get("waktu_istilah2"));

            TextView b_isi = (TextView) rowView.findViewById(R.id.b_isi_berita);

            if(values.get(position).get("type_pemberitahuan").equals("PICKUP") || values.get(position).get("type_pemberitahuan").equals("PICKUP_IRX")) {
                if (values.get(position).get("is_pickup_read").equals("N")) {
                   b_waktu.setCompoundDrawablesWithIntrinsicBounds (R.drawable.new_message, 0, 0, 0);
                }else {
                    b_waktu.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
                // Split without a limit, so trailing empty parts are dropped. If fewer than 15
                // parts remain, the catch below shows the raw body instead.
                String[] a_tmpisipemberitahuan = values.get(position).get("isi_pemberitahuan").split("XXXSPLITXXX");

                String strawb = "";
                try {
                    String booking_code = a_tmpisipemberitahuan[0];
                    strawb = booking_code;
                    String pup_type = a_tmpisipemberitahuan[1];
                    String pu_ready_time = a_tmpisipemberitahuan[2];
                    String pup_address = a_tmpisipemberitahuan[5];
                    String payment_type = a_tmpisipemberitahuan[14];

                    String isiteks = pup_type;
                    if(values.get(position).get("status_pickup_pemberitahuan").toLowerCase().equals("done")){
                        b_judul.setBackgroundColor(Color.parseColor("#50c370"));
                    }else if(values.get(position).get("status_pickup_pemberitahuan").toLowerCase().equals("cancelled")) {
                        b_judul.setBackgroundColor(Color.parseColor("#de8821"));
                    }else if(values.get(position).get("status_pickup_pemberitahuan").toLowerCase().equals("failed")){
                        b_judul.setBackgroundColor(Color.parseColor("#f7494e"));
                    }

                    // Sums fee and COP amount over every detail row of this booking.
                    String q = "select sum(biaya) as biaya, sum(cop_amount) as cop_amount from t_list_pickup_detail where pup_booking_no = ?";
                    Cursor curP = db.rawQuery(q, new String[]{booking_code});
                    curP.moveToFirst();
		    double cop_amount = 0;
                    double total_biaya = 0;
		    cop_amount = curP.getDouble(curP.getColumnIndex("cop_amount"));
                    total_biaya = curP.getDouble(curP.getColumnIndex("biaya"));
                    // Groups digits by three with the locale's separator. Example: 1500000 gives
                    // 1,500,000 in an English locale.
                    DecimalFormat decimalFormat = new DecimalFormat("####,###,###");
		    String tmpbiaya = decimalFormat.format(total_biaya);
                    // Cash bookings show the fee total; any other payment type shows the COP
                    // amount only when it is above zero.
                    if(payment_type.toLowerCase().equals("cash")){
                    	isiteks += " / PUP Cash / Rp. "+ tmpbiaya;
                    }else{
		            if(cop_amount > 0) {
				isiteks += " / COP / Rp. "+ decimalFormat.format(cop_amount);
		            }
		    }

                    Spanned cctot = Html.fromHtml("Jenis Paket : <strong><font color='red'>" + isiteks + "</font></strong>" +
                            "<br>Waktu Pengambilan : <strong><font color='blue'>" + pu_ready_time + "</font></strong>" +
			                "<br>Alamat : <strong><font color='black'>" + pup_address + "</font></strong>"
                    );

                    b_isi.setText(cctot);

		    // Adds the pickup status after the time label, such as the time text followed by -
		    // done.
		    String tmpt = values.get(position).get("waktu_istilah");
		    tmpt += " - "+values.get(position).get("status_pickup_pemberitahuan");
		    b_waktu.setText(tmpt);
                }catch (Exception gs){
                    b_isi.setText(values.get(position).get("isi_pemberitahuan"));
                }
                b_judul.setText(strawb);
            }else {
                b_waktu.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                if (values.get(position).get("is_pickup_read").equals("N")) {
                    b_waktu.setCompoundDrawablesWithIntrinsicBounds(R.drawable.new_message, 0, 0, 0);
                } else {
                    b_waktu.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
                b_isi.setText(values.get(position).get("isi_pemberitahuan"));
            }


            // 5. return rowView
            return rowView;
        }

        @Override
        public int getCount() {
            return values.size();
        }

        @Override
        public Object getItem(int position) {
            return values.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    /**
     * Two-column rows from the keys nama_trip and jml_trip.
     */
    public class adapter_riwayat extends BaseAdapter {

        private final Context context;
        private final ArrayList<HashMap<String, String>> values;

        public adapter_riwayat(Context context, ArrayList<HashMap<String, String>> values) {
            super();
            this.context = context;
            this.values = values;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater;

            // 1. Create inflater
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View rowView;

            // 2. Get rowView from inflater
            rowView = inflater.inflate(R.layout.row_riwayat, parent, false);
            TextView txtname = (TextView) rowView.findViewById(R.id.lbname);
            txtname.setText(values.get(position).get("nama_trip"));
            TextView txttrip = (TextView) rowView.findViewById(R.id.lbtrip);
            txttrip.setText(values.get(position).get("jml_trip"));


            // 5. return rowView
            return rowView;
        }

        @Override
        public int getCount() {
            return values.size();
        }

        @Override
        public Object getItem(int position) {
            return values.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    /**
     * Detail rows from tracking_date2, tracking_time2, recipient, address, isstatus and nilai. A
     * blank status shows zero stars and the generic icon. Otherwise nilai 1 to 5 picks the star
     * image (any other value keeps the layout's default), and DITERIMA, GAGAL or PICKUP picks the
     * status icon.
     */
    public class adapter_riwayat_detail extends BaseAdapter {

        private final Context context;
        private final ArrayList<HashMap<String, String>> values;

        public adapter_riwayat_detail(Context context, ArrayList<HashMap<String, String>> values) {
            super();
            this.context = context;
            this.values = values;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater;

            // 1. Create inflater
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View rowView;

            // 2. Get rowView from inflater
            rowView = inflater.inflate(R.layout.row_riwayat_detail, parent, false);
            TextView txtdate = (TextView) rowView.findViewById(R.id.b_waktu);
            txtdate.setText(values.get(position).get("tracking_date2"));
            TextView txttime = (TextView) rowView.findViewById(R.id.b_waktu2);
            txttime.setText(values.get(position).get("tracking_time2"));
            TextView txtpenerima = (TextView) rowView.findViewById(R.id.lbPenerima);
            txtpenerima.setText(values.get(position).get("recipient"));
            TextView txtadx = (TextView) rowView.findViewById(R.id.lbAddress);
            txtadx.setText(values.get(position).get("address"));

            TextView txtstatus = (TextView) rowView.findViewById(R.id.isStatus);
            txtstatus.setText(values.get(position).get("isstatus"));

            ImageView txtRate = (ImageView) rowView.findViewById(R.id.bintang);
            ImageView statusimge = (ImageView) rowView.findViewById(R.id.imgstatus);

            if(values.get(position).get("isstatus").trim().equals("")) {
                txtRate.setImageResource(R.drawable.star0);
                statusimge.setImageResource(R.drawable.isstatus);

            }else {
                if (values.get(position).get("nilai").equals("1")) {
                    txtRate.setImageResource(R.drawable.star1);
                } else if (values.get(position).get("nilai").equals("2")) {
                    txtRate.setImageResource(R.drawable.star2);
                } else if (values.get(position).get("nilai").equals("3")) {
                    txtRate.setImageResource(R.drawable.star3);
                } else if (values.get(position).get("nilai").equals("4")) {
                    txtRate.setImageResource(R.drawable.star4);
                } else if (values.get(position).get("nilai").equals("5")) {
                    txtRate.setImageResource(R.drawable.star5);
                }

                if (values.get(position).get("isstatus").equals("DITERIMA")) {
                    statusimge.setImageResource(R.drawable.isditerima);
                } else if (values.get(position).get("isstatus").equals("GAGAL")) {
                    statusimge.setImageResource(R.drawable.isgagal);
                } else if (values.get(position).get("isstatus").equals("PICKUP")) {
                    statusimge.setImageResource(R.drawable.ispickup);
                } else {
                    statusimge.setImageResource(R.drawable.isstatus);
                }
            }


            // 5. return rowView
            return rowView;
        }

        @Override
        public int getCount() {
            return values.size();
        }

        @Override
        public Object getItem(int position) {
            return values.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }


    /**
     * Uploads the outbox on its own thread, in a fixed order: delivered, failed, outlet handover,
     * failed pickups, then the image files. Each row is posted separately and the dialog shows
     * each reply. Delivered, failed and handover rows are marked sent on any reply without Error
     * Sending Data, while failed pickups are marked sent only when the reply contains tersimpan.
     * Finally the dialog is dismissed, and a toast appears when the last reply contains tersimpan.
     */
    class send_data_pengiriman implements Runnable {
        public void run() {
            is_sending_data_tertunda = true;

            // Without a network nothing is sent, and MsgBoxLocal posts the message dialog to the
            // handler thread.
            if (!is_NetworkAvailable()) {
                is_sending_data_tertunda = false;
                bar_module.dismiss();
                MsgBoxLocal("Info", LANG.no_connection);
                return;
            }
            ubah_clicked = false;
            String last_hasil = "";

            Cursor cursdh_data_tertunda = db.rawQuery("SELECT * FROM t_sudah_diterima where flag_send='N'", null);
            if (cursdh_data_tertunda.getCount() > 0) {
                cursdh_data_tertunda.moveToFirst();
                while (!cursdh_data_tertunda.isAfterLast()) {
                    String copy_awb = cursdh_data_tertunda.getString(cursdh_data_tertunda.getColumnIndex("awb"));
                    String copy_nama_penerima = cursdh_data_tertunda.getString(cursdh_data_tertunda.getColumnIndex("nama_penerima"));
                    String copy_id_penerima = cursdh_data_tertunda.getString(cursdh_data_tertunda.getColumnIndex("id_penerima"));
                    String copy_jenis_id_penerima = cursdh_data_tertunda.getString(cursdh_data_tertunda.getColumnIndex("jenis_id_penerima"));
                    String copy_tracking_date = cursdh_data_tertunda.getString(cursdh_data_tertunda.getColumnIndex("tracking_date"));
                    String copy_tracking_time = cursdh_data_tertunda.getString(cursdh_data_tertunda.getColumnIndex("tracking_time"));
                    String copy_signature_filename = cursdh_data_tertunda.getString(cursdh_data_tertunda.getColumnIndex("signature_filename"));
                    String copy_photo_filename = cursdh_data_tertunda.getString(cursdh_data_tertunda.getColumnIndex("photo_filename"));
                    String copy_komentar = cursdh_data_tertunda.getString(cursdh_data_tertunda.getColumnIndex("komentar"));

                    String copy_line_no = cursdh_data_tertunda.getString(cursdh_data_tertunda.getColumnIndex("line_number"));
                    String copy_latitude = cursdh_data_tertunda.getString(cursdh_data_tertunda.getColumnIndex("latitude"));
                    String copy_longitude = cursdh_data_tertunda.getString(cursdh_data_tertunda.getColumnIndex("longitude"));
                    String copy_loc_pod = cursdh_data_tertunda.getString(cursdh_data_tertunda.getColumnIndex("loc_pod"));

					// Runs before the delivery is posted, asking hapus_tracking to remove failure
					// records of this AWB with a different status.
					check_ubah_status(copy_awb, "SUTE");

                    // The service reads values by position, so this order (user, language, AWB,
                    // recipient, id, id type, date, time, signature file, comment, line number,
                    // latitude, longitude, loc_pod, photo file) must not change.
                    List<String> field_data_x = new ArrayList<String>();
                    field_data_x.add(user_id_login);
                    field_data_x.add(bahasa);
                    field_data_x.add(copy_awb);
                    field_data_x.add(copy_nama_penerima);
                    field_data_x.add(copy_id_penerima);
                    field_data_x.add(copy_jenis_id_penerima);
                    field_data_x.add(copy_tracking_date);
                    field_data_x.add(copy_tracking_time);
                    field_data_x.add(copy_signature_filename);
                    field_data_x.add(copy_komentar);

                    field_data_x.add(copy_line_no);
                    field_data_x.add(copy_latitude);
                    field_data_x.add(copy_longitude);
                    field_data_x.add(copy_loc_pod);
                    field_data_x.add(copy_photo_filename);

                    String hasil_x = post_siera_service("sudah_diterima", field_data_x);
                    final String fhasil_x = hasil_x;
                    if (fhasil_x.contains("Error Sending Data")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                bar_module.setMessage(fhasil_x);
                            }
                        });
                    } else {
                        // Matches AWB, date, time and the unsent flag, so only this row, or an
                        // exact duplicate of it, is marked sent.
                        String q_up_1 = "update t_sudah_diterima " +
                                "set flag_send='Y' " +
                                "where awb=? " +
                                "and tracking_date=? " +
                                "and tracking_time=? " +
                                "and flag_send='N';";
                        db.execSQL(q_up_1, new Object[]{copy_awb, copy_tracking_date, copy_tracking_time});


			// Only a reply confirming the save changes the delivery record. The sort key no_urut
			// gets 20000 here, 30000 for handover and 40000 for failure.
			if(fhasil_x.contains("tersimpan") || fhasil_x.contains("saved")){

                String q_up_dr = "update t_delivery_record set " +
                                "no_urut='20000', " +
                                "last_tracking='SUTE', " +
                                "order_status='8' " +
                                "where awb=?";
                        db.execSQL(q_up_dr, new Object[]{copy_awb});
			}

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                bar_module.setMessage(fhasil_x);
                            }
                        });
                    }

                    cursdh_data_tertunda.moveToNext();
                    last_hasil = hasil_x;
                }

            }

            Cursor curgag_data_tertunda = db.rawQuery("SELECT * FROM t_gagal_diterima where flag_send='N'", null);
            if (curgag_data_tertunda.getCount() > 0) {
                curgag_data_tertunda.moveToFirst();
                while (!curgag_data_tertunda.isAfterLast()) {
                    String copy_awb = curgag_data_tertunda.getString(curgag_data_tertunda.getColumnIndex("awb"));
                    String copy_tracking_status_id = curgag_data_tertunda.getString(curgag_data_tertunda.getColumnIndex("tracking_status_id"));
                    String copy_tracking_date = curgag_data_tertunda.getString(curgag_data_tertunda.getColumnIndex("tracking_date"));
                    String copy_tracking_time = curgag_data_tertunda.getString(curgag_data_tertunda.getColumnIndex("tracking_time"));
                    String copy_komentar = curgag_data_tertunda.getString(curgag_data_tertunda.getColumnIndex("komentar"));
			
			String copy_latitude = curgag_data_tertunda.getString(curgag_data_tertunda.getColumnIndex("latitude"));
			String copy_longitude = curgag_data_tertunda.getString(curgag_data_tertunda.getColumnIndex("longitude"));
			String a_r = curgag_data_tertunda.getString(curgag_data_tertunda.getColumnIndex("alasan_ditolak"));
			String copy_photo_filename = curgag_data_tertunda.getString(curgag_data_tertunda.getColumnIndex("photo_filename"));
                    String copy_sign_filename = curgag_data_tertunda.getString(curgag_data_tertunda.getColumnIndex("sign_filename"));
                    
		// Uses the row's own status, so only failures with another status are removed first.
		check_ubah_status(copy_awb, copy_tracking_status_id);
                    List<String> field_data_gag = new ArrayList<String>();
                    field_data_gag.add(user_id_login);
                    field_data_gag.add(bahasa);
                    field_data_gag.add(copy_awb);
                    field_data_gag.add(copy_tracking_status_id);
                    field_data_gag.add(copy_tracking_date);
                    field_data_gag.add(copy_tracking_time);
                    field_data_gag.add(copy_komentar);
			
			field_data_gag.add(copy_latitude);
			field_data_gag.add(copy_longitude);
			// An empty value fills one position so that the reason and files below keep their
			// places.
			field_data_gag.add("");
			field_data_gag.add(a_r);
			field_data_gag.add(copy_photo_filename);
                    field_data_gag.add(copy_sign_filename);

                    try {

                        final String hasil_gag = post_siera_service("gagal_diterima", field_data_gag);
                        last_hasil = hasil_gag;
                        if (hasil_gag.contains("Error Sending Data")) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    bar_module.setMessage(hasil_gag);
                                }
                            });
                        } else {
                            String q_gag = "update t_gagal_diterima set " +
                                    "flag_send='Y' " +
                                    "where awb=? " +
                                    "and tracking_status_id=? " +
                                    "and tracking_date=? " +
                                    "and tracking_time=? " +
                                    "and flag_send='N';";
                            db.execSQL(q_gag, new Object[]{copy_awb, copy_tracking_status_id, copy_tracking_date, copy_tracking_time});


                if(hasil_gag.contains("tersimpan") || hasil_gag.contains("saved")){
	                    	String q_up_dr = "update t_delivery_record set " +
	                                "no_urut='40000', " +
	                                "last_tracking=?, " +
	                                "order_status='9' " +
	                                "where awb=?";
	                        db.execSQL(q_up_dr, new Object[]{copy_tracking_status_id, copy_awb});
				}

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    bar_module.setMessage(hasil_gag);
                                }
                            });
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    curgag_data_tertunda.moveToNext();
                }
            }

            Cursor cursoh_data_tertunda = db.rawQuery("SELECT * FROM t_handover_outlet where flag_send='N'", null);
            if (cursoh_data_tertunda.getCount() > 0) {
                cursoh_data_tertunda.moveToFirst();
                while (!cursoh_data_tertunda.isAfterLast()) {
                    String str_awb = cursoh_data_tertunda.getString(cursoh_data_tertunda.getColumnIndex("awb"));
                    String str_tracking_date = cursoh_data_tertunda.getString(cursoh_data_tertunda.getColumnIndex("tracking_date"));
                    String str_tracking_time = cursoh_data_tertunda.getString(cursoh_data_tertunda.getColumnIndex("tracking_time"));
                    String str_komentar = cursoh_data_tertunda.getString(cursoh_data_tertunda.getColumnIndex("komentar"));
                    String str_latitude = cursoh_data_tertunda.getString(cursoh_data_tertunda.getColumnIndex("latitude"));
                    String str_longitude = cursoh_data_tertunda.getString(cursoh_data_tertunda.getColumnIndex("longitude"));
                    String str_nama_penerima = cursoh_data_tertunda.getString(cursoh_data_tertunda.getColumnIndex("nama_penerima"));
                    String str_outlet = cursoh_data_tertunda.getString(cursoh_data_tertunda.getColumnIndex("outlet"));

                    check_ubah_status(str_awb, "HOO");

                    List<String> field_data_hoo = new ArrayList<String>();
                    field_data_hoo.add(user_id_login);
                    field_data_hoo.add(bahasa);
                    field_data_hoo.add(str_awb);
                    field_data_hoo.add("HOO");
                    field_data_hoo.add(str_tracking_date);
                    field_data_hoo.add(str_tracking_time);
                    field_data_hoo.add(str_komentar);
                    field_data_hoo.add(str_latitude);
                    field_data_hoo.add(str_longitude);
                    field_data_hoo.add(str_nama_penerima);
                    field_data_hoo.add(str_outlet);

                    try {

                        final String hasil_hoo = post_siera_service("handover_outlet", field_data_hoo);
                        last_hasil = hasil_hoo;
                        if (hasil_hoo.contains("Error Sending Data")) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    bar_module.setMessage(hasil_hoo);
                                }
                            });
                        } else {
                            String q_hoo = "update t_handover_outlet set " +
                                    "flag_send='Y' " +
                                    "where awb=? " +
                                    "and flag_send='N';";
                            // Marks every unsent handover of this AWB as sent, whatever its date
                            // and time.
                            db.execSQL(q_hoo, new Object[]{str_awb});

		            String q_up_dr = "update t_delivery_record set " +
		                        "no_urut='30000', " +
		                        "last_tracking='HOO', " +
		                        "order_status='8' " +
		                        "where awb=?";
		            db.execSQL(q_up_dr, new Object[]{str_awb});

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    bar_module.setMessage(hasil_hoo);
                                }
                            });

                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    cursoh_data_tertunda.moveToNext();
                }
            }


            //send to pickup table t_pickup_fail
            Cursor cursph_data_tertunda = db.rawQuery("SELECT * FROM t_pickup_fail where flag_send='N'", null);
            if (cursph_data_tertunda.getCount() > 0) {
                cursph_data_tertunda.moveToFirst();
                while (!cursph_data_tertunda.isAfterLast()) {

                    String ph_booking_code = cursph_data_tertunda.getString(cursph_data_tertunda.getColumnIndex("booking_code"));
                    String ph_tracking_status_id = cursph_data_tertunda.getString(cursph_data_tertunda.getColumnIndex("tracking_status_id"));
                    String ph_tracking_date = cursph_data_tertunda.getString(cursph_data_tertunda.getColumnIndex("tracking_date"));
                    String ph_tracking_time = cursph_data_tertunda.getString(cursph_data_tertunda.getColumnIndex("tracking_time"));
                    String ph_signature_filename = cursph_data_tertunda.getString(cursph_data_tertunda.getColumnIndex("signature_filename"));
                    String ph_nama_signature = cursph_data_tertunda.getString(cursph_data_tertunda.getColumnIndex("nama_signature"));
                    String ph_keterangan = cursph_data_tertunda.getString(cursph_data_tertunda.getColumnIndex("komentar"));
			
                    String ph_latitude = cursph_data_tertunda.getString(cursph_data_tertunda.getColumnIndex("latitude"));
                    String ph_longitude = cursph_data_tertunda.getString(cursph_data_tertunda.getColumnIndex("longitude"));
		    String ph_id_pemberitahuan = cursph_data_tertunda.getString(cursph_data_tertunda.getColumnIndex("id_pemberitahuan"));

                    // With several reschedule rows for the booking, the values of the last row
                    // read are sent.
                    String ph_reschedule = "N"; //marker reschedule
                    String ph_jam_pup = "";
                    String ph_tgl_pup = "";
                    String ph_office_closed_time = "";
                    String ph_catatan_ke_kurir = "";
                    Cursor cursp = db.rawQuery("SELECT * FROM t_reschedule_pickup where last_booking_code=?", new String[]{ph_booking_code});
                    if(cursp.getCount() > 0) {
                        cursp.moveToFirst();
                        while (!cursp.isAfterLast()){
                            ph_reschedule = "Y";
                            ph_jam_pup = cursp.getString(cursp.getColumnIndex("jam_pup"));
                            ph_tgl_pup = cursp.getString(cursp.getColumnIndex("tgl_pup"));
                            ph_office_closed_time = cursp.getString(cursp.getColumnIndex("office_closed_time"));
                            ph_catatan_ke_kurir = cursp.getString(cursp.getColumnIndex("catatan_ke_kurir"));
                            cursp.moveToNext();
                        }
                    }else{
                        ph_reschedule = "N";
                        ph_jam_pup = "";
                        ph_tgl_pup = "";
                        ph_office_closed_time = "";
                        ph_catatan_ke_kurir = "";
                    }

                    List<String> field_data_ph = new ArrayList<String>();
                    field_data_ph.add(user_id_login);
                    field_data_ph.add(ph_booking_code);
                    field_data_ph.add(ph_tracking_status_id);
                    field_data_ph.add(ph_tracking_date);
                    field_data_ph.add(ph_tracking_time);
                    field_data_ph.add(ph_signature_filename);
                    field_data_ph.add(ph_nama_signature);
                    field_data_ph.add(ph_keterangan);
                    field_data_ph.add(ph_latitude);
                    field_data_ph.add(ph_longitude);
		    field_data_ph.add(ph_id_pemberitahuan);
		    field_data_ph.add(ph_reschedule);
                    field_data_ph.add(ph_jam_pup);
                    field_data_ph.add(ph_tgl_pup);
                    field_data_ph.add(ph_office_closed_time);
                    field_data_ph.add(ph_catatan_ke_kurir);

                    final String hasil_ph = post_siera_service("fail_pickup", field_data_ph);
                    if (hasil_ph.contains("Error Sending Data")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                bar_module.setMessage(hasil_ph);
                            }
                        });
                    } else if (hasil_ph.contains("tersimpan")){
                        String q_ph = "update t_pickup_fail set " +
                                "flag_send='Y' " +
                                "where booking_code=? " +
			    "and tracking_date=? " +
                                "and tracking_time=? " +
                                "and flag_send='N';";

                        db.execSQL(q_ph, new Object[]{ph_booking_code, ph_tracking_date, ph_tracking_time});

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                bar_module.setMessage(hasil_ph);
                            }
                        });
                    } else{
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                bar_module.setMessage(hasil_ph);
                            }
                        });
                    }

                    cursph_data_tertunda.moveToNext();
                    last_hasil = hasil_ph;
                }
            }


            // Images go after all rows, on this same worker thread.
            send_image();


            final String fin_hasil_buat_toast = last_hasil;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (bar_module != null && bar_module.isShowing()) {
                        bar_module.dismiss();
                    }

                    // last_hasil holds the reply of the last row posted, or stays empty when
                    // nothing was sent, so the toast depends only on that final reply.
                    if (fin_hasil_buat_toast.contains("tersimpan")) {
                        try_toast(getApplicationContext(), "data tersimpan", Toast.LENGTH_LONG);
                    }
                }
            });

            is_sending_data_tertunda = false;
        }


        /**
         * Lists the files in dataPath_image that decode as images, reads each fully into memory
         * and finds its owner row by file name. A delivered row gives status POD, a failed row
         * gives its own status, and a failed pickup gives its booking code and is always a
         * signature. Files with no owner row are deleted. Files already recorded in
         * t_signature_delivered are skipped; the rest are sent through kirim_file and recorded
         * once the reply contains delivered.
         */
        public void send_image() {

            List<String> fileList = new ArrayList<String>();
            fileList.clear();

            String targetPath = dataPath_image;
            File targetDirectory = new File(targetPath);
            File[] files = targetDirectory.listFiles();

            for (int i = 0; i < files.length; i++) {
                String dirtmp = dataPath_image + "/" + files[i].getName();
                // Files that do not decode as images are left on disk and never sent.
                if (is_image_file(dirtmp) == true) {
                    fileList.add(dirtmp);
                }

            }

            Integer i = 0;
            Integer i_max_gagal = 0;
            for (i = 0; i < fileList.size(); i++) {

                File file = new File(fileList.get(i));

                if (file.exists() && file.isFile()) {
                    String name = file.getName();

		    String ph_hasil = "";

                    byte[] data = null;
                    // A read error only prints its trace and leaves data null.
                    try {
                        InputStream inputStream = new FileInputStream(file);
                        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

                        int bufferSize = 8192;
                        byte[] buffer = new byte[bufferSize];

                        int len = 0;
                        while ((len = inputStream.read(buffer)) != -1) {
                            byteBuffer.write(buffer, 0, len);
                        }
                        data = byteBuffer.toByteArray();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }

		    String f_file_type = "";
                    boolean excFromSondir = false;
                    // The same file name may be stored as either the signature or the photo of a
                    // delivery.
                    String qa = "SELECT * FROM t_sudah_diterima where signature_filename=? or photo_filename=?";
                    Cursor cur = db.rawQuery(qa, new String[]{name, name});
                    String this_awb = "";
		    String this_tracking_status_id = "";
                    String this_tracking_date = "";
		    String this_booking_code = "";
                    if (cur.getCount() > 0) {
                        cur.moveToFirst();
                        this_awb = cur.getString(cur.getColumnIndex("awb"));
                        this_tracking_date = cur.getString(cur.getColumnIndex("tracking_date"));
			this_tracking_status_id = "POD";

			// A match on the signature column sends the file as signature, otherwise as
			// reguler_photo.
			Cursor cur_sign = db.rawQuery("SELECT * FROM t_sudah_diterima where signature_filename=?", new String[]{name});
                        if (cur_sign.getCount() > 0) {
			    f_file_type = "signature";
			}else{
			    f_file_type = "reguler_photo";
			}

                        excFromSondir = true;
                    }

                    //cek gagal
                    if (excFromSondir == false) {
                        String qb = "SELECT * FROM t_gagal_diterima where sign_filename=? or photo_filename=?";
                        Cursor curb = db.rawQuery(qb, new String[]{name, name});
                        if (curb.getCount() > 0) {
                            curb.moveToFirst();
                            this_awb = curb.getString(curb.getColumnIndex("awb"));
                            this_tracking_date = curb.getString(curb.getColumnIndex("tracking_date"));
			    this_tracking_status_id = curb.getString(curb.getColumnIndex("tracking_status_id"));

			    Cursor cur_sign = db.rawQuery("SELECT * FROM t_gagal_diterima where sign_filename=?", new String[]{name});
                            if (cur_sign.getCount() > 0) {
			        f_file_type = "signature";
			    }else{
			        f_file_type = "reguler_photo";
			    }

                            excFromSondir = true;
                        }
                    }

		    //cek dari t_pickup_fail
                    if (excFromSondir == false) {

                        String d_qa = "SELECT * FROM t_pickup_fail where signature_filename=?";
                        Cursor cur_pickup_fail = db.rawQuery(d_qa, new String[]{name});
                        if (cur_pickup_fail.getCount() > 0) {
                            cur_pickup_fail.moveToFirst();
                            // Pickup files are sent with an empty AWB and identified by booking
                            // code instead.
                            this_awb = "";
                            this_tracking_date = cur_pickup_fail.getString(cur_pickup_fail.getColumnIndex("tracking_date"));
                            this_tracking_status_id = cur_pickup_fail.getString(cur_pickup_fail.getColumnIndex("tracking_status_id"));
			    this_booking_code = cur_pickup_fail.getString(cur_pickup_fail.getColumnIndex("booking_code"));

			    f_file_type = "signature";

                            excFromSondir = true;
                        }

                    }

                    if (excFromSondir == true) {
                        String cek_signature = "SELECT * FROM t_signature_delivered where filename=?";
                        Cursor cp = db.rawQuery(cek_signature, new String[]{name});
			// Files already delivered are not sent again, and no message is shown for them.
			if (cp.getCount() == 0){
                            ph_hasil = kirim_file(name, this_tracking_date, f_file_type, data, this_awb, this_tracking_status_id, this_booking_code);
			    if (ph_hasil.equals("gagal")) {
                                i_max_gagal = i_max_gagal + 1;
                            } else {
			       // Only a reply containing delivered records the file. Any other reply counts as
			       // a failure, and the file is tried again in a later round.
			       if (ph_hasil.contains("delivered")) {
		                  Date c = new Date();
		                  SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				  String formattedDate = df.format(c);
		                  String qq = "insert into t_signature_delivered(filename, datetime_updated, tracking_status_id) "
		                          + "values (?,?,?);";
		                  db.execSQL(qq, new Object[]{file.getName(), formattedDate, this_tracking_status_id});
			       }else {
			          i_max_gagal = i_max_gagal + 1;
			       }
                            }
                            final String f_ph_hasil = ph_hasil;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (bar_module != null) {
                                        bar_module.setMessage(f_ph_hasil);
                                    }
                                }
                            });
                        }
		    } else {
                        // Delete the orphaned image
			if (file.exists()) {
                            boolean deleted = file.delete();
                        }
                    }

                }

            }

        }

        /**
         * Sends one multipart POST to the service URL with upload, tracking_date, jenis_file, the
         * file bytes named fn, awb, tracking_status_id, courier_id and booking_code. It returns
         * the whole reply with a newline after each line, or gagal when the request throws a
         * protocol or I/O error.
         */
        public String kirim_file(String fn, String td, String jenis_file, byte[] data, String awb, String tstidx, String pucbook) {
            String result = "gagal";

            // Create a new HttpClient and Post Header
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(url_siera_service);

            try {
                MultipartEntity mr = new MultipartEntity();

                mr.addPart("upload", new StringBody("upload"));
                mr.addPart("tracking_date", new StringBody(td));
                mr.addPart("jenis_file", new StringBody(jenis_file));
                mr.addPart("file", new ByteArrayBody(data, fn));
                mr.addPart("awb", new StringBody(awb));
                mr.addPart("tracking_status_id", new StringBody(tstidx));
                mr.addPart("courier_id", new StringBody(user_id_login));
		mr.addPart("booking_code", new StringBody(pucbook));
                httppost.setEntity(mr);

                HttpResponse pesan = httpclient.execute(httppost);
                BufferedReader reader = new BufferedReader(new InputStreamReader(pesan.getEntity().getContent(), "UTF-8"));
                StringBuilder builder = new StringBuilder();
                for (String line = null; (line = reader.readLine()) != null;) {
                    builder.append(line).append("\n");
                }
                result = builder.toString();

            } catch (ClientProtocolException e) {

            } catch (IOException e) {

            }
            return result;
        }

        /**
         * Looks for local failure rows of this AWB whose status differs from status_terakhir, and
         * asks hapus_tracking to remove the first one found on the server. Unless the reply
         * contains gagal or fail, all such rows are then deleted locally. Example: rows with
         * statuses A and B and a status_terakhir of SUTE send only the first row found, but a
         * successful reply deletes both.
         */
        public void check_ubah_status(String this_awb, String status_terakhir){
            Cursor cursf_s = db.rawQuery("SELECT * FROM t_gagal_diterima where awb=? and tracking_status_id <> ?", new String[]{this_awb, status_terakhir});

            if (cursf_s.getCount() > 0) {
                cursf_s.moveToFirst();
                String ptracking_status_id = cursf_s.getString(cursf_s.getColumnIndex("tracking_status_id"));
                String ptracking_date = cursf_s.getString(cursf_s.getColumnIndex("tracking_date"));
                String ptracking_time = cursf_s.getString(cursf_s.getColumnIndex("tracking_time"));
                List<String> my_data_ubah_status_pkt = new ArrayList<String>();
                my_data_ubah_status_pkt.add(user_id_login);
                my_data_ubah_status_pkt.add(bahasa);
                my_data_ubah_status_pkt.add(this_awb);
                my_data_ubah_status_pkt.add(ptracking_status_id);
                my_data_ubah_status_pkt.add(ptracking_date);
                my_data_ubah_status_pkt.add(ptracking_time);

                final String hasil_x = post_siera_service("hapus_tracking", my_data_ubah_status_pkt);
                if (hasil_x.contains("Error Sending Data")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            bar_module.setMessage(hasil_x);
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            bar_module.setMessage(hasil_x);
                        }
                    });

                    // An Error Sending Data reply never reaches here, so a network failure leaves
                    // the local rows in place.
                    if(!(hasil_x.contains("gagal") || hasil_x.contains("fail"))) {
                        String delete_gagal = "delete from t_gagal_diterima where awb=? and tracking_status_id <> ?";
                        db.execSQL(delete_gagal, new Object[]{this_awb, status_terakhir});
                    }
                }
            }
        }

        /**
         * Does nothing when form_sender is module. Otherwise it stores the title and text in the
         * shared fields and posts alert_box through mHandler_module, so worker threads can request
         * a dialog. A second call before the first dialog is built overwrites the text.
         */
        public void MsgBoxLocal(String judul, String Text) {
            if(!form_sender.equals("module")){
                judul_module = judul;
                isi_msg_module = Text;
                mHandler_module.post(new alert_box());
            }
        }
    }


}
