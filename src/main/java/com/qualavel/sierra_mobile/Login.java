/*
 * Runs the login screen: it restores the last user and password from shared preferences, shows a
 * demo label when the service URL points at the demo endpoint, and lets a touch at the password
 * field's edge switch masking on and off. Pressing login either offers a data reset, when the ID
 * is RESET, or needs a nonzero GPS fix before it starts send_data_login on a worker thread. That
 * runnable checks the credentials with the service and copies the returned profile into shared
 * Module fields. It then rebuilds the local POD-location and AWB-setting tables, saves the
 * credentials and sends the user to the time card screen or the main menu.
 */
package com.qualavel.sierra_mobile;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Login extends Module {
	EditText ePwd;
	/**
	 * A new tracker is made on every login press, and its fix fills MyPosition, which the login
	 * runnable later records as the login position.
	 */
	GPSTracker gpsTracker;
	/**
	 * True while the password is shown as plain text; the touch listener flips it together with
	 * the transformation method.
	 */
	boolean keliatanx = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		
		cancelAllNotification(Login.this);
		check_permission_all();
		
		// Opens the local database before any login attempt, because the login runnable deletes
		// and inserts rows in several tables.
		openorcreatedatabaseandtable();
		
		//HILANGKAN ATAU TAMPILKAN LABEL DEMO
		TextView lbdemo = (TextView) findViewById(R.id.lbdemo);
		if (url_siera_service.contains("siera_service_demo"))
			lbdemo.setVisibility(View.VISIBLE);
		else lbdemo.setVisibility(View.GONE);

		

		set_tulisan();
		versi1 = versi_program;
		
		TextView lb = (TextView)findViewById(R.id.txtversi);
		lb.setText("Version " + versi1);
		TextView lb1 = (TextView)findViewById(R.id.txtbuild);
		lb1.setText("Build " + build);
		
		
		// Only the first creation with this flag set resets the two PIN values to "not_loaded";
		// later recreations of the screen keep them.
		if(program_just_started){
			program_just_started = false;
			pinsecurity = "not_loaded";
			pinspv = "not_loaded";
			
		}
		
		
		// The login runnable writes lastuser and lastpass only after a successful check, so on a
		// first run both fields start empty.
		SharedPreferences preferences = getSharedPreferences("Sierra", MODE_PRIVATE);
		String lastuser = preferences.getString("lastuser", "");
		
		EditText eLogin = (EditText) findViewById(R.id.eLogin);
		eLogin.setText(lastuser);
		
		
		
		ePwd = (EditText) findViewById(R.id.ePwd);
		// Returning true consumes the ACTION_UP only when it toggles masking; any other touch
		// returns false so the field handles it normally.
		ePwd.setOnTouchListener(new View.OnTouchListener () {
	        public boolean onTouch(View v, MotionEvent event) {
	            if(event.getAction() == MotionEvent.ACTION_UP) {
	                // touch at the right edge toggles password visibility
	                if(event.getRawX() >= (ePwd.getRight())) {
	                	if (keliatanx) {
	            			ePwd.setTransformationMethod(new PasswordTransformationMethod());
	            			keliatanx = false;
	            		} else {
	            			ePwd.setTransformationMethod(null);
	            			keliatanx = true;
	            		}
	                    return true;			                    
	                }
	            }
	            return false;
	        }
	    });
		
		
		// Runs after every edit, so typing the keyword switches url_siera_service to the demo
		// service at once and replaces the field text.
		ePwd.addTextChangedListener(new TextWatcher(){

	         public void afterTextChanged(Editable s) {
	             if (ePwd.getText().toString().equals("rnddemo")) {
	            	 url_siera_service = "https://service.example/siera/siera_mobile/siera_service_demo.php";
	            	 //HILANGKAN ATAU TAMPILKAN LABEL DEMO
						TextView lbdemo = (TextView) findViewById(R.id.lbdemo);
						if (url_siera_service.contains("siera_service_demo"))
							lbdemo.setVisibility(View.VISIBLE);
						else lbdemo.setVisibility(View.GONE);
	            	 
	            	 // This setText fires afterTextChanged again, but the new text no longer
	            	 // matches the keyword, so the watcher does not loop.
	            	 ePwd.setText("DEMO_PASSWORD");
        		
	             }

	         }

	         public void  beforeTextChanged(CharSequence s, int start, 
	                   int count, int after){

	         }

	         public void  onTextChanged(CharSequence s, int start, 
	                   int before, int count){

	         }

	     });
		
		
		
		// The saved password is restored after the watcher is attached, so a stored value equal to
		// the keyword also switches to the demo service.
		String lastpass = preferences.getString("lastpass", "");
		ePwd.setText(lastpass);
		
	}
	
	
	@SuppressLint("NewApi")
	@Override
	public void onBackPressed() {
		finish();
		// Ends the whole process rather than going back to an earlier activity.
		System.exit(0);
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Both children are started with request code 1, and only the result code is checked: 209
    	// opens the main menu, and any other result leaves the user on the login screen.
    	if (resultCode == 209) {
    		Intent i=new Intent(Login.this, MainMenu.class);
			startActivity(i);
    	}
    }
    
    /**
     * Captions come from LANG, so the language must already be loaded when this screen is created.
     */
    private void set_tulisan() {
		Button btLogin = (Button) findViewById(R.id.btlogin);
    	btLogin.setText(LANG.login_caption);
    	
    	TextView lb = (TextView)findViewById(R.id.lbLupaPassword);
    	lb.setText(LANG.lupa_password_caption);
    	
    }
	
	
	/**
	 * Hides the input rows and plays the first animation on the title. When that ends, the title
	 * is hidden, restyled smaller and lighter, and the second animation starts on the background.
	 * The rows and the title reappear only when the second animation starts.
	 */
	private void do_animation() {
		
		
		Animation anim_first_screen = AnimationUtils.loadAnimation(getApplicationContext(), R.animator.first_screen);

		final LinearLayout layout_background = (LinearLayout)findViewById(R.id.layout_background);
		final LinearLayout layout_name = (LinearLayout)findViewById(R.id.layout_name);
		final LinearLayout layout_pwd = (LinearLayout)findViewById(R.id.layout_pwd);
		final LinearLayout layout_button = (LinearLayout)findViewById(R.id.layout_button);
		
		layout_name.setVisibility(View.GONE);
		layout_pwd.setVisibility(View.GONE);
		layout_button.setVisibility(View.GONE);
		
		final TextView lbtitle = (TextView)findViewById(R.id.lbtitle);

		
		lbtitle.setBackgroundColor(ContextCompat.getColor(getBaseContext(), R.color.blue_dark));
		lbtitle.setTextSize(TypedValue.COMPLEX_UNIT_PT, 24);
		
		
		lbtitle.startAnimation(anim_first_screen);
		
        final Animation anim_second_screen = AnimationUtils.loadAnimation(getApplicationContext(), R.animator.second_screen);

        anim_first_screen.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
            	lbtitle.setVisibility(View.GONE);
			
            	
			
				lbtitle.setBackgroundColor(ContextCompat.getColor(getBaseContext(), R.color.blue_light));
				lbtitle.setTextSize(TypedValue.COMPLEX_UNIT_PT, 16);
                
                layout_background.startAnimation(anim_second_screen);
             }
            public void onAnimationRepeat(Animation animation) {
            }
            public void onAnimationStart(Animation animation) {
            }
        });
        
        anim_second_screen.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {

             }
            public void onAnimationRepeat(Animation animation) {
            }
            public void onAnimationStart(Animation animation) {
            	
            	lbtitle.setVisibility(View.VISIBLE);
            	layout_name.setVisibility(View.VISIBLE);
            	layout_pwd.setVisibility(View.VISIBLE);
            	layout_button.setVisibility(View.VISIBLE);
            }
        });


        
		
		
	}
	

	
	
	public void buka_login(View v) {
		check_permission_all();
		
		EditText eLogin = (EditText)findViewById(R.id.eLogin);
		// The ID is upper-cased before comparing, so "reset" in any case opens the confirmation
		// and no login request is sent.
		if (eLogin.getText().toString().toUpperCase().toUpperCase().equals("RESET")) {
			 new AlertDialog.Builder(this)
			 .setTitle("RESET")
			 .setMessage("YAKIN RESET DATA ?")
			 .setIcon(android.R.drawable.ic_dialog_alert)
			 .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			     public void onClick(DialogInterface dialog, int whichButton) {
			        	Module.reset_data();
			        	Toast.makeText(getApplicationContext(), "DATA TELAH DIHAPUS", Toast.LENGTH_LONG).show();
			        	
			     }})
			 .setNegativeButton("No", null).show();
			
		
		} else {
		
			gpsTracker = new GPSTracker(Login.this);
	 
			// If tracking is off, only the settings alert is shown and the login does not proceed.
			if(gpsTracker.getIsGPSTrackingEnabled()) {
		
				//Jika GPS dimatiin dan dipaksa login, akan ditolak!
				//Pastikan GPS sudah dadptkan
				gpsTracker.getLocation();
				MyPosition = new LatLng(gpsTracker.getLatitude(), gpsTracker.getLongitude());
				// A fix is refused if either coordinate is exactly 0, so a position such as (0,
				// 106.8) is also treated as not ready.
				if(MyPosition.latitude!=0 && MyPosition.longitude!=0 ) {
				
					currentpostal = gpsTracker.getPostalCode();
					
				    // The dialog is kept in the shared bar_module field so that the worker
				    // runnable can dismiss it on each of its exit paths.
				    bar_module = new ProgressDialog(Login.this);
					bar_module.setCanceledOnTouchOutside(false);
	
				    bar_module.setTitle("Login");
					bar_module.setMessage("Connecting...");
					bar_module.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					bar_module.show();
	
					Thread thread = new Thread( new send_data_login());
					thread.start();
				} else {
					Toast.makeText(getApplicationContext(), "GPS not ready..please try again", Toast.LENGTH_LONG).show();
				}
				
			} else {
				// can't get location
				// GPS or Network is not enabled
				// Ask user to enable GPS/network in settings
				gpsTracker.showSettingsAlert();
			}
		}
	}

	/**
	 * Runs on a worker thread, so it routes its toasts, focus changes and navigation through
	 * runOnUiThread.
	 */
	private class send_data_login implements Runnable {

		
		public void run() {
		   EditText eLogin = (EditText)findViewById(R.id.eLogin);
		   // The ID is sent and later saved in upper case, so lastuser is restored upper-cased.
		   final String login = eLogin.getText().toString().toUpperCase();
		   if (login.equals("")) {
				runOnUiThread(new Runnable() {
					public void run(){
						bar_module.dismiss();
						
						Toast.makeText(getApplicationContext(), LANG.salah_id, Toast.LENGTH_LONG).show();
						eLogin.requestFocus();
					}
				});
				return;
			}
		   
			final String password = ePwd.getText().toString();
			if (password.equals("")) {
				
				runOnUiThread(new Runnable() {
					public void run(){
						bar_module.dismiss();
						
						Toast.makeText(getApplicationContext(), LANG.salah_pwd, Toast.LENGTH_LONG).show();
						ePwd.requestFocus();
					}
				});
				return;
			}
			
			
			
			String manufacturer = Build.MANUFACTURER;
			String model = Build.MODEL;
			
			// The request parameters go in a fixed order: ID, password, language, program version,
			// and a device string of manufacturer, model and SDK level, such as "Maker Model
			// (28)".
			List<String> myList = new ArrayList<String>();
			myList.add(login);
			myList.add(password);
			myList.add(bahasa);
			myList.add(versi_program);
			myList.add(manufacturer + " " + model +  " (" + String.valueOf(android.os.Build.VERSION.SDK_INT) + ")");

			if (!is_NetworkAvailable()) {
				bar_module.dismiss();
	            MsgBoxLocal("Info", LANG.no_connection);
	        } else {
				// Response fields are separated by "#@#", and the limit of -1 keeps trailing empty
				// fields so positions stay fixed; for example "a#@#b#@#" gives three elements, the
				// last one empty, instead of two.
				final String hasil = post_siera_service("check_password", myList);
				final String hasil_arr[] = hasil.split("#@#", -1);
				// An empty reply gives a generic retry toast, and a non-empty reply whose first
				// field is not "sukses" is shown as the message itself.
				if (!hasil.equals("")) {
					if (hasil_arr[0].equals("sukses")) {
						
						user_id_login = login;
						pass_kurir = password;
						
						// A success reply must carry at least 17 fields, indices 0 to 16.
						nama_kurir = hasil_arr[1];
						nohp_kurir = hasil_arr[2];
						email_kurir = hasil_arr[3];
						tglgabung_kurir = hasil_arr[4];
						kendaraan_kurir = hasil_arr[5];
						nopol_kurir = hasil_arr[6];
						foto_kurir = hasil_arr[7];
						versi2 = hasil_arr[8];
						versiupdate = hasil_arr[9];	
						serversms = hasil_arr[10];
						fedex_id = hasil_arr[11];
						signature_record = hasil_arr[12];
						fxRouteNumber = hasil_arr[13];
						start_end_status = hasil_arr[14];
						end_work_unrecorded_date = hasil_arr[15];
						String access_menu_id = hasil_arr[16];
						
						// Only these three fields are trimmed; the others keep any surrounding
						// whitespace.
						fedex_id = fedex_id.trim();
						signature_record  = signature_record.trim();
						fxRouteNumber = fxRouteNumber.trim();
						
						// All the menu flags are cleared first so that rights from an earlier
						// login in the same process do not carry over.
						access_menu_setting_international = false;
						access_menu_time_card = false;
						access_menu_ambil_barang = false;
						access_menu_scan_station = false;
						access_menu_delivery_record = false;
						access_menu_pengiriman = false;
						access_menu_pendapatan = false;
						access_menu_riwayat = false;
						access_menu_mrs = false;
						
						// Each pipe-separated ID turns on one flag, and unknown IDs are ignored;
						// for example "131|138" enables only the time card and MRS menus.
						String access_menu_id_arr[] = access_menu_id.split("\\|");
						for (int i=0;i<=access_menu_id_arr.length-1; i++) {
							if (access_menu_id_arr[i].equals("130")) {
								access_menu_setting_international = true;
							} else if (access_menu_id_arr[i].equals("131")) {
								access_menu_time_card = true;
							} else if (access_menu_id_arr[i].equals("132")) {
								access_menu_ambil_barang = true;
							} else if (access_menu_id_arr[i].equals("133")) {
								access_menu_scan_station = true;
							} else if (access_menu_id_arr[i].equals("134")) {
								access_menu_delivery_record = true;
							} else if (access_menu_id_arr[i].equals("135")) {
								access_menu_pengiriman = true;
							} else if (access_menu_id_arr[i].equals("136")) {
								access_menu_pendapatan = true;
							} else if (access_menu_id_arr[i].equals("137")) {
								access_menu_riwayat = true;
							} else if (access_menu_id_arr[i].equals("138")) {
								access_menu_mrs = true;
							} 								
						}
						
						db.execSQL("delete from t_station_kecamatan where tipex = 'STA'");


						 			// Longitude is passed before latitude, and the position is
						 			// tagged LOGIN.
						 			update_posisi_kurir_local(String.valueOf(MyPosition.longitude), 
									  String.valueOf(MyPosition.latitude), "LOGIN", "1st Login");
						
						SharedPreferences preferences = getSharedPreferences("Sierra", MODE_PRIVATE);
			            SharedPreferences.Editor ed = preferences.edit();
						ed.putString("lastuser", user_id_login);
						ed.putString("lastpass", password);
						
						ed.commit();
						
						
						
						//NOTIF PICKUP
						waktu_timer = 2000; //2 DETIK
						start_timer_notif(true, "pickup_notif");
						
						waktu_timer = 60000;
						
						//POD LOCATION
						db.execSQL("delete from t_pod_location");
						List<String> myList2 = new ArrayList<String>();
						myList2.add("0");
						String hasil2 = post_siera_service("get_loc_pod", myList2);
						// Without a limit, split drops trailing empty entries, while empty entries
						// in the middle are stored as the "-- PILIH --" placeholder.
						String hasil_arr2[] = hasil2.split("#@#");
						
						if (hasil2.equals("NO DATA")) {
							runOnUiThread(new Runnable() {
								public void run(){
									bar_module.dismiss();
									try_toast(getApplicationContext(),  "Pod Location not found", Toast.LENGTH_LONG);
								}
							});
							return;
						}
						
						for (int i=0; i<=hasil_arr2.length-1; i++) {
							if (hasil_arr2[i].equals("")) {
								hasil_arr2[i] = "-- PILIH --"; 
							}
							String qry = "insert into t_pod_location (loc_description) values (?);";
							db.execSQL(qry, new Object[] { hasil_arr2[i] });
							
						}				
						
						//AWB SETTING
						List<String> myList3 = new ArrayList<String>();
						myList3.add(login);
						myList3.add(bahasa);
						myList3.add(versi_program);
						
						// Records are separated by "^" and fields by "|", and each record needs
						// six fields; for example "1|AB|X|12|0|10" inserts one row. Any exception
						// stops the login, and rows inserted before the failing record stay in the
						// table.
						try {
							String hasil3 = post_siera_service("get_awb_fedex_setting", myList3);

							// An empty reply stops the login before the table is cleared, so the
							// previous settings are kept.
							if (hasil3.equals("")) {
								try_toast(getApplicationContext(),  "get_awb_fedex_setting failed", Toast.LENGTH_LONG);	
								bar_module.dismiss();	
								return;
							}
							
							
							//HAPUS DULU
							db.execSQL("delete from t_awb_setting");
							
							
							String hasil3_arr[] = hasil3.split("\\^");							
							for (int i=0; i<=hasil3_arr.length-1; i++) {
								String hasil3_arr2[] = hasil3_arr[i].split("\\|");

								
								
								String sql = "insert into t_awb_setting (check_urut, penanda_kode_depan, penanda_kode_belakang, penanda_total_karakter, baca_posisi_awal, baca_panjang_karakter) values (";
								sql += "?";
								sql += ",?";
								sql += ",?";
								sql += ",?";
								sql += ",?";
								sql += ",?";
								sql += ")";				
								db.execSQL(sql, new Object[] {
										hasil3_arr2[0], hasil3_arr2[1], hasil3_arr2[2],
										hasil3_arr2[3], hasil3_arr2[4], hasil3_arr2[5] });
							}		
						
						} catch(Exception ex){
							try_toast(getApplicationContext(),  ex.toString(), Toast.LENGTH_LONG);
							
							bar_module.dismiss();	
							return;
						}		
						
						
						
						bar_module.dismiss();	
						
						runOnUiThread(new Runnable() {
							public void run(){
								// Clears the password field before leaving the screen; the saved
								// lastpass is not touched.
								ePwd.setText("");
								// Without time card access the user always goes to the main menu.
								// Otherwise start_end_status decides: an unrecorded end of work
								// shows a notice and then opens the time card screen for ending
								// the day, a just-begun day opens it for starting, and any other
								// status goes to the main menu.
								if (access_menu_time_card) {
									Date last_date = new Date();
									SimpleDateFormat time_format = new SimpleDateFormat("yyyy-MM-dd");
									String waktu_now = time_format.format(last_date);
										
									
									if (start_end_status.equals("end_work_unrecorded")) {
										temp_start_datetime = end_work_unrecorded_date;
										
										AlertDialog alertDialog = new AlertDialog.Builder(Login.this).create();						
										alertDialog.setTitle("");
										alertDialog.setMessage("Anda belum melakukan TIME CARD 17-End On Road Activity untuk tanggal " + temp_start_datetime);
										alertDialog.setIcon(android.R.drawable.ic_dialog_info);
										alertDialog.setButton("OK",  
												new DialogInterface.OnClickListener() {  
													public void onClick(DialogInterface dialog, int whichButton) {  
														menu_activity_caller =  "end";
														Intent i=new Intent(Login.this, TimeCardWorkActivity.class);
														i.putExtra("type","end_road_notification");
														// Started for result with request code 1, so a
														// result code of 209 from the time card screen leads
														// on to the main menu through onActivityResult.
														startActivityForResult(i, 1);				    																	 	
													}
												});
										alertDialog.show();
										
										
									} else if (start_end_status.equals("just_begin_work")) {
											menu_activity_caller = "start";
											Intent i=new Intent(Login.this, TimeCardWorkActivity.class);
											startActivityForResult(i, 1);
									} else {
										Intent i=new Intent(Login.this, MainMenu.class);
										startActivity(i);	
									}
									

								} else {
									Intent i=new Intent(Login.this, MainMenu.class);
									startActivity(i);	
								}
								
							}
						});

					}
					else {
						runOnUiThread(new Runnable() {
							public void run(){
								bar_module.dismiss();
								try_toast(getApplicationContext(),  hasil, Toast.LENGTH_LONG);
							}
						});
						return;
					}
				} else {
					runOnUiThread(new Runnable() {
						public void run(){
							bar_module.dismiss();
							try_toast(getApplicationContext(),  "Error, please try again", Toast.LENGTH_LONG);
						}
					});
					return;
				}
				
	        }	
		}

		  /**
		   * Acts only when form_sender is not "module". It stores the title and text in the
		   * activity's fields and hands the display to alert_box through mHandler_module, so a
		   * worker thread can call it.
		   */
		  public void MsgBoxLocal(String judul_module, String isi_msg_module) {
				if (!form_sender.equals("module")) {
					Login.this.judul_module = judul_module;
					Login.this.isi_msg_module = isi_msg_module;
					 mHandler_module.post(new alert_box());
				}   	
		   	}

		}  

	
	/**
	 * Uses the same request code 1 as the time card screen; onActivityResult tells them apart only
	 * by result code.
	 */
	public void lupa_password(View v) {
		Intent i=new Intent(Login.this, LupaPassword.class);
		startActivityForResult(i, 1);		    		
		
	}
	

}
