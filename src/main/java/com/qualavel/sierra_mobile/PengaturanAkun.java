/*
 * Shows the account settings screen. It fills name, phone and email from fields inherited from
 * Module, and lets each of the three password boxes switch between masked and plain text when its
 * right-hand icon is tapped. Saving first asks for confirmation, then shows a spinner while a
 * background thread checks the input and posts it to the "save_akun" service. A "sukses" reply
 * copies the new values back into the shared fields. The outcome reaches the user as a message
 * box, a toast, or the screen closing.
 */
package com.qualavel.sierra_mobile;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class PengaturanAkun extends Module{

    public EditText eNama,ehp,eEmail,ePassLama,ePassBaru,ePassConfirm;
	/**
	 * Each flag records whether one password box is shown in plain text: x1, x2 and x3 belong to
	 * ePassLama, ePassBaru and ePassConfirm. They start false because the boxes start masked.
	 */
	boolean keliatanx1=false, keliatanx2=false, keliatanx3=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pengaturan_akun);
		// Views can only be looked up after setContentView has inflated the layout, so set_tulisan
		// must run after it.
		set_tulisan();
	}
	
	/**
	 * Binds the header and form fields, fills the profile boxes from the inherited values, sets
	 * the localized password hints and attaches the three visibility toggles.
	 */
	private void set_tulisan(){
		TextView tt=(TextView)findViewById(R.id.mid_part);
		tt.setText(LANG.judul_pengaturan_akun);
		
		eNama=(EditText)findViewById(R.id.eNama);
		eNama.setText(nama_kurir);
		
		ehp=(EditText)findViewById(R.id.ehp);
		ehp.setText(nohp_kurir);
		
		eEmail=(EditText)findViewById(R.id.eEmail);
		eEmail.setText(email_kurir);
		
		ePassLama=(EditText)findViewById(R.id.ePasslama);
		ePassLama.setHint(LANG.hint_sandilama);
		// Tapping the right drawable toggles password visibility
		ePassLama.setOnTouchListener(new View.OnTouchListener() {
            
            public boolean onTouch(View v, MotionEvent event) {
            // getCompoundDrawables() returns left, top, right, bottom, so index 2 is the right
            // icon; the field must have a right drawable or the bounds lookup has nothing to read.
            final int DRAWABLE_RIGHT = 2;

            if(event.getAction() == MotionEvent.ACTION_UP) {
                    // A release only counts as an icon tap when its X lies within the icon's width
                    // of the field's right edge; with a right edge of 700 and an icon 48 wide, X
                    // from 652 upward toggles.
                    if(event.getRawX() >= (ePassLama.getRight() - ePassLama.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                    	if(keliatanx1==true){
                    		// A PasswordTransformationMethod masks the text again, while null on
                    		// the other branch shows it as typed.
                    		ePassLama.setTransformationMethod(new PasswordTransformationMethod());
                    		keliatanx1=false;
                    	}else{
                    		ePassLama.setTransformationMethod(null);
                    		keliatanx1=true;
                    	}
                        // Returning true consumes the icon tap; every other touch returns false so
                        // focus and cursor handling stay normal.
                        return true;
                    }
            }
            return false;
            }
        });
		
		ePassBaru=(EditText)findViewById(R.id.ePassBaru);
		ePassBaru.setHint(LANG.hint_sandibaru);
		// Tapping the right drawable toggles password visibility
		ePassBaru.setOnTouchListener(new View.OnTouchListener() {
            
            public boolean onTouch(View v, MotionEvent event) {
            final int DRAWABLE_RIGHT = 2;

            if(event.getAction() == MotionEvent.ACTION_UP) {
                    // Uses the same right-icon hit test as the old-password box, flipping
                    // keliatanx2.
                    if(event.getRawX() >= (ePassBaru.getRight() - ePassBaru.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                    	if(keliatanx2==true){
                    		ePassBaru.setTransformationMethod(new PasswordTransformationMethod());
                    		keliatanx2=false;
                    	}else{
                    		ePassBaru.setTransformationMethod(null);
                    		keliatanx2=true;
                    	}
                        return true;
                    }
            }
            return false;
            }
        });
		
		ePassConfirm=(EditText)findViewById(R.id.ePassConfirm);
		ePassConfirm.setHint(LANG.hint_sandiconfirm);
		// Tapping the right drawable toggles password visibility
		ePassConfirm.setOnTouchListener(new View.OnTouchListener() {
            
            public boolean onTouch(View v, MotionEvent event) {
            final int DRAWABLE_RIGHT = 2;

            if(event.getAction() == MotionEvent.ACTION_UP) {
                    // Uses the same right-icon hit test again, flipping keliatanx3.
                    if(event.getRawX() >= (ePassConfirm.getRight() - ePassConfirm.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                    	if(keliatanx3==true){
                    		ePassConfirm.setTransformationMethod(new PasswordTransformationMethod());
                    		keliatanx3=false;
                    	}else{
                    		ePassConfirm.setTransformationMethod(null);
                    		keliatanx3=true;
                    	}
                        return true;
                    }
            }
            return false;
            }
        });
	}
	
	/**
	 * Closes the screen without saving, so unsaved edits are dropped.
	 */
	public void back(View v){
		finish();
	}
	
	/**
	 * Asks for confirmation in the inherited dialogpesan field; only "Yes" starts save_akun.
	 */
	public void simpan_akun(View v){
		
		dialogpesan=new Dialog(PengaturanAkun.this);
		dialogpesan.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogpesan.setContentView(R.layout.layout_dialog_message);
		dialogpesan.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		dialogpesan.getWindow().getAttributes().windowAnimations = R.style.MenuLeft;
		// With both settings off, the user must answer with one of the two buttons.
		dialogpesan.setCancelable(false);
		dialogpesan.setCanceledOnTouchOutside(false);
		TextView judul= (TextView) dialogpesan.findViewById(R.id.judul_pesan);
		judul.setText("Simpan Akun");
		TextView isi= (TextView) dialogpesan.findViewById(R.id.isi_pesan);
		isi.setText("Yakin menyimpan perubahan akun ?");
		Button b1 = (Button) dialogpesan.findViewById(R.id.btn2);
		b1.setText("No");
		b1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { 
            	dialogpesan.dismiss();
            }
        });
		Button b2 = (Button) dialogpesan.findViewById(R.id.btn1);
		b2.setText("Yes");
		b2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { 
            	// save_akun only starts a thread and returns, so the dialog closes right away.
            	save_akun();
            	dialogpesan.dismiss();
            }
        });
		dialogpesan.show();
	}
	
	/**
	 * Shows a spinner and moves the work to a new thread so the network call runs off the UI
	 * thread; each branch of save_account dismisses the spinner.
	 */
	protected void save_akun(){
		bar_module = new ProgressDialog(PengaturanAkun.this);
		// setCancelable is not called, so the back key can still close the spinner.
		bar_module.setCanceledOnTouchOutside(false);
		bar_module.setTitle("Saving Account");
		bar_module.setMessage("Please Wait...");
		bar_module.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		bar_module.show(); 
		Thread thread=new Thread(new save_account());
		thread.start();
		
	}
	
	/**
	 * Runs four checks in order: connection, required name and phone, old password, then
	 * confirmation. The first check that fails ends the run, and the service is called only when
	 * all of them pass.
	 */
	public class save_account implements Runnable {
	    public void run() {
	    	// Parameters go in this order: user id, new password, name, phone, email, two empty
	    	// strings, language code.
	    	List<String> cmd_param=new ArrayList<String>();
	    	cmd_param.add(user_id_login);
	    	// The new password may be empty when it is not being changed.
	    	cmd_param.add(ePassBaru.getText().toString().trim());
	    	cmd_param.add(eNama.getText().toString().trim());
	    	cmd_param.add(ehp.getText().toString().trim());
	    	cmd_param.add(eEmail.getText().toString().trim());
	    	cmd_param.add("");
	    	cmd_param.add("");
	    	cmd_param.add(bahasa);
	    	if (!is_NetworkAvailable()) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						
						
					}
				});
				bar_module.dismiss();
				MsgBoxLocal("Info",LANG.no_connection);
			}else if(eNama.getText().toString().trim().equals("")||ehp.getText().toString().trim().equals("")){
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						
						
					}
				});
				bar_module.dismiss();
				MsgBoxLocal("Info","Name and Phone is required");
			}else if((!ePassLama.getText().toString().trim().equals("")||!ePassBaru.getText().toString().trim().equals(""))&&!pass_kurir.equals(ePassLama.getText().toString().trim())){
				runOnUiThread(new Runnable() {
	                public void run() {
	                	bar_module.dismiss();
                		Toast.makeText(getApplicationContext(), LANG.salah_pwd_lama, Toast.LENGTH_LONG).show();
	                	ePassLama.requestFocus();
	                }
	            });
			}else if((!ePassLama.getText().toString().trim().equals("")||!ePassBaru.getText().toString().trim().equals(""))&&!ePassBaru.getText().toString().trim().equals(ePassConfirm.getText().toString().trim())){
				runOnUiThread(new Runnable() {
	                public void run() {
	                	bar_module.dismiss();
                		Toast.makeText(getApplicationContext(), LANG.salah_pwd_confirm, Toast.LENGTH_LONG).show();
	                	ePassBaru.requestFocus();
	                }
	            });
			}else{
		    	// The call blocks this worker thread until the service replies.
		    	final String hasil = post_siera_service("save_akun",cmd_param);
		    	// Only the exact reply "sukses" updates the shared fields, and a blank new
		    	// password leaves pass_kurir unchanged. Any other reply is still shown and the
		    	// screen still closes.
		    	if(hasil.equals("sukses")){
		    		nama_kurir=eNama.getText().toString().trim();
			    	nohp_kurir=ehp.getText().toString().trim();
			    	email_kurir=eEmail.getText().toString().trim();
			    	if(!ePassBaru.getText().toString().trim().equals("")) pass_kurir=ePassBaru.getText().toString().trim();
		    	}
	            runOnUiThread(new Runnable() {
	                public void run() {
	                	bar_module.dismiss();
	                	// The toast shows the raw service reply.
	                	try_toast(getApplicationContext(),hasil,Toast.LENGTH_LONG);
	                	ePassLama.setText("");
	                	ePassBaru.setText("");
	                	ePassConfirm.setText("");
	                	finish();
	                }
	            });
			}
		}
		
		/**
		 * Stores the title and text in the activity's fields, then posts alert_box on
		 * mHandler_module to show them. Nothing happens when form_sender equals "module".
		 */
		public void MsgBoxLocal(String judul_module,String isi_msg_module){
			if (!form_sender.equals("module")){
				PengaturanAkun.this.judul_module=judul_module;
				PengaturanAkun.this.isi_msg_module=isi_msg_module;
	        	mHandler_module.post(new alert_box());
		    }}}
}
