/*
 * Runs the pre-trip vehicle inspection screen: the user picks ownership and vehicle type, enters a
 * plate, loads that plate's inspection items, marks each one good or not with a note, and sends
 * them. Each network call runs on its own thread, started behind a progress dialog held in
 * bar_module, and results reach the views through runOnUiThread or a handler post. Startup chains
 * class_get_vehicle_type, which fills both spinners and then calls get_plat_no_list; that thread
 * caches plates and odometers in t_tmp_stnk for the autocomplete. chk_plat starts get_inspection,
 * which rebuilds t_inspection_sparepart and posts tampilkan to fill list_inspection. next writes
 * the edited list back to that table and starts send_begin_work.
 */
package com.qualavel.sierra_mobile;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class PreTripActivity extends Module {

    /**
     * Set once the vehicle list loads. get_inspection uses it to find the position of the vehicle
     * type returned for a plate.
     */
    ArrayAdapter<String> adapter_t_vehicle;

    /**
     * These statics outlive any single activity instance. Apart from work_date, none is reset in
     * onCreate; each is reassigned at its own step of the flow.
     */
    static String vehicle_type = "";
    /**
     * Ownership text chosen in the spinner, such as "RPX", "Pribadi" or "Rent". It decides which
     * plate input is shown.
     */
    static String pemilik_kendaraan = "";
    /**
     * The plate last checked by chk_plat. get_inspection and send_begin_work read it, and next
     * compares the current entry against it.
     */
    static String PlatNo = "";
    /**
     * Odometer text read from eKM in next and sent as the tenth save_inspection value.
     */
    static String g_KM = "";
    static String g_jenis_kendaraan = "";
    /**
     * Odometer shown in eKM after a plate check. It starts at "0" on each check and is filled from
     * t_tmp_stnk or from get_vehicle_info.
     */
    static String odo_last = "";
    /**
     * Device date as yyyy-MM-dd, set in onCreate. It keys the inspection rows written, updated and
     * read in this screen.
     */
    static String work_date = "";

    /**
     * One map per inspection, with the keys work_date, inspection_type, inspection_id,
     * inspection_name, flag_good and note. The row adapter holds this same list, so radio and note
     * edits land here, and next copies them into the table.
     */
    ArrayList<HashMap<String, String>> list_inspection =
            new ArrayList<HashMap<String, String>>();
    /**
     * Raised around text or selection changes made by the code itself. While it is true, the third
     * plate field's watcher does not call chk_plat, and class_get_plat_no_list skips its download.
     */
    Boolean dont_refresh = false;

    /**
     * Created with the activity on the main thread, so tampilkan, posted through it, runs where
     * views may be touched.
     */
    Handler mHandler = new Handler();

    /**
     * Index in list_inspection of the row last touched. It is -1 until a radio button is clicked
     * or a note field gains focus, and note edits are stored at this index.
     */
    int selectedPosition = -1;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_trip);

        Date select_date = new Date();
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
        // SimpleDateFormat uses the default time zone, so this is the device's local date.
        work_date = dateFormatter.format(select_date);

        // The column header stays hidden until inspection rows load.
        final LinearLayout linColumn = (LinearLayout) findViewById(R.id.linear_column);
        linColumn.setVisibility(View.INVISIBLE);

        final LinearLayout linCheck = (LinearLayout) findViewById(R.id.linear_check);
        linCheck.setVisibility(View.GONE);

        final AutoCompleteTextView ePlatNo = (AutoCompleteTextView) findViewById(R.id.ePlatNo);
        ePlatNo.setVisibility(View.GONE);

        // setFilters replaces the whole array, so the filters already set from the layout are
        // copied first and AllCaps is added at the end. Typed letters are then upper-cased, so "b
        // 12" becomes "B 12".
        InputFilter[] editFilters = ePlatNo.getFilters();
        InputFilter[] newFilters = new InputFilter[editFilters.length + 1];
        System.arraycopy(editFilters, 0, newFilters, 0, editFilters.length);
        newFilters[editFilters.length] = new InputFilter.AllCaps();
        ePlatNo.setFilters(newFilters);

        final LinearLayout linPlat = (LinearLayout) findViewById(R.id.linPlat);
        linPlat.setVisibility(View.GONE);

        //get_vehicle
        get_vehicle_type();

        //pemilik kendaraan
        Spinner skepemilikan = (Spinner) findViewById(R.id.skepemilikan);
        skepemilikan.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                pemilik_kendaraan = parentView.getItemAtPosition(position).toString();

                // Both plate inputs are hidden first, then one is shown again. RPX and Rent use
                // the single autocomplete field, fed from the t_tmp_stnk plate list, and lock eKM.
                // Any other value uses the three split fields and lets the odometer be typed.
                ePlatNo.setVisibility(View.GONE);
                linPlat.setVisibility(View.GONE);
                EditText eKM = (EditText) findViewById(R.id.eKM);

                if (pemilik_kendaraan.equals("RPX") || pemilik_kendaraan.equals("Rent")) {
                    eKM.setEnabled(false);

                    ePlatNo.setVisibility(View.VISIBLE);
                } else {
                    eKM.setEnabled(true);

                    linPlat.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });

        // The three fields hold the plate's front, middle and back parts. chk_plat and next join
        // them with single spaces.
        final EditText ePlatDepan = (EditText) findViewById(R.id.ePlatDepan);
        final EditText ePlatTengah = (EditText) findViewById(R.id.ePlatTengah);
        final EditText ePlatBelakang = (EditText) findViewById(R.id.ePlatBelakang);

        // The same AllCaps append as for ePlatNo, done once for each of the three fields.
        InputFilter[] editFilters1 = ePlatDepan.getFilters();
        InputFilter[] newFilters1 = new InputFilter[editFilters1.length + 1];
        System.arraycopy(editFilters1, 0, newFilters1, 0, editFilters1.length);
        newFilters1[editFilters1.length] = new InputFilter.AllCaps();
        ePlatDepan.setFilters(newFilters1);

        InputFilter[] editFilters2 = ePlatTengah.getFilters();
        InputFilter[] newFilters2 = new InputFilter[editFilters2.length + 1];
        System.arraycopy(editFilters2, 0, newFilters2, 0, editFilters2.length);
        newFilters2[editFilters2.length] = new InputFilter.AllCaps();
        ePlatTengah.setFilters(newFilters2);

        InputFilter[] editFilters3 = ePlatBelakang.getFilters();
        InputFilter[] newFilters3 = new InputFilter[editFilters3.length + 1];
        System.arraycopy(editFilters3, 0, newFilters3, 0, editFilters3.length);
        newFilters3[editFilters3.length] = new InputFilter.AllCaps();
        ePlatBelakang.setFilters(newFilters3);

        ePlatDepan.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String xx = "";
                // Focus moves on after the second character or a typed space: "B" stays, while
                // "BK" jumps to the middle field. In an empty field xx stays "", so the space test
                // fails.
                if (s.toString().length() > 0) {
                    xx = s.toString().substring(s.toString().length() - 1);
                }

                if (xx.equals(" ") || s.toString().length() == 2) {
                    ePlatTengah.requestFocus();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        ePlatTengah.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String xx = "";
                // The same rule at four characters, so "1234" moves focus to the back field.
                if (s.toString().length() > 0) {
                    xx = s.toString().substring(s.toString().length() - 1);
                }

                if (xx.equals(" ") || s.toString().length() == 4) {
                    ePlatBelakang.requestFocus();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        ePlatBelakang.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String xx = "";
                if (s.toString().length() > 0) {
                    xx = s.toString().substring(s.toString().length() - 1);
                }

                // Three characters or a trailing space end the plate and start the check at once,
                // so "B 1234 XYZ" is checked as soon as Z is typed. dont_refresh stops this when
                // chk_plat itself writes the field.
                if (xx.equals(" ") || s.toString().length() == 3) {
                    if (!dont_refresh) {
                        chk_plat();
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    /**
     * Click handler for the check button. It takes the same path as typing the last plate part.
     */
    public void check_plat(View view) {
        chk_plat();
    }

    /**
     * Both spinners are disabled before the check so that vehicle type and ownership cannot change
     * while the lookup runs, and enabled again when it ends.
     */
    public void chk_plat() {
        Spinner svehicle_type = (Spinner) findViewById(R.id.svehicle_type);
        svehicle_type.setEnabled(false);

        Spinner skepemilikan = (Spinner) findViewById(R.id.skepemilikan);
        skepemilikan.setEnabled(false);

        final EditText ePlatDepan = (EditText) findViewById(R.id.ePlatDepan);
        final EditText ePlatTengah = (EditText) findViewById(R.id.ePlatTengah);
        final EditText ePlatBelakang = (EditText) findViewById(R.id.ePlatBelakang);
        final AutoCompleteTextView ePlatNo = (AutoCompleteTextView) findViewById(R.id.ePlatNo);

        // When the autocomplete is visible, its text is the plate and is split on single spaces
        // into the three fields: "B 1234 XYZ" fills front B, middle 1234 and back XYZ, and parts
        // past the third are dropped. Otherwise the three parts are joined and copied into the
        // autocomplete, so both inputs hold the same plate.
        if (ePlatNo.getVisibility() == View.VISIBLE) {
            PlatNo = ePlatNo.getText().toString();
            try {
                String[] rs = PlatNo.split(" ");
                if (rs.length > 0) {
                    ePlatDepan.setText(rs[0]);
                }

                if (rs.length > 1) {
                    ePlatTengah.setText(rs[1]);
                }

                if (rs.length > 2) {
                    // Writing the back part fires that field's watcher, which would start a second
                    // chk_plat while this one runs.
                    dont_refresh = true;
                    ePlatBelakang.setText(rs[2]);
                    dont_refresh = false;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            PlatNo = ePlatDepan.getText().toString().trim() + " " +
                    ePlatTengah.getText().toString().trim() + " " +
                    ePlatBelakang.getText().toString().trim();
            ePlatNo.setText(PlatNo);
        }

        // An empty plate re-enables the spinners here, because no lookup thread will run to do it.
        if (PlatNo.equals("")) {
            Toast.makeText(getBaseContext(), "Mohon isi No Kendaraan...", Toast.LENGTH_SHORT).show();
            svehicle_type.setEnabled(true);
            skepemilikan.setEnabled(true);
            return;
        }

        // A new dialog replaces bar_module, and get_inspection dismisses it when it ends.
        bar_module = new ProgressDialog(PreTripActivity.this);
        bar_module.setCanceledOnTouchOutside(false);
        bar_module.setTitle("Finding Data...");
        bar_module.setMessage("Checking Plat Number...");
        bar_module.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        bar_module.setProgress(0);
        bar_module.show();

        final Thread gp = new Thread(new get_inspection());
        gp.start();
    }

    /**
     * Only a non-empty cursor replaces list_inspection. An empty one leaves it as it is, gives the
     * list a new adapter over it and hides the list and its header.
     */
    public void tampilkan_dilistview(Cursor dt) {
        if (dt.getCount() > 0) {
            list_inspection.clear();
            // Reads every row in cursor order; tampilkan asks for them ordered by inspection_name.
            // Each column is read by its name.
            while (dt.moveToNext()) {
                String work_date = dt.getString(dt.getColumnIndex("work_date"));
                String inspection_type = dt.getString(dt.getColumnIndex("inspection_type"));
                String inspection_id = dt.getString(dt.getColumnIndex("inspection_id"));
                String inspection_name = dt.getString(dt.getColumnIndex("inspection_name"));
                String flag_good = dt.getString(dt.getColumnIndex("flag_good"));
                String note = dt.getString(dt.getColumnIndex("note"));

                HashMap<String, String> map = new HashMap<String, String>();
                map.put("work_date", work_date);
                map.put("inspection_type", inspection_type);
                map.put("inspection_id", inspection_id);
                map.put("inspection_name", inspection_name);
                map.put("flag_good", flag_good);
                map.put("note", note);

                list_inspection.add(map);
            }

            // The adapter wraps list_inspection itself, so edits made through the rows change the
            // same maps that next reads.
            pre_trip_ViewDataAdapter adapter1 = new pre_trip_ViewDataAdapter(PreTripActivity.this,
                    list_inspection);
            ListView listView = (ListView) findViewById(R.id.dataList);
            listView.setAdapter(adapter1);

            listView.setVisibility(View.VISIBLE);

            final LinearLayout linColumn = (LinearLayout) findViewById(R.id.linear_column);
            linColumn.setVisibility(View.VISIBLE);
        } else {
            final ListView listView = (ListView) findViewById(R.id.dataList);
            listView.setAdapter(new pre_trip_ViewDataAdapter(PreTripActivity.this, list_inspection));
            // Invisible, not gone, so the list keeps its space in the layout.
            listView.setVisibility(View.INVISIBLE);

            final LinearLayout linColumn = (LinearLayout) findViewById(R.id.linear_column);
            linColumn.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Start of the load chain run from onCreate. The thread fetches the ownership and vehicle
     * lists and, once the vehicle spinner has its adapter, asks for the plate list.
     */
    private void get_vehicle_type() {

        bar_module = new ProgressDialog(PreTripActivity.this);
        bar_module.setCanceledOnTouchOutside(false);
        bar_module.setTitle("Loading...");
        bar_module.setMessage("Collecting vehicle list...");
        bar_module.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        bar_module.setProgress(0);
        bar_module.show();

        final Thread gp = new Thread(new class_get_vehicle_type());
        gp.start();
    }

    List<String> pemilik_kendaraan_list;
    /**
     * The selected vehicle type is read here, on the calling thread, before the download starts.
     * This is called from the UI runnable in class_get_vehicle_type after the vehicle spinner has
     * its adapter.
     */
    private void get_plat_no_list() {
        Spinner svehicle_type = (Spinner) findViewById(R.id.svehicle_type);
        vehicle_type = svehicle_type.getSelectedItem().toString();

        bar_module = new ProgressDialog(PreTripActivity.this);
        bar_module.setCanceledOnTouchOutside(false);
        bar_module.setTitle("Loading...");
        bar_module.setMessage("Downloading list...");
        bar_module.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        bar_module.setProgress(0);
        bar_module.show();

        final Thread gp = new Thread(new class_get_plat_no_list());
        gp.start();
    }

    List<String> plat_no_list;
    /**
     * Runs off the main thread.
     */
    class class_get_plat_no_list implements Runnable {
        public void run() {
            plat_no_list = new ArrayList<String>();
            plat_no_list.clear();

            // The temp table is emptied on every run, before the dont_refresh test, so with
            // dont_refresh set the autocomplete is rebuilt from an empty table.
            db.execSQL("delete from t_tmp_stnk");

            if (!dont_refresh) {
                if (!is_NetworkAvailable()) {
                    bar_module.dismiss();
                    MsgBoxLocal("Info", LANG.no_connection);
                    return;
                }

                List<String> parameters_values = new ArrayList<String>();
                parameters_values.add(user_id_login);
                parameters_values.add(vehicle_type);
                final String hasil = post_siera_service("get_plat_no_list", parameters_values);

                if (hasil.contains("Error Sending Data")) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getApplicationContext(),
                                    hasil,
                                    Toast.LENGTH_LONG).show();
                        }
                    });
                } else {
                    if (hasil.length() > 0) {
                        // Records are split on "|r|" and each record on "|f|" into plate and
                        // odometer, so "B 1234 XYZ|f|15200|r|D 55 AB|f|800" stores two rows. A
                        // record that does not give exactly two fields, such as "B1|f|" (split
                        // drops the trailing empty part), is stored with an empty plate and
                        // odometer.
                        String rs[] = hasil.split("\\|r\\|");

                        try {
                            for (int i = 0; i < rs.length; i++) {
                                String plat_no = "";
                                String odo_post = "";
                                String cm[] = rs[i].split("\\|f\\|");
                                if (cm.length == 2) {
                                    plat_no = cm[0];
                                    odo_post = cm[1];
                                }

                                plat_no_list.add(plat_no);

                                String SQL = "insert into t_tmp_stnk (plat_no,odo_post) values (?,?)";
                                db.execSQL(SQL, new Object[]{plat_no, odo_post});
                            }
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            bar_module.dismiss();
            // Posted after the table is filled, so the adapter query sees the rows just inserted.
            mHandler_module.post(new load_plat_no_list());
        }

        /**
         * Stores the title and text in the activity's judul_module and isi_msg_module fields and
         * posts alert_box. Nothing is posted when form_sender is "module".
         */
        public void MsgBoxLocal(String judul_module, String isi_msg_module) {
            if (!form_sender.equals("module")) {
                PreTripActivity.this.judul_module = judul_module;
                PreTripActivity.this.isi_msg_module = isi_msg_module;
                PreTripActivity.this.mHandler_module.post(new alert_box());
            }
        }
    }

    class load_plat_no_list implements Runnable {
        public void run() {
            // Feeds the autocomplete from t_tmp_stnk ordered by plate, passing plat_no_list to
            // get_dataadapter alongside the query.
            AutoCompleteTextView ePlatNo = (AutoCompleteTextView) findViewById(R.id.ePlatNo);

            ArrayAdapter<String> dataadapter = get_dataadapter(
                    "SELECT * FROM t_tmp_stnk order by plat_no",
                    "plat_no",
                    default_plat_no_list(),
                    "AutoCompleteTextView"
            );

            ePlatNo.setAdapter(dataadapter);
        }
    }

    /**
     * Returns the list object that the latest class_get_plat_no_list run filled, not a copy.
     */
    private List<String> default_plat_no_list() {
        return plat_no_list;
    }

    class class_get_vehicle_type implements Runnable {
        /**
         * Two service calls run one after the other on this thread: first the ownership list, then
         * the vehicle list. Each reply is split on "|r|" into spinner items, so
         * "RPX|r|Pribadi|r|Rent" gives three. An error text from the first call is toasted but
         * does not stop the second.
         */
        public void run() {
            if (!is_NetworkAvailable()) {
                bar_module.dismiss();
                MsgBoxLocal("Info", LANG.no_connection);
                return;
            }

            List<String> parameters_values = new ArrayList<String>();
            parameters_values.add(user_id_login);
            final String hasil2 = post_siera_service("get_master_kepemilikan_kendaraan", parameters_values);
            if (hasil2.contains("Error Sending Data")) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getApplicationContext(),
                                hasil2,
                                Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                if (hasil2.length() > 0) {
                    // The list is built and the spinner set inside a runnable on the main thread,
                    // because views may only be touched there.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            pemilik_kendaraan_list = new ArrayList<String>();
                            pemilik_kendaraan_list.clear();
                            String rs[] = hasil2.split("\\|r\\|");
                            for (int i = 0; i < rs.length; i++) {
                                pemilik_kendaraan_list.add(rs[i]);
                            }

                            Spinner skepemilikan = (Spinner) findViewById(R.id.skepemilikan);
                            // The query has limit 0, so it yields no rows from t_tracking_status.
                            ArrayAdapter<String> dataadapter = get_dataadapter(
                                    "SELECT * FROM t_tracking_status limit 0",
                                    "tracking_desc",
                                    pemilik_kendaraan_list,
                                    "spinner"
                            );
                            skepemilikan.setAdapter(dataadapter);
                        }
                    });
                }
            }

            parameters_values = new ArrayList<String>();
            parameters_values.add(user_id_login);
            final String hasil = post_siera_service("get_master_vehicle", parameters_values);
            if (hasil.contains("Error Sending Data")) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getApplicationContext(),
                                hasil,
                                Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                if (hasil.length() > 0) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            List<String> pc_list = new ArrayList<String>();
                            pc_list.clear();
                            String rs[] = hasil.split("\\|r\\|");
                            for (int i = 0; i < rs.length; i++) {
                                pc_list.add(rs[i]);
                            }

                            Spinner svehicle_type = (Spinner) findViewById(R.id.svehicle_type);
                            adapter_t_vehicle = get_dataadapter(
                                    "SELECT * FROM t_tracking_status limit 0",
                                    "tracking_desc",
                                    pc_list,
                                    "spinner"
                            );
                            svehicle_type.setAdapter(adapter_t_vehicle);

                            // Called only here, once the vehicle spinner has items, because
                            // get_plat_no_list reads its selection. If the vehicle reply is an
                            // error or empty, the plate list is not fetched.
                            get_plat_no_list();
                        }
                    });
                }
            }

            bar_module.dismiss();
        }

        /**
         * Same as MsgBoxLocal in class_get_plat_no_list.
         */
        public void MsgBoxLocal(String judul_module, String isi_msg_module) {
            if (!form_sender.equals("module")) {
                PreTripActivity.this.judul_module = judul_module;
                PreTripActivity.this.isi_msg_module = isi_msg_module;
                PreTripActivity.this.mHandler_module.post(new alert_box());
            }
        }
    }

    /**
     * Click handler that saves the edited inspection list locally and starts the upload. It needs
     * an earlier chk_plat for the same plate.
     */
    public void next(View view) {
        String plat_no_entered = "";

        AutoCompleteTextView ePlatNo = (AutoCompleteTextView) findViewById(R.id.ePlatNo);
        if (ePlatNo.getVisibility() == View.VISIBLE) {
            plat_no_entered = ePlatNo.getText().toString();
        } else {
            final EditText ePlatDepan = (EditText) findViewById(R.id.ePlatDepan);
            final EditText ePlatTengah = (EditText) findViewById(R.id.ePlatTengah);
            final EditText ePlatBelakang = (EditText) findViewById(R.id.ePlatBelakang);

            plat_no_entered = ePlatDepan.getText().toString().trim() + " " +
                    ePlatTengah.getText().toString().trim() + " " +
                    ePlatBelakang.getText().toString().trim();
        }

        // plat_no_entered is built the same way as PlatNo in chk_plat. Equality means the inspection list on
        // screen was loaded for the plate now entered. Any edit after the last check blocks
        // sending until OK is pressed again.
        if (!PlatNo.equals(plat_no_entered)) {
            Toast.makeText(getBaseContext(), "Mohon klik tombol OK untuk refresh inspection list...", Toast.LENGTH_SHORT).show();
            return;
        }

        EditText eKM_t = (EditText) findViewById(R.id.eKM);
        g_KM = eKM_t.getText().toString();

        if (g_KM.equals("")) {
        }

        // Copies each row's flag_good and note from list_inspection back into
        // t_inspection_sparepart, matched on inspection_id, work_date and type PRE.
        // send_begin_work reads the table, not the list, so this must finish before that thread
        // starts.
        for (int i = 0; i < list_inspection.size(); i++) {
            HashMap<String, String> map = list_inspection.get(i);

            String sql = "update t_inspection_sparepart set flag_good = ?, note = ? where " +
                    "inspection_id = ? and "
                    + "work_date = ? and inspection_type = 'PRE'";

            db.execSQL(sql, new Object[]{map.get("flag_good"), map.get("note"), map.get("inspection_id"), work_date});
        }

        if (pemilik_kendaraan.equals("Pribadi")) {
        }

        Spinner svehicle_type = (Spinner) findViewById(R.id.svehicle_type);
        // With no vehicle list loaded nothing is selected and the type is sent empty.
        g_jenis_kendaraan = svehicle_type.getSelectedItem() == null ? "" : svehicle_type.getSelectedItem().toString();

        bar_module = new ProgressDialog(PreTripActivity.this);
        bar_module.setCanceledOnTouchOutside(false);
        bar_module.setTitle("Sending Data...");
        bar_module.setMessage("Please wait...");
        bar_module.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        bar_module.setProgress(0);
        bar_module.show();

        final Thread t = new Thread(new send_begin_work());
        t.start();
    }

    /**
     * This posts every PRE row for work_date to save_inspection with eleven values in a fixed
     * order. With no rows it sends one placeholder record filled with "-". A failed send is shown
     * and stops there; otherwise the activity finishes with result 209.
     */
    class send_begin_work implements Runnable {
        public void run() {
            if (!is_NetworkAvailable()) {
                MsgBoxLocal("Info", "tidak ada koneksi jaringan. mohon sambungkan ke internet!.");
                bar_module.dismiss();
                return;
            }

            // The two status messages are posted back to back, so the second replaces the first
            // almost at once.
            runOnUiThread(new Runnable() {
                public void run() {
                    bar_module.setMessage("saving timecard...");
                }
            });

            runOnUiThread(new Runnable() {
                public void run() {
                    bar_module.setMessage("saving inspection sparepart...");
                }
            });

            // Read once and sent as the seventh value of every record.
            String temp_start_datetime = Module.temp_start_datetime;

            // Rows come from the table as next just updated them. The plate, KM and vehicle type
            // sent with each row come from the statics PlatNo, g_KM and g_jenis_kendaraan.
            String SQL = "SELECT * FROM t_inspection_sparepart where work_date='" + work_date + "' and inspection_type='PRE'";
            Cursor dt = db.rawQuery(SQL, null);
            if (dt.getCount() > 0) {
                while (dt.moveToNext()) {
                    String inspection_type = dt.getString(dt.getColumnIndex("inspection_type"));
                    String inspection_id = dt.getString(dt.getColumnIndex("inspection_id"));
                    String inspection_name = dt.getString(dt.getColumnIndex("inspection_name"));
                    String flag_good = dt.getString(dt.getColumnIndex("flag_good"));
                    String note = dt.getString(dt.getColumnIndex("note"));

                    List<String> parameters_values = new ArrayList<String>();
                    parameters_values.add(user_id_login);
                    parameters_values.add(inspection_type);
                    parameters_values.add(inspection_id);
                    parameters_values.add(inspection_name);
                    parameters_values.add(flag_good);
                    parameters_values.add(note);
                    parameters_values.add(temp_start_datetime);
                    parameters_values.add("sparepart");
                    parameters_values.add(PlatNo);
                    parameters_values.add(g_KM);
                    parameters_values.add(g_jenis_kendaraan);
                    // The first failing row stops the loop after a toast. Rows posted before it
                    // are not undone, and the activity stays open so next can be pressed again.
                    final String hasil = post_siera_service("save_inspection", parameters_values);
                    if (hasil.contains("Error Sending Data")) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(getApplicationContext(), hasil, Toast.LENGTH_LONG).show();
                            }
                        });
                        bar_module.dismiss();
                        return;
                    } else {
                        if (hasil.length() > 0) {

                        }
                    }
                }
            } else {
                List<String> parameters_values = new ArrayList<String>();
                parameters_values.add(user_id_login);
                parameters_values.add("PRE");
                parameters_values.add("-");
                parameters_values.add("-");
                parameters_values.add("-");
                parameters_values.add("-");
                parameters_values.add(temp_start_datetime);
                parameters_values.add("sparepart");
                parameters_values.add(PlatNo);
                parameters_values.add(g_KM);
                parameters_values.add(g_jenis_kendaraan);
                final String hasil = post_siera_service("save_inspection", parameters_values);
                if (hasil.contains("Error Sending Data")) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getApplicationContext(), hasil, Toast.LENGTH_LONG).show();
                        }
                    });
                    bar_module.dismiss();
                    return;
                }
            }

            bar_module.dismiss();
            // finish runs on the main thread, after the result is set, so the caller receives code
            // 209 with an empty intent.
            runOnUiThread(new Runnable() {
                public void run() {
                    Intent returnIntent = new Intent();
                    setResult(209, returnIntent);
                    finish();
                }
            });
        }
        /**
         * Same as MsgBoxLocal in class_get_plat_no_list.
         */
        public void MsgBoxLocal(String judul_module, String isi_msg_module) {
            if (!form_sender.equals("module")) {
                PreTripActivity.this.judul_module = judul_module;
                PreTripActivity.this.isi_msg_module = isi_msg_module;
                PreTripActivity.this.mHandler_module.post(new alert_box());
            }
        }
    }

    /**
     * Closes the screen without calling setResult, so a caller waiting for a result gets
     * RESULT_CANCELED.
     */
    public void back(View view) {
        finish();
    }

    /**
     * Fixed ownership choices whose strings match those compared in the ownership listener and in
     * get_inspection. A new list is built on each call.
     */
    public List<String> default_kepemilikan() {
        List<String> list = new ArrayList<String>();
        list.clear();

        list.add("RPX");
        list.add("Pribadi");
        list.add("Rent");

        return list;
    }

    /**
     * Fixed vehicle types, returned as a new list on each call.
     */
    public List<String> default_vehicle() {
        List<String> list = new ArrayList<String>();
        list.clear();

        list.add("MOTOR");
        list.add("VAN");
        list.add("MPV");
        list.add("TRUK");

        return list;
    }

    /**
     * Draws inspection rows, each with a name, a good/no radio pair and a note field. Both uses
     * pass list_inspection, and the listeners here write through list_inspection, so they change
     * the same maps the adapter reads.
     */
    public class pre_trip_ViewDataAdapter extends BaseAdapter {
        private final Context context;
        private final ArrayList<HashMap<String, String>> values;

        public pre_trip_ViewDataAdapter(Context context, ArrayList<HashMap<String, String>> values) {
            this.context = context;
            this.values = values;
        }

        @SuppressLint({"ViewHolder", "SetTextI18n"})
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated on every call and convertView is not used, so each row's
            // values and listeners come fresh from its current map.
            final View rowView = inflater.inflate(R.layout.inspection1_row_view, parent, false);

            String inspection_type = values.get(position).get("inspection_type");
            String inspection_id = values.get(position).get("inspection_id");
            String inspection_name = values.get(position).get("inspection_name");
            String flag_good = values.get(position).get("flag_good");
            String note = values.get(position).get("note");

            // Only PRE rows are filled in; a row of any other type stays as the bare inflated
            // layout.
            if (inspection_type.equals("PRE")) {
                TextView lbInspectionID = (TextView) rowView.findViewById(R.id.lbInspectionID);
                lbInspectionID.setText(inspection_id);

                TextView col1 = (TextView) rowView.findViewById(R.id.col1);
                col1.setText(inspection_name);

                RadioButton radio_good = (RadioButton) rowView.findViewById(R.id.radio_good);
                RadioButton radio_no = (RadioButton) rowView.findViewById(R.id.radio_no);
                // Only "N" checks the no button; "Y" or any other value checks good.
                if (flag_good.equals("N")) {
                    radio_no.setChecked(true);
                } else {
                    radio_good.setChecked(true);
                }

                // The tag carries this row's index so the click updates the right map.
                // selectedPosition is set as well, so a later note edit targets this row.
                radio_good.setTag(position);
                radio_good.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        selectedPosition = (int) view.getTag();
                        boolean checked = ((RadioButton) view).isChecked();
                        // A good button checked by the click stores "Y", and notifyDataSetChanged
                        // then redraws every row from the maps.
                        String flag_good = "Y";
                        if (!checked) {
                            flag_good = "N";
                        }

                        HashMap<String, String> map = list_inspection.get(selectedPosition);
                        map.put("flag_good", flag_good);
                        list_inspection.set(selectedPosition, map);
                        PreTripActivity.pre_trip_ViewDataAdapter.this.notifyDataSetChanged();
                    }
                });

                // Mirror of the good button: a checked no button stores "N".
                radio_no.setTag(position);
                radio_no.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        selectedPosition = (int) view.getTag();
                        boolean checked = ((RadioButton) view).isChecked();
                        String flag_good = "Y";
                        if (checked) {
                            flag_good = "N";
                        }

                        HashMap<String, String> map = list_inspection.get(selectedPosition);
                        map.put("flag_good", flag_good);
                        list_inspection.set(selectedPosition, map);
                        PreTripActivity.pre_trip_ViewDataAdapter.this.notifyDataSetChanged();
                    }
                });

                // setText runs before the watcher is added, so loading the stored note does not
                // write it back. Typed text is saved at selectedPosition, which the focus listener
                // below sets to this row when the field gains focus.
                EditText enote = (EditText) rowView.findViewById(R.id.enote);
                enote.setText(note);
                enote.setTag(position);
                enote.addTextChangedListener(new TextWatcher() {
                    public void afterTextChanged(Editable s) {
                        String note = s.toString();

                        HashMap<String, String> map = list_inspection.get(selectedPosition);
                        map.put("note", note);
                        list_inspection.set(selectedPosition, map);
                    }

                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }
                });

                enote.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        if (hasFocus) {
                            selectedPosition = (int) view.getTag();
                        }
                    }
                });
            }

            return rowView;
        }

        /**
         * Counts the held list. Since it is list_inspection itself, clearing that list empties the
         * view at its next redraw.
         */
        public int getCount() {
            return values.size();
        }

        public Object getItem(int position) {
            return values.get(position);
        }

        /**
         * The position doubles as the id, as rows carry no stable id.
         */
        public long getItemId(int position) {
            return position;
        }
    }

    /**
     * Runs on the main thread through mHandler. Clearing first means an empty query leaves
     * list_inspection empty, so tampilkan_dilistview shows an empty, hidden list.
     */
    class tampilkan implements Runnable {
        public void run() {
            list_inspection.clear();
            Cursor dt = db.rawQuery("SELECT * FROM t_inspection_sparepart where work_date='" + work_date + "' and inspection_type='PRE' order by inspection_name", null);
            tampilkan_dilistview(dt);
        }
    }

    class get_inspection implements Runnable {
        public void run() {
            // Runs off the main thread after chk_plat. The steps run in this order: odometer,
            // rebuild of the inspection table, spinner updates, then tampilkan.
            if (!is_NetworkAvailable()) {
                MsgBoxLocal("Info", "tidak ada koneksi jaringan. mohon sambungkan ke internet!.");
                bar_module.dismiss();
                return;
            }

            Boolean v_fatigue = false;

            // The odometer lookup prefers the cached t_tmp_stnk row for this exact plate text,
            // such as "B 1234 XYZ" with odo_post "15200". Only when no row matches is
            // get_vehicle_info called, and its first "|f|" field is used. On an error or an empty
            // reply the value stays "0".
            odo_last = "0";
            Cursor dt = db.rawQuery("SELECT * FROM t_tmp_stnk where plat_no=?", new String[]{PlatNo});
            if (dt.getCount() > 0) {
                dt.moveToFirst();
                odo_last = dt.getString(dt.getColumnIndex("odo_post"));
            } else {
                List<String> parameters_values = new ArrayList<String>();
                parameters_values.add(PlatNo);
                final String hasil = post_siera_service("get_vehicle_info", parameters_values);

                if (hasil.contains("Error Sending Data")) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getApplicationContext(),
                                    hasil,
                                    Toast.LENGTH_LONG).show();
                        }
                    });
                } else {
                    if (hasil.length() > 0) {
                        String rs[] = hasil.split("\\|f\\|");
                        odo_last = rs[0];
                    }
                }
            }

            runOnUiThread(new Runnable() {
                public void run() {
                    EditText eKM = (EditText) findViewById(R.id.eKM);
                    eKM.setText(odo_last);
                }
            });

            // These locals shadow the static fields of the same names. The static
            // g_jenis_kendaraan is set only in next, from the spinner.
            String g_jenis_kendaraan = "";
            String kepemilikan = "";
            // Every row of t_inspection_sparepart is deleted, for all dates and types, before the
            // reply is read. A failed call therefore leaves the table empty, and tampilkan hides
            // the list.
            db.execSQL("delete from t_inspection_sparepart");
            List<String> parameters_values0 = new ArrayList<String>();
            parameters_values0.add(PlatNo);
            final String hasil0 = post_siera_service("get_inspection", parameters_values0);
            if (hasil0.contains("Error Sending Data")) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getApplicationContext(),
                                hasil0,
                                Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                if (hasil0.length() > 0) {
                    // The response holds records split by "|r|" and fields split by "|f|": type,
                    // inspection id, name, vehicle type, ownership. The -1 keeps an empty
                    // ownership; a record with fewer than five fields is skipped. Only "sparepart"
                    // records are stored, always with flag 'Y' and an empty note.
                    String rs[] = hasil0.split("\\|r\\|");

                    try {
                        for (int i = 0; i < rs.length; i++) {
                            String cm[] = rs[i].split("\\|f\\|", -1);
                            if (cm.length < 5) {
                                continue;
                            }
                            // Each accepted record overwrites the vehicle type and ownership, so
                            // the last record with five or more fields decides them, whatever its
                            // type. "sparepart|f|12|f|Ban|f|VAN|f|rent" stores item 12 and selects
                            // VAN and Rent.
                            String pt = cm[0];
                            String inspection_id = cm[1];
                            String inspection_name = cm[2];
                            g_jenis_kendaraan = cm[3];
                            kepemilikan = cm[4];

                            if (pt.equals("sparepart")) {
                                String SQL = "insert into t_inspection_sparepart (work_date,inspection_type,inspection_id,inspection_name,flag_good,note) " +
                                        "values (?,'PRE',?,?,'Y','')";
                                db.execSQL(SQL, new Object[]{work_date, inspection_id, inspection_name});
                            }
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Copied to a final local so the runnable can read it.
            final String f_jenis_kendaraan = g_jenis_kendaraan;
            runOnUiThread(new Runnable() {
                public void run() {
                    Spinner svehicle_type = (Spinner) findViewById(R.id.svehicle_type);
                    svehicle_type.setEnabled(true);
                    Spinner skepemilikan = (Spinner) findViewById(R.id.skepemilikan);
                    skepemilikan.setEnabled(true);

                    // adapter_t_vehicle stays null when the vehicle list did not load; the
                    // spinner is then left as it is.
                    if (adapter_t_vehicle != null) {
                        svehicle_type.setSelection(adapter_t_vehicle.getPosition(f_jenis_kendaraan));
                    }
                }
            });

            // The ownership codes from the service map to spinner texts: kendaraan_rpx to RPX,
            // kendaraan_sendiri to Pribadi and rent to Rent. Any other code leaves the spinner as
            // it is. A text missing from pemilik_kendaraan_list leaves it too, because indexOf
            // then gives -1.
            if (kepemilikan.equals("kendaraan_rpx")) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        int kendaraan_rpx = pemilik_kendaraan_list.indexOf("RPX");
                        if (kendaraan_rpx >= 0) {
                            dont_refresh = true;
                            Spinner skepemilikan = (Spinner) findViewById(R.id.skepemilikan);
                            skepemilikan.setSelection(kendaraan_rpx);
                            dont_refresh = false;
                        }
                    }
                });
            } else if (kepemilikan.equals("kendaraan_sendiri")) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        int Pribadi = pemilik_kendaraan_list.indexOf("Pribadi");
                        if (Pribadi >= 0) {
                            dont_refresh = true;
                            Spinner skepemilikan = (Spinner) findViewById(R.id.skepemilikan);
                            skepemilikan.setSelection(Pribadi);
                            dont_refresh = false;
                        }
                    }
                });
            } else if (kepemilikan.equals("rent")) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        int Rent = pemilik_kendaraan_list.indexOf("Rent");
                        if (Rent >= 0) {
                            dont_refresh = true;
                            Spinner skepemilikan = (Spinner) findViewById(R.id.skepemilikan);
                            skepemilikan.setSelection(Rent);
                            dont_refresh = false;
                        }
                    }
                });
            }

            bar_module.dismiss();
            // All of these runnables go to the main thread's queue, so tampilkan runs after the
            // spinner updates posted above.
            mHandler.post(new tampilkan());
        }
        /**
         * Same as MsgBoxLocal in class_get_plat_no_list.
         */
        public void MsgBoxLocal(String judul_module, String isi_msg_module) {
            if (!form_sender.equals("module")) {
                PreTripActivity.this.judul_module = judul_module;
                PreTripActivity.this.isi_msg_module = isi_msg_module;
                PreTripActivity.this.mHandler_module.post(new alert_box());
            }
        }
    }
}
