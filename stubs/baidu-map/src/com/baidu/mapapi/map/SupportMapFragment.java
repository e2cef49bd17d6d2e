/* Stand-in for the Baidu Map SDK's SupportMapFragment: a fragment whose view is a MapView. Not the
 * vendor's code. */
package com.baidu.mapapi.map;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {

    private MapView mapView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mapView = new MapView(inflater.getContext());
        return mapView;
    }

    /** The map of this fragment's MapView, or null before its view is created. */
    public BaiduMap getBaiduMap() {
        return mapView == null ? null : mapView.getMap();
    }
}
