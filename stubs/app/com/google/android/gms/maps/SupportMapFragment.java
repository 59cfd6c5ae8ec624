// Stand-in for Google Play services maps: keeps what the app sets, draws nothing.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A fragment holding one GoogleMap. Its view is an empty FrameLayout. As with the real one,
 * getMapAsync hands the map over later on the main thread, never inside the call itself.
 */
public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();
    /** How many ms the map takes to be ready; a cold start can take longer than a screen's first refresh. */
    public static long readyAfter = 0;

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        }, readyAfter);
    }
}
