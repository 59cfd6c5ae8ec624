/*
 * Lets a user pick a month and year, fetches that month's earnings summary for the logged-in user
 * from the sierra service, and shows seven figures in labels. date_click opens a spinner dialog.
 * Confirming it writes "MMM yyyy" into edate and calls get_send_data_pendapatan, which shows a
 * progress dialog and starts send_data_pendapatan on a new thread. That worker parses edate back
 * into month and year, posts the request, stores the formatted figures in static fields and hands
 * them to show_data on the UI thread. positionMonth and positionYear carry the last confirmed
 * spinner positions into the next dialog.
 */
package com.qualavel.sierra_mobile;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class PendapatanBulanan extends Module {
	/**
	 * These are static, so every instance of the activity shares the parsed figures. The worker
	 * thread writes them before posting show_data, which reads them on the UI thread.
	 */
	public static String monthly_awb="",monthly_fee="",daily_awb="",daily_fee="",pup_awb="",pup_fee="",grand_total="",total_bonus="";
	ArrayList<HashMap<String, String>> list2 = new ArrayList<HashMap<String, String>>();
	
	/**
	 * Spinner positions last confirmed in the dialog. A positionYear above zero makes the next
	 * dialog restore both positions instead of defaulting to the current month and year.
	 */
	int positionMonth = 0;
	int positionYear = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pendapatan_bulanan);		
	}
	
	public void date_click(View view){
		showDialog_date_picker();
	}
	
	public void showDialog_date_picker(){
		LayoutInflater inflater = LayoutInflater.from(PendapatanBulanan.this); 
		final View promptsView = inflater.inflate(R.layout.layout_dialog_m_y_picker, null);
		
    	AlertDialog.Builder builder = new AlertDialog.Builder(PendapatanBulanan.this);
        builder.setView(promptsView);
        
        // Label order matters: position i is month i + 1. The labels must also equal the
        // upper-cased US "MMM" output below, so that getPosition can find the current month.
        final Spinner smonth = (Spinner) promptsView.findViewById(R.id.smonth);
        List<String> spinnerData = new ArrayList<String>();
		spinnerData.clear();
		spinnerData.add("JAN");
		spinnerData.add("FEB");
		spinnerData.add("MAR");
		spinnerData.add("APR");
		spinnerData.add("MAY");
		spinnerData.add("JUN");
		spinnerData.add("JUL");
		spinnerData.add("AUG");
		spinnerData.add("SEP");
		spinnerData.add("OCT");
		spinnerData.add("NOV");
		spinnerData.add("DEC");
				
		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(PendapatanBulanan.this, android.R.layout.simple_spinner_item, spinnerData);
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		smonth.setAdapter(spinnerAdapter);
		
		final Calendar calendar = Calendar.getInstance();
        final SimpleDateFormat fMonth = new SimpleDateFormat("MMM", Locale.US);
        // English three-letter month names, upper-cased to match the spinner labels.
        String month = fMonth.format(calendar.getTime()).toUpperCase();
        
        smonth.setSelection(spinnerAdapter.getPosition(month));
		// Restores the previous choice once one has been confirmed; otherwise selects the current
		// month.
		if(positionYear > 0){
			smonth.setSelection(positionMonth);
		}else{
			smonth.setSelection(spinnerAdapter.getPosition(month));
		}
		
		final Spinner syear = (Spinner) promptsView.findViewById(R.id.syear);
        List<String> spinnerData_year = new ArrayList<String>();
        spinnerData_year.clear();
        
        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        
        // Builds the year choices 2018 through 2099 (82 entries), so spinner position p is year
        // 2018 + p. A current year outside this range is not found by getPosition, which then
        // returns -1.
        for(int index=18; index<=99; index++){
        	String str_year = String.valueOf(index);
        	if(str_year.length() == 1){
        		str_year = "0"+str_year;
        	}
        	spinnerData_year.add("20"+str_year);
        }
				
		ArrayAdapter<String> spinnerAdapter_year = new ArrayAdapter<String>(PendapatanBulanan.this, android.R.layout.simple_spinner_item, spinnerData_year);
		spinnerAdapter_year.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		syear.setAdapter(spinnerAdapter_year);
		
		final SimpleDateFormat fYear = new SimpleDateFormat("yyyy");
		String currYear = fYear.format(calendar.getTime()).toUpperCase();
        syear.setSelection(spinnerAdapter.getPosition(currYear));
        
        ArrayAdapter<String> adapter = (ArrayAdapter<String>) syear.getAdapter();
        
        int spinnerPosition = adapter.getPosition(year);
        // Same rule as for the month: a saved position wins over the current year.
        if(positionYear > 0){
        	syear.setSelection(positionYear);
		}else{
			syear.setSelection(spinnerPosition);
		}
        
        
        // set dialog message
		builder.setCancelable(true).setNegativeButton("OK", new DialogInterface.OnClickListener() {
							 
							// Handler of the button labelled OK. It saves both positions for the
							// next dialog, writes the month label, a space and the four-digit year
							// into edate, then starts the fetch. send_data_pendapatan depends on
							// this exact text layout.
							public void onClick(DialogInterface dialog, int id) {
								// if this button is clicked
								
								String get_month = smonth.getSelectedItem().toString(); 
								String get_year = syear.getSelectedItem().toString();
								
								positionMonth = smonth.getSelectedItemPosition();
								positionYear = syear.getSelectedItemPosition();
								EditText a = (EditText) findViewById(R.id.edate);
				    			a.setText(get_month+" "+get_year);
								
								get_send_data_pendapatan();								
							}
						  }).setPositiveButton("Cancel",new DialogInterface.OnClickListener() {
							// Cancel only closes the dialog; the saved positions and the edate
							// text keep their previous values.
							public void onClick(final DialogInterface dialog,final int id) {
								// if this button is clicked, just close
								// the dialog box and do nothing
								dialog.dismiss();
							}
				});
		
		// create alert dialog
		AlertDialog alertDialog = builder.create();
 
		// show it
		alertDialog.show();
    }
	
	/**
	 * Must run on the UI thread because it creates and shows bar_module. The worker, or the
	 * runnables it posts, dismisses it in each outcome it handles.
	 */
	public void get_send_data_pendapatan(){
		bar_module = new ProgressDialog(PendapatanBulanan.this);
		bar_module.setCanceledOnTouchOutside(false); 
		bar_module.setTitle("Loading...");
		bar_module.setMessage("Searching...");
		bar_module.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		bar_module.setProgress(0);
		bar_module.show();
		
		new Thread(new send_data_pendapatan()).start();
	}
	
	private class send_data_pendapatan implements Runnable {
    	/**
    	 * Runs off the UI thread, so it never touches the result labels directly. All view updates
    	 * go through runOnUiThread.
    	 */
    	public void run() {
    		EditText a = (EditText) findViewById(R.id.edate); 
    		String date = a.getText().toString();
    		// The fixed offsets rely on the "MMM yyyy" text written by the dialog: characters 0-2
    		// are the month label and 4-7 the year. A shorter text throws
    		// StringIndexOutOfBoundsException.
    		String get_month = date.substring(0,3); 
    		String get_year = date.substring(4,8);
    		
    		// The request parameters are positional: user id, then the month label, then the year.
    		List<String> daftar = new ArrayList<String>();
			daftar.add(user_id_login);
			daftar.add(get_month);
			daftar.add(get_year);
			
			// Without a network the request is skipped entirely, and the message is routed through
			// MsgBoxLocal.
			if (is_NetworkAvailable() == false) { 
				bar_module.dismiss();
				MsgBoxLocal("Info",LANG.no_connection);
				return;
			}
			
			String hasil = post_siera_service("get_pendapatan_bulanan", daftar);
			
			// The response is a list of fields separated by "#@#". Field 0 is a status and fields
			// 1-7 are the figures, in the order they are assigned below.
			String[] arr_hasil = hasil.split("#@#");
			
			// An empty response is treated as a connection error. This is checked before
			// arr_hasil[0] is compared, since "".split yields a single empty element rather than a
			// SUCCESS status.
			if (!hasil.equals("")) {
				if (arr_hasil[0].equals("SUCCESS")) {
					// Each of fields 1-7 must parse as a number. Each is rounded to a whole number
					// and grouped with dots, e.g. 1234567.0 becomes "1,234,567" and then
					// "1.234.567".
					monthly_awb = doubleToStringNoDecimal(Double.parseDouble(arr_hasil[1])).replace(",", ".");
					monthly_fee = doubleToStringNoDecimal(Double.parseDouble(arr_hasil[2])).replace(",", ".");
					daily_awb = doubleToStringNoDecimal(Double.parseDouble(arr_hasil[3])).replace(",", ".");
					daily_fee = doubleToStringNoDecimal(Double.parseDouble(arr_hasil[4])).replace(",", ".");
					pup_awb = doubleToStringNoDecimal(Double.parseDouble(arr_hasil[5])).replace(",", ".");
					pup_fee = doubleToStringNoDecimal(Double.parseDouble(arr_hasil[6])).replace(",", ".");
					grand_total = doubleToStringNoDecimal(Double.parseDouble(arr_hasil[7])).replace(",", ".");
					
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							bar_module.dismiss();
							show_data(true);
						}
					});
					
				}else{
					// A non-SUCCESS status blanks the labels and reports that no data was found.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							bar_module.dismiss();
							show_data(false);
							try_toast(getApplicationContext(), "Data tidak ditemukan", Toast.LENGTH_LONG);
						}
					});
				}
			}else{
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						bar_module.dismiss();
						show_data(false);
						try_toast(getApplicationContext(), "Error, please try again", Toast.LENGTH_LONG);
					}
				});
			}
    	}
    	
    	/**
    	 * Only acts when form_sender is not "module". It copies the title and message into the
    	 * activity's judul_module and isi_msg_module fields, then posts an alert_box through
    	 * mHandler_module instead of showing it from this worker thread.
    	 */
    	public void MsgBoxLocal(String judul_module, String isi_msg_module){
    		if (!form_sender.equals("module")) { 
	            //set nilai tampung
	            PendapatanBulanan.this.judul_module = judul_module;
	            PendapatanBulanan.this.isi_msg_module=isi_msg_module;
	            
	            //jalankan runnable mhandler
	            mHandler_module.post(new alert_box());
        	}
    	}
    }
	
	 /**
	  * With true, copies the seven static figures into their labels and hides the not-found text.
	  * With false, sets every label to "-" and shows lbnot_found, so stale figures from an earlier
	  * month never stay visible.
	  */
	 public void show_data(Boolean check){
		if(check){
			((TextView) findViewById(R.id.lb_total_monthly_awb)).setText(monthly_awb);
			((TextView) findViewById(R.id.lb_total_monthly_fee)).setText(monthly_fee);
			((TextView) findViewById(R.id.lb_total_daily_awb)).setText(daily_awb);
			((TextView) findViewById(R.id.lb_total_daily_fee)).setText(daily_fee);
			((TextView) findViewById(R.id.lb_total_pup_awb)).setText(pup_awb);
			((TextView) findViewById(R.id.lb_total_pup_fee)).setText(pup_fee);
			((TextView) findViewById(R.id.lb_grand_total)).setText(grand_total);
			
			((TextView) findViewById(R.id.lbnot_found)).setVisibility(View.GONE);
		}else{
			((TextView) findViewById(R.id.lb_total_monthly_awb)).setText("-");
			((TextView) findViewById(R.id.lb_total_monthly_fee)).setText("-");
			((TextView) findViewById(R.id.lb_total_daily_awb)).setText("-");
			((TextView) findViewById(R.id.lb_total_daily_fee)).setText("-");
			((TextView) findViewById(R.id.lb_total_pup_awb)).setText("-");
			((TextView) findViewById(R.id.lb_total_pup_fee)).setText("-");
			((TextView) findViewById(R.id.lb_grand_total)).setText("-");
			((TextView) findViewById(R.id.lbnot_found)).setVisibility(View.VISIBLE);
		}
	}
	 
	 /**
	  * Closes the activity; the static figures remain set for the next instance.
	  */
	 public void back(View view){
		 finish();
	 }
	 
	 /**
	  * Locale.US fixes "," as the grouping separator whatever the device locale is, which the
	  * callers' replace(",", ".") relies on. The "#,###" pattern has no fraction digits, so values
	  * are rounded half-even, e.g. 2.5 gives "2" and 3.5 gives "4".
	  */
	 public static String doubleToStringNoDecimal(double d)
	 {
	   DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
	   formatter.applyPattern("#,###");
	   return formatter.format(d);
	 }
}
