/*
 * Shows the AWB in Module.awb_dr_temp and offers two outcomes, each setting Module.form_sender and
 * then opening PickupSudahDiterima for a result. A 200 result is passed back with its data and
 * this screen closes; other results keep it open.
 */
package com.qualavel.sierra_mobile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

public class PickupKonfirmasi extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pickup_konfirmasi);
        set_tulisan();

        TextView lbAWB = (TextView) findViewById(R.id.lbAWB);
        lbAWB.setText(Module.awb_dr_temp);

    }

    public void back(View v) {
        finish();
    }

    /**
     * Both buttons open the same screen and differ only in the form_sender value set first.
     */
    public void sudah_terima(View v) {
        Module.form_sender = "PickupSukses";
        Intent intent = new Intent(this, PickupSudahDiterima.class);
        startActivityForResult(intent, 1);
    }

    public void gagal_pengiriman(View v) {
        Module.form_sender = "PickupGagal";
        Intent intent = new Intent(this, PickupSudahDiterima.class);
        startActivityForResult(intent, 1);
    }

    private void set_tulisan() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A 200 from PickupSudahDiterima goes up the chain, so MainMenu uploads what it queued.
        if (resultCode == 200) {
            setResult(200, data);
            finish();
        }
    }

}
