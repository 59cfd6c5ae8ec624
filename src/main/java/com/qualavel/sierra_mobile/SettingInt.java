/*
 * Edits three settings held in fields inherited from Module: fedex_id, signature_record and
 * fxRouteNumber. onCreate fills the text boxes from those fields. update_click validates the boxes
 * and, on a worker thread, posts them with user_id_login to the "save_setting_int" service. The
 * fields are overwritten on the UI thread only when the reply's first "#@#"-separated part is
 * SUCCESS.
 */
package com.qualavel.sierra_mobile;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class SettingInt extends Module {
	ProgressDialog waitdialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_int);
        ((EditText)findViewById(R.id.txtIDfedex)).setText(fedex_id);
		((EditText)findViewById(R.id.txtSignatureRecord)).setText(signature_record);
		((EditText)findViewById(R.id.txtRouteNumber)).setText(fxRouteNumber);
	}

	/**
	 * Checks the stored fields, not the edit boxes, so values that were typed but never saved do
	 * not let the user leave.
	 */
	public void back(View v){
		if (!fedex_id.equals("") && !signature_record.equals("") && !fxRouteNumber.equals("")){
			finish();
		}else{
			android.app.AlertDialog.Builder pesan = new AlertDialog.Builder(
					SettingInt.this);
			pesan.setTitle("Warning");
			pesan.setMessage("Mohon isi Fedex ID, Route No & Signature Record.");	
			android.app.AlertDialog alert = pesan.create();
			alert.getWindow().getAttributes().windowAnimations = R.style.MenuLeft;
			// OK only dismisses the warning; the settings screen stays open.
			alert.setButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int which){
				}
			});
			alert.show();
		}
	}

	/**
	 * The boxes are checked in the order ID, signature record, route number, and only the first
	 * empty one is reported.
	 */
	public void update_click(View target) {
		final String IDfedex = ((EditText)findViewById(R.id.txtIDfedex)).getText().toString();
		final String SignatureRecord = ((EditText)findViewById(R.id.txtSignatureRecord)).getText().toString();
		final String RouteNumber = ((EditText)findViewById(R.id.txtRouteNumber)).getText().toString();
	    if (IDfedex.equals("")) {
	    	Toast.makeText(this, "Mohon isi ID Fedex", Toast.LENGTH_SHORT).show();
	    } else if (SignatureRecord.equals("")) {
	    	Toast.makeText(this, "Mohon isi Signature Record", Toast.LENGTH_SHORT).show();
	    } else if (RouteNumber.equals("")) {
	    	Toast.makeText(this, "Mohon isi Route Number", Toast.LENGTH_SHORT).show();
	    } else {
	        // The progress dialog is shown before the thread starts, and each branch of the thread
	        // dismisses it.
	        waitdialog = ProgressDialog.show(SettingInt.this, "",
	    			"Saving data...",true);
	    		new Thread(new Runnable(){
	    			public void run(){
	    				
	    				// List order is the argument order the service receives: user id, Fedex
	    				// ID, signature record, route number.
	    				List<String> data = new ArrayList<String>();
	    
	    				data.add(user_id_login);	
	    				data.add(IDfedex);
	    				data.add(SignatureRecord);
	    				data.add(RouteNumber);
	    				
	    				if (is_NetworkAvailable()){
	        				String hasil = post_siera_service("save_setting_int",data);
	        				// For example, a reply "success#@#..." splits to "success" first,
	        				// which upper-cases to SUCCESS; any other first part counts as a
	        				// failure.
	        				String[] pecah = hasil.split("#@#");
	        				if(pecah[0].toUpperCase().equals("SUCCESS"))
	        				{
	        					runOnUiThread(new Runnable(){
	        						@Override
	        						public void run()
	        						{
	        							waitdialog.dismiss();
							            // The fields change only after the server accepts the
							            // values, so back() then lets the user leave.
							            fedex_id = IDfedex;			            
							            signature_record = SignatureRecord;
							            fxRouteNumber = RouteNumber;
				        				msg_success();
	        						}
	        					});
	        				}else {
	    	    	        	runOnUiThread(new Runnable(){
	    	    	        		@Override
	    	        				public void run()
	    	        				{
	    	    	        			waitdialog.dismiss();
	    	    	        			try_toast(getApplicationContext(), "Gagal Terkirim", Toast.LENGTH_LONG);
	    	    	        		}
	    	    	        	});
	        				}
	    				}else {
	    					waitdialog.dismiss();
	    					try_toast(getApplicationContext(), LANG.no_connection, Toast.LENGTH_LONG);
	    				}
	    			}
	    		}).start();
	    }
	}
	
	/**
	 * Pressing OK on this dialog also finishes the settings screen.
	 */
	public void msg_success() {
		android.app.AlertDialog.Builder pesan = new AlertDialog.Builder(
				SettingInt.this);
		pesan.setTitle("Information");
		pesan.setMessage("Data tersimpan.");
		
		android.app.AlertDialog alert = pesan.create();
		alert.getWindow().getAttributes().windowAnimations = R.style.MenuLeft;
		alert.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which){
				finish();
			}
		});
		alert.show();
	}
	
}
