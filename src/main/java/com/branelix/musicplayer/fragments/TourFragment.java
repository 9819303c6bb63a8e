/*
 * Shows one page of a tour. newInstance packs a background drawable id, a text and a color
 * resource id into the argument Bundle. onCreateView inflates the layout and finds the image, text
 * and container views, and onActivityCreated reads the arguments back and binds them to those
 * views. Binding happens only when the host is a TourActivity, so in any other host the page shows
 * the bare layout. The lifecycle runs onCreateView before onActivityCreated, which the binding
 * step relies on to have its view fields set.
 */
package com.branelix.musicplayer.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branelix.musicplayer.R;
import com.branelix.musicplayer.activities.TourActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

public class TourFragment extends Fragment {

    ImageView backgroundImageView;
    TextView tv_tourText;
    RelativeLayout relativeLayout;

    int count = 0;

    /**
     * The values go into the arguments Bundle rather than fields so they are still there when the
     * system recreates the fragment.
     */
    public static TourFragment newInstance(int background, String tourText, int color) {
        TourFragment tourFragment = new TourFragment();
        Bundle args = new Bundle();
        args.putInt("background", background);
        args.putString("tourText", tourText);
        args.putInt("color", color);
        tourFragment.setArguments(args);
        return tourFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_tour, container, false);
        backgroundImageView = (ImageView) fragmentView.findViewById(R.id.tour_background_image);
        tv_tourText = (TextView) fragmentView.findViewById(R.id.tv_tourText);
        relativeLayout = (RelativeLayout) fragmentView.findViewById(R.id.backRl);
        return fragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (TourActivity.class.isInstance(getActivity())) {
            int backgroundResId = getArguments().getInt("background");
            String tourText = getArguments().getString("tourText");
            int color = getArguments().getInt("color");

            ImageLoader.getInstance().displayImage("drawable://" + backgroundResId, backgroundImageView);
            tv_tourText.setText(tourText);
            // The color argument is applied as a resource id, not as a packed ARGB value.
            relativeLayout.setBackgroundResource(color);

            count++;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        backgroundImageView = null;
    }
}
