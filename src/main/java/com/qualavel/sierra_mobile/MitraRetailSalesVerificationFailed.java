/*
 * Records a failed verification for one seller. onCreate copies the seller fields from the intent
 * extras into fields and views, then get_failed_reason loads the reasons on a worker thread. That
 * thread splits the reply on "|r|" and "|f|" into reason text and id, fills two lists in the same
 * order, and binds the texts to the spinner on the UI thread. action_send checks the input, then
 * save_verification posts a positional list to "save_mrs_verification". On success it sets
 * RESULT_OK and finishes, so the screen that started it can reload.
 */
package com.qualavel.sierra_mobile;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MitraRetailSalesVerificationFailed extends Module{
	Spinner spinner_reason;
	EditText edit_failed_remarks;	
	TextView text_sellerID, text_store_name, text_pic_name, text_phone_no, text_address;		
	String type ="";
	
	/**
	 * The first list holds only reason texts for the spinner. The second holds each text with its
	 * id, and the save step finds the id by matching the selected text.
	 */
	List<String> arr_failed_reason = new ArrayList<String>();
	ArrayList<HashMap<String, String>> arr_failed_reason_full = new ArrayList<HashMap<String, String>>();
	
	/**
	 * Copied from the extras in onCreate and sent unchanged when saving.
	 */
	String seller_id, store_name, pic_name, handphone_no, store_address;
	
	@Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.activity_mrs_verifikasi_failed);
	        
	        Intent i = getIntent();		    
		    Bundle extras = i.getExtras();		    
		    seller_id = extras.getString("seller_id");
		    store_name = extras.getString("store_name");
		    pic_name = extras.getString("pic_name");
		    handphone_no = extras.getString("handphone_no");
		    store_address = extras.getString("store_address");
		    	
		    text_sellerID = (TextView) findViewById(R.id.text_sellerID);
		    text_sellerID.setText(seller_id);
		    
		    text_store_name = (TextView) findViewById(R.id.text_store_name);
		    text_store_name.setText(store_name);
		    
		    text_pic_name = (TextView) findViewById(R.id.text_pic_name);
		    text_pic_name.setText(pic_name);
		    
		    text_phone_no = (TextView) findViewById(R.id.text_phone_no);
		    // The phone view shows handphone_no, the only phone value this screen receives.
		    text_phone_no.setText(handphone_no);
		    
		    text_address = (TextView) findViewById(R.id.text_address);
		    text_address.setText(store_address);
		    
		    spinner_reason = (Spinner) findViewById(R.id.spinner_reason);	
		    edit_failed_remarks = (EditText) findViewById(R.id.edit_failed_remarks);
		    
		    // The spinner stays empty until the worker binds its adapter, so a send tapped before
		    // then is stopped by the null-selection check in action_send.
		    get_failed_reason();
	 }	
	
	public void back(View v){
		finish();
	}		
	
	public void action_send(View v){
		// A reason and the remarks are required. The reason is taken from whatever the spinner shows.
		if(spinner_reason.getSelectedItem() == null){
    		Toast.makeText(getApplicationContext(), "Failed Reason tidak boleh kosong!", Toast.LENGTH_LONG).show();
    		return;
    	}
		if(edit_failed_remarks.getText().toString().isEmpty()){
    		Toast.makeText(getApplicationContext(), "Failed Remarks tidak boleh kosong!", Toast.LENGTH_LONG).show();
    		edit_failed_remarks.requestFocus();		    		
    		return;
    	}	
				
		// The save starts only after both checks above pass.
		save_verification();
	}		
	
	private void get_failed_reason() {		
		bar_module=new ProgressDialog(MitraRetailSalesVerificationFailed.this);			
		bar_module.setCanceledOnTouchOutside(false); 
		bar_module.setTitle("Loading Data");		
		bar_module.setMessage("Loading...");				
		bar_module.setProgressStyle(ProgressDialog.STYLE_SPINNER);        
		bar_module.show();		 
				
		Thread thread = new Thread(new class_get_failed_reason());
		thread.start();		
	}	
		
	private class class_get_failed_reason implements Runnable {
		public void run() {		
			// The reason request sends only the user id.
			List<String> data_post = new ArrayList<String>();
			data_post.add(user_id_login);			
						
			// Returning here skips binding the spinner, so it stays empty and any send is refused.
			if(!is_NetworkAvailable()){			
				bar_module.dismiss();
				MsgBoxLocal("Info", LANG.no_connection);
				return;
			}
					
			String hasil = post_siera_service("get_mrs_failed_reason",data_post);
			
			if(hasil.contains("Error")){
				runOnUiThread(new Runnable(){
			        @Override
			        public void run(){	 
			        	Toast.makeText(getApplicationContext(), hasil, Toast.LENGTH_LONG).show();
			        }
			    });
			}else{
				if(!hasil.contains("No Data")){					
					String pisah1[];
					
					String pisah2[] = null;			
					String reason = "";
					String reason_id = "";
					
					// Each row is "reason|f|reason_id"; the text comes first and the id second.
					pisah1 = hasil.split("\\|r\\|");							
					for(int x=0;x<pisah1.length;x++){							
						pisah2 = pisah1[x].split("\\|f\\|");		

						reason = pisah2[0];				 
						reason_id = pisah2[1];							
						arr_failed_reason.add(reason);
						
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("reason", reason);						
						map.put("reason_id", reason_id);						
						
						arr_failed_reason_full.add(map);
			        }												
				}																				
			}					
			
			runOnUiThread(new Runnable(){
		        @Override
		        public void run(){
		        	// Built on the UI thread after parsing ends, so the spinner sees the complete
		        	// list.
		        	ArrayAdapter<String> adapter = new ArrayAdapter<String>(MitraRetailSalesVerificationFailed.this, android.R.layout.simple_spinner_item, arr_failed_reason);
		    		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		    		spinner_reason.setAdapter(adapter);
		        }
		    });
			bar_module.dismiss();		
		}	
	
		public void MsgBoxLocal(String judul_module, String isi_msg_module){
		    if(!form_sender.equals("module")){
		        MitraRetailSalesVerificationFailed.this.judul_module=judul_module;
		        MitraRetailSalesVerificationFailed.this.isi_msg_module=isi_msg_module;
		        MitraRetailSalesVerificationFailed.this.mHandler_module.post(new alert_box());
		    }
		}
	}	
	
	/**
	 * Replaces bar_module with a saving dialog, which the worker dismisses on every path.
	 */
	private void save_verification() {
		bar_module=new ProgressDialog(MitraRetailSalesVerificationFailed.this);			
		bar_module.setCanceledOnTouchOutside(false); 
		bar_module.setTitle("Saving Data");		
		bar_module.setMessage("Saving...");				
		bar_module.setProgressStyle(ProgressDialog.STYLE_SPINNER);        
		bar_module.show();		 
				
		Thread thread = new Thread(new class_save_verification());
		thread.start();		
	}	
		
	private class class_save_verification implements Runnable {
		public void run() {		
			String selected_reason_id = "";
			// The id is taken from the first entry whose text equals the spinner's text. With
			// duplicate texts the first one wins, and with no match the id stays "".
			for (int x = 0; x < arr_failed_reason_full.size(); x++) {
				final HashMap<String, String> map = arr_failed_reason_full.get(x);
				if(arr_failed_reason_full.get(x).get("reason").equals(spinner_reason.getSelectedItem().toString())){								
					selected_reason_id = arr_failed_reason_full.get(x).get("reason_id");								
					break;
				}									
			}			
			
			// The list carries no names, only order: reason text, user, seller, PIC, store,
			// address, phone, station, two blanks, latitude, longitude, reason id, remarks, then
			// eight blanks. Inserting or moving an item shifts every later value.
			List<String> data_post = new ArrayList<String>();			
			
			data_post.add(spinner_reason.getSelectedItem().toString());									
			data_post.add(user_id_login);													
			data_post.add(seller_id);
			data_post.add(pic_name);
			data_post.add(store_name);
			data_post.add(store_address);
			data_post.add(handphone_no);						
			
			data_post.add(station_kurir);						
			data_post.add("");						
			data_post.add("");						
			data_post.add(String.valueOf(MyPosition.latitude));
			data_post.add(String.valueOf(MyPosition.longitude));	
			
			data_post.add(selected_reason_id);	//reason_id
			data_post.add(edit_failed_remarks.getText().toString());
			data_post.add(""); 
			data_post.add(""); 
			data_post.add("");
			data_post.add("");
			data_post.add("");
			data_post.add("");
			data_post.add("");
			data_post.add("");				
			
			
			// The network is checked only after the list is built; with no network nothing is sent
			// and the screen stays open.
			if(!is_NetworkAvailable()){			
				bar_module.dismiss();
				MsgBoxLocal("Info", LANG.no_connection);
				return;
			}
					
			final String hasil = post_siera_service("save_mrs_verification",data_post);
			
			// On an error reply the screen stays open with its input kept, so the user can send
			// again.
			if(hasil.contains("Error")){
				runOnUiThread(new Runnable(){
			        @Override
			        public void run(){	 
			        	Toast.makeText(getApplicationContext(), hasil, Toast.LENGTH_LONG).show();
			        }
			    });
				bar_module.dismiss();
				return;
			}
			
			// Only a reply without "Error" returns RESULT_OK, so the list screen reloads.
			runOnUiThread(new Runnable(){
		        @Override
		        public void run(){	 
		        	Intent returnIntent = new Intent();
		        	setResult(RESULT_OK,returnIntent);   
		        	finish();
		        }
		    });
			bar_module.dismiss();		
		}	
	
		/**
		 * Same message path as in the loader: it stores the title and message and posts alert_box
		 * unless form_sender is "module".
		 */
		public void MsgBoxLocal(String judul_module, String isi_msg_module){
		    if(!form_sender.equals("module")){
		        MitraRetailSalesVerificationFailed.this.judul_module=judul_module;
		        MitraRetailSalesVerificationFailed.this.isi_msg_module=isi_msg_module;
		        MitraRetailSalesVerificationFailed.this.mHandler_module.post(new alert_box());
		    }
		}
	}
}
