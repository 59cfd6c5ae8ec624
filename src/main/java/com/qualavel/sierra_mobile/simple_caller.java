/*
 * Shows no layout. On a worker thread it fetches the received-delivery record for awb_dr_temp with
 * tarik_sudah_diterima and inserts it into t_sudah_diterima. It then opens PengirimanSudahDiterima
 * and passes that screen's result back to its own caller. A send error still opens that screen
 * after a toast, and an empty reply closes at once.
 */
package com.qualavel.sierra_mobile;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class simple_caller extends Module {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The service call and database insert run off the UI thread; the screen changes are
		// posted back with runOnUiThread.
		new Thread(new Runnable() {
		    public void run() {
						List<String> paramx_bind = new ArrayList<String>();
						paramx_bind.add(awb_dr_temp);
					
						final String hasil=post_siera_service("tarik_sudah_diterima", paramx_bind); 
					
						bar_module.dismiss();
					
						// On a send error nothing is inserted, but the next screen still opens.
						if(hasil.contains("Error Sending Data")) {
							runOnUiThread(new Runnable() {
								public void run() {	
									Toast.makeText(simple_caller.this, "Data local tidak ada!", Toast.LENGTH_LONG).show();
									
									Intent intent=new Intent(simple_caller.this, PengirimanSudahDiterima.class);
									startActivityForResult(intent,1);
								}
							});
						} else {
							if(hasil.length()>0){
								// empty fields ("||") are filled with "-", and the -1 keeps an empty last field, so every position stays
								String [] buat_loop=hasil.replaceAll("\\|\\|", "\\|-\\|").split("\\|", -1);
								// Field order: date, time, receiver name, receiver id, id type,
								// signature file, photo file, comments, longitude, latitude.
								// Indexes up to 9 need at least ten fields.
								String tracking_dt=buat_loop[0];
								String tracking_tm=buat_loop[1];
								String receiver_name=buat_loop[2];
								String receiver_id=buat_loop[3];
								String receiver_typeid=buat_loop[4];
								String signature_filename=buat_loop[5];
								String photo_filename=buat_loop[6];
								String comments=buat_loop[7];
								String longitude=buat_loop[8];
								String latitude=buat_loop[9];
								
								// The row is stored with flag_send 'Y' and an empty loc_pod.
								// Latitude comes before longitude in both the column list and the
								// bound values.
								String sqlinsert_tracking = 
									    "insert into t_sudah_diterima (awb,nama_penerima,id_penerima,jenis_id_penerima,tracking_date,tracking_time,signature_filename,komentar,latitude,longitude,flag_send,loc_pod,photo_filename) "+
										"values (?,?,?,?,?,?,?,?,?,?,'Y','',?);";
								db.execSQL(sqlinsert_tracking, new Object[] {
										awb_dr_temp,
										receiver_name,
										receiver_id,
										receiver_typeid,
										tracking_dt,
										tracking_tm,
										signature_filename,
										comments,
										latitude,
										longitude,
										photo_filename});
								
								runOnUiThread(new Runnable() {
									  public void run() {	
										  Intent intent=new Intent(simple_caller.this, PengirimanSudahDiterima.class);
										  startActivityForResult(intent,1);
									  }
								});							
							} else {
								finish();
							}
						}
		    }
		  }).start();
	}
	
	/**
	 * Whatever result and data the child returns are passed on unchanged, whatever the request
	 * code, and this screen then closes.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		setResult(resultCode, data);
		finish();
	}
}
