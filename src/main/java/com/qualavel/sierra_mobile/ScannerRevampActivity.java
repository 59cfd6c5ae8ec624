/*
 * Launches the ZXing barcode scanner as soon as the screen is created and hands the decoded text
 * back to whoever started this activity. onCreate configures and starts the scan. onActivityResult
 * turns a successful scan into result code 101, with the text under "string_barcode", and then
 * closes.
 */
package com.qualavel.sierra_mobile;

import android.content.Intent;
import android.os.Bundle;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

public class ScannerRevampActivity extends Module{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scanner);

		IntentIntegrator scanIntegrator = new IntentIntegrator(this);
		scanIntegrator.setPrompt("Scan a barcode");
		scanIntegrator.setBeepEnabled(false);
		// include the barcode image in the result
		scanIntegrator.setBarcodeImageEnabled(true);
		scanIntegrator.setOrientationLocked(true);
		scanIntegrator.initiateScan();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
		// parseActivityResult returns null for results that did not come from the scanner, and
		// those go to the superclass. A scan with null contents, such as a cancelled one, leaves
		// this activity open with no result set.
		if (scanningResult != null) {
			if(scanningResult.getContents() != null){
				Intent i = new Intent(ScannerRevampActivity.this,CollectAWBActivity.class);
				i.putExtra("string_barcode",scanningResult.getContents());
				setResult(101, i);
				finish();
			}
		}  
		else{
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	
}
