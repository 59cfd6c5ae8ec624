/*
 * Drives a screen where a field user reviews one retail store's record, corrects its details,
 * attaches a photo and a location, and then marks it verified or passes it to a separate failure
 * screen. Store details arrive as intent extras and fill the form, while two spinner lists and the
 * address pickers are loaded from the service on worker threads that post results back with
 * runOnUiThread. Photos from the camera or the gallery are shrunk and rewritten to one shared temp
 * file, myPhoto, which the save thread later uploads. Saving posts the form as a positional list,
 * then uploads the photo, and finishes with RESULT_OK only when both calls report no error.
 */
package com.qualavel.sierra_mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

public class MitraRetailSalesVerificationDetail extends Module {
    /**
     * Store details copied from the launching intent's extras; they seed the edit fields and, for
     * the failure screen, are passed on unchanged rather than re-read from the form.
     */
    String seller_id, store_name, pic_name, handphone_no, phone_no, store_address, store_email, store_state, store_city,
            store_kecamatan, store_zip;

    /**
     * Ids and descriptions of the preselected spinner entries from the extras; only the two
     * descriptions are read, to pick the initial spinner positions once the lists arrive.
     */
    String jml_resi_oth_id, jml_biaya_log_mth_id, jml_resi_oth_desc, jml_biaya_log_mth_desc;

    /**
     * Coordinates start empty and become non-empty only when the geotagging runnable fills them,
     * which is what action_verified tests. location_type holds which address level the picker is
     * querying and is read again when a row is tapped.
     */
    String longitude = "", latitude = "", location_type = "";
    /**
     * Status sent as the first entry of the save request: "verified" after confirming, "failed"
     * when the failure screen is opened, reset to "" when the confirmation is declined.
     */
    String type = "";
    private File directory;
    /**
     * Temp JPEG shared by the camera capture, the gallery import and the upload; each import
     * replaces its content, so only the most recent photo is uploaded.
     */
    File myPhoto;
    EditText edit_sellerID, edit_store_name, edit_pic_name, edit_phone_no, edit_handphone_no, edit_address,
            edit_address_email, edit_address_city, edit_address_province, edit_address_zip, edit_address_kecamatan;
    ImageView pic_photo;
    /**
     * is_photo turns true once any photo has been shown and is required before saving.
     */
    boolean is_photo=false, is_initialize = true;
    /**
     * Request codes that onActivityResult tells apart; 99 is used separately for the failure
     * screen.
     */
    final Integer REQUEST_CAMERA = 1, SELECT_FILE = 0;
    /**
     * Rows for the location picker dialog, each a map with a single "data" key; rebuilt by
     * class_get_location for every search.
     */
    ArrayList<HashMap<String, String>> arr_location = new ArrayList<>();

    Spinner spinner_jumlah_kiriman, spinner_biaya_logistic, spinner_province, spinner_zip_code, spinner_city, spinner_kecamatan;
    /**
     * Display strings for the pickers and spinners; the two spinner lists are what the
     * ArrayAdapters show.
     */
    List<String> arr_province = new ArrayList<String>(),
            arr_city = new ArrayList<String>(), arr_kecamatan = new ArrayList<String>(), arr_zip_code = new ArrayList<String>(),
            arr_jumlah_kiriman = new ArrayList<String>();
    /**
     * Id/description pairs kept alongside the display list, so the save thread can map the
     * selected description back to its id.
     */
    ArrayList<HashMap<String, String>> arr_jumlah_kiriman_full = new ArrayList<>();
    List<String> arr_biaya_logistic = new ArrayList<String>();
    /**
     * Same pairing for the monthly logistics cost spinner, keyed jml_biaya_log_mth_id and
     * jml_biaya_log_mth_desc.
     */
    ArrayList<HashMap<String, String>> arr_biaya_logistic_full = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mrs_verifikasi_detail);

        // Extras are read without a null check, so this screen must always be started with a
        // bundle holding these keys.
        Bundle b = getIntent().getExtras();
        seller_id = b.getString("seller_id");
        store_name = b.getString("store_name");
        pic_name = b.getString("pic_name");
        phone_no = b.getString("phone_no");
        handphone_no = b.getString("handphone_no");
        store_address = b.getString("store_address");
        store_email = b.getString("store_email");
        store_state = b.getString("store_state");
        store_city = b.getString("store_city");
        store_kecamatan = b.getString("store_kecamatan");
        store_zip = b.getString("store_zip");
        jml_resi_oth_id = b.getString("jml_resi_oth_id");
        jml_biaya_log_mth_id = b.getString("jml_biaya_log_mth_id");
        jml_resi_oth_desc = b.getString("jml_resi_oth_desc");
        jml_biaya_log_mth_desc = b.getString("jml_biaya_log_mth_desc");

        edit_sellerID = (EditText)findViewById(R.id.edit_sellerID);
        edit_sellerID.setText(seller_id);
        edit_store_name = (EditText)findViewById(R.id.edit_store_name);
        edit_store_name.setText(store_name);
        edit_pic_name = (EditText)findViewById(R.id.edit_pic_name);
        edit_pic_name.setText(pic_name);
        edit_phone_no = (EditText)findViewById(R.id.edit_phone_no);
        edit_phone_no.setText(phone_no);
        edit_handphone_no = (EditText)findViewById(R.id.edit_handphone_no);
        edit_handphone_no.setText(handphone_no);
        edit_address = (EditText)findViewById(R.id.edit_address);
        edit_address.setText(store_address);
        edit_address_email = (EditText)findViewById(R.id.edit_email);
        edit_address_email.setText(store_email);
        edit_address_province = (EditText)findViewById(R.id.edit_province);
        edit_address_province.setText(store_state);
        edit_address_city = (EditText)findViewById(R.id.edit_city);
        edit_address_city.setText(store_city);
        edit_address_kecamatan = (EditText)findViewById(R.id.edit_kecamatan);
        edit_address_kecamatan.setText(store_kecamatan);
        edit_address_zip = (EditText)findViewById(R.id.edit_zip_code);
        edit_address_zip.setText(store_zip);
        spinner_jumlah_kiriman = (Spinner) findViewById(R.id.spinner_jumlah_kiriman);
        spinner_biaya_logistic = (Spinner) findViewById(R.id.spinner_biaya_logistic);
        pic_photo = (ImageView) findViewById(R.id.pic_photo);

        // Any temp photo left from an earlier session is deleted, so a new verification never
        // uploads a previous store's picture.
        directory = new File(dataPath_image);
        myPhoto = new File(directory, "temp_photo.jpg");
        myPhoto.delete();

        // Loading starts right after layout setup; the spinners stay empty until the worker thread
        // sets their adapters.
        get_spinner_items();
    }

    /**
     * The four search handlers differ only in the level they store in location_type before
     * starting the same fetch and picker.
     */
    public void searchProvince(View v) {
        location_type = "province";
        get_location();
    }

    public void searchCity(View v) {
        location_type = "city";
        get_location();
    }

    public void searchKecamatan(View v) { location_type = "district"; get_location(); }

    public void searchZipCode(View v) { location_type = "zip_code"; get_location(); }

    public void back(View v) { finish(); }

    public void buka_camera(View v) {
        SelectImage();
    }

    /**
     * Shows a spinner dialog, waits 1500 ms on the main thread's handler, then copies the current
     * MyPosition coordinates into strings and marks the screen as tagged.
     */
    public void buka_geotagging(View v) {
        bar_module = new ProgressDialog(MitraRetailSalesVerificationDetail.this);
        bar_module.setCanceledOnTouchOutside(false);
        bar_module.setTitle("Getting Your Location");
        bar_module.setMessage("Loading...");
        bar_module.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        bar_module.show();

        new Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        // String.valueOf always yields text here, so once this runs the
                        // empty-coordinate check in action_verified passes whatever the values
                        // are.
                        longitude = String.valueOf(MyPosition.longitude);
                        latitude = String.valueOf(MyPosition.latitude);
                        ImageView pic_geotagging = (ImageView) findViewById(R.id.pic_geotagging);
                        pic_geotagging.setImageResource(R.drawable.ic_location_red);

                        TextView lbgeotagging = (TextView) findViewById(R.id.lbgeotagging);
                        lbgeotagging.setText("Geotagging Done!");
                        lbgeotagging.setTextColor(Color.parseColor("#50c370"));

                        bar_module.dismiss();
                    }
                },
                1500);
    }

    /**
     * Starting the failure screen with request code 99 lets onActivityResult close this screen too
     * when that one ends with RESULT_OK.
     */
    public void action_failed(View v) {
        type = "failed";
        Intent intent = new Intent(MitraRetailSalesVerificationDetail.this, MitraRetailSalesVerificationFailed.class);
        intent.putExtra("seller_id", seller_id);
        intent.putExtra("store_name", store_name);
        intent.putExtra("pic_name", pic_name);
        intent.putExtra("handphone_no", handphone_no);
        intent.putExtra("store_address", store_address);
        startActivityForResult(intent, 99);
    }

    /**
     * Checks are made in a fixed order and stop at the first failure, focusing that field; email,
     * province, city, district and zip are not required. Only after all pass is the save confirmed
     * in a dialog.
     */
    public void action_verified(View v) {
        if (edit_sellerID.getText().toString().isEmpty()) {
            Toast.makeText(getApplicationContext(), "Seller ID tidak boleh kosong!",
                    Toast.LENGTH_LONG).show();
            edit_sellerID.requestFocus();
            return;
        }
        if (edit_store_name.getText().toString().isEmpty()) {
            Toast.makeText(getApplicationContext(), "Store Name tidak boleh kosong!",
                    Toast.LENGTH_LONG).show();
            edit_store_name.requestFocus();
            return;
        }
        if (edit_pic_name.getText().toString().isEmpty()) {
            Toast.makeText(getApplicationContext(), "PIC Name tidak boleh kosong!",
                    Toast.LENGTH_LONG).show();
            edit_pic_name.requestFocus();
            return;
        }
        if (edit_phone_no.getText().toString().isEmpty()) {
            Toast.makeText(getApplicationContext(), "Phone No tidak boleh kosong!",
                    Toast.LENGTH_LONG).show();
            edit_phone_no.requestFocus();
            return;
        }
        if (edit_address.getText().toString().isEmpty()) {
            Toast.makeText(getApplicationContext(), "Address tidak boleh kosong!",
                    Toast.LENGTH_LONG).show();
            edit_address.requestFocus();
            return;
        }
        if (!is_photo) {
            Toast.makeText(getApplicationContext(), "Foto tidak boleh kosong!",
                    Toast.LENGTH_LONG).show();
            return;
        }
        if (longitude.isEmpty() || latitude.isEmpty()) {
            Toast.makeText(getApplicationContext(), "Geotagging tidak boleh kosong!",
                    Toast.LENGTH_LONG).show();
            return;
        }

        AlertDialog.Builder builderDel = new AlertDialog.Builder(this);
        builderDel.setTitle("Message");
        builderDel.setMessage("Simpan Data?");
        builderDel.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int i) {
                // type is set just before the save thread starts, because that thread reads it as
                // the first request entry.
                type = "verified";
                save_verification();
            }
        });
        builderDel.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int i) {
                type = "";
                dialog.dismiss();
            }
        });
        AlertDialog alertDel = builderDel.create();
        alertDel.show();
    }

    /**
     * Offers Camera, Gallery or Cancel; each choice starts an activity whose result is handled in
     * onActivityResult under its request code.
     */
    private void SelectImage() {
        final CharSequence[] items = {"Camera", "Gallery", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(MitraRetailSalesVerificationDetail.this);
        builder.setTitle("Add Image");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals("Camera")) {
                    try {
                        dispatchTakePictureIntent();
                    } catch (ActivityNotFoundException anfe) {
                        try_toast(getApplicationContext(), "Your device doesn't support capturing images!", Toast.LENGTH_LONG);
                    }
                }
                else if (items[item].equals("Gallery")) {
                    // ACTION_PICK on the external images collection lets the user choose an
                    // existing picture; the result comes back under SELECT_FILE.
                    Intent intent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                    intent.setType("image/*");
                    try {
                        intent.putExtra("return-data", true);
                        startActivityForResult(Intent.createChooser(intent, "Select File"),
                                SELECT_FILE);
                    }
                    catch (ActivityNotFoundException e) {
                        startActivityForResult(Intent.createChooser(intent, "Select File"),
                                SELECT_FILE);
                    }
                }
                else {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Asks the camera app to write the full-size image into myPhoto through a content Uri, and
     * only starts it when some activity can handle the capture intent.
     */
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            myPhoto = new File(directory, "temp_photo.jpg");
            // The old temp file is removed first, so the capture result is the only content of
            // temp_photo.jpg.
            if (myPhoto.exists()) myPhoto.delete();
            if (myPhoto != null) {
                // FileProvider turns the private file path into a content Uri under the given
                // authority, which the camera app needs for EXTRA_OUTPUT.
                Uri photoURI = FileProvider.getUriForFile(this,
                        "baguss.provider.siera",
                        myPhoto);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, REQUEST_CAMERA);
            }
        }
    }

    /**
     * Only RESULT_OK results are acted on; a cancelled camera, gallery or failure screen leaves
     * the current photo and screen state as they are.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri uri;
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CAMERA) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                int imageHeight = options.outHeight;
                int imageWidth = options.outWidth;
                options.inJustDecodeBounds = false;
                options.inPurgeable = true;

                // With EXTRA_OUTPUT the picture is not in the result intent; it is read back from
                // the file the camera wrote.
                Bitmap loadedBitmap = BitmapFactory.decodeFile(myPhoto.getAbsolutePath(), options);
                // Every photo is scaled to exactly 320 by 240 whatever its aspect ratio, then
                // compressed as JPEG at quality 90; this small copy is what gets shown and
                // uploaded.
                Bitmap loadedBitmapResized = Bitmap.createScaledBitmap(loadedBitmap, 320, 240, true);
                ByteArrayOutputStream outByteStream = new ByteArrayOutputStream();
                loadedBitmapResized.compress(Bitmap.CompressFormat.JPEG, 90, outByteStream);

                pic_photo.setImageBitmap(loadedBitmapResized);
                is_photo = true;

                try {
                    // The full-size capture in the temp file is replaced with the compressed
                    // bytes, so the later upload reads the small version.
                    myPhoto = new File(directory, "temp_photo.jpg");
                    if (myPhoto.exists()) myPhoto.delete();
                    myPhoto.createNewFile();

                    FileOutputStream fileOutputStream;
                    fileOutputStream = new FileOutputStream(myPhoto);
                    fileOutputStream.write(outByteStream.toByteArray());
                    fileOutputStream.flush();
                    fileOutputStream.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    try_toast(this, e.getMessage(), Toast.LENGTH_LONG);
                } catch (IOException e) {
                    e.printStackTrace();
                    try_toast(this, e.getMessage(), Toast.LENGTH_LONG);
                }
            }
            else if (requestCode == SELECT_FILE){
                // A picker may return either a content Uri or a bitmap in the "data" extra; both
                // are accepted and either one marks the photo as present.
                if (data.getData() != null) {
                    uri = data.getData();
                    pic_photo.setImageURI(uri);
                    is_photo = true;
                }
                else {
                    Bundle b = data.getExtras();
                    // No Uri and no extras means no usable image, so the method returns before any
                    // file is written and is_photo keeps its earlier value.
                    if (b == null) {
                        Toast.makeText(this, "Unsupport image file!", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    Bitmap bitmap = (Bitmap)b.getParcelable("data");
                    pic_photo.setImageBitmap(bitmap);
                    is_photo = true;
                }

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                options.inJustDecodeBounds = false;
                options.inPurgeable = true;

                // The picked picture itself: the Uri's content, or the bitmap handed back.
                Bitmap loadedBitmap;
                // The picture is decoded a second time from the same source as the preview, to
                // produce the bytes that overwrite the temp file.
                try {
                    loadedBitmap = data.getData() != null ? BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()), null, options)
                            : (Bitmap) data.getExtras().getParcelable("data");
                } catch (FileNotFoundException e) {
                    try_toast(this, e.getMessage(), Toast.LENGTH_LONG);
                    return;
                }
                // Same 320 by 240, quality 90 reduction as the camera path, so both sources upload
                // images of one size.
                Bitmap loadedBitmapResized = Bitmap.createScaledBitmap(loadedBitmap, 320, 240, true);
                ByteArrayOutputStream outByteStream = new ByteArrayOutputStream();
                loadedBitmapResized.compress(Bitmap.CompressFormat.JPEG, 90, outByteStream);

                try {
                    // The temp file is recreated with the gallery image, replacing any earlier
                    // camera capture; write errors here are only logged.
                    myPhoto = new File(directory, "temp_photo.jpg");
                    if (myPhoto.exists()) myPhoto.delete();
                    myPhoto.createNewFile();

                    FileOutputStream fileOutputStream;
                    fileOutputStream = new FileOutputStream(myPhoto);
                    fileOutputStream.write(outByteStream.toByteArray());
                    fileOutputStream.flush();
                    fileOutputStream.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            else if (requestCode == 99) {
                // The failure screen reported success, so this screen passes RESULT_OK up to its
                // own caller and closes as well.
                Intent intent = new Intent();
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }
    }

    /**
     * Shows a blocking progress dialog and runs the save on a worker thread; the dialog is
     * dismissed on every exit path of class_save_verification.
     */
    private void save_verification() {
        bar_module = new ProgressDialog(MitraRetailSalesVerificationDetail.this);
        bar_module.setCanceledOnTouchOutside(false);
        bar_module.setTitle("Loading Data");
        bar_module.setMessage("Loading...");
        bar_module.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        bar_module.show();

        Thread thread = new Thread(new class_save_verification());
        thread.start();
    }

    private class class_save_verification implements Runnable {
        public void run() {
            // Only the text before the first hyphen is sent as the zip; "40111 - Area" splits on
            // the hyphen and its spaces into "40111". Text with no hyphen is sent whole.
            String[] zip_code_all = edit_address_zip.getText().toString().split("\\s*-\\s*");

            // The list carries no names, so position alone identifies each value: type, user,
            // seller id, PIC, store, address, handphone, station, two blanks, latitude, longitude,
            // two blanks, email, province, city, district, zip, phone, then the two spinner ids,
            // 22 entries in all.
            List<String> arr_input = new ArrayList<>();
            arr_input.add(type);
            arr_input.add(user_id_login);
            arr_input.add(edit_sellerID.getText().toString());
            arr_input.add(edit_pic_name.getText().toString());
            arr_input.add(edit_store_name.getText().toString());
            arr_input.add(edit_address.getText().toString());
            arr_input.add(edit_handphone_no.getText().toString());
            arr_input.add(station_kurir);
            arr_input.add("");
            arr_input.add("");
            arr_input.add(latitude);
            arr_input.add(longitude);
            arr_input.add("");
            arr_input.add("");
            arr_input.add(edit_address_email.getText().toString());
            arr_input.add(edit_address_province.getText().toString());
            arr_input.add(edit_address_city.getText().toString());
            arr_input.add(edit_address_kecamatan.getText().toString());
            arr_input.add(zip_code_all[0]);
            arr_input.add(edit_phone_no.getText().toString());

            String jml_resi_oth_id="", jml_biaya_log_mth_id="";

            // Maps the selected shipment-count description back to its id by scanning the paired
            // list; if the list is empty the loop never runs and the id stays "".
            int dataSize = arr_jumlah_kiriman_full.size();
            for (int i = 0; i < dataSize; i++) {
                HashMap<?, ?> map = arr_jumlah_kiriman_full.get(i);
                String jml_resi_oth_desc = arr_jumlah_kiriman_full.get(i).get("jml_resi_oth_desc");
                if (jml_resi_oth_desc.equals(spinner_jumlah_kiriman.getSelectedItem().toString())) {
                    jml_resi_oth_id = arr_jumlah_kiriman_full.get(i).get("jml_resi_oth_id");
                    break;
                }
            }
            // Same lookup for the monthly logistics cost, giving "" when no entry matches.
            dataSize = arr_biaya_logistic_full.size();
            for (int i = 0; i < dataSize; i++) {
                HashMap<?, ?> map = arr_biaya_logistic_full.get(i);
                String jml_biaya_log_mth_desc = arr_biaya_logistic_full.get(i).get("jml_biaya_log_mth_desc");
                if (jml_biaya_log_mth_desc.equals(spinner_biaya_logistic.getSelectedItem().toString())) {
                    jml_biaya_log_mth_id = arr_biaya_logistic_full.get(i).get("jml_biaya_log_mth_id");
                    break;
                }
            }

            arr_input.add(jml_resi_oth_id);
            arr_input.add(jml_biaya_log_mth_id);

            // Without a connection the save is abandoned before any request, and the message goes
            // through MsgBoxLocal.
            if (!is_NetworkAvailable()) {
                bar_module.dismiss();
                MsgBoxLocal("Info", LANG.no_connection);
                return;
            }

            // The record is saved first; the photo upload runs only when this response contains no
            // "Error", so an upload failure is reported after the record request has already
            // returned without one.
            final String hasil = post_siera_service("save_mrs_verification", arr_input);
            if (hasil.contains("Error")) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getApplicationContext(), hasil, Toast.LENGTH_LONG).show();
                    }
                });
                bar_module.dismiss();
                return;
            }
            else {
                String file_name = myPhoto.getName();
                File sourceFile = myPhoto;

                byte[] bytes = null;
                try{
                    // Reads the whole temp file into memory in 8192-byte chunks, because the
                    // upload sends the image as a byte array.
                    InputStream fis = new FileInputStream(sourceFile);

                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    byte[] buf = new byte[8192];
                    for (int readNum; (readNum = fis.read(buf)) != -1; ) {
                        bos.write(buf, 0, readNum);
                    }
                    bytes = bos.toByteArray();
                }catch (FileNotFoundException fne){fne.printStackTrace();}catch (IOException ioexp){ioexp.printStackTrace();}

                // The photo is uploaded under the seller id typed in the form, with empty date,
                // tracking status and booking code.
                String upload_result = kirim_file(file_name, "", "mrs_reguler_photo", bytes, edit_sellerID.getText().toString(), "", "");
                // "gagal" is kirim_file's value when no response was read, so it is treated as a
                // failure alongside any "Error" text.
                if (upload_result.equals("gagal") || upload_result.contains("Error")) {
                    final String msg = upload_result;
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                        }
                    });
                    bar_module.dismiss();
                    return;
                }
            }

            // Success is confirmed in a dialog whose OK sets RESULT_OK and finishes, letting the
            // calling screen see the store was verified.
            runOnUiThread(new Runnable() {
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MitraRetailSalesVerificationDetail.this);
                    builder.setTitle("Message");
                    builder.setMessage("Data berhasil disimpan!");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            });
            bar_module.dismiss();
        }

        /**
         * Stores title and message in the activity's fields and posts alert_box on
         * mHandler_module, so the alert is shown on that handler's thread; nothing is shown when
         * form_sender is "module".
         */
        public void MsgBoxLocal(String judul_module, String isi_msg_module)
        {
            if (!form_sender.equals("module")) {
                MitraRetailSalesVerificationDetail.this.judul_module = judul_module;
                MitraRetailSalesVerificationDetail.this.isi_msg_module = isi_msg_module;
                mHandler_module.post(new alert_box());
            }
        }
    }

    /**
     * Posts one multipart form to url_siera_service and returns the response body with a newline
     * after each line; it returns "gagal" if the request or the read throws.
     */
    public String kirim_file(String fileName, String processDate, String uploadType, byte[] data, String beginAWB, String trackingStatusId, String bookingCode){
        String return_value="gagal";
        HttpClient client = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(url_siera_service);

        try
        {
            MultipartEntity entity = new MultipartEntity();
            entity.addPart("upload", new StringBody("upload"));
            entity.addPart("tracking_date", new StringBody(processDate));
            entity.addPart("jenis_file", new StringBody(uploadType));
            entity.addPart("file", new ByteArrayBody(data, fileName)); //file_name
            entity.addPart("awb", new StringBody(beginAWB));
            entity.addPart("tracking_status_id", new StringBody(trackingStatusId));
            // The courier id is always the logged-in user, whatever the caller passes.
            entity.addPart("courier_id", new StringBody(user_id_login));
            entity.addPart("booking_code", new StringBody(bookingCode));

            httpPost.setEntity(entity);
            HttpResponse response = client.execute(httpPost);
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(
                            response.getEntity().getContent(), "UTF-8"));

            StringBuilder builder = new StringBuilder();
            for (String line = null; (line = reader.readLine()) != null; )
            {
                builder.append(line).append("\n");
            }
            return_value = builder.toString();
        }
        catch(ClientProtocolException e){}
        catch(IOException e){}

        return return_value;
    }

    /**
     * Shows a progress dialog and fetches picker rows for the current location_type on a worker
     * thread, which opens the picker when done.
     */
    private void get_location() {
        bar_module = new ProgressDialog(MitraRetailSalesVerificationDetail.this);
        bar_module.setCanceledOnTouchOutside(false);
        bar_module.setTitle("Loading Data");
        bar_module.setMessage("Loading...");
        bar_module.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        bar_module.show();

        Thread thread = new Thread(new class_get_location());
        thread.start();
    }

    private class class_get_location implements Runnable {
        public void run() {
            // Each level is filtered by the levels above it: province sends no filter, city sends
            // the province, district adds the city, and zip code adds the district, all read from
            // the edit fields.
            String province="", city="", kecamatan="";
            // Rows from the previous search are dropped first, so the picker shows only this
            // query's results, or the "No Data" row if none.
            arr_location.clear();

            if (location_type == "city") {
                province = edit_address_province.getText().toString();
            }
            else if (location_type == "district") {
                province = edit_address_province.getText().toString();
                city = edit_address_city.getText().toString();
            }
            else if (location_type == "zip_code") {
                province = edit_address_province.getText().toString();
                city = edit_address_city.getText().toString();
                kecamatan = edit_address_kecamatan.getText().toString();
            }

            // Positional request: type, province, city, district, with "" for the unused filters.
            List<String> arr_input = new ArrayList<>();
            arr_input.add(location_type);
            arr_input.add(province);
            arr_input.add(city);
            arr_input.add(kecamatan);

            if (!is_NetworkAvailable()) {
                bar_module.dismiss();
                MsgBoxLocal("Info", LANG.no_connection);
                return;
            }

            final String hasil = post_siera_service("get_mrs_location", arr_input);
            if (hasil.contains("Error")) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getApplicationContext(), hasil, Toast.LENGTH_LONG).show();
                    }
                });
            }
            else {
                // Records are split on "|r|" and fields on "|f|", and only the first field of each
                // record is kept; "A|f|x|r|B|f|y" gives rows "A" and "B".
                if (!hasil.contains("No Data")) {
                    final String[] data_content = hasil.split("\\|r\\|");

                    int dataSize = data_content.length;
                    for (int i = 0; i < dataSize; i++) {
                        String[] data = data_content[i].split("\\|f\\|");

                        HashMap<String, String> map = new HashMap<>();
                        map.put("data", data[0]);
                        arr_location.add(map);
                    }
                }
            }

            // The picker opens whether the call failed, found nothing or found rows, so a failed
            // search shows the empty placeholder as well.
            runOnUiThread(new Runnable() {
                public void run() {
                    dialog_location();
                }
            });

            bar_module.dismiss();
        }

        /**
         * Same alert routing as the save thread's MsgBoxLocal, used when there is no connection.
         */
        public void MsgBoxLocal(String judul_module, String isi_msg_module)
        {
            if (!form_sender.equals("module")) {
                MitraRetailSalesVerificationDetail.this.judul_module = judul_module;
                MitraRetailSalesVerificationDetail.this.isi_msg_module = isi_msg_module;
                mHandler_module.post(new alert_box());
            }
        }
    }

    /**
     * Builds a modal picker for arr_location; it can be closed only with its Back button or by
     * choosing a row.
     */
    public void dialog_location() {
        dialogpesan = new Dialog(MitraRetailSalesVerificationDetail.this);
        dialogpesan.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogpesan.setContentView(R.layout.dialog_mrs_location);
        dialogpesan.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialogpesan.getWindow().getAttributes().windowAnimations = R.style.MenuLeft;
        dialogpesan.setCancelable(false);
        dialogpesan.setCanceledOnTouchOutside(false);

        TextView lb1 = (TextView) dialogpesan.findViewById(R.id.title);
        // The title matches location_type, which must be one of the four values the search
        // handlers assign.
        if (location_type == "province")
            lb1.setText("Select Province");
        else if (location_type == "city")
            lb1.setText("Select City");
        else if (location_type == "district")
            lb1.setText("Select District");
        else if (location_type == "zip_code")
            lb1.setText("Select Zip Code");

        Button btnBack = (Button) dialogpesan.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialogpesan.dismiss();
            }
        });

        adapter_mrs_location clad = new adapter_mrs_location(MitraRetailSalesVerificationDetail.this, arr_location);
        // With rows, the custom adapter makes each row writable into the address field; without
        // rows a SimpleAdapter shows one placeholder instead.
        if (arr_location.size() > 0) {
            ListView list = (ListView) dialogpesan.findViewById(R.id.dataListLocation);
            list.setAdapter(clad);
        }
        else {
            // The SimpleAdapter wraps arr_location itself, so the "No Data" map added next still
            // appears; it has no "data" key and its row sets no field.
            SimpleAdapter sa;
            sa = new SimpleAdapter(this, arr_location, R.layout.center_row_view,
                    new String[]{"isi", "image_drawable"}, new int[]{
                    R.id.txtisi_center_data});
            HashMap<String, String> map = new HashMap<>();
            map.put("isi", "No Data");
            map.put("image_drawable", "");
            arr_location.add(map);
            ListView list = (ListView) dialogpesan.findViewById(R.id.dataListLocation);
            list.setAdapter(sa);
        }

        dialogpesan.show();
    }

    /**
     * Shows each location map's "data" value in a row and, on tap, writes it into the address
     * field for the current location_type and closes the picker.
     */
    public class adapter_mrs_location extends BaseAdapter {
        private final Context context;
        private final ArrayList<HashMap<String, String>> values;

        public adapter_mrs_location(Context context, ArrayList<HashMap<String, String>> values) {
            this.context = context;
            this.values = values;
        }

        /**
         * A fresh row is inflated on every call, and convertView is not reused.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.row_mrs_location, parent,
                    false);

            final String data = values.get(position).get("data");

            TextView text_location = (TextView) rowView.findViewById(R.id.text_location);
            text_location.setText(data);

            LinearLayout layoutMenu = (LinearLayout) rowView
                    .findViewById(R.id.row);
            layoutMenu.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    // location_type is read at tap time, when it still equals the level searched
                    // because the dialog is modal.
                    if (location_type == "province") {
                        edit_address_province.setText(data);
                    }
                    else if (location_type == "city") {
                        edit_address_city.setText(data);
                    }
                    else if (location_type == "district") {
                        edit_address_kecamatan.setText(data);
                    }
                    else if (location_type == "zip_code") {
                        edit_address_zip.setText(data);
                    }

                    dialogpesan.dismiss();
                }
            });

            return rowView;
        }

        @Override
        public int getCount() {
            return values.size();
        }

        @Override
        public Object getItem(int position) {
            return values.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    /**
     * Shows a progress dialog and loads both spinner lists on a worker thread; called once from
     * onCreate.
     */
    private void get_spinner_items() {
        bar_module = new ProgressDialog(MitraRetailSalesVerificationDetail.this);
        bar_module.setCanceledOnTouchOutside(false);
        bar_module.setTitle("Loading Data");
        bar_module.setMessage("Loading...");
        bar_module.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        bar_module.show();

        Thread thread = new Thread(new class_get_spinner_items());
        thread.start();
    }

    private class class_get_spinner_items implements Runnable {
        public void run() {
            // All four lists are cleared so a reload cannot append to earlier results.
            arr_jumlah_kiriman.clear();
            arr_jumlah_kiriman_full.clear();
            arr_biaya_logistic.clear();
            arr_biaya_logistic_full.clear();

            List<String> arr_input = new ArrayList<>();
            arr_input.add(user_id_login);

            if (!is_NetworkAvailable()) {
                bar_module.dismiss();
                MsgBoxLocal("Info", LANG.no_connection);
                return;
            }

            // The logistics cost request is made only when the shipment-count request returns
            // data, so an error or "No Data" from the first call leaves both lists empty.
            String hasil = post_siera_service("get_mrs_jumlah_kiriman", arr_input);
            if (hasil.contains("Error")) {
                final String msg = hasil;
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG)
                                .show();
                    }
                });
            }
            else {
                if (!hasil.contains("No Data")) {
                    String[] data_content = hasil.split("\\|r\\|");

                    int dataSize = data_content.length;
                    for (int i = 0; i < dataSize; i++) {
                        // Each record is "id|f|description": the description goes to the display
                        // list, and both go to the paired list used by the save lookup.
                        final String[] data = data_content[i].split("\\|f\\|");

                        arr_jumlah_kiriman.add(data[1]);

                        HashMap<String, String> map = new HashMap<>();
                        map.put("jml_resi_oth_id", data[0]);
                        map.put("jml_resi_oth_desc", data[1]);
                        arr_jumlah_kiriman_full.add(map);
                    }

                    hasil = post_siera_service("get_mrs_biaya_logistic_monthly", arr_input);
                    if (hasil.contains("Error")) {
                        final String msg = hasil;
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG)
                                        .show();
                            }
                        });
                    }
                    else {
                        if (!hasil.contains("No Data")) {
                            String[] data_content_logistic = hasil.split("\\|r\\|");

                            int dataSizeLogistic = data_content_logistic.length;
                            for (int i = 0; i < dataSizeLogistic; i++) {
                                final String[] data = data_content_logistic[i].split("\\|f\\|");

                                arr_biaya_logistic.add(data[1]);

                                HashMap<String, String> map = new HashMap<>();
                                map.put("jml_biaya_log_mth_id", data[0]);
                                map.put("jml_biaya_log_mth_desc", data[1]);
                                arr_biaya_logistic_full.add(map);
                            }
                        }
                    }
                }
            }

            // Adapters are set on the UI thread even when loading failed, in which case the
            // spinners are empty.
            runOnUiThread(new Runnable() {
                public void run() {
                    ArrayAdapter<String> dataAdapter;

                    dataAdapter = new ArrayAdapter<String>(MitraRetailSalesVerificationDetail.this, android.R.layout.simple_spinner_item, arr_jumlah_kiriman);
                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinner_jumlah_kiriman.setAdapter(dataAdapter);
                    // getPosition finds the description passed in the extras, so the spinner opens
                    // on the store's current value when it is in the list.
                    int cusIdx = dataAdapter.getPosition(jml_resi_oth_desc);
                    spinner_jumlah_kiriman.setSelection(cusIdx);

                    dataAdapter = new ArrayAdapter<String>(MitraRetailSalesVerificationDetail.this, android.R.layout.simple_spinner_item, arr_biaya_logistic);
                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinner_biaya_logistic.setAdapter(dataAdapter);
                    cusIdx = dataAdapter.getPosition(jml_biaya_log_mth_desc);
                    spinner_biaya_logistic.setSelection(cusIdx);
                }
            });

            bar_module.dismiss();
        }

        /**
         * Same alert routing as in the other two worker runnables, used here when there is no
         * connection.
         */
        public void MsgBoxLocal(String judul_module, String isi_msg_module)
        {
            if (!form_sender.equals("module")) {
                MitraRetailSalesVerificationDetail.this.judul_module = judul_module;
                MitraRetailSalesVerificationDetail.this.isi_msg_module = isi_msg_module;
                mHandler_module.post(new alert_box());
            }
        }
    }

}
