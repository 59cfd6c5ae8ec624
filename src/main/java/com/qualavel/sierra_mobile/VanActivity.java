/*
 * Lets the user pick a tracking status and enter a comment. It then stores both in the shared
 * temp_tracking_status and temp_Comment fields and opens CollectAWBActivity, passing a 209 result
 * from that screen back to its own caller.
 */
package com.qualavel.sierra_mobile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

public class VanActivity extends Module {
	Button Btclose_menu_tracking_update,Btsave_menu_tracking_update;
	Spinner Tracking_status_menu_tracking_update;
	EditText EComment_menu_tracking_update;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_van);
		
		Tracking_status_menu_tracking_update=(Spinner)findViewById(R.id.tracking_status_menu_tracking_update); 
		EComment_menu_tracking_update=(EditText)findViewById(R.id.eComment_menu_tracking_update); 

		Btclose_menu_tracking_update=(Button)findViewById(R.id.btclose_menu_tracking_update);
		Btsave_menu_tracking_update=(Button)findViewById(R.id.btsave_menu_tracking_update);
		
		// The spinner adapter is built from a query for 'ANBA' with the fixed list from
		// default_jenis as the other argument.
		final ArrayAdapter<String> adapter_buat_jenis= get_dataadapter("SELECT tracking_status_id FROM t_tracking_status WHERE tracking_status_id='ANBA'", "tracking_status_id", default_jenis(), "spinner");
		Tracking_status_menu_tracking_update.setAdapter(adapter_buat_jenis);
	}
	
	/**
	 * Only 209 is passed back, with the child's data, and it closes this screen; other codes keep
	 * it open.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode==209)
        {
        	setResult(209,data);
        	finish();
        }
	}

	public void back(View v)
	{
		finish();
	}
	
	/**
	 * A fixed four-entry status list in the order ANBA, CIP, HOS, VOR.
	 */
	public List<String> default_jenis() {
		List<String> combobox_buat = new ArrayList<String>();
		combobox_buat.clear();
		combobox_buat.add("ANBA");
		combobox_buat.add("CIP");
		combobox_buat.add("HOS");
		combobox_buat.add("VOR");
		
		return combobox_buat;
	}
	
	/**
	 * The status and comment are written to the shared fields before CollectAWBActivity starts,
	 * with request code 201.
	 */
	public void buka_awb(View v) {
		String temp_buat_comment=EComment_menu_tracking_update.getText().toString();
		temp_tracking_status=Tracking_status_menu_tracking_update.getSelectedItem().toString();
		temp_Comment=temp_buat_comment;
		
		Intent i = new Intent(VanActivity.this,CollectAWBActivity.class);
        startActivityForResult(i, 201);
	}
}
