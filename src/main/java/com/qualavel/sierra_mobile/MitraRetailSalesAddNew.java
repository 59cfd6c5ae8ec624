/*
 * Lets a user enter a new retail partner store and save it to the server in two network steps:
 * first the form fields, then one photo. onCreate starts a background load that fills two
 * spinners, and each picker button for province, city, district or zip code starts another
 * background load that fills a selection dialog. The photo comes from the camera or the gallery
 * and is always re-encoded into temp_photo.jpg, while geotagging copies Module.MyPosition into two
 * strings. action_verified checks the form and, once the user confirms, class_save_verification
 * posts the values and then uploads temp_photo.jpg through kirim_file. Worker threads share the
 * activity's lists and fields with the UI thread, and bar_module, a static field of Module, holds
 * whichever progress dialog was shown last.
 */
package com.qualavel.sierra_mobile;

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
import android.widget.ListAdapter;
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

public class MitraRetailSalesAddNew extends Module {
    EditText edit_sellerID, edit_store_name, edit_pic_name, edit_phone_no, edit_handphone_no;
    EditText edit_address, edit_address_email, edit_address_province, edit_address_city, edit_address_kecamatan, edit_address_zip;
    Button btn_failed, btn_save;
    ImageView pic_photo;
    Spinner spinner_jumlah_kiriman, spinner_biaya_logistic;
    Spinner spinner_province, spinner_city, spinner_kecamatan, spinner_zip_code;

    /**
     * Sent as the first value of the save request; it becomes "add_new" only when the user
     * confirms in action_verified and is reset to empty when the user declines.
     */
    String type = "";
    /**
     * Empty until buka_geotagging fills them, and action_verified refuses to save while either one
     * is empty.
     */
    String longitude = "", latitude = "";
    String pic_name, store_name, store_address, store_city, store_state, handphone_no, store_zip, phone_no, store_email, store_kecamatan, seller_id;
    /**
     * class_get_spinner_items reads the two _desc fields to preselect spinner entries. The
     * variables with the same names declared inside the worker loops are separate locals and never
     * assign these fields.
     */
    String jml_resi_oth_id, jml_resi_oth_desc;
    String jml_biaya_log_mth_id, jml_biaya_log_mth_desc;
    /**
     * Shared by the search methods, the worker that fetches locations, the dialog title and the
     * row click handler. It holds "province", "city", "district" or "zip_code", and these four
     * values decide which server filter is sent and which EditText a picked row fills.
     */
    String location_type = "";
    /**
     * Set by onActivityResult once a picture is shown, and required by action_verified before a
     * save can start.
     */
    boolean is_photo = false;
    /**
     * Always points at temp_photo.jpg inside directory: the camera writes its full-size picture
     * there, the resize step overwrites it, and the save worker reads it back for upload.
     */
    File myPhoto;
    private File directory;
    /**
     * Request codes that onActivityResult uses to tell camera results from gallery results. Code
     * 99 has its own branch there as well.
     */
    final Integer REQUEST_CAMERA = 1;
    final Integer SELECT_FILE = 0;
    boolean is_initialize = true;
    /**
     * Filled on a worker thread and shown by dialog_location. Real rows carry a "data" key, and
     * the single empty-result row carries "isi".
     */
    ArrayList<HashMap<String, String>> arr_location = new ArrayList<HashMap<String, String>>();
    List<String> arr_province = new ArrayList<String>();
    List<String> arr_city = new ArrayList<String>();
    List<String> arr_kecamatan = new ArrayList<String>();
    List<String> arr_zip_code = new ArrayList<String>();
    /**
     * Each spinner shows its plain description list, while the matching _full list keeps
     * id/description pairs so the save worker can turn the selected text back into an id.
     */
    List<String> arr_jumlah_kiriman = new ArrayList<String>();
    ArrayList<HashMap<String, String>> arr_jumlah_kiriman_full = new ArrayList<HashMap<String, String>>();
    List<String> arr_biaya_logistic = new ArrayList<String>();
    ArrayList<HashMap<String, String>> arr_biaya_logistic_full = new ArrayList<HashMap<String, String>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reuses the verification detail layout for a new entry by hiding button1 and relabelling
        // button2 as Save.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mrs_verifikasi_detail);
        edit_sellerID = (EditText) findViewById(R.id.edit_sellerID);
        edit_store_name = (EditText) findViewById(R.id.edit_store_name);
        edit_pic_name = (EditText) findViewById(R.id.edit_pic_name);
        edit_phone_no = (EditText) findViewById(R.id.edit_phone_no);
        edit_handphone_no = (EditText) findViewById(R.id.edit_handphone_no);
        edit_address = (EditText) findViewById(R.id.edit_address);
        edit_address_email = (EditText) findViewById(R.id.edit_email);
        edit_address_province = (EditText) findViewById(R.id.edit_province);
        edit_address_city = (EditText) findViewById(R.id.edit_city);
        edit_address_kecamatan = (EditText) findViewById(R.id.edit_kecamatan);
        edit_address_zip = (EditText) findViewById(R.id.edit_zip_code);
        btn_failed = (Button) findViewById(R.id.button1);
        btn_failed.setVisibility(Button.GONE);
        btn_save = (Button) findViewById(R.id.button2);
        btn_save.setText("Save");

        spinner_jumlah_kiriman = (Spinner) findViewById(R.id.spinner_jumlah_kiriman);
        spinner_biaya_logistic = (Spinner) findViewById(R.id.spinner_biaya_logistic);
        pic_photo = (ImageView) findViewById(R.id.pic_photo);

        // Deletes any temp_photo.jpg left from an earlier visit. is_photo starts false, so the
        // form still asks for a new picture.
        directory = new File(Module.dataPath_image);
        myPhoto = new File(directory, "temp_photo.jpg");
        myPhoto.delete();

        // The progress dialog shown here stays up until the worker thread dismisses it after both
        // spinner lists are loaded.
        get_spinner_items();
    }

    /**
     * Closes the screen only after a Yes. Because setResult is never called on this path, the
     * caller receives the default RESULT_CANCELED.
     */
    public void back(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        //set message
        builder.setTitle("Message");
        builder.setMessage("Are you sure want to cancel?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Province is the top level of the picker chain, so it has no precondition. Each lower level
     * needs the field above it to be filled.
     */
    public void searchProvince(View view){
        location_type = "province";
        get_location();
    }

    /**
     * Needs a province first: with the province field empty it shows "Data Not Found!" and sends
     * no request.
     */
    public void searchCity(View view){
        if (edit_address_province.getText().toString().isEmpty()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            //set message
            builder.setTitle("Message");
            builder.setMessage("Data Not Found!");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } else {
            location_type = "city";
            get_location();
        }
    }

    /**
     * Needs a city before districts are fetched, because the request filters by both province and
     * city.
     */
    public void searchKecamatan(View view) {
        if (edit_address_city.getText().toString().isEmpty()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            //set message
            builder.setTitle("Message");
            builder.setMessage("Data Not Found!");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } else {
            location_type = "district";
            get_location();
        }
    }

    /**
     * Needs a district, because the zip request filters by province, city and district together.
     */
    public void searchZipCode(View view) {
        if (edit_address_kecamatan.getText().toString().isEmpty()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            //set message
            builder.setTitle("Message");
            builder.setMessage("Data Not Found!");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } else {
            location_type = "zip_code";
            get_location();
        }
    }

    public void buka_camera(View view) {
        SelectImage();
    }

    /**
     * Shows a spinner dialog, then after 1500 ms copies whatever Module.MyPosition holds at that
     * moment. No newer position is awaited.
     */
    public void buka_geotagging(View view) {
        bar_module = new ProgressDialog(MitraRetailSalesAddNew.this);
        bar_module.setCanceledOnTouchOutside(false);
        bar_module.setTitle("Getting Your Location");
        bar_module.setMessage("Loading...");
        bar_module.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        bar_module.show();
        // The Handler is created on the UI thread, so the delayed runnable also runs there and may
        // touch views directly.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // String.valueOf never returns an empty string, so after this runs both
                // coordinates pass the emptiness check in action_verified.
                longitude = String.valueOf(Module.MyPosition.longitude);
                latitude = String.valueOf(Module.MyPosition.latitude);

                ImageView pic_geotagging = (ImageView) findViewById(R.id.pic_geotagging);
                pic_geotagging.setImageResource(R.drawable.ic_location_red);

                TextView lbgeotagging = (TextView) findViewById(R.id.lbgeotagging);
                lbgeotagging.setText("Geotagging Done!");
                lbgeotagging.setTextColor(Color.parseColor("#50c370"));

                // Dismisses the dialog through the static field, the same one assigned above. If
                // another progress dialog replaced it within the 1.5 s, that newer dialog is the
                // one closed.
                Module.bar_module.dismiss();
            }
        }, 1500L);
    }

    /**
     * Checks are made in a fixed order, and only the first failure is reported, as a toast, with
     * focus moved to that field when it is a text field. Seller ID, handphone, email, address
     * picker fields and spinners are not checked.
     */
    public void action_verified(View view) {
        if (edit_store_name.getText().toString().isEmpty()) {
            Toast.makeText(getApplicationContext(), "Store Name tidak boleh kosong!", Toast.LENGTH_LONG).show();
            edit_store_name.requestFocus();
        } else if (edit_pic_name.getText().toString().isEmpty()) {
            Toast.makeText(getApplicationContext(), "PIC Name tidak boleh kosong!", Toast.LENGTH_LONG).show();
            edit_pic_name.requestFocus();
        } else if (edit_phone_no.getText().toString().isEmpty()) {
            Toast.makeText(getApplicationContext(), "Phone No tidak boleh kosong!", Toast.LENGTH_LONG).show();
            edit_phone_no.requestFocus();
        } else if (edit_address.getText().toString().isEmpty()) {
            Toast.makeText(getApplicationContext(), "Address tidak boleh kosong!", Toast.LENGTH_LONG).show();
            edit_address.requestFocus();
        } else if (!is_photo) {
            Toast.makeText(getApplicationContext(), "Foto tidak boleh kosong!", Toast.LENGTH_LONG).show();
        } else if (longitude.isEmpty() || latitude.isEmpty()) {
            Toast.makeText(getApplicationContext(), "Geotagging tidak boleh kosong!", Toast.LENGTH_LONG).show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Message");
            builder.setMessage("Save Data?");
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // type is set just before the save starts, because the worker thread reads it
                    // as the first request value.
                    type = "add_new";
                    save_verification();
                }
            });
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    type = "";
                    dialog.dismiss();
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

    /**
     * Items are matched by their label text. Cancel, and any other choice, only closes the dialog.
     */
    private void SelectImage() {
        final CharSequence[] items = {"Camera", "Gallery", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(MitraRetailSalesAddNew.this);
        builder.setTitle("Add Image");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals("Camera")) {
                    try {
                        // If no camera app can handle the intent, dispatchTakePictureIntent
                        // returns without starting anything. The catch handles a launch that still
                        // fails.
                        dispatchTakePictureIntent();
                    } catch (ActivityNotFoundException anfe) {
                        Module.try_toast(getApplicationContext(), "Your device doesn't support capturing images!", Toast.LENGTH_LONG);
                    }
                } else if (items[item].equals("Gallery")) {
                    Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    pickPhoto.setType("image/*");
                    try {
                        // The return-data extra lets a picker hand back a bitmap in the extras.
                        // The SELECT_FILE branch uses it when the result carries no Uri.
                        pickPhoto.putExtra("return-data", true);
                        startActivityForResult(Intent.createChooser(pickPhoto, "Select File"), SELECT_FILE);
                    } catch (ActivityNotFoundException anfe) {
                        startActivityForResult(Intent.createChooser(pickPhoto, "Select File"), SELECT_FILE);
                    }
                } else {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Sends the camera's output to a FileProvider Uri for temp_photo.jpg, so the full-size picture
     * ends up in that file and not in the result intent.
     */
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            myPhoto = new File(directory, "temp_photo.jpg");
            // Removes the old file so the camera writes a fresh one and no earlier picture can be
            // mistaken for the new shot.
            if (myPhoto.exists()) myPhoto.delete();
            if (myPhoto != null) {
                // FileProvider requires this authority to match a provider declared in the app
                // manifest, or getUriForFile throws.
                Uri photoURI = FileProvider.getUriForFile(this, "baguss.provider.siera", myPhoto);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, REQUEST_CAMERA);
            }
        }
    }

    /**
     * Shows a blocking progress dialog, then loads both spinner lists off the UI thread so the
     * network calls never run on the main thread.
     */
    private void get_spinner_items() {
        bar_module = new ProgressDialog(MitraRetailSalesAddNew.this);
        bar_module.setCanceledOnTouchOutside(false);
        bar_module.setTitle("Loading Data");
        bar_module.setMessage("Loading...");
        bar_module.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        bar_module.show();

        class_get_spinner_items r = new class_get_spinner_items();
        new Thread(r).start();
    }

    /**
     * Same pattern as get_spinner_items. The worker reads location_type, which the calling search
     * method has just set.
     */
    private void get_location() {
        bar_module = new ProgressDialog(MitraRetailSalesAddNew.this);
        bar_module.setCanceledOnTouchOutside(false);
        bar_module.setTitle("Loading Data");
        bar_module.setMessage("Loading...");
        bar_module.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        bar_module.show();

        class_get_location r = new class_get_location();
        new Thread(r).start();
    }

    /**
     * Called on the UI thread by class_get_location after arr_location has been filled. It builds
     * a new non-cancellable dialog each time, which closes through Back or a row tap.
     */
    public void dialog_location() {
        dialogpesan = new Dialog(MitraRetailSalesAddNew.this);
        dialogpesan.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogpesan.setContentView(R.layout.dialog_mrs_location);
        dialogpesan.getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        dialogpesan.getWindow().getAttributes().windowAnimations = R.style.MenuLeft;
        dialogpesan.setCancelable(false);
        dialogpesan.setCanceledOnTouchOutside(false);

        TextView title = (TextView) dialogpesan.findViewById(R.id.title);
        // The title follows location_type. Any other value leaves the layout's default title text.
        if (location_type == "province") {
            title.setText("Select Province");
        } else if (location_type == "city") {
            title.setText("Select City");
        } else if (location_type == "district") {
            title.setText("Select District");
        } else if (location_type == "zip_code") {
            title.setText("Select Zip Code");
        }

        Button btnBack = (Button) dialogpesan.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogpesan.dismiss();
            }
        });

        // The adapter keeps a reference to arr_location itself, not a copy, so later clears of the
        // list change what it shows.
        adapter_mrs_location adb = new adapter_mrs_location(MitraRetailSalesAddNew.this, arr_location);

        if (arr_location.size() > 0) {
            ListView lv = (ListView) dialogpesan.findViewById(R.id.dataListLocation);
            lv.setAdapter(adb);
        } else {
            // With no rows a SimpleAdapter is used, mapping only "isi" to the centred text view.
            // It shares arr_location, so the row added below still appears.
            ListAdapter adb_bw = new SimpleAdapter(
                    MitraRetailSalesAddNew.this, arr_location, R.layout.center_row_view, new String[]{
                    "isi", "image_drawable"}, new int[]{R.id.txtisi_center_data});
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("isi", "No Data");
            map.put("image_drawable", "");
            // The "No Data" row stays in arr_location until the next class_get_location run clears
            // the list.
            arr_location.add(map);

            ListView lv = (ListView) dialogpesan.findViewById(R.id.dataListLocation);
            lv.setAdapter(adb_bw);
        }
        dialogpesan.show();
    }

    /**
     * The progress dialog stays up through both the form post and the photo upload. The worker
     * dismisses it on every exit path.
     */
    private void save_verification() {
        bar_module = new ProgressDialog(MitraRetailSalesAddNew.this);
        bar_module.setCanceledOnTouchOutside(false);
        bar_module.setTitle("Loading Data");
        bar_module.setMessage("Loading...");
        bar_module.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        bar_module.show();

        class_save_verification r = new class_save_verification();
        new Thread(r).start();
    }

    /**
     * Posts a multipart form to url_siera_service and returns the response body, or "gagal" when
     * the request cannot be built or sent. Any HTTP status code gives the body text, and callers
     * treat "gagal" or any text containing "Error" as failure.
     */
    public String kirim_file(final String file_name, String mydate, String jenis_file, byte[] bindata, String awb, String tracking_status_id, String booking_code) {
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(url_siera_service);

        // "gagal" is the failure result that the callers check for.
        String hasil = "gagal";

        try {
            MultipartEntity mpEntity = new MultipartEntity();

            // Field names and values are fixed by the server's upload handler. The constant
            // "upload" part goes first, and the other parts come from the arguments.
            mpEntity.addPart("upload", new StringBody("upload"));

            mpEntity.addPart("tracking_date", new StringBody(mydate));
            mpEntity.addPart("jenis_file", new StringBody(jenis_file));

            // Once we get the array of bytes, we then add it to our multipart entity.
            mpEntity.addPart("file", new ByteArrayBody(bindata, file_name));
            mpEntity.addPart("awb", new StringBody(awb));
            mpEntity.addPart("tracking_status_id", new StringBody(tracking_status_id));
            // courier_id is filled from user_id_login and not from a parameter.
            mpEntity.addPart("courier_id", new StringBody(user_id_login));
            mpEntity.addPart("booking_code", new StringBody(booking_code));

            httpPost.setEntity(mpEntity);

            // Making server call
            HttpResponse response = httpClient.execute(httpPost);
            // The body is read as UTF-8, and a newline is appended after every line. A body "OK"
            // therefore comes back as "OK\n", which is why callers test with contains rather than
            // equals.
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    response.getEntity().getContent(), "UTF-8"));
            StringBuilder builder = new StringBuilder();
            for (String line = null; (line = reader.readLine()) != null; ) {
                builder.append(line + "\n");
            }
            hasil = builder.toString();
            return hasil;

        } catch (final ClientProtocolException e) {
            return hasil;
        } catch (final IOException io) {
            return hasil;
        }
    }

    /**
     * List adapter for the location dialog. Each row shows the "data" value of one map, and
     * tapping it writes that value into the picker field for the current location_type.
     */
    public class adapter_mrs_location extends BaseAdapter {
        private final Context context;
        private final ArrayList<HashMap<String, String>> values;

        public adapter_mrs_location(Context context, ArrayList<HashMap<String, String>> values) {
            this.context = context;
            this.values = values;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.row_mrs_location, parent, false);

            // data is final so the click listener below can capture the text of this exact row.
            final String data = values.get(position).get("data");
            TextView txtdata = (TextView) rowView.findViewById(R.id.text_location);
            txtdata.setText(data);

            LinearLayout row = (LinearLayout) rowView.findViewById(R.id.row);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the field for the current level changes. Picking a new province leaves
                    // any city, district or zip already entered as it was.
                    if (location_type == "province") {
                        edit_address_province.setText(data);
                    } else if (location_type == "city") {
                        edit_address_city.setText(data);
                    } else if (location_type == "district") {
                        edit_address_kecamatan.setText(data);
                    } else if (location_type == "zip_code") {
                        edit_address_zip.setText(data);
                    }
                    // Closing the dialog after a pick ends the selection. The next search builds a
                    // new dialog.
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
            // Rows have no ids of their own, so the position is used as the id.
            return position;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CAMERA) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                int imageHeight = options.outHeight;
                int imageWidth = options.outWidth;
                options.inJustDecodeBounds = false;
                options.inPurgeable = true;

                // Decodes the full-size picture the camera wrote to temp_photo.jpg through the
                // FileProvider Uri.
                Bitmap bitmap = BitmapFactory.decodeFile(myPhoto.getAbsolutePath(), options);
                // Scales to exactly 320x240 whatever the source shape, so a 3000x4000 portrait
                // shot becomes a 320x240 bitmap.
                Bitmap resized = Bitmap.createScaledBitmap(bitmap, 320, 240, true);

                // resize image end
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // Encodes as JPEG at quality 90 into memory. These bytes later replace the
                // camera's original file.
                resized.compress(Bitmap.CompressFormat.JPEG, 90, bytes);

                pic_photo.setImageBitmap(resized);
                is_photo = true;

                try {
                    // Overwrites the camera file with the small JPEG, so the upload in
                    // class_save_verification sends the resized image.
                    myPhoto = new File(directory, "temp_photo.jpg");
                    if (myPhoto.exists()) myPhoto.delete();
                    myPhoto.createNewFile();
                    FileOutputStream fo = new FileOutputStream(myPhoto);
                    fo.write(bytes.toByteArray());
                    fo.flush();
                    fo.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    try_toast(this, e.getMessage(), Toast.LENGTH_LONG);
                } catch (IOException e) {
                    e.printStackTrace();
                    try_toast(this, e.getMessage(), Toast.LENGTH_LONG);
                }
            } else if (requestCode == SELECT_FILE) {
                // result is null if not select from gallery
                if (data.getData() != null) {
                    Uri photoUri = data.getData();
                    // The preview shows the original picked image, while the file written below
                    // holds the 320x240 copy.
                    pic_photo.setImageURI(photoUri);
                    is_photo = true;
                } else {
                    Bundle extras = data.getExtras();
                    if (extras == null) {
                        Toast.makeText(this, "Unsupport image file!",
                                Toast.LENGTH_SHORT).show();
                        // Returning here leaves is_photo and the temp file unchanged.
                        return;
                    }
                    Bitmap imageBitmap = (Bitmap) extras.getParcelable("data");
                    pic_photo.setImageBitmap(imageBitmap);

                    is_photo = true;
                }

                // resize image start
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                options.inJustDecodeBounds = false;
                options.inPurgeable = true;

                // The picked picture itself: the Uri's content, or the bitmap handed back.
                Bitmap bitmap;
                // Decodes the pick a second time to build the file: a Uri is opened through the
                // content resolver, and otherwise the extras bitmap is reused as is.
                try {
                    bitmap = data.getData() != null ? BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()), null, options)
                            : (Bitmap) data.getExtras().getParcelable("data");
                } catch (FileNotFoundException e) {
                    // is_photo was already set above, so after this early return the form can
                    // still be saved with whatever temp_photo.jpg holds.
                    try_toast(this, e.getMessage(), Toast.LENGTH_LONG);
                    return;
                }
                // Same fixed 320x240 scaling and JPEG 90 encoding as the camera branch, so both
                // sources upload the same image size.
                Bitmap resized = Bitmap.createScaledBitmap(bitmap, 320, 240, true);

                // resize image end
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                resized.compress(Bitmap.CompressFormat.JPEG, 90, bytes);

                try {
                    myPhoto = new File(directory, "temp_photo.jpg");
                    if (myPhoto.exists()) myPhoto.delete();
                    myPhoto.createNewFile();
                    FileOutputStream fo = new FileOutputStream(myPhoto);
                    fo.write(bytes.toByteArray());
                    fo.flush();
                    fo.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (requestCode == 99) {
                Intent data1 = new Intent();
                setResult(RESULT_OK, data1);
                finish();
            }
        }
    }

    /**
     * Runs on a worker thread. It builds the form values, posts them as "save_mrs_verification",
     * and only after that succeeds uploads temp_photo.jpg with the server's reply attached. Every
     * exit path dismisses bar_module.
     */
    private class class_save_verification implements Runnable {
        @Override
        public void run() {
            List<String> listValues = new ArrayList<String>();
            String zip_code = edit_address_zip.getText().toString();
            // Keeps only the text before the first dash: "12345 - Area" gives "12345", and text
            // without a dash is kept whole. Empty text gives a single empty string, so index 0
            // always exists.
            String[] arr_zip_code = zip_code.split("\\s*-\\s*");

            // The server reads these values by position, so their order must not change: 20 form
            // values follow here, then the two spinner ids, 22 in all.
            listValues.add(type);
            listValues.add(user_id_login);
            listValues.add(edit_sellerID.getText().toString());
            listValues.add(edit_pic_name.getText().toString());
            listValues.add(edit_store_name.getText().toString());
            listValues.add(edit_address.getText().toString());
            listValues.add(edit_handphone_no.getText().toString());
            listValues.add(Module.station_kurir); // station
            // Empty strings fill positions 9–10 and 13–14, which keeps the later values at their
            // fixed positions.
            listValues.add("");
            listValues.add("");
            listValues.add(latitude);
            listValues.add(longitude);
            listValues.add("");
            listValues.add("");
            listValues.add(edit_address_email.getText().toString());
            listValues.add(edit_address_province.getText().toString());
            listValues.add(edit_address_city.getText().toString());
            listValues.add(edit_address_kecamatan.getText().toString());
            listValues.add(arr_zip_code[0]);
            listValues.add(edit_phone_no.getText().toString());

            String jml_resi_oth_id = "";
            String jml_biaya_log_mth_id = "";
            // Maps the spinner's visible text back to its id through the _full list. The first
            // match wins, and with an empty list the loop never runs and the id stays "".
            int count_array = arr_jumlah_kiriman_full.size();
            for (int i = 0; i < count_array; i++) {
                HashMap<String, String> map = arr_jumlah_kiriman_full.get(i);

                String jml_resi_oth_desc = arr_jumlah_kiriman_full.get(i).get("jml_resi_oth_desc");
                if (jml_resi_oth_desc.equals(spinner_jumlah_kiriman.getSelectedItem().toString())) {
                    jml_resi_oth_id = arr_jumlah_kiriman_full.get(i).get("jml_resi_oth_id");
                    break;
                }
            }

            count_array = arr_biaya_logistic_full.size();
            for (int i = 0; i < count_array; i++) {
                HashMap<String, String> map = arr_biaya_logistic_full.get(i);

                String jml_biaya_log_mth_desc = arr_biaya_logistic_full.get(i).get("jml_biaya_log_mth_desc");
                if (jml_biaya_log_mth_desc.equals(spinner_biaya_logistic.getSelectedItem().toString())) {
                    jml_biaya_log_mth_id = arr_biaya_logistic_full.get(i).get("jml_biaya_log_mth_id");
                    break;
                }
            }

            listValues.add(jml_resi_oth_id);
            listValues.add(jml_biaya_log_mth_id);

            // The network check comes after the values are read from the views, so a missing
            // connection still costs no request.
            if (!is_NetworkAvailable()) {
                bar_module.dismiss();
                MsgBoxLocal("Info", LANG.no_connection);
                return;
            }

            final String hasil = post_siera_service("save_mrs_verification", listValues);
            // Any reply containing "Error" anywhere counts as a failure. The toast has to be
            // posted to the UI thread.
            if (hasil.contains("Error")) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), hasil, Toast.LENGTH_LONG).show();
                    }
                });
                bar_module.dismiss();
                return;
            } else {
                // If reading the file fails, data stays null and is still passed to kirim_file.
                byte[] data = null;
                String file_name = myPhoto.getName();
                try {
                    // Read the bytes from the created file.
                    InputStream is = new FileInputStream(myPhoto);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // Copies the file in 8 KiB chunks until read returns -1 at end of file.
                    byte[] buf = new byte[8 * 1024];
                    int len;
                    while ((len = is.read(buf)) != -1)
                        baos.write(buf, 0, len);
                    data = baos.toByteArray();

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                String mydate = "";
                // The whole save reply, including any trailing newline, is sent as the "awb" part,
                // which ties the photo to the record just created. Date, tracking status and
                // booking code are sent as empty strings.
                final String hasil_upload = kirim_file(file_name, mydate, "mrs_reguler_photo", data, hasil, "", "");
                if (hasil_upload.equals("gagal") || hasil_upload.contains("Error")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), hasil_upload, Toast.LENGTH_LONG).show();
                        }
                    });
                    bar_module.dismiss();
                    return;
                }
            }

            // On success, tapping OK returns RESULT_OK to the caller and finishes the activity.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MitraRetailSalesAddNew.this);
                    builder.setTitle("Message");
                    builder.setMessage("Data berhasil disimpan!");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // send data back
                            Intent data = new Intent();
                            setResult(RESULT_OK, data);
                            finish();
                        }
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
            });
            bar_module.dismiss();
        }

        /**
         * Shows a message through the inherited alert_box only when Module.form_sender is not
         * "module": it stores the title and text in inherited fields, then posts to
         * mHandler_module.
         */
        public void MsgBoxLocal(String judul_module, String isi_msg_module) {
            if (!Module.form_sender.equals("module")) {
                MitraRetailSalesAddNew.this.judul_module = judul_module;
                MitraRetailSalesAddNew.this.isi_msg_module = isi_msg_module;
                mHandler_module.post(new alert_box());
            }
        }
    }

    /**
     * Fetches the entries for the level in location_type, filtered by the levels already picked,
     * into arr_location, then opens the dialog on the UI thread.
     */
    private class class_get_location implements Runnable {
        @Override
        public void run() {
            // Filters unused by the level stay empty: a city request sends province only, while a
            // zip request sends province, city and district.
            String province = "", city = "", district = "";
            // Clearing first drops the previous level's entries and any "No Data" row from the
            // last dialog.
            arr_location.clear();

            if (location_type == "city") {
                province = edit_address_province.getText().toString();
            } else if (location_type == "district") {
                province = edit_address_province.getText().toString();
                city = edit_address_city.getText().toString();
            } else if (location_type == "zip_code") {
                province = edit_address_province.getText().toString();
                city = edit_address_city.getText().toString();
                district = edit_address_kecamatan.getText().toString();
            }

            List<String> listValues = new ArrayList<String>();
            listValues.add(location_type);
            listValues.add(province);
            listValues.add(city);
            listValues.add(district);

            if (!is_NetworkAvailable()) {
                bar_module.dismiss();
                MsgBoxLocal("Info", LANG.no_connection);
                return;
            }

            final String hasil = post_siera_service("get_mrs_location", listValues);
            // Even after an error toast, the code falls through and opens the dialog, which then
            // shows "No Data" because the list is empty.
            if (hasil.contains("Error")) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), hasil, Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                if (!hasil.contains("No Data")) {
                    // Rows are separated by "|r|" and fields by "|f|", and only the first field is
                    // kept: "A|f|1|r|B|f|2" gives the entries "A" and "B".
                    String[] ambildata = hasil.split("\\|r\\|");
                    for (int i = 0; i < ambildata.length; i++) {
                        String[] ambildata_perkolom = ambildata[i].split("\\|f\\|");
                        String data = ambildata_perkolom[0].toString();
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("data", data);

                        arr_location.add(map);
                    }
                }
            }
            // The dialog opens whether the fetch found rows, found none or failed.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog_location();
                }
            });
            bar_module.dismiss();
        }

        public void MsgBoxLocal(String judul_module, String isi_msg_module) {
            if (!Module.form_sender.equals("module")) {
                MitraRetailSalesAddNew.this.judul_module = judul_module;
                MitraRetailSalesAddNew.this.isi_msg_module = isi_msg_module;
                mHandler_module.post(new alert_box());
            }
        }
    }

    /**
     * Loads the two spinner lists in sequence on a worker thread, then binds them to their
     * spinners on the UI thread.
     */
    private class class_get_spinner_items implements Runnable {
        @Override
        public void run() {
            // The display lists and the _full lists are cleared together so they stay in step by
            // index.
            arr_jumlah_kiriman.clear();
            arr_jumlah_kiriman_full.clear();
            arr_biaya_logistic.clear();
            arr_biaya_logistic_full.clear();

            List<String> listValues = new ArrayList<String>();
            listValues.add(user_id_login);

            if (!is_NetworkAvailable()) {
                bar_module.dismiss();
                MsgBoxLocal("Info", LANG.no_connection);
                return;
            }

            // Both lookups send only user_id_login as their parameter.
            final String hasil = post_siera_service("get_mrs_jumlah_kiriman", listValues);
            if (hasil.contains("Error")) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), hasil, Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                if (!hasil.contains("No Data")) {
                    // Each row must have at least two fields, id then description: "1|f|X|r|2|f|Y"
                    // gives the ids 1 and 2 with the descriptions X and Y.
                    String[] ambildata = hasil.split("\\|r\\|");
                    for (int i = 0; i < ambildata.length; i++) {
                        String[] ambildata_perkolom = ambildata[i].split("\\|f\\|");
                        String jml_resi_oth_id = ambildata_perkolom[0].toString();
                        String jml_resi_oth_desc = ambildata_perkolom[1].toString();
                        arr_jumlah_kiriman.add(jml_resi_oth_desc);

                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("jml_resi_oth_id", jml_resi_oth_id);
                        map.put("jml_resi_oth_desc", jml_resi_oth_desc);
                        arr_jumlah_kiriman_full.add(map);
                    }

                    // The second list is requested only when the first returned rows. After an
                    // error or "No Data" the second spinner stays empty.
                    final String hasil2 = post_siera_service("get_mrs_biaya_logistic_monthly", listValues);
                    if (hasil2.contains("Error")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), hasil2, Toast.LENGTH_LONG).show();
                            }
                        });
                    } else {
                        if (!hasil2.contains("No Data")) {
                            String[] ambildata2 = hasil2.split("\\|r\\|");
                            for (int i = 0; i < ambildata2.length; i++) {
                                String[] ambildata_perkolom = ambildata2[i].split("\\|f\\|");
                                String jml_biaya_log_mth_id = ambildata_perkolom[0].toString();
                                String jml_biaya_log_mth_desc = ambildata_perkolom[1].toString();

                                arr_biaya_logistic.add(jml_biaya_log_mth_desc);

                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("jml_biaya_log_mth_id", jml_biaya_log_mth_id);
                                map.put("jml_biaya_log_mth_desc", jml_biaya_log_mth_desc);
                                arr_biaya_logistic_full.add(map);
                            }
                        }
                    }
                }
            }

            // Adapters are built on the UI thread from the lists the worker just filled, and the
            // lists are not changed again afterwards.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // load jml kiriman
                    ArrayAdapter<String> jml_kiriman_adapter = new ArrayAdapter<String>(MitraRetailSalesAddNew.this,
                            android.R.layout.simple_spinner_item, arr_jumlah_kiriman);
                    jml_kiriman_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinner_jumlah_kiriman.setAdapter(jml_kiriman_adapter);

                    // The lookup uses the activity-level _desc field, because the loop locals are
                    // out of scope here. ArrayAdapter.getPosition returns -1 when that text is not
                    // in the list.
                    int myPosition = jml_kiriman_adapter.getPosition(jml_resi_oth_desc);
                    spinner_jumlah_kiriman.setSelection(myPosition);

                    // load biaya logistik
                    ArrayAdapter<String> biaya_logistic_adapter = new ArrayAdapter<String>(MitraRetailSalesAddNew.this,
                            android.R.layout.simple_spinner_item, arr_biaya_logistic);
                    biaya_logistic_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinner_biaya_logistic.setAdapter(biaya_logistic_adapter);

                    int myPosition2 = biaya_logistic_adapter.getPosition(jml_biaya_log_mth_desc);
                    spinner_biaya_logistic.setSelection(myPosition2);
                }
            });
            bar_module.dismiss();
        }

        /**
         * Same as the other two MsgBoxLocal methods: it only posts alert_box when
         * Module.form_sender is not "module".
         */
        public void MsgBoxLocal(String judul_module, String isi_msg_module) {
            if (!Module.form_sender.equals("module")) {
                MitraRetailSalesAddNew.this.judul_module = judul_module;
                MitraRetailSalesAddNew.this.isi_msg_module = isi_msg_module;
                mHandler_module.post(new alert_box());
            }
        }
    }
}
