/*
 * Records a "work" time-card entry for the logged-in user. onCreate fills the date fields from the
 * current time and the caller mode, then a worker thread loads the activity list into the spinner.
 * simpan checks the chosen two-character activity code and the date, then takes one of three
 * routes: in "start" mode it opens PreTripActivity, for code "17" it looks up the user's vehicle
 * and goes through an inspection step, and otherwise it saves at once. A child screen that returns
 * 209 sets tutup_sukses and starts send_simpan, which posts save_timecard on a thread and then
 * shows the confirmation dialog. The static fields carry the chosen type, code and dates between
 * these steps.
 */
package com.qualavel.sierra_mobile;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.database.SQLException;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TimeCardWorkActivity extends Module {
	/**
	 * In "end" mode this is read from the intent extra or saved state "type";
	 * "end_road_notification" locks eDate and makes the save path close the screen without a 209
	 * result. Being static, it is shared by every instance.
	 */
	static String activity_type="";
	/**
	 * Two-character prefix of the selected spinner item, set by simpan and sent as the time card's
	 * activity.
	 */
	static String activity_code="";
	/**
	 * Date part (yyyy-MM-dd) that pilih_jam puts in front of the picked time; it is set by the
	 * "17" branch of the spinner listener or by the date picker.
	 */
	static String tanggal_pilihan="";
	/**
	 * eDate text captured by simpan and sent by the simpan runnable as the entry's datetime.
	 */
	static String activity_datetime="";
	/**
	 * Set only when a child screen returns 209. It makes simpan show the "Data Tersimpan" dialog
	 * and return 209 to the caller, unless the save fails.
	 */
	boolean tutup_sukses=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_time_card_work);
		
		// Captured once and final so the spinner listener below can reuse the same instant.
		final Date this_date = new Date();
		SimpleDateFormat sdf_full = 
		new SimpleDateFormat("yyyy-MM-dd");
		String buat_tanggal = sdf_full.format(this_date.getTime());
		
		TextView eDateS=(TextView)findViewById(R.id.txtStartTime);
		eDateS.setText(buat_tanggal);
		
		// "start" locks eDate to the current time with seconds; "end" reads the type, which may
		// lock it to the end of a stored day.
		if (menu_activity_caller.equals("start")) {
			sdf_full = 
			new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			buat_tanggal = sdf_full.format(this_date.getTime());
			EditText eDate=(EditText)findViewById(R.id.eDate);
			eDate.setText(buat_tanggal);
			eDate.setEnabled(false);
			Button btNext=(Button)findViewById(R.id.btNext);
			btNext.setText("Lanjut");
		} else if (menu_activity_caller.equals("end")) {
			EditText eDate=(EditText)findViewById(R.id.eDate);
			// On a fresh start the type comes from the intent extras, and an intent with no extras
			// gives "". On a re-creation it comes from the saved state.
			if (savedInstanceState == null) {
			    Bundle extras = getIntent().getExtras();
			    if(extras == null) {
			    	activity_type= "";
			    } else {
			    	activity_type= extras.getString("type");
			    }
			} else {
				activity_type= (String) savedInstanceState.getSerializable("type");
			}
			if (activity_type.equals("end_road_notification")) {
				eDateS.setText(temp_start_datetime);
				// A stored start value X becomes "X 23:59" in eDate, and the start label shows X.
				eDate.setText(temp_start_datetime+" 23:59");
				eDate.setEnabled(false);
			}
		}
		
		final Spinner eSpinnerActivity=(Spinner)findViewById(R.id.eSpinnerActivity);
		// Reacts to every selection, including the one made after the loaded adapter is set, and
		// rewrites or unlocks eDate to match the code.
		eSpinnerActivity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
       	 public void onItemSelected(AdapterView<?> parent, 
                 View view, int position, long id) {
				String search_txt = eSpinnerActivity.getSelectedItem().toString();
				// Only the first two characters are compared, so an item such as "34 something"
				// matches "34"; items shorter than two characters are compared whole.
				if (search_txt.length()>=2) {
					search_txt = search_txt.substring(0, 2);
				}
				// Code "34" locks eDate to the current time with seconds.
				if (search_txt.equals("34")) {
					Date this_date = new Date();
					SimpleDateFormat sdf_full = 
							new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					String buat_tanggal = sdf_full.format(this_date.getTime());
					
					EditText eDate=(EditText)findViewById(R.id.eDate);
					eDate.setText(buat_tanggal);
					eDate.setEnabled(false);
				} else {
					EditText eDate=(EditText)findViewById(R.id.eDate);
					eDate.setEnabled(true);
					// Code "17" puts only the date in eDate; the time is added later by pilih_jam
					// through date_click.
					if (search_txt.equals("17")) {
						// uses the date taken when the screen was opened
						SimpleDateFormat sdf_full = 
								new SimpleDateFormat("yyyy-MM-dd");
						tanggal_pilihan = sdf_full.format(this_date.getTime());
						eDate.setText(tanggal_pilihan);
					}
					// Checked after the code branches so that, for an end-road notification, the
					// locked "… 23:59" value always wins over the "17" date.
					if (menu_activity_caller.equals("end")) {
						if (activity_type.equals("end_road_notification")) {
							eDate.setText(temp_start_datetime+" 23:59");
							eDate.setEnabled(false);
						}
					}
				}
            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
		
		// The spinner stays up until the loader thread dismisses it on each of its exits.
		bar_module = new ProgressDialog(this);
		bar_module.setCanceledOnTouchOutside(false);
		bar_module.setTitle("Refresh");
		bar_module.setMessage("Loading...");
		bar_module.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		bar_module.show();
		new Thread(new get_activity_work()).start(); 
	}
	
	/**
	 * Sends the caller mode as the only parameter. A mode other than the three shown sends an
	 * empty list.
	 */
	public class get_activity_work implements Runnable {
		public void run() {
			List<String> paramx_bind = new ArrayList<String>();
			if (menu_activity_caller.equals("normal")) {
				paramx_bind.add("normal");
			} else if (menu_activity_caller.equals("start")) {
				paramx_bind.add("start");
			} else if (menu_activity_caller.equals("end")) {
				paramx_bind.add("end");
			}
																				
			// Without a network the spinner list stays unloaded, so simpan later sees a null
			// selection and asks for an activity.
			if (!is_NetworkAvailable()) {
				bar_module.dismiss();
				MsgBoxLocal("Info",LANG.no_connection);
				return;
			}
			
			final String hasil=post_siera_service("get_activity_work", paramx_bind); 
			
			// A send error is shown as a toast and the spinner keeps no adapter.
			if(hasil.contains("Error Sending Data")) {
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getApplicationContext(), hasil, Toast.LENGTH_LONG).show();
					}
				});
			} else {
				// An empty reply also leaves the spinner without an adapter.
				if(hasil.length()>0){
					runOnUiThread(new Runnable() {
						public void run() {						
							List<String> fetch_dt_bind = new ArrayList<String>();
							fetch_dt_bind.clear();
							
							// Items are separated by the literal "|r|", so "A|r|B" gives the two
							// entries "A" and "B".
							String [] buat_loop=hasil.split("\\|r\\|");
							for (int i = 0; i < buat_loop.length; i++) {
								fetch_dt_bind.add(buat_loop[i]);
							}
							
							ArrayAdapter<String> fetch_dt_adapter= get_dataadapter("SELECT * FROM t_tracking_status limit 0", "tracking_desc", fetch_dt_bind, "spinner");
							Spinner combo = (Spinner)findViewById(R.id.eSpinnerActivity);
							combo.setAdapter(fetch_dt_adapter);
						}
					});
				} 
			}
			bar_module.dismiss();
		}	
		
		/**
		 * Copies the title and message into the outer activity's fields and posts alert_box on
		 * mHandler_module. It does nothing when form_sender is "module".
		 */
		public void MsgBoxLocal(String judul_module, String isi_msg_module)
		{
			if(!form_sender.equals("module")) {
			    TimeCardWorkActivity.this.judul_module=judul_module;
			    TimeCardWorkActivity.this.isi_msg_module=isi_msg_module;
			    TimeCardWorkActivity.this.mHandler_module.post(new alert_box());
			}
									    
		}
	}	

	/**
	 * Any child screen (PreTripActivity or PostTripActivity) that returns 209 marks success and
	 * starts the save. Other result codes leave the screen open with nothing saved.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode==209)
        {
        	tutup_sukses=true;
        	send_simpan();
        }
	}
	
	/**
	 * Save-button handler; it validates the input and then picks the route that leads to the save.
	 */
	public void simpan(View v)
	{
		final Spinner eSpinnerActivity=(Spinner)findViewById(R.id.eSpinnerActivity);
		// With no list loaded the selection is null, and the code becomes "" so the check below
		// rejects it.
		activity_code=eSpinnerActivity.getSelectedItem()==null ? "" : eSpinnerActivity.getSelectedItem().toString();
		EditText eDate=(EditText)findViewById(R.id.eDate);
		activity_datetime=eDate.getText().toString();
		// The eDate text is also kept in temp_start_datetime, which the own-vehicle inspection
		// below sends as its datetime.
		temp_start_datetime=eDate.getText().toString();
		// Keeps only the two-character code prefix. With no activity list loaded the code stays
		// empty.
		if (activity_code.length()>=2) {
			activity_code = activity_code.substring(0, 2);
		}
		
		// The code is checked before the date, so an empty form shows only the activity message.
		if(activity_code.equals(""))
		{
			Toast.makeText(getApplicationContext(), "Mohon isi activity", Toast.LENGTH_SHORT).show();
		}
		else if(activity_datetime.equals(""))
		{
			Toast.makeText(getApplicationContext(), "Mohon isi tanggal", Toast.LENGTH_SHORT).show();
		}
		else 
		{
			// In start mode nothing is saved here; the save runs when PreTripActivity returns 209.
			if (menu_activity_caller.equals("start")) {
				Intent i = new Intent(TimeCardWorkActivity.this,PreTripActivity.class);
                startActivityForResult(i, 0);
			} else {
				// Code "17" needs the user's vehicle before saving. The lookup and inspection
				// calls run on a worker thread behind a progress dialog.
				if (activity_code.equals("17")) {
					bar_module = new ProgressDialog(TimeCardWorkActivity.this);
					bar_module.setCanceledOnTouchOutside(false);
					bar_module.setTitle("Progress");
					bar_module.setMessage("Saving...");
					bar_module.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					bar_module.show();
					new Thread(new Runnable() {
					    public void run() {
					    	List<String> paramx_bind = new ArrayList<String>();
							paramx_bind.add(user_id_login);
						
							// The reply is read as "type|f|plate|f|vehicle id"; the type picks the
							// inspection route, and the plate is kept in temp_plat.
							final String hasil=post_siera_service("get_plat_of_pretrip", paramx_bind);
							if(hasil.contains("Error Sending Data")) {
								runOnUiThread(new Runnable() {
									public void run() {
										bar_module.dismiss();
										Toast.makeText(getApplicationContext(), hasil+" get_plat_of_pretrip", Toast.LENGTH_LONG).show();
									}
								});
							} else if (hasil.length() > 0) {
								String [] gabung_field = hasil.split("\\|f\\|");
								String jenis_ken = gabung_field[0];
								temp_plat = gabung_field[1];
								String temp_kendaraan_id = gabung_field[2];
								
								// An own vehicle records a POST spare-part inspection with "-"
								// placeholders and, once that is sent, saves directly, without
								// opening PostTripActivity.
								if (jenis_ken.equals("kendaraan_sendiri")) {
									// This is the eDate value that simpan captured.
									String seting_datetime=temp_start_datetime;
									// Positional parameters: user, "POST", four "-" fields,
									// datetime, "sparepart", plate and two more "-" fields.
									List<String> paramx_inspeksi = new ArrayList<String>();
									paramx_inspeksi.add(user_id_login);
									paramx_inspeksi.add("POST");
									paramx_inspeksi.add("-");
									paramx_inspeksi.add("-");
									paramx_inspeksi.add("-");
									paramx_inspeksi.add("-");
									paramx_inspeksi.add(seting_datetime);
											
									paramx_inspeksi.add("sparepart");
									paramx_inspeksi.add(temp_plat);
									paramx_inspeksi.add("-");
									paramx_inspeksi.add("-");			
									
									final String hasil_simpan=post_siera_service("save_inspection", paramx_inspeksi);
									
									runOnUiThread(new Runnable() {
										public void run() {
											bar_module.dismiss();											
											// On a send error only a toast appears and the time
											// card is not saved. On success the save runs with
											// tutup_sukses false, so no confirmation dialog
											// appears.
											if(hasil_simpan.contains("Error Sending Data")) {
												Toast.makeText(getApplicationContext(), hasil_simpan+" save_inspection", Toast.LENGTH_LONG).show();
											} else {
												send_simpan();
											}
										}
									});
								} else {
									// Other vehicles fetch the inspection items for the plate,
									// fill the local table, and let PostTripActivity finish the
									// inspection.
									List<String> paramx_inspeksi = new ArrayList<String>();
									paramx_inspeksi.add(temp_plat);
									final String hasil_inspeksi=post_siera_service("get_inspection", paramx_inspeksi);
									if(hasil_inspeksi.contains("Error Sending Data")) {
										runOnUiThread(new Runnable() {
											public void run() {
												Toast.makeText(getApplicationContext(), hasil_inspeksi+" get_inspection", Toast.LENGTH_LONG).show();
											}
										});
									
									} else if (hasil_inspeksi.length() > 0) {
										Date this_date = new Date();
										SimpleDateFormat sdf_full = 
												new SimpleDateFormat("yyyy-MM-dd");
										String buat_tanggal=sdf_full.format(this_date);
										
										// All earlier spare-part rows are removed first, so the
										// table holds only this fetch.
										db.execSQL("delete from t_inspection_sparepart");
										
										String sql="";
								
										// Rows are split on "|r|" and fields on "|f|"; the -1
										// limit keeps empty trailing fields, and rows with fewer
										// than five fields are skipped.
										String [] buat_loop=hasil_inspeksi.split("\\|r\\|");
										// A SQLException stops the loop and leaves the rows
										// already inserted. PostTripActivity still opens
										// afterwards.
										try {
											for (int i = 0; i < buat_loop.length; i++) {
												//parsing
												String [] field_inspeksi = buat_loop[i].split("\\|f\\|", -1);
												if (field_inspeksi.length < 5) {
													continue;
												}
												String komponen_grup = field_inspeksi[0];
												String komponen_id = field_inspeksi[1];
												String komponen_desc = field_inspeksi[2];
												String komponen_status = field_inspeksi[3];
												String komponen_flag_own = field_inspeksi[4];
												
												// Only "sparepart" rows are stored, each as a POST
												// item dated today, marked 'Y' and with an empty
												// note.
												if (komponen_grup.equals("sparepart")) {
													sql="insert into t_inspection_sparepart (work_date,inspection_type,inspection_id,inspection_name,flag_good,note)"+
													" values "+
													" (?,'POST',?,?,'Y','')";
													
													db.execSQL(sql, new Object[] {buat_tanggal, komponen_id, komponen_desc});
												}
											}
											
										} catch (SQLException e) {e.printStackTrace();}	
										
										runOnUiThread(new Runnable() {
											public void run() {
												// When PostTripActivity returns 209,
												// onActivityResult starts the save.
												Intent i = new Intent(TimeCardWorkActivity.this,PostTripActivity.class);
								                startActivityForResult(i, 0);
											}
										});
									}
									bar_module.dismiss();
								}
							} else {
								// An empty vehicle reply only closes the progress dialog and does
								// not save.
								bar_module.dismiss();
							}
					    }
					  }).start();
				} else {
					// Any other code saves at once. tutup_sukses is false here, so no confirmation
					// dialog follows.
					send_simpan();
				}
			}
		}
	}
	
	/**
	 * Replaces bar_module with a new "Saving..." dialog, then runs the simpan runnable on a worker
	 * thread, which dismisses it.
	 */
	public void send_simpan() {
		bar_module = new ProgressDialog(TimeCardWorkActivity.this);
		bar_module.setCanceledOnTouchOutside(false);
		bar_module.setTitle("Progress");
		bar_module.setMessage("Saving...");
		bar_module.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		bar_module.show();
		
		new Thread(new simpan()).start();     
	}
	
	/**
	 * Posts the time card and then, depending on tutup_sukses and the caller mode, shows the
	 * confirmation or closes the screen.
	 */
	public class simpan implements Runnable {
		public void run() {
			// Positional parameters: "save_time_card", user, "work", code and datetime, all read
			// from the shared fields that simpan set.
			List<String> paramx_bind = new ArrayList<String>();
			paramx_bind.add("save_time_card");
			paramx_bind.add(user_id_login);
			paramx_bind.add("work");
			paramx_bind.add(activity_code);
			paramx_bind.add(activity_datetime);
			
			if (!is_NetworkAvailable()) {
				bar_module.dismiss();
				MsgBoxLocal("Info",LANG.no_connection);
				return;
			}
			
			final String hasil=post_siera_service("save_timecard", paramx_bind); 
			
			// A send error clears tutup_sukses, so the dialog below is skipped and the screen
			// stays open unless it is an end-road notification.
			if(hasil.contains("Error Sending Data")) {
				tutup_sukses=false;
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getApplicationContext(), hasil, Toast.LENGTH_LONG).show();
					}
				});
			
			} else if (hasil.length() > 0) {
				// Any non-empty reply, success or not, is shown as a toast.
				runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(getApplicationContext(), hasil, Toast.LENGTH_LONG).show();
				}
			});}
			
			bar_module.dismiss();
			// The flag is cleared before the dialog so a later save does not show the dialog
			// again.
			if (tutup_sukses) {
				tutup_sukses=false;
				runOnUiThread(new Runnable() {
					public void run() {
						
						dialogpesan=new Dialog(TimeCardWorkActivity.this);
				        dialogpesan.requestWindowFeature(Window.FEATURE_NO_TITLE);
				        dialogpesan.setContentView(R.layout.layout_dialog_custom2);
				        dialogpesan.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				        dialogpesan.getWindow().getAttributes().windowAnimations = R.style.MenuLeft;
				        dialogpesan.setCancelable(false);
				        dialogpesan.setCanceledOnTouchOutside(false);
				        TextView judulpesan=(TextView) dialogpesan.findViewById(R.id.judul_pesan);
				        judulpesan.setText("Info");
				        TextView isipesan=(TextView) dialogpesan.findViewById(R.id.isi_pesan);
				        isipesan.setText("Data Tersimpan");
				        
				        Button btnSure = (Button) dialogpesan.findViewById(R.id.btn1);
				        btnSure.setText("OK");
				        btnSure.setOnClickListener(new View.OnClickListener()
				        {
				        	public void onClick(View v) {
				        		// An end-road notification closes without a result. Every other
				        		// case returns 209, so the calling screen sees a success.
				        		if (menu_activity_caller.equals("end")) {
									if (activity_type.equals("end_road_notification")) {
										finish();
									} else {
										Intent returnIntent = new Intent();
										setResult(209,returnIntent);
										finish();
									}
				        		} else {
				        			Intent returnIntent = new Intent();
									setResult(209,returnIntent);
									finish();
				        		}
							}
				        });
				        dialogpesan.show();
					}
				});
				
			} else {
				// Without the success flag, only an end-road notification closes the screen; other
				// cases stay open.
				if (menu_activity_caller.equals("end")) {
					if (activity_type.equals("end_road_notification")) {
						finish();
					}
				}
			}
		}
		public void MsgBoxLocal(String judul_module, String isi_msg_module)
		{
			if(!form_sender.equals("module")) {
			    TimeCardWorkActivity.this.judul_module=judul_module;
			    TimeCardWorkActivity.this.isi_msg_module=isi_msg_module;
			    TimeCardWorkActivity.this.mHandler_module.post(new alert_box());
			}
									    
		}
	}	

	/**
	 * Handler for the date field. Code "17" skips the date picker and keeps the date that the
	 * spinner listener set; other codes ask for a date first, then a time.
	 */
	public void date_click(View v)
	{
		final Spinner eSpinnerActivity=(Spinner)findViewById(R.id.eSpinnerActivity);
		String search_txt = String.valueOf(eSpinnerActivity.getSelectedItem());
		if (search_txt.length()>=2) {
			search_txt = search_txt.substring(0, 2);
		}
		if (search_txt.equals("17")) {
			pilih_jam();
		} else {
			Calendar c = Calendar.getInstance();
		    DatePickerDialog dpd = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker datePicker, int year, int month, int day) {
					sync_time_setting(true);
					
					Calendar c = Calendar.getInstance();
					// The picker's month is 0-based, like Calendar's, so it is passed on unchanged
					// (a month of 0 is January).
					c.set(year, month, day);
					
					Date this_date = c.getTime();
					SimpleDateFormat sdf_full = 
							new SimpleDateFormat("yyyy-MM-dd");
					tanggal_pilihan=sdf_full.format(this_date);
					
					pilih_jam();
				}
			},c.get(Calendar.YEAR),c.get(Calendar.MONTH),c.get(Calendar.DAY_OF_MONTH));
			dpd.show();
		}
	}
	
	/**
	 * Opens a time picker at the current time; the picked time is added to tanggal_pilihan in
	 * eDate.
	 */
	public void pilih_jam() {
		final Spinner eSpinnerActivity=(Spinner)findViewById(R.id.eSpinnerActivity);
		String search_txt = String.valueOf(eSpinnerActivity.getSelectedItem());
		if (search_txt.length()>=2) {
			search_txt = search_txt.substring(0, 2);
		}
			Calendar c = Calendar.getInstance();
			TimePickerDialog timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
			    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					// Hours and minutes are padded to two digits, so 7:05 becomes "07:05" and
					// eDate becomes tanggal_pilihan + " 07:05". onTimeSet gives 0-23 hours, so the
					// text is always 24-hour.
					String hour_watch=String.valueOf(hourOfDay);
					if (hour_watch.length()==1) {
						hour_watch="0"+hour_watch;
					}
					
					String minute_watch=String.valueOf(minute);
					if (minute_watch.length()==1) {
						minute_watch="0"+minute_watch;
					}
					
					String jam=hour_watch+":"+minute_watch;
					
					EditText eDate=(EditText)findViewById(R.id.eDate);
					eDate.setText(tanggal_pilihan+" "+jam);
				}
			}, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), DateFormat.is24HourFormat(this));
			timePickerDialog.show();
	}
	
	public void back(View v)
	{
		finish();
	}
}
