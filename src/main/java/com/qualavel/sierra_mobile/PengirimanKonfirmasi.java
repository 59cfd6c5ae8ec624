/*
 * Shows the delivery-confirmation screen for one AWB and routes the courier to the next step.
 * onCreate copies the AWB from Module.awb_dr_temp and shows it. It also shows or hides the CDBB
 * section and the lin_hoo section. Each button either opens a child screen, writes an outlet
 * handover row to Module.db, or starts a worker Runnable. A worker builds a list of report items
 * and sends it through post_siera_service, which encrypts it and calls post_url. The worker then
 * returns to the UI thread to dismiss Module.bar_module and show the reply. Module.awb_dr_temp is
 * written with the AWB before every child screen is launched, and result code 200 is passed back
 * up to the caller.
 */
package com.qualavel.sierra_mobile;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class PengirimanKonfirmasi extends FragmentActivity {

	/**
	 * Being static, these outlive any one instance of the screen, so both workers and every later
	 * instance read the same AWB.
	 */
	static String awb = "" , formatted_awb = "";
	/**
	 * Volatile because the Volley listeners write it on the main thread while post_url's polling
	 * loop reads it on a worker thread.
	 */
	private volatile String hasilx ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pengiriman_konfirmasi2);


		set_tulisan();

		// A recreated screen (e.g. turned) keeps its AWB; the shared one is cleared below once read.
		if (savedInstanceState == null) awb = Module.awb_dr_temp;
		// A 12-character AWB such as "123456789012" is shown as "1234 5678 9012"; any other length
		// is shown unchanged.
		if (awb.length() == 12) {
			//jika awb dengan nomer 12
			formatted_awb = awb.substring(0,4) + " " + awb.substring(4,8) + " " + awb.substring(8,12);			    
		}else {
			formatted_awb = awb; 
		}

		TextView lbAWB = (TextView) findViewById(R.id.lbAWB);
		lbAWB.setText(formatted_awb);	

		// The hand-over value is emptied once copied into awb; each launch of a child screen below
		// writes it again first.
		Module.awb_dr_temp = "";
		//hidden layout CDBB, bila tidak ada item cdbb
		LinearLayout layCDBB = (LinearLayout) findViewById(R.id.layCDBB);
		// sudah_terima uses the same positive-count test to decide whether to check with the
		// server first.
		if(Module.valitemcdbb > 0) {
			layCDBB.setVisibility(View.VISIBLE);
		}else {
			layCDBB.setVisibility(View.GONE);
		}


		// The match ignores case, so "fedex" and "FedEx" also hide the section.
		if (Module.temp_shipment_type.toUpperCase().equals("FEDEX")) {
			LinearLayout h_hoo = (LinearLayout) findViewById(R.id.lin_hoo);
			h_hoo.setVisibility(View.GONE);
		}


	}


	/**
	 * Only Yes does any work: it creates the shared progress dialog and then starts
	 * kirim_scan_cdbb, whose UI callback dismisses that dialog.
	 */
	public void CDBB_click (View v) {
		//klo user click lanjutkan OK
		final Dialog dialogpesan = new Dialog(this);
		dialogpesan.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogpesan.setContentView(R.layout.layout_dialog_message);
		dialogpesan.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		dialogpesan.getWindow().getAttributes().windowAnimations = R.style.MenuLeft;
		// The user must choose Yes or No; back and outside taps are ignored.
		dialogpesan.setCancelable(false);
		dialogpesan.setCanceledOnTouchOutside(false);

		TextView txt_juduldialog = (TextView) dialogpesan.findViewById(R.id.judul_pesan);
		txt_juduldialog.setText("Submit Scan CDBB");

		TextView txt_isidialog = (TextView) dialogpesan.findViewById(R.id.isi_pesan);
		txt_isidialog.setText("Kirim scan CDBB untuk AWB# " + awb + " ?");

		Button btn_No = (Button) dialogpesan.findViewById(R.id.btn2);
		btn_No.setText("No");
		btn_No.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				dialogpesan.dismiss();
			}	
		});

		Button btn_Yes = (Button) dialogpesan.findViewById(R.id.btn1);
		btn_Yes.setText("Yes");
		btn_Yes.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				dialogpesan.dismiss();

				Module.awb_dr_temp = awb;
				// Kept in Module.bar_module so the worker's UI callback can reach and dismiss it.
				Module.bar_module = new ProgressDialog(PengirimanKonfirmasi.this);
				Module.bar_module.setCanceledOnTouchOutside(false); 
				Module.bar_module.setTitle("Saving Items CDBB");
				Module.bar_module.setMessage("Please Wait...");
				Module.bar_module.setProgressStyle(Module.bar_module.STYLE_SPINNER);
				Module.bar_module.show();

				// Runs on its own thread because post_url blocks until the server replies.
				Thread t = new Thread(new kirim_scan_cdbb());
				t.start();
			}	
		});


		dialogpesan.show();

	};


	/**
	 * Returns true whenever ConnectivityManager reports any active network.
	 */
	public boolean is_NetworkAvailable(){
		ConnectivityManager check = (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (check.getActiveNetworkInfo()!= null) 
			return true ;
		else
			return false;
	}


	/**
	 * Joins the items with "x^_^x" and prefixes the device id and "^". It encrypts that string as
	 * f1 and encrypts the length of f1 plus the device id as f2. Both are posted with the service
	 * name, and the decrypted reply or an error message is returned.
	 */
	public String post_siera_service(String nama_service,List<String> xisi_laporan ){

		int jum_data = xisi_laporan.size();
		String xisi_string = "";
		for (int i=0;i<jum_data;i++){
			xisi_string = xisi_string + "x^_^x" + xisi_laporan.get(i) ;
		}

		// Every item gets the separator in front, so only the first one is stripped. For example,
		// ["u1","123","SEND_SCAN"] becomes "u1x^_^x123x^_^xSEND_SCAN". The list must not be empty,
		// or substring(0, 5) throws.
		if (xisi_string.substring(0, 5).equals("x^_^x")) {
			xisi_string = xisi_string.substring(5);
		}

		TelephonyManager telephonyManager = ((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE));
		String device_id = "";		
		try {
			// If the id lookup throws, device_id stays empty and the payload starts with "^".
			device_id = get_unik_id();
		} catch (Exception e) {
		}
		String newData =  AES.encrypt( device_id + "^" + xisi_string,"YOUR_AES_KEY_16B");
		// For example, a 44-character f1 and device id "a" give the plaintext "44a".
		String panjang_string = AES.encrypt( String.valueOf(newData.length()) + device_id,"YOUR_AES_KEY_16B");

		List<String> nama_field = new ArrayList<String>();
		List<String> isi_value = new ArrayList<String>();
		nama_field.add("nama_service"); isi_value.add(nama_service);
		nama_field.add("f1"); isi_value.add(newData);
		nama_field.add("f2"); isi_value.add(panjang_string);	

		//ini untuk mengirim paramater 
		String hasil = post_url(Module.url_siera_service,nama_field,isi_value);

		// The checks run in order: a null reply, or any reply containing "Error", becomes the
		// generic message. This covers post_url's own "Error Sending Data". Only a reply without
		// "Error" reaches the "Could not connect" test; anything else is decrypted.
		if (hasil == null) {
			hasil = "Error Sending Data !";
		}else {
			if (hasil.contains("Error")) { 
				hasil = "Error Sending Data !";
			}else {
				if (hasil.contains("Could not connect")) { 
					hasil = "Error Sending Data. Could not connect to remote server !";
				}else{
					hasil = AES.decrypt(hasil,"YOUR_AES_KEY_16B");
				}
			}	
		}

		return hasil;
	}


	/**
	 * On SDK 22 and below, the request goes through Volley and this method polls hasilx every 200
	 * ms until a listener fills it. hasilx is reset first so an earlier reply is not returned.
	 * Volley delivers replies on the main thread, so callers run this on a worker thread. The
	 * request is sent once, and its queue is stopped when the reply is in.
	 */
	public String post_url(String xurl, List<String> nama_field ,  List<String> isi_value ) {

		String hasil = "";

		if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
			hasilx = "";

				RequestQueue queue = Volley.newRequestQueue(this); // this = context

				StringRequest request = new StringRequest(Method.POST,
						xurl, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						//pass data ke global variable
						hasilx = response;
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						System.out.println("Error [" + error + "]");
						hasilx = "Error Sending Data";
					}
				}) {  
					@Override
					protected Map<String, String> getParams() throws AuthFailureError {
						// Pairs nama_field[i] with isi_value[i], so isi_value must be at least as
						// long as nama_field.
						Map<String, String> params = new HashMap<String, String>();
						for(int i=0; i < nama_field.size(); i++) {
							params.put(nama_field.get(i),  isi_value.get(i));
						}

						return params;
					}
				};
				queue.add(request);
			do {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				hasil = hasilx;				
			} while (hasil == "");
			queue.stop();
		}else {

			// On SDK 23 and above the POST runs synchronously on the calling thread, so this path
			// must also stay off the main thread.
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(xurl);

				//isi value ke param
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				for(int i=0; i < nama_field.size(); i++) {
					nameValuePairs.add(new BasicNameValuePair(nama_field.get(i),  isi_value.get(i)));
				}

				// The fields are sent as a UTF-8 form body, matching the Volley path's form
				// parameters.
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
				HttpResponse httpResponse = httpClient.execute(httpPost);
				HttpEntity httpEntity = httpResponse.getEntity(); 

				// A reply with no body leaves hasil as the empty string.
				if (httpEntity != null)
					hasil = EntityUtils.toString(httpEntity);

			}catch (Exception e) { 
				e.printStackTrace(); 
				// Uses the same text as the Volley error listener, so both paths map to the same
				// message in post_siera_service.
				hasil = "Error Sending Data";
			} 

		}

		return hasil;
	}



	private void set_tulisan () {
	}




	//kirim scan CDBB ke server
	public class kirim_scan_cdbb implements Runnable {

		/**
		 * Set on the worker thread before runOnUiThread is called, then read by the posted UI
		 * Runnable.
		 */
		String hasil = "";
		@Override
		public void run() {

			//kirim pengiriman 
			List<String> xisi_laporan = new ArrayList<String>();
			// Items are sent in the order user id, AWB, action; check_scan_cdbb calls the same
			// service, and only the third item differs.
			xisi_laporan.add(Module.user_id_login);
			xisi_laporan.add(awb); 
			xisi_laporan.add("SEND_SCAN");

			if (is_NetworkAvailable() == false) {
				hasil = "No internet connection";
			}else {
				hasil = post_siera_service("send_items_cdbb",xisi_laporan);
			}  

			runOnUiThread(new Runnable() {
				public void run () {
					Module.bar_module.dismiss();

					// Success is any reply containing "sukses" in any case. It shows the reply in
					// a one-button dialog whose OK closes this screen; any other reply is shown as
					// a long toast.
					if (hasil.toLowerCase().contains("sukses")) {

						final Dialog dialogpesan = new Dialog(PengirimanKonfirmasi.this);
						dialogpesan.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialogpesan.setContentView(R.layout.layout_dialog_message);
						dialogpesan.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						dialogpesan.getWindow().getAttributes().windowAnimations = R.style.MenuLeft;
						dialogpesan.setCancelable(false);
						dialogpesan.setCanceledOnTouchOutside(false);

						TextView txt_juduldialog = (TextView) dialogpesan.findViewById(R.id.judul_pesan);
						txt_juduldialog.setText("Submit Scan CDBB");

						TextView txt_isidialog = (TextView) dialogpesan.findViewById(R.id.isi_pesan);
						txt_isidialog.setText(hasil);

						Button btn_No = (Button) dialogpesan.findViewById(R.id.btn2);
						btn_No.setVisibility(View.GONE);

						Button btn_Yes = (Button) dialogpesan.findViewById(R.id.btn1);
						btn_Yes.setText("OK");
						btn_Yes.setOnClickListener(new OnClickListener(){
							@Override
							public void onClick(View arg0) {
								 dialogpesan.dismiss();
								 finish();
							}	
						});


						dialogpesan.show();						
						
					}else {
						Module.try_toast(getApplicationContext(), hasil, Toast.LENGTH_LONG);
					}
				}
			});


		}

	}	


	//cek status scan CDBB ke server
	public class check_scan_cdbb implements Runnable {

		String hasil = "";
		@Override
		public void run() {

			//kirim pengiriman 
			List<String> xisi_laporan = new ArrayList<String>();
			xisi_laporan.add(Module.user_id_login);
			xisi_laporan.add(awb); 
			xisi_laporan.add("CHECK_SCAN");

			if (is_NetworkAvailable() == false) {
				hasil = "No internet connection";
			}else {
				hasil = post_siera_service("send_items_cdbb",xisi_laporan);
			}  

			runOnUiThread(new Runnable() {
				public void run () {
					Module.bar_module.dismiss();

					// Unlike kirim_scan_cdbb, these are exact, case-sensitive matches. "SUKSES"
					// opens the received screen, "ITEMS" opens the item checklist, and any other
					// text is shown as a toast.
					if (hasil.equals("SUKSES")) {
						//langsung pindah lgi ke pengiriman sudah diterima
						Module.awb_dr_temp = awb; 
						Intent i = new Intent(PengirimanKonfirmasi.this, PengirimanSudahDiterima.class);
						startActivityForResult(i, 1);	

					}else{
						if (hasil.equals("ITEMS")) {
							ceklis_itemCDBB();
						}else{							
							Module.try_toast(getApplicationContext(), hasil, Toast.LENGTH_LONG);
						}
					}
				}
			});


		}

	}	



	/**
	 * Opens the CDBB item checklist only when Module.valitemcdbb is positive; any exception from
	 * the launch is shown as a toast.
	 */
	public void ceklis_itemCDBB () {

		//tes coba klo sudah selesai check CDBB
		SharedPreferences settings = getSharedPreferences("Sierra", MODE_PRIVATE);
		Boolean udah_check =  settings.getBoolean("CDBB-"+awb, false);

		if (Module.valitemcdbb > 0) {
			try {
				Module.awb_dr_temp = awb; 
				// onActivityResult acts on the result code only, so this request code 200 does not
				// change how the reply is handled.
				startActivityForResult(new Intent(this, PengirimanKonfirmasi_ItemCDBB.class), 200);
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(),e.getMessage(),Toast.LENGTH_LONG).show();
			}

		}


	}




	public void back (View v) {
		finish();
	}


	/**
	 * When CDBB items exist, the AWB is first checked with the server by check_scan_cdbb;
	 * otherwise the received screen opens straight away.
	 */
	public void sudah_terima (View v) {
		
		if (Module.valitemcdbb > 0) {
			//cek dulu ke cloud 
			Module.awb_dr_temp = awb; 
			Module.bar_module = new ProgressDialog(PengirimanKonfirmasi.this);
			Module.bar_module.setCanceledOnTouchOutside(false); 
			Module.bar_module.setTitle("Checking AWB");
			Module.bar_module.setMessage("Please Wait...");
			Module.bar_module.setProgressStyle(Module.bar_module.STYLE_SPINNER);
			Module.bar_module.show();

			//kirim data
			Thread t = new Thread(new check_scan_cdbb());
			t.start();
			
		}else{
			//langsung pindah lgi ke pengiriman sudah diterima
			Module.awb_dr_temp = awb; 
			Intent i = new Intent(PengirimanKonfirmasi.this, PengirimanSudahDiterima.class);
			startActivityForResult(i, 1);
		}		
		
		
	}	

	/**
	 * The failed-delivery screen gets the AWB through Module.awb_dr_temp, like every other child
	 * screen here.
	 */
	public void gagal_pengiriman (View v) {

		//langsung pindah lgi ke pengiriman gagal diterima
		Module.awb_dr_temp = awb; 
		Intent i = new Intent(PengirimanKonfirmasi.this, PengirimanGagalDiterima.class);
		startActivityForResult(i, 1);
	}	



	/**
	 * Stores an outlet handover locally with flag_send 'N'. It then returns result 200 so the
	 * calling screen sees a completed step.
	 */
	public void sudah_terima_outlet (View v) {
		//insert handover ke outlet ke database 
		java.util.Date current_moment = new  java.util.Date(); 
		// Both strings come from the same Date, so the date (yyyy-MM-dd) and time (HH:mm:ss)
		// describe one moment.
		String tgl_komen = new SimpleDateFormat("yyyy-MM-dd").format(current_moment);
		String jam_komen = new SimpleDateFormat("HH:mm:ss").format(current_moment);  
		String latitude = String.valueOf(Module.MyPosition.latitude);
		String longitude = String.valueOf(Module.MyPosition.longitude);

		// Recipient, outlet and comment are stored as empty strings; the five "?" are bound in
		// order to awb, date, time, latitude and longitude.
		String query = "insert into t_handover_outlet (awb,nama_penerima,outlet,tracking_date,tracking_time,komentar,latitude,longitude,flag_send) " +
				" values (?,'','',?,?,'',?,?,'N');";

		Module.db.execSQL(query, new Object[] { awb, tgl_komen, jam_komen, latitude, longitude });

		setResult(200, new Intent());
		finish(); 

	}	



	/**
	 * Uses the telephony device id. If reading it throws, it falls back to the hashCode of several
	 * Build fields with the minus sign removed. The result is cut to at most 16 characters, and an
	 * empty result becomes "a".
	 */
	public String get_unik_id(){

		TelephonyManager telephonyManager = ((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE));
		String MEID = "";
		try {
			String NO_HP = telephonyManager.getLine1Number();
		} catch (Exception e) {
		}

		try {
			MEID =  telephonyManager.getDeviceId();
		} catch (Exception e) {
			//bila gagal ambil MEID / IMEI
			//mka pakai hash dari info Build untuk generate unik id
			int id1 = (Build.MANUFACTURER + Build.MODEL + Build.PRODUCT 
					+ Build.USER + Build.getRadioVersion()).hashCode();
			String my_unik_id = String.valueOf(id1);
			MEID = my_unik_id.replaceAll("-", "");
		}      

		//max unik id 16 digit
		if (MEID.length() > 16) {
			MEID = MEID.substring(0,16);
		}

		//bila not att isi dengan string dummy
		if (MEID.isEmpty()) {
			MEID = "a";
		}

		return MEID;

	}


	/**
	 * Result 200 from a child is passed up with its data and closes this screen. Result 2027
	 * reopens the received screen for the same AWB. Any other result leaves the screen open.
	 */
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == 200) { 
			setResult(200, data);
			finish(); 
		}else if (resultCode == 2027) {
			// Written again because onCreate emptied it after the first read.
			Module.awb_dr_temp = awb; 
			Intent i = new Intent(PengirimanKonfirmasi.this, PengirimanSudahDiterima.class);
			startActivityForResult(i, 1);
		}
	}



}
