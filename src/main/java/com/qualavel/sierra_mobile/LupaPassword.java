/*
 * Runs the forgot-password screen: kirim shows a progress dialog and starts
 * send_data_lupa_password on a worker thread. That runnable requires a non-empty user ID and phone
 * number and posts them, with the language, to the service's lupa_password action. Only the exact
 * reply "sukses" shows the sent-by-SMS toast and closes the screen; any other reply text is shown
 * as a toast and the screen stays open.
 */
package com.qualavel.sierra_mobile;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class LupaPassword extends Module {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lupa_password);
		
		set_tulisan();
	}
	
	private void set_tulisan() {
		TextView lb = (TextView)findViewById(R.id.mid_part);
		lb.setText(LANG.lupa_password_menu_lupa_password);
		
		Button bt = (Button)findViewById(R.id.btsend);
		bt.setText(LANG.kirim_button);
		
		TextView lb1 = (TextView)findViewById(R.id.keterangan);
		lb1.setText(LANG.keterangan_menu_lupa_password);
		
	}
	
	
	public void back(View v) {
		finish();
	}
	
	public void kirim(View v)  {  
                bar_module = new ProgressDialog(LupaPassword.this);
				bar_module.setCanceledOnTouchOutside(false);

                bar_module.setTitle("Login");
				bar_module.setMessage("Connecting...");
				bar_module.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				bar_module.show();

				Thread thread = new Thread( new send_data_lupa_password());
				thread.start();
		
	
    
	}
 
	private class send_data_lupa_password implements Runnable {

		
		public void run() {
		   EditText eLogin = (EditText)findViewById(R.id.eLogin);
		   // Unlike the login screen, the ID is sent exactly as typed, without upper-casing.
		   final String login = eLogin.getText().toString();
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
		   
			EditText ehp = (EditText)findViewById(R.id.ehp);
			final String hp = ehp.getText().toString();
			if (hp.equals("")) {
				runOnUiThread(new Runnable() {
					public void run(){
						bar_module.dismiss();
						Toast.makeText(getApplicationContext(), LANG.salah_hp, Toast.LENGTH_LONG).show();
						ehp.requestFocus();
					}
				});
				return;
			}
	        
		   
			List<String> myList = new ArrayList<String>();
			myList.add(login);
			myList.add(hp);
			myList.add(bahasa);
			
			
			// With no network, the dialog is dismissed and an info alert is shown instead of a
			// request.
			if (!is_NetworkAvailable()) { 
				bar_module.dismiss();
	            MsgBoxLocal("Info", LANG.no_connection);
	        } else {
				final String hasil = post_siera_service("lupa_password", myList);
				// The match must be exact, so a reply with extra whitespace counts as a failure
				// and its text is shown.
				if (hasil.equals("sukses")) {
					runOnUiThread(new Runnable() {
						public void run(){
							
							Toast.makeText(getApplicationContext(), LANG.terkirim_ke_sms, Toast.LENGTH_LONG).show();
							
						}
					});
					bar_module.dismiss();
					finish();
				}
				else {
					runOnUiThread(new Runnable() {
						public void run(){
							bar_module.dismiss();
							Toast.makeText(getApplicationContext(), hasil, Toast.LENGTH_LONG).show();
						}
					});
				}
	        }

		}


	
		  /**
		   * Same routine as on the login screen: it skips the alert when form_sender is "module"
		   * and otherwise posts alert_box with the stored title and text.
		   */
		  public void MsgBoxLocal(String judul_module, String isi_msg_module) {
				if (!form_sender.equals("module")) {
					LupaPassword.this.judul_module = judul_module;
					LupaPassword.this.isi_msg_module = isi_msg_module;
					 mHandler_module.post(new alert_box());
				}   	
		   	}
	}

}
