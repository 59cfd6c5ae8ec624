/*
 * A proof-of-delivery screen whose static helpers also serve the failed-delivery screen. onCreate
 * builds the spinners and signature pad, then loads the newest saved row for the AWB into them.
 * ubah_click switches back to edit mode through the yes/no dialog. perbarui_click validates,
 * writes both images to the image folder before touching the database, and only then swaps the
 * rows. The camera round trip runs from buka_kamera through onActivityResult to hasil_kamera,
 * passing through one shared temp file in that folder. The nested PapanTtd keeps the signature
 * strokes and the optional saved base image that ada_isi and ambil_gambar read.
 */
package com.qualavel.sierra_mobile;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Proof of delivery for awb_dr_temp: receiver name, ID type and number, POD location, comment, the
 * receiver's signature and a photo. Saving writes one t_sudah_diterima row with flag_send 'N' (sent
 * later by send_data_pengiriman), marks the position as SUCCESS and returns 200 up the chain.
 * When ubah_clicked is set or a row already exists, the latest row is shown read-only; "Ubah"
 * (after ask_change_status) makes it editable again and a new save replaces the unsent row.
 */
public class PengirimanSudahDiterima extends Module {

    /**
     * Request code passed to buka_kamera and matched in onActivityResult, so only this camera
     * round trip updates foto.
     */
    static final int REQUEST_CAMERA = 1;
    /**
     * First entry of both default lists, so a fresh spinner shows a prompt; terpilih maps it to
     * "", which the save checks reject.
     */
    static final String PILIH = "-- PILIH --";

    /**
     * Copied once from the shared awb_dr_temp, so a later change to that field does not move this
     * screen to another AWB.
     */
    String awb = "";
    EditText txtnama_penerima, txtid_penerima, txtkomentar;
    Spinner cbjenis_id, cblokasi;
    ImageView imgfoto;
    PapanTtd papan_ttd;
    /**
     * Held in memory until saved; it comes from a loaded row or the camera, and perbarui_click
     * refuses to save while it is null.
     */
    Bitmap foto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pengiriman_sudah_diterima);
        set_tulisan();

        awb = awb_dr_temp;
        ((TextView) findViewById(R.id.lbAWB)).setText(awb);

        txtnama_penerima = (EditText) findViewById(R.id.txtnama_penerima);
        txtid_penerima = (EditText) findViewById(R.id.txtid_penerima);
        txtkomentar = (EditText) findViewById(R.id.txtkomentar);
        imgfoto = (ImageView) findViewById(R.id.imgfoto);

        cbjenis_id = (Spinner) findViewById(R.id.cbjenis_id);
        ArrayAdapter<String> adapter_jenis = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, default_jenis_id());
        adapter_jenis.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cbjenis_id.setAdapter(adapter_jenis);

        // The locations come from t_pod_location (filled at login); the defaults apply when it is
        // empty.
        cblokasi = (Spinner) findViewById(R.id.cblokasi);
        // t_pod_location rows fill the spinner with their loc_description values.
        cblokasi.setAdapter(get_dataadapter("SELECT * FROM t_pod_location", "loc_description", default_lokasi(), "spinner"));

        papan_ttd = new PapanTtd(this);
        ((FrameLayout) findViewById(R.id.layout_ttd)).addView(papan_ttd,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The newest row is the one shown; rows fetched by simple_caller from the server have
        // flag_send 'Y' and their images are usually not in the local folder.
        boolean ada_data = false;
        // Sorted newest first, so moveToFirst lands on the latest proof when a server row and a
        // local row both exist.
        Cursor c = db.rawQuery("SELECT * FROM t_sudah_diterima where awb=? order by tracking_date desc, tracking_time desc",
                new String[]{awb});
        if (c.moveToFirst()) {
            ada_data = true;
            txtnama_penerima.setText(isi(c, "nama_penerima"));
            txtid_penerima.setText(isi(c, "id_penerima"));
            txtkomentar.setText(isi(c, "komentar"));
            pilih(cbjenis_id, isi(c, "jenis_id_penerima"));
            pilih(cblokasi, isi(c, "loc_pod"));
            // A missing or unreadable file gives null, leaving the pad blank; ada_isi is then
            // false, so a new signature is needed before saving.
            papan_ttd.set_dasar(baca_gambar(isi(c, "signature_filename")));
            foto = baca_gambar(isi(c, "photo_filename"));
            imgfoto.setImageBitmap(foto);
        }
        c.close();

        // View mode when either is true; with ubah_clicked set and no row the empty form stays
        // locked until Ubah is confirmed.
        mode_lihat(ubah_clicked || ada_data);
    }

    private void set_tulisan() {
        ((TextView) findViewById(R.id.lbjudul)).setText(LANG.lb_judul_menu_pengiriman);
        ((TextView) findViewById(R.id.lbditerimaoleh)).setText(LANG.lbditerimaoleh_menu_pengiriman);
        ((TextView) findViewById(R.id.lbid_penerima)).setText(LANG.lbid_penerima_menu_pengiriman);
        ((TextView) findViewById(R.id.lbkomentar)).setText(LANG.lbkomentar_menu_pengiriman);
        ((Button) findViewById(R.id.btClear)).setText(LANG.btClear_menu_pengiriman);
        ((Button) findViewById(R.id.btperbarui)).setText(LANG.btperbarui_menu_pengiriman);
        ((Button) findViewById(R.id.btubah)).setText(LANG.btubah_menu_pengiriman);
    }

    /**
     * ID types offered for the receiver; the list backs an ArrayAdapter, to which pilih may append
     * a stored value not in it.
     */
    public List<String> default_jenis_id() {
        List<String> list = new ArrayList<String>();
        list.add(PILIH);
        list.add("KTP");
        list.add("SIM");
        list.add("PASPOR");
        list.add("LAINNYA");
        return list;
    }

    /**
     * Fallback list handed to get_dataadapter for when t_pod_location gives no rows.
     */
    public List<String> default_lokasi() {
        List<String> list = new ArrayList<String>();
        list.add(PILIH);
        list.add("RUMAH");
        list.add("KANTOR");
        list.add("LAINNYA");
        return list;
    }

    /**
     * View mode: every field read-only and only "Ubah" shown. Edit mode: the fields, the signature
     * pad, the camera and "Perbarui".
     */
    private void mode_lihat(boolean lihat) {
        txtnama_penerima.setEnabled(!lihat);
        txtid_penerima.setEnabled(!lihat);
        txtkomentar.setEnabled(!lihat);
        cbjenis_id.setEnabled(!lihat);
        cblokasi.setEnabled(!lihat);
        papan_ttd.setEnabled(!lihat);
        findViewById(R.id.btClear).setVisibility(lihat ? View.GONE : View.VISIBLE);
        findViewById(R.id.btfoto).setVisibility(lihat ? View.GONE : View.VISIBLE);
        findViewById(R.id.btperbarui).setVisibility(lihat ? View.GONE : View.VISIBLE);
        findViewById(R.id.btubah).setVisibility(lihat ? View.VISIBLE : View.GONE);
    }

    public void back(View v) {
        finish();
    }

    public void clear_ttd(View v) {
        papan_ttd.bersihkan();
    }

    public void ubah_click(View v) {
        tanya(this, LANG.btubah_menu_pengiriman, LANG.ask_change_status, new Runnable() {
            public void run() {
                mode_lihat(false);
            }
        });
    }

    public void buka_camera(View v) {
        buka_kamera(this, REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
            Bitmap b = hasil_kamera(this, data);
            if (b != null) {
                foto = b;
                imgfoto.setImageBitmap(foto);
            }
        }
    }

    /**
     * Checks run in a fixed order and stop at the first gap, so only one message shows; nothing is
     * written to disk or the database before all pass.
     */
    public void perbarui_click(View v) {
        String nama_penerima = txtnama_penerima.getText().toString().trim();
        String id_penerima = txtid_penerima.getText().toString().trim();
        String jenis_id = terpilih(cbjenis_id);
        String lokasi = terpilih(cblokasi);
        String komentar = txtkomentar.getText().toString().trim();

        if (nama_penerima.equals("")) {
            MsgBox("Info", LANG.no_receiver_name);
            return;
        }
        if (jenis_id.equals("")) {
            MsgBox("Info", LANG.no_receiver_id_type);
            return;
        }
        if (id_penerima.equals("")) {
            MsgBox("Info", LANG.no_receiver_id);
            return;
        }
        if (lokasi.equals("")) {
            MsgBox("Info", LANG.no_receiver_loc);
            return;
        }
        // Passes when the user drew strokes or a saved signature was loaded as the base image, so
        // an unchanged signature survives an edit.
        if (!papan_ttd.ada_isi()) {
            MsgBox("Info", LANG.no_signature);
            return;
        }
        if (foto == null) {
            MsgBox("Info", LANG.no_photo);
            return;
        }
        // Without a position the row could not carry coordinates, so the save is refused.
        if (MyPosition == null) {
            MsgBox("Info", LANG.no_gps_active);
            return;
        }

        // One Date feeds all three strings, so the row's date and time match the timestamp in the
        // file names.
        Date sekarang = new Date();
        String tgl = new SimpleDateFormat("yyyy-MM-dd").format(sekarang);
        String jam = new SimpleDateFormat("HH:mm:ss").format(sekarang);
        String cap = new SimpleDateFormat("yyyyMMddHHmmss").format(sekarang);
        String latitude = String.valueOf(MyPosition.latitude);
        String longitude = String.valueOf(MyPosition.longitude);

        // send_image uploads every image in dataPath_image whose name is in signature_filename
        // (as "signature") or photo_filename (as "reguler_photo").
        File folder = folder_gambar(this);
        // For AWB "A" the files are named "A_" plus the 14-digit cap plus "_sign.png" or
        // "_photo.jpg"; two saves in the same second reuse the names and overwrite the files.
        String sign_filename = awb + "_" + cap + "_sign.png";
        String photo_filename = awb + "_" + cap + "_photo.jpg";
        // The || short-circuits: when the signature write fails the photo is not attempted, and
        // either failure returns before any row is deleted or inserted.
        if (!simpan_gambar(papan_ttd.ambil_gambar(), new File(folder, sign_filename), Bitmap.CompressFormat.PNG, 100)
                || !simpan_gambar(foto, new File(folder, photo_filename), Bitmap.CompressFormat.JPEG, 90)) {
            try_toast(this, "Gagal menyimpan gambar!", Toast.LENGTH_LONG);
            return;
        }

        // An unsent proof for this AWB is replaced, and an unsent failure for it is dropped so the
        // upload never sends it after the delivery; their images become orphans that send_image
        // deletes. Rows already sent stay, so check_ubah_status can remove the old failure.
        db.execSQL("delete from t_sudah_diterima where awb=? and flag_send='N'", new Object[]{awb});
        db.execSQL("delete from t_gagal_diterima where awb=? and flag_send='N'", new Object[]{awb});

        // flag_send is the literal 'N' and the eleven placeholders follow the column order, so
        // adding a column means changing both lists together.
        String sql = "insert into t_sudah_diterima (awb,nama_penerima,id_penerima,jenis_id_penerima,tracking_date,tracking_time," +
                "signature_filename,komentar,latitude,longitude,flag_send,line_number,loc_pod,photo_filename) " +
                "values (?,?,?,?,?,?,?,?,?,?,'N',?,?,?);";
        db.execSQL(sql, new Object[]{awb, nama_penerima, id_penerima, jenis_id, tgl, jam,
                sign_filename, komentar, latitude, longitude, nomor_line(), lokasi, photo_filename});

        // Longitude is passed before latitude, the same order the failure screen uses for this
        // call.
        update_posisi_kurir_local(longitude, latitude, "SUCCESS", awb);

        // The caller sees 200 and, like InformasiPickup, passes it up and closes, so the user
        // lands back past the detail screens.
        setResult(200);
        finish();
    }

    /** The phone's own line number, or "" when the phone does not give it. */
    private String nomor_line() {
        String nomor = null;
        try {
            // Without phone permission getLine1Number throws, and the catch turns that into "".
            nomor = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
        } catch (Exception e) {
        }
        return nomor == null ? "" : nomor;
    }

    // ---- shared with PengirimanGagalDiterima ----

    static String isi(Cursor c, String kolom) {
        // getColumnIndex gives -1 for an absent column; both that and SQL NULL become "", so
        // setText and equals never get null.
        int i = c.getColumnIndex(kolom);
        if (i < 0 || c.isNull(i)) return "";
        return c.getString(i);
    }

    /** Selects v, adding it to the list first when it is not there (e.g. a value from the server). */
    static void pilih(Spinner sp, String v) {
        // An empty value leaves the current selection, normally the placeholder, in place.
        if (v == null || v.equals("")) return;
        @SuppressWarnings("unchecked")
        ArrayAdapter<String> adapter = (ArrayAdapter<String>) sp.getAdapter();
        // getPosition matches with equals, so a server value spelled differently from the list is
        // appended at the end and then selected.
        if (adapter.getPosition(v) < 0) adapter.add(v);
        sp.setSelection(adapter.getPosition(v));
    }

    /** The selected item, or "" for nothing or the "-- PILIH --" placeholder. */
    static String terpilih(Spinner sp) {
        Object o = sp.getSelectedItem();
        // Blank items count as no selection too, so a whitespace-only description fails the check
        // like the placeholder.
        if (o == null || o.toString().trim().equals("") || o.toString().equals(PILIH)) return "";
        return o.toString();
    }

    /** The image folder, made when missing (MainMenu normally makes it). */
    static File folder_gambar(Context c) {
        // Fills the shared path only when nothing set it yet, so the other screens see the same
        // folder.
        if (dataPath_image == null) {
            dataPath_image = c.getExternalFilesDir(null) + "/siera/image";
        }
        File folder = new File(dataPath_image);
        if (!folder.exists()) folder.mkdirs();
        return folder;
    }

    /**
     * Returns null for an empty name, an unset folder, a missing file, unreadable bytes or bytes
     * that decodeByteArray cannot turn into a bitmap.
     */
    static Bitmap baca_gambar(String nama) {
        if (nama == null || nama.equals("") || dataPath_image == null) return null;
        File f = new File(dataPath_image, nama);
        if (!f.isFile()) return null;
        byte[] isi = baca_bytes(f);
        return isi == null ? null : BitmapFactory.decodeByteArray(isi, 0, isi.length);
    }

    /** The file's bytes (decoded with decodeByteArray rather than decodeFile), or null. */
    static byte[] baca_bytes(File f) {
        try {
            FileInputStream in = new FileInputStream(f);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Reads in 8 KB chunks until read returns -1, growing the in-memory copy of the whole
            // file.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, len);
            }
            in.close();
            return bytes.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Compresses into memory before opening the file, so a null bitmap fails before any file is
     * created; PNG is lossless and ignores the quality value.
     */
    static boolean simpan_gambar(Bitmap b, File f, Bitmap.CompressFormat format, int kualitas) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            b.compress(format, kualitas, bytes);
            FileOutputStream out = new FileOutputStream(f);
            out.write(bytes.toByteArray());
            out.flush();
            out.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * One fixed name shared by both delivery screens, so only one capture can be in flight at a
     * time.
     */
    static File file_kamera(Context c) {
        return new File(folder_gambar(c), "temp_photo_pengiriman.jpg");
    }

    /** Asks the phone's camera app for a photo written to the temp file in the image folder. */
    static void buka_kamera(Module m, int request_code) {
        File temp = file_kamera(m);
        // Removing the old file keeps a stale photo from being read back when the camera writes
        // nothing.
        if (temp.exists()) temp.delete();
        try {
            // getUriForFile throws when the folder is outside the provider's configured paths, and
            // startActivityForResult throws when no camera app answers; both end in the toast.
            Uri photoURI = FileProvider.getUriForFile(m, "baguss.provider.siera", temp);
            Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            i.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            // The camera app gets read and write access to this one URI, which it needs to write
            // the photo.
            i.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            m.startActivityForResult(i, request_code);
        } catch (Exception e) {
            try_toast(m, "Your device doesn't support capturing images!", Toast.LENGTH_LONG);
        }
    }

    /**
     * The camera's photo, at most 640 px on its longer side; the temp file is removed. A camera
     * that ignored EXTRA_OUTPUT may hand back a thumbnail in the "data" extra instead.
     */
    static Bitmap hasil_kamera(Context c, Intent data) {
        File temp = file_kamera(c);
        Bitmap b = null;
        // The first decode reads only the dimensions; sample then doubles while the halved size
        // stays at least 640. A 4000x3000 photo gives 2000, 1000, then 500, so sample is 4 and
        // decoding yields about 1000x750.
        byte[] isi = temp.isFile() ? baca_bytes(temp) : null;
        if (isi != null) {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(isi, 0, isi.length, o);
            int sample = 1;
            while (Math.max(o.outWidth, o.outHeight) / (sample * 2) >= 640) sample *= 2;
            o = new BitmapFactory.Options();
            o.inSampleSize = sample;
            b = BitmapFactory.decodeByteArray(isi, 0, isi.length, o);
        }
        // Deleted whether or not decoding worked, so the next capture starts from no file.
        temp.delete();
        // Used only when the file gave nothing; the extra is read only if it actually holds a
        // Bitmap.
        if (b == null && data != null && data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
            b = (Bitmap) data.getExtras().get("data");
        }
        // Continuing the example, 1000x750 scales by 0.64 to 640x480; images already at 640 or
        // less are returned as they are.
        if (b != null && Math.max(b.getWidth(), b.getHeight()) > 640) {
            float skala = 640f / Math.max(b.getWidth(), b.getHeight());
            b = Bitmap.createScaledBitmap(b, Math.round(b.getWidth() * skala), Math.round(b.getHeight() * skala), true);
        }
        return b;
    }

    /** Yes/No on layout_dialog_message; "Yes" runs ya. */
    static void tanya(Context c, String judul, String pesan, final Runnable ya) {
        // Not cancelable by back or outside touch, so only No or Yes closes it; Yes dismisses
        // before running ya.
        final Dialog dialogpesan = new Dialog(c);
        dialogpesan.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogpesan.setContentView(R.layout.layout_dialog_message);
        dialogpesan.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialogpesan.getWindow().getAttributes().windowAnimations = R.style.MenuLeft;
        dialogpesan.setCancelable(false);
        dialogpesan.setCanceledOnTouchOutside(false);

        ((TextView) dialogpesan.findViewById(R.id.judul_pesan)).setText(judul);
        ((TextView) dialogpesan.findViewById(R.id.isi_pesan)).setText(pesan);

        Button btn_No = (Button) dialogpesan.findViewById(R.id.btn2);
        btn_No.setText("No");
        btn_No.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                dialogpesan.dismiss();
            }
        });
        Button btn_Yes = (Button) dialogpesan.findViewById(R.id.btn1);
        btn_Yes.setText("Yes");
        btn_Yes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                dialogpesan.dismiss();
                ya.run();
            }
        });
        dialogpesan.show();
    }

    /**
     * Signature pad: draws a Path on touch over a white ground. A saved signature can be laid
     * under it (set_dasar), so an unchanged signature is kept when a row is edited.
     */
    static class PapanTtd extends View {
        /**
         * Collects every stroke since the last bersihkan; onDraw redraws the whole path each time.
         */
        private final Path path = new Path();
        private final Paint paint = new Paint();
        /**
         * A previously saved signature drawn under the strokes; null when none was loaded or after
         * bersihkan.
         */
        private Bitmap dasar;
        /**
         * Set only by MOVE and UP, so a tap (DOWN then UP) counts as content but a DOWN alone does
         * not.
         */
        private boolean ada_coretan = false;

        PapanTtd(Context c) {
            super(c);
            paint.setAntiAlias(true);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            // 3 density-independent pixels converted to screen pixels, so the line looks the same
            // on every screen density.
            paint.setStrokeWidth(3 * c.getResources().getDisplayMetrics().density);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            gambar(canvas, getWidth(), getHeight());
        }

        private void gambar(Canvas canvas, int w, int h) {
            canvas.drawColor(Color.WHITE);
            // The null source rect stretches the whole base image over the view, so a saved
            // signature fills the pad even if its aspect ratio differs.
            if (dasar != null) canvas.drawBitmap(dasar, null, new Rect(0, 0, w, h), null);
            canvas.drawPath(path, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent e) {
            // Returning false while disabled leaves touches to the parent, so view mode keeps the
            // signature and still scrolls.
            if (!isEnabled()) return false;
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Keeps the ScrollView from taking the stroke as a scroll.
                    if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                    path.moveTo(e.getX(), e.getY());
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A MOVE event batches several samples; adding the historical points first
                    // keeps fast strokes smooth instead of cutting corners.
                    for (int i = 0; i < e.getHistorySize(); i++) {
                        path.lineTo(e.getHistoricalX(i), e.getHistoricalY(i));
                    }
                    path.lineTo(e.getX(), e.getY());
                    ada_coretan = true;
                    break;
                case MotionEvent.ACTION_UP:
                    path.lineTo(e.getX(), e.getY());
                    ada_coretan = true;
                    break;
                // Cancel and multi-touch events are not consumed and trigger no redraw.
                default:
                    return false;
            }
            invalidate();
            // Consuming DOWN is what makes the view receive the following MOVE and UP events.
            return true;
        }

        boolean ada_isi() {
            return ada_coretan || dasar != null;
        }

        void set_dasar(Bitmap b) {
            dasar = b;
            invalidate();
        }

        void bersihkan() {
            path.reset();
            // The base image is dropped too, so clearing lets a loaded signature be replaced by a
            // fresh one.
            dasar = null;
            ada_coretan = false;
            invalidate();
        }

        Bitmap ambil_gambar() {
            // Falls back to 600x300 when the view has not been laid out yet, so createBitmap never
            // gets a zero size.
            int w = getWidth() > 0 ? getWidth() : 600;
            int h = getHeight() > 0 ? getHeight() : 300;
            Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            // Uses the same drawing routine as onDraw, so the saved PNG matches the pad on screen,
            // base image included.
            gambar(new Canvas(b), w, h);
            return b;
        }
    }
}
