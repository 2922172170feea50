/*
 * Supplies one manual page as a fragment: newInstance stores the image resource id in the
 * arguments Bundle, and onCreateView reads it back, so the page can be rebuilt from its arguments
 * alone.
 */
package com.rallarex.passportreader.activtiy;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * One page of the operation manual: a single manual image.
 */
public class ManualPageFragment extends Fragment {
    private static final String IMAGE_RES = "imageRes";

    public static ManualPageFragment newInstance(int imageRes, boolean isLast, Activity activity) {
        ManualPageFragment fragment = new ManualPageFragment();
        Bundle args = new Bundle();
        args.putInt(IMAGE_RES, imageRes);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The page's view is the image itself, with no layout file; FIT_CENTER keeps the whole
        // picture visible at its own aspect ratio.
        ImageView image = new ImageView(inflater.getContext());
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setImageResource(getArguments().getInt(IMAGE_RES));
        return image;
    }
}
