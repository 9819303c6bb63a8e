/*
 * Builds a search screen over the shared song library. The list adapter holds the songs, and its
 * filter reruns with the full text on every keystroke, so the visible rows match what is typed
 * now.
 */
package com.branelix.musicplayer.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.widget.EditText;

import com.branelix.musicplayer.MusicApp;
import com.branelix.musicplayer.R;
import com.branelix.musicplayer.adapters.SearchAdapter;
import com.branelix.musicplayer.models.SongsClass;

import java.util.ArrayList;
import java.util.List;

/**
 * Song search: the typed text filters the library by track name, and a tap returns the filtered
 * list and the tapped index to the main screen (request code 1).
 */
public class SearchActivity extends AppCompatActivity {

    /**
     * Kept as a field so the text listener can reach its filter.
     */
    SearchAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Search");

        // With the library not yet loaded, the search starts on an empty list instead of failing.
        List<SongsClass> songs = MusicApp.app.AllSongs != null ? MusicApp.app.AllSongs : new ArrayList<SongsClass>();
        adapter = new SearchAdapter(this, songs);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        ((EditText) findViewById(R.id.searchText)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Android's Filter does its work off the UI thread, so quick typing can start
                // several filters, each taking the whole current text.
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Marks a deliberate exit for the main screen before going back.
            MusicApp.app.resume = false;
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
