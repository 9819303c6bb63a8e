/*
 * Shows an onboarding pager of pages, each a TourFragment built from the entries at the same index
 * in a background drawable array, a color array and the tour_text string array. A page counter is
 * refreshed whenever a page is selected. The bottom bar appears only on the fifth page.
 * clickHandle, for the btnDismiss view, clears the resume flag and opens the navigation screen in
 * place of this one.
 */
package com.branelix.musicplayer.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branelix.musicplayer.MusicApp;
import com.branelix.musicplayer.R;
import com.branelix.musicplayer.fragments.TourFragment;

public class TourActivity extends AppCompatActivity {

    /**
     * Indexed by pager position together with COLOR_BACKGROUND and tour_text. All three need at
     * least numPages entries, or getItem reads past the end.
     */
    private static final int TOUR_BACKGROUND[] = {
            R.drawable.audio_video, R.drawable.tour_up_activity, R.drawable.recommend_fren,
            R.drawable.tour_fb, R.drawable.tour_viber
    };

    private static final int COLOR_BACKGROUND[] = {
            R.color.accentColor, R.color.orangeColor, R.color.primaryColor,
            R.color.com_facebook_blue, R.color.viberColor
    };

    private LinearLayout bottomBar;

    TextView pageNo;

    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;

    private int numPages;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tour);

        // Page count comes from the num_pages extra, with 5 when it is absent. SplashActivity
        // starts this screen with no extras, so five pages show.
        numPages = getIntent().getIntExtra("num_pages", 5);

        mPager = (ViewPager) findViewById(R.id.tour_pager);

        pageNo = (TextView) findViewById(R.id.pageNo);

        mPagerAdapter = new TourPagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mPagerAdapter);

        bottomBar = (LinearLayout) findViewById(R.id.bottomBar);

        // The total in the counter is fixed at 5, not numPages. Position 0 reads "Page 1 of 5".
        pageNo.setText("Page " + (mPager.getCurrentItem() + 1) + " of 5");
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                pageNo.setText("Page " + (mPager.getCurrentItem() + 1) + " of 5");
                // Index 4 is the fifth page, so the bar only shows there. With fewer than five
                // pages it never appears.
                if(mPager.getCurrentItem() == 4){
                    bottomBar.setVisibility(View.VISIBLE);
                }else{
                    bottomBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * Only btnDismiss is handled; other ids do nothing. The "from" extra of "splash" matches what
     * SplashActivity passes when it opens the navigation screen.
     */
    public void clickHandle(View view){
        switch (view.getId()){
            case R.id.btnDismiss:
                MusicApp.app.resume = false;
                Intent next = new Intent(this, NavigationActivity_.class);
                next.putExtra("from", "splash");
                startActivity(next);
                finish();
                break;
        }
    }

    /**
     * FragmentStatePagerAdapter keeps only saved state for pages that are off screen, so getItem
     * may build a page again when the user returns to it.
     */
    private class TourPagerAdapter extends FragmentStatePagerAdapter {

        String ownerTourTextArray[];

        public TourPagerAdapter(FragmentManager fm) {
            super(fm);
            ownerTourTextArray = getResources().getStringArray(R.array.tour_text);
        }

        @Override
        public Fragment getItem(int position) {

            int background = TOUR_BACKGROUND[position];
            String tourText = ownerTourTextArray[position];
            int color = COLOR_BACKGROUND[position];

            TourFragment fragment =
                    TourFragment.newInstance(background, tourText, color);

            return fragment;
        }

        @Override
        public int getCount() {
            return numPages;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed whenever the data set is
            // reported changed, so it rebuilds them all.
            return PagerAdapter.POSITION_NONE;
        }
    }

}
