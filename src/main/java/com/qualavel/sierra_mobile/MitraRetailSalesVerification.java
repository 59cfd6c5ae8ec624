/*
 * Shows the retail sellers waiting for verification for the logged-in user, loaded from the remote
 * service, and lets the user open a seller's detail screen. get_verification starts a spinning
 * refresh button and a progress dialog, then runs class_get_verification on a new thread. That
 * thread posts user_id_login, splits the reply into rows on "|r|" and fields on "|f|", and builds
 * one map per row. On the UI thread it then stops the animation, swaps in the new list and calls
 * tampilkan_dilistview. adapter_mrs_verification draws each row and starts the detail screen with
 * request code 100 for statuses other than 3 and 4. A RESULT_OK return for that code reloads the
 * list through onActivityResult.
 */
package com.qualavel.sierra_mobile;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class MitraRetailSalesVerification extends Module{
	
    /**
     * The worker thread builds a new list and hands it over here on the UI thread, where the list
     * adapter reads it. When there is no data, the "No Data" placeholder row is also added here.
     */
    ArrayList<HashMap<String, String>> arr_mrs_verification = new ArrayList<HashMap<String, String>>();	
    
	/**
	 * Sets the layout before starting the first load, because get_verification looks up the
	 * refresh button in it.
	 */
	@Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.activity_mrs_verifikasi);
	      
	        Date now = new Date();
	        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");            
	        sdf.format(now);
		    
	        get_verification();
	 }
	
	/**
	 * Clears the endless rotation on the refresh button before the screen closes.
	 */
	@Override
	public void onBackPressed() {
		stop_anim_refresh();
		super.onBackPressed();
	}
	
	/**
	 * The View parameter matches the form Android needs for a layout onClick handler.
	 */
	public void back(View v){
		finish();
	}
	
	public void stop_anim_refresh(){
		((Button)findViewById(R.id.btnRefresh)).clearAnimation();	
	}
	
	/**
	 * Runs the same load as startup; each call makes its own progress dialog and worker thread.
	 */
	public void refresh(View v){
		get_verification();
	}
	
	/**
	 * The rotation repeats without end, so it keeps spinning until stop_anim_refresh clears it on
	 * every exit path. bar_module is a shared field that is replaced on each call.
	 */
	private void get_verification() {
		Animation aniRotate = AnimationUtils.loadAnimation(MitraRetailSalesVerification.this,R.animator.rotate_refresh);
		aniRotate.setRepeatCount(Animation.INFINITE);				
		((Button)findViewById(R.id.btnRefresh)).startAnimation(aniRotate);	
		
		bar_module=new ProgressDialog(MitraRetailSalesVerification.this);			
		bar_module.setCanceledOnTouchOutside(false); 
		bar_module.setTitle("Loading Data");		
		bar_module.setMessage("Loading...");				
		bar_module.setProgressStyle(ProgressDialog.STYLE_SPINNER);        
		bar_module.show();		 
				
		Thread thread = new Thread(new class_get_verification());
		thread.start();		
	}	
		
	/**
	 * Worker that fetches and parses the list off the UI thread. It never touches the ListView
	 * directly; it hands its result to the UI thread instead.
	 */
	private class class_get_verification implements Runnable {
		public void run() {		
			// A list of its own makes a refresh replace the rows instead of appending to them, and
			// leaves the list shown untouched until the UI thread takes the new one.
			final ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
			// The only value sent to the service is the logged-in user's id.
			List<String> data_post = new ArrayList<String>();
			data_post.add(user_id_login);			
						
			// With no network it returns before the hand-over at the end, so the rows already on
			// screen stay as they were.
			if(!is_NetworkAvailable()){
				runOnUiThread(new Runnable(){
			        @Override
			        public void run(){
			        	stop_anim_refresh();
			        }
			    });
				bar_module.dismiss();
				MsgBoxLocal("Info", LANG.no_connection);
				return;
			}
					
			// The reply is one string. Any reply containing "Error" is shown as a toast, and rows
			// stays empty, so the list then shows the "No Data" row.
			String hasil = post_siera_service("get_mrs_verification_data",data_post);
			
			if(hasil.contains("Error")){
				runOnUiThread(new Runnable(){
			        @Override
			        public void run(){	 
			        	Toast.makeText(getApplicationContext(), hasil, Toast.LENGTH_LONG).show();
			        }
			    });
			}else{
				// A reply that contains "No Data" is not parsed, which leaves rows empty.
				if(!hasil.contains("No Data")){					
					String pisah1[];
					
					String pisah2[] = null;			
					String seller_id = "";
					String store_name = "";
					String pic_name = "";
					String phone_no = "";
					String handphone_no = "";
					String store_address = "";
					String store_email = "";
					String store_state = "";
					String store_city = "";
					String store_kecamatan = "";
					String store_zip = "";	
					String status_id = "";
					String status_desc = "";
					String dispatcher_datetime_updated = "";
					
					String jml_resi_oth_id = "";
					String jml_biaya_log_mth_id = "";
					String jml_resi_oth_desc = "";
					String jml_biaya_log_mth_desc = "";	
					
					// The separators are escaped because "|" means "or" in a regex. For example,
					// "A|f|...|r|B|f|..." gives two rows.
					pisah1 = hasil.split("\\|r\\|");							
					for(int x=0;x<pisah1.length;x++){							
						// Each row needs 18 fields (0–17); a shorter row is skipped. The -1 keeps
						// blank trailing fields, which split would otherwise drop.
						pisah2 = pisah1[x].split("\\|f\\|", -1);		
						if (pisah2.length < 18) continue;

						seller_id = pisah2[0];				 
						store_name = pisah2[1];
						pic_name = pisah2[2];
						phone_no = pisah2[3];
						handphone_no = pisah2[4];
						store_address = pisah2[5];
						store_email = pisah2[6];
						store_state = pisah2[7];
						store_city = pisah2[8];
						store_kecamatan = pisah2[9];
						store_zip = pisah2[10];
						status_id = pisah2[11];
						status_desc = pisah2[12];
						dispatcher_datetime_updated = pisah2[13];
						
						jml_resi_oth_id = pisah2[14];
						jml_biaya_log_mth_id = pisah2[15];
						jml_resi_oth_desc = pisah2[16];
						jml_biaya_log_mth_desc = pisah2[17];	
						
						// These keys are the ones the adapter reads back in getView, so a renamed
						// key must be changed in both places.
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("seller_id", seller_id);						
						map.put("store_name", store_name);
						map.put("pic_name", pic_name);
						map.put("phone_no", phone_no);
						map.put("handphone_no", handphone_no);
						map.put("store_address", store_address);
						map.put("store_email", store_email);
						map.put("store_state", store_state);
						map.put("store_city", store_city);
						map.put("store_kecamatan", store_kecamatan);
						map.put("store_zip", store_zip);
						map.put("status_id", status_id);
						map.put("status_desc", status_desc);
						map.put("dispatcher_datetime_updated", dispatcher_datetime_updated);
						
						map.put("jml_resi_oth_id", jml_resi_oth_id);
						map.put("jml_biaya_log_mth_id", jml_biaya_log_mth_id);
						map.put("jml_resi_oth_desc", jml_resi_oth_desc);
						map.put("jml_biaya_log_mth_desc", jml_biaya_log_mth_desc);
						
						rows.add(map);
			        }												
				}																				
			}					
			
			// The list is replaced and the adapter rebuilt together on the UI thread, so the list
			// view never reads a list that is still being filled.
			runOnUiThread(new Runnable(){
		        @Override
		        public void run(){
		        	stop_anim_refresh();
		        	arr_mrs_verification = rows;
		        	tampilkan_dilistview();		
		        }
		    });
			bar_module.dismiss();		
		}	
	
		/**
		 * Stores the title and message on the activity and posts alert_box through
		 * mHandler_module, except when form_sender equals "module".
		 */
		public void MsgBoxLocal(String judul_module, String isi_msg_module){
		    if(!form_sender.equals("module")){
		        MitraRetailSalesVerification.this.judul_module=judul_module;
		        MitraRetailSalesVerification.this.isi_msg_module=isi_msg_module;
		        MitraRetailSalesVerification.this.mHandler_module.post(new alert_box());
		    }
		}
	}
	
	/**
	 * A non-empty list gets the row adapter. An empty list gets a SimpleAdapter over the same list
	 * object, so the placeholder added after the adapter is built still shows as its single row.
	 */
	private void tampilkan_dilistview(){
		adapter_mrs_verification adapter = new adapter_mrs_verification(MitraRetailSalesVerification.this, arr_mrs_verification);		
		if(arr_mrs_verification.size()>0){				
			((ListView)findViewById(R.id.dataList)).setAdapter(adapter);
		}else{
			SimpleAdapter adapter1 = new SimpleAdapter(	MitraRetailSalesVerification.this, arr_mrs_verification,R.layout.center_row_view, new String[] { "isi","image_drawable" }, new int[] { R.id.txtisi_center_data });			
			HashMap<String, String> map = new HashMap<String, String>();
			// The placeholder uses the key "isi", which the SimpleAdapter binds to
			// txtisi_center_data, not the seller keys.
			map.put("isi","No Data");	
			map.put("image_drawable", "");
			arr_mrs_verification.add(map);
			((ListView)findViewById(R.id.dataList)).setAdapter(adapter1);
		}	 
	}	
	
	/**
	 * Draws one seller per row from the list it is given. It keeps a reference to that list rather
	 * than a copy, and it inflates a new row view on every call without reusing convertView.
	 */
	public static class adapter_mrs_verification extends BaseAdapter{
		private final Context context;
		private final ArrayList<HashMap<String, String>> values;		 

    	public adapter_mrs_verification(Context context, ArrayList<HashMap<String, String>> values) {
    		this.context = context;
    		this.values = values;	    		     		
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	    	LayoutInflater inflater = (LayoutInflater) 		
	    			context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    View rowView = inflater.inflate(R.layout.row_mrs_verifikasi, parent, false);
		        		    
		    // The values are final so the click listener below can capture them for the detail
		    // intent.
		    final String seller_id = values.get(position).get("seller_id");
		    final String store_name = values.get(position).get("store_name");
		    final String pic_name = values.get(position).get("pic_name");
		    final String phone_no = values.get(position).get("phone_no");
		    final String handphone_no = values.get(position).get("handphone_no");
		    final String store_address = values.get(position).get("store_address");
		    final String store_email = values.get(position).get("store_email");
		    final String store_state = values.get(position).get("store_state");
		    final String store_city = values.get(position).get("store_city");
		    final String store_kecamatan = values.get(position).get("store_kecamatan");
		    final String store_zip = values.get(position).get("store_zip");		    
		    final String status_id = values.get(position).get("status_id");		    
		    final String status_desc = values.get(position).get("status_desc");
		    final String dispatcher_datetime_updated = values.get(position).get("dispatcher_datetime_updated");
		    
		    final String jml_resi_oth_id = values.get(position).get("jml_resi_oth_id");		   
		    final String jml_biaya_log_mth_id = values.get(position).get("jml_biaya_log_mth_id");
		    final String jml_resi_oth_desc = values.get(position).get("jml_resi_oth_desc");
		    final String jml_biaya_log_mth_desc = values.get(position).get("jml_biaya_log_mth_desc");			   			 
		   
		    ((TextView) rowView.findViewById(R.id.text_sellerID)).setText(seller_id);		    		   		    
		    ((TextView) rowView.findViewById(R.id.text_status)).setText(status_desc);
		    ((TextView) rowView.findViewById(R.id.text_store_name)).setText(store_name);	   
		    ((TextView) rowView.findViewById(R.id.text_pic_name)).setText(pic_name);
		    ((TextView) rowView.findViewById(R.id.text_phone_no)).setText(phone_no);
		    ((TextView) rowView.findViewById(R.id.text_address)).setText(store_address);		
		    		    		    
		    // Statuses 3 and 4 hide the detail button and get no click listener. Every other
		    // status, including unknown ones, can open the detail screen.
		    final ImageView btn_detail = (ImageView) rowView.findViewById(R.id.btn_detail);
		    if(status_id.equals("3") || status_id.equals("4")){
		    	btn_detail.setVisibility(View.INVISIBLE);
		    }			   
		    
			if(!status_id.equals("3") && !status_id.equals("4")){
				btn_detail.setOnClickListener(new Button.OnClickListener() {
		            public void onClick(View v) {		            
		            	// Status, status description and update time are not passed to the detail
		            	// screen; only the store and count fields are.
		            	Intent iseller_detail = new Intent(context, MitraRetailSalesVerificationDetail.class);
		            	iseller_detail.putExtra("seller_id",seller_id);
		            	iseller_detail.putExtra("store_name",store_name);
		            	iseller_detail.putExtra("pic_name",pic_name);
		            	iseller_detail.putExtra("phone_no",phone_no);
		            	iseller_detail.putExtra("handphone_no",handphone_no);
		            	iseller_detail.putExtra("store_address",store_address);
		            	iseller_detail.putExtra("store_email",store_email);
		            	iseller_detail.putExtra("store_state",store_state);
		            	iseller_detail.putExtra("store_city",store_city);
		            	iseller_detail.putExtra("store_kecamatan",store_kecamatan);
		            	iseller_detail.putExtra("store_zip",store_zip);
		            	
		            	iseller_detail.putExtra("jml_resi_oth_id",jml_resi_oth_id);
		            	iseller_detail.putExtra("jml_biaya_log_mth_id",jml_biaya_log_mth_id);
		            	iseller_detail.putExtra("jml_resi_oth_desc",jml_resi_oth_desc);
		            	iseller_detail.putExtra("jml_biaya_log_mth_desc",jml_biaya_log_mth_desc);
		            	
		            	((MitraRetailSalesVerification) context).startActivityForResult(iseller_detail, 100);
		            	
		            }
		        }); 
			} 
		   
			// Statuses 2, 3 and 4 each get their own background color; any other status keeps the
			// background from the layout.
			LinearLayout row_seller = (LinearLayout) rowView.findViewById(R.id.row_seller_id);
			if(status_id.equals("2")){
				row_seller.setBackgroundColor(Color.parseColor("#de8821"));
			}else if(status_id.equals("3")){
				row_seller.setBackgroundColor(Color.parseColor("#f7494e"));
			}else if(status_id.equals("4")){
				row_seller.setBackgroundColor(Color.parseColor("#50c370"));
			}
			    
		    return rowView;
	    }
	    
	 	/**
	 	 * When the list is empty this counts the "No Data" placeholder row too.
	 	 */
	 	@Override
	 	public int getCount() {	        
         return values.size();
		 }
	
		@Override
		public Object getItem(int position) {
			 return values.get(position);
		}
	
		@Override
		public long getItemId(int position) {
			// The row position is used as the id, so ids are not stable across reloads.
			return position;
		}	       
	    
	}
	
	/**
	 * Only request 100 with RESULT_OK reloads. A cancelled or back-pressed detail screen leaves
	 * the list unchanged.
	 */
	@Override	   
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data); 
		if (resultCode == RESULT_OK ) {
			if(requestCode == 100){								
				get_verification();
			}
		}
	}	
   
}
