/*
 * Supplies the Music pager's tabs, making a fresh fragment each time the pager asks for a
 * position; the title array sets the tab count.
 */
package com.branelix.musicplayer.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.branelix.musicplayer.fragments.AllSongsFragment;
import com.branelix.musicplayer.fragments.PlaylistFragment;

/**
 * The two Music tabs. title and getItem share positions.
 */
public class MusicViewPagerAdapter extends FragmentStatePagerAdapter {

    String[] title = {"Playlists", "All Songs"};

    public MusicViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return title.length;
    }

    @Override
    public Fragment getItem(int position) {
        // Position 0 is the playlists tab; every other position gets the all-songs fragment.
        if (position == 0) {
            return PlaylistFragment.newInstance();
        }
        return AllSongsFragment.newInstance();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return title[position];
    }
}
