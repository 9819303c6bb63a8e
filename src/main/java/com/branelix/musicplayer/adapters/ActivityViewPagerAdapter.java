/*
 * Feeds a ViewPager with three tabs (activities, friend requests and recommendations) and builds a
 * new fragment from each one's newInstance factory. Each tab label is an icon drawn through an
 * ImageSpan, not text.
 */
package com.branelix.musicplayer.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.branelix.musicplayer.R;
import com.branelix.musicplayer.fragments.ActivitiesFragment_;
import com.branelix.musicplayer.fragments.FrenRequestFragment_;
import com.branelix.musicplayer.fragments.RecommendationFragment_;

public class ActivityViewPagerAdapter extends FragmentStatePagerAdapter {

    Context mContext;

    /**
     * getCount takes its value from this array's length, so title and imageResId must keep the
     * same length and the same order as the cases in getItem; these strings are never shown as tab
     * text.
     */
    String[] title = {"Activities", "Friend Request", "Recommendations"};
    private int[] imageResId = {R.drawable.note, R.drawable.add_friend, R.drawable.recommend_icon};

    public ActivityViewPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        mContext = context;
    }

    @Override
    public int getCount() {
        return title.length;
    }

    @Override
    public Fragment getItem(int position) {
        // Stays null for any position above 2, but getCount limits positions to 0–2.
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = ActivitiesFragment_.newInstance();
                break;

            case 1:
                fragment = FrenRequestFragment_.newInstance();
                break;

            case 2:
                fragment = RecommendationFragment_.newInstance();
                break;
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Generate title based on item position
        Drawable image = ContextCompat.getDrawable(mContext, imageResId[position]);
        // An ImageSpan draws nothing until its drawable has bounds, so the bounds are set to the
        // icon's own size.
        image.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
        // A single space serves as the character that the image span replaces, covering the range
        // 0 to 1.
        SpannableString sb = new SpannableString(" ");
        ImageSpan imageSpan = new ImageSpan(image, ImageSpan.ALIGN_BOTTOM);
        sb.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }

}
