/*
 * Hosts a tabbed pager whose pages depend on the "parent" argument. AndroidAnnotations injects the
 * pager, tab layout and menu item, then calls init once the views are bound. init reads the
 * argument, setupViewPager picks the adapter and the options-menu state, and the tab layout is
 * linked to the pager so tabs and pages stay in step. The "music" branch turns the options menu on
 * and shows the host's sliding layout only when the app's song list exists. Any other value turns
 * the menu off, hides the sliding layout and uses the activity adapter.
 */
package com.branelix.musicplayer.fragments;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;

import com.branelix.musicplayer.MusicApp;
import com.branelix.musicplayer.R;
import com.branelix.musicplayer.activities.NavigationActivity;
import com.branelix.musicplayer.adapters.ActivityViewPagerAdapter;
import com.branelix.musicplayer.adapters.MusicViewPagerAdapter;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OptionsMenuItem;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_viewpager)
public class ViewPagerFragment extends Fragment {

    @ViewById
    ViewPager pager;
    @ViewById
    TabLayout tabLayout;

    @OptionsMenuItem
    MenuItem actionSearch;

    String parent;

    @AfterViews
    void init() {

        // The "parent" argument must be set before the fragment is shown, because setupViewPager
        // calls equalsIgnoreCase on it.
        parent = getArguments().getString("parent");
        setupViewPager(pager);
        tabLayout.setupWithViewPager(pager);

        // Selecting a tab moves the pager to that tab's position.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                pager.setCurrentItem(tab.getPosition());
                switch (tab.getPosition()) {
                    case 0:
                        break;
                    case 1:
                        System.out.println("+++Two");
                        break;
                    case 2:

                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void setupViewPager(ViewPager viewPager) {

        if (parent.equalsIgnoreCase("music")) {
            setHasOptionsMenu(true);
            // A null AllSongs leaves the sliding layout as it is; both branches cast the host to
            // NavigationActivity, so that is the host this fragment needs.
            if (MusicApp.app.AllSongs != null) {
                ((NavigationActivity) getActivity()).showHideSlidingLayout(true);
            }
            // The child fragment manager is used because the pages are fragments nested inside
            // this one.
            MusicViewPagerAdapter adapter = new MusicViewPagerAdapter(getChildFragmentManager());
            viewPager.setAdapter(adapter);
        } else {
            setHasOptionsMenu(false);
            ((NavigationActivity) getActivity()).showHideSlidingLayout(false);
            ActivityViewPagerAdapter adapter = new ActivityViewPagerAdapter(getActivity(), getChildFragmentManager());
            // All three tabs stay alive: a dropped tab's pending loads would touch its views.
            viewPager.setOffscreenPageLimit(2);
            viewPager.setAdapter(adapter);
        }
    }
}
