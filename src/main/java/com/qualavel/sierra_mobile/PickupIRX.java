/*
 * onCreate loads the notice named by the id_pemberitahuan extra, splits its decoded body into
 * fields and shows them. pickup_pesanan then asks for confirmation in a dialog that only its two
 * buttons close. Yes writes those same fields into t_delivery_record, so the record holds whatever
 * onCreate managed to parse, and the screen closes whether or not anything was written.
 */
package com.qualavel.sierra_mobile;

import android.app.Dialog;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

/**
 * Shows one pickup notice from t_pemberitahuan. Accepting it turns the notice into a
 * t_delivery_record row and marks the notice submitted.
 */
public class PickupIRX extends Module {
    /**
     * Filled in onCreate from the notice and written by the insert in pickup_pesanan; ukuran is
     * never assigned, so both its label and its column get its initial value.
     */
    String idpemberitahuan = "";
    String bookingcode = "";
    String jenispaket = "";
    String waktu = "";
    String formated_tracking_date, tracking_time, destination = "";
    String shipper_name = "", alamat = "", shipper_phone = "", shipper_mobile_no = "";
    String cod_value = "", tot_package = "", tot_weight = "", ukuran = "";
    private String komoditi;
    TextView lbDestination, lbServiceTypeID, lbbookingcode, lbPickupAddress, lbTotalPaket, lbUkuran, lbBerat;
    private TextView lbPenerima;
    TextView waktuambil;
    private TextView lbPengirim, waktuambil2, lbkomoditi, lbinsentif;

    Cursor cur_beritahu;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pickup_irx);
        lbbookingcode = (TextView) findViewById(R.id.bookingcode);
        lbinsentif = (TextView) findViewById(R.id.bookingcode);
        lbServiceTypeID = (TextView) findViewById(R.id.lbServiceTypeID);
        waktuambil = (TextView) findViewById(R.id.waktuambil);
        waktuambil2 = (TextView) findViewById(R.id.waktuambil2);
        lbPickupAddress = (TextView) findViewById(R.id.lbPickupAddress);
        lbDestination = (TextView) findViewById(R.id.lbDestination);
        lbTotalPaket = (TextView) findViewById(R.id.lbTotalPaket);
        lbUkuran = (TextView) findViewById(R.id.lbUkuran);
        lbBerat = (TextView) findViewById(R.id.lbBerat);
        lbkomoditi = (TextView) findViewById(R.id.lbkomoditi);
        lbPengirim = (TextView) findViewById(R.id.lbPengirim);
        lbPenerima = (TextView) findViewById(R.id.lbPenerima);
        // Stays null when no notice matches, which sends the parsing below straight into its
        // catch.
        String[] bagi_isi = null;
        // The id is read on every creation, also when the screen is recreated.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            idpemberitahuan = extras.getString("id_pemberitahuan");
        }

        cur_beritahu = db.rawQuery("SELECT * FROM t_pemberitahuan where id_pemberitahuan = ?",
                new String[]{String.valueOf(idpemberitahuan)});
        cur_beritahu.moveToFirst();
        if (cur_beritahu.getCount() > 0) {
            // the notification body holds the pickup fields joined by "XXXSPLITXXX"
            bagi_isi = StringDecode(cur_beritahu.getString(cur_beritahu.getColumnIndex("isi_pemberitahuan")))
                    .split("XXXSPLITXXX");

            String tracking_date = cur_beritahu.getString(cur_beritahu
                    .getColumnIndex("waktu_pemberitahuan_akhir"));
            // The value must hold a date and a time separated by a space: the part before the
            // space becomes the date and the part after it the time.
            String[] split_tgl_tracking = tracking_date.split(" ");
            formated_tracking_date = split_tgl_tracking[0];
            tracking_time = split_tgl_tracking[1];

        }
        cur_beritahu.close();
        // Any failure stops assignment at that point, for example when bagi_isi is null or has
        // fewer than 13 fields. Fields assigned so far keep their values; the rest keep their
        // initial values, and komoditi stays null.
        try {
            bookingcode = bagi_isi[0];
            jenispaket = bagi_isi[1];
            waktu = bagi_isi[2];
            destination = bagi_isi[3];
            shipper_name = bagi_isi[4];
            alamat = bagi_isi[5];
            shipper_phone = bagi_isi[6];
            shipper_mobile_no = bagi_isi[7];
            // Parts 8-11 are city, postcode, est. pieces and est. weight, as the inbox stores them.
            cod_value = "0";
            tot_package = bagi_isi[10];
            tot_weight = bagi_isi[11];
            komoditi = bagi_isi[12];
            // The last five characters go to waktuambil2 and all but the last six go to
            // waktuambil, dropping the one in between, so "Today 08:00" gives "Today" and "08:00".
            // A value shorter than six characters throws here, after the other fields are set.
            waktuambil.setText(waktu.substring(0, waktu.length() - 6));
            waktuambil2.setText(waktu.substring(waktu.length() - 5));
        } catch (Exception e) {
        }
        lbbookingcode.setText(bookingcode);
        lbServiceTypeID.setText(jenispaket);
        lbPickupAddress.setText(alamat);
        // The destination label is cleared, and the destination field is shown in lbPenerima
        // instead.
        lbDestination.setText("");
        lbTotalPaket.setText(tot_package);
        lbUkuran.setText(ukuran);
        lbBerat.setText(tot_weight);
        lbkomoditi.setText(komoditi);
        lbPengirim.setText(shipper_name);
        lbPenerima.setText(destination);
    }

    public void pickup_pesanan(final View v) {
        // The first three characters of the booking code, e.g. "ABC123" gives "ABC"; a shorter
        // code is taken whole, so an empty one reaches the check below.
        String origin = bookingcode.length() >= 3 ? bookingcode.substring(0, 3) : bookingcode;
        // String.valueOf in the insert turns a null komoditi into the text "null" for ada_mps.
        String ada_mps = komoditi;
        // Back presses and outside touches do not cancel the dialog, so only No or Yes closes it.
        dialogpesan = new Dialog(this);
        dialogpesan.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogpesan.setContentView(R.layout.layout_dialog_message);
        dialogpesan.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        dialogpesan.getWindow().getAttributes().windowAnimations = R.style.MenuLeft;
        dialogpesan.setCancelable(false);
        dialogpesan.setCanceledOnTouchOutside(false);

        TextView judul_pesan = (TextView) dialogpesan.findViewById(R.id.judul_pesan);
        judul_pesan.setText("Ambil Antar IRX");

        TextView isi_pesan = (TextView) dialogpesan.findViewById(R.id.isi_pesan);
        isi_pesan.setText("Yakin ambil antar paket IRX ini ?\n" +
                "No Resi : " + bookingcode);

        Button btn_no = (Button) dialogpesan.findViewById(R.id.btn2);
        btn_no.setText("No");
        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogpesan.dismiss();
            }
        });

        Button btn_yes = (Button) dialogpesan.findViewById(R.id.btn1);
        btn_yes.setText("Yes");
        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // An empty booking code writes nothing, yet the screen still closes below.
                if (!bookingcode.equals("")) {

                    // Removing every row with this awb first means accepting the same notice again
                    // leaves one record, not two.
                    String sql2 = "delete from t_delivery_record where awb = ?";
                    db.execSQL(sql2, new Object[]{bookingcode});

                    // The booking code becomes awb, the shipper's name goes to recipient_name, the
                    // pickup address to consignee_address and the package type to service_type_id.
                    // Status AMBA, order_status '0' and type PICKUP_IRX are fixed, and the fifteen
                    // placeholders match the fifteen values below in order.
                    String sql = "insert into t_delivery_record (awb,tracking_status_id,formated_tracking_date,tracking_time,origin,destination,service_type_id,consignee_address,recipient_name,consignee_phone,consignee_mobile_no,cod_value,tot_package,tot_weight,ukuran, last_tracking, ada_mps, order_status, type_record, univ_awb) values " +
                            "(?,'AMBA',?,?,?,?,?,?,?,?,?,?,?,?,?,'',?,'0','PICKUP_IRX','');";

                    db.execSQL(sql, new Object[]{bookingcode, formated_tracking_date, tracking_time, origin, destination, jenispaket, alamat, shipper_name, shipper_phone, shipper_mobile_no, cod_value, tot_package, tot_weight, ukuran, String.valueOf(ada_mps)});

                    // The notice is marked submitted only after the record is written.
                    String sql1 = "update t_pemberitahuan set is_pickup_submit = 'Y' where id_pemberitahuan = ?";
                    db.execSQL(sql1, new Object[]{String.valueOf(idpemberitahuan)});

                    catat_lokasi_kurir();

                }
                // Finishes the activity before the dialog is dismissed, for both outcomes.
                back(v);
                dialogpesan.dismiss();
            }
        });
        dialogpesan.show();

    }

    public void back(View v) {
        finish();
    }

}
