/*
 * Main screen of the player. It combines a navigation drawer that swaps fragments in
 * R.id.container with a sliding-up panel whose controls drive a started and bound MusicService. It
 * also runs a 100 ms Handler loop that refreshes the time labels and seek bar. Player buttons and
 * swipes act only after onServiceConnected sets musicBound. When the service has no song set yet,
 * they hand it MusicApp.app.AllSongs and start at a fixed index. The service calls back through
 * onPlayMusic to refresh the panel, and results from the search and now-playing screens arrive on
 * request code 1 and start playback through playSong. Favorites and playlist membership are saved
 * through the SongsClass and Playlists models.
 */
package com.branelix.musicplayer.activities;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.branelix.musicplayer.MusicApp;
import com.branelix.musicplayer.R;
import com.branelix.musicplayer.fragments.AboutFragment_;
import com.branelix.musicplayer.fragments.ViewPagerFragment;
import com.branelix.musicplayer.fragments.ViewPagerFragment_;
import com.branelix.musicplayer.models.DataWrapper;
import com.branelix.musicplayer.models.Playlists;
import com.branelix.musicplayer.models.SongsClass;
import com.branelix.musicplayer.utils.BlurBuilder;
import com.branelix.musicplayer.utils.Buttons;
import com.branelix.musicplayer.utils.MusicService;
import com.branelix.musicplayer.utils.NetworkStatus;
import com.branelix.musicplayer.utils.OnSwipeTouchListener;
import com.branelix.musicplayer.utils.SongsManager;
import com.branelix.musicplayer.utils.Utilities;
import com.cocosw.bottomsheet.BottomSheet;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.parse.ParseFile;
import com.parse.ParseUser;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import de.hdodenhof.circleimageview.CircleImageView;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.OptionsMenuItem;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_navigation)
@OptionsMenu(R.menu.menu_search)
public class NavigationActivity extends AppCompatActivity implements MusicService.MusicServiceListener, SeekBar.OnSeekBarChangeListener {
    @ViewById DrawerLayout drawerLayout;
    @ViewById Toolbar toolbar;
    ParseUser parseUser;
    /**
     * Analytics tracker taken from the application in init; it is used only by
     * sendScreenImageName.
     */
    private Tracker mTracker;
    @ViewById TextView tvName;
    @ViewById public CircleImageView imgProfile;
    @ViewById RelativeLayout centerLayout;
    @ViewById ImageView btnFav;
    @ViewById NavigationView navigationView;
    ActionBarDrawerToggle drawerToggle;
    @OptionsMenuItem MenuItem actionSearch;
    /**
     * Serves both as the log tag and as the analytics screen name.
     */
    static final String TAG = "MainActivity";
    /**
     * Looked up by id in init rather than injected, so it stays null until init has run.
     */
    public SlidingUpPanelLayout mLayout;
    @ViewById TextView songTitleLabel;
    @ViewById TextView artistLabel;
    @ViewById ImageButton btnPlay;
    @ViewById ImageButton btnRepeat;
    @ViewById ImageButton btnShuffle;
    @ViewById ImageButton btnPlayBottomBar;
    @ViewById SeekBar songProgressBar;
    @ViewById TextView songCurrentDurationLabel;
    @ViewById TextView songTotalDurationLabel;

    @ViewById CircleImageView albumPoster;
    @ViewById ImageButton btnNext;
    @ViewById ImageButton btnPrevious;
    @ViewById CircleImageView wallpaper;

    SongsManager songManager;
    @ViewById ImageView backBtn;
    @ViewById RelativeLayout dragView;
    @ViewById ImageView imgMore;
    @ViewById ImageView blurBackground;
    Bundle savedInstanceState;
    /**
     * True only from onServiceConnected until onStop, onServiceDisconnected or onDestroy; the
     * player buttons and swipes ignore input while it is false.
     */
    boolean musicBound = false;
    public MusicService musicService;
    Intent serviceIntent;
    /**
     * The queue most recently handed to the service from this screen; openNowPlaying passes it on,
     * and init starts it as an empty list.
     */
    List<SongsClass> songList;
    /**
     * Main-thread handler that carries the progress loop; removing mUpdateTimeTask from it stops
     * the loop.
     */
    Handler mHandler = new Handler();
    Utilities utils;
    // extras
    @Extra String from;

    /**
     * Sets up the shared ImageLoader once; SearchAdapter calls this on every row it binds.
     */
    public static void initImageLoader(Context context) {
        if (ImageLoader.getInstance().isInited()) {
            return;
        }
        // These options become the defaults, so any displayImage call without its own options
        // caches in memory and on disk.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).build();
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(context)
                .defaultDisplayImageOptions(options).build());
    }

    /**
     * Order matters: the toolbar becomes the action bar before the drawer toggle is built against
     * it, and the panel is found by id before the listeners that later use mLayout can fire.
     */
    @AfterViews
    void init(){

        MusicApp application = (MusicApp) getApplication();
        mTracker = application.getDefaultTracker();

        initToolbar();
        parseUser = ParseUser.getCurrentUser();
        songList = new ArrayList<>();
        // Attaches the left/right swipe gestures on the panel's drag view.
        swipe();
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                // Flips the item's checked state on every tap.
                if (menuItem.isChecked())
                    menuItem.setChecked(false);
                else
                    menuItem.setChecked(true);
                // If clicked on the menuItem, close the drawer.
                drawerLayout.closeDrawers();
                // One transaction per tap; each named case commits it once, and the default case
                // leaves it uncommitted.
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                Bundle bundle = new Bundle();
                switch (menuItem.getItemId()){
                    case R.id.dashboard:
                        bundle.putString("parent", "music");
                        // commit only schedules the transaction, so the arguments set on the next
                        // line are in place before the fragment is attached.
                        Fragment fragment = new ViewPagerFragment_();
                        fragmentTransaction.replace(R.id.container, fragment).commit();
                        fragment.setArguments(bundle);
                        getSupportActionBar().setTitle("Music");
                        break;
                    case R.id.activity:
                        bundle.putString("parent", "activity");
                        Fragment fragment2 =  new ViewPagerFragment_();
                        fragmentTransaction.replace(R.id.container, fragment2).commit();
                        fragment2.setArguments(bundle);
                        // The Activity and About screens hide the player panel; choosing Music
                        // does not bring it back.
                        showHideSlidingLayout(false);
                        getSupportActionBar().setTitle("Activity");
                        break;
                    case R.id.about_us:
                        Fragment fragment3 =  new AboutFragment_();
                        fragmentTransaction.replace(R.id.container, fragment3).commit();
                        getSupportActionBar().setTitle("About");
                        showHideSlidingLayout(false);
                        break;
                    default:
                        Toast.makeText(getApplicationContext(),"Somethings Wrong", Toast.LENGTH_SHORT).show();
                        break;
                }
                return true;
            }
        });
        // Setup Navigation Toggle
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu();
            }
        };
        drawerLayout.setDrawerListener(drawerToggle);
        // Aligns the toggle icon with the drawer's current open or closed state.
        drawerToggle.syncState();
        // The music tab opens here only when the savedInstanceState field is null.
        if (savedInstanceState == null) {
            openPlaylistFragment();
        }
        mLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        mLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                Log.i(TAG, "onPanelSlide, offset " + slideOffset);
            }

            @Override
            public void onPanelExpanded(View panel) {
                Log.i(TAG, "onPanelExpanded");
                // The expanded panel shows the large controls, so the small play button gives way
                // to the options icon; collapsing reverses this.
                btnPlayBottomBar.setVisibility(View.GONE);
                imgMore.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPanelCollapsed(View panel) {
                Log.i(TAG, "onPanelCollapsed");
                btnPlayBottomBar.setVisibility(View.VISIBLE);
                imgMore.setVisibility(View.GONE);
            }

            @Override
            public void onPanelAnchored(View panel) {
                Log.i(TAG, "onPanelAnchored");
            }
            @Override
            public void onPanelHidden(View panel) {
                Log.i(TAG, "onPanelHidden");
            }
        });
        // Mediaplayer
        songManager = new SongsManager();

        utils = new Utilities();
        // Shows the first library song in the panel before anything plays; this needs AllSongs to
        // hold at least one song.
        if(MusicApp.app.AllSongs !=null){
            SongsClass dummySong = MusicApp.app.AllSongs.get(0);
            setSongDetail(dummySong);
        }

        // Drag start and end come back to this activity, which pauses the refresh loop while the
        // user drags and seeks on release.
        songProgressBar.setOnSeekBarChangeListener(this); // Important
        // back button
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        });
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // check for already playing
                // Bound to service

                if (musicBound) {

                        if (MusicService.isMusicSet) {
                        if (musicService.isPlaying()) {

                            musicService.pauseSong();
                            // Changing button image to play button
                            btnPlay.setImageResource(R.drawable.ic_play_arrow_black_48dp);
                            btnPlayBottomBar.setImageResource(R.drawable.ic_av_play_arrow);
                        } else {
                            // Resume song
                            musicService.resumeSong();
                            btnPlay.setImageResource(R.drawable.ic_pause_black_48dp);
                            btnPlayBottomBar.setImageResource(R.drawable.ic_av_pause);
                        }
                    }  else if(MusicApp.app.AllSongs != null){
                            musicService.setList(MusicApp.app.AllSongs);
                            songList = MusicApp.app.AllSongs;
                            musicService.playSong(0);
                            btnPlayBottomBar.setImageResource(R.drawable.ic_av_pause);
                            btnPlay.setImageResource(R.drawable.ic_pause_black_48dp);
                            updateProgressBar();
                        }
                }
            }
        });
        // Same three cases as btnPlay, so both play buttons stay in step whichever one is tapped.
        btnPlayBottomBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (musicBound) {
                        if (MusicService.isMusicSet) {
                        if (musicService.isPlaying()) {
                            musicService.pauseSong();
                            // Changing button image to play button
                            btnPlayBottomBar.setImageResource(R.drawable.ic_av_play_arrow);
                            btnPlay.setImageResource(R.drawable.ic_play_arrow_black_48dp);
                        } else {
                            // Resume song
                            musicService.resumeSong();
                            btnPlayBottomBar.setImageResource(R.drawable.ic_av_pause);
                            btnPlay.setImageResource(R.drawable.ic_pause_black_48dp);
                        }
                    }  else if(MusicApp.app.AllSongs != null){
                            musicService.setList(MusicApp.app.AllSongs);
                            songList = MusicApp.app.AllSongs;

                            musicService.playSong(0);
                            btnPlayBottomBar.setImageResource(R.drawable.ic_av_pause);
                            btnPlay.setImageResource(R.drawable.ic_pause_black_48dp);

                            updateProgressBar();
                        }
                }
            }
        });
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // check if next song is there or not
                if (musicBound) {
                        // With a song set, playNext advances; otherwise the library is queued and
                        // index 1 starts, e.g. the second of 10 songs.
                        if (MusicService.isMusicSet) {
                        musicService.playNext();
                        btnPlayBottomBar.setImageResource(R.drawable.ic_av_pause);
                        btnPlay.setImageResource(R.drawable.ic_pause_black_48dp);
                    } else if(MusicApp.app.AllSongs != null){
                            musicService.setList(MusicApp.app.AllSongs);
                            songList = MusicApp.app.AllSongs;
                            musicService.playSong(1);
                            btnPlayBottomBar.setImageResource(R.drawable.ic_av_pause);
                            btnPlay.setImageResource(R.drawable.ic_pause_black_48dp);
                            updateProgressBar();
                        }
                }
            }
        });
        btnPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (musicBound) {
                        if (MusicService.isMusicSet) {
                        musicService.playPrev();
                        btnPlayBottomBar.setImageResource(R.drawable.ic_av_pause);
                        btnPlay.setImageResource(R.drawable.ic_pause_black_48dp);
                    }  else if(MusicApp.app.AllSongs != null){
                            musicService.setList(MusicApp.app.AllSongs);
                            songList = MusicApp.app.AllSongs;
                            // With nothing set, previous wraps to the last song, e.g. index 19 of
                            // a 20-song library.
                            musicService.playSong(MusicApp.app.AllSongs.size()-1);
                            btnPlayBottomBar.setImageResource(R.drawable.ic_av_pause);
                            btnPlay.setImageResource(R.drawable.ic_pause_black_48dp);
                            updateProgressBar();
                        }
                }
            }
        });
        // Repeat
        btnRepeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (musicBound) {
                        // Toggles the service's static repeat mode between 0 (all) and 1 (one);
                        // any other value matches no case and is left unchanged.
                        switch (MusicService.isRepeat){
                            case 0:
                                MusicService.isRepeat = 1;
                                btnRepeat.setImageResource(R.drawable.ic_repeat_one_black_24dp);
                                Toast.makeText(getApplicationContext(), "Repeat ONE Song", Toast.LENGTH_SHORT).show();
                                break;
                            case 1:
                                MusicService.isRepeat = 0;
                                btnRepeat.setImageResource(R.drawable.ic_repeat_black_24dp);
                                Toast.makeText(getApplicationContext(), "Repeat All Song", Toast.LENGTH_SHORT).show();
                                break;
                        }
                }
            }
        });
        // Shuffle

        btnShuffle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (musicBound) {

                        // The shuffle flag is static on MusicService, so the change applies to
                        // whatever service instance plays next.
                        if (MusicService.isShuffle) {
                        MusicService.isShuffle = false;
                        btnShuffle.setImageResource(R.drawable.ic_av_shuffle_dim);
                        Toast.makeText(getApplicationContext(), "Shuffle is OFF", Toast.LENGTH_SHORT).show();
                    } else {
                        MusicService.isShuffle = true;
                        btnShuffle.setImageResource(R.drawable.ic_av_shuffle);
                        Toast.makeText(getApplicationContext(), "Shuffle is ON", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // One screen-view hit is sent each time init runs.
        sendScreenImageName();
    }

    @Click(R.id.imgProfile)
    void openProfile(){
     // Opens the login screen whether or not a user is already signed in.
     FacebookLoginActivity_.intent(this).start();
    }

    /**
     * Opens the same music tab as the drawer's Music item, but sets the arguments before
     * committing and leaves the title alone.
     */
    void openPlaylistFragment(){
        Bundle bundle = new Bundle();
        bundle.putString("parent", "music");
        ViewPagerFragment fragment =  new ViewPagerFragment_();
        fragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.container, fragment);
        fragmentTransaction.commit();
    }
    @Click(R.id.btnFav)
    void clickFav(){
        // only when songs are loaded
        if(MusicApp.app.AllSongs !=null){
        // Disabling the button blocks a second add of the same song; setSongDetail re-enables it
        // when another song that is not a favorite is shown.
        btnFav.setClickable(false);
        Crouton.cancelAllCroutons();
        Crouton.makeText(this, "Song added to favorites", Style.CONFIRM, centerLayout).show();
        btnFav.setImageDrawable(getResources().getDrawable(R.drawable.fav_selected));
        // The song saved is whatever the service reports as current, not necessarily the one shown
        // if the two differ.
        SongsClass song = musicService.getSongDetails();

            // Id 4 is the same playlist that setSongDetail queries with the string "4"; the two
            // must change together.
            Playlists pl = Playlists.findById(Playlists.class, 4L);
            song.status ="add";
            song.playlists = pl;
            song.save();
        }
    }

    /**
     * Life cycle methods / Service methods
     * */
    @Override
    public void onStart() {
        super.onStart();
        // serviceIntent stays set after the first start, so this binds only on the first onStart;
        // onResume starts and binds again on every resume.
        if (serviceIntent == null) {
            serviceIntent = new Intent(this, MusicService.class);
            startService(serviceIntent);
            bindService(serviceIntent, musicConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        System.out.println("--------hhhhhh"+MusicApp.app.resume);
        // resume is set to true right after this check, so once this activity has resumed, a later
        // resume with no library loaded sends the user to the splash screen; otherwise a missing
        // library just hides the panel.
        if(MusicApp.app.AllSongs ==null &&  MusicApp.app.resume){
            SplashActivity_.intent(this).start();
        } else if(MusicApp.app.AllSongs==null){
            showHideSlidingLayout(false);
        }
        MusicApp.app.resume = true;
        // Offline, the name and picture are left as they were.
        if (NetworkStatus.hasInternetConnection(this)) {
            parseUser = ParseUser.getCurrentUser();
            if (parseUser != null && parseUser.getSessionToken() != null) {
                tvName.setText(parseUser.getString("name"));
                // load image
                getUserDetailsFromParse();
            } else {
                // reset profile when not logged in
                imgProfile.setImageDrawable(getResources().getDrawable(R.drawable.avatar));
                tvName.setText("Sign in");
            }
        }
        // Replaces serviceIntent and binds on every resume, not only the first.
        serviceIntent = new Intent(this, MusicService.class);
        startService(serviceIntent);
        bindService(serviceIntent, musicConnection, Context.BIND_AUTO_CREATE);
        // clear all notifications
        if(getIntent().getAction()!=null && getIntent().getAction().equalsIgnoreCase("close")){
            // finish only schedules the end of the activity, so the notification clearing below
            // still runs.
            finish();
            String ns = Context.NOTIFICATION_SERVICE;
            NotificationManager nMgr = (NotificationManager) getSystemService(ns);
            nMgr.cancelAll();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clearing the flag makes the controls inert until the next onServiceConnected.
        if (musicBound) {
            unbindService(musicConnection);
            musicBound = false;
        }


    }

    @Override
    public void onDestroy() {
        // Stopping the service here ends playback together with this activity, and the timer
        // refresh stops with it.
        mHandler.removeCallbacks(mUpdateTimeTask);
        Utilities.cancelNotification(this);
        stopService(serviceIntent);
        musicBound = false;
        super.onDestroy();
    }


    void initToolbar(){
        setSupportActionBar(toolbar);
        // The up affordance is where the drawer toggle draws its icon.
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.primaryColor));
    }
	/**
	 * Update timer on seekbar
	 * */
	public void updateProgressBar() {
		// Schedules the first tick 100 ms out; each tick then reposts itself.
		mHandler.postDelayed(mUpdateTimeTask, 100);
	}	
	
	/**
	 * Runnable updating the timer labels and progress bar
	 * */
	Runnable mUpdateTimeTask = new Runnable() {
		// Each tick reads duration and position in milliseconds, formats both labels, sets the bar
		// from Utilities.getProgressPercentage and checks the headset. An exception anywhere
		// before the repost ends the loop until updateProgressBar is called again.
		public void run() {
            try {
                long totalDuration = musicService.getDuration();
                long currentDuration = musicService.getCurrentPosition();

                // Displaying Total Duration time
                songTotalDurationLabel.setText(""+ utils.milliSecondsToTimer(totalDuration));
                // Displaying time completed playing
                songCurrentDurationLabel.setText(""+ utils.milliSecondsToTimer(currentDuration));

                // Updating progress bar
                int progress = utils.getProgressPercentage(currentDuration, totalDuration);
                songProgressBar.setProgress(progress);

                // Handle Headphones
                handleHeadphonesState(NavigationActivity.this);

                // Running this again after 100 milliseconds
                mHandler.postDelayed(this, 100);

            } catch (Exception err){
                err.printStackTrace();
            }
		}
	};

	/**
	 * Left empty: seeking happens only when the drag ends, in onStopTrackingTouch.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {

	}


    /**
	 * When user starts moving the progress handler
	 * */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// remove message Handler from updating progress bar
		mHandler.removeCallbacks(mUpdateTimeTask);
	}

	/**
	 * When user stops moving the progress hanlder
	 * */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Converts the bar's progress back into a position with Utilities.progressToTimer against
		// the current total duration, seeks there, then restarts the loop that
		// onStartTrackingTouch stopped.
		mHandler.removeCallbacks(mUpdateTimeTask);
		int totalDuration = musicService.getDuration();
		int currentPosition = utils.progressToTimer(seekBar.getProgress(), totalDuration);
		// forward or backward to certain seconds
		musicService.seekTo(currentPosition);
		// update timer progress again
		updateProgressBar();
	}

	/**
	 * 
	 * On back pressed event
	 * */
	@Override
	public void onBackPressed() {
    	// Back first collapses an expanded panel.
    	if(mLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED){
            mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            return;
    	} else {
            // Sends the task to the background instead of finishing, so onDestroy does not run and
            // the service keeps playing.
            moveTaskToBack(true);
        }
	}
    @OptionsItem(R.id.action_search)
    void searchSongs(){
        Intent next = new Intent(this,SearchActivity.class);
        // Request code 1 is shared with openNowPlaying; both results land in
        // returnToNavigationActivity.
        startActivityForResult(next, 1);
    }

    @Override
    public void onPlayMusic(SongsClass songs) {
        // Service callback registered in onServiceConnected; it refreshes the panel for each song
        // the service starts.
        setSongDetail(songs);
    }

    @Override
    public void onStopMusic() {

    }

    /**
     * Fills the title and artist, resets then rechecks the favorite state, and sets placeholder
     * art before loading album art. Any exception is printed and leaves the views updated up to
     * that point.
     */
    void setSongDetail(SongsClass songs) {
        try {
            System.out.println("aaloo");
            if (songs.trackName != null) {
                songTitleLabel.setText(songs.trackName);
            }
            if (songs.artist != null) {
                artistLabel.setText(songs.artist);
            }
            // check for previous fav or not
            btnFav.setImageDrawable(getResources().getDrawable(R.drawable.fav));
            btnFav.setClickable(true);
            // Matches favorites by track name ignoring case, so two different songs with the same
            // title both show as favorite.
            List<SongsClass>  songsList = SongsClass.find(SongsClass.class, "playlists = ? AND status = ?", "4", "add");
            for(SongsClass song : songsList){
                if(song.trackName.equalsIgnoreCase(songs.trackName)){
                    btnFav.setImageDrawable(getResources().getDrawable(R.drawable.fav_selected));
                    btnFav.setClickable(false);
                }
            }
            // set background image
            Bitmap blurredBitmap = BlurBuilder.blur( this, BitmapFactory.decodeResource(getResources(), R.drawable.bg_splash) );
            blurBackground.setBackgroundDrawable( new BitmapDrawable(getResources(), blurredBitmap) );

            // Placeholders go in first so the previous song's art does not remain while the new
            // image loads.
            albumPoster.setImageBitmap(null);
            wallpaper.setImageBitmap(null);
            albumPoster.setImageResource(R.drawable.music_icon);
            wallpaper.setImageResource(R.drawable.bg_splash);

            // displayImage loads asynchronously into both image views, while loadImageSync blocks
            // the calling thread to get a bitmap for the blurred background.
            if (songs.albumArtUri.toString() != null && !songs.albumArtUri.toString().isEmpty()) {
                String imagePath = songs.albumArtUri.toString();
                ImageLoader.getInstance().displayImage(imagePath, albumPoster);
                ImageLoader.getInstance().displayImage(imagePath, wallpaper);
                Bitmap blurImg = BlurBuilder.blur( this, ImageLoader.getInstance().loadImageSync(imagePath));
                blurBackground.setBackgroundDrawable( new BitmapDrawable(getResources(), blurImg) );
            }
        } catch (Exception err){
            err.printStackTrace();
        }
    }
    /**
     * Remembers that a wired headset was seen plugged in, so an unplug can be detected on a later
     * tick.
     */
    Boolean headsetOn = false;
    /**
     * Called from each progress tick, so unplug detection works only while the loop runs. If the
     * headset was seen on a tick and is gone on a later one while music plays, the song is paused
     * once and the flag cleared.
     */
    public void handleHeadphonesState(Context context){
        AudioManager am= (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if(am.isWiredHeadsetOn()){
            headsetOn = true;
        } else if (musicService.isPlaying() && headsetOn  ) {
            // headset was unplugged while playing
            musicService.pauseSong();
            headsetOn = false;
            // changing button
            btnPlayBottomBar.setImageResource(R.drawable.ic_av_play_arrow);
            btnPlay.setImageResource(R.drawable.ic_play_arrow_black_48dp);
        }
    }
    void swipe(){
        // Left swipe acts as Next and right swipe as Previous, with the same fallbacks (index 1
        // and the last index); vertical swipes do nothing.
        dragView.setOnTouchListener(new OnSwipeTouchListener(this) {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches go straight to the listener's gesture detector, which decides which
                // swipe callback fires.
                return gestureDetector.onTouchEvent(event);
            }
            @Override
            public void onSwipeRight() {
                // play previous song
                if (musicBound) {
                        if (MusicService.isMusicSet) {
                        musicService.playPrev();
                        btnPlayBottomBar.setImageResource(R.drawable.ic_av_pause);
                        btnPlay.setImageResource(R.drawable.ic_pause_black_48dp);
                    }  else if(MusicApp.app.AllSongs != null){
                            musicService.setList(MusicApp.app.AllSongs);
                            songList = MusicApp.app.AllSongs;
                            musicService.playSong(MusicApp.app.AllSongs.size()-1);
                            btnPlayBottomBar.setImageResource(R.drawable.ic_av_pause);
                            btnPlay.setImageResource(R.drawable.ic_pause_black_48dp);
                            updateProgressBar();
                        }
                }
            }

            @Override
            public void onSwipeLeft() {
                // play next song
                if (musicBound) {
                        if (MusicService.isMusicSet) {
                        musicService.playNext();
                        btnPlayBottomBar.setImageResource(R.drawable.ic_av_pause);
                        btnPlay.setImageResource(R.drawable.ic_pause_black_48dp);
                    } else if(MusicApp.app.AllSongs != null){
                            musicService.setList(MusicApp.app.AllSongs);
                            songList = MusicApp.app.AllSongs;
                            musicService.playSong(1);
                            btnPlayBottomBar.setImageResource(R.drawable.ic_av_pause);
                            btnPlay.setImageResource(R.drawable.ic_pause_black_48dp);
                            updateProgressBar();
                        }
                }
            }
            @Override
            public void onSwipeTop() {
            }

            @Override
            public void onSwipeBottom() {

            }
        });
    }
    /**
     * Play Song
     * */
    public void playSong(List<SongsClass> songs,int songIndex){

        // Entry point for fragments and activity results: replaces the queue in both this activity
        // and the service, plays the chosen index and expands the panel.
        songList = songs;
        musicService.setList(songs);
        musicService.playSong(songIndex);
        mLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);

        // The icon switch to pause is deferred 100 ms on a fresh main-thread handler.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // Changing Button Image to pause image
                btnPlayBottomBar.setImageResource(R.drawable.ic_av_pause);
                btnPlay.setImageResource(R.drawable.ic_pause_black_48dp);
            }
        }, 100);
        // Updating progress bar
        updateProgressBar();
    }
    /**
     * Pause Music
     * */
    public void pauseSong(){
        // Does nothing when nothing is playing; otherwise it pauses, hides the panel and resets
        // both icons to play.
        if(musicService.isPlaying()){
            musicService.pauseSong();
            showHideSlidingLayout(false);
            // changing button
            btnPlayBottomBar.setImageResource(R.drawable.ic_av_play_arrow);
            btnPlay.setImageResource(R.drawable.ic_play_arrow_black_48dp);
        }
    }
    // open NowPlaying
    @Click(R.id.llLayout)
    void openNowPlaying(){
        Intent intent  = new Intent(this, NowPlayingActivity_.class);
        // The queue is wrapped in DataWrapper so it can travel as a Serializable extra; a result
        // on code 1 restarts playback here.
        intent.putExtra("songList", new DataWrapper(songList));
        startActivityForResult(intent, 1);
    }
    // open Options
    @Click(R.id.imgMore)
    void openOptions(){
        new BottomSheet.Builder(this).title("Choose Options").sheet(R.menu.menu_bottom_sheet).listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Every option in the sheet acts on the song the service reports as current.
                final SongsClass song = musicService.getSongDetails();
                switch (which) {
                    case R.id.addToPlaylist:
                        // Offers playlists with id greater than 3; the favorites list with id 4 is
                        // among them.
                        final List<Playlists> playlists = Playlists.find(Playlists.class, "id > ?", "3");
                        // The two arrays are index-aligned with playlists, so the dialog's
                        // position indexes all three.
                        final String[] playlist = new String[playlists.size()];
                        final long playlistId[] = new long[playlists.size()];
                        for (int i = 0; i < playlists.size(); i++) {
                            playlistId[i] = playlists.get(i).getId();
                            playlist[i] = playlists.get(i).playlistName;
                        }
                        new MaterialDialog.Builder(NavigationActivity.this)
                                .title("Add to playlist")
                                .items(playlist)
                                .itemsCallback(new MaterialDialog.ListCallback() {
                                    @Override
                                    public void onSelection(MaterialDialog dialog, View view, int position, CharSequence text) {
                                        System.out.println("----"+  playlist[position] + " " + playlistId[position] );
                                        // Saved with status "add", the same marking that clickFav
                                        // uses for favorites.
                                        song.playlists = playlists.get(position);
                                        song.status = "add";
                                        song.save();
                                    }
                                })
                                .negativeText("Cancel")
                                .show();
                        break;
                    case R.id.share:
                        // Shares the song's data field through Utilities.shareSong, with no login
                        // check.
                        Utilities.shareSong(NavigationActivity.this, song.data);
                        break;
                    case R.id.update:
                        shareSong(song, "update");
                        break;
                    case R.id.recommend:
                        shareSong(song, "recommend");
                        break;
                    case R.id.facebook:
                        shareSong(song,"fb");
                        break;
                    case R.id.viber:
                        shareSong(song, "viber");
                        break;
                }
            }
        }).show();
    }
    /**
     * Viber needs no login; every other option needs a Parse user with a session token, else a
     * "Please, log in." alert appears. The text drops an artist of "<unknown>" or "artist";
     * otherwise trackName "Song" with artist "Band" becomes "Song by Band" before
     * Utilities.formatName.
     */
    void shareSong(SongsClass song, String option){
        if(option.equalsIgnoreCase("viber") ){
            String desc = "";
            if(song.artist.equalsIgnoreCase("<unknown>") || song.artist.equalsIgnoreCase("artist")){
                desc = song.trackName;
            } else {
                desc = song.trackName + " by " + song.artist;
            }
            desc = Utilities.formatName(desc);
            SuggestActivity_.intent(this).extra("trackName", desc).extra("from", option).start();
        } else{
            if (parseUser != null && parseUser.getSessionToken() !=null) {
                String desc = "";
                if(song.artist.equalsIgnoreCase("<unknown>") || song.artist.equalsIgnoreCase("artist")){
                    desc = song.trackName;
                } else {
                    desc = song.trackName + " by " + song.artist;
                }
                desc = Utilities.formatName(desc);
                SuggestActivity_.intent(this).extra("trackName", desc).extra("from", option).start();
            } else {
                Crouton.cancelAllCroutons();
                Crouton.makeText(this,"Please, log in." , Style.ALERT).show();
            }
        }
    }

    /**
     * CallBacks
     * */
    @OnActivityResult(1)
    public void returnToNavigationActivity(int resultCode, Intent data) {
        // A RESULT_OK reply must carry a DataWrapper under "songList"; songIndex falls back to 0
        // when absent.
        if (resultCode == RESULT_OK) {
            int songIndex = data.getIntExtra("songIndex", 0);
            DataWrapper dw = (DataWrapper)data.getSerializableExtra("songList");
            List<SongsClass> list = dw.getSongsList();
            songList = dw.getSongsList();

            playSong(list, songIndex);
        }
    }
    /**
     * Loads the profile picture and name of the logged in user
     * */
    private void getUserDetailsFromParse() {
        try {
        ParseFile parseFile = parseUser.getParseFile("profilePic");
        // getData fetches the picture bytes on the calling thread; on any failure the old picture
        // stays, but the name below is still set.
        byte[] data = parseFile.getData();
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            imgProfile.setImageBitmap(bitmap);
        } catch (Exception e){
         e.printStackTrace();
        }
        tvName.setText(parseUser.getString("name"));
    }

	/**
     * MusicService Connection
     * */
    ServiceConnection musicConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Registers this activity as the service listener so onPlayMusic receives later song
            // changes.
            MusicService.MusicBinder binder = (MusicService.MusicBinder) service;
            //get service
            musicService = binder.getService();
            musicService.setMusicServiceListener(NavigationActivity.this);

            // When the service already has a song, the panel and buttons are restored to its
            // state, e.g. after returning to a screen recreated during playback.
            if (MusicService.isMusicSet) {
                setSongDetail(musicService.getSongDetails());
                mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                Buttons.setButtons(musicService, btnPlay, btnPlayBottomBar,  btnShuffle, btnRepeat);
            } else {
                // With nothing set, the service gets the library, which may be null if songs have
                // not loaded.
                musicService.setList(MusicApp.app.AllSongs);
            }
            // Set last, so the listener and list are in place before any control acts on the
            // service.
            musicBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The service reference is kept, but the controls stop acting until the next bind.
            musicBound = false;
        }
    };
    /**
     * true shows the drag view with the panel collapsed; false hides both the drag view and the
     * panel.
     */
    public void showHideSlidingLayout(Boolean bool){
        if(bool){
            dragView.setVisibility(View.VISIBLE);
            mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else  {
            dragView.setVisibility(View.GONE);
            mLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        }
    }
    private void sendScreenImageName() {
        // The screen name reported is TAG, the same string used for logging.
        mTracker.setScreenName(TAG);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
