/*
 * Shows the performance-rating screen and sets its title from LANG.judul_penilaian_performa after
 * Module's onCreate; back closes the activity.
 */
package com.qualavel.sierra_mobile;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class PenilaianPerforma extends Module {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_penilaian_performa);

        set_tulisan();
    }

    private void set_tulisan(){
        TextView lbjudul= (TextView) findViewById(R.id.mid_part);
        lbjudul.setText(LANG.judul_penilaian_performa);
    }

    public void back(View view){
        finish();
    }
}
