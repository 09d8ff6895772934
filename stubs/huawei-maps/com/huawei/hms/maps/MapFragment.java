/*
 * Stand-in for the Huawei Map Kit (com.huawei.hms.maps needs Huawei Mobile Services on a
 * device and is not served here): the fragment that holds the map; it draws nothing and hands the map to getMapAsync's
 * callback on the main thread.
 */
package com.huawei.hms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import android.app.Fragment;

public class MapFragment extends Fragment {
    private final HuaweiMap map = new HuaweiMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }
}
