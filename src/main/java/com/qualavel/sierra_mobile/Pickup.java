/*
 * Shows one pickup notice from the local t_pemberitahuan table and, on confirmation, turns it into
 * a delivery record. onCreate reads the notice id from the intent, loads and decodes the stored
 * content, and splits it into the fields behind the labels. The cash amount comes from the
 * booking's rows in t_list_pickup_detail. pickup_pesanan asks for confirmation, then replaces any
 * t_delivery_record row for the booking with a PICKUP row, marks the notice submitted and calls
 * catat_lokasi_kurir. db, dialogpesan, StringDecode and catat_lokasi_kurir are inherited from
 * Module.
 */
package com.qualavel.sierra_mobile;

import android.app.Dialog;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class Pickup extends Module {

    Cursor cur_beritahu;
    String bookingcode="",jenispaket="",waktu="",destination="",
            shipper_name="",alamat="",shipper_phone="",shipper_mobile_no="",cod_value="",
            tot_package="",tot_weight="",ukuran="";
    /**
     * Stays empty when the intent carries no extras, and then the query matches only a notice with
     * an empty id.
     */
    String idpemberitahuan="";
    String formated_tracking_date,tracking_time;

    private String komoditi;
    TextView lbbookingcode,lbServiceTypeID,waktuambil,lbPickupAddress,lbDestination,
             lbTotalPaket,lbUkuran,lbBerat;
    private TextView lbinsentif,waktuambil2,lbkomoditi,lbPengirim,lbPenerima;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pickup);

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

        // The notice id is read from the launching intent on every creation, also after a rotation.
        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            idpemberitahuan= extras.getString("id_pemberitahuan");
        }

        String[] bagi_isi=null;
        cur_beritahu=db.rawQuery("SELECT * FROM t_pemberitahuan where id_pemberitahuan = ?", new String[]{String.valueOf(idpemberitahuan)});
        cur_beritahu.moveToFirst();
        // With no matching row, bagi_isi stays null and the date and time stay null. The first
        // array access below then throws, so every field keeps its empty value.
        if (cur_beritahu.getCount() > 0) {
            // The decoded content holds the pickup body as the inbox stores it, separated by
            // "XXXSPLITXXX": booking code, service type, ready time, remark, meet name, address,
            // phone, mobile, city, postcode, est. pieces, est. weight, commodity, pickup type,
            // payment type, ...
            bagi_isi=StringDecode(cur_beritahu.getString(cur_beritahu.getColumnIndex("isi_pemberitahuan"))).split("XXXSPLITXXX");

            String waktu_pikup=cur_beritahu.getString(cur_beritahu.getColumnIndex("waktu_pemberitahuan_akhir"));
            // Split at spaces, so the part before the first space is the date and the part after
            // it is the time.
            String[] waktu_pikup_split=waktu_pikup.split(" ");
            formated_tracking_date=waktu_pikup_split[0];
            tracking_time=waktu_pikup_split[1];
        }
        cur_beritahu.close();


        // A short array or a null bagi_isi throws partway through. Fields assigned before the
        // failing index keep their values, later ones stay empty, and the labels below are still
        // filled.
        try {
            bookingcode = bagi_isi[0];
            jenispaket = bagi_isi[1];

            waktu = bagi_isi[2];
            destination = bagi_isi[3];
            shipper_name = bagi_isi[4];
            alamat = bagi_isi[5];

            shipper_phone = bagi_isi[6];
            shipper_mobile_no = bagi_isi[7];
            // A cash pickup collects its packages' fees, which Pengiriman adds up as "PU Cash".
            Cursor cur_biaya = db.rawQuery("select ifnull(sum(biaya),0) from t_list_pickup_detail where pup_booking_no = ?", new String[]{bookingcode});
            // Example: a cash pickup whose detail fees are 10000 and 5000 gets "15000", while any
            // other payment type gets "0". ifnull turns a booking with no detail rows into 0.
            cod_value = cur_biaya.moveToFirst() && bagi_isi[14].equalsIgnoreCase("cash") ? cur_biaya.getString(0) : "0";
            tot_package = bagi_isi[10];

            tot_weight = bagi_isi[11];
            komoditi = bagi_isi[12];

            // Splits the ready time around its last six characters, e.g. "Senin 08:30" shows
            // "Senin" and "08:30". A value shorter than six characters throws here and is caught.
            waktuambil.setText(waktu.substring(0,waktu.length()-6));
            waktuambil2.setText(waktu.substring(waktu.length()-5));

        }catch (Exception ex){

        }


        lbbookingcode.setText(bookingcode);
        lbServiceTypeID.setText(jenispaket);
        lbPickupAddress.setText(alamat);
        // The destination label is always blanked; bagi_isi[3] is shown under lbPenerima instead.
        lbDestination.setText("");
        lbTotalPaket.setText(tot_package);
        lbUkuran.setText(ukuran);
        lbBerat.setText(tot_weight);
        lbkomoditi.setText(komoditi);
        lbPengirim.setText(shipper_name);
        lbPenerima.setText(destination);
    }


    public void pickup_pesanan(final View view){
        // The origin is the first three characters of the booking code, e.g. JKT12345 gives JKT; a
        // shorter code is used whole.
        final String asal=bookingcode.length() >= 3 ? bookingcode.substring(0,3) : bookingcode;
        // The commodity text is what gets stored in the ada_mps column.
        final String ada_mps=komoditi;

        dialogpesan = new Dialog(Pickup.this);
        dialogpesan.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogpesan.setContentView(R.layout.layout_dialog_message);
        dialogpesan.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialogpesan.getWindow().getAttributes().windowAnimations = R.style.MenuLeft;
        dialogpesan.setCancelable(false);
        dialogpesan.setCanceledOnTouchOutside(false);

        TextView judul_pesan=(TextView) dialogpesan.findViewById(R.id.judul_pesan);
        judul_pesan.setText("Ambil Barang");

        TextView isi_pesan=(TextView) dialogpesan.findViewById(R.id.isi_pesan);
        isi_pesan.setText("Yakin ambil barang ini ?\nBooking No : " + bookingcode);

        Button btn2=(Button) dialogpesan.findViewById(R.id.btn2);
        btn2.setText("No");
        btn2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                dialogpesan.dismiss();
            }
        });

        Button btn1=(Button) dialogpesan.findViewById(R.id.btn1);
        btn1.setText("Yes");
        btn1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // An empty booking code skips all database writes, but the screen still closes.
                if (!bookingcode.equals("")) {
                    String sql="delete from t_delivery_record where awb = ?";
                    // Delete before insert keeps at most one delivery record per booking code.
                    db.execSQL(sql, new Object[]{bookingcode});

                    // Fixed column values: status AMBA, empty last_tracking and univ_awb,
                    // order_status 0 and type_record PICKUP.
                    sql="insert into t_delivery_record (awb,tracking_status_id,formated_tracking_date,tracking_time,origin,destination,service_type_id,consignee_address,recipient_name,consignee_phone,consignee_mobile_no,cod_value,tot_package,tot_weight,ukuran, last_tracking, ada_mps, order_status, type_record, univ_awb) values " +
                            "(?,'AMBA',?,?,?,?,?,?,?,?,?,?,?,?,?,'',?,'0','PICKUP','');";
                    db.execSQL(sql, new Object[]{bookingcode, formated_tracking_date, tracking_time, asal, destination, jenispaket, alamat, shipper_name,
                            shipper_phone, shipper_mobile_no, cod_value,
                            tot_package, tot_weight, ukuran, ada_mps});

                    // The notice stays, marked submitted, so the inbox and the poll know the booking
                    // and do not bring it back as a new pickup.
                    sql="update t_pemberitahuan set is_pickup_submit = 'Y' where id_pemberitahuan = ?";
                    db.execSQL(sql, new Object[]{idpemberitahuan});

                    // Runs only after the record and the notice flag have been written.
                    catat_lokasi_kurir();

                }
                // The activity finishes before its dialog is dismissed.
                back(view);
                dialogpesan.dismiss();
            }
        });

        dialogpesan.show();
    }


    public void back(View view){
        finish();
    }

}
