/*
 * Shows one IRX pickup booking. onCreate takes the booking code from the launching intent into
 * awb_dr_temp, reads the matching row of t_delivery_record into the static fields, fills the
 * labels, and then sizes the middle scroll area once layout has run. The click handlers act on
 * that loaded data: they dial or text the consignee number, dial a fixed number, close the screen,
 * or start PickupKonfirmasiIRX with awb_dr_temp set to the loaded awb. The fields are static, so
 * every instance shares them and they outlive this activity.
 */
package com.qualavel.sierra_mobile;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

public class InformasiPickupIRX extends Module{

	/**
	 * Static and not reset here, so if no row matches, the values from the last loaded booking
	 * stay and are shown again.
	 */
	static String awb = "";
	static String formatted_awb= "";
	static String recipient_name= "";
	static String service_type_id= "";
	static String origin= "";
	static String jamsiap_ambil= "";
	static String destination= "";
	static String consignee_address= "";
	static String consignee_mobile_no= "";
	static String tot_package= "";
	static String tot_weight= "";
	static String cod_value= "0";
	static String insentif= "0";
	static String ukuran="";
	static String last_tracking="";

	/**
	 * Shared by the three posted steps below, which each subtract from it in turn.
	 */
	int ScrollHeight;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_informasi_pickup_irx);
		
		// Read only on first creation; on recreation awb_dr_temp keeps whatever value it already
		// holds.
		if (savedInstanceState == null) {
		    Bundle extras = getIntent().getExtras();
		    if(extras != null) {
		    	awb_dr_temp= extras.getString("BOOKING_CODE");
		    }
		} 
		
		set_tulisan();
		
		//AMBIL DATA DELIVERY	
		Cursor cur= db.rawQuery("SELECT * FROM t_delivery_record where awb=?", new String[]{String.valueOf(awb_dr_temp)});
		// Only the first matching row is read; any further rows with the same awb are ignored.
		cur.moveToFirst();			
		if(cur.getCount()>0){
			awb=cur.getString(cur.getColumnIndex("awb"));
			formatted_awb=awb;
			recipient_name=cur.getString(cur.getColumnIndex("recipient_name"));
			service_type_id=cur.getString(cur.getColumnIndex("service_type_id"));
			origin=cur.getString(cur.getColumnIndex("origin"));
			// This value is shown later with its last three characters cut off, e.g. "10:30:00"
			// becomes "10:30"; null or up to three characters shows nothing.
			jamsiap_ambil=cur.getString(cur.getColumnIndex("tracking_time"));
			destination=cur.getString(cur.getColumnIndex("destination"));					
			consignee_address=cur.getString(cur.getColumnIndex("consignee_address"));
			consignee_mobile_no=cur.getString(cur.getColumnIndex("consignee_mobile_no"));
			tot_package=cur.getString(cur.getColumnIndex("tot_package"));
			tot_weight=cur.getString(cur.getColumnIndex("tot_weight"));
			ukuran=cur.getString(cur.getColumnIndex("ukuran"));
			temp_shipment_type=cur.getString(cur.getColumnIndex("shipment_type"));
		}
		cur.close();
		
		((TextView) findViewById(R.id.lbAWB)).setText(formatted_awb);
		((TextView) findViewById(R.id.lbTanggal)).setText("\nSiap ambil "+(jamsiap_ambil == null ? "" : jamsiap_ambil.substring(0,Math.max(0, jamsiap_ambil.length()-3))));
		((TextView) findViewById(R.id.lbNamaPenerima)).setText(recipient_name);
		((TextView) findViewById(R.id.lbServiceTypeID)).setText("Paket IRX");	
		((TextView) findViewById(R.id.lbDestAddress)).setText("Indomaret\n"+consignee_address);
		((TextView) findViewById(R.id.lbDestAddress2)).setText(destination);
		((TextView) findViewById(R.id.lbTotalPaket)).setText(tot_package);
		
		// Each measurement runs in a post so the view has been laid out before getHeight is read,
		// and the nested posts fix the order: scrollmid, then layout_atas2, then layout_bottom.
		// Example: scrollmid 1800 px, layout_atas2 300 and layout_bottom 200 give layout_mid a
		// height of 1300.
		final LinearLayout sm= (LinearLayout)findViewById(R.id.scrollmid);
		sm.post(new Runnable() {
            public void run() {
            	ScrollHeight=sm.getHeight();
            	final LinearLayout layout_atas2= (LinearLayout)findViewById(R.id.layout_atas2);
            	layout_atas2.post(new Runnable() {
                    public void run() {
                        ScrollHeight -= layout_atas2.getHeight();
                        final LinearLayout layout_bottom= (LinearLayout)findViewById(R.id.layout_bottom);
                        layout_bottom.post(new Runnable() {
                            public void run() {
                            	ScrollHeight -=layout_bottom.getHeight();
                            	ScrollView mid = (ScrollView)findViewById(R.id.layout_mid);             						
                                LinearLayout.LayoutParams layoutParam3 = (LinearLayout.LayoutParams)mid.getLayoutParams();
                                // The ScrollView gets exactly the height left between the top and
                                // bottom bars.
                                layoutParam3.height = ScrollHeight;
                                mid.setLayoutParams(layoutParam3);              						
                            }
                        });
                    	// Set right after the last step is queued, not inside it, so layout_bottom
                    	// is asked to wrap its content while that step waits.
                    	LinearLayout.LayoutParams layoutParam2 = (LinearLayout.LayoutParams)layout_bottom.getLayoutParams();
                        layoutParam2.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                        layout_bottom.setLayoutParams(layoutParam2);   
                    }
                });
            	LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams)layout_atas2.getLayoutParams();
                layoutParam.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                layout_atas2.setLayoutParams(layoutParam);       	  		
            }
        });
		
	}

	private void set_tulisan() {
		
		
	}
	public void chat_click(View v) {
		// ACTION_DIAL only prefills the dialer with the fixed number; the user still presses call,
		// so no call permission is needed.
		Intent dialIntent = new Intent(android.content.Intent.ACTION_DIAL);
		dialIntent.setData(Uri.parse("tel:"+"0215550100"));
		startActivity(dialIntent);
		
	}

	public void sms_click(View v) {		
		// A number with fewer than three characters, such as "12", counts as missing and shows the
		// toast instead.
		if(!consignee_mobile_no.equals("")&& consignee_mobile_no.length()>=3){
			Intent smsIntent = new Intent(Intent.ACTION_VIEW);
			smsIntent.setData(Uri.parse("sms:"+consignee_mobile_no));
			// The body is empty, so the messaging app opens with no text filled in.
			smsIntent.putExtra("sms_body", "");
			startActivity(smsIntent);			
		}else{
			Toast.makeText(getApplicationContext(), "Pelanggan tidak mencantumkan no hp!", Toast.LENGTH_SHORT).show();
		}
	}

	public void call_click(View v) {
		// Uses the same missing-number rule as sms_click.
		if(!consignee_mobile_no.equals("")&& consignee_mobile_no.length()>=3){
			String uri = "tel:"+consignee_mobile_no;
			Intent intent = new Intent(Intent.ACTION_DIAL);
			intent.setData(Uri.parse(uri));
			startActivity(intent);
		}else{
			Toast.makeText(getApplicationContext(), "Pelanggan tidak mencantumkan no hp!", Toast.LENGTH_SHORT).show();
		}
	}
	
	
	
	public void back (View v){
		// Cleared before closing, so the stored booking code does not outlive this screen.
		awb_dr_temp="";
		finish();
	}
	
	public void sudah_sampai (View v){
		// Stores the loaded awb in awb_dr_temp before starting the confirmation screen with
		// request code 1.
		awb_dr_temp=awb;
		startActivityForResult(new Intent(this, PickupKonfirmasiIRX.class),1);
	}
}
