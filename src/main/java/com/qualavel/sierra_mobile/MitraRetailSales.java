/*
 * Runs a menu screen whose buttons open the verification, add-new and commission screens directly.
 * The verification list instead first asks the service whether the logged-in user may still open
 * it. get_time_access shows a progress dialog and starts class_get_time_access on a worker thread,
 * which posts user_id_login to get_mrs_time_access. A reply containing "Error" is shown as a
 * toast, a reply of exactly "1" opens the list, and any other reply shows a time-limit message.
 */
package com.qualavel.sierra_mobile;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class MitraRetailSales extends Module {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mrs);
		
	}
	
	public void back(View v) {
		finish();
	}
	
	public void buka_list_verifikasi(View v) {
		get_time_access();
	}
	
	public void buka_verifikasi(View v) {
		Intent i=new Intent(MitraRetailSales.this, MitraRetailSalesVerification.class);
		startActivity(i);
	}
	
	public void buka_add_new(View v) {
		Intent i=new Intent(MitraRetailSales.this, MitraRetailSalesAddNew.class);
		startActivity(i);
	}
	
	
	public void buka_komisiku(View v) {
		Intent i=new Intent(MitraRetailSales.this, MitraRetailSalesKomisiku.class);
		startActivity(i);		
	}
	
		private void get_time_access() {
		bar_module = new ProgressDialog(MitraRetailSales.this);
		bar_module.setCanceledOnTouchOutside(false);

	    bar_module.setTitle("Loading Data");
		bar_module.setMessage("Loading...");
		bar_module.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		bar_module.show();

		Thread thread = new Thread( new class_get_time_access());
		thread.start();
	}

	private class class_get_time_access implements Runnable {

		public void run() {


			List<String> myList = new ArrayList<String>();
			// user_id_login is the upper-cased ID stored by the login screen after a successful
			// check.
			myList.add(user_id_login);
			
			if (!is_NetworkAvailable()) {
				bar_module.dismiss();
	            MsgBoxLocal("Info", LANG.no_connection);
		        return;
		    }
			
			
			final String hasil = post_siera_service("get_mrs_time_access", myList);
			
			// Any reply with "Error" anywhere in it, such as "Error: timeout", is shown as is, and
			// no screen is opened.
			if (hasil.contains("Error")) {
				runOnUiThread(new Runnable() {
					public void run(){
						Toast.makeText(getApplicationContext(), hasil, Toast.LENGTH_LONG).show();
					}
				});
				bar_module.dismiss();
				return;
			}
			

			runOnUiThread(new Runnable() {
				public void run(){

					// Only "1" grants access; "0", an empty reply or any other text shows the
					// time-limit dialog.
					if (hasil.equals("1")) {
						Intent i=new Intent(MitraRetailSales.this, MitraRetailSalesListVerification.class);
						startActivity(i);
				    } else {
				    	 AlertDialog.Builder builder = new AlertDialog.Builder(MitraRetailSales.this);
				    	 builder.setTitle("Message");
				    	 builder.setMessage("Sorry, you have exceeded the time limit to access this menu.");
				    	 builder.setPositiveButton("OK", new DialogInterface.OnClickListener(){
				    	 @Override
				    		 public void onClick(DialogInterface dialog, int which) {	
				    			 dialog.dismiss();
				    			 
				    		
				    		 }});
				    		 AlertDialog alertDialog = builder.create();
				    		 alertDialog.show();
				    }
				}
			});
			bar_module.dismiss();
		}

		/**
		 * Skips the alert when form_sender is "module"; otherwise it stores the title and text and
		 * posts alert_box through mHandler_module, so the worker thread can call it.
		 */
		public void MsgBoxLocal(String judul_module, String isi_msg_module) {
			if (!form_sender.equals("module")) {
				MitraRetailSales.this.judul_module = judul_module;
				MitraRetailSales.this.isi_msg_module = isi_msg_module;
				 mHandler_module.post(new alert_box());
			}   	
	   	}

	}
	
	

}
