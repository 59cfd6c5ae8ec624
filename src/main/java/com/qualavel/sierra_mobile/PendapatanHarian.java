/*
 * Lets a user pick a day and shows that day's earnings for the logged-in courier as a three-row
 * table: delivery daily fee, delivery monthly fee and pick-up. A DatePickerDialog created in
 * onCreate writes the chosen date into edate_timecardworkmenu and calls show_data_grid, which
 * shows a progress dialog and runs send_data_pendapatan on a new thread. The worker posts user id,
 * date and station to the sierra service and stores the eleven response fields in static strings.
 * Then, on the UI thread, it either builds the table through check_jenis_table and
 * ViewDataAdapter, or shows a one-line message through show_data_not_found. Those two methods
 * switch between the table's scroll view and the list_empty list, so that only one of them is
 * visible.
 */
package com.qualavel.sierra_mobile;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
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

public class PendapatanHarian extends Module{
	
	private DatePickerDialog date_timecard;
	private TimePickerDialog time_timecard;
	/**
	 * Static, so it holds the last chosen date, in yyyy-MM-dd form, across instances of this
	 * activity.
	 */
	static String tanggal_terpilih = "";
	/**
	 * Static fields shared by all instances. The response fields are written on the worker thread
	 * and then read on the UI thread inside the posted runnable.
	 */
	public static String totawb,total_pendapatan,pendapatan0,pendapatan1,pendapatan3,pendapatan_dex;
	public static String tot_awb_sutepeto,tot_awb_dex,jum_awb,jum_awb_after,jum_awb_after4,jum_awb_sutepeto_after;
	public static String jum_awb_sutepeto_after4,jum_awb_dex_after,jum_awb_dex_after4;
	public static String incv_after20awb,incv_after20awb_morethan3kg;
	public static String jumlah_awb,jumlah_awb_delivery,jumlah_awb_delivery_daily,jumlah_awb_delivery_monthly,jumlah_awb_ambil_barang;
	public static String pendapatan_per_awb_daily,pendapatan_per_awb_monthly,pendapatan_per_awb_ambil_barang,total_pendapatan_per_awb_daily;
	public static String total_pendapatan_per_awb_monthly,total_pendapatan_per_awb_ambil_barang;
	ArrayList<HashMap<String, String>> list_pendapatan = new ArrayList<HashMap<String, String>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pendapatan_harian);
		
		final Calendar calendar = Calendar.getInstance();
		
		// Built once, with today's date as its initial selection. date_timecard_click only shows
		// this same dialog.
		date_timecard = new DatePickerDialog(PendapatanHarian.this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
            	// monthOfYear is zero-based like Calendar.MONTH, so it goes straight into
            	// Calendar.set. The formatter then turns it back into a one-based, zero-padded
            	// month.
            	final Calendar calendar = Calendar.getInstance();
                calendar.set(year, monthOfYear, dayOfMonth);
                final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                tanggal_terpilih = sdf.format(calendar.getTime());
            	EditText a = (EditText) findViewById(R.id.edate_timecardworkmenu);
    			a.setText(tanggal_terpilih);
    			
    			// The worker reads the date back from this field, so the text must be set before
    			// the fetch starts.
    			show_data_grid();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
	}
	
	/**
	 * Must run on the UI thread because it creates and shows bar_module. The worker, or the
	 * runnables it posts, dismisses it in each outcome it handles.
	 */
	public void show_data_grid(){
		bar_module = new ProgressDialog(PendapatanHarian.this);
		bar_module.setCanceledOnTouchOutside(false); 
		bar_module.setTitle("Loading...");
		bar_module.setMessage("Searching...");
		bar_module.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		bar_module.setProgress(0);
		bar_module.show();
		
		new Thread(new send_data_pendapatan()).start();
	}
	
	private class send_data_pendapatan implements Runnable {
    	public void run() {
    		EditText a = (EditText) findViewById(R.id.edate_timecardworkmenu); 
    		String tgl_neww = a.getText().toString();
    			
    		// Positional request parameters: user id, the yyyy-MM-dd date, then the courier's
    		// station.
    		List<String> daftar = new ArrayList<String>();
			daftar.add(user_id_login);
			daftar.add(tgl_neww);
			daftar.add(station_kurir);
			
			// Without a network the request is skipped, and the message goes through MsgBoxLocal.
			if (is_NetworkAvailable() == false) { 
				bar_module.dismiss();
				MsgBoxLocal("Info",LANG.no_connection);
				return;
			}
			
			String hasil = post_siera_service("get_pendapatan_harian", daftar);
			// The response is fields separated by "#@#", with the status in field 0. An empty
			// response is checked first because "".split yields one empty element.
			String[] arr_hasil = hasil.split("#@#");
			
			if (!hasil.equals("")) {
				if (arr_hasil[0].equals("SUCCESS")) {
					
					// Fields 1-11 are kept as raw strings. Numeric parsing and formatting happen
					// later, in check_jenis_table on the UI thread.
					jumlah_awb = arr_hasil[1];
					jumlah_awb_delivery = arr_hasil[2];
					jumlah_awb_delivery_daily = arr_hasil[3];
					jumlah_awb_delivery_monthly = arr_hasil[4];
					jumlah_awb_ambil_barang = arr_hasil[5];
					pendapatan_per_awb_daily = arr_hasil[6];
					pendapatan_per_awb_monthly = arr_hasil[7];
					pendapatan_per_awb_ambil_barang = arr_hasil[8];
					total_pendapatan_per_awb_daily = arr_hasil[9];
					total_pendapatan_per_awb_monthly = arr_hasil[10];
					total_pendapatan_per_awb_ambil_barang = arr_hasil[11];
					
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The table is built before the progress dialog is dismissed, both
							// within the same UI-thread runnable.
							check_jenis_table(jumlah_awb,jumlah_awb_delivery,jumlah_awb_delivery_daily,jumlah_awb_delivery_monthly,jumlah_awb_ambil_barang,
									pendapatan_per_awb_daily,pendapatan_per_awb_monthly,pendapatan_per_awb_ambil_barang,
									total_pendapatan_per_awb_daily,total_pendapatan_per_awb_monthly,total_pendapatan_per_awb_ambil_barang);
							bar_module.dismiss();
						}
					});
					
				}else{
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							bar_module.dismiss();
							// The no-data case and the empty-response case show different row
							// messages, so the user can tell them apart.
							show_data_not_found("Tidak ada data.");
							try_toast(getApplicationContext(), "Data tidak ditemukan", Toast.LENGTH_LONG);
						}
					});
				}
			}else{
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						bar_module.dismiss();
						show_data_not_found("Connection Error. Please try again.");
						try_toast(getApplicationContext(), "Error, please try again", Toast.LENGTH_LONG);
					}
				});
			}
    	}
    	
    	/**
    	 * Only acts when form_sender is not "module". It stores the title and message in the
    	 * activity's judul_module and isi_msg_module fields, then posts alert_box through
    	 * mHandler_module rather than showing a dialog from the worker thread.
    	 */
    	public void MsgBoxLocal(String judul_module, String isi_msg_module){
    		if (!form_sender.equals("module")) { 
	            //set nilai tampung
	            PendapatanHarian.this.judul_module = judul_module;
	            PendapatanHarian.this.isi_msg_module=isi_msg_module;
	            
	            //jalankan runnable mhandler
	            mHandler_module.post(new alert_box());
        	}
    	}
    }

	public void date_timecard_click(View view){
		date_timecard.show();
	}
	
	/**
	 * getParent() is non-null only when this activity is embedded in another one, so this handler
	 * relies on being hosted that way.
	 */
	public void back(View view){
		getParent().onBackPressed();
	}
	
	/**
	 * Shows msg as the single row of list_empty and hides the table's scroll view. This is the
	 * reverse of the visibility set by check_jenis_table.
	 */
	public void show_data_not_found(String msg){		
		List<HashMap<String, String>> MyArrList = new ArrayList<HashMap<String, String>>();
		SimpleAdapter sa = new SimpleAdapter(PendapatanHarian.this, MyArrList, R.layout.center_row_view,
                new String[] {"isi","image_drawable"}, new int[] {R.id.txtisi_center_data});
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("isi", msg);
        map.put("image_drawable", "");
        MyArrList.add(map);
        
        HorizontalScrollView danu = (HorizontalScrollView) findViewById(R.id.horizontalScrollView1);
        danu.setVisibility(View.GONE);
        
        ListView lv = (ListView) findViewById(R.id.list_empty);
        lv.setVisibility(View.VISIBLE);
        lv.setAdapter(sa);
	}
	
	/**
	 * Clears list_pendapatan first, so repeated fetches replace the rows instead of appending to
	 * them. It then adds three rows and binds them to dataList_menu_view. Each amount is parsed as
	 * a double, so a non-numeric field throws NumberFormatException.
	 */
	public void check_jenis_table(String jum_awb,String jum_awb_delivery,String jum_awb_delivery_daily,String jum_awb_delivery_monthly,String jum_awb_ambil_barang,
			String pendapatan_awb_daily,String pendapatan_awb_monthly,String pendapatan_awb_ambil_barang,String total_pendapatan_awb_daily,String total_pendapatan_awb_monthly,
			String total_pendapatan_awb_ambil_barang){
		HorizontalScrollView danu = (HorizontalScrollView) findViewById(R.id.horizontalScrollView1);
        danu.setVisibility(View.VISIBLE);
        
        ListView lv = (ListView) findViewById(R.id.list_empty);
        lv.setVisibility(View.GONE);
        
        list_pendapatan.clear();
        
        HashMap<String, String> mMap = new HashMap<String, String>();
		
		mMap.put("kriteria_awb", "Delivery");
		mMap.put("status", "Daily Fee");
		// Amounts get an "Rp " prefix and dot grouping, e.g. "15000" becomes "Rp 15.000".
		mMap.put("pendapatan_perawb", "Rp "+doubleToStringNoDecimal(Double.parseDouble(pendapatan_awb_daily)).replace(",", "."));
		mMap.put("jumlah_awb", jum_awb_delivery_daily);
		mMap.put("pendapatan", "Rp "+doubleToStringNoDecimal(Double.parseDouble(total_pendapatan_awb_daily)).replace(",", "."));
		list_pendapatan.add(mMap);
		
		HashMap<String, String> mMap2 = new HashMap<String, String>();
		
		// The blank criterion makes this monthly-fee row read as the second line of the Delivery
		// group above it.
		mMap2.put("kriteria_awb", "");
		mMap2.put("status", "Monthly Fee");
		mMap2.put("pendapatan_perawb", "Rp "+doubleToStringNoDecimal(Double.parseDouble(pendapatan_awb_monthly)).replace(",", "."));
		mMap2.put("jumlah_awb", jum_awb_delivery_monthly);
		mMap2.put("pendapatan", "Rp "+doubleToStringNoDecimal(Double.parseDouble(total_pendapatan_awb_monthly)).replace(",", "."));
		list_pendapatan.add(mMap2);
		
		HashMap<String, String> mMap3 = new HashMap<String, String>();
		
		mMap3.put("kriteria_awb", "Ambil Barang");
		mMap3.put("status", "Pick Up");
		mMap3.put("pendapatan_perawb", "Rp "+doubleToStringNoDecimal(Double.parseDouble(pendapatan_awb_ambil_barang)).replace(",", "."));
		mMap3.put("jumlah_awb", jum_awb_ambil_barang);
		mMap3.put("pendapatan", "Rp "+doubleToStringNoDecimal(Double.parseDouble(total_pendapatan_awb_ambil_barang)).replace(",", "."));
		list_pendapatan.add(mMap3);
		
		// A new adapter is made on each call, over the same list that was just rebuilt.
		ViewDataAdapter simpleAdapter = new ViewDataAdapter(this, list_pendapatan);
        ListView list_menu = (ListView) findViewById(R.id.dataList_menu_view);
        list_menu.setAdapter(simpleAdapter);
	}
	
	 /**
	  * Renders list_pendapatan rows into row_pendapatan; the map keys read here must match those put in
	  * check_jenis_table. A new row view is inflated on every call.
	  */
	 public class ViewDataAdapter extends BaseAdapter {
	        private final Context context;
	        private final ArrayList<HashMap<String, String>> values;

	        public ViewDataAdapter(Context context, ArrayList<HashMap<String, String>> values) {
	            this.context = context;
	            this.values = values;
	        }

	        @Override
	        public View getView(int position, View convertView, ViewGroup parent) {
	            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            final View rowView = mInflater.inflate(R.layout.row_pendapatan, parent, false);

	            // setting the text for every item in the list
	            TextView kriteria_awb = (TextView) rowView.findViewById(R.id.id_kriteriaawb);
	            kriteria_awb.setText(values.get(position).get("kriteria_awb"));   
	            
	            TextView status = (TextView) rowView.findViewById(R.id.id_status);
	            status.setText(values.get(position).get("status"));   
	            
	            TextView pendapatan_perawb = (TextView) rowView.findViewById(R.id.id_pendapatanperawb);
	            pendapatan_perawb.setText(values.get(position).get("pendapatan_perawb"));     
	            
	            TextView jumlah_awb = (TextView) rowView.findViewById(R.id.id_jumlahawb);
	            jumlah_awb.setText(values.get(position).get("jumlah_awb"));     
	            
	            TextView pendapatan = (TextView) rowView.findViewById(R.id.id_pendapatan);
	            pendapatan.setText(values.get(position).get("pendapatan"));    
	            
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
	            // The row position doubles as the id; rows have no other identity.
	            return position;
	        }
	    }
	 
	 /**
	  * Clears the date field and hides the table. list_empty keeps whatever visibility it had.
	  */
	 public void refresh_pendapatan(View view){
		 EditText a = (EditText) findViewById(R.id.edate_timecardworkmenu); 
		 a.setText("");
		 HorizontalScrollView danu = (HorizontalScrollView) findViewById(R.id.horizontalScrollView1);
	     danu.setVisibility(View.GONE);
	 }
	 
	 @Override
	    public void onBackPressed() {
	    	getParent().onBackPressed();
	    }
	 
	 /**
	  * Formats the same way as PendapatanBulanan.doubleToStringNoDecimal: US comma grouping with
	  * no decimals and half-even rounding. Callers swap the commas for dots.
	  */
	 public static String doubleToStringNoDecimal(double d)
	 {
	   DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
	   formatter.applyPattern("#,###");
	   return formatter.format(d);
	 }
}
