/*
 * Lists the logged-in user's stations awaiting verification, each with its district and volume,
 * and lets the user request MRS for one of them. The list loads on create and on refresh.
 * get_list_verification spins the refresh button, shows a progress dialog and runs
 * class_get_list_verification on a new thread, which sends the user id to
 * "get_mrs_list_verification_data" and hands a new list back to the UI thread. Tapping a data row
 * asks for confirmation; Yes stores that row's station id and district in global_station_id and
 * global_district and runs class_save_list_verification, which posts them to
 * "save_mrs_list_verification". A refused request reloads the list, and so does closing the
 * success dialog with OK.
 */
package com.qualavel.sierra_mobile;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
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

public class MitraRetailSalesListVerification extends Module {
	/**
	 * Station and district of the row being requested. The row dialog sets them before the save
	 * worker starts, the worker reads them as its parameters, and choosing No clears them.
	 */
	String global_station_id = "";
	String global_district = "";
	/**
	 * Rows shown by the list view, header first. It is replaced as a whole on the UI thread after
	 * each fetch.
	 */
	ArrayList<HashMap<String, String>> arr_mrs_list_verification = new ArrayList<HashMap<String, String>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mrs_list_verifikasi);
		
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
		String today = sdf.format(date);
		
		// The list is fetched as soon as the screen is created, with no user action.
		get_list_verification();
	}
	
	@Override
	public void onBackPressed() {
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
		get_list_verification();
	}
	
	/**
	 * Starts a fetch. The spin and the progress dialog stay until the worker stops and dismisses
	 * them.
	 */
	private void get_list_verification () {
		Animation anim = null;
		anim = AnimationUtils.loadAnimation(this, R.animator.rotate_refresh);
		anim.setRepeatCount(Animation.INFINITE);
		Button btn = (Button) findViewById(R.id.btnRefresh);
		btn.startAnimation(anim);
		
		bar_module = new ProgressDialog(this);
		bar_module.setCanceledOnTouchOutside(false);
		bar_module.setTitle("Loading Data");
		bar_module.setMessage("Loading...");
		bar_module.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		bar_module.show();
		
		Thread thread = new Thread(new class_get_list_verification());
		thread.start();
	}
	
	/**
	 * With no rows, a single "No Data" map is added to the shared list and shown through a
	 * SimpleAdapter that fills only "isi". The next fetch replaces the list.
	 */
	private void tampilkan_dilistview() {
		
		adapter_mrs_verification adapter = new adapter_mrs_verification(this, arr_mrs_list_verification);
		// An empty list comes from an "Error" or "No Data" reply, and is shown as a single centred
		// "No Data" line.
		if (arr_mrs_list_verification.size() == 0) {
			SimpleAdapter adapter2 = new SimpleAdapter(this, arr_mrs_list_verification, R.layout.center_row_view,
					new String[] { "isi", "image_drawable"}, new int[] { R.id.txtisi_center_data });
			
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("isi", "No Data");
			map.put("image_drawable", "");
			arr_mrs_list_verification.add(map);
			ListView list = (ListView) findViewById(R.id.dataList);
			list.setAdapter(adapter2);
		} else {
			ListView list = (ListView) findViewById(R.id.dataList);
			list.setAdapter(adapter);
		}
	}
	
	/**
	 * Uses the same spin-and-dialog pattern as get_list_verification, titled for saving, but runs
	 * class_save_list_verification.
	 */
	private void save_list_verification () {
		Animation anim = null;
		anim = AnimationUtils.loadAnimation(this, R.animator.rotate_refresh);
		anim.setRepeatCount(Animation.INFINITE);
		Button btn = (Button) findViewById(R.id.btnRefresh);
		btn.startAnimation(anim);
		
		bar_module = new ProgressDialog(this);
		bar_module.setCanceledOnTouchOutside(false);
		bar_module.setTitle("Saving Data");
		bar_module.setMessage("Saving...");
		bar_module.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		bar_module.show();
		
		Thread thread = new Thread(new class_save_list_verification());
		thread.start();
	}
	
	/**
	 * Binds "station_id", "district" and "volume" from each row map to row_mrs_list_verifikasi and
	 * wires tap handling for data rows.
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
			// Each row is inflated fresh, so a click listener set for one position never stays on
			// the header row.
			View rowView = inflater.inflate(R.layout.row_mrs_list_verifikasi, parent, false);
			
			String station_id = values.get(position).get("station_id");
			String district = values.get(position).get("district");
			String volume = values.get(position).get("volume");
			
			TextView text_station_id = (TextView) rowView.findViewById(R.id.text_station_id);
			text_station_id.setText(station_id);
			
			TextView text_district = (TextView) rowView.findViewById(R.id.text_district);
			text_district.setText(district);
			
			TextView text_volume = (TextView) rowView.findViewById(R.id.text_volume);
			text_volume.setText(volume);
			
			// header row is not clickable
			if (position > 0) {
				LinearLayout row = (LinearLayout) rowView.findViewById(R.id.row);
				// Copied to finals so the click and dialog listeners can capture this row's
				// values.
				final String code_station = station_id;
				final String name_district = district;
				row.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						AlertDialog.Builder build_msg = new AlertDialog.Builder(context);
						build_msg.setTitle("Message");
						build_msg.setMessage("Send MRS request for '"+name_district+"' area?");
						build_msg.setPositiveButton("Yes", 
							new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int id){
								// Set before save_list_verification starts its thread, which reads
								// both fields.
								global_station_id = code_station;
								global_district = name_district;
								save_list_verification();
							}
						});
						build_msg.setNegativeButton("No", 
							new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int id){
								// Refusing clears the chosen station and reloads the list.
								global_station_id = "";
								global_district = "";
								dialog.dismiss();
								get_list_verification();
							}
						});
						AlertDialog alert11 = build_msg.create();
						alert11.show();
					}
				});
			}
			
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
	 * Runs off the UI thread and builds a new list, a header plus one row per record, which the UI
	 * thread then shows. A reply containing "Error" is shown as a toast and leaves the list empty.
	 */
	private class class_get_list_verification implements Runnable {
		
		public void run() {
			// rows is local and handed over only at the end, so the shown list does not change
			// while the worker runs.
			final ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
			
		                        List<String> arr_get_param = new ArrayList<String>();
		                        // The user id is the only parameter.
		                        arr_get_param.add(user_id_login);
		
		                        // With no network the worker returns before the hand-over, so the
		                        // rows already shown stay.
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
		                        
		                        final String hasil = post_siera_service("get_mrs_list_verification_data", arr_get_param);
		
		                        if (hasil.contains("Error")) {
		                        	runOnUiThread(new Runnable() {
		                                public void run() {
		                                    Toast.makeText(getApplicationContext(), hasil, Toast.LENGTH_LONG).show();
		                                }
		                            });
		                        } else {
		                        	// A reply containing "No Data" leaves rows empty, which
		                        	// tampilkan_dilistview then shows as "No Data".
		                        	if (hasil.contains("No Data")) {
		                        		
		                        	} else {
		                        		HashMap<String, String> map = new HashMap<String, String>();
				                        map.put("station_id", "Station ID");
				                        map.put("district", "District");
				                        map.put("volume", "Volume");
				                        rows.add(map);
		                        		
		                        		// rows are separated by |r|, fields by |f|
		                        		String[] split_record = hasil.split("\\|r\\|");
		                        		// Each record needs three fields: station id, district
		                        		// and volume. A shorter record, or an empty reply, is
		                        		// skipped; the -1 keeps a blank trailing field.
		                        		for (int a=0;a<split_record.length;a++) {
				                        	String[] split_field = split_record[a].split("\\|f\\|", -1);
				                        	if (split_field.length < 3) continue;
				                        	String station_id = split_field[0];
				                        	String district = split_field[1];
				                        	String volume = split_field[2];
				                        	
				                        	map = new HashMap<String, String>();
					                        map.put("station_id", station_id);
					                        map.put("district", district);
					                        map.put("volume", volume);
					                        rows.add(map);
				                        }
		                        	}
		                        }
		
		                        // The new list is swapped in and bound on the UI thread.
		                        runOnUiThread(new Runnable() {
		                            public void run() {
		                            	stop_anim_refresh();
		                            	arr_mrs_list_verification = rows;
		                                tampilkan_dilistview();
		                            }
		                        });
		                        bar_module.dismiss();
		                    
		}
		
		/**
		 * Shows a message only when form_sender is not "module". It stores the title and text in
		 * judul_module and isi_msg_module and posts an alert_box to mHandler_module.
		 */
		public void MsgBoxLocal(String judul_module, String isi_msg_module) {
			if (!form_sender.equals("module")) {
				MitraRetailSalesListVerification.this.judul_module = judul_module;
				MitraRetailSalesListVerification.this.isi_msg_module = isi_msg_module;
				mHandler_module.post(new alert_box());
			}
		}
	}
	
	/**
	 * Sends the user id, station id and district, in that order, and reports the outcome. It
	 * changes the shown list only through the reload that follows a success.
	 */
	private class class_save_list_verification implements Runnable {
		
		public void run() {
			List<String> arr_get_param = new ArrayList<String>();
			arr_get_param.add(user_id_login);
			arr_get_param.add(global_station_id);
			arr_get_param.add(global_district);
			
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
			
			final String hasil = post_siera_service("save_mrs_list_verification", arr_get_param);
			
			// Any reply containing "Error" is shown as a toast, and the list is not reloaded.
			if (hasil.contains("Error")) {
				runOnUiThread(new Runnable() {
					public void run() {
						bar_module.dismiss();
						stop_anim_refresh();
						Toast.makeText(getApplicationContext(), hasil, Toast.LENGTH_LONG).show();
					}
				});
				return;
			} else {
				// A reply containing "No Data" counts as a failed request.
				if (hasil.contains("No Data")) {
					bar_module.dismiss();
					runOnUiThread(new Runnable() {
						public void run() {
							stop_anim_refresh();
						}
					});
					MsgBoxLocal("Message", "Failed to request MRS! Please try again.");
					return;
				}
			}
			
			// Any other reply counts as accepted; tapping OK on the dialog reloads the list.
			runOnUiThread(new Runnable() {
				public void run() {
					stop_anim_refresh();
					AlertDialog.Builder build_msg = new AlertDialog.Builder(MitraRetailSalesListVerification.this);
					build_msg.setTitle("Message");
					build_msg.setMessage("Request has been accepted.");
					build_msg.setPositiveButton("OK", 
						new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int id){
							get_list_verification();
						}
					});
					AlertDialog alert11 = build_msg.create();
					alert11.show();
				}
			});
			bar_module.dismiss();
		}
		
		/**
		 * Works the same as the message helper in class_get_list_verification.
		 */
		public void MsgBoxLocal(String judul_module, String isi_msg_module) {
			if (!form_sender.equals("module")) {
				MitraRetailSalesListVerification.this.judul_module = judul_module;
				MitraRetailSalesListVerification.this.isi_msg_module = isi_msg_module;
				mHandler_module.post(new alert_box());
			}
		}
	}
}
