package com.qualavel.sierra_mobile;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The courier's history, read from the local tables only: one summary row per kind of result
 * (DITERIMA, GAGAL, PICKUP) with its count, and the rows of the kind chosen below it.
 */
public class RiwayatNew extends Module {

	/**
	 * Every finished job as one row (isstatus, tgl, jam, penerima, alamat). Deliveries come from
	 * t_sudah_diterima / t_gagal_diterima, joined to t_delivery_record for the address; pickups
	 * come from t_delivery_record by type_record, a failed pickup counting as GAGAL. The four
	 * type_record values are bound from TYPE_PICKUP.
	 */
	static final String Q_RIWAYAT =
			"SELECT 'DITERIMA' as isstatus, s.tracking_date as tgl, s.tracking_time as jam, "
			+ "ifnull(nullif(s.nama_penerima,''), ifnull(d.recipient_name,'')) as penerima, "
			+ "ifnull(d.consignee_address,'') as alamat "
			+ "FROM t_sudah_diterima s LEFT JOIN t_delivery_record d ON d.awb = s.awb "
			+ "UNION ALL "
			+ "SELECT 'GAGAL', g.tracking_date, g.tracking_time, ifnull(d.recipient_name,''), ifnull(d.consignee_address,'') "
			+ "FROM t_gagal_diterima g LEFT JOIN t_delivery_record d ON d.awb = g.awb "
			+ "UNION ALL "
			+ "SELECT 'GAGAL', formated_tracking_date, tracking_time, ifnull(recipient_name,''), ifnull(consignee_address,'') "
			+ "FROM t_delivery_record WHERE type_record IN (?,?) "
			+ "UNION ALL "
			+ "SELECT 'PICKUP', formated_tracking_date, tracking_time, ifnull(recipient_name,''), ifnull(consignee_address,'') "
			+ "FROM t_delivery_record WHERE type_record IN (?,?)";

	static final String[] TYPE_PICKUP = {"PICKUP_FAILED", "PICKUP_IRX_FAILED", "PICKUP_SUCCESS", "PICKUP_IRX_SUCCESS"};

	static final String[] STATUS = {"DITERIMA", "GAGAL", "PICKUP"};
	static final String[] NAMA_STATUS = {"Diterima", "Gagal", "Pickup"};

	ArrayList<HashMap<String, String>> list_riwayat = new ArrayList<HashMap<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_riwayat_new);

		ListView lv = (ListView) findViewById(R.id.listRiwayat);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				tampilkan_detail(list_riwayat.get(position).get("isstatus"));
			}
		});
		tampilkan_riwayat();
	}

	public void back(View v) {
		finish();
	}

	/** Fills the summary list: every kind is listed, with 0 when it has no rows. */
	private void tampilkan_riwayat() {
		HashMap<String, String> jumlah = new HashMap<String, String>();
		Cursor cur = db.rawQuery("SELECT isstatus, count(*) as jml FROM (" + Q_RIWAYAT + ") GROUP BY isstatus", TYPE_PICKUP);
		while (cur.moveToNext()) {
			jumlah.put(cur.getString(0), cur.getString(1));
		}
		cur.close();

		list_riwayat = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < STATUS.length; i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("isstatus", STATUS[i]);
			map.put("nama_trip", NAMA_STATUS[i]);
			map.put("jml_trip", jumlah.containsKey(STATUS[i]) ? jumlah.get(STATUS[i]) : "0");
			list_riwayat.add(map);
		}
		((ListView) findViewById(R.id.listRiwayat)).setAdapter(new adapter_riwayat(this, list_riwayat));
	}

	/** Fills the detail list with the rows of one kind, newest first. */
	private void tampilkan_detail(String isstatus) {
		String[] args = new String[TYPE_PICKUP.length + 1];
		System.arraycopy(TYPE_PICKUP, 0, args, 0, TYPE_PICKUP.length);
		args[TYPE_PICKUP.length] = isstatus;

		ArrayList<HashMap<String, String>> list_detail = new ArrayList<HashMap<String, String>>();
		Cursor cur = db.rawQuery("SELECT * FROM (" + Q_RIWAYAT + ") WHERE isstatus = ? ORDER BY tgl DESC, jam DESC", args);
		while (cur.moveToNext()) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("tracking_date2", cur.getString(cur.getColumnIndex("tgl")));
			map.put("tracking_time2", cur.getString(cur.getColumnIndex("jam")));
			map.put("recipient", cur.getString(cur.getColumnIndex("penerima")));
			map.put("address", cur.getString(cur.getColumnIndex("alamat")));
			map.put("isstatus", isstatus);
			// No local table keeps a rating, so no star is shown.
			map.put("nilai", "");
			list_detail.add(map);
		}
		cur.close();
		((ListView) findViewById(R.id.listRiwayatDetail)).setAdapter(new adapter_riwayat_detail(this, list_detail));
	}
}
