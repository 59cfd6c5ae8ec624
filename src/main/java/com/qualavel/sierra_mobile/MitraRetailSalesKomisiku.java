/*
 * Shows the logged-in user's commission summary for a date range entered as dd/MM/yyyy. Both date
 * fields start at today. Picking either date checks the span, and if it is at most 31 days it
 * calls get_komisiku. That method spins the refresh button, shows a modal progress dialog and runs
 * class_get_komisiku on a new thread. The worker sends the user id and both dates to the
 * "get_mrs_komisiku" service, parses the reply into row maps and hands the finished list to the UI
 * thread, which stores it in arr_mrs_komisiku and rebinds the list view.
 */
package com.qualavel.sierra_mobile;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class MitraRetailSalesKomisiku extends Module {
	/**
	 * The worker splits their text on "/" and reads three parts, so both must hold dd/MM/yyyy text
	 * when a fetch starts.
	 */
	EditText edit_date_from,edit_date_to;
	/**
	 * Rows shown by the list view, header first. It is replaced as a whole on the UI thread when a
	 * fetch ends, and cleared when a date span is rejected.
	 */
	ArrayList<HashMap<String, String>> arr_mrs_komisiku = new ArrayList<HashMap<String, String>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mrs_komisiku);
		
		// Both fields start at today, so a refresh right away covers just today.
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		String today = sdf.format(date);
		
		edit_date_from = (EditText) findViewById(R.id.edit_date_from);
		edit_date_from.setText(today);
		edit_date_to = (EditText) findViewById(R.id.edit_date_to);
		edit_date_to.setText(today);
	}
	
	@Override
	public void onBackPressed() {
		// Stops the refresh button's endless spin before the screen closes.
		stop_anim_refresh();
		super.onBackPressed();
	}
	
	public void back(View view) {
		finish();
	}
	
	public void stop_anim_refresh() {
		Button btn = (Button) findViewById(R.id.btnRefresh);
		btn.clearAnimation();
	}
	
	public void refresh(View view) {
		// A fetch needs both dates. After the over-31-days dialog clears one field, refresh does
		// nothing until that date is picked again.
		if (!edit_date_from.getText().toString().isEmpty() && !edit_date_to.getText().toString().isEmpty()) {
			get_komisiku();
		}
	}
	
	public void pickDateFrom(View view) {
		// The picker always opens at today's date, not at the date already in the field.
		Calendar mcurrentDate=Calendar.getInstance();
        final int mDay=mcurrentDate.get(Calendar.DAY_OF_MONTH);
        final int mMonth=mcurrentDate.get(Calendar.MONTH);
        final int mYear=mcurrentDate.get(Calendar.YEAR);
        DatePickerDialog mDatePicker=new DatePickerDialog(MitraRetailSalesKomisiku.this, new DatePickerDialog.OnDateSetListener() {
        	@Override
            public void onDateSet(DatePicker datepicker, int selectedyear, int selectedmonth, int selectedday) {
              // The picker's month is zero-based, so one is added. Month and day are then padded
              // to two digits, e.g. month index 0 and day 7 give "07/01/" followed by the year.
              selectedmonth = selectedmonth + 1;
              String sm = ""+selectedmonth;
              String sd = ""+selectedday;
              if (selectedmonth < 10) { sm = "0"+selectedmonth; }
              if (selectedday < 10) { sd = "0"+selectedday; }
              edit_date_from.setText(sd+"/"+sm+"/"+selectedyear);
              
              // The span is checked only once both fields hold a date.
              if (!edit_date_to.getText().toString().isEmpty()) {
	              String startdate = edit_date_from.getText().toString();
	  			  SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
	  			  try {
	  				Date date_from = sdf.parse(startdate);
	  				String enddate = edit_date_to.getText().toString();
	  				Date date_to = sdf.parse(enddate);
	  			
	  				// Counts whole days between the two dates. The millisecond difference is
	  				// divided by 86,400,000 in long arithmetic, so any part day is dropped before
	  				// the value becomes a float. A span from the 1st of one 31-day month to the
	  				// 2nd of the next gives 32, which is rejected. A "to" date before the "from"
	  				// date gives a negative count, which passes.
	  				float days = (date_to.getTime() - date_from.getTime()) / (1000*60*60*24);
	  				if (days > 31) {
	  					AlertDialog.Builder build_msg = new AlertDialog.Builder(MitraRetailSalesKomisiku.this);
	  					build_msg.setTitle("Message");
	  					build_msg.setMessage("Can not process more than 31 days!");
	  					build_msg.setPositiveButton("OK", 
	  						new DialogInterface.OnClickListener(){
	  						public void onClick(DialogInterface dialog, int id){
	  							// Clearing the chosen date and emptying the list means a new pick
	  							// is needed before any data shows again. tampilkan_dilistview also
	  							// shows its "No Data Found!" toast here.
	  							edit_date_from.setText("");
	  							arr_mrs_komisiku.clear();
	      						tampilkan_dilistview();
	  							dialog.dismiss();
	  						}
	  					});
	  					AlertDialog alert11 = build_msg.create();
	  					alert11.show();
	  				} else {
	  					get_komisiku();
	  				}
	  			  } catch (Exception e) {
	  				  e.printStackTrace();
	  			  }
              }
            }
         },mYear, mMonth, mDay);
         mDatePicker.show();
	}
	
	/**
	 * Mirrors pickDateFrom for the end date; a rejected span clears the end date instead of the
	 * start date.
	 */
	public void pickDateTo(View view) {
		Calendar mcurrentDate=Calendar.getInstance();
        final int mDay=mcurrentDate.get(Calendar.DAY_OF_MONTH);
        final int mMonth=mcurrentDate.get(Calendar.MONTH);
        final int mYear=mcurrentDate.get(Calendar.YEAR);
        DatePickerDialog mDatePicker=new DatePickerDialog(MitraRetailSalesKomisiku.this, new DatePickerDialog.OnDateSetListener() {
        	@Override
            public void onDateSet(DatePicker datepicker, int selectedyear, int selectedmonth, int selectedday) {
              selectedmonth = selectedmonth + 1;
              String sm = ""+selectedmonth;
              String sd = ""+selectedday;
              if (selectedmonth < 10) { sm = "0"+selectedmonth; }
              if (selectedday < 10) { sd = "0"+selectedday; }
              edit_date_to.setText(sd+"/"+sm+"/"+selectedyear);
              
              if (!edit_date_from.getText().toString().isEmpty()) {
	              String startdate = edit_date_from.getText().toString();
	  			  SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
	  			  try {
	  				Date date_from = sdf.parse(startdate);
	  				String enddate = edit_date_to.getText().toString();
	  				Date date_to = sdf.parse(enddate);
	  			
	  				float days = (date_to.getTime() - date_from.getTime()) / (1000*60*60*24);
	  				if (days > 31) {
	  					AlertDialog.Builder build_msg = new AlertDialog.Builder(MitraRetailSalesKomisiku.this);
	  					build_msg.setTitle("Message");
	  					build_msg.setMessage("Can not process more than 31 days!");
	  					build_msg.setPositiveButton("OK", 
	  						new DialogInterface.OnClickListener(){
	  						public void onClick(DialogInterface dialog, int id){
	  							edit_date_to.setText("");
	  							arr_mrs_komisiku.clear();
	      						tampilkan_dilistview();
	  							dialog.dismiss();
	  						}
	  					});
	  					AlertDialog alert11 = build_msg.create();
	  					alert11.show();
	  				} else {
	  					get_komisiku();
	  				}
	  			  } catch (Exception e) {
	  				  e.printStackTrace();
	  			  }
              }
            }
         },mYear, mMonth, mDay);
         mDatePicker.show();
	}
	
	/**
	 * Starts a fetch. The spin and the progress dialog stay until class_get_komisiku stops and
	 * dismisses them, once it has a result or finds no network.
	 */
	private void get_komisiku () {
		Animation anim = null;
		anim = AnimationUtils.loadAnimation(this, R.animator.rotate_refresh);
		// INFINITE keeps the spin going until stop_anim_refresh clears it.
		anim.setRepeatCount(Animation.INFINITE);
		Button btn = (Button) findViewById(R.id.btnRefresh);
		btn.startAnimation(anim);
		
		bar_module = new ProgressDialog(this);
		// Touching outside does not close the dialog; the worker dismisses it.
		bar_module.setCanceledOnTouchOutside(false);
		bar_module.setTitle("Loading Data");
		bar_module.setMessage("Loading...");
		bar_module.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		bar_module.show();
		
		Thread thread = new Thread(new class_get_komisiku());
		thread.start();
	}
	
	/**
	 * The list is bound even when empty, so no earlier rows stay on screen. An empty list also
	 * shows a toast.
	 */
	private void tampilkan_dilistview() {
		
		// Each call builds a new adapter over the current list, so after arr_mrs_komisiku is
		// replaced the view shows the new rows.
		adapter_mrs_verification adapter = new adapter_mrs_verification(this, arr_mrs_komisiku);
		if(arr_mrs_komisiku.size()>0){
			ListView list = (ListView) findViewById(R.id.dataList);
			list.setAdapter(adapter);
		}
		else{
			((ListView) findViewById(R.id.dataList)).setAdapter(adapter);
			Toast.makeText(getApplicationContext(), "No Data Found!", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Formats a number with no decimals and comma grouping in US form, e.g. 1234567.6 becomes
	 * "1,234,568". Callers then swap the commas for dots, so dots become the thousands separators.
	 */
	public static String doubleToStringNoDecimal(double d) {
	    DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
	    formatter.applyPattern("#,###");
	    return formatter.format(d);
	}
	
	/**
	 * Binds each row map's "no", "jenis_komisi", "jumlah" and "total_komisi" values to the four
	 * text views of row_mrs_komisiku.
	 */
	public class adapter_mrs_verification extends BaseAdapter {
		private final Context context;
		private final ArrayList<HashMap<String, String>> values;
		
		public adapter_mrs_verification(Context context, ArrayList<HashMap<String, String>> values){
			this.context = context;
			this.values = values;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// convertView is not reused, so each row is inflated fresh and the grey background set
			// for position 0 never carries over to other rows.
			View rowView = inflater.inflate(R.layout.row_mrs_komisiku, parent, false);
			
			// first row is the header
			if (position == 0) {
				LinearLayout row = (LinearLayout) rowView.findViewById(R.id.row);
				row.setBackgroundColor(Color.parseColor("#c6c6c6"));
			}
			
			String no = values.get(position).get("no");
			String jenis_komisi = values.get(position).get("jenis_komisi");
			String jumlah = values.get(position).get("jumlah");
			String total_komisi = values.get(position).get("total_komisi");
			
			TextView text_no = (TextView) rowView.findViewById(R.id.text_no);
			text_no.setText(no);
			
			TextView text_jenis_komisi = (TextView) rowView.findViewById(R.id.text_jenis_komisi);
			text_jenis_komisi.setText(jenis_komisi);
			
			TextView text_jumlah = (TextView) rowView.findViewById(R.id.text_jumlah);
			text_jumlah.setText(jumlah);
			
			TextView text_total_komisi = (TextView) rowView.findViewById(R.id.text_total_komisi);
			text_total_komisi.setText(total_komisi);
			
			return rowView;
		}
		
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
			return position;
		}
		
	}
	
	/**
	 * Runs off the UI thread. It builds a new list, which the UI thread puts in arr_mrs_komisiku,
	 * as a header, one row per record, two blank rows and a Total row.
	 */
	private class class_get_komisiku implements Runnable {
		
		/**
		 * rows is local and handed over only at the end, so the list on screen does not change
		 * while the worker runs.
		 */
		public void run() {
			final ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
			
		                        String date_from = edit_date_from.getText().toString();
		                        // Reorders dd/MM/yyyy into yyyy-MM-dd for the service, e.g.
		                        // "05/03/" plus a year becomes that year followed by "-03-05".
		                        String[] split_date = date_from.split("/");
		                        String tahun = split_date[2];
		                        String bulan = split_date[1];
		                        String hari = split_date[0];
		                        date_from = tahun + "-" + bulan + "-" + hari;
		                        
		                        String date_to = edit_date_to.getText().toString();
		                        split_date = date_to.split("/");
		                        tahun = split_date[2];
		                        bulan = split_date[1];
		                        hari = split_date[0];
		                        date_to = tahun + "-" + bulan + "-" + hari;
		                        
		                        // Parameters go in this order: user id, start date, end date.
		                        List<String> arr_get_param = new ArrayList<String>();
		                        arr_get_param.add(user_id_login);
		                        arr_get_param.add(date_from);
		                        arr_get_param.add(date_to);
		
		                        // With no network the worker returns before the final hand-over,
		                        // so the rows already shown stay on screen.
		                        if (!is_NetworkAvailable()) {
		                        	runOnUiThread(new Runnable() {
		                                public void run() {
		                                	stop_anim_refresh();
		                                }
		                            });
		                        	bar_module.dismiss();
		                            MsgBoxLocal("Info", LANG.no_connection);
		                            return;
		                        }
		                        
		                        final String hasil = post_siera_service("get_mrs_komisiku", arr_get_param);
		
		                        // Any reply that contains "Error" is shown raw as a toast. rows
		                        // stays empty, so the hand-over below also shows "No Data Found!".
		                        if (hasil.contains("Error")) {
		                        	runOnUiThread(new Runnable() {
		                                public void run() {
		                                    Toast.makeText(getApplicationContext(), hasil, Toast.LENGTH_LONG).show();
		                                }
		                            });
		                        } else {
		                        	// A reply containing "No Data" leaves rows empty, which the UI
		                        	// side reports with its own toast.
		                        	if (hasil.contains("No Data")) {
		                        		
		                        	} else {
		                        		HashMap<String, String> map = new HashMap<String, String>();
				                        map.put("no", "No");
				                        map.put("jenis_komisi", "Jenis Komisi");
				                        map.put("jumlah", "Jumlah");
				                        map.put("total_komisi", "Total Komisi");
				                        rows.add(map);
		                        		
		                        		// rows are separated by |r|, fields by |f|
		                        		String[] split_record = hasil.split("\\|r\\|");
		                        		int total = 0;
		                        		// Each record is read as four fields in order: number,
		                        		// commission type, count and commission total.
		                        		for (int a=0;a<split_record.length;a++) {
				                        	String[] split_field = split_record[a].split("\\|f\\|");
				                        	String no = split_field[0];
				                        	String jenis_komisi = split_field[1];
				                        	String jumlah = split_field[2];
				                        	String total_komisi = split_field[3];
				                        	
				                        	// The grand total adds each record's total_komisi,
				                        	// parsed as an integer, before that value is
				                        	// reformatted for display.
				                        	total += Integer.parseInt(total_komisi);
				                        	
				                        	map = new HashMap<String, String>();
					                        map.put("no", no);
					                        map.put("jenis_komisi", jenis_komisi);
					                        double double_jumlah = Double.parseDouble(jumlah);
					                        // The count is shown with dots as thousands
					                        // separators, e.g. 12500 becomes "12.500".
					                        jumlah = doubleToStringNoDecimal(double_jumlah).replace(",", ".");
					                        map.put("jumlah", jumlah);
					                        double double_total_komisi = Double.parseDouble(total_komisi);
					                        // e.g. 1500000 becomes "Rp 1.500.000".
					                        total_komisi = "Rp "+doubleToStringNoDecimal(double_total_komisi).replace(",", ".");
					                        map.put("total_komisi", total_komisi);
					                        rows.add(map);
				                        }
		                        		
		                        		// Two blank rows set the Total row apart from the records.
		                        		for (int b=0;b<2;b++) {
			                        		map = new HashMap<String, String>();
					                        map.put("no", "");
					                        map.put("jenis_komisi", "");
					                        map.put("jumlah", "");
					                        map.put("total_komisi", "");
					                        rows.add(map);
		                        		}
		                        		
		                        		// Records with totals 150000 and 250000 give a total of
		                        		// 400000, shown as "Rp 400.000".
		                        		double double_total = Double.parseDouble(String.valueOf(total));
		                        		String string_total = "Rp "+doubleToStringNoDecimal(double_total).replace(",", ".");
		                        		map = new HashMap<String, String>();
				                        map.put("no", "");
				                        map.put("jenis_komisi", "Total");
				                        map.put("jumlah", "");
				                        map.put("total_komisi", string_total);
				                        rows.add(map);
		                        	}
		                        }
		
		                        // The new list is swapped in and bound on the UI thread, since
		                        // views may only be touched there.
		                        runOnUiThread(new Runnable() {
		                            public void run() {
		                            	stop_anim_refresh();
		                            	arr_mrs_komisiku = rows;
		                                tampilkan_dilistview();
		                            }
		                        });
		                        bar_module.dismiss();
		                    
		}
		
		/**
		 * Shows a message only when form_sender is not "module". It stores the title and text in
		 * the activity's judul_module and isi_msg_module fields and posts an alert_box to
		 * mHandler_module.
		 */
		public void MsgBoxLocal(String judul_module, String isi_msg_module) {
			if (!form_sender.equals("module")) {
				MitraRetailSalesKomisiku.this.judul_module = judul_module;
				MitraRetailSalesKomisiku.this.isi_msg_module = isi_msg_module;
				mHandler_module.post(new alert_box());
			}
		}
	}
	
}
