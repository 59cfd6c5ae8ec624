/*
 * Lets the courier close or review one pickup. onCreate loads the booking's t_delivery_record row,
 * builds a form that suits the mode, and in the view modes fills it from the newest t_pickup_fail
 * row. simpan_click checks the inputs, asks for confirmation, and then either writes the failure
 * locally in simpan_gagal or posts the success from a worker thread in kirim_update_pickup, which
 * updates the database before handing control back to the UI thread. The TandaTangan pad's kosong
 * flag is the only signature check, and the reschedule label is refreshed when
 * ReschedulePickUpActivity returns result 209.
 */
package com.qualavel.sierra_mobile;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Closes a regular pickup for the booking in awb_dr_temp. form_sender picks the mode:
 * "PickupSukses" reports the pickup through update_pickup and marks the row PICKUP_SUCCESS;
 * "PickupGagal" queues a t_pickup_fail row with a drawn signature and marks the row PICKUP_FAILED;
 * "pickup_success_view" and "pickup_failed_view" only show what was saved.
 * Both saving modes finish with 200, so the callers pass it up to the upload.
 */
public class PickupSudahDiterima extends Module {

	/**
	 * Copied from form_sender once in onCreate; simpan_click and the view setup both branch on it,
	 * so it must be set before either runs.
	 */
	String mode = "";
	/**
	 * These stay empty strings when no t_delivery_record row matches, and are then shown and
	 * posted as they are.
	 */
	String awb = "", recipient_name = "", service_type_id = "", tracking_status_id = "";
	Spinner cbstatusamba;
	EditText eNama, eKomentar;
	TandaTangan ttd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pickup_sudah_diterima);

		mode = form_sender;
		awb = awb_dr_temp;
		String alamat = "";
		Cursor cur = db.rawQuery("SELECT * FROM t_delivery_record where awb=?", new String[]{awb});
		// Only the first matching row is read.
		if (cur.moveToFirst()) {
			recipient_name = cur.getString(cur.getColumnIndex("recipient_name"));
			service_type_id = cur.getString(cur.getColumnIndex("service_type_id"));
			alamat = cur.getString(cur.getColumnIndex("consignee_address"));
			tracking_status_id = cur.getString(cur.getColumnIndex("tracking_status_id"));
		}
		((TextView) findViewById(R.id.lbAWB)).setText(awb);
		((TextView) findViewById(R.id.lbNamaPenerima)).setText(recipient_name);
		((TextView) findViewById(R.id.lbDestAddress)).setText(alamat);

		// True for both failure modes, the editable one and the read-only one, so both show the
		// status, name and comment inputs.
		boolean gagal = mode.equals("PickupGagal") || mode.equals("pickup_failed_view");
		findViewById(R.id.layout_gagal).setVisibility(gagal ? View.VISIBLE : View.GONE);

		// Shows the AMBA statuses by description; "BAAM" when the table has none.
		List<String> list = new ArrayList<String>();
		list.add("BAAM");
		cbstatusamba = (Spinner) findViewById(R.id.cbstatusamba);
		cbstatusamba.setAdapter(get_dataadapter("SELECT * FROM t_tracking_status WHERE menu_name='AMBA'", "tracking_desc", list, "spinner"));
		eNama = (EditText) findViewById(R.id.eNama);
		eKomentar = (EditText) findViewById(R.id.eKomentar);
		// The pad is created in every mode so simpan_click can always read ttd.kosong; the view
		// modes only hide its frame.
		ttd = new TandaTangan(this);
		((FrameLayout) findViewById(R.id.layout_ttd)).addView(ttd);
		tampil_reschedule();

		// The read-only modes keep the widgets but hide the save, clear and reschedule buttons and
		// disable the inputs.
		if (mode.equals("pickup_success_view") || mode.equals("pickup_failed_view")) {
			((TextView) findViewById(R.id.lbStatusPickup)).setText(gagal ? "Gagal Diambil" : "Sudah Diambil");
			findViewById(R.id.btnSimpan).setVisibility(View.GONE);
			findViewById(R.id.layout_ttd).setVisibility(View.GONE);
			findViewById(R.id.btnHapusTtd).setVisibility(View.GONE);
			findViewById(R.id.btnReschedule).setVisibility(View.GONE);
			cbstatusamba.setEnabled(false);
			eNama.setEnabled(false);
			eKomentar.setEnabled(false);

			// Sorting by date then time descending puts the latest failure first, and only that
			// row is shown; in the success view gagal is false, so nothing is filled from it.
			cur = db.rawQuery("SELECT * FROM t_pickup_fail where booking_code=? order by tracking_date desc, tracking_time desc", new String[]{awb});
			if (gagal && cur.moveToFirst()) {
				// The row stores a status id, but the spinner holds descriptions, so the id is
				// mapped back to its description before the position is looked up.
				String status = cari_status("tracking_status_id", "tracking_desc", cur.getString(cur.getColumnIndex("tracking_status_id")));
				cbstatusamba.setSelection(((ArrayAdapter<String>) cbstatusamba.getAdapter()).getPosition(status));
				eNama.setText(cur.getString(cur.getColumnIndex("nama_signature")));
				eKomentar.setText(cur.getString(cur.getColumnIndex("komentar")));
				// The file is gone once bersihkan_data_lama has cleared an earlier day.
				Bitmap bmp = BitmapFactory.decodeFile(dataPath_image + "/" + cur.getString(cur.getColumnIndex("signature_filename")));
				if (bmp != null) {
					ImageView imgTtd = (ImageView) findViewById(R.id.imgTtd);
					imgTtd.setImageBitmap(bmp);
					imgTtd.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/** Looks a status up in the AMBA list; the value itself comes back when no row matches. */
	private String cari_status(String kolom_cari, String kolom_hasil, String nilai) {
		// Only the value is bound; the column names are joined into the SQL, and the callers here
		// pass only tracking_status_id or tracking_desc. For example, looking up description X
		// returns its status id, or returns X itself when no AMBA row has that description.
		Cursor c = db.rawQuery("SELECT * FROM t_tracking_status WHERE menu_name='AMBA' and " + kolom_cari + "=?", new String[]{String.valueOf(nilai)});
		return c.moveToFirst() ? c.getString(c.getColumnIndex(kolom_hasil)) : nilai;
	}

	/** Shows the new date that ReschedulePickUpActivity kept for this booking, if any. */
	private void tampil_reschedule() {
		// Only the first matching row is used; with none, the label is cleared to an empty string.
		Cursor c = db.rawQuery("SELECT * FROM t_reschedule_pickup where last_booking_code=?", new String[]{awb});
		((TextView) findViewById(R.id.lbReschedule)).setText(c.moveToFirst()
				? c.getString(c.getColumnIndex("tgl_pup")) + " " + c.getString(c.getColumnIndex("jam_pup")) : "");
	}

	public void back(View v) {
		finish();
	}

	public void hapus_ttd(View v) {
		ttd.hapus();
	}

	public void reschedule_click(View v) {
		Intent intent = new Intent(this, ReschedulePickUpActivity.class);
		intent.putExtra("booking_code", awb);
		startActivityForResult(intent, 209);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code is tested, not the request code, so the label is refreshed only when the
		// reschedule screen finishes with 209.
		if (resultCode == 209) {
			tampil_reschedule();
		}
	}

	public void simpan_click(View v) {
		// Only the failure mode is validated here; a success goes straight to the confirmation
		// dialog.
		if (mode.equals("PickupGagal")) {
			// A null selection happens only when the spinner's adapter has no items.
			if (cbstatusamba.getSelectedItem() == null) {
				Toast.makeText(this, LANG.no_tracking_status, Toast.LENGTH_SHORT).show();
				return;
			}
			if (eNama.getText().toString().trim().equals("")) {
				Toast.makeText(this, "Mohon isi nama!", Toast.LENGTH_SHORT).show();
				return;
			}
			// kosong clears only after a finger move, so a single tap on the pad still counts as
			// no signature.
			if (ttd.kosong) {
				Toast.makeText(this, LANG.no_signature, Toast.LENGTH_SHORT).show();
				return;
			}
		}
		new AlertDialog.Builder(this)
				.setTitle("Confirmation")
				.setMessage("Submit Data ?\nNote : Pastikan data sudah benar")
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if (mode.equals("PickupGagal")) {
							simpan_gagal();
						} else {
							update_pickup();
						}
					}
				})
				.setNegativeButton("No", null).show();
	}

	private String lat() {
		// Returns "0" when MyPosition is null, so a missing fix is saved and posted as 0,0.
		return MyPosition == null ? "0" : String.valueOf(MyPosition.latitude);
	}

	private String lng() {
		return MyPosition == null ? "0" : String.valueOf(MyPosition.longitude);
	}

	/** Queues the failure for send_data_pengiriman (fail_pickup, then the signature upload). */
	private void simpan_gagal() {
		Date now = new Date();
		// The name is the awb plus a timestamp to the second, so two saves for the same booking
		// within one second produce the same file name.
		String nama_file = "PUP_" + awb + "_" + new SimpleDateFormat("yyyyMMddHHmmss").format(now) + ".png";
		File folder = new File(dataPath_image);
		folder.mkdirs();
		// The signature is written before anything else, so a failed write returns without
		// inserting a row or changing the booking.
		if (!ttd.simpan(new File(folder, nama_file))) {
			Toast.makeText(this, "Tanda tangan gagal disimpan!", Toast.LENGTH_LONG).show();
			return;
		}
		// The spinner shows descriptions; this turns the chosen one back into a status id for both
		// tables.
		String status = cari_status("tracking_desc", "tracking_status_id", cbstatusamba.getSelectedItem().toString());
		// The notice id is taken from InformasiPickup only when its awb is this booking; otherwise
		// an empty string is stored.
		String id_pemberitahuan = awb.equals(InformasiPickup.awb) ? InformasiPickup.id_pemberitahuan : "";

		db.execSQL("insert into t_pickup_fail (booking_code, tracking_status_id, tracking_date, tracking_time, signature_filename, " +
						"nama_signature, komentar, flag_send, latitude, longitude, id_pemberitahuan) values (?,?,?,?,?,?,?,'N',?,?,?)",
				new Object[]{awb, status, new SimpleDateFormat("yyyy-MM-dd").format(now), new SimpleDateFormat("HH:mm:ss").format(now),
						nama_file, eNama.getText().toString().trim(), eKomentar.getText().toString().trim(), lat(), lng(), id_pemberitahuan});
		// order_status becomes '10' here and also in the success path; only type_record tells the
		// two outcomes apart.
		db.execSQL("update t_delivery_record set order_status = '10', type_record = 'PICKUP_FAILED', tracking_status_id = ? where awb=?",
				new Object[]{status, awb});
		update_posisi_kurir_local(lng(), lat(), "PICKUP_FAILED", awb);

		setResult(200, new Intent());
		finish();
	}

	private void update_pickup() {
		// The dialog is shown on the UI thread before the worker starts and is dismissed by the
		// worker's runOnUiThread block on both outcomes.
		bar_module = new ProgressDialog(this);
		bar_module.setCanceledOnTouchOutside(false);
		bar_module.setTitle("Refresh");
		bar_module.setMessage("Loading...");
		bar_module.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		bar_module.show();
		new Thread(new kirim_update_pickup()).start();
	}

	/** The same call PickupGagalDiterimaIRX makes, with form_sender "PickupSukses". */
	private class kirim_update_pickup implements Runnable {
		@Override
		public void run() {
			// Twelve values are added in a fixed order for update_pickup, and the fifth is an
			// empty string.
			List<String> list_data_posting = new ArrayList<String>();
			list_data_posting.add(user_id_login);
			list_data_posting.add(mode);
			list_data_posting.add(awb);
			list_data_posting.add(tracking_status_id);
			list_data_posting.add("");
			list_data_posting.add(lat());
			list_data_posting.add(lng());
			list_data_posting.add(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			list_data_posting.add(station_kurir);
			list_data_posting.add(recipient_name);
			list_data_posting.add(service_type_id);
			list_data_posting.add(bahasa);

			// With no network, the server is not called and hasil is the no-connection text, which
			// then fails the success check below.
			final String hasil = is_NetworkAvailable() ? post_siera_service("update_pickup", list_data_posting) : LANG.no_connection;
			// Success depends only on the reply containing "Update Success"; any other text counts
			// as a failure.
			final boolean sukses = hasil.contains("Update Success");
			if (sukses) {
				// The local update runs on the worker thread, before the UI is told, so the row is
				// already marked when the screen closes.
				db.execSQL("update t_delivery_record set order_status = '10', type_record = 'PICKUP_SUCCESS' where awb=?", new Object[]{awb});
				update_posisi_kurir_local(lng(), lat(), "PICKUP_SUCCESS", awb);
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					bar_module.dismiss();
					Toast.makeText(getApplicationContext(), hasil, Toast.LENGTH_LONG).show();
					// On failure the screen stays open after the toast, so the courier can try
					// again.
					if (sukses) {
						setResult(200, new Intent());
						finish();
					}
				}
			});
		}
	}

	/** A signature pad: the finger's strokes are kept in one Path and saved as a PNG. */
	static class TandaTangan extends View {
		/**
		 * A single Path holds every stroke, so hapus clears them all at once.
		 */
		final Path path = new Path();
		final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		/**
		 * Starts true and is cleared by the first move; simpan_click reads it as the only
		 * signature check.
		 */
		boolean kosong = true;

		TandaTangan(Context context) {
			super(context);
			paint.setColor(Color.BLACK);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(4f);
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setStrokeJoin(Paint.Join.ROUND);
			setBackgroundColor(Color.WHITE);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawPath(path, paint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent e) {
			// A down event starts a new sub-path without drawing, so separate strokes are not
			// joined by a line.
			if (e.getAction() == MotionEvent.ACTION_DOWN) {
				path.moveTo(e.getX(), e.getY());
			} else if (e.getAction() == MotionEvent.ACTION_MOVE) {
				// One move event can batch several points; adding the historical ones first keeps
				// fast strokes from being cut into straight chords.
				for (int i = 0; i < e.getHistorySize(); i++) {
					path.lineTo(e.getHistoricalX(i), e.getHistoricalY(i));
				}
				path.lineTo(e.getX(), e.getY());
				kosong = false;
			}
			invalidate();
			// Returning true keeps the move events of the gesture coming to this view.
			return true;
		}

		void hapus() {
			path.reset();
			kosong = true;
			invalidate();
		}

		boolean simpan(File file) {
			// Width and height are raised to at least 1, because createBitmap rejects a zero size
			// when the view has not been laid out.
			Bitmap bmp = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bmp);
			// A new ARGB bitmap starts transparent, so white is painted first to match what the
			// pad shows on screen.
			canvas.drawColor(Color.WHITE);
			canvas.drawPath(path, paint);
			try (FileOutputStream out = new FileOutputStream(file)) {
				// PNG is lossless and ignores the quality value of 90; the result is false if
				// compress fails, and an IOException also gives false.
				return bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
			} catch (IOException e) {
				return false;
			}
		}
	}
}
