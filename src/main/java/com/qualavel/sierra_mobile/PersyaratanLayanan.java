/*
 * Shows the service-terms screen from its layout alone; set_tulisan sets no text, and back closes
 * the activity.
 */
package com.qualavel.sierra_mobile;

import android.os.Bundle;
import android.view.View;

public class PersyaratanLayanan extends Module {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_persyaratan_layanan);

        set_tulisan();
    }

    public void back(View view){
        finish();
    }

    private void set_tulisan(){
    }


}
