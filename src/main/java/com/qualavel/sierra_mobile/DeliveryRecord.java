/*
 * Shows the courier's delivery list for today from the local table t_delivery_record and tracks
 * supervisor and security PIN approvals for it. onCreate deletes rows not dated today, then
 * renders the stored AWB rows, or runs a refresh on a worker thread when there are none. Each
 * render starts check_courier_activity, whose server reply sets Module.pinsecurity and
 * Module.pinspv and decides which PIN buttons stay visible; a successful PIN dialog runs that
 * check again. Worker threads share the bar_module progress dialog and hand results to the UI
 * through runOnUiThread. Tapping a row asks the server about that AWB and opens
 * InformasiPengiriman.
 */
package com.qualavel.sierra_mobile;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity built on Module and using fields it inherits, such as db, bar_module, form_sender,
 * pinspv and pinsecurity, which worker threads and UI code here both read and write.
 */
public class DeliveryRecord extends Module {
    String approval;
    String hasilawb;
    /**
     * Row maps behind the list adapter; cleared and rebuilt on every render, and given one "No
     * Data" map when the query returns nothing.
     */
    ArrayList<HashMap<String, String>> list_delivery_record = new ArrayList<HashMap<String, String>>();
    /**
     * Both start hidden; only the courier activity check makes them visible, one per approval not
     * yet given.
     */
    private Button btpersetujuan_supervisor, btPemeriksaan_Security;

    /**
     * Cursor behind the list on screen; row clicks move it to the clicked position, so it must
     * hold the same rows in the same order as the adapter.
     */
    Cursor cur_main;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery_record);

        set_tulisan();

        // set tanggal
        Date dateNow = new Date();
        // Produces the day, the abbreviated month name in the default locale and a four-digit year
        // for the header label.
        SimpleDateFormat dateformat = new SimpleDateFormat("dd MMM yyyy");
        String sekarang = dateformat.format(dateNow);
        ((TextView) findViewById(R.id.lbtanggal)).setText(sekarang);

        btpersetujuan_supervisor = (Button) findViewById(R.id.btpersetujuan_supervisor);
        btPemeriksaan_Security = (Button) findViewById(R.id.btPemeriksaan_Security);

        btpersetujuan_supervisor.setVisibility(View.GONE);
        btPemeriksaan_Security.setVisibility(View.GONE);

        // With limit 0 the query returns no rows from t_delivery_record.
        ArrayAdapter<String> dataAdapter = get_dataadapter(
                "SELECT * FROM t_delivery_record limit 0", "awb",
                default_cbselect_option(), "spinner");
        final Spinner cbselect_option = (Spinner) findViewById(R.id.cbselect_option);
        cbselect_option.setAdapter(dataAdapter);
        // The "AWB" entry makes tampilkan_dilistview pass the awb key to the adapter; any other
        // entry passes consignee_address.
        cbselect_option.setSelection(dataAdapter.getPosition("AWB"));

        // action select change
        cbselect_option
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        // Any change reloads the list so the adapter is rebuilt with the key
                        // matching the new choice; this also runs the courier activity check
                        // again.
                        show_listview();
                    }

                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

        // action list view klik
        ListView lslist = (ListView) findViewById(R.id.dataList);
        lslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // When the cursor is empty the list shows only the "No Data" placeholder row, so a
                // click must not open details.
                if (cur_main.getCount() > 0) { // kalau ada datanya..
                    buka_detail(position);
                }
            }
        });

        // hapus data yang bukan hari ini
        Date a = new Date();
        // Both sides of the delete use yyyy-MM-dd text, so the comparison is exact; a row stored
        // with yesterday's date is dropped on open.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        String formated_tracking_date = f.format(a);

        String delete = "delete from t_delivery_record where formated_tracking_date <> '" + formated_tracking_date + "'";

        db.execSQL(delete);

        // Runs after the purge, so the emptiness test sees only today's rows; an empty result
        // starts a server refresh.
        get_local_delivery_record();

    }


    /**
     * Takes a View so it can serve as a click handler; opens the PIN dialog in security mode.
     */
    public void Pemeriksaan_Security(View view) {
        show_pin_dialog(this, "security");
    }

    /**
     * Takes a View so it can serve as a click handler; opens the PIN dialog in supervisor mode.
     */
    public void persetujuan_supervisor(View view) {
        show_pin_dialog(this, "supervisor");
    }

    /**
     * Asks for a user ID and PIN, then posts them with language, PIN type, station and login user
     * to the check_pin service on a background thread. The type goes into Module.cons_pin_type
     * first because the worker reads that static field, not the parameter. A reply of exactly
     * "sukses" shows an OK toast and runs the courier activity check again; any other non-empty
     * reply is shown as a toast, and an empty one reports a connection error.
     */
    public void show_pin_dialog(final Context context,
                                final String cons_pin_type) {
        Module.cons_pin_type = cons_pin_type;

        // custom dialog
        final Dialog dialog = new Dialog(context);
        // A window feature has to be requested before setContentView, so this order cannot be
        // swapped.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_pin);

        // Shrinks the dialog window to its content; applied after the content view is set.
        dialog.getWindow()
                .setLayout(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        // menentukan animasi
        dialog.getWindow().getAttributes().windowAnimations = R.style.MenuLeft;

        // kasi touch diluar dialog
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        final EditText euser = (EditText) dialog.findViewById(R.id.euser);
        final EditText epin = (EditText) dialog.findViewById(R.id.epin);
        TextView judul_pesan = (TextView) dialog
                .findViewById(R.id.judul_pesan);

        // Only the title changes between the two modes; the form and the request are the same.
        if (Module.cons_pin_type.equals("supervisor")) {
            judul_pesan.setText("Persetujuan Supervisor");
        } else {
            judul_pesan.setText("Pemeriksaan Security");
        }

        // Tapping this image validates the fields and submits.
        ImageView bclose = (ImageView) dialog.findViewById(R.id.bsave);
        bclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each field is checked on its own, so an empty user and an empty PIN give two
                // toasts; submission needs both non-empty.
                Boolean cons_content_ok = true;

                // validasi
                if (euser.getText().toString().equals("")) {
                    cons_content_ok = false;
                    Toast.makeText(getBaseContext(), "Please input ID USER",
                            Toast.LENGTH_SHORT).show();
                }
                if (epin.getText().toString().equals("")) {
                    cons_content_ok = false;
                    Toast.makeText(getBaseContext(), "Please input PIN",
                            Toast.LENGTH_SHORT).show();
                }

                // kalau lolos validasi, kirim pin ke server
                if (cons_content_ok) {

                    // Kept in Module statics so the worker and tarik_courier_activity can read
                    // them; show_listview sets both back to empty.
                    Module.user_id_pin = euser.getText().toString();
                    Module.pin_number = epin.getText().toString();

                    // Created on the UI thread before the worker starts; each branch of the worker
                    // dismisses it.
                    Module.bar_module = new ProgressDialog(context);
                    Module.bar_module.setCanceledOnTouchOutside(false);
                    Module.bar_module.setTitle("Uploading...");
                    Module.bar_module.setMessage("Transfering data...");
                    Module.bar_module.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    Module.bar_module.show();

                    final Thread a = new Thread(new Runnable() {

                        public void run() {
                            if (!is_NetworkAvailable()) {
                                Module.bar_module.dismiss();
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        Module.try_toast(getApplicationContext(), LANG.no_connection, Toast.LENGTH_LONG);
                                    }
                                });
                            } else {
                                // post_siera_service gets these as an ordered list, so check_pin
                                // receives user, PIN, language, PIN type, station and login user
                                // in this order.
                                List<String> list_str = new ArrayList<>();
                                list_str.add(Module.user_id_pin);
                                list_str.add(Module.pin_number);
                                list_str.add(Module.bahasa);
                                list_str.add(Module.cons_pin_type);
                                list_str.add(Module.station_kurir);
                                list_str.add(Module.user_id_login);

                                final String hasil = post_siera_service("check_pin", list_str);


                                // Dismissed before the reply is examined, so the spinner is gone
                                // in every outcome below.
                                Module.bar_module.dismiss();

                                // A reply containing this text is shown to the user unchanged.
                                if (hasil.contains("Error Sending Data")) {
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            Module.try_toast(getApplicationContext(), hasil, Toast.LENGTH_LONG);
                                        }
                                    });
                                } else {
                                    if (hasil.length() > 0) { // kalau ada nilai

                                        // Only the exact text "sukses" counts as approval; the
                                        // type decides which OK toast appears before the recheck
                                        // hides the approved button.
                                        if (hasil.equals("sukses")) {
                                            if (Module.cons_pin_type == "supervisor") {

                                                runOnUiThread(new Runnable() {
                                                    public void run() {
                                                        Module.try_toast(getApplicationContext(), "Supervisor OK", Toast.LENGTH_LONG);
                                                        check_courier_activity();

                                                    }
                                                });


                                            }
                                            if (Module.cons_pin_type == "security") {

                                                runOnUiThread(new Runnable() {
                                                    public void run() {
                                                        Module.try_toast(getApplicationContext(), "Security OK", Toast.LENGTH_LONG);
                                                        check_courier_activity();
                                                    }
                                                });

                                            }
                                        } else {
                                            runOnUiThread(new Runnable() {
                                                public void run() {
                                                    Module.try_toast(getApplicationContext(), hasil, Toast.LENGTH_LONG);
                                                }
                                            });
                                        }

                                    } else {
                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                Module.try_toast(getApplicationContext(), "Connection Error...please try again", Toast.LENGTH_LONG);
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    });

                    a.start();
                    // The PIN dialog closes as soon as the request starts; its outcome reaches the
                    // user only as toasts.
                    dialog.dismiss();
                }

            }
        });

        dialog.show();
    }

    /**
     * Walks all of today's rows of every type_record in no_urut order, picks a label from the type
     * and the delivery tables, and for rows that pass the PIN rule and have no position history,
     * geocodes a postcode taken from the consignee address.
     */
    private void updateposisi() {

        Date a = new Date();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        String formated_tracking_date = f.format(a);

        cur_main = db
                .rawQuery(
                        "SELECT * FROM t_delivery_record where formated_tracking_date='"
                                + formated_tracking_date + "' order by no_urut asc",
                        null);

        while (cur_main.moveToNext()) {

            String awb = cur_main.getString(cur_main.getColumnIndex("awb"));
            String type_record = cur_main.getString(cur_main.getColumnIndex("type_record"));
            String address = cur_main.getString(cur_main.getColumnIndex("consignee_address"));
            String flag_security_pass = cur_main.getString(cur_main.getColumnIndex("flag_security_pass"));
            String flag_supervisor_pass = cur_main.getString(cur_main.getColumnIndex("flag_supervisor_pass"));

            String infoawb = "";

            // PICKUP_IRX is tested before PICKUP because every PICKUP_IRX value also contains
            // PICKUP; the SUCCESS and FAILED states clear the label.
            if (type_record.contains("PICKUP_IRX")) {
                infoawb = "Ambil Antar IRX";

                if (type_record.equals("PICKUP_IRX_SUCCESS")) {
                    infoawb = "";
                } else if (type_record.equals("PICKUP_IRX_FAILED")) {
                    infoawb = "";
                }
            } else if (type_record.contains("PICKUP")) {
                infoawb = "Ambil Barang";
                if (type_record.equals("PICKUP_SUCCESS")) {
                    infoawb = "";
                } else if (type_record.equals("PICKUP_FAILED")) {
                    infoawb = "";
                }
            } else { // SHIPMENT dan AWB
                infoawb = "Antar Barang";

                // cek di t_gagal_diterima, apakah sudah failed
                Cursor cur_gagal = db
                        .rawQuery(
                                "SELECT * FROM t_gagal_diterima where awb=?",
                                new String[]{awb});

                if (cur_gagal.getCount() > 0) {
                    infoawb = ""; // artinya gagal antar
                }

                // cek di t_sudah_diterima, apakah sudah didelivery
                Cursor cur_deliver = db
                        .rawQuery(
                                "SELECT * FROM t_sudah_diterima where awb=?",
                                new String[]{awb});

                if (cur_deliver.getCount() > 0) {
                    infoawb = ""; // artinya sudah diantar
                }
            }

            // Types containing AWB pass only when both pinspv and pinsecurity equal "ok"; every
            // other type passes, e.g. a PICKUP row is geocoded even with no approvals.
            Boolean check_ok = true;

            if (type_record.contains("AWB")) {
                if (!(pinspv.equals("ok"))) {
                    check_ok = false;
                } else if (!(pinsecurity.equals("ok"))) {
                    check_ok = false;
                }
            }

            if (check_ok) {

                // The remarks column is matched against the AWB; an AWB that already has a history
                // row is skipped.
                Cursor cur_courier_pos_history_1 = db
                        .rawQuery(
                                "SELECT * FROM t_courier_position_history  where remarks = ?",
                                new String[]{awb});

                if (cur_courier_pos_history_1.getCount() == 0) {

                    String postcipe = "";

                    // ambil angka terakhir yang minimal 5 digit sebagai kode pos
                    address = address.replace("\n", " ");
                    address = address.replace("\r", " ");
                    address = address.replace("  ", " ");
                    Pattern pattern = Pattern.compile("\\d+");
                    Matcher matcher = pattern.matcher(address);
                    while (matcher.find()) {
                        if (matcher.group().length() >= 5) {

                            postcipe = matcher.group();
                        }
                    }

                    // An address with no run of five or more digits is not geocoded.
                    if (!(postcipe.equals(""))) {
                        getLocationFromAddress(this, awb, infoawb, postcipe);
                    }
                }

            }
        }
    }


    /**
     * Starts the asynchronous lookup and returns null at once; the coordinates are used in
     * onPostExecute of the task, not by the caller. Whitespace runs become %20 so the postcode
     * fits in the query string.
     */
    public LatLng getLocationFromAddress(Context context, String awb, String infoawb, String rcpt_postcode) {

        new fetchLatLongFromService(awb, infoawb, rcpt_postcode.replaceAll("\\s+", "%20")).execute();
        return null;

    }

    /**
     * Stores the clicked row's awb in awb_dr_temp for get_awb_check and sets form_sender to
     * "DeliveryRecord"; the MsgBoxLocal helpers show no alert only when form_sender is "module".
     */
    private void buka_detail(final int position) {

        cur_main.moveToPosition(position);

        awb_dr_temp = cur_main.getString(cur_main.getColumnIndex("awb"));
        form_sender = "DeliveryRecord";
        start_check_awb();
    }

    @Override
    public void onBackPressed() {
        // The refresh spin is infinite, so it is cleared before leaving.
        stop_anim_refresh();
        super.onBackPressed();
    }

    /**
     * Returns today's rows whose type_record is exactly "AWB", in no_urut order; this is the order
     * the list shows, which is why a click position maps straight to a cursor position.
     */
    private Cursor select_delivery_record() {
        // ambil dulu tanggal hari ini

        Date a = new Date();

        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        String formated_tracking_date = f.format(a);

        return db
                .rawQuery(
                        "SELECT * FROM t_delivery_record where type_record = 'AWB' and formated_tracking_date='" + formated_tracking_date + "' order by no_urut asc",
                        null);

    }

    /**
     * Renders stored rows when any exist for today; otherwise fetches from the server, whose
     * worker renders afterwards.
     */
    public void get_local_delivery_record() {
        cur_main = select_delivery_record();
        if (cur_main.getCount() > 0) {
            tampilkan_dilistview(cur_main);
        } else {
            refresh_delivery_record();
        }
    }

    public void back(View v) {
        finish();
    }

    public void stop_anim_refresh() {
        ((Button) findViewById(R.id.btnRefresh)).clearAnimation();
    }

    public void refresh(View v) {
        refresh_delivery_record();
    }

    /**
     * Starts an endless spin on the refresh button and a progress dialog, then runs
     * tarik_delivery_record on a new thread; the spin ends only through stop_anim_refresh, called
     * by show_listview or the no-network branch.
     */
    private void refresh_delivery_record() {
        // animasi refresh
        final Animation a = AnimationUtils.loadAnimation(this, R.animator.rotate_refresh);
        a.setRepeatCount(Animation.INFINITE);
        ((Button) findViewById(R.id.btnRefresh)).startAnimation(a);

        bar_module = new ProgressDialog(DeliveryRecord.this);
        bar_module.setCanceledOnTouchOutside(false);
        bar_module.setTitle("Refresh");
        bar_module.setMessage("Loading...");
        bar_module.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        bar_module.show();

        final Thread a2 = new Thread(new tarik_delivery_record());
        a2.start();
    }

    /**
     * On the worker: without network it stops the spin and raises an info alert; otherwise it
     * dismisses the dialog, calls get_delivery_record on this thread, then posts show_listview so
     * the list is read again from the table on the UI thread.
     */
    private class tarik_delivery_record implements Runnable {
        public void run() {
            if (!is_NetworkAvailable()) { // cek ada sambungan server ?
                runOnUiThread(new Runnable() {
                    public void run() {
                        stop_anim_refresh();
                    }
                });
                bar_module.dismiss();
                MsgBoxLocal("Info", LANG.no_connection);
            } else {
                bar_module.dismiss();
                // get data delivery
                get_delivery_record();

                runOnUiThread(new Runnable() {
                    public void run() {
                        show_listview();
                    }
                });
            }
        }

        /**
         * Stores title and text on the activity and posts alert_box through mHandler_module, so
         * the alert is shown by that handler rather than from the worker thread.
         */
        public void MsgBoxLocal(String judul_module, String isi_msg_module) {
            if (!form_sender.equals("module")) {
                DeliveryRecord.this.judul_module = judul_module;
                DeliveryRecord.this.isi_msg_module = isi_msg_module;
                mHandler_module.post(new alert_box());
            }
        }
    }

    /**
     * Reads today's AWB rows again and renders them, stores their count in Module.totawb for the
     * courier activity request, and empties the stored PIN user and number, so later checks send
     * empty values until a new PIN is entered. An exception from the check is printed, and the
     * spin still stops.
     */
    private void show_listview() {
        // load listview
        cur_main = select_delivery_record();
        tampilkan_dilistview(cur_main);
        Module.totawb = String.valueOf(cur_main.getCount());
        Module.user_id_pin = "";
        Module.pin_number = "";

        try {
            check_courier_activity();
        } catch (Exception e) {
            e.printStackTrace();
        }
        stop_anim_refresh();
    }

    /**
     * For every row it calls check_summary, builds one map for the adapter and sums tot_weight,
     * then fills the total, weight, trip and COD labels. It reads with moveToNext from the
     * cursor's current position, so callers pass a freshly queried cursor.
     */
    private void tampilkan_dilistview(Cursor cur_main) {
        // reset dulu summary

        summary_tot_awb = 0;
        summary_tot_gagal = 0;
        summary_tot_diterima = 0;
        summary_tot_ke_outlet = 0;
        summary_total_awb_COD = 0;
        summary_total_harga_cod = 0;
        summary_sudah_cod = 0;
        summary_uang_cod = 0;
        summary_awb_gagal_cod = 0;
        summary_uang_gagal_cod = 0;
        summary_awb_outlet_cod = 0;
        summary_uang_outlet_cod = 0;

        list_delivery_record.clear();

        // sekarang set listview

        String awb = "";
        String consignee = "";
        String service_type_id = "";
        String status_tracking = "";
        String formated_tracking_date = "";
        String tracking_time = "";
        String last_tracking = "";
        String origin = "";
        String destination = "";
        String cod_value = "";
        String tot_package = "";
        String tot_weight = "";
        String ukuran = "";
        String ada_mps = "";
        String commitment_date = "";
        float f_total_weight = 0;
        String univ_awb = "";

        while (cur_main.moveToNext()) {

            awb = cur_main.getString(cur_main.getColumnIndex("awb"));
            status_tracking = cur_main.getString(cur_main.getColumnIndex("tracking_status_id"));
            formated_tracking_date = cur_main.getString(cur_main.getColumnIndex("formated_tracking_date"));
            tracking_time = cur_main.getString(cur_main.getColumnIndex("tracking_time"));
            origin = cur_main.getString(cur_main.getColumnIndex("origin"));
            destination = cur_main.getString(cur_main.getColumnIndex("destination"));
            service_type_id = cur_main.getString(cur_main.getColumnIndex("service_type_id"));
            consignee = cur_main.getString(cur_main.getColumnIndex("consignee_address"));
            String consignee_name = cur_main.getString(cur_main.getColumnIndex("recipient_name"));
            String consignee_phone = cur_main.getString(cur_main.getColumnIndex("consignee_phone"));
            String consignee_mobile = cur_main.getString(cur_main.getColumnIndex("consignee_mobile_no"));
            cod_value = cur_main.getString(cur_main.getColumnIndex("cod_value"));
            tot_package = cur_main.getString(cur_main.getColumnIndex("tot_package"));
            tot_weight = cur_main.getString(cur_main.getColumnIndex("tot_weight"));
            ukuran = cur_main.getString(cur_main.getColumnIndex("ukuran"));

            // flag terakhir tracking
            last_tracking = cur_main.getString(cur_main.getColumnIndex("last_tracking"));
            // flag kalau awb ada MPS
            ada_mps = cur_main.getString(cur_main.getColumnIndex("ada_mps"));

            commitment_date = cur_main.getString(cur_main.getColumnIndex("commitment_date"));

            univ_awb = cur_main.getString(cur_main.getColumnIndex("univ_awb"));

            // add nilai summary
            check_summary(awb, cod_value);

            HashMap<String, String> map = new HashMap<String, String>();

            // format awb nya
            map.put("formatted_awb", get_formatted_awb(awb));
            map.put("awb", awb);
            map.put("ada_mps", ada_mps);
            map.put("consignee_address", consignee);
            map.put("commitment_date", commitment_date);
            map.put("service_type_id", service_type_id);
            map.put("univ_awb", univ_awb);

            list_delivery_record.add(map);

            // tambahkan total weight
            if (tot_weight != null) {

                float temp_f = 0;
                try {
                    temp_f = Float.valueOf(tot_weight);
                } catch (Exception e) {

                }

                f_total_weight = f_total_weight + temp_f;
            }

        }

        // check mana yang mau dipilih
        Spinner cbselect_option = (Spinner) findViewById(R.id.cbselect_option);
        // Reads the spinner's current label so the adapter shows the matching field; this needs an
        // item to be selected.
        String select_by;
        if (cbselect_option.getSelectedItem().toString().equals("AWB")) {
            select_by = "awb";
        } else {
            select_by = "consignee_address";
        }

        final adapter_awb_list adapter = new adapter_awb_list(this, list_delivery_record, select_by, "0");
        ((TextView) findViewById(R.id.lbtotal_awb)).setText(String.valueOf(adapter.getCount()));
        ((TextView) findViewById(R.id.lbtotal_weight)).setText(String.valueOf(f_total_weight));

        // set summary
        ((TextView) findViewById(R.id.lbTrip)).setText(String.valueOf(summary_tot_ke_outlet + summary_tot_gagal + summary_tot_diterima));

        // tampilkan data cod
        ((TextView) findViewById(R.id.lbtotal_paket_cod)).setText(String.valueOf(summary_total_awb_COD));

        // The pattern groups digits in threes with the default locale's separator, e.g. 1500000
        // shows as "Rp 1,500,000" in an English locale.
        DecimalFormat formatter = new DecimalFormat("####,###,###");
        ((TextView) findViewById(R.id.lbtotal_harga_cod)).setText("Rp " + formatter.format(summary_total_harga_cod));

        // An empty cursor gets a SimpleAdapter over the same list holding one "No Data" map; it
        // binds only isi to txtisi_center_data, since one view id is given.
        if (cur_main.getCount() > 0) {
            ((ListView) findViewById(R.id.dataList)).setAdapter(adapter);
        } else {

            SimpleAdapter adapter2 = new SimpleAdapter(this,
                    list_delivery_record, R.layout.center_row_view,
                    new String[]{"isi", "image_drawable"},
                    new int[]{R.id.txtisi_center_data});

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("isi", "No Data");
            map.put("image_drawable", "");
            list_delivery_record.add(map);
            ((ListView) findViewById(R.id.dataList)).setAdapter(adapter2);
        }

    }

    /**
     * Same spin and dialog as a refresh, but the worker is get_awb_check, which asks the server
     * about the AWB saved by buka_detail.
     */
    private void start_check_awb() {
        // animasi refresh
        final Animation a = AnimationUtils.loadAnimation(this, R.animator.rotate_refresh);
        a.setRepeatCount(Animation.INFINITE);
        ((Button) findViewById(R.id.btnRefresh)).startAnimation(a);

        // mulai tariks
        bar_module = new ProgressDialog(DeliveryRecord.this);
        bar_module.setCanceledOnTouchOutside(false);
        bar_module.setTitle("Refresh");
        bar_module.setMessage("Loading...");
        bar_module.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        bar_module.show();

        final Thread a2 = new Thread(new get_awb_check());
        a2.start();
    }

    /**
     * Shows a "Check Data" dialog and runs tarik_courier_activity on a new thread; called after
     * each list render and after a successful PIN.
     */
    private void check_courier_activity() {

        // the refresh's dialog may still be showing; the shared field is about to lose it
        if (bar_module != null && bar_module.isShowing()) bar_module.dismiss();
        bar_module = new ProgressDialog(DeliveryRecord.this);
        bar_module.setCanceledOnTouchOutside(false);
        bar_module.setTitle("Check Data");
        bar_module.setMessage("Loading...");
        bar_module.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        bar_module.show();

        final Thread a2 = new Thread(new tarik_courier_activity());
        a2.start();
    }

    /**
     * Posts login user, PIN user, AWB count and "N" to check_activity_courier. The reply is split
     * into entries on "#a#" and each entry into fields on "#@#"; an entry whose first field is
     * "security" or "supervisor" marks that approval "ok". For "security#@#x#a#other" only
     * pinsecurity becomes "ok".
     */
    private class tarik_courier_activity implements Runnable {
        public void run() {
            if (!is_NetworkAvailable()) { // cek ada sambungan server ?

                runOnUiThread(new Runnable() {
                    public void run() {
                        stop_anim_refresh();
                    }
                });
                bar_module.dismiss();
                MsgBoxLocal("Info", LANG.no_connection);
            } else { //check courier activity

                List<String> list_str = new ArrayList<String>();
                list_str.add(Module.user_id_login);
                list_str.add(Module.user_id_pin);
                list_str.add(Module.totawb);
                list_str.add("N");

                final String hasil = post_siera_service("check_activity_courier", list_str);

                String[] arr_options = hasil.split("#a#");

                // Both flags are cleared before parsing, so an approval missing from this reply no
                // longer counts as given.
                pinsecurity = "";
                pinspv = "";

                if (arr_options.length > 0) {

                    for (int i = 0; i < arr_options.length; i++) {

                        String[] arr_2 = arr_options[i].split("#@#");

                        if (arr_2[0].equals("security")) {
                            Module.pinsecurity = "ok";
                        }
                        if (arr_2[0].equals("supervisor")) {
                            Module.pinspv = "ok";
                        }
                    }
                }

                bar_module.dismiss();
                runOnUiThread(new Runnable() {
                    public void run() {

                        Cursor cur_delivery = select_delivery_record();
                        // With no AWB rows today both buttons hide; otherwise each stays visible
                        // until its flag is "ok".
                        if (cur_delivery.getCount() == 0) {
                            //kosong semua, berati gak usah ada tombol pin...
                            btPemeriksaan_Security.setVisibility(View.GONE);
                            btpersetujuan_supervisor.setVisibility(View.GONE);
                        } else {

                            btpersetujuan_supervisor.setVisibility(View.VISIBLE);
                            btPemeriksaan_Security.setVisibility(View.VISIBLE);

                            if (Module.pinsecurity.equals("ok")) {
                                btPemeriksaan_Security.setVisibility(View.GONE);
                            }
                            if (Module.pinspv.equals("ok")) {
                                btpersetujuan_supervisor.setVisibility(View.GONE);
                            }

                        }

                    }
                });

            }
        }

        //Handler msging
        public void MsgBoxLocal(String judul_module, String isi_msg_module) {
            if (!(Module.form_sender.equals("module"))) {
                DeliveryRecord.this.judul_module = judul_module;
                DeliveryRecord.this.isi_msg_module = isi_msg_module;

                mHandler_module.post(new alert_box());
            }
        }
    }

    private void set_tulisan() {
    }

    /**
     * On the worker, posts awb_dr_temp to check_t_shipment; on the UI thread it stops the spin and
     * dismisses the dialog, then either opens the shipment details or shows a not-found toast.
     */
    private class get_awb_check implements Runnable {
        public void run() {
            if (!is_NetworkAvailable()) { // cek ada sambungan server ?
                runOnUiThread(new Runnable() {
                    public void run() {
                        stop_anim_refresh();
                    }
                });
                bar_module.dismiss();
                MsgBoxLocal("Info", LANG.no_connection);
            } else {

                String message = "";

                List<String> list_str = new ArrayList<String>();
                list_str.add(Module.awb_dr_temp);
                final String hasilx = post_siera_service("check_t_shipment", list_str);

                // The reply is expected as fields separated by "#@#". Only a second field of
                // exactly "0", as in "x#@#0", opens the shipment details; any other value, or a
                // reply without the separator, shows the not-found toast.
                String[] proses = hasilx.split("#@#");
                if (proses.length > 1) message = proses[1];

                final String hasilxx = message;

                runOnUiThread(new Runnable() {
                    public void run() {
                        stop_anim_refresh();
                        if (hasilxx.equals("0")) {
                            bar_module.dismiss();
                            Intent i = new Intent(DeliveryRecord.this,
                                    InformasiPengiriman.class);
                            // Started with request code 1.
                            startActivityForResult(i, 1);
                        } else {
                            bar_module.dismiss();
                            Toast.makeText(getApplicationContext(),
                                    "NOT FOUND SHIPMENT DATA",
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                });

            }
        }

        // Handler msging
        public void MsgBoxLocal(String judul_module, String isi_msg_module) {
            if (!(form_sender.equals("module"))) {
                DeliveryRecord.this.judul_module = judul_module;
                DeliveryRecord.this.isi_msg_module = isi_msg_module;

                mHandler_module.post(new alert_box());
            }
        }
    }

    /**
     * Fetches geocoding JSON for one postcode, limited to country:ID, in the background; on the UI
     * thread it takes the first result's geometry.location and passes longitude, latitude, label
     * and AWB to update_posisi_kurir_local.
     */
    public class fetchLatLongFromService extends AsyncTask<Void, Void, StringBuilder> {

        /**
         * The postcode, AWB and label are captured per task, so several lookups started by one
         * pass do not mix their values.
         */
        String place, awbx, infoawbx;

        public fetchLatLongFromService(String awb, String infoawb, String postcipe) {
            place = postcipe;
            awbx = awb;
            infoawbx = infoawb;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            this.cancel(true);

        }

        @Override
        protected StringBuilder doInBackground(Void... voids) {

            try {
                StringBuilder result = new StringBuilder();

                String angg = "https://maps.googleapis.com/maps/api/geocode/json?address=" + place +
                        "&components=country:ID&sensor=false&key=YOUR_GOOGLE_MAPS_API_KEY";

                URL url = new URL(angg);

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Reads are limited to 10000 ms; a timeout throws and the task yields null.
                conn.setReadTimeout(10000);
                InputStreamReader in = new InputStreamReader(conn.getInputStream());

                // Copies the body in 1024-char chunks until read returns -1 at end of stream.
                int read;
                char[] buff = new char[1024];
                while ((read = in.read(buff)) != -1) {
                    result.append(buff, 0, read);
                }
                return result;

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        protected void onPostExecute(StringBuilder result) {
            super.onPostExecute(result);

            if (result == null) {
                return;
            }

            try {
                JSONObject jsonObject = new JSONObject(result.toString());
                JSONArray array = jsonObject.getJSONArray("results");
                // An empty results array, as when the postcode is not found, makes this throw a
                // JSONException, which is caught below, so nothing is stored.
                JSONObject c = array.getJSONObject(0);
                JSONObject loc = c.getJSONObject("geometry").getJSONObject("location");
                // Coordinates are read as strings and parsed, which accepts both numeric and
                // quoted values.
                double lat = Double.valueOf(loc.getString("lat"));
                double lng = Double.valueOf(loc.getString("lng"));

                LatLng latLng = new LatLng(lat, lng);

                // Rows whose label was cleared (finished, failed or delivered) are looked up but
                // never stored; note longitude is passed before latitude.
                if (!(infoawbx.equals(""))) {
                    update_posisi_kurir_local(String.valueOf(latLng.longitude), String.valueOf(latLng.latitude), infoawbx, awbx);

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }
}
