/*
 * Shows the FAQ layout, and its back handler closes the screen.
 */
package com.qualavel.sierra_mobile;

import android.os.Bundle;
import android.view.View;

public class FAQ extends Module {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_faq);
		
		set_tulisan();
	}

	public void back(View view){
		finish();
	}

	private void set_tulisan(){
	}
}
