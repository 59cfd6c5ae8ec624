/*
 * Shows two tabs, "Harian" and "Bulanan", each hosting its own activity, PendapatanHarian and
 * PendapatanBulanan, and opens on the first. Each tab's indicator is a custom view built by
 * getTabIndicator from a layout with an image and a caption.
 */
package com.qualavel.sierra_mobile;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

public class Pendapatan extends TabActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pendapatan);		
		
		TabHost tab = getTabHost();
		TabHost.TabSpec tab1 = tab.newTabSpec("Harian");
        tab1.setIndicator(getTabIndicator(tab.getContext(), "Harian",0));
        tab1.setContent(new Intent(this, PendapatanHarian.class));
        TabHost.TabSpec tab2 = tab.newTabSpec("Bulanan");
        tab2.setIndicator(getTabIndicator(tab.getContext(), "Bulanan",0));
        tab2.setContent(new Intent(this, PendapatanBulanan.class));        
        // Any exception while adding the tabs or selecting the first one is logged instead of
        // closing the activity.
        try{
        	tab.addTab(tab1);        
        	tab.addTab(tab2);      	
        	tab.setCurrentTab(0);
        }catch (Exception e) {
        	Log.e("ERROR LOH",Log.getStackTraceString(e));
		}
	}	
	
	 /**
	  * Inflated with a null parent, so the root layout parameters of the tab layout are not
	  * applied. The title is set on the caption view and the icon id on the image view.
	  */
	 private View getTabIndicator(Context context, String title, int icon) {
	        View view = LayoutInflater.from(context).inflate(R.layout.tab_layout_pendapatan, null);
	        ImageView iv = (ImageView) view.findViewById(R.id.image_tab);
	        iv.setImageResource(icon);
	        TextView tv = (TextView) view.findViewById(R.id.caption_tab);
	        tv.setText(title);
	        return view;
	    }	 	
	
	public void back(View v){
		finish();		
	}
}
