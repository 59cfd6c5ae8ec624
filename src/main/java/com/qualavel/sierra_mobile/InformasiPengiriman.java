/*
 * Shows one delivery record from the local t_delivery_record table and offers call, SMS and
 * "arrived" actions for it. onCreate looks the record up by awb_dr_temp, copies its columns into
 * the static fields, fills the labels from them, then clears form_sender and awb_dr_temp. The
 * click handlers read those static fields afterwards: call and SMS use consignee_mobile_no, and
 * sudah_sampai writes awb back into awb_dr_temp before opening PengirimanKonfirmasi. A result code
 * of 200 from that screen is passed up to this screen's caller, and this screen then closes. A
 * chain of posted runnables sizes the middle scroll area once the layouts have been measured.
 */
package com.qualavel.sierra_mobile;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class InformasiPengiriman extends Module {

    /**
     * The fields are static, so they outlive this activity. They are only overwritten when the
     * query finds a row, so if no row matches, the previous record's values are shown again.
     */
    static String awb = "";
    static String formatted_awb = "";
    static String cod_value = "0";
    /**
     * insentif is never assigned in this class, so the incentive label shows "Rp 0" unless other
     * code sets this field.
     */
    static String insentif = "0";
    static String recipient_name = "";
    static String consignee_address = "";
    static String consignee_mobile_no = "";
    static String tot_package = "";
    static String tot_weight = "";
    static String tot_itemcdbb = "";
    static String ukuran = "";
    static String service_type_id = "";
    static String origin = "";
    static String destination = "";
    static String last_tracking = "";
    static String temp_univ_awb="";
    /**
     * Starts as the height of scrollmid, and the posted steps subtract the heights of the top and
     * bottom layouts from it.
     */
    int ScrollHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_informasi_pengiriman);
        set_tulisan();

        LinearLayout LL_sudahsampai = (LinearLayout) findViewById(R.id.layout_sudahsampai);
        View v_sudahsampai = (View) findViewById(R.id.v_sudahsampai);
        // When form_sender is "DeliveryRecord", the arrived section and its divider are hidden.
        // Any other value shows them.
        if(form_sender.equals("DeliveryRecord") ){
            LL_sudahsampai.setVisibility(View.GONE);
            v_sudahsampai.setVisibility(View.GONE);
        }else{
            LL_sudahsampai.setVisibility(View.VISIBLE);
            v_sudahsampai.setVisibility(View.VISIBLE);
        }

        // The query is bound to awb_dr_temp as a parameter, and only the first row is read.
        Cursor cur_val = db.rawQuery("SELECT * FROM t_delivery_record where awb=?", new String[]{String.valueOf(awb_dr_temp)});
        cur_val.moveToFirst();

        if (cur_val.getCount() > 0) {
            awb = cur_val.getString(cur_val.getColumnIndex("awb"));
            formatted_awb = get_formatted_awb(awb);
            recipient_name = cur_val.getString(cur_val.getColumnIndex("recipient_name"));
            service_type_id = cur_val.getString(cur_val.getColumnIndex("service_type_id"));
            origin = cur_val.getString(cur_val.getColumnIndex("origin"));
            destination = cur_val.getString(cur_val.getColumnIndex("destination"));
            consignee_address = cur_val.getString(cur_val.getColumnIndex("consignee_address"));
            consignee_mobile_no = cur_val.getString(cur_val.getColumnIndex("consignee_mobile_no"));
            cod_value = cur_val.getString(cur_val.getColumnIndex("cod_value"));
            // An empty COD becomes "0" so that the later Float.valueOf call gets a number.
            if(cod_value.equals("")){
                cod_value = "0";
            }
            tot_package = cur_val.getString(cur_val.getColumnIndex("tot_package"));
            tot_weight = cur_val.getString(cur_val.getColumnIndex("tot_weight"));
            tot_itemcdbb = cur_val.getString(cur_val.getColumnIndex("tot_cdbb"));
            ukuran = cur_val.getString(cur_val.getColumnIndex("ukuran"));
            last_tracking = cur_val.getString(cur_val.getColumnIndex("last_tracking"));
            // An empty last_tracking falls back to the tracking_status_id column.
            if (last_tracking.equals("")) {
                last_tracking = cur_val.getString(cur_val.getColumnIndex("tracking_status_id"));
            }
            temp_shipment_type = cur_val.getString(cur_val.getColumnIndex("shipment_type"));
            temp_univ_awb=cur_val.getString(cur_val.getColumnIndex("univ_awb"));

        }

        // valitemcdbb is reset before parsing. For example, "3" gives 3 and turns on the CDBB
        // marker, while "" or "abc" throws NumberFormatException and leaves it at 0.
        valitemcdbb = 0;
        try {
            valitemcdbb = Integer.valueOf(tot_itemcdbb);
        } catch (NumberFormatException e) {
            // not a number: keep 0
        }


        java.util.Date now = new Date();
        // The date shows a two-digit day, the full month name and a four-digit year, using the
        // device's default locale.
        DateFormat formatter = new SimpleDateFormat("dd MMMM yyyy");
        String formattedDate = formatter.format(now);
        TextView lbTanggal = (TextView) findViewById(R.id.lbTanggal);
        lbTanggal.setText(formattedDate);

        TextView lbTracking_status_id = (TextView) findViewById(R.id.lbTracking_status_id);
        lbTracking_status_id.setText(last_tracking);

        TextView lbNamaPenerima = (TextView) findViewById(R.id.lbNamaPenerima);
        lbNamaPenerima.setText(recipient_name);

        TextView lbAWB = (TextView) findViewById(R.id.lbAWB);
        lbAWB.setText(formatted_awb);

        LinearLayout layout_univ_awb = (LinearLayout) findViewById(R.id.layout_univ_awb);
        TextView text_univ_awb = (TextView) findViewById(R.id.text_univ_awb);
        // The universal AWB row is made visible only when the stored value is non-empty. Otherwise
        // it keeps the visibility set in the layout.
        if (!temp_univ_awb.isEmpty()) {
            layout_univ_awb.setVisibility(View.VISIBLE);
            text_univ_awb.setText(temp_univ_awb);
        }

        TextView lbServiceTypeID = (TextView) findViewById(R.id.lbServiceTypeID);
        lbServiceTypeID.setText(service_type_id);

        TextView lbOrigin = (TextView) findViewById(R.id.lbOrigin);
        lbOrigin.setText(origin);

        TextView lbDestination = (TextView) findViewById(R.id.lbDestination);
        lbDestination.setText(destination);

        TextView lbDestAddress = (TextView) findViewById(R.id.lbDestAddress);
        lbDestAddress.setText(consignee_address);

        TextView lbTotalPaket = (TextView) findViewById(R.id.lbTotalPaket);
        lbTotalPaket.setText(tot_package);

        TextView lbUkuran = (TextView) findViewById(R.id.lbUkuran);
        lbUkuran.setText(ukuran);

        TextView lbBerat = (TextView) findViewById(R.id.lbBerat);
        lbBerat.setText(tot_weight);

        TextView lbcdbbitem = (TextView) findViewById(R.id.lbcdbbitem);
        lbcdbbitem.setText(tot_itemcdbb);

        TextView lbDetailPaket = (TextView) findViewById(R.id.lbDetailPaket);
        // A positive CDBB count adds a red, bold, enlarged "( CDBB )" to the heading. On API 24
        // and later, fromHtml takes a mode flag, and older versions use the single-argument form.
        if (valitemcdbb > 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                lbDetailPaket.setText(Html.fromHtml("Detail Paket <strong><big><font color='red'>( CDBB )</font></big></strong>", Html.FROM_HTML_MODE_LEGACY));
            } else {
                lbDetailPaket.setText(Html.fromHtml("Detail Paket <strong><big><font color='red'>( CDBB )</font></big></strong>"));
            }
        } else {
            lbDetailPaket.setText("Detail Paket");
        }

        // The pattern groups digits in threes and shows no decimals. For example, cod_value
        // "150000" prints as "Rp 150,000" with a comma separator, and "12500.5" rounds half-even
        // to "12,500". The separator depends on the default locale.
        DecimalFormat formatter2 = new DecimalFormat("####,###,###");
        TextView lbCOD = (TextView) findViewById(R.id.lbCOD);
        lbCOD.setText("Rp " + formatter2.format(Float.valueOf(cod_value)));

        TextView lbInsentif = (TextView) findViewById(R.id.lbInsentif);
        lbInsentif.setText("Rp " + formatter2.format(Float.valueOf(insentif)));

        // The inputs are cleared once they have been used, so a later screen does not pick up this
        // record by mistake. sudah_sampai sets awb_dr_temp again when needed.
        form_sender = "";
        awb_dr_temp = "";

        // size the scroll area to the space left between the top and bottom layouts
        final LinearLayout scrollmid = (LinearLayout) findViewById(R.id.scrollmid);
        // Heights are read inside posted runnables because getHeight returns 0 until a view has
        // been laid out. Each step posts the next, so the subtractions happen in order: scrollmid,
        // then layout_atas2, then layout_bottom.
        scrollmid.post(new Runnable() {
            @Override
            public void run() {
                ScrollHeight = scrollmid.getHeight();
                final LinearLayout layout_atas2 = (LinearLayout) findViewById(R.id.layout_atas2);
                layout_atas2.post(new Runnable() {
                    @Override
                    public void run() {
                        ScrollHeight -= layout_atas2.getHeight();
                        final LinearLayout layout_bottom = (LinearLayout) findViewById(R.id.layout_bottom);
                        layout_bottom.post(new Runnable() {
                            @Override
                            public void run() {
                                ScrollHeight -= layout_bottom.getHeight();
                                final ScrollView layoutMid = (ScrollView) findViewById(R.id.layout_mid);
                                LinearLayout.LayoutParams lpMid = (LinearLayout.LayoutParams) layoutMid.getLayoutParams();
                                // The result is reduced by a further 100 pixels. For example, with
                                // scrollmid at 1600, top at 300 and bottom at 200, ScrollHeight is
                                // 1100 and the scroll view gets a height of 1000.
                                lpMid.height = ScrollHeight - 100;
                                layoutMid.setLayoutParams(lpMid);
                            }
                        });

                        // This runs right after the posted step is queued, so the bottom layout is
                        // switched to WRAP_CONTENT while its height is still waiting to be read.
                        LinearLayout.LayoutParams lpBottom = (LinearLayout.LayoutParams) layout_bottom.getLayoutParams();
                        lpBottom.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                        layout_bottom.setLayoutParams(lpBottom);
                    }
                });

                LinearLayout.LayoutParams lpAtas = (LinearLayout.LayoutParams) layout_atas2.getLayoutParams();
                lpAtas.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                layout_atas2.setLayoutParams(lpAtas);
            }
        });
    }

    /**
     * ACTION_DIAL only opens the dialer with the fixed number filled in. The user still has to
     * place the call, so no call permission is needed.
     */
    public void chat_click(View v) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:02100000000"));
        startActivity(intent);
    }

    public void sms_click(View v) {
        // A number shorter than three characters, including an empty one, is treated as missing,
        // and a toast is shown instead of opening SMS.
        if (consignee_mobile_no.equals("") || consignee_mobile_no.length() < 3) {
            Toast.makeText(getApplicationContext(), "Pelanggan tidak mencantumkan no hp!", Toast.LENGTH_SHORT).show();
        } else {
            Intent smsIntent = new Intent(Intent.ACTION_VIEW);
            smsIntent.setData(Uri.parse("sms:" + consignee_mobile_no));
            // The SMS app opens on the consignee's number with an empty message body.
            smsIntent.putExtra("sms_body", "");
            startActivity(smsIntent);
        }
    }

    public void call_click(View v) {
        // This uses the same missing-number rule as sms_click, then opens the dialer with the
        // consignee's number.
        if (consignee_mobile_no.equals("") || consignee_mobile_no.length() < 3) {
            Toast.makeText(getApplicationContext(), "Pelanggan tidak mencantumkan no hp!", Toast.LENGTH_SHORT).show();
        } else {
            String noHp = "tel:" + consignee_mobile_no;
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse(noHp));
            startActivity(intent);
        }
    }

    public void back(View v) {
        finish();
    }

    public void sudah_sampai(View v) {

        try {
            final int req_code = 1;
            // awb_dr_temp was cleared in onCreate, so the shown AWB is written back into it before
            // PengirimanKonfirmasi starts.
            awb_dr_temp = awb;
            Intent intent = new Intent(this, PengirimanKonfirmasi.class);
            startActivityForResult(intent, req_code);
        } catch (Exception e) {
            // Any exception raised while starting the screen is shown as a long toast with its
            // message.
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only result code 200 is acted on, whatever the request code. The data is forwarded to
        // this screen's caller with the same code and the screen closes, while any other result
        // leaves it open.
        if (resultCode == 200) {
            setResult(200, data);
            finish();
        }
    }

    private void set_tulisan() {
    }

}
