/*
 * Shows the logged-in user's time card history as a list. reload shows the shared bar_module
 * spinner and starts reload_data on a new thread, which posts user_id_login to
 * "get_time_card_history". The reply is then parsed on the UI thread into maps keyed "waktu" and
 * "uraian", bound through ViewDataAdapter, or replaced by the not-found panel when there are no
 * rows. Records are separated by "|r|" and fields by "|f|", and refresh repeats the whole load.
 */
package com.qualavel.sierra_mobile;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TimeCardHistoryActivity extends Module{
	/**
	 * A new list replaces this one on each successful load, so rows from an earlier load are never
	 * merged in.
	 */
	ArrayList<HashMap<String, String>> list_history= new ArrayList<HashMap<String, String>>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_time_card_history);
		reload();
	}
	public void back(View v){
		finish();
	}
	public void refresh(View v){
		reload();
	}
	public void reload(){
		// A new dialog is built on each reload and stored in the inherited bar_module field, which
		// the worker thread later dismisses.
		bar_module = new ProgressDialog(TimeCardHistoryActivity.this);
		bar_module.setCanceledOnTouchOutside(false);
		bar_module.setTitle("Refreshing...");
		bar_module.setMessage("Checking Data...");
		bar_module.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		bar_module.setProgress(0);
		bar_module.show();
		final reload_data loading_data = new reload_data();
		Thread proses_reload = new Thread(loading_data);
		proses_reload.start();
	}
	class reload_data implements Runnable{
		@Override
		public void run() {
			// With no network the load stops before calling the service, and the message goes
			// through MsgBoxLocal.
			if (!is_NetworkAvailable()){
				bar_module.dismiss();
				MsgBoxLocal("Info", LANG.no_connection);
				return;
			}
			final List<String> data = new ArrayList<String>();
			data.add(user_id_login);
			
			final String hasil = post_siera_service("get_time_card_history",data);
			// A reply containing "Error Sending Data" is shown as a toast, and the list on screen
			// is left as it was.
			if(hasil.contains("Error Sending Data")){
				runOnUiThread(new Runnable(){
					@Override
					public void run()
					{
						Toast.makeText(getApplicationContext(),hasil,Toast.LENGTH_LONG).show();
					}
				});
			} else{	
				runOnUiThread(new Runnable(){
					@Override
					public void run()
					{
						list_history =  new ArrayList<HashMap<String, String>>();
						// An empty reply yields no rows, which leads to the not-found panel below.
						if (hasil.length() > 0)
						{
							String[] pecah1 = hasil.split("\\|r\\|");
							for (int i=0;i<pecah1.length;i++)
							{
								String wkt= "", ket = "";
								// A record must split into exactly two fields, otherwise it still
								// becomes a row with empty time and description. For example,
								// "08:00|f|Clock in" gives waktu "08:00" and uraian "Clock in",
								// while "08:00|f|" splits to one field and gives two empty
								// strings.
								String[] pecah_isi = pecah1[i].split("\\|f\\|");
								if (pecah_isi.length == 2)
								{
									wkt = pecah_isi[0];
									ket= pecah_isi[1];
								}
								//case 0=waktu, 1 ket 
								HashMap<String, String> singleData = new HashMap<String, String>();
								singleData.put("waktu", wkt);
								singleData.put("uraian", ket);
								list_history.add(singleData);
							}
						}
						//mengisi list terakhir
						if (list_history.size() > 0)
						{
							ViewDataAdapter adapter = new ViewDataAdapter(TimeCardHistoryActivity.this, list_history);
							ListView lv = (ListView) findViewById(R.id.dataList);
							lv.setAdapter(adapter);
							lv.setVisibility(View.VISIBLE);
							((LinearLayout) findViewById(R.id.lin_not_found)).setVisibility(View.GONE);
						} else{
							((ListView)findViewById(R.id.dataList)).setVisibility(View.GONE);
							((LinearLayout) findViewById(R.id.lin_not_found)).setVisibility(View.VISIBLE);
						}
					}
				});
			}
			// This runs as soon as the UI work is posted, not after it has run, so the spinner can
			// close before the list is filled.
			bar_module.dismiss();
		}
		/**
		 * Shows the message only when the inherited form_sender is not "module". It copies the
		 * title and text into the activity's judul_module and isi_msg_module fields before posting
		 * alert_box to mHandler_module.
		 */
		public void MsgBoxLocal(String judul_module, String isi_msg_module)
		{
			if (!form_sender.equals("module"))
			{
				TimeCardHistoryActivity.this.judul_module= judul_module;
				TimeCardHistoryActivity.this.isi_msg_module = isi_msg_module;
				mHandler_module.post(new alert_box());
			}
		}
	}
	/**
	 * Turns each parsed map into a row_timecard_history row, with the time wrapped in square
	 * brackets followed by the description; item IDs are simply list positions.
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
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    // A fresh row is inflated on every call; convertView is not reused.
		    View rowView = inflater.inflate(R.layout.row_timecard_history, parent, false);
		    
		    String waktu = values.get(position).get("waktu");
		    String ket = values.get(position).get("uraian");
		    ((TextView)rowView.findViewById(R.id.lbwaktu)).setText("[" + waktu + "]");
		    ((TextView)rowView.findViewById(R.id.lburaian)).setText(ket);
	
		    return rowView;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public int getCount() {
			return values.size();
		}
		@Override
		public Object getItem(int position) {
			return values.get(position);
		}
	}
}
