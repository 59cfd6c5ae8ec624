/*
 * Shows one IRX pickup read from t_delivery_record by awb_dr_temp and sends the courier's chosen
 * AMBA status to the "update_pickup" service. onCreate copies the row into static fields and
 * labels, fills the status spinner, and uses form_sender to choose between a read-only view
 * ("pickup_failed_view") and an editable one ("PickupGagalIRX"). A submit goes from perbarui_click
 * to update_pickup, which shows bar_module and starts kirim_update_pickup on a new thread. That
 * worker posts the values and, on "Update Success", rewrites the local row, records the courier
 * position and returns to Pengiriman, reading the static fields and the spinner that onCreate set.
 */
package com.qualavel.sierra_mobile;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PickupGagalDiterimaIRX extends Module {

    int ScrollHeight;
    static String awb = "";
    static String formatted_awb = "";
    static String tot_package = "";
    static String tot_weight = "";
    static String destination = "";
    static String consignee_address = "";
    static String consignee_mobile_no = "";
    static String origin = "";
    static String jamsiap_ambil = "";
    static String recipient_name = "";
    static String cod_value = "0", insentif = "0";
    Cursor cur_main;
    private View view;
    static String service_type_id = "", trackingnya = "";
    Spinner cbstatusamba;
    static String last_tracking = "";

    static boolean sudah_ditandatangani = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pickup_gagal_diterima_irx);
        set_tulisan();

        Cursor cursor = db.rawQuery("SELECT * FROM t_delivery_record where awb=?",
                new String[]{String.valueOf(awb_dr_temp)});
        cursor.moveToFirst();
        // With no matching row nothing is assigned, and because the fields are static they keep
        // the values of an earlier record, or their initial ones.
        if (cursor.getCount() > 0) {
            awb = cursor.getString(cursor.getColumnIndex("awb"));
            formatted_awb = awb;
            recipient_name = cursor.getString(cursor.getColumnIndex("recipient_name"));
            service_type_id = cursor.getString(cursor.getColumnIndex("service_type_id"));
            origin = cursor.getString(cursor.getColumnIndex("origin"));
            jamsiap_ambil = cursor.getString(cursor.getColumnIndex("tracking_time"));
            destination = cursor.getString(cursor.getColumnIndex("destination"));
            consignee_address = cursor.getString(cursor.getColumnIndex("consignee_address"));

            consignee_mobile_no = cursor.getString(cursor.getColumnIndex("consignee_mobile_no"));
            tot_package = cursor.getString(cursor.getColumnIndex("tot_package"));
            tot_weight = cursor.getString(cursor.getColumnIndex("tot_weight"));

            trackingnya = cursor.getString(cursor.getColumnIndex("tracking_status_id"));
            temp_shipment_type = cursor.getString(cursor.getColumnIndex("shipment_type"));
        }
        cursor.close();
        TextView lbAWB = (TextView) findViewById(R.id.lbAWB);
        lbAWB.setText(formatted_awb);

        TextView lbTanggal = (TextView) findViewById(R.id.lbTanggal);
        // Drops the last three characters, so "10:15:30" is shown as "10:15"; null or up to three
        // characters shows nothing.
        lbTanggal.setText("\nSiap ambil " + (jamsiap_ambil == null ? "" : jamsiap_ambil.substring(0, Math.max(0, jamsiap_ambil.length() - 3))));

        TextView lbNamaPenerima = (TextView) findViewById(R.id.lbNamaPenerima);
        lbNamaPenerima.setText(recipient_name);

        TextView lbServiceTypeID = (TextView) findViewById(R.id.lbServiceTypeID);
        lbServiceTypeID.setText(service_type_id);

        String konsa = "Indomaret\n" + consignee_address;
        TextView lbDestAddress = (TextView) findViewById(R.id.lbDestAddress);
        lbDestAddress.setText(konsa);

        TextView lbDestAddress2 = (TextView) findViewById(R.id.lbDestAddress2);
        lbDestAddress2.setText(destination);

        TextView lbTotalPaket = (TextView) findViewById(R.id.lbTotalPaket);
        lbTotalPaket.setText(tot_package);

        LinearLayout layout_bawah = (LinearLayout) findViewById(R.id.layout_bawah);

        String query = "SELECT * FROM t_tracking_status WHERE menu_name='AMBA'";
        // The AMBA query, the tracking_desc column and the one-entry list from default_amba go to
        // get_dataadapter, and its adapter backs the status spinner that the worker later reads.
        List<String> list = default_amba();
        ArrayAdapter<String> dataadapter = get_dataadapter(query, "tracking_desc", list, "spinner");

        cbstatusamba = (Spinner) findViewById(R.id.cbstatusamba);
        cbstatusamba.setAdapter(dataadapter);

        // Read-only view: the bottom layout is hidden, and the spinner is disabled, dimmed to 0.4
        // alpha because isEnabled is now false, and set to the item equal to the stored
        // tracking_status_id. Any other form_sender leaves the bottom layout as the layout file
        // sets it.
        if (form_sender.equals("pickup_failed_view")) {
            layout_bawah.setVisibility(View.GONE);

            cbstatusamba.setEnabled(false);
            cbstatusamba.setClickable(false);
            cbstatusamba.setAlpha(cbstatusamba.isEnabled() ? 1.0f : 0.4f);
            ArrayAdapter myAdap = (ArrayAdapter) cbstatusamba.getAdapter();
            int spinnerPositionku = myAdap.getPosition(trackingnya);
            cbstatusamba.setSelection(spinnerPositionku);
        } else if (form_sender.equals("PickupGagalIRX")) {
            layout_bawah.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns a new list holding only "BAAM", which is the starting list for the spinner adapter.
     */
    public List<String> default_amba() {
        List<String> list = new ArrayList<String>();
        list.clear();
        list.add("BAAM");
        return list;
    }

    public void back(View v) {
        finish();
    }

    private void set_tulisan() {
    }

    /**
     * Runs on the thread started by update_pickup and dismisses bar_module on both the offline and
     * the online path.
     */
    private class kirim_update_pickup implements Runnable {
        @Override
        public void run() {
            // Twelve values are added in a fixed order: user id, form_sender, awb, selected
            // status, an empty value, latitude, longitude, current time, station_kurir, recipient
            // name, service type and bahasa.
            final List<String> list_data_posting = new ArrayList<String>();
            list_data_posting.add(user_id_login);
            list_data_posting.add(form_sender);
            list_data_posting.add(awb);
            list_data_posting.add(cbstatusamba.getSelectedItem().toString());
            list_data_posting.add("");
            list_data_posting.add(String.valueOf(MyPosition.latitude));
            list_data_posting.add(String.valueOf(MyPosition.longitude));
            Date currentDate = new Date();
            // The default locale and time zone apply.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            list_data_posting.add(dateFormat.format(currentDate));
            list_data_posting.add(station_kurir);
            list_data_posting.add(recipient_name);
            list_data_posting.add(service_type_id);
            list_data_posting.add(bahasa);

            // Offline, nothing is sent and no local row changes; the progress dialog closes and
            // LANG.no_connection is shown through MsgBoxLocal.
            if (!is_NetworkAvailable()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
                bar_module.dismiss();
                MsgBoxLocal("Info", LANG.no_connection);
            } else {
                // The reply is checked by substring: "Error Sending Data" gives an extra toast,
                // "Update Success" updates the local data, and any other text reaches only the
                // toast below.
                final String hasil = post_siera_service("update_pickup", list_data_posting);
                if (hasil.contains("Error Sending Data")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), hasil, Toast.LENGTH_LONG).show();
                        }
                    });
                } else if (hasil.contains("Update Success")) {
                    // form_sender alone picks the local update: PickupGagalIRX stores the selected
                    // status with order_status '10' and type PICKUP_IRX_FAILED, while
                    // PickupSuksesIRX sets PICKUP_IRX_SUCCESS and keeps the status. For any other
                    // sender the row stays unchanged, but the screen still moves to Pengiriman.
                    if (form_sender.equals("PickupGagalIRX")) {
                        String sql = "update t_delivery_record  set order_status = '10' , type_record = 'PICKUP_IRX_FAILED' , tracking_status_id = ? where awb=?";
                        db.execSQL(sql, new Object[]{cbstatusamba.getSelectedItem().toString(), awb});
                        // Longitude is passed before latitude here, the opposite of their order in
                        // the posted list.
                        update_posisi_kurir_local(String.valueOf(MyPosition.longitude), String.valueOf(MyPosition.latitude), "PICKUP_FAILED", awb);
                    } else if (form_sender.equals("PickupSuksesIRX")) {
                        db.execSQL("update t_delivery_record set order_status = '10' , type_record = 'PICKUP_IRX_SUCCESS' where awb=?", new Object[]{awb});
                        update_posisi_kurir_local(String.valueOf(MyPosition.longitude), String.valueOf(MyPosition.latitude), "PICKUP_SUCCESS", awb);
                    }
                    // awb_dr_temp is cleared before leaving, and FLAG_ACTIVITY_CLEAR_TOP closes
                    // the activities above an existing Pengiriman in the task instead of stacking
                    // a new one.
                    awb_dr_temp = "";
                    Intent intent = new Intent(PickupGagalDiterimaIRX.this, Pengiriman.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }

                // Shown for every reply the service returns, after any local update.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), hasil, Toast.LENGTH_LONG).show();
                    }
                });
                bar_module.dismiss();
            }
        }


        /**
         * Shows nothing when form_sender is "module"; otherwise the title and message are stored
         * in the outer fields before an alert_box is posted to mHandler_module.
         */
        public void MsgBoxLocal(String judul_module, String isi_msg_module) {
            if (!form_sender.equals("module")) {
                PickupGagalDiterimaIRX.this.judul_module = judul_module;
                PickupGagalDiterimaIRX.this.isi_msg_module = isi_msg_module;
                mHandler_module.post(new alert_box());
            }
        }
    }

    /**
     * The dialog is created and shown before the worker starts, so bar_module is set when the
     * worker dismisses it; touches outside it do not close it.
     */
    private void update_pickup() {
        bar_module = new ProgressDialog(this);
        bar_module.setCanceledOnTouchOutside(false);
        bar_module.setTitle("Refresh");
        bar_module.setMessage("Loading...");
        bar_module.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        bar_module.show();
        new Thread(new kirim_update_pickup()).start();
    }

    /**
     * Only Yes starts update_pickup; No closes the dialog and sends nothing.
     */
    public void perbarui_click(View v) {
        new AlertDialog.Builder(this)
                .setTitle("Confirmation")
                .setMessage("Submit Data ?\nNote : Pastikan data sudah benar")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        update_pickup();
                    }
                })
                .setNegativeButton("No", null).show();
    }
}
