package com.qualavel.sierra_mobile;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Failed delivery for awb_dr_temp: a failure status, the reason, a comment and an optional
 * signature and photo. Saving writes a t_gagal_diterima row with flag_send 'N', marks the position
 * as FAILED and returns 200 up the chain. A saved failure (local row, or a failure status already
 * on the delivery record) is shown read-only until "Ubah" is confirmed.
 */
public class PengirimanGagalDiterima extends Module {

    static final int REQUEST_CAMERA = 1;

    String awb = "";
    Spinner cbstatus;
    EditText txtalasan, txtkomentar;
    ImageView imgfoto;
    PengirimanSudahDiterima.PapanTtd papan_ttd;
    Bitmap foto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pengiriman_gagal_diterima);
        set_tulisan();

        awb = awb_dr_temp;
        ((TextView) findViewById(R.id.lbAWB)).setText(awb);

        txtalasan = (EditText) findViewById(R.id.txtalasan);
        txtkomentar = (EditText) findViewById(R.id.txtkomentar);
        imgfoto = (ImageView) findViewById(R.id.imgfoto);

        // Delivery statuses are filed under menu ANBA; the codes check_summary counts as anything
        // but a failure are left out. Defaults apply when the table has none.
        cbstatus = (Spinner) findViewById(R.id.cbstatus);
        cbstatus.setAdapter(get_dataadapter("SELECT * FROM t_tracking_status WHERE menu_name='ANBA' " +
                "and not tracking_status_id in ('SUTE','HOO','ANBA','AMBA','AMDW','AMBC')",
                "tracking_status_id", default_status(), "spinner"));

        papan_ttd = new PengirimanSudahDiterima.PapanTtd(this);
        ((FrameLayout) findViewById(R.id.layout_ttd)).addView(papan_ttd,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        boolean ada_data = false;
        Cursor c = db.rawQuery("SELECT * FROM t_gagal_diterima where awb=? order by tracking_date desc, tracking_time desc",
                new String[]{awb});
        if (c.moveToFirst()) {
            ada_data = true;
            PengirimanSudahDiterima.pilih(cbstatus, PengirimanSudahDiterima.isi(c, "tracking_status_id"));
            txtalasan.setText(PengirimanSudahDiterima.isi(c, "alasan_ditolak"));
            txtkomentar.setText(PengirimanSudahDiterima.isi(c, "komentar"));
            papan_ttd.set_dasar(PengirimanSudahDiterima.baca_gambar(PengirimanSudahDiterima.isi(c, "sign_filename")));
            foto = PengirimanSudahDiterima.baca_gambar(PengirimanSudahDiterima.isi(c, "photo_filename"));
            imgfoto.setImageBitmap(foto);
        }
        c.close();

        // Pengiriman opens this for a record whose last tracking is already a failure, possibly
        // with no local row (recorded elsewhere); that status is shown.
        if (!ada_data) {
            Cursor cr = db.rawQuery("SELECT * FROM t_delivery_record where awb=?", new String[]{awb});
            if (cr.moveToFirst()) {
                String last_tracking = PengirimanSudahDiterima.isi(cr, "last_tracking");
                if (!(last_tracking.equals("") || last_tracking.equals("ANBA")
                        || last_tracking.equals("SUTE") || last_tracking.equals("HOO"))) {
                    ada_data = true;
                    PengirimanSudahDiterima.pilih(cbstatus, last_tracking);
                }
            }
            cr.close();
        }

        mode_lihat(ada_data);
    }

    private void set_tulisan() {
        ((TextView) findViewById(R.id.lbjudul)).setText(LANG.lb_judul_gagal_pengiriman);
        ((TextView) findViewById(R.id.lbkomentar)).setText(LANG.lbkomentar_menu_pengiriman);
        ((Button) findViewById(R.id.btClear)).setText(LANG.btClear_menu_pengiriman);
        ((Button) findViewById(R.id.btperbarui)).setText(LANG.btperbarui_menu_pengiriman);
        ((Button) findViewById(R.id.btubah)).setText(LANG.btubah_menu_pengiriman);
    }

    /**
     * Failure codes used when t_tracking_status has none: address not found, receiver not there,
     * refused by the receiver, premises closed.
     */
    public List<String> default_status() {
        List<String> list = new ArrayList<String>();
        list.add("ALTD");
        list.add("PNTA");
        list.add("DTLK");
        list.add("TTUP");
        return list;
    }

    private void mode_lihat(boolean lihat) {
        cbstatus.setEnabled(!lihat);
        txtalasan.setEnabled(!lihat);
        txtkomentar.setEnabled(!lihat);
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
        PengirimanSudahDiterima.tanya(this, LANG.btubah_menu_pengiriman, LANG.ask_change_status, new Runnable() {
            public void run() {
                mode_lihat(false);
            }
        });
    }

    public void buka_camera(View v) {
        PengirimanSudahDiterima.buka_kamera(this, REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
            Bitmap b = PengirimanSudahDiterima.hasil_kamera(this, data);
            if (b != null) {
                foto = b;
                imgfoto.setImageBitmap(foto);
            }
        }
    }

    public void perbarui_click(View v) {
        String status = PengirimanSudahDiterima.terpilih(cbstatus);
        String alasan = txtalasan.getText().toString().trim();
        String komentar = txtkomentar.getText().toString().trim();

        if (status.equals("")) {
            MsgBox("Info", LANG.no_tracking_status);
            return;
        }
        if (alasan.equals("")) {
            MsgBox("Info", LANG.no_reason);
            return;
        }
        if (MyPosition == null) {
            MsgBox("Info", LANG.no_gps_active);
            return;
        }

        Date sekarang = new Date();
        String tgl = new SimpleDateFormat("yyyy-MM-dd").format(sekarang);
        String jam = new SimpleDateFormat("HH:mm:ss").format(sekarang);
        String cap = new SimpleDateFormat("yyyyMMddHHmmss").format(sekarang);
        String latitude = String.valueOf(MyPosition.latitude);
        String longitude = String.valueOf(MyPosition.longitude);

        // The images are optional. Without one its column stays NULL: bersihkan_data_lama opens
        // new File(folder, name), and an empty name would be the image folder itself.
        File folder = PengirimanSudahDiterima.folder_gambar(this);
        String sign_filename = null;
        String photo_filename = null;
        if (papan_ttd.ada_isi()) {
            sign_filename = awb + "_" + status + "_" + cap + "_sign.png";
            if (!PengirimanSudahDiterima.simpan_gambar(papan_ttd.ambil_gambar(), new File(folder, sign_filename), Bitmap.CompressFormat.PNG, 100)) {
                try_toast(this, "Gagal menyimpan gambar!", Toast.LENGTH_LONG);
                return;
            }
        }
        if (foto != null) {
            photo_filename = awb + "_" + status + "_" + cap + "_photo.jpg";
            if (!PengirimanSudahDiterima.simpan_gambar(foto, new File(folder, photo_filename), Bitmap.CompressFormat.JPEG, 90)) {
                try_toast(this, "Gagal menyimpan gambar!", Toast.LENGTH_LONG);
                return;
            }
        }

        // A sent row with another status stays: on upload check_ubah_status sends hapus_tracking
        // for it and then deletes it. Unsent rows and a row with the same status are replaced,
        // and an unsent proof of delivery for this AWB is dropped.
        db.execSQL("delete from t_gagal_diterima where awb=? and (flag_send='N' or tracking_status_id=?)",
                new Object[]{awb, status});
        db.execSQL("delete from t_sudah_diterima where awb=? and flag_send='N'", new Object[]{awb});

        String sql = "insert into t_gagal_diterima (awb,tracking_status_id,tracking_date,tracking_time,komentar," +
                "latitude,longitude,flag_send,alasan_ditolak,photo_filename,sign_filename) " +
                "values (?,?,?,?,?,?,?,'N',?,?,?);";
        db.execSQL(sql, new Object[]{awb, status, tgl, jam, komentar, latitude, longitude,
                alasan, photo_filename, sign_filename});

        update_posisi_kurir_local(longitude, latitude, "FAILED", awb);

        setResult(200);
        finish();
    }
}
