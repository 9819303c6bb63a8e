/*
 * Shows a fixed title and description for the app on an about screen. The layout is bound through
 * the AndroidAnnotations EFragment annotation, and the two text views are injected by field name.
 * Once the views exist, init turns both HTML strings into styled text and sets them; nothing else
 * reads or changes state.
 */
package com.branelix.musicplayer.fragments;

import android.support.v4.app.Fragment;
import android.text.Html;
import android.widget.TextView;

import com.branelix.musicplayer.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_about)
public class AboutFragment extends Fragment {

    @ViewById
    TextView tvName, tvDescription;

    public  AboutFragment () {
    }

    /**
     * Runs only after the annotation-generated code has bound tvName and tvDescription, so both
     * fields are non-null here; calling this earlier would hit null views.
     */
    @AfterViews
    void init () {
        String name = "<b>Musicale - listen and share your favourite taste in music</b> <br />",
               description = "Musicale is an amazing music player app where you do not just listen to songs, you experience the different tastes in music.<br />Now listen to your favourite songs and share them with your musicale circle. Musicale music player can play both audio and video files in the same playlist. The best part - let your friends know the latest songs you are grooving to in musicale. Simply recommend the latest songs on your playlist to your friends on musicale circle. Adding friend is as easy. Login through Facebook and add anyone on your friend list who is already using musicale. You also get to share the songs you are humming to on Facebook and Viber. Musicale is a perfect combination of music and friends - a music player to play, share and enjoy.\u00a0<br/><br />        <b>Key features: </b> <br /><br />1. Play video and audio files within the same playlist (no need to maintain separate playlist for them)<br />2. Supports all popular music file formats<br />3. Login through Facebook<br />4. Add Facebook friends to your musicale friend list\u00a0<br />5. Recommend your favourite songs to your friend list. They will get a youtube play list of recommended songs.\u00a0<br />6. Let the world know your favourite gig on musicale - share it on your Facebook wall <br />7. Send your friends your favourite tunes on Viber<br />8. A separate playlist is maintained for all recommended songs<br />9. You can also create your own custom playlists<br />10. Friends will get notified when you recommend them with a new song";
        // Html.fromHtml turns the b tags into bold spans and each br tag into a line break, so the
        // numbered feature list shows one item per line.
        tvName.setText(Html.fromHtml(name));
        tvDescription.setText(Html.fromHtml(description));
    }

}
