/*
 * Shows the package rows of one pickup booking, loaded from t_list_pickup_detail by booking
 * number, and lets the user mark them as picked up by typing, scanning or long-pressing the search
 * field to scan a code. The static list arr_listDetailBooking is the shared state. onCreate fills
 * it, cari_di_list and isi_baru change it, and the inner adapter both draws and edits it. Each
 * change in memory is matched by an update, insert or delete on the same table. Row edits are
 * offered only while status_pickup is "progress".
 */
package com.qualavel.sierra_mobile;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.ViewfinderView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class InformasiPickupDetail extends Module implements DecoratedBarcodeView.TorchListener {
	private EditText edcari;
	private CaptureManager capture;
	private DecoratedBarcodeView barcodeScannerView;
	private ViewfinderView viewfinderView;
	private Button switchFlashlightButton;
	boolean onoff = false;
	Button btnscanner;
	View vx; private LinearLayout layout_atas2; private Button btnlistpaket;
	/**
	 * Filled from intent extras in onCreate; the empty defaults let the equals checks on
	 * status_pickup and pup_type run when the activity starts without extras.
	 */
	String recipient_name = "", pup_type = "", pay_type = "" , status_pickup = "";
	private adapter_listDetailBooking adapterlistDetailBooking;
	/**
	 * Static, so it outlives any one activity instance; onCreate clears it before loading so only
	 * the current booking's rows remain. Every row map uses the keys awb, package_id, biaya, pcs,
	 * pup_status, additional, cop_amount, cutoff_time and no_package, all as strings.
	 */
	static ArrayList<HashMap<String , String>> arr_listDetailBooking = new ArrayList<HashMap<String , String>>();
	
	/**
	 * Reports whether the device declares the camera flash feature; nothing is changed.
	 */
	private boolean hasFlash() {
		return getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
	}

	@Override public void onTorchOn() { }
	@Override public void onTorchOff() { }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 102 is the request code this class passes to scanbarcode from both the long-press and
		// scanner_onoff. A successful result goes into the search field and is looked up exactly
		// as a typed code would be.
		if (requestCode == 102)  {
			if (resultCode == RESULT_OK) {
				String contents = data.getStringExtra("SCAN_RESULT");
				String format = data.getStringExtra("SCAN_RESULT_FORMAT");
				edcari.setText(contents);
				cari_di_list(edcari.getText().toString().trim());
			}
		}
	}

	/**
	 * Reused by onCreate and cari_di_list, each of which closes it before returning.
	 */
	Cursor cur_main;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_informasi_pickup_detail);
		// Extras are read on every creation, also when the activity is recreated from saved state.
		Bundle extras = getIntent().getExtras();
		if(extras != null){
			booking_no = extras.getString("BOOKING_CODE"); 
			recipient_name = extras.getString("recipient_name"); 
			pup_type = extras.getString("pup_type");
			pay_type = extras.getString("pay_type");
			status_pickup = extras.getString("status_pickup");
		}
		
		barcodeScannerView =  findViewById(R.id.zxing_barcode_scanner);
		barcodeScannerView.setTorchListener(this);
		viewfinderView =  findViewById(R.id.zxing_viewfinder_view);
		hasFlash();
		
		((TextView) findViewById(R.id.lbbookingno)).setText(booking_no);
		((TextView) findViewById(R.id.lbnama)).setText(recipient_name);
		
		btnscanner =  (Button) findViewById(R.id.btnscanner);
		edcari = (EditText) findViewById(R.id.edcari);
		// Pointing the next-focus target at the field itself keeps focus there after Enter, so the
		// next code can be entered at once.
		edcari.setNextFocusDownId(R.id.edcari);
	    edcari.setOnKeyListener(new View.OnKeyListener()
	    {
	        @Override
	        public boolean onKey(View v, int keyCode, KeyEvent event) 
	        {
	            // Only the key-down half of Enter triggers a search, so one press searches once.
	            // Returning true consumes the key, so no newline reaches the field.
	            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) 
	            {
	            	cari_di_list(edcari.getText().toString().trim());
	                v.requestFocus();
	                return true;
	            }
	            return false;
	        }
	
	    });
	    edcari.setOnLongClickListener(new View.OnLongClickListener() {
	        @Override
	        public boolean onLongClick(View v)
	        {
	        	v.requestFocus();
	        	scanbarcode(v, 102);
	            // Returning false leaves the long-click unconsumed after the scan is started.
	            return false;
	        }
	    });
		layout_atas2 = (LinearLayout)  findViewById(R.id.layout_atas2);
		// The layout_atas2 area stays visible only when status_pickup is exactly "progress".
		if(! status_pickup.equals("progress")){
			layout_atas2.setVisibility(View.GONE);
		}
		btnlistpaket = (Button) findViewById(R.id.btnlistpaket);
		btnlistpaket.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
            	cari_di_list(edcari.getText().toString().trim());
			}
		});
		
		// Rows are loaded for this booking only, in the order the query returns them.
		cur_main = db.rawQuery("SELECT * FROM t_list_pickup_detail where pup_booking_no=?", new String[]{String.valueOf(booking_no)});
		arr_listDetailBooking.clear();
		NumberFormat formatter = NumberFormat.getInstance(Locale.US);
    	formatter.setMaximumFractionDigits(2);
    	formatter.setGroupingUsed(false);
		if (cur_main.getCount() > 0) {
			while (cur_main.moveToNext()) {
				HashMap<String , String> data = new HashMap<String , String>();
				data.put("awb" ,			cur_main.getString(cur_main.getColumnIndex("awb")));
				data.put("package_id" , 	cur_main.getString(cur_main.getColumnIndex("package_id")));
				// The formatter keeps at most 2 fraction digits, with a dot and no grouping whatever
				// the locale, so 12500.0 is stored as "12500" and 12500.05 as "12500.05".
				data.put("biaya" , 			formatter.format(cur_main.getDouble(cur_main.getColumnIndex("biaya"))));
				data.put("pcs" , 			cur_main.getString(cur_main.getColumnIndex("pcs")));
				data.put("pup_status" , 	cur_main.getString(cur_main.getColumnIndex("pup_status")));
				data.put("additional" , 	cur_main.getString(cur_main.getColumnIndex("additional")));
				data.put("cop_amount" , 	cur_main.getString(cur_main.getColumnIndex("cop_amount")));
				data.put("cutoff_time" , 	cur_main.getString(cur_main.getColumnIndex("cutoff_time")));
				data.put("no_package" , 	cur_main.getString(cur_main.getColumnIndex("no_package")));
				arr_listDetailBooking.add(data);
			}
		}
		cur_main.close();
		
		ListView listData = (ListView) findViewById(R.id.listDetail);
		// The adapter receives the same list object, not a copy, so every edit through either name
		// must be followed by notifyDataSetChanged to redraw.
		this.adapterlistDetailBooking = new adapter_listDetailBooking(this,   arr_listDetailBooking);
		listData.setAdapter(adapterlistDetailBooking);
	}
	
	/**
	 * Takes a scanned or typed code and compares it with both awb and package_id. Empty input does
	 * nothing.
	 */
	private void cari_di_list(String billing){
		if (! billing.equals("")) {//awb/package_id
			// The loop does not break, so idx_ketemu ends at the last row whose awb or package_id matches,
			// or stays -1 when none does.
			int idx_ketemu = -1;
			for (int i = 0; i < arr_listDetailBooking.size(); i++) {
				if(billing.equals(arr_listDetailBooking.get(i).get("awb")) ||
						billing.equals(arr_listDetailBooking.get(i).get("package_id")) ){
					idx_ketemu = i;
				}
			}
			
			String awb = "" , package_id ="" , no_package =""; 
			String booking_code_dari_found = booking_no;
			// This lookup searches the whole table rather than only this booking, and takes
			// pup_booking_no from the first row that matches.
			cur_main = db.rawQuery("SELECT * FROM t_list_pickup_detail where awb=? or package_id = ?", new String[]{billing, billing});
			if (cur_main.getCount() > 0) {
				if (cur_main.moveToNext()) {
					booking_code_dari_found = 	cur_main.getString(cur_main.getColumnIndex("pup_booking_no"));
				}
			}
			cur_main.close();
			
			// Only a match that is still "unpickup" gets marked. A code whose row is already pup
			// is left as it is; only an unknown code takes the add path.
			if(idx_ketemu >= 0 && arr_listDetailBooking.get(idx_ketemu).get("pup_status").equals("unpickup")){
				HashMap<String, String> data = new HashMap<>();
				awb = arr_listDetailBooking.get(idx_ketemu).get("awb"); 
				package_id = arr_listDetailBooking.get(idx_ketemu).get("package_id");
				no_package = arr_listDetailBooking.get(idx_ketemu).get("no_package"); 
				
				data.put("awb", awb); 
				data.put("package_id", package_id); 
				data.put("biaya", arr_listDetailBooking.get(idx_ketemu).get("biaya")); 
				data.put("pcs", arr_listDetailBooking.get(idx_ketemu).get("pcs")); 
				data.put("pup_status", "pup"); 
				data.put("additional", arr_listDetailBooking.get(idx_ketemu).get("additional")); 
				data.put("cop_amount", arr_listDetailBooking.get(idx_ketemu).get("cop_amount")); 
				data.put("cutoff_time", arr_listDetailBooking.get(idx_ketemu).get("cutoff_time")); 
				data.put("no_package", no_package); 
				
				// Removing first and then inserting at 0 moves the row to the top. For example, a
				// match at index 3 leaves index 3, and rows 0 to 2 shift down to 1 to 3.
				arr_listDetailBooking.remove(idx_ketemu);
				arr_listDetailBooking.add(0, data);
				adapterlistDetailBooking.notifyDataSetChanged();
				// The row is matched on booking, awb, no_package and package_id together, all
				// copied from the in-memory row, so memory and table must agree on those four
				// values.
				String sqduk = " update t_list_pickup_detail  set pup_status = '"+"pup"+"' where pup_booking_no = ?" +
					" and awb = ?" +
					" and no_package = ? and package_id = ?";
				db.execSQL(sqduk, new Object[]{booking_no, awb, no_package, package_id});
			}else if(idx_ketemu < 0){
				// With pup_type "wawb", an unknown code is added only after the user confirms in
				// the dialog. For any other type it is added at once.
				if(pup_type.equals("wawb")){
					final Dialog dialogcust = new Dialog(InformasiPickupDetail.this);
					dialogcust.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialogcust.setContentView(R.layout.layout_dialog_detail_paket);
					dialogcust.getWindow().setLayout(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
					dialogcust.getWindow().getAttributes().windowAnimations = R.style.MenuLeft;
					dialogcust.setCancelable(true);
					dialogcust.setCanceledOnTouchOutside(true);
					TextView judul_pesan = (TextView) dialogcust.findViewById(R.id.judul_pesan);
					TextView txt_msg = (TextView) dialogcust.findViewById(R.id.txt_msg);
					judul_pesan.setText(billing + " tidak ada di list");
					txt_msg.setText("Tambahkan ke list ?");
					((Button) dialogcust.findViewById(R.id.btambah)).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							dialogcust.dismiss();
							isi_baru();
						}
					});
					((Button) dialogcust.findViewById(R.id.bbatal)).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							dialogcust.dismiss();
							// Cancelling drops the code and empties the field for the next entry.
							edcari.setText("");
						}
					});
					dialogcust.show();
				}else{
					isi_baru();
				}
			}
		}
	}
	
	// Puts the entered code into the first row without an awb, or appends it as a new additional row
	private void isi_baru(){
		String awb = "" , package_id ="" ,  biaya = "0" ,  pcs="" ,  pup_status = "" ,  additional = "" ,  cop_amount ="0",  cutoff_time ="" ,  no_package ="";
		HashMap<String , String> data = new HashMap<String , String>();
		// With an empty list, a placeholder row (awb empty, no_package "1") is added to memory and
		// table first. The search below then finds it at index 0, so the code fills that row
		// instead of appending one. The list ends with one row, no_package "1" and additional "N".
		if(arr_listDetailBooking.size() == 0){
			//auto add 
			awb = "";
			package_id	= "";
			biaya = "0";											
			pcs = "1";
			pup_status	= "pup";
			additional = "Y";
			cop_amount = "0";
			cutoff_time = "";
			no_package = "1";
			data.put("awb", awb); 
			data.put("package_id", package_id); 
			data.put("biaya", biaya); 
			data.put("pcs", pcs); 
			data.put("pup_status", pup_status); 
			data.put("additional", additional); 
			data.put("cop_amount",cop_amount); 
			data.put("cutoff_time", cutoff_time); 
			data.put("no_package", no_package); 
			arr_listDetailBooking.add(data); 
			String strSQL = "insert into t_list_pickup_detail(pup_booking_no , awb , package_id , biaya , weight , pcs , pup_status , additional , cop_amount , no_package , cutoff_time ) values (?,'','','0','1','1','pup','Y','0','1','');";
			db.execSQL(strSQL, new Object[]{booking_no});
		}
		
		boolean udah_ada = false ;
		int idx_kosong = 0;
		// If the first row carries a cop_amount other than "" or "0", an appended row inherits it
		// as both biaya and cop_amount. For example, "50000" gives biaya "50000" and cop_amount
		// "50000". These values are used only on the append path.
		if(! arr_listDetailBooking.get(0).get("cop_amount").equals("") && ! arr_listDetailBooking.get(0).get("cop_amount").equals("0")){
			biaya = arr_listDetailBooking.get(0).get("cop_amount") ;
			cop_amount = arr_listDetailBooking.get(0).get("cop_amount");
		}
		
		String no_package_ketemu = "";
		// Stops at the first row whose awb is blank after trimming; that row's no_package picks
		// which table row the update touches.
		for (int i = 0; i < arr_listDetailBooking.size(); i++) {
			awb = arr_listDetailBooking.get(i).get("awb");
			package_id	= arr_listDetailBooking.get(i).get("package_id");
			if((awb+"").trim().equals("")){
				no_package_ketemu = arr_listDetailBooking.get(i).get("no_package").trim();
				udah_ada = true;
				idx_kosong = i;
				break;
			}
		}
		
		if(udah_ada){
			// Only awb and additional change; the row keeps its package_id, pup_status and cost.
			arr_listDetailBooking.get(idx_kosong).put("awb", edcari.getText().toString());
			arr_listDetailBooking.get(idx_kosong).put("additional", "N");
			// Matches on awb = '' and no_package within this booking, so every table row of this
			// booking with both values is filled with the same code.
			String strSQL = "update t_list_pickup_detail set awb = ? , additional = 'N'"+ 
	                		" where pup_booking_no = ? "+ 
							"and awb = '' "+ 
							"and no_package = ?";
			db.execSQL(strSQL, new Object[]{edcari.getText().toString(), booking_no, no_package_ketemu});
		}else{
			// Taken before the add, so a list of 4 rows gives the new row no_package "5".
			int no_baru = arr_listDetailBooking.size()+1;
			awb = edcari.getText().toString();
			// An appended row uses the entered code as both awb and package_id, so later searches
			// find it through either column.
			package_id	= edcari.getText().toString();
			pcs = "1";
			pup_status	= "pup";
			additional = "Y";
			cutoff_time = "";
			no_package = ""+no_baru;
			data.put("awb", awb); 		data.put("package_id", package_id);
			data.put("biaya", biaya); 	data.put("pcs", pcs);
			data.put("pup_status", pup_status); 	data.put("additional", additional);
			data.put("cop_amount", cop_amount); 	data.put("cutoff_time", cutoff_time);
			data.put("no_package", no_package);
			arr_listDetailBooking.add(data); 
			String strSQL = "insert into t_list_pickup_detail(pup_booking_no , awb , package_id , biaya , weight , pcs , pup_status , additional , cop_amount , no_package , cutoff_time ) values ("
			        + "?,"
			        + "?,"
			        + "?,"
			        + "?,"
			        + "'1',"
			        + "?,"
			        + "?,"
			        + "?,"
			        + "?,"
			        + "?,"
			        + "'');";
			db.execSQL(strSQL, new Object[]{booking_no, awb, package_id, biaya, pcs, pup_status, additional, cop_amount, no_package});
		}
		// Redraws after either path and clears the field so the next code starts fresh.
		adapterlistDetailBooking.notifyDataSetChanged();
		edcari.setText("");
	}
	
	/**
	 * Starts a scan with the same request code 102 as the long-press, so onActivityResult handles
	 * both alike.
	 */
	public void scanner_onoff(View view)  {
		edcari.requestFocus();
		scanbarcode(edcari, 102);
	}
	
	@Override
	public void onBackPressed()  {
		super.onBackPressed();
	}
	
	public void back(View view) throws InterruptedException  {
		// Closes this screen. All edits have already been written to the table as they happened.
		finish();
	}
	
	/**
	 * Draws one row per map and attaches the row's edit actions. A new view is inflated on every
	 * call and convertView is never reused. Each listener captures the position it was built for.
	 */
	@SuppressLint("ViewHolder") public class adapter_listDetailBooking extends BaseAdapter {
	    private final Context context;
	    private final ArrayList<HashMap<String, String>> values;

	    public adapter_listDetailBooking(Context context, ArrayList<HashMap<String , String>> values) {
	        this.context = context;
	        this.values = values;
	    }

	    @Override public int getCount() {
	        return values.size();
	    }

	    @Override public Object getItem(int i) {
	        return values.get(i);
	    }

	    @Override public long getItemId(int i) {
	        return i;
	    }

	    @Override public View getView(final int position, View convertView, ViewGroup parent) {
	        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        View rowView = inflater.inflate(R.layout.row_detail_booking, parent, false);
	        LinearLayout row_atas = (LinearLayout) rowView.findViewById(R.id.row_atas);
	        // The row_atas part is shown only above the first row, as a header for the list.
	        if(position > 0){
	        	row_atas.setVisibility(View.GONE);
	        }
	        
	        LinearLayout laydata = (LinearLayout) rowView.findViewById(R.id.laydata);
	        laydata.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View view) {
						// Row clicks do nothing unless the pickup is in progress.
						if(status_pickup.equals("progress")){
						// Rows added on this screen (additional "Y") can be deleted, and for cash
						// payment also re-rated. Rows from the booking itself can only have their
						// awb cleared.
						if(values.get(position).get("additional").equals("Y")){
							CharSequence item[] ;
							if(pay_type.toLowerCase().equals("cash")){
								item = new CharSequence[] {"Delete Record" , "Update Rate"};
							}else{
								item = new CharSequence[] {"Delete Record"};
							}
							AlertDialog.Builder builder = new AlertDialog.Builder(InformasiPickupDetail.this);
							builder.setTitle("Pilih action").setIcon(R.drawable.ic_launcher)
							.setItems(item, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									if(item[which].equals("Delete Record")){
										// The delete is keyed on awb, package_id and no_package,
										// read from the row before it leaves the list.
										db.execSQL("delete from t_list_pickup_detail  where awb = ?" +
										" and package_id = ?" +
										" and no_package = ?",
										new Object[]{values.get(position).get("awb"), values.get(position).get("package_id"), values.get(position).get("no_package")});
										values.remove(position);
										adapterlistDetailBooking.notifyDataSetChanged();
									}else if(item[which].equals("Update Rate")){
										final EditText txtrate = new EditText(InformasiPickupDetail.this);
										LinearLayout lay = new LinearLayout(InformasiPickupDetail.this); 
										txtrate.setText(values.get(position).get("biaya"));
										LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
									        		ViewGroup.LayoutParams.MATCH_PARENT,
									        		ViewGroup.LayoutParams.WRAP_CONTENT);
									    // Converts 20 dp to pixels; at a display density of 2.0
									    // that is 40 px on each side.
									    params.leftMargin = (int) (20 * getResources().getDisplayMetrics().density);
									    params.rightMargin = (int) (20 * getResources().getDisplayMetrics().density);
									    txtrate.setLayoutParams(params);
									    lay.addView(txtrate);
										
										new AlertDialog.Builder(InformasiPickupDetail.this)
										.setTitle("Update Rate")
										.setMessage("Input updated rate")
										.setView(lay)
										.setPositiveButton("Update", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int whichButton) {
												String upd = txtrate.getText().toString();
												// A rate that is not a number is not stored; any
												// other is stored exactly as typed, both in the
												// list and in the table.
												try { Double.valueOf(upd); } catch (NumberFormatException e) { return; }
												// The list is changed before the table, but the
												// table's where clause reads only awb, no_package
												// and package_id, which this edit leaves alone.
												values.get(position).put("biaya" ,upd);
												String sqduk = " update t_list_pickup_detail  set biaya = ?" +
												" where pup_booking_no = ?" +
												" and awb = ?" +
												" and no_package = ?" +
												" and package_id = ?";
												db.execSQL(sqduk, new Object[]{upd, booking_no, values.get(position).get("awb"),
														values.get(position).get("no_package"), values.get(position).get("package_id")});
												adapterlistDetailBooking.notifyDataSetChanged();
											}
										})
										.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int whichButton) {
											}
										}).show();
									}
								}
							});
							builder.show();
							
						}else{
							CharSequence item[] = new CharSequence[] {"Clear AWB"};
							AlertDialog.Builder builder = new AlertDialog.Builder(InformasiPickupDetail.this);
							builder.setTitle("Pilih action").setIcon(R.drawable.ic_launcher).setItems(item, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									if(item[which].equals("Clear AWB")){
										// Clearing the awb makes this row the target for isi_baru,
										// which fills the first blank-awb row with the next
										// unknown code.
										String sqduk = " update t_list_pickup_detail  set awb = ''" +
										" where pup_booking_no = ?" +
										" and awb = ?" +
										" and no_package = ?" +
										" and package_id = ?";
										// The update runs before the map's awb is cleared, so the
										// where clause still matches the old awb; in the other
										// order it would look for awb = ''.
										db.execSQL(sqduk, new Object[]{booking_no, values.get(position).get("awb"),
												values.get(position).get("no_package"), values.get(position).get("package_id")});
										values.get(position).put("awb", "");
										adapterlistDetailBooking.notifyDataSetChanged();
									}
								}
							});
							builder.show();
						}
					}
					
				}
			});
	        
	        // Rows added on this screen use one background colour and rows from the booking
	        // another, so the two kinds can be told apart.
	        if(values.get(position).get("additional").equals("Y")){
	        	laydata.setBackgroundColor(getResources().getColor(R.color.biru_trans));
	        }else{
	        	laydata.setBackgroundColor(getResources().getColor(R.color.abu_abu));
	        }
	        
	        final CheckBox cekambil = (CheckBox) rowView.findViewById(R.id.cekambil);
	        // Any status other than "unpickup", including "pup", shows as checked.
	        cekambil.setChecked(values.get(position).get("pup_status").equals("unpickup") ? false :  true );
	        if(! status_pickup.equals("progress")){
				cekambil.setEnabled(false);
			}
	        cekambil.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// isChecked is read after the click has already toggled the box, so it is the
					// new state.
					if(cekambil.isChecked()){
						values.get(position).put("pup_status", "pup");
					}else{
						values.get(position).put("pup_status", "unpickup");
					}
					String sqduk = " update t_list_pickup_detail  set pup_status = ?" +
							" where pup_booking_no = ?" +
							" and awb = ?" +
							" and no_package = ?" +
							" and package_id = ?";
						// The new status is written to the map first, so the update reads it back
						// from there. The other key columns are unchanged.
						db.execSQL(sqduk, new Object[]{values.get(position).get("pup_status"), booking_no, values.get(position).get("awb"),
								values.get(position).get("no_package"), values.get(position).get("package_id")});
						adapterlistDetailBooking.notifyDataSetChanged();
				}
			});
	        
	        ((TextView) rowView.findViewById(R.id.lbno)).setText(""+(position+1));
	        ((TextView) rowView.findViewById(R.id.lbawb)).setText(values.get(position).get("awb"));
	        TextView lbpackageid = (TextView) rowView.findViewById(R.id.lbpackageid);
	        // The slash separator is shown only when both awb and package_id are present, so a row
	        // with only one of them shows no leading "/".
	        if(values.get(position).get("awb").equals("") || values.get(position).get("package_id").equals("")){
	        	lbpackageid.setText(values.get(position).get("package_id"));
	        }else{
	        	lbpackageid.setText("/ "+values.get(position).get("package_id"));
	        }
	        // Uses the default locale with grouping, unlike the US formatter in onCreate. In a US
	        // locale, 12500 is shown as "12,500".
	        NumberFormat formatter = NumberFormat.getInstance();
        	formatter.setMaximumFractionDigits(2);
        	
        	TextView lbbiaya = (TextView) rowView.findViewById(R.id.lbbiaya);
        	double cop = 0;
        	try{
        		// A null or non-numeric cop_amount throws here; the exception is caught and cop
        		// stays 0, so the row falls back to showing biaya.
        		cop = Double.valueOf(values.get(position).get("cop_amount"));
        	}catch(Exception e){
        	}
        	// A positive COP amount replaces the rate display. For example, cop_amount "50000"
        	// shows "COP / 50,000" in a US locale.
        	if(cop > 0){
        		lbbiaya.setText("COP / "+ formatter.format(cop) );
        	}else{
        		// biaya is parsed again for display. Update Rate stores only text that
        		// Double.valueOf accepts, and onCreate stores formatted numbers.
        		lbbiaya.setText("Rp. "+ formatter.format(Double.valueOf(values.get(position).get("biaya"))) );
        	}
	        return rowView;
	    }

	}
}
