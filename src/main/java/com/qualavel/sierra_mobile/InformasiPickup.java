package com.qualavel.sierra_mobile;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;
import android.widget.TextView;

/**
 * Pickup detail screen for one booking code. Before the booking is accepted it shows the
 * t_list_pickup row; once Pickup or PickupIRX has written the t_delivery_record row, it shows that
 * row instead.
 */
public class InformasiPickup extends Module {

	/** Static, so PickupSudahDiterima can send the notice id of the booking it closes. */
	static String awb = "";
	static String id_pemberitahuan = "";

	String status_pickup = "";
	String type_pemberitahuan = "PICKUP";
	String type_record = "";
	String recipient_name = "", pup_type = "", pay_type = "";
	String consignee_phone = "", consignee_mobile_no = "";
	String[] isi_pemberitahuan = new String[0];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_informasi_pickup);

		// Pengiriman hands the booking over in awb_dr_temp only; Pemberitahuan and the pickup
		// notification also send it as BOOKING_CODE.
		id_pemberitahuan = "";
		if (savedInstanceState == null) {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				if (extras.getString("BOOKING_CODE") != null) {
					awb_dr_temp = extras.getString("BOOKING_CODE");
				}
				id_pemberitahuan = nz(extras.getString("id_pemberitahuan"));
				status_pickup = nz(extras.getString("status_pickup_pemberitahuan"));
			}
		}
		awb = awb_dr_temp;

		// The notice tells a regular pickup from an IRX one. Without an id it is looked up by the
		// booking code in its body (an empty code would match every notice).
		Cursor cur = id_pemberitahuan.equals("")
				? cari_pemberitahuan_pickup(awb)
				: db.rawQuery("SELECT * FROM t_pemberitahuan where id_pemberitahuan=?", new String[]{id_pemberitahuan});
		if (!(awb.equals("") && id_pemberitahuan.equals("")) && cur.moveToFirst()) {
			id_pemberitahuan = nz(cur.getString(cur.getColumnIndex("id_pemberitahuan")));
			type_pemberitahuan = nz(cur.getString(cur.getColumnIndex("type_pemberitahuan")));
			isi_pemberitahuan = StringDecode(nz(cur.getString(cur.getColumnIndex("isi_pemberitahuan")))).split("XXXSPLITXXX");
		}

		tampilkan();
	}

	/** Fills the screen from t_list_pickup, then from t_delivery_record when the row exists. */
	private void tampilkan() {
		String layanan = "", alamat = "", waktu = "", tot_package = "", komoditi = "";

		Cursor cur = db.rawQuery("SELECT * FROM t_list_pickup where pup_booking_no=?", new String[]{awb});
		if (cur.moveToFirst()) {
			recipient_name = nz(cur.getString(cur.getColumnIndex("meet_name")));
			pup_type = nz(cur.getString(cur.getColumnIndex("pup_type")));
			pay_type = nz(cur.getString(cur.getColumnIndex("pay_type")));
			layanan = nz(cur.getString(cur.getColumnIndex("service_type")));
			alamat = nz(cur.getString(cur.getColumnIndex("pup_address")));
			waktu = nz(cur.getString(cur.getColumnIndex("pu_ready_time")));
			komoditi = nz(cur.getString(cur.getColumnIndex("commodity")));
			consignee_phone = nz(cur.getString(cur.getColumnIndex("pup_phone")));
			consignee_mobile_no = nz(cur.getString(cur.getColumnIndex("mobilephone")));
			if (!nz(cur.getString(cur.getColumnIndex("status_pickup"))).equals("")) {
				status_pickup = cur.getString(cur.getColumnIndex("status_pickup"));
			}
		}
		// t_list_pickup's VARHAR columns have numeric affinity and drop a phone number's leading
		// 0, so the numbers are taken from the notice body (parts 6 and 7) when there is one.
		if (isi_pemberitahuan.length > 7) {
			consignee_phone = isi_pemberitahuan[6];
			consignee_mobile_no = isi_pemberitahuan[7];
		}

		type_record = "";
		cur = db.rawQuery("SELECT * FROM t_delivery_record where awb=?", new String[]{awb});
		if (cur.moveToFirst()) {
			type_record = nz(cur.getString(cur.getColumnIndex("type_record")));
			recipient_name = nz(cur.getString(cur.getColumnIndex("recipient_name")));
			layanan = nz(cur.getString(cur.getColumnIndex("service_type_id")));
			alamat = nz(cur.getString(cur.getColumnIndex("consignee_address")));
			waktu = nz(cur.getString(cur.getColumnIndex("formated_tracking_date"))) + " "
					+ nz(cur.getString(cur.getColumnIndex("tracking_time")));
			tot_package = nz(cur.getString(cur.getColumnIndex("tot_package")));
			consignee_phone = nz(cur.getString(cur.getColumnIndex("consignee_phone")));
			consignee_mobile_no = nz(cur.getString(cur.getColumnIndex("consignee_mobile_no")));
		}

		((TextView) findViewById(R.id.lbAWB)).setText(awb);
		((TextView) findViewById(R.id.lbTanggal)).setText("Siap ambil " + waktu);
		((TextView) findViewById(R.id.lbNamaPenerima)).setText(recipient_name);
		((TextView) findViewById(R.id.lbServiceTypeID)).setText(layanan);
		((TextView) findViewById(R.id.lbDestAddress)).setText(alamat);
		((TextView) findViewById(R.id.lbTotalPaket)).setText(tot_package);
		((TextView) findViewById(R.id.lbkomoditi)).setText(komoditi);
		((TextView) findViewById(R.id.lbStatus)).setText(type_record.equals("") ? status_pickup : type_record);

		// Accepting needs the notice, which Pickup reads and then deletes. A booking that is done,
		// failed or cancelled on the server cannot be taken any more.
		boolean bisa_ambil = type_record.equals("") && !id_pemberitahuan.equals("")
				&& !status_pickup.toLowerCase().matches("done|failed|cancelled");
		findViewById(R.id.btnAmbil).setVisibility(bisa_ambil ? View.VISIBLE : View.GONE);
		// Only an accepted pickup that is not finished yet can be confirmed on site.
		findViewById(R.id.btnSudahSampai).setVisibility(
				type_record.equals("PICKUP") || type_record.equals("PICKUP_IRX") ? View.VISIBLE : View.GONE);
	}

	private static String nz(String s) {
		return s == null ? "" : s;
	}

	public void sms_click(View v) {
		if (consignee_mobile_no.length() >= 3) {
			Intent smsIntent = new Intent(Intent.ACTION_VIEW);
			smsIntent.setData(Uri.parse("sms:" + consignee_mobile_no));
			smsIntent.putExtra("sms_body", "");
			startActivity(smsIntent);
		} else {
			Toast.makeText(getApplicationContext(), "Pelanggan tidak mencantumkan no hp!", Toast.LENGTH_SHORT).show();
		}
	}

	/** Dials the mobile number, or the phone number when there is no mobile. */
	public void call_click(View v) {
		String nomor = consignee_mobile_no.length() >= 3 ? consignee_mobile_no : consignee_phone;
		if (nomor.length() >= 3) {
			Intent intent = new Intent(Intent.ACTION_DIAL);
			intent.setData(Uri.parse("tel:" + nomor));
			startActivity(intent);
		} else {
			Toast.makeText(getApplicationContext(), "Pelanggan tidak mencantumkan no hp!", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Pickup or PickupIRX writes the t_delivery_record row; the screen is refilled on return. The
	 * notice type and the booking's pickup type (pup_type "IRX") both mark an IRX pickup.
	 */
	public void ambil_click(View v) {
		boolean irx = type_pemberitahuan.equals("PICKUP_IRX") || pup_type.equalsIgnoreCase("IRX");
		Intent intent = new Intent(this, irx ? PickupIRX.class : Pickup.class);
		intent.putExtra("id_pemberitahuan", id_pemberitahuan);
		startActivityForResult(intent, 2);
	}

	public void list_paket_click(View v) {
		Intent intent = new Intent(this, InformasiPickupDetail.class);
		intent.putExtra("BOOKING_CODE", awb);
		intent.putExtra("recipient_name", recipient_name);
		intent.putExtra("pup_type", pup_type);
		intent.putExtra("pay_type", pay_type);
		intent.putExtra("status_pickup", status_pickup);
		startActivityForResult(intent, 3);
	}

	public void back(View v) {
		awb_dr_temp = "";
		finish();
	}

	public void sudah_sampai(View v) {
		awb_dr_temp = awb;
		startActivityForResult(new Intent(this,
				type_record.equals("PICKUP_IRX") ? PickupKonfirmasiIRX.class : PickupKonfirmasi.class), 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 200 from below closes this screen and is passed to the caller.
		if (resultCode == 200) {
			setResult(200, data);
			finish();
		} else {
			awb_dr_temp = awb;
			tampilkan();
		}
	}
}
