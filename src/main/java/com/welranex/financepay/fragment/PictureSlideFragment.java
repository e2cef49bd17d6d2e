/*
 * Shows one image in a zoomable PhotoView, loaded from a relative path appended to a fixed server
 * base. newInstance stores the path in the arguments under "url", and onCreate reads it back.
 * onCreateView uses the same path as the view's transition name and as the Glide load target.
 */
package com.welranex.financepay.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.github.chrisbanes.photoview.PhotoViewAttacher;
import com.welranex.financepay.R;

public class PictureSlideFragment extends Fragment{
    private String url;
    private PhotoViewAttacher mAttacher;
    private PhotoView imageView;


    public static PictureSlideFragment newInstance(String url) {
        PictureSlideFragment fragment = new PictureSlideFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the fragment has no arguments, url falls back to a fixed numeric string.
        url = getArguments() != null ? getArguments().getString("url") : "2131623948";
        Log.d("url",""+url);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.framgent_picture,container,false);
        imageView= (PhotoView) view.findViewById(R.id.photo_view);
        // Using the path as the transition name lets a view with the same name in the launching
        // screen animate into this one.
        ViewCompat.setTransitionName(imageView,url);

        // The path is appended directly to the base, so a path such as "img/a.png" must not start
        // with a slash.
        String url2="https://m.payapp.example/zpay/"+url+"";
        Glide.with(getActivity()).load(url2).into(imageView);
        return view;
    }

}
