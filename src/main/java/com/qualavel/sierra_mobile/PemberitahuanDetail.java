/*
 * Shows one notice, with its two time labels, title, body and auto-delete time, all taken from the
 * extras of the intent that opened the screen.
 */
package com.qualavel.sierra_mobile;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class PemberitahuanDetail extends Module {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_list_pemberitahuan_detail);
		
		TextView b_waktu = (TextView)findViewById(R.id.b_waktu);
		TextView b_waktu2 = (TextView)findViewById(R.id.b_waktu2);
		TextView b_judul = (TextView)findViewById(R.id.b_judul);
		TextView b_isi_berita = (TextView)findViewById(R.id.b_isi_berita);
		TextView b_expire = (TextView)findViewById(R.id.b_expire);		
		
		 // The fields are filled from the extras on every creation, also after a rotation, if extras exist.
		 Bundle extras = getIntent().getExtras();
		 if(extras != null) {
			 
			 b_waktu.setText(extras.getString("waktu_istilah"));
			 b_waktu2.setText(extras.getString("waktu_istilah2"));
			 b_judul.setText(extras.getString("judul_pemberitahuan"));
			 b_isi_berita.setText(extras.getString("isi_pemberitahuan"));
			 // The label is joined as plain text, so if this extra is missing the view shows "Auto
			 // delete : null".
			 b_expire.setText("Auto delete : "+extras.getString("waktu_pemberitahuan_akhir"));
		 }
		 
	}
	
	/**
	 * Only closes the screen; it returns no result.
	 */
	public void back(View v){
		finish();
	}

}
