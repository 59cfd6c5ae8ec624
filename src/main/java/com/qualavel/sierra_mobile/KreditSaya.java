/*
 * Shows the credit screen and takes its title, both button labels and the balance caption from
 * LANG, so they follow the language that was last set there.
 */
package com.qualavel.sierra_mobile;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class KreditSaya extends Module{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kredit_saya);
		set_tulisan();
		
		
		
	}
	/**
	 * Reads LANG only at creation, so a later language change shows only after the screen is
	 * opened again.
	 */
	private void set_tulisan() {
		((TextView) findViewById(R.id.mid_part)).setText(LANG.judul_kredit_saya);
		((Button) findViewById(R.id.bttarik)).setText(LANG.tarik_button);
		((Button) findViewById(R.id.btsetor)).setText(LANG.setor_button);
		((TextView) findViewById(R.id.txtsisasaldo)).setText(LANG.sisa_saldo);
		
	}
	public void refresh_kredit (View v){
		
	}
	public void kredit_tarik (View v){
		
	}
	public void kredit_setor (View v){
		
	}
	public void back (View v){
		finish();
	}
}
