/*
 * Lets the user pick the app language. Each of the two buttons asks for confirmation; on yes it
 * sets the shared bahasa code to "IND" or "EN", passes that code to LANG.set_language and closes
 * the screen. The prompt for Indonesian is in English, and the prompt for English is in
 * Indonesian.
 */
package com.qualavel.sierra_mobile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class PengaturanBahasa extends Module{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pengaturan_bahasa);
		set_tulisan();
	}
	
	private void set_tulisan(){
		TextView tt=(TextView)findViewById(R.id.mid_part);
		tt.setText(LANG.judul_pengaturan_bahasa);
	}
	
	public void back(View v){
		finish();
	}
	
	public void set_indo(View v){
		AlertDialog.Builder builder = new AlertDialog.Builder(PengaturanBahasa.this);
		builder.setTitle("Change Language");
		builder.setMessage("Change Language to Indonesian ?");
		AlertDialog dialog = builder.create();
		dialog.getWindow().getAttributes().windowAnimations = R.style.MenuLeft;
		// The first button applies the change. bahasa is set first, so the code passed to
		// set_language and the one save_account later sends are the same.
		dialog.setButton("Yes", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	        	// This value becomes the last parameter that account saving sends to the service.
	        	bahasa="IND";
		        LANG.set_language(bahasa);
		        finish();
	        }
	    });
		// AlertDialog buttons close the dialog themselves, so the empty handler just closes the
		// prompt with nothing changed.
		dialog.setButton2("No", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
           }
       });
		dialog.show();
	}
	
	public void set_english(View v){
		AlertDialog.Builder builder = new AlertDialog.Builder(PengaturanBahasa.this);
		builder.setTitle("Ubah Bahasa");
		builder.setMessage("Ubah Bahasa ke Bahasa Inggris ?");
		AlertDialog dialog = builder.create();
		dialog.getWindow().getAttributes().windowAnimations = R.style.MenuLeft;
		dialog.setButton("Ya", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	        	// Sets the same shared code as set_indo, using the value "EN".
	        	bahasa="EN";
	        	LANG.set_language(bahasa);
	        	finish();
	        }
	    });
		dialog.setButton2("Tidak", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
           }
       });
		dialog.show();
	}
}
