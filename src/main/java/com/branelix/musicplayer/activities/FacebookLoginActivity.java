/*
 * Sign-in runs as a chain of callbacks and threads. The login button asks Facebook for a token,
 * then for the profile. It hands both to a background method that makes the blocking Parse calls
 * in turn and reports to afterSignIn on the UI thread. updateViews alone maps the Parse session to
 * the screen, so success, failure and logout all end by calling it. Logout clears the
 * installation's user link and the shared social caches before the Parse session ends.
 */
package com.branelix.musicplayer.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.branelix.musicplayer.MusicApp;
import com.branelix.musicplayer.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.parse.LogOutCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseInstallation;
import com.parse.ParseUser;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnLogoutListener;
import com.sromku.simple.fb.listeners.OnProfileListener;

import de.hdodenhof.circleimageview.CircleImageView;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import bolts.Task;

/**
 * Sign-in and profile. Signs in with Facebook, then logs in to Parse with that Facebook identity,
 * keeps the name and the picture on the user and ties this installation to the user, so pushes
 * meant for the user reach it. Signed in, it shows the profile and opens the user's posts and
 * friends.
 */
@EActivity(R.layout.activity_facebook_login)
public class FacebookLoginActivity extends AppCompatActivity {

    @ViewById Toolbar toolbar;
    @ViewById CircleImageView imgProfile;
    @ViewById TextView tvName;
    @ViewById ProgressBar progressBar;
    @ViewById Button btnLogin, btnLogout, btnYourPosts, btnFriends;
    /**
     * Set in onResume and again in onActivityResult; the click handlers rely on it, which holds
     * once the screen has resumed.
     */
    SimpleFacebook mSimpleFacebook;

    @AfterViews
    void init() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Profile");
        // Shows the signed-in or signed-out state from any Parse session kept from an earlier run.
        updateViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        mSimpleFacebook = SimpleFacebook.getInstance(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A recreated screen gets its result before onResume.
        mSimpleFacebook = SimpleFacebook.getInstance(this);
        mSimpleFacebook.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds the whole screen from the current Parse user, so it can be called after any change; a
     * user without a session token counts as signed out.
     */
    void updateViews() {
        ParseUser parseUser = ParseUser.getCurrentUser();
        boolean signedIn = parseUser != null && parseUser.getSessionToken() != null;
        progressBar.setVisibility(View.GONE);
        btnLogin.setVisibility(signedIn ? View.GONE : View.VISIBLE);
        btnLogout.setVisibility(signedIn ? View.VISIBLE : View.GONE);
        btnYourPosts.setVisibility(signedIn ? View.VISIBLE : View.GONE);
        btnFriends.setVisibility(signedIn ? View.VISIBLE : View.GONE);
        // The default avatar goes in first, so a user without a stored picture, or a signed-out
        // screen, never keeps an older image.
        imgProfile.setImageResource(R.drawable.avatar);
        if (signedIn) {
            tvName.setText(parseUser.getString("name"));
            ParseFile picture = parseUser.getParseFile("profilePic");
            if (picture != null) {
                ImageLoader.getInstance().displayImage(picture.getUrl(), imgProfile);
            }
        } else {
            tvName.setText("Sign in");
        }
    }

    @Click
    void btnLogin() {
        // The bar stays up until updateViews hides it, which every success and failure path
        // reaches through afterSignIn.
        progressBar.setVisibility(View.VISIBLE);
        mSimpleFacebook.login(new OnLoginListener() {
            @Override
            public void onLogin(final String accessToken) {
                // The profile gives the Facebook id that Parse needs with the token, plus the name
                // and picture saved on the user.
                mSimpleFacebook.getProfile(new OnProfileListener() {
                    @Override
                    public void onComplete(Profile profile) {
                        signInToParse(accessToken, profile);
                    }

                    @Override
                    public void onFail(String reason) {
                        afterSignIn(reason);
                    }
                });
            }

            @Override
            public void onFail(String reason) {
                afterSignIn(reason);
            }
        });
    }

    /**
     * Logs in to Parse with the Facebook identity (a new user is signed up), then saves the name,
     * the picture and this installation's "usrObjId".
     */
    @Background
    void signInToParse(String accessToken, Profile profile) {
        Map<String, String> authData = new HashMap<>();
        authData.put("id", profile.getId());
        authData.put("access_token", accessToken);
        try {
            Task<ParseUser> login = ParseUser.logInWithInBackground("facebook", authData);
            // Blocks this background thread until Parse answers; a faulted task's error is
            // rethrown so the catch below turns it into the shown message.
            login.waitForCompletion();
            if (login.isFaulted()) {
                throw login.getError();
            }
            ParseUser parseUser = login.getResult();
            parseUser.put("name", profile.getName());
            if (profile.getPicture() != null) {
                // A synchronous download is allowed here because the method runs off the UI
                // thread; the PNG file must be saved before the user can point to it.
                Bitmap picture = ImageLoader.getInstance().loadImageSync(profile.getPicture());
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                picture.compress(Bitmap.CompressFormat.PNG, 100, png);
                ParseFile file = new ParseFile("profile.png", png.toByteArray());
                file.save();
                parseUser.put("profilePic", file);
            }
            parseUser.save();
            ParseInstallation installation = ParseInstallation.getCurrentInstallation();
            // The installation records the user's object id, so pushes can target this device by
            // user; logout removes it again.
            installation.put("usrObjId", parseUser.getObjectId());
            installation.save();
            afterSignIn(null);
        } catch (Exception e) {
            // Any failure in the chain ends here with its message, and the screen is redrawn as
            // the session now stands, which may already be signed in if only a later save failed.
            afterSignIn(e.getMessage());
        }
    }

    @UiThread
    void afterSignIn(String error) {
        if (error != null) {
            Crouton.cancelAllCroutons();
            // A crouton still showing is dropped, so the new error is not queued behind it.
            Crouton.makeText(this, error, Style.ALERT).show();
        }
        updateViews();
    }

    @Click
    void btnLogout() {
        progressBar.setVisibility(View.VISIBLE);
        mSimpleFacebook.logout(new OnLogoutListener() {
            @Override
            public void onLogout() {
            }
        });
        // Unlinks this device from the user before the session ends, so pushes for the user stop
        // arriving here.
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        installation.remove("usrObjId");
        installation.saveInBackground();
        // The cached social lists belong to the user who leaves.
        MusicApp.app.frenList = null;
        MusicApp.app.activitiesList = null;
        MusicApp.app.recommendationList = null;
        MusicApp.app.userActivitiesList = null;
        ParseUser.logOutInBackground(new LogOutCallback() {
            @Override
            public void done(ParseException e) {
                // Runs once the session is gone, so updateViews sees no user and shows the sign-in
                // state.
                updateViews();
            }
        });
    }

    @Click
    void btnYourPosts() {
        YourPostsActivity_.intent(this).start();
    }

    @Click
    void btnFriends() {
        RecommendFrenListActivity_.intent(this).start();
    }

    @OptionsItem(android.R.id.home)
    void back() {
        // Marks this as a deliberate exit for the main screen before going back.
        MusicApp.app.resume = false;
        onBackPressed();
    }
}
