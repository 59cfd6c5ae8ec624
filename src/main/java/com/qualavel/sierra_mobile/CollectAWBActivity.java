/*
 * Collects a list of AWB numbers, typed or scanned into one input, then returns them joined by
 * pipes. Enter, the OK button and scan results all go through add_to_list, which cleans the text
 * and stores it in the awb field. CekAwb then shows a spinner and runs Checkawb on a new thread.
 * That thread checks the network and, back on the UI thread, puts new numbers at the top of the
 * list or rejects duplicates. Tapping a row asks before removing it, and Simpan writes the joined
 * list to awb_dr_temp before finishing with result code 209.
 */
package com.qualavel.sierra_mobile;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;
import java.util.List;

public class CollectAWBActivity extends Module {   
	
	/**
	 * Starts hidden and is shown once an entry is submitted or scanned.
	 */
	Button btnSasve;
	/**
	 * Latest cleaned input; add_to_list writes it on the UI thread and the Checkawb thread reads
	 * it.
	 */
	String awb;
	   
	/**
	 * Source tag passed to add_to_list; Checkawb reports a duplicate only when this is "textbox".
	 */
	String Asalsumber;
	List<String> array_awb = new ArrayList<String>();
	ArrayAdapter<String> data_awb;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collect_awb);
	
		// A fresh backing list for the adapter below, which wraps this same instance, so later
		// changes go through data_awb.
		array_awb = new ArrayList<String>();
		
		data_awb = new ArrayAdapter<String>(CollectAWBActivity.this,
				R.layout.custom_text, array_awb);
				        
        final EditText eawb= (EditText) findViewById(R.id.eawb);
        btnSasve = (Button) findViewById(R.id.btsave);
        ListView cbawbList = (ListView) findViewById(R.id.awbList);
        
        btnSasve.setVisibility(View.GONE);
        
		  // A long press opens the barcode scanner; returning false leaves the long click
		  // unconsumed.
		  eawb.setOnLongClickListener(new View.OnLongClickListener() {
              @Override
              public boolean onLongClick(View view) {
                  view.requestFocus();
                  scanRevamp();
                  return false;
              }
          });
        // Focus-down points back at the same field, so the cursor stays in it between entries.
        eawb.setNextFocusDownId(R.id.eawb);
        eawb.setOnKeyListener(new EditText.OnKeyListener(){
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // Only the key-down of Enter submits, so one press adds once; other keys fall
                // through to normal editing.
                if(event.getAction() == KeyEvent.ACTION_DOWN)
                {
                    switch(keyCode)
                    {
                        case KeyEvent.KEYCODE_ENTER:
                            add_to_list("textbox");
                            // setting tujuan focus
                            v.requestFocus();
                            return true;
                        default:
                            break;
                    }
                }
                return false;
            }
        });

        cbawbList.setAdapter(data_awb);
        cbawbList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View itemView, int pos,long id) {
				
				// ask delete
				AskDeleteAWB(pos);
						
			}
		});

	}
	
	/**
	 * After confirmation the row is removed by its value, not its index. Setting the adapter again
	 * refreshes the list, and the count label is recomputed from the adapter.
	 */
	public void AskDeleteAWB(final int pos){
       		
       		new AlertDialog.Builder(CollectAWBActivity.this)
    	    .setTitle("konfirmasi")
    	    .setMessage("hapus awb "+data_awb.getItem(pos)+" ?" )
    	    .setIcon(android.R.drawable.ic_dialog_alert)
    	    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
    	        public void onClick(DialogInterface dialog, int whichButton) {
    	        		
    	        	data_awb.remove(data_awb.getItem(pos));	    	         
    	    		ListView cbawbList = (ListView) findViewById(R.id.awbList);
    	    		cbawbList.setAdapter(data_awb);
    	    		
					TextView lbCount = (TextView)findViewById(R.id.lbCount);
					lbCount.setText(String.valueOf(data_awb.getCount()));
					 	    	        	
    	        }})
    	     .setNegativeButton("No", null).show();
       	
       }
	
	public void btnok(View view) {
		add_to_list("textbox");
	}
	
	public void add_to_list(String sumber) {
			
		EditText eawb= (EditText) findViewById(R.id.eawb);
		
		Asalsumber =sumber;

		// All whitespace, including inner spaces, is removed and written back, so " 12 34 "
		// becomes "1234".
		eawb.setText(eawb.getText().toString().replaceAll("\\s+",""));
		int jmlawb= eawb.getText().toString().length();
		awb = eawb.getText().toString();
		
		// Empty input only shows a warning; otherwise the check runs and the save button appears.
		if(awb.trim().isEmpty()){
			 Toast.makeText(getApplicationContext(), "Input tidak boleh kosong!", Toast.LENGTH_LONG).show();
			 eawb.setText("");
		} else {
			CekAwb();
			btnSasve.setVisibility(View.VISIBLE);
		}
		
	}

	public void keluar(View view) {
		finish();
	}
	
	/**
	 * Prepending each item reverses the adapter order. With rows [B, A], the loop builds "|B" and
	 * then "|A|B", and cutting the leading pipe gives "A|B". Because new entries go to the top,
	 * this restores entry order. The result intent carries no extras.
	 */
	public void Simpan(View view) {
		 awb_dr_temp="";
		 String ls_cb="";
	        for(int i=0;i<data_awb.getCount();i++){        	
	        	String item= data_awb.getItem(i);
	        	ls_cb= "|"+item+ls_cb;
	        }	        
	 
	    	if(ls_cb.startsWith("|")) {
	    		awb_dr_temp =ls_cb.substring(1);
	    	} else { 
	    		awb_dr_temp =ls_cb;
	    	}
    		setResult(209,new Intent()); 
    		finish();
	}
		
	/**
	 * Shows a modal spinner that outside taps cannot close, then runs the check on a new thread.
	 */
	public void CekAwb() {
		Animation rotation = AnimationUtils.loadAnimation(this, R.animator.rotate_refresh);
		rotation.setRepeatCount(Animation.INFINITE);

		bar_module = new ProgressDialog(this);
		bar_module.setCanceledOnTouchOutside(false);
		bar_module.setTitle("Refresh");
		bar_module.setMessage("Loading...");  
		bar_module.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		bar_module.show();

		Thread checkawb = new Thread(new Checkawb());
		checkawb.start();
	}
		
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
           IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
           String scanContent = null;
           String scanFormat = null;
           String formatted_awb="";
           // Request 102 reads the scan from the intent extras, adds it and calls scanbarcode with
           // code 102. A result that is not OK is ignored, without calling super.
           if (requestCode==102) {
                  if (resultCode == RESULT_OK) {
                        scanContent = intent.getStringExtra("SCAN_RESULT");
                        scanFormat = intent.getStringExtra("SCAN_RESULT_FORMAT");
                        formatted_awb=get_tracking_fedex(scanContent);
                        ((EditText)findViewById(R.id.eawb)).setText(formatted_awb);
                        add_to_list("textbox");
                        scanbarcode(null, 102);
                        btnSasve.setVisibility(View.VISIBLE);
                        return;
                  }
           }else if (scanningResult != null) {
                  // Null contents from IntentIntegrator mean the scan was cancelled. Otherwise the
                  // value is added and scanRevamp reopens the scanner for the next code.
                  if (scanningResult.getContents() == null) {
                        Toast.makeText(this, "Cancelled", Toast.LENGTH_SHORT).show();
                  } else {
                        formatted_awb=get_tracking_fedex(scanningResult.getContents());
                        Toast.makeText(this, "AWB : "+formatted_awb, Toast.LENGTH_SHORT).show();
                        ((EditText)findViewById(R.id.eawb)).setText(formatted_awb);
                        add_to_list("textbox");
                        scanRevamp();
                        btnSasve.setVisibility(View.VISIBLE);
                  }
           } else {
               // Results from neither request 102 nor IntentIntegrator go to the base class.
               super.onActivityResult(requestCode, resultCode, intent);
           }
    }
	
	/**
	 * Runs off the UI thread, so list and label updates are posted back with runOnUiThread.
	 */
	private class Checkawb implements Runnable {
		public void run() {			
						
				final ListView cbawbList = (ListView) findViewById(R.id.awbList);		
				final EditText eawb= (EditText) findViewById(R.id.eawb);				
				List<String> arr_result=new ArrayList<String>();
				arr_result.add(awb);
				
				// Without a network the spinner closes, a message is shown and the number is not
				// added.
				if (!is_NetworkAvailable()) {
					bar_module.dismiss();
					MsgBoxLocal("Info", LANG.no_connection);
					return;
				}
				
					// getPosition returns -1 when the value is absent, so a new number is inserted
					// at index 0 and the input is cleared. An existing number only triggers a
					// toast and clears the input, leaving the list unchanged.
					if(data_awb.getPosition(awb) == -1 ) {
						
						runOnUiThread(new Runnable() {
							public void run() {									
								
								bar_module.dismiss();
								data_awb.insert(awb,0);
								cbawbList.setAdapter(data_awb);
								eawb.setText("");
								TextView lbCount = (TextView)findViewById(R.id.lbCount);
								lbCount.setText(String.valueOf(data_awb.getCount()));
							}
						});
					} else {
						if(Asalsumber.equals("textbox")) {
							runOnUiThread(new Runnable() {
								public void run() {							
									
									bar_module.dismiss();		
									
									{													
										Toast.makeText(getApplicationContext(), "duplicate awb "+awb+"!", Toast.LENGTH_LONG).show();
										eawb.setText("");
									}
									TextView lbCount = (TextView)findViewById(R.id.lbCount);
									lbCount.setText(String.valueOf(data_awb.getCount()));
								}
							});
						}
					}
		}
	}
	
	/**
	 * Stores the title and text in shared fields and posts alert_box to mHandler_module, but only
	 * when form_sender is not "module"; otherwise nothing is shown.
	 */
	public void MsgBoxLocal(String judul_msg,String isi_msg) {
		if (!form_sender.equals("module")) {
			judul_module=judul_msg;
			isi_msg_module=isi_msg;		
			mHandler_module.post(new alert_box());	
		}
		
	}
	/**
	 * Starts the IntentIntegrator scanner with no beep and a locked orientation; the result
	 * arrives in onActivityResult.
	 */
	private void scanRevamp()
    {
        IntentIntegrator scanner = new IntentIntegrator(CollectAWBActivity.this);
        scanner.setPrompt("Scan a barcode");
        scanner.setBeepEnabled(false);
        scanner.setBarcodeImageEnabled(true);
        scanner.setOrientationLocked(true);
        scanner.initiateScan();
    }
	
	
}
