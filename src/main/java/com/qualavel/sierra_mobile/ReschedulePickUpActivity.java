/*
 * Lets the user reschedule a pickup for the booking code passed in the booking_code extra.
 * onCreate calls get_booking_info on a worker thread and fills the booking fields from the
 * "|f|"-separated reply on the UI thread. Three pickers fill the pickup date, pickup time and
 * office closed time. simpan requires those three, then replaces any stored row for the booking in
 * t_reschedule_pickup with a new one and returns result 209. simpan itself makes no network call.
 */
package com.qualavel.sierra_mobile;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ReschedulePickUpActivity extends Module{
	String last_booking_code = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reschedule_pick_up);
		
		Bundle extras = getIntent().getExtras();
		// The extras must hold booking_code. The value is used both for the fetch and as the key
		// of the saved row.
		last_booking_code = extras.getString("booking_code");
		
		bar_module = new ProgressDialog(this);
		bar_module.setCanceledOnTouchOutside(false);
		bar_module.setTitle("Checking...");
		bar_module.setMessage("Retrieving Data...");
		bar_module.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		bar_module.show();
		
		// The service call runs here, off the UI thread; every view change is posted back with
		// runOnUiThread.
		Thread t = new Thread(new Runnable() {
	        public void run() {
	        	if(is_NetworkAvailable()){
					
		        }else{
		        	bar_module.dismiss();
		        	runOnUiThread(new Runnable() {
		    		    public void run() {
		    		    	try_toast(getApplicationContext(), LANG.no_connection, Toast.LENGTH_LONG);
		    		    	bar_module.dismiss();
		    		    }
		    		});
		        	return;
		        }
	        	
	        	List<String> list = new ArrayList<String>();
				list.add(last_booking_code);			
				final String hasil = post_siera_service("get_booking_info", list);				 
				// The spinner is dismissed as soon as the reply arrives, whatever it holds.
				bar_module.dismiss();    	
				if(hasil.contains("Error Sending Data")){

					 runOnUiThread(new Runnable() {
		    	            public void run() {
		    	            	try_toast(getApplicationContext(), hasil, Toast.LENGTH_LONG); 
		    	            	bar_module.dismiss();
		    	            }
					  });				 
				}else{				
					final int count_hasil = hasil.length();
					// An empty reply with no error marker is reported as a connection error.
					if(count_hasil > 0){				
						runOnUiThread(new Runnable() {
			    	          	public void run() {	   
			    	          		
									// response fields are separated by "|f|"
									String[] hasil_split = hasil.split("\\|f\\|");
									// Fields 0 to 3 fill kode_pos, station, kota and
									// pup_cut_off_time in that order; for example "a|f|b|f|c|f|d"
									// gives four. A reply with fewer, such as a not-found
									// message, is shown as it came.
									if (hasil_split.length < 4) {
										try_toast(getApplicationContext(), hasil, Toast.LENGTH_LONG);
										bar_module.dismiss();
										return;
									}
									String kode_pos = hasil_split[0]; 
									String station = hasil_split[1]; 
									String kota = hasil_split[2]; 
									String pup_cut_off_time = hasil_split[3]; 

									EditText ebooking = (EditText)findViewById(R.id.eLastBookingCode);
									ebooking.setText(last_booking_code);
									
									EditText ekode_pos = (EditText)findViewById(R.id.eKodePosPUP);
									ekode_pos.setText(kode_pos);
									
									EditText estation = (EditText)findViewById(R.id.estation);
									estation.setText(station);
									
									EditText ekota = (EditText)findViewById(R.id.ekota);
									ekota.setText(kota);
									
									EditText epickup_cut_off_time = (EditText)findViewById(R.id.ePUPCutOffTime);
									epickup_cut_off_time.setText(pup_cut_off_time);
			    	          		
			    	          	bar_module.dismiss();
							}
						});
					}else{ 
						 runOnUiThread(new Runnable() {
			    	            public void run() {
			    	            	
		    		    	    	try_toast(getApplicationContext(), "Connection Error...please try again", Toast.LENGTH_LONG);	
		    		    	    	bar_module.dismiss();
			    	            }
			    	        });
								    	    
					}	
				}		
	        }
	    });
	    t.start();
	}

	
	
	public void kembali(View v){
		finish();
	}
	
	public void simpan(View v){
		
		String tgl_pup = ((EditText)findViewById(R.id.eTanggalPUP)).getText().toString();
		String jam_pup = ((EditText)findViewById(R.id.eJamPUP)).getText().toString();
		String office_closed_time = ((EditText)findViewById(R.id.eOfficeClosedTime)).getText().toString();
		String catatan = ((EditText)findViewById(R.id.eCatatanKeKurir)).getText().toString();
				
		// Only the date, pickup time and office closed time are required; catatan may be empty.
		if(tgl_pup.equals("")){
			try_toast(this, "Mohon isi Tanggal PUP", Toast.LENGTH_LONG);
			return;
		}
		
		if(jam_pup.equals("")){
			try_toast(this, "Mohon isi Jam PUP", Toast.LENGTH_LONG);
			return;
		}
		
		if(office_closed_time.equals("")){
			try_toast(this, "Mohon isi Office Closed Time", Toast.LENGTH_LONG);
			return;
		}
		
		// Delete-then-insert keeps at most one row per last_booking_code, so saving again
		// overwrites the earlier entry.
		String query_temp = "delete from t_reschedule_pickup where last_booking_code=?";
		db.execSQL(query_temp, new Object[]{last_booking_code});
			
		query_temp = "insert into t_reschedule_pickup(last_booking_code,jam_pup,tgl_pup,office_closed_time,catatan_ke_kurir) values (?,?,?,?,?)";
		
		db.execSQL(query_temp, new Object[]{
		last_booking_code,
		jam_pup,
		tgl_pup,
		office_closed_time,
		catatan});
		
		Intent returnIntent = new Intent();
       	setResult(209, returnIntent);
		finish();
		
	}
	
	public void eTanggalPUP_click(View v){
		// The date picker opens on today.
		Calendar mcurrentDate = Calendar.getInstance();
        int mYear = mcurrentDate.get(Calendar.YEAR);
        int mMonth = mcurrentDate.get(Calendar.MONTH);
        int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog mDatePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker datepicker, int selectedyear, int selectmonth, int selectday) {
            		
            		// sync_time_setting(true) is called before the chosen date is compared with
            		// the current time.
            		sync_time_setting(true);
            		Calendar cal = Calendar.getInstance();
            		// Only year, month and day are set, so cal keeps the time of day when it was
            		// created. Picking today gives a time at or just before now and is rejected;
            		// only later days pass after(now).
            		cal.set(selectedyear,selectmonth,selectday);
            		Date now = new Date();
		    		if(cal.getTime().after(now)){
            		
            		// Stored as yyyy-MM-dd in eTanggalPUP.
            		SimpleDateFormat simpleDateFormat_extime = new SimpleDateFormat("yyyy-MM-dd");
            		String set_date = simpleDateFormat_extime.format(cal.getTime());		
					
					EditText eTanggalPUP = (EditText)findViewById(R.id.eTanggalPUP);
					eTanggalPUP.setText(set_date);		
		    		}else{
		    			Toast.makeText(ReschedulePickUpActivity.this,"Pilihan tanggal tidak boleh mundur atau hari ini!",Toast.LENGTH_SHORT).show();
		    		}



            }
        }, mYear, mMonth, mDay);
        mDatePicker.show();
	}
	
	public void eJamPUP_click(View v){
		Calendar mcurrentTime = Calendar.getInstance();
	      int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
	      int minute = mcurrentTime.get(Calendar.MINUTE);
	      TimePickerDialog mTimePicker;
	    		  
	      mTimePicker = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
	            @Override
	            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
	            	// Pads to two digits: hour 9 and minute 5 give "09:05", while 14 and 30 give
	            	// "14:30".
	            	String _hour = String.valueOf(selectedHour);
	            	String _min = String.valueOf(selectedMinute);
	            	if(_hour.length() == 1)
	            		_hour = "0" + _hour;
	            	if(_min.length() == 1)
	            		_min = "0" + _min;
	            	
					String set_time = _hour + ":" + _min;
					
					EditText eJamPUP = (EditText)findViewById(R.id.eJamPUP);
					eJamPUP.setText(set_time);					 
	            }
	        }, hour, minute, DateFormat.is24HourFormat(this));
	        mTimePicker.show();
	}
	
	public void eOfficeClosedTime_click(View v){
		
		Calendar mcurrentTime = Calendar.getInstance();
	      int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
	      int minute = mcurrentTime.get(Calendar.MINUTE);
	      TimePickerDialog mTimePicker;
	    		  
	      mTimePicker = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
	            @Override
	            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
	            	// Same padding as eJamPUP_click, except the result fills eOfficeClosedTime.
	            	String _hour = String.valueOf(selectedHour);
	            	String _min = String.valueOf(selectedMinute);
	            	if(_hour.length() == 1)
	            		_hour = "0" + _hour;
	            	if(_min.length() == 1)
	            		_min = "0" + _min;
	            	
					String set_time = _hour + ":" + _min;
					
					EditText eOfficeClosedTime = (EditText)findViewById(R.id.eOfficeClosedTime);
					eOfficeClosedTime.setText(set_time);					 
	            }
	        }, hour, minute, DateFormat.is24HourFormat(this));
	        mTimePicker.show();
		
	}
	
	
}
