/*
 * Runs the courier account screen: it shows id, name, join date, vehicle, plate and photo from
 * shared fields inherited from Module, and lets the user edit vehicle and plate, replace the
 * photo, or log out. Each save follows the same path: a UI handler fills fields, shows the
 * bar_module spinner and starts a Runnable on a new thread. That Runnable posts to the service,
 * updates the shared fields only when the reply is "sukses", and refreshes the UI through
 * runOnUiThread. The photo path is upload_foto, then onActivityResult, optionally performCrop and
 * back again, then scale, round and save_foto. set_tulisan must bind the views in onCreate before
 * onResume fills them.
 */
package com.qualavel.sierra_mobile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

public class AkunSaya extends Module {
		
	/**
	 * Request codes that tell onActivityResult whether a result came from the camera, the crop
	 * activity or the image picker.
	 */
	final int CAMERA_CAPTURE = 11;
    final int PIC_CROP = 22; 
	final int PICK_IMAGE = 33;
	/**
	 * Uri of the image handed to the crop activity; it is set just before each performCrop call.
	 */
	private Uri picUri;
    /**
     * Finished round photo passed from onActivityResult to the save_foto thread.
     */
    private Bitmap vphoto;
    
    ImageView kurir_photo;
    TextView idkurir, nama, tglgabung, kendaraan, nopol;
    
    /**
     * Values typed in the edit dialog, read later by the save_account thread.
     */
    String vkendaraan, vnopol;
    /**
     * Kept as a field so that the save thread's UI callback can close the dialog.
     */
    Dialog dialogakun;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_akun_saya);
		
		set_tulisan();
		
	}
	
	/**
	 * Sets the localized headings, binds the account views for onResume, and shows the stored
	 * photo.
	 */
	private void set_tulisan() {

		TextView txtjudul = (TextView) findViewById(R.id.mid_part);
		txtjudul.setText(LANG.judul_akun_saya);
							
		txtjudul = (TextView) findViewById(R.id.txtpengaturan);
		txtjudul.setText(LANG.judul_pengaturan_akun);
		
		txtjudul = (TextView) findViewById(R.id.txtpersyaratan);
		txtjudul.setText(LANG.judul_persyaratan);

        TextView txtlast_timer_executed = (TextView) findViewById(R.id.lblast_timer_executed);
        // The time of the last timer run is shown with a leading asterisk.
        txtlast_timer_executed.setText("*"+last_timer_executed);

		idkurir = (TextView) findViewById(R.id.idkurir);
		nama = (TextView) findViewById(R.id.nama);        		
		tglgabung = (TextView) findViewById(R.id.tglgabung);
		kendaraan = (TextView) findViewById(R.id.kendaraan);
		nopol = (TextView) findViewById(R.id.nopol);
		
		kurir_photo = (ImageView) findViewById(R.id.kurir_photo);

		// A blank foto_kurir means no stored photo, so decoding is skipped and the layout's
		// default image stays.
		if (!foto_kurir.trim().equals("")) {
			Bitmap decodedByte = decodeBase64(foto_kurir);
			kurir_photo.setImageBitmap(decodedByte);
		}
		
	}
	
	public void back(View v) {
		finish();
	}

	public void syarat_layanan(View v) {
		Intent intent = new Intent(this, PersyaratanLayanan.class);
		startActivity(intent);
	}

	/**
	 * Offers the camera (result code CAMERA_CAPTURE) or an image chooser (result code PICK_IMAGE);
	 * the chosen item is matched by its label text.
	 */
	public void upload_foto(View v) {

		final CharSequence[] items = { "Take Photo", "Choose from Library" };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Edit Photo");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				if (items[item].equals("Take Photo")) {
					try {						
						Intent captureIntent = new Intent(
								android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
						startActivityForResult(captureIntent, CAMERA_CAPTURE);
					} catch (ActivityNotFoundException anfe) {
						try_toast(getApplicationContext(),"Your device doesn't support capturing images!",Toast.LENGTH_LONG);
					}
				} else if (items[item].equals("Choose from Library")) {
					Intent intent = new Intent();
					intent.setType("image/*");
			        intent.setAction(Intent.ACTION_GET_CONTENT);

			        Intent galleryIntent = new Intent(Intent.ACTION_PICK,
			                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			        galleryIntent.setType("image/*");

			        // The chooser's main intent is GET_CONTENT, and the gallery PICK intent is
			        // added as an extra first option, so both kinds of source appear in one list.
			        Intent chooserIntent = Intent.createChooser(intent, "Select Image");
			        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { galleryIntent });

			        startActivityForResult(chooserIntent, PICK_IMAGE);

				}
			}
		});
		builder.show();

	}	
	
	public void atur_akun(View v) {
		Intent intent = new Intent(this, PengaturanAkun.class);
		startActivity(intent);
	}
	
	public void faq(View v) {
		Intent intent = new Intent(this, FAQ.class);
		startActivity(intent);
	}
	
	/**
	 * Opens a non-cancelable dialog prefilled with the current vehicle and plate, so only Cancel
	 * or Save can close it; Save copies the inputs into vkendaraan and vnopol and starts
	 * save_akun.
	 */
	public void editkendaraan(View v) {
		
		dialogakun = new Dialog(this);
		dialogakun.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogakun.setContentView(R.layout.layout_dialog_akun);
		dialogakun.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		dialogakun.getWindow().getAttributes().windowAnimations = R.style.MenuLeft;
		dialogakun.setCancelable(false);
		dialogakun.setCanceledOnTouchOutside(false);
		
		final EditText eKendaraan = (EditText) dialogakun.findViewById(R.id.eKendaraan);
		eKendaraan.setText(kendaraan_kurir);

		final EditText eNopol = (EditText) dialogakun.findViewById(R.id.eNopol);
		eNopol.setText(nopol_kurir);

		TextView judul_pesan = (TextView) dialogakun.findViewById(R.id.judul_pesan);
		judul_pesan.setText("Edit Kendaraan / No Polisi");

		Button bcancel = (Button) dialogakun.findViewById(R.id.bcancel);
		bcancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogakun.dismiss();
			}
		});

		Button bsave = (Button) dialogakun.findViewById(R.id.bsave);
		bsave.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				vkendaraan = eKendaraan.getText().toString();
				vnopol = eNopol.getText().toString();

				dialogakun.dismiss();

				save_akun();
				
				dialogakun.dismiss();
			}
		});

		dialogakun.show();

		
	}
	
	/**
	 * Shows the spinner and runs save_account on a new thread; that thread dismisses the spinner
	 * on every path.
	 */
	protected void save_akun() {

		bar_module = new ProgressDialog(this);
		bar_module.setCanceledOnTouchOutside(false);
		bar_module.setTitle("Saving Data");
		bar_module.setMessage("Please Wait...");
		bar_module.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		bar_module.show();

		Thread thdlogin= new Thread(new save_account());
		thdlogin.start();
			
	}
    
	/**
	 * Sends the edited vehicle and plate to the "save_akun" service call and mirrors them into the
	 * shared fields when the reply is "sukses".
	 */
	public class save_account implements Runnable {

		@Override
		public void run() {

			// The service reads these values by position: user id, four empty slots, vehicle,
			// plate, language.
			List<String> msg = new ArrayList<String>();
			msg.add(user_id_login);
			msg.add("");
			msg.add("");
			msg.add("");
			msg.add("");
			msg.add(vkendaraan);	
			msg.add(vnopol);	
			msg.add(bahasa);	

			// check for connection
			if (!is_NetworkAvailable()) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
					}
				});
				bar_module.dismiss();
				this.MsgBoxLocal("Info", LANG.no_connection);
				return;
			}
		
			// The request is rejected only when both fields are blank; for example "Motor" with an
			// empty plate is still sent.
			if (vkendaraan.trim().equals("") && vnopol.trim().equals("")) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
					}
				});
				bar_module.dismiss();
				this.MsgBoxLocal("Info", "Please fill data");
				return;
			}
			
			// Blocks this worker thread; the reply string is both the success flag and the toast
			// text.
			final String hasil = post_siera_service("save_akun", msg);

			// Only the exact reply "sukses" updates the shared values; any other reply leaves the
			// old values on screen after the refresh below.
			if (hasil.equals("sukses")) {
				kendaraan_kurir = vkendaraan;
				nopol_kurir = vnopol;
			}
			
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					bar_module.dismiss();
					try_toast(getApplicationContext(), hasil, Toast.LENGTH_LONG);
					dialogakun.dismiss();
					
					kendaraan.setText(kendaraan_kurir);
			        // The two leading spaces match the plate format used in onResume.
			        nopol.setText("  " + nopol_kurir);

				}
			});

			
		}

		/**
		 * Passes the title and message through the shared fields judul_module and isi_msg_module,
		 * then posts alert_box to mHandler_module, which shows the alert.
		 */
		public void MsgBoxLocal(String iJudul, String iPesan) {

			if (!form_sender.equals("module")) {
				// show the alert unless the sender is the module itself
				judul_module = iJudul;
				isi_msg_module = iPesan;

				mHandler_module.post(new alert_box());
			}

		}

	}

	/**
	 * Returns a copy of b clipped to an ellipse inscribed in its bounds; for the square 160x160
	 * input used here this is a circle of diameter 160 with transparent corners.
	 */
	private Bitmap getRoundedCroppedBitmap(Bitmap b) {
		// Bitmap of specified width and height
		int targetWidth = b.getWidth();
		int targetHeight = b.getHeight();
		Bitmap targetBitmap = Bitmap.createBitmap(b.getWidth(),b.getHeight(), Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(targetBitmap);
		
		// Creating path for round bitmap
		Paint paint = new Paint();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);

		RectF rect = new RectF(new Rect(0, 0, targetWidth, targetHeight));
		// Corner radii of half the width and height turn the rounded rectangle into an ellipse,
		// for example radii 80 and 80 for a 160x160 bitmap.
		canvas.drawRoundRect(rect, targetWidth / 2, targetHeight / 2, paint);

		//Create Paint for bitmap and set xfer mode to SRC_ATOP
		paint = new Paint();
		Xfermode SRC_ATOP = new PorterDuffXfermode(
		PorterDuff.Mode.SRC_ATOP);
		// SRC_ATOP draws source pixels only where the shape already has alpha, so everything
		// outside the circle stays transparent in the ARGB_8888 target.
		paint.setXfermode(SRC_ATOP );

		// Draw original bitmap on canvas
		canvas.drawBitmap(b, 0, 0, paint);
		return targetBitmap;
    }

	/**
	 * Shows the spinner and starts save_foto on a new thread, which dismisses the spinner when it
	 * finishes.
	 */
	private void save_photo_api() {
		//aleart box untuk saving process
		bar_module = new ProgressDialog(this);
    	bar_module.setCanceledOnTouchOutside(false);
		bar_module.setTitle("Saving Data");
		bar_module.setMessage("Please Wait...");
		bar_module.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		bar_module.show();
		Thread thdsave_foto = new Thread(new save_foto());
		thdsave_foto.start();
    }
	
	/**
	 * Only RESULT_OK results are handled. A camera result with a Uri goes to cropping. A crop
	 * result, or a camera result without a Uri, arrives as a "data" bitmap that is scaled,
	 * rounded, shown and uploaded. A picked image first asks whether to crop.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) { 
            // This check must stay before the next branch, which also matches CAMERA_CAPTURE and
            // handles the case where the camera returned no Uri.
            if (requestCode == CAMERA_CAPTURE && data.getData() != null) {
            	picUri = data.getData();
                performCrop();
            }
            // a camera that hands back no Uri gives its picture as "data", as the crop does
            else if(requestCode == PIC_CROP || requestCode == CAMERA_CAPTURE){ 
            	Bundle extras = data.getExtras(); 
        		Bitmap thePic = extras.getParcelable("data");
        		// Forces 160x160 whatever the source shape; the 256x256 crop output shrinks
        		// evenly, while a non-square camera thumbnail is stretched.
        		Bitmap crop_shapebitmap = Bitmap.createScaledBitmap(thePic, 160, 160, true);

        		Bitmap finalBitmap = getRoundedCroppedBitmap(crop_shapebitmap);
        		
        		kurir_photo.setImageBitmap(finalBitmap);

                vphoto = finalBitmap;
				
        		save_photo_api();
        		
             
            }else if (requestCode == PICK_IMAGE) {
            	// The Intent is copied into a final local so that the dialog listener can read it
            	// after this method returns.
            	final Intent d = data;

        		final CharSequence[] items = {"Crop Photo", "Don't Crop Photo" };
        		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        		builder.setTitle("Crop or Not?");
        		builder.setItems(items, new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog, int item) {
        				if (items[item].equals("Crop Photo")) {
        					picUri = d.getData();
        		            performCrop();
        				}
        				else if (items[item].equals("Don't Crop Photo")) {
        					Uri imagesUri = d.getData();

        					// read through the Uri: a picture from a document provider has no file path
        					InputStream bounds, picture;
        					try {
        						// Two streams are opened because the bounds-only decode consumes
        						// the first one.
        						bounds = getContentResolver().openInputStream(imagesUri);
        						picture = getContentResolver().openInputStream(imagesUri);
        					} catch (FileNotFoundException e) {
        						try_toast(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG);
        						return;
        					}

        					BitmapFactory.Options options = new BitmapFactory.Options();
        					// With inJustDecodeBounds set, decodeStream returns no bitmap and only
        					// fills outWidth and outHeight.
        					options.inJustDecodeBounds = true;
        					Bitmap bitmap = BitmapFactory.decodeStream(bounds, null, options);
        					int inSampleSize = 1;

        					// Doubles the sample size while halving again still leaves both sides
        					// at least 200. For example, 3000x2000 stops at 8, because 3000/8/2 is
        					// 187, so the image decodes at about 375x250.
        					while(options.outWidth/inSampleSize/2 >= 200 && options.outHeight/inSampleSize/2 >= 200){
        						inSampleSize *= 2;
        					}

        					options.inSampleSize = inSampleSize;
        	                options.inJustDecodeBounds = false;

        					bitmap = BitmapFactory.decodeStream(picture, null, options);
        					
        					// The decoded image is then stretched to the same 160x160 square used
        					// for camera and crop results.
        					Bitmap crop_shapebitmap = Bitmap.createScaledBitmap(bitmap, 160, 160, true);
        					Bitmap finalBitmap = getRoundedCroppedBitmap(crop_shapebitmap);
        					
        					kurir_photo.setImageBitmap(finalBitmap);

        					vphoto = finalBitmap;
        					
        					save_photo_api();
        				}
        			}
        		});
        		builder.show();
        	}
             
        }
        
    }
	
	/**
	 * Uploads vphoto as Base64 passed through StringEncode, using post_siera_service2 with the
	 * user id. On "sukses" it keeps a plain Base64 copy in foto_kurir and always shows the reply
	 * as a toast.
	 */
	public class save_foto implements Runnable {

		@Override
		public void run() {
			
			// The photo is encoded before the network check, so the check costs no extra time when
			// the network is available.
			final String foto_str = StringEncode(encodeTobase64(vphoto));

			// check for connection
			if (!is_NetworkAvailable()) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
					}
				});
				bar_module.dismiss();
				this.MsgBoxLocal("Info", LANG.no_connection);
				return;
			}

			final String hasil = post_siera_service2(user_id_login, foto_str);

			if (hasil.equals("sukses")) {
				// Stores the plain Base64 form without StringEncode, which is the form set_tulisan
				// passes to decodeBase64.
				foto_kurir = encodeTobase64(vphoto);
			}

			// close progress
			runOnUiThread(new Runnable() {

				public void run() {

					bar_module.dismiss();

					try_toast(getApplicationContext(), hasil, Toast.LENGTH_LONG);
				}
			});

		}
		
		public void MsgBoxLocal(String iJudul, String iPesan) {

			if (!form_sender.equals("module")) {
				// show the alert unless the sender is the module itself
				judul_module = iJudul;
				isi_msg_module = iPesan;

				mHandler_module.post(new alert_box());
			}

		}
		
	}

	/**
	 * Asks the system crop activity for a 1:1 crop of picUri scaled to 256x256 and returned as a
	 * bitmap extra; the result comes back to onActivityResult as PIC_CROP.
	 */
	private void performCrop(){
        try {
        	//call the standard crop action intent (the user device may not support it)
        	Intent cropIntent = new Intent("com.android.camera.action.CROP");
        	//indicate image type and Uri
        	cropIntent.setDataAndType(picUri, "image/*");
        	//set crop properties
        	cropIntent.putExtra("crop", "true");
        	//indicate aspect of desired crop
        	cropIntent.putExtra("aspectX", 1);
        	cropIntent.putExtra("aspectY", 1);
        	//indicate output X and Y
        	cropIntent.putExtra("outputX", 256);
        	cropIntent.putExtra("outputY", 256);
        	//retrieve data on return
        	cropIntent.putExtra("return-data", true);
        	//start the activity - we handle returning in onActivityResult
			startActivityForResult(cropIntent, PIC_CROP);
		}
        catch(ActivityNotFoundException anfe){
        	//display an error message
			String errorMessage = "Your device doesn't support Crop action!";
			try_toast(getApplicationContext(), errorMessage, Toast.LENGTH_LONG);
		}
    }

	/**
	 * Refills the labels from the shared fields each time the screen comes to the front, so values
	 * changed by a save or on another screen appear on return.
	 */
	@Override
	protected void onResume() {

		idkurir.setText(user_id_login);
		nama.setText(nama_kurir);
		tglgabung.setText(tglgabung_kurir);
		kendaraan.setText(kendaraan_kurir);
		nopol.setText("  " + nopol_kurir);

		super.onResume();
	}
	
	/**
	 * Shows the logout spinner and runs send_logout on a new thread.
	 */
	public void logoutclick() {
		
		bar_module = new ProgressDialog(this);
		bar_module.setCanceledOnTouchOutside(false);
		bar_module.setTitle("Logout...");
		bar_module.setMessage("Turning off...");
		bar_module.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		bar_module.setProgress(0);
		bar_module.show();

		Thread thdlogout = new Thread(new send_logout());
		thdlogout.start();
	}
	
	/**
	 * Asks for confirmation. Yes starts the server logout, stops the pickup timer, cancels pickup
	 * notifications, resets the update prompt state, backs up the database and closes the screen.
	 */
	public void logout(View v) {
		
		dialogpesan = new Dialog(this);
		dialogpesan.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogpesan.setContentView(R.layout.layout_dialog_message);
		dialogpesan.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		dialogpesan.getWindow().getAttributes().windowAnimations = R.style.MenuLeft;
		dialogpesan.setCancelable(false);
		dialogpesan.setCanceledOnTouchOutside(false);

		TextView judul_pesan = (TextView) dialogpesan.findViewById(R.id.judul_pesan);
		judul_pesan.setText("Logout " + getResources().getString(R.string.app_name));
		TextView isi_pesan = (TextView) dialogpesan.findViewById(R.id.isi_pesan);
		isi_pesan.setText("Yakin logout dari Siera ?");

		Button btn2 = (Button) dialogpesan.findViewById(R.id.btn2);
		btn2.setText("No");
		btn2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogpesan.dismiss();
			}
		});

		Button btn1 = (Button) dialogpesan.findViewById(R.id.btn1);
		btn1.setText("Yes");
		btn1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
								
				logoutclick();
                start_timer_notif(false,"pickup_notif");

                // cancel the notifications of pickups due within the next 60 minutes
                int BEDA_WAKTU = 0;
                // beda is the whole minutes from now until each pickup's date plus time. Only
                // PICKUP and PICKUP_IRX rows due within the next 60 minutes are returned, nearest
                // first; for example, a 10:30 pickup seen at 10:05 gives 25.
                Cursor mc_uri = db.rawQuery("SELECT awb,  round((CAST(strftime('%s', datetime(formated_tracking_date || tracking_time)) as integer) - CAST(strftime('%s', datetime('now', 'localtime')) as integer)) / 60, 0) as beda " +
                        " FROM t_delivery_record where (type_record = 'PICKUP' or type_record = 'PICKUP_IRX') and datetime('now', 'localtime') between datetime(formated_tracking_date || tracking_time, '-60 minutes') and datetime(formated_tracking_date || tracking_time) order by beda asc",null);
                if (mc_uri.getCount() > 0) {

                    mc_uri.moveToFirst();
                    while (!mc_uri.isAfterLast()) {

                        try {

                            // A row that fails to parse, here or in the awb handling below, is
                            // skipped by the empty catch, and the loop moves on.
                            BEDA_WAKTU =Integer.parseInt(mc_uri.getString(mc_uri.getColumnIndex("beda")));

                            // A pickup due right now (beda 0) is left out, and only times up to 60
                            // minutes ahead are used.
                            if (BEDA_WAKTU > 0 && BEDA_WAKTU <= 60) {


                                String nomer_awb = mc_uri.getString(mc_uri.getColumnIndex("awb"));
                                // The notification id is made from the digits in the last seven
                                // characters of the awb; for example, "AB12345678" gives
                                // "2345678", so the id is 2345678.
                                int ndigit = Integer.parseInt(stripNonDigits((nomer_awb.substring(Math.max(0, nomer_awb.length() - 7), nomer_awb.length()))));
                                cancelNotification(getApplicationContext(), ndigit);
                            }

                        } catch (Exception e) {

                        }

                        mc_uri.moveToNext();
                    }
                }

                // Afterwards every notification of the app is cancelled as well.
                cancelAllNotification(AkunSaya.this);

                // Resets the update prompt state held in the shared fields.
                remindmelater = false;
                versi1 = "";
                versi2 = "";

				// The copy runs on the UI thread while send_logout works in the background.
				exportDatabase("rpx_db");

				dialogpesan.dismiss();
				
				// Only closes this screen; the process exit comes later from send_logout.
				finish();
			    			    
			}
		});

		dialogpesan.show();		
	}
	
	/**
	 * Without a network it only dismisses the spinner and shows a toast, and the login state stays
	 * intact. Otherwise it sends id, kecamatan, station and "OUT" to "login_kerja", then clears
	 * the shared login fields. On the UI thread it sets the user id marker, empties the saved
	 * "lastpass" and exits the process.
	 */
	private class send_logout implements Runnable {

		@Override
		public void run() {

			// check for connection
			if (!is_NetworkAvailable()) {
				bar_module.dismiss();
				try_toast(AkunSaya.this, LANG.no_connection, Toast.LENGTH_SHORT);
				return;
			}
			
			List<String> msg = new ArrayList<String>();
			msg.add(user_id_login);
			msg.add(kecamatan_kurir);
			msg.add(station_kurir);
			msg.add("OUT");
		
			String hasil = post_siera_service("login_kerja", msg);
			
			String[] hasil_logout = hasil.split("#@#");

			// clear para
			user_id_login = "";
			station_kurir = "";
			kecamatan_kurir = "";
			// clear posisi
			currposisi = "";
			
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The user id is set to a marker value rather than left empty.
					user_id_login = "back_to_login_menu";
					SharedPreferences sp = getSharedPreferences("Sierra", android.content.Context.MODE_PRIVATE);
	    			SharedPreferences.Editor ed;
	    		    ed = sp.edit();
	    		    // commit writes synchronously, so the cleared password is saved before
	    		    // System.exit ends the process.
	    		    ed.putString("lastpass", "");
	    		    ed.commit();
											       
					finish();
					try {
						System.exit(0);
					} catch (Exception e) {
						
					}
				}
			});

		}
		
	}	

	/**
	 * Copies the app database file to backupSiera.db in the internal files directory. Nothing
	 * happens when that directory is not writable or the database file is absent, and any I/O
	 * exception is swallowed.
	 */
	public void  exportDatabase(String databaseName) {
	    try {
	        File sd = getFilesDir();
	        File data = Environment.getDataDirectory();
	        if (sd.canWrite()) {
	            // getDataDirectory gives /data, so for "rpx_db" this resolves to
	            // /data/data/<package>/databases/rpx_db; File collapses the doubled slashes.
	            String currentDBPath = "//data//"+getPackageName()+"//databases//"+databaseName;
	            String backupDBPath = "backupSiera.db";
	            File currentDB = new File(data, currentDBPath);
	            File backupDB = new File(sd, backupDBPath);
	            if (currentDB.exists()) {
	                FileChannel src = new FileInputStream(currentDB).getChannel();
	                FileChannel dst = new FileOutputStream(backupDB).getChannel();
	                // Copies the whole file, from position 0 for src.size() bytes.
	                dst.transferFrom(src, 0, src.size());
	                src.close();
	                dst.close();
	            }
	        }
	    } catch (Exception e) {

	    }
	}
	
}
