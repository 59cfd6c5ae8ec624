/*
 * Shows today's POST inspection rows from t_inspection_sparepart as an editable list and sends
 * them to the server. onCreate stamps work_date as yyyy-MM-dd, queries the rows and passes the
 * cursor to tampilkan_dilistview. That method copies each row into a HashMap in list_inspection
 * and binds the list to post_trip_ViewDataAdapter. The adapter's radio buttons and note fields
 * write edits straight into those maps. next() writes every map back to the table and then starts
 * send_end_work, which rereads the table, so the local update has to come before the send.
 */
package com.qualavel.sierra_mobile;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class PostTripActivity extends Module{
	
	/**
	 * Static, so every instance of this screen shares it. onCreate sets it, and it filters the
	 * query and targets the updates in next() and send_end_work.
	 */
	static String work_date = "";
	/**
	 * One map per inspection row, keyed by column name. The adapter holds this same list, so the
	 * edits made in the rows are what next() writes back.
	 */
	ArrayList<HashMap<String, String>> list_inspection = new ArrayList<HashMap<String, String>>();
	/**
	 * Row index last set by a radio click or a focused note field; it stays -1 until one of those
	 * happens.
	 */
	int selectedPosition = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post_trip);
		Date now = new Date();
		// Day-level key: every POST row for the current day shares this value.
		SimpleDateFormat simpleDateFormat_extime = new SimpleDateFormat("yyyy-MM-dd");
		work_date = simpleDateFormat_extime.format(now);
		list_inspection.clear();
        Cursor cursor;
        // Sorting by inspection_name fixes the list positions, and the row listeners use those
        // positions to find their map.
        cursor = db.rawQuery("SELECT * FROM t_inspection_sparepart where work_date='"+work_date+"' and inspection_type='POST' order by inspection_name", null);
        tampilkan_dilistview(cursor);
	}

	public void tampilkan_dilistview(Cursor cur){
		// An empty result hides both the list and its column header instead of showing an empty
		// table.
		if(cur.getCount() > 0){
			// Cleared again so that a repeated call replaces the rows rather than appending
			// duplicates.
			list_inspection.clear();
			// These locals shadow the static work_date field, which this method does not change.
			String work_date,inspection_type,inspection_id,inspection_name,flag_good,note;
			  while(cur.moveToNext()){
				  work_date = cur.getString(cur.getColumnIndex("work_date"));
				  inspection_type  = cur.getString(cur.getColumnIndex("inspection_type"));
				  inspection_id = cur.getString(cur.getColumnIndex("inspection_id"));
				  inspection_name = cur.getString(cur.getColumnIndex("inspection_name"));
				  flag_good = cur.getString(cur.getColumnIndex("flag_good"));
				  note = cur.getString(cur.getColumnIndex("note"));
				  
				  HashMap<String, String> map;
				  
				  map = new HashMap<String, String>();
				  map.put("work_date", work_date);
				  map.put("inspection_type", inspection_type);
				  map.put("inspection_id", inspection_id);
				  map.put("inspection_name", inspection_name);
				  map.put("flag_good", flag_good);
				  map.put("note", note);
				  list_inspection.add(map);
			  }
			  // The adapter gets list_inspection itself, so getView and its listeners read and
			  // change the same maps that next() later saves.
			  final post_trip_ViewDataAdapter adapter= new post_trip_ViewDataAdapter(this,list_inspection);
			  ListView lvOR =(ListView)findViewById(R.id.dataList);
			  lvOR.setAdapter(adapter);
			  lvOR.setVisibility(View.VISIBLE);
		    
			  LinearLayout lay_col = (LinearLayout) findViewById(R.id.linear_column);
			  lay_col.setVisibility(View.VISIBLE);
				  
			  
		   }else{
			  ListView lvOR_other =(ListView)findViewById(R.id.dataList);
			  lvOR_other.setVisibility(View.INVISIBLE);
			  
			  LinearLayout lay_col = (LinearLayout) findViewById(R.id.linear_column);
			  lay_col.setVisibility(View.INVISIBLE);
		   }
	}
	
	public void back(View v){
		finish();
	}
	
	public void next(View v){
		
		// Each map is written back with bound parameters, matched on inspection_id, the shared
		// work_date and type POST. A map with no matching row updates nothing, and nothing is
		// inserted.
		for(int i = 0; i < list_inspection.size(); i++){
			HashMap<String, String> view_edit = list_inspection.get(i);
			String query_save_inspection = "update t_inspection_sparepart set flag_good = ?, note = ? where inspection_id = ? and work_date = ? and inspection_type = 'POST'";
			db.execSQL(query_save_inspection, new Object[]{
					view_edit.get("flag_good"),
					view_edit.get("note"),
					view_edit.get("inspection_id"),
					work_date});
		}
		// Kept in bar_module so the worker thread can change its message and dismiss it.
		bar_module = new ProgressDialog(this);
		bar_module.setCanceledOnTouchOutside(false);
		bar_module.setTitle("Sending Data...");
		bar_module.setMessage("Please wait...");
		bar_module.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		bar_module.setProgress(0);
		bar_module.show();
		// The network send runs off the UI thread and reads the rows that were just updated above.
		new Thread(new send_end_work()).start();

	}
	
	/**
	 * Runs on a worker thread started by next(). It needs a network, then sends every POST row for
	 * work_date to save_inspection, and finally shows a dialog that closes the screen. A failed
	 * send is shown and stops there, and the screen stays open.
	 */
	class send_end_work implements Runnable{ 
   		public void run() {
   			// The empty branch means a connected device simply falls through to the send.
   			if(is_NetworkAvailable()){

			}else{
				// MsgBoxLocal posts the alert only when form_sender is not "module"; the spinner
				// is dismissed either way.
				MsgBoxLocal("Info", "tidak ada koneksi jaringan. mohon sambungkan ke internet!.");
				bar_module.dismiss();
				return;
			}
			//save timecard
	        runOnUiThread(new Runnable() {
	            public void run() {
	            	bar_module.setMessage("saving timecard...");
	            }
	          });
	        
	        runOnUiThread(new Runnable() {
	            public void run() {
	            	bar_module.setMessage("saving inspection sparepart...");
	            }
	          });
	        
	        // Captured once, so every record in this send carries the same start time.
	        String temp_start_datetime_fix = temp_start_datetime;
	        
	        String query_sparepart = "SELECT * FROM t_inspection_sparepart where work_date='"+work_date+"' and inspection_type='POST'";
	        Cursor cursor_sparepart;
	        cursor_sparepart = db.rawQuery(query_sparepart, null);
	        // With rows, one save_inspection call is made per row; with none, a single placeholder
	        // record is sent.
	        if(cursor_sparepart.getCount() > 0){
		        while(cursor_sparepart.moveToNext()){
		        	String localinspection_type = cursor_sparepart.getString(cursor_sparepart.getColumnIndex("inspection_type"));
		        	String localinspection_id   = cursor_sparepart.getString(cursor_sparepart.getColumnIndex("inspection_id"));
		        	String localinspection_name = cursor_sparepart.getString(cursor_sparepart.getColumnIndex("inspection_name"));
		        	String localflag_good   = cursor_sparepart.getString(cursor_sparepart.getColumnIndex("flag_good"));
		        	String localnote = cursor_sparepart.getString(cursor_sparepart.getColumnIndex("note"));
		        	
		        	
		        	// Eleven positional values: user_id_login, type, id, name, flag, note, start
		        	// time, the literal "sparepart", temp_plat, then two "-" fillers. The service
		        	// reads them by position, so their order matters.
		        	List<String> list = new ArrayList<String>();
					list.add(user_id_login);
					list.add(localinspection_type);
					list.add(localinspection_id);
					list.add(localinspection_name);
					list.add(localflag_good);
					list.add(localnote);
					list.add(temp_start_datetime_fix);
					list.add("sparepart");
					list.add(temp_plat);
					list.add("-");
					list.add("-");
					
					// A reply containing "Error Sending Data" stops the send; the rows stay in
					// the table for the next press.
					final String hasil = post_siera_service("save_inspection", list);
        			if(hasil.contains("Error Sending Data")){
        				runOnUiThread(new Runnable() {
	    		            public void run() {
	    		            	Toast.makeText(getApplicationContext(), hasil, Toast.LENGTH_LONG).show();
	    		    	    }
	    		        });	
        				// The cursor is closed before the early return so the failed send does not
        				// leave it open.
        				cursor_sparepart.close();
        				bar_module.dismiss();
        				return;
        			}
					
		        }
	        }else{
		        // no inspection rows: send a placeholder record
				List<String> listEnd = new ArrayList<String>();
				listEnd.add(user_id_login);
				// The placeholder keeps the same eleven-field layout, with "POST" as the type and
				// "-" for id, name, flag and note.
				listEnd.add("POST");
				listEnd.add("-");
				listEnd.add("-");
				listEnd.add("-");
				listEnd.add("-");
				listEnd.add(temp_start_datetime_fix);
				listEnd.add("sparepart");
				listEnd.add(temp_plat);
				listEnd.add("-");
				listEnd.add("-");
				
				final String hasil = post_siera_service("save_inspection", listEnd);
				if(hasil.contains("Error Sending Data")){
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(getApplicationContext(), hasil, Toast.LENGTH_LONG).show();
						}
					});
					cursor_sparepart.close();
					bar_module.dismiss();
					return;
				}
		    }
	        // Reached only after every send returned no error marker.
	        cursor_sparepart.close();
	        bar_module.dismiss();
	        runOnUiThread(new Runnable() {
	            public void run() {
	            	dialogpesan = new Dialog(PostTripActivity.this);
	    			dialogpesan.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    			dialogpesan.setContentView(R.layout.layout_dialog_custom2);
	    			dialogpesan.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
	    			dialogpesan.getWindow().getAttributes().windowAnimations = R.style.MenuLeft;
	    			// The dialog can't be cancelled, so OK is the only way out; it sets the result
	    			// and closes the screen.
	    			dialogpesan.setCancelable(false);
	    			dialogpesan.setCanceledOnTouchOutside(false); 

	    			TextView judul_pesan = (TextView) dialogpesan.findViewById(R.id.judul_pesan);
	    			judul_pesan.setText("Info");

	    			TextView isi_pesan = (TextView) dialogpesan.findViewById(R.id.isi_pesan);
	    			isi_pesan.setText("Data Tersimpan");

	    			Button btn1 = (Button) dialogpesan.findViewById(R.id.btn1);
	    			btn1.setText("OK");
	    			btn1.setOnClickListener(new View.OnClickListener() {
	    				@Override
	    				public void onClick(View v) {
	    					Intent returnIntent = new Intent();
	    		  	       	// The caller receives result code 209 on success, the same code that
	    		  	       	// ReschedulePickUpActivity.simpan returns.
	    		  	       	setResult(209, returnIntent);
	    					finish();
	    				}
	    			});
	    			
	    			dialogpesan.show(); 

	    	    }
	        });			
   		}
   		
		public void MsgBoxLocal(String judul,String pesan){
			if(!form_sender.equals("module")){
				judul_module = judul;
				isi_msg_module = pesan;
				mHandler_module.post(new alert_box());
			}
		}
   	}
	
	public class post_trip_ViewDataAdapter extends BaseAdapter{

	     private final Context context;
	     private final ArrayList<HashMap<String, String>> values;
	     

	     public post_trip_ViewDataAdapter(Context context, ArrayList<HashMap<String, String>> values) {
	          this.context = context;
	          this.values = values;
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

	     @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	          // A new row is inflated on every call and convertView is ignored, so fresh listeners
	          // are attached each time.
	          LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	          View rowView = inflater.inflate(R.layout.inspection1_row_view, parent, false);

	          final String inspection_type  = values.get(position).get("inspection_type");
	          String inspection_id   = values.get(position).get("inspection_id");
	          String inspection_name = values.get(position).get("inspection_name");
	          String flag_good  = values.get(position).get("flag_good");
	          String note = values.get(position).get("note");
	         
			// Only POST rows get their views filled; a row of any other type comes back blank.
			if(inspection_type.equals("POST")){
				  TextView lblinspection_id = (TextView) rowView.findViewById(R.id.lbInspectionID);
				  lblinspection_id.setText(inspection_id);
				  TextView lblname = (TextView) rowView.findViewById(R.id.col1);
				  lblname.setText(inspection_name);
				 
				  RadioButton radio_good = (RadioButton)rowView.findViewById(R.id.radio_good);
				  RadioButton radio_no = (RadioButton)rowView.findViewById(R.id.radio_no);
				  // Any flag other than "N", including "Y", checks the good button.
				  if(flag_good.equals("N"))
					  radio_no.setChecked(true);
				  else
					  radio_good.setChecked(true);
				  
					// The tag carries the row position, so the click handler can find the map to
					// edit.
					radio_good.setTag(position);
					radio_good.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							selectedPosition = (Integer)v.getTag();
							boolean checked = ((RadioButton) v).isChecked();
		
							String flag_good_edit = "N";
	
							// A click that leaves good checked stores "Y"; otherwise it stores
							// "N".
							if(checked){
								flag_good_edit = "Y";
							}else{
								flag_good_edit = "N";
							}
	
							HashMap<String, String> view_edit = list_inspection.get(selectedPosition);
							view_edit.put("flag_good", flag_good_edit);
							list_inspection.set(selectedPosition, view_edit);
							// Redraws every row from the maps, so each radio pair shows its stored
							// flag.
							notifyDataSetChanged();
						}
					});
					
					
					radio_no.setTag(position);
					radio_no.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							selectedPosition = (Integer)v.getTag();
							boolean checked = ((RadioButton) v).isChecked();
		
							String flag_good_edit = "N";
	
							// The mirror of the good button: a checked no stores "N", an unchecked
							// one stores "Y".
							if(checked){
								flag_good_edit = "N";
							}else{
								flag_good_edit = "Y";
							}
	
							HashMap<String, String> view_edit = list_inspection.get(selectedPosition);
							view_edit.put("flag_good", flag_good_edit);
							list_inspection.set(selectedPosition, view_edit);
							notifyDataSetChanged();
						}
					});
				  
				  EditText enote = (EditText)rowView.findViewById(R.id.enote);
				  enote.setText(note);
				  
				  enote.setTag(position);
				  
				  enote.addTextChangedListener(new TextWatcher() {
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count,int after) {
	
						}
	
						@Override
						public void onTextChanged(CharSequence s, int start, int before,
								int count) {
	
						}
	
						@Override
						public void afterTextChanged(Editable s) {
							String note_edit = s.toString();
							// Text goes to the row at selectedPosition, which the focus listener
							// below sets to this field's row when the field gains focus.
							HashMap<String, String> view_edit = list_inspection.get(selectedPosition);	
							view_edit.put("note", note_edit);
							list_inspection.set(selectedPosition, view_edit);
						}
	
						
					});
					
					// the focused note field marks the row that text edits apply to
					enote.setOnFocusChangeListener(new View.OnFocusChangeListener() {
	
						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							if(hasFocus)
	            				selectedPosition = (Integer)v.getTag();
						}
	
					});
			}
			
	         return rowView;
	    }
} 
	
}
