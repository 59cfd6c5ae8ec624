/*
 * Menu screen for the time card with two buttons, both started with request code 0. One opens the
 * work screen after setting the inherited menu_activity_caller to "normal", and the other opens
 * the history screen.
 */
package com.qualavel.sierra_mobile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class TimeCardMenuActivity extends Module{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_time_card_menu);
	}
	public void activity_work_click(View v){
		menu_activity_caller = "normal";
		Intent i = new Intent(TimeCardMenuActivity.this,TimeCardWorkActivity.class);
    	startActivityForResult(i, 0);
	}
	public void history_click(View v){
    	Intent i = new Intent(TimeCardMenuActivity.this,TimeCardHistoryActivity.class);
    	startActivityForResult(i, 0);
	}
	public void back(View v){
		finish();
	}
}
