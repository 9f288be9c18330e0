/*
 * Shows the radio stations of one category in a list, plays the chosen stream with one ExoPlayer,
 * and lets a TV remote move through rows, categories, favourites and search. onCreate loads the
 * category either from the favourites database (id "0") or from a JSON cache in shared
 * preferences, and getRadiosFromCache and getRadiosFromURI fill radios and allRadios, show the
 * first station's name and logo, and start its stream. The handlers share three indices:
 * focusIndex follows the D-pad, selectedIndex marks the playing row, and currentIndex picks the
 * category in SwipeViewRadio.subCategories. Favourites live both in the favorites list and in
 * DatabaseHelper, and the long-click dialog and the favourites colour key change the two together.
 * A Handler reposts a runnable each second to show incoming traffic until onDestroy clears it.
 */
package com.zenlafen.iptv;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Formatter;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SearchView;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.exoplayer.ExoPlayer;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.google.gson.Gson;
import com.zenlafen.iptv.Radio.SwipeViewRadio;
import com.zenlafen.iptv.adapter.RadioAdapter;
import com.zenlafen.iptv.database.DatabaseHelper;
import com.zenlafen.iptv.objects.Radio;
import com.zenlafen.iptv.util.AppUtils;
import com.zenlafen.iptv.util.XorCipher;
import com.zenlafen.iptv.util.ByteArrayRequest;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RadioActivity extends AppCompatActivity {
    /**
     * Runs the once-a-second traffic readout on the main thread; onDestroy removes every callback
     * posted to it.
     */
    final Handler handler = new Handler();
    /**
     * Row that is playing and stays highlighted in the adapter. D-pad UP and DOWN leave it
     * unchanged; a click, CENTER, a category switch, a search or a search reset changes it.
     */
    int selectedIndex = 0;
    /**
     * Row the D-pad points at. UP and DOWN keep it between 0 and radios.size() - 1, and the
     * favourites key and CENTER act on this row.
     */
    int focusIndex = 0;
    ProgressBar progressBar;
    ListView listView;
    TextView radioNameView, titleView;
    CircleImageView logoView;
    /**
     * Rows now shown. filterRadios replaces this with a narrower list, while allRadios keeps the
     * full loaded list so that leaving a search with no matches can restore it.
     */
    List<Radio> radios;
    List<Radio> allRadios;
    /**
     * In-memory copy of the favourites table, matched by id in ExistRadio and handed to each
     * RadioAdapter so rows can show their favourite state.
     */
    List<Radio> favorites;
    ImageView nextButton, prevButton, searchButton;
    DatabaseHelper favoritesStore;
    RadioAdapter adapter;

    /**
     * Device-wide received byte count at the previous tick. The per-second rate is the difference
     * between two readings one second apart.
     */
    private long lastRxBytes = 0;
    /**
     * Each run shows the bytes received since the last tick as a per-second rate, then reposts
     * itself 1000 ms later, so it keeps running until the handler's callbacks are removed.
     */
    private final Runnable trafficRunnable = new Runnable() {
        @Override
        public void run() {
            TextView textView = findViewById(R.id.debit);

            long currentRxBytes = TrafficStats.getTotalRxBytes();
            // For example, readings of 50000 and then 52500 give rxDiff = 2500, which is above
            // 1000, so the text turns green and shows about 2.5 kB/s.
            long rxDiff = currentRxBytes - lastRxBytes;

            // Vert si > 1000 octets/s, rouge sinon
            textView.setTextColor(rxDiff > 1000 ? Color.parseColor("#008000") : Color.parseColor("#FF0000"));
            textView.setText(Formatter.formatShortFileSize(getApplicationContext(), rxDiff) + "/s");

            // The next tick measures from this fresh reading of the counter.
            lastRxBytes = TrafficStats.getTotalRxBytes();

            // Self-repost: this is what makes the readout repeat. onDestroy breaks the loop with
            // removeCallbacksAndMessages(null).
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * categoryId "0" selects the favourites category, loaded from the database instead of the
     * cache. streamUrl is the URL that the next playStream call plays.
     */
    String categoryId, streamUrl, loginCode;
    private RequestQueue requestQueue;
    ExoPlayer player;
    /**
     * currentIndex indexes SwipeViewRadio.subCategories, and totalPackages bounds the category
     * wrap-around in switchCategory. lastPlayedIndex records the category of the last CENTER play
     * so that CENTER can replay the same row after a category change.
     */
    int totalPackages, currentIndex, lastPlayedIndex;
    SearchView searchView;
    LinearLayout headerLayout;
    TextView favoritesIndicator, searchIndicator;

    SharedPreferences cachePrefs;

    /**
     * Plays whatever streamUrl holds at call time, so callers must set streamUrl first. player
     * must already exist; onCreate builds it before the first call.
     */
    private void playStream() {
        Log.e("URI", streamUrl);

        MediaItem mediaItem = new MediaItem.Builder()
                .setUri(streamUrl)
                .setMediaMetadata(new MediaMetadata.Builder()
                        .setTitle("Clear HLS: Angel one")
                        .build())
                .build();
        // setMediaItem replaces the queued item, so each call switches station rather than adding
        // to a playlist; prepare and play then start loading and playing at once.
        player.setMediaItem(mediaItem);
        player.prepare();
        player.play();
    }

    /**
     * Maps a colour key to an action by comparing it with the colours saved under "favorites" and
     * "search" in KeyConfig. The -1 default equals none of Color.RED, GREEN, YELLOW or BLUE, so a
     * key acts here only when a matching colour has been saved.
     */
    private void handleColorKey(int color) {
        SharedPreferences prefs = getSharedPreferences("KeyConfig", MODE_PRIVATE);
        if (prefs.getInt("favorites", -1) == color) {
            Log.e("clicked button", "HERE RED");
            // Favourites are not toggled when currentIndex is 0, nor when radios has no row at
            // focusIndex.
            if (currentIndex != 0 && focusIndex < radios.size()) {
                // Membership is tested by id, so the toggle removes the stored copy even when it
                // is a different Radio object.
                if (ExistRadio(focusIndex)) {
                    Log.e("EXIST   ", ExistRadio(focusIndex) + "   " + focusIndex);
                    Toast.makeText(this, getString(R.string.remove_from_favorites), Toast.LENGTH_SHORT).show();
                    // getPositionFavories is reached only after ExistRadio found a match, so the
                    // index it returns points at the matching favourite.
                    favorites.remove(getPositionFavories(radios.get(focusIndex)));
                    favoritesStore.deleteRadio(radios.get(focusIndex));
                } else {
                    Log.e("NOT EXIST   ", ExistRadio(focusIndex) + "   " + focusIndex);
                    Toast.makeText(this, getString(R.string.add_to_favorites), Toast.LENGTH_SHORT).show();
                    favorites.add(radios.get(focusIndex));
                    favoritesStore.insertRadio(radios.get(focusIndex));
                }
            }
            // Refreshes the rows so that the favourite marker of the focused row reflects the
            // toggle.
            adapter.notifyDataSetChanged();
        } else if (prefs.getInt("search", -1) == color) {
            // The search key toggles: if the search box is on screen it is closed, otherwise it is
            // opened.
            if (searchView.isShown()) {
                searchButton.setVisibility(View.VISIBLE);
                searchView.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
                prevButton.setVisibility(View.VISIBLE);
                headerLayout.setBackgroundResource(R.drawable.list_1bg);
                searchView.setVisibility(View.GONE);
                // An empty list here means the last search matched nothing. The full list comes
                // back, and its first row is selected and played.
                if (radios.size() == 0) {
                    radios = allRadios;
                    adapter.setRadios(radios);
                    selectedIndex = 0;
                    if (radios.size() != 0) {
                        adapter.setSelectedPosition(selectedIndex);
                        listView.setSelection(0);
                        listView.smoothScrollToPosition(0);
                        streamUrl = radios.get(0).getStream_url();
                        playStream();
                    }
                }
            } else {
                // Opening search hides the title and the category arrows, swaps the header
                // background and gives the search box focus so the remote can type into it.
                searchButton.setVisibility(View.GONE);
                searchView.setVisibility(View.GONE);
                titleView.setVisibility(View.GONE);
                headerLayout.setBackgroundResource(R.drawable.list_12bg);
                nextButton.setVisibility(View.GONE);
                prevButton.setVisibility(View.GONE);
                searchView.setVisibility(View.VISIBLE);
                searchView.setFocusable(true);
                // setIconified(false) expands the SearchView into its text field instead of
                // showing only the icon.
                searchView.setIconified(false);
                searchView.requestFocusFromTouch();
                searchView.requestFocus();
            }
        }
    }

    /**
     * Tints the first entry of getCompoundDrawables, which is the left drawable, so the indicator
     * icon matches its text colour.
     */
    private void tintDrawable(TextView textView, int color) {
        Drawable[] drawables = textView.getCompoundDrawables();
        drawables[0].setTint(color);
    }

    /**
     * Narrows the current radios rather than allRadios, so searches stack. For example, with "Jazz
     * FM", "Rock FM" and "Pop", the query "fm" keeps the first two, and then "rock" keeps only
     * "Rock FM". Matching is a case-insensitive substring test on the station name.
     */
    private void filterRadios(String query) {
        List<Radio> filteredRadios = new ArrayList<>();

        for (int i = 0; i < radios.size(); i++) {
            if (radios.get(i).getRadio_name().toUpperCase().indexOf(query.toUpperCase()) != -1) {
                filteredRadios.add(radios.get(i));
            }
        }
        // allRadios is left untouched, which keeps the unfiltered list available for the
        // search-close path in handleColorKey.
        radios = filteredRadios;

        adapter.setRadios(radios);
        selectedIndex = 0;
        focusIndex = 0;
        // With no matches the list becomes empty and playback stays on the previous station.
        if (radios.size() != 0) {
            adapter.setSelectedPosition(selectedIndex);
            listView.setSelection(0);
            listView.smoothScrollToPosition(0);
            streamUrl = radios.get(0).getStream_url();
            playStream();
        }
    }


    /**
     * Setting player to null makes pausePlayer and resumePlayer do nothing after release.
     */
    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Only clears play-when-ready, so the player keeps its media item and position and
     * resumePlayer can continue from there.
     */
    private void pausePlayer() {
        if (player != null) {
            player.setPlayWhenReady(false);  // met en pause
            player.getPlaybackState();
        }
    }

    private void resumePlayer() {
        if (player != null) {
            player.setPlayWhenReady(true);  // reprend la lecture
            player.getPlaybackState();
        }
    }

    /**
     * Looks up the id of radios[position] in favorites. It returns false when favorites is null or
     * empty and true on the first id match. position must be a valid index into radios.
     */
    public boolean ExistRadio(int position) {
        if (favorites != null && favorites.size() != 0) {
            for (int i = 0; i < favorites.size(); i++) {
                if (radios.get(position).getId().equals(favorites.get(i).getId())) {
                    return true;
                }
            }


        } else {
            return false;
        }
        return false;
    }

    /**
     * Colours both the text and its left icon, through tintDrawable.
     */
    public void SetColor(TextView textView, int color) {
        textView.setTextColor(color);
        tintDrawable(textView, color);
    }

    /**
     * Colours the on-screen key hints with the saved favourites and search colours, falling back
     * to red and green when nothing is saved.
     */
    public void GetDefaultKeyRemote() {
        SharedPreferences prefs = getSharedPreferences("KeyConfig", MODE_PRIVATE);
        if (prefs.getInt("favorites", -1) == -1) {
            SetColor(favoritesIndicator, Color.RED);
        } else {
            SetColor(favoritesIndicator, prefs.getInt("favorites", -1));
        }
        if (prefs.getInt("search", -1) == -1) {
            SetColor(searchIndicator, Color.GREEN);
        } else {
            SetColor(searchIndicator, prefs.getInt("search", -1));
        }
    }

    /**
     * Page indices wrap. With "+", reaching totalPackages jumps to 1. With "-", reaching 0 or -1
     * jumps to totalPackages - 1. For example, with totalPackages = 5, right from 4 goes to 1 and left
     * from 1 goes to 4.
     */
    void switchCategory(final int position, String direction) {
        Log.e("TOTAL Package   ", totalPackages + "" + "");
        // Only the boundary crossed in the given direction is wrapped. Any other position is used
        // as given to index SwipeViewRadio.subCategories.
        int currentPosition = position;
        if (direction.equals("-")) {
            if (currentPosition <= 0) {
                currentPosition = totalPackages - 1;
            }
        }
        if (direction.equals("+")) {
            if (currentPosition == totalPackages) {
                currentPosition = 1;
            }
        }

        // Resets every row index because the new category's rows start from scratch; a stale
        // focusIndex could point past the end of the new list.
        selectedIndex = 0;
        currentIndex = currentPosition;
        focusIndex = 0;
        radios = new ArrayList<Radio>();
        allRadios = new ArrayList<Radio>();
        categoryId = SwipeViewRadio.subCategories.get(currentPosition).getSub_id();
        SwipeViewRadio.subCategories.get(currentPosition).getSub_id();
        // The new adapter is built around an empty list. Rows appear once getRadiosFromCache hands
        // it the loaded list through setRadios.
        adapter = new RadioAdapter(radios, getApplicationContext(), 0, favorites);
        listView.setAdapter(adapter);
        getRadiosFromCache();
        titleView.setText(SwipeViewRadio.subCategories.get(currentPosition).getSub_name());
    }

    /**
     * Returns the index of the favourite whose id matches radio's id. It returns 0 both for a
     * match at index 0 and for no match, so callers check ExistRadio first.
     */
    public int getPositionFavories(Radio radio) {
        for (int i = 0; i < favorites.size(); i++) {
            if (favorites.get(i).getId().equals(radio.getId())) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Cache entries live in "CACHELYNX" under "CAT_<categoryId>_RADIO" as a JSON array. A missing
     * entry reads as "", fails to parse, and only logs the error, leaving the list unchanged; an
     * empty array is handled the same way, as it has no first row to show.
     */
    public void getRadiosFromCache() {
        // The key is built from the current categoryId; for example, category "12" reads
        // "CAT_12_RADIO". The "" default makes the JSONArray constructor throw.
        String cachedRadios = cachePrefs.getString("CAT_" + categoryId + "_RADIO", "");
        List<Radio> radios = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(cachedRadios);
            Log.e("SIZE REP", "      " + jsonArray.length());
            Gson gson = new Gson();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                // Each array element goes back to text and through Gson, so Radio's fields are
                // filled by Gson's name-based mapping from the JSON keys.
                Radio radio = gson.fromJson(obj.toString(), Radio.class);
                radios.add(radio);
            }
            // radios and allRadios become the same list object here. Only a later filterRadios
            // gives radios a separate list.
            this.radios = radios;
            allRadios = radios;
            // Throwing here reuses the catch path for an empty category. It skips the logo,
            // playback and adapter steps, but the list is still shown and the spinner hidden
            // below.
            if (radios.size() == 0) {
                throw new JSONException("no radios");
            }
            radioNameView.setText(radios.get(0).getRadio_name());

            //===============display logo=================//
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                RequestBuilder logoRequest = Glide.with(getApplicationContext())
                        .load(this.radios.get(0).getLogo())
                        .dontAnimate()
                        .error(R.drawable.placeholder_oops)
                        .placeholder(R.drawable.placeholder);
                logoRequest.into(logoView);

            } else {
                if (radios.get(0).getLogo() != null && !radios.get(0).getLogo().isEmpty()) {
                    if (radios.get(0).getLogo().charAt(4) == 's') {
                        String url = radios.get(0).getLogo().substring(0, 4) + radios.get(0).getLogo().substring(5);
                        RequestBuilder logoRequest = Glide.with(getApplicationContext())
                                .load(url)
                                .dontAnimate()
                                .error(R.drawable.placeholder_oops)
                                .placeholder(R.drawable.placeholder);
                        logoRequest.into(logoView);

                    } else {
                        RequestBuilder logoRequest = Glide.with(getApplicationContext())
                                .load(radios.get(0).getLogo())
                                .dontAnimate()
                                .error(R.drawable.placeholder_oops)
                                .placeholder(R.drawable.placeholder);
                        logoRequest.into(logoView);

                    }
                } else {
                    RequestBuilder logoRequest = Glide.with(getApplicationContext())
                            .load(radios.get(0).getLogo())
                            .dontAnimate()
                            .error(R.drawable.placeholder_oops)
                            .placeholder(R.drawable.placeholder);
                    logoRequest.into(logoView);
                }
            }
            // The first row plays automatically whenever a category loads.
            streamUrl = radios.get(0).getStream_url();
            playStream();
            adapter.notifyDataSetChanged();
            // selectedIndex still holds whatever the caller set; switchCategory and onCreate leave
            // it at 0, which matches the first row that just started playing.
            adapter.setSelectedPosition(selectedIndex);
            adapter.setRadios(radios);
            listView.setSelection(0);
        } catch (JSONException e) {
            Log.d("Error", e.toString());
        }

        // Runs after both success and failure, so the spinner never stays up after a cache read.
        listView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Loads a category over the network instead of from the cache. It POSTs decodedToken as the
     * "json" form field to the address Base64-decoded from AppUtils.encodedUrl, turns the response
     * bytes into text with XorCipher and the decoded AppUtils.encodedTokenA key, then fills the
     * screen exactly like getRadiosFromCache.
     */
    public void getRadiosFromURI(final String decodedToken) {
        ByteArrayRequest obreq = new ByteArrayRequest(Request.Method.POST,
                new String(
                        Base64.decode(AppUtils.encodedUrl, Base64.DEFAULT)),
                new Response.Listener<byte[]>() {
                    @Override
                    public void onResponse(byte[] rep) {
                        Log.e("response", "      " + XorCipher.xorToString(
                                rep, new String(Base64.decode(AppUtils.encodedTokenA, Base64.DEFAULT))));
                        List<Radio> radios = new ArrayList<>();

                        try {
                            // Getting JSON Array node

                            JSONArray jsonArray = new JSONArray(XorCipher.xorToString(
                                    rep, new String(Base64.decode(AppUtils.encodedTokenA, Base64.DEFAULT))));
                            Log.e("SIZE REP", "      " + jsonArray.length());
                            Gson gson = new Gson();


                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject obj = null;

                                Log.e("INDEX REP", "      " + i);
                                obj = jsonArray.getJSONObject(i);

                                Radio radio = gson.fromJson(obj.toString(), Radio.class);
                                radios.add(radio);

                            }
                            // As in the cache path, the field and allRadios share the freshly
                            // parsed list, and an empty list skips straight to the catch.
                            RadioActivity.this.radios = radios;
                            allRadios = radios;
                            if (radios.size() == 0) {
                                throw new JSONException("no radios");
                            }
                            radioNameView.setText(RadioActivity.this.radios.get(0).getRadio_name());
                            Log.e("NAME RRR", "      " + RadioActivity.this.radios.get(0).getRadio_name());
                            //===============display logo=================//
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                                RequestBuilder logoRequest = Glide.with(getApplicationContext())
                                        .load(RadioActivity.this.radios.get(0).getLogo())
                                        .dontAnimate()
                                        .error(R.drawable.placeholder_oops)
                                        .placeholder(R.drawable.placeholder);
                                logoRequest.into(logoView);

                            } else {
                                if (RadioActivity.this.radios.get(0).getLogo() != null && !RadioActivity.this.radios.get(0).getLogo().isEmpty()) {
                                    if (RadioActivity.this.radios.get(0).getLogo().charAt(4) == 's') {
                                        String url = RadioActivity.this.radios.get(0).getLogo().substring(0, 4) + RadioActivity.this.radios.get(0).getLogo().substring(5);
                                        RequestBuilder logoRequest = Glide.with(getApplicationContext())
                                                .load(url)
                                                .dontAnimate()
                                                .error(R.drawable.placeholder_oops)
                                                .placeholder(R.drawable.placeholder);
                                        logoRequest.into(logoView);

                                    } else {
                                        RequestBuilder logoRequest = Glide.with(getApplicationContext())
                                                .load(RadioActivity.this.radios.get(0).getLogo())
                                                .dontAnimate()
                                                .error(R.drawable.placeholder_oops)
                                                .placeholder(R.drawable.placeholder);
                                        logoRequest.into(logoView);

                                    }
                                } else {
                                    RequestBuilder logoRequest = Glide.with(getApplicationContext())
                                            .load(RadioActivity.this.radios.get(0).getLogo())
                                            .dontAnimate()
                                            .error(R.drawable.placeholder_oops)
                                            .placeholder(R.drawable.placeholder);
                                    logoRequest.into(logoView);
                                }
                            }
                            // The local radios is the same list just stored in the field, so
                            // reading either gives the same first row.
                            streamUrl = radios.get(0).getStream_url();
                            playStream();
                            adapter.notifyDataSetChanged();
                            adapter.setSelectedPosition(selectedIndex);
                            adapter.setRadios(radios);
                            listView.setSelection(0);
                        } catch (JSONException e) {
                            Log.d("Error", e.toString());
                        }

                        // Runs on the main thread, as Volley delivers responses there, so touching
                        // views here is allowed.
                        listView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server error the list is left as it was; only a toast and hiding
                // the spinner happen.
                VolleyLog.e("Error: ", error.getMessage());
                Toast.makeText(RadioActivity.this, R.string.error_download_data, Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.GONE);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> header = new HashMap<String, String>();
                // Volley calls getHeaders and getParams when it builds the request body, so these
                // maps are created fresh for every attempt.
                header.put("Content-Type", "multipart/form-data");
                header.put("User-Agent", "StreamBox Player BetaV2");


                return header;
            }


            @Override
            public Map<String, String> getParams() {
                // The request body carries one form field, "json", whose value is the decodedToken
                // passed in.
                Map<String, String> params = new HashMap<String, String>();
                // the POST parameters:

                params.put("json", decodedToken);

                return params;
            }


        };
        // Allows 30 seconds per attempt and 0 retries, so a slow or failed request is attempted
        // once before onErrorResponse runs.
        obreq.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(obreq);


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radio_player);


        // When the check fails, onCreate stops here with every view field and list still null, and
        // onKeyDown then falls back to default handling.
        if (!AppUtils.checkVpnAndWarn(this)) {
            return;
        }

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        cachePrefs = getSharedPreferences("CACHELYNX", MODE_PRIVATE);

        // Volley's queue holds the network requests; onDestroy stops it.
        requestQueue = Volley.newRequestQueue(this);
        favoritesStore = new DatabaseHelper(getApplicationContext());
        loginCode = getSharedPreferences("LoginType", MODE_PRIVATE).getString("code", "");
        categoryId = getIntent().getStringExtra("id_cat");
        // The starting category index is taken from the pager position, so it must match the order
        // of SwipeViewRadio.subCategories for the title and later switches to be right.
        currentIndex = SwipeViewRadio.pager.getCurrentItem();
        // Defaults to 0 when the intent has no "totalpackage" extra.
        totalPackages = getIntent().getIntExtra("totalpackage", 0);
        Log.e("TOTAL+ POSITION    ", totalPackages + "     " + currentIndex);
        favoritesIndicator = findViewById(R.id.favorites_ind);
        searchIndicator = findViewById(R.id.search_ind);
        progressBar = findViewById(R.id.progress);
        headerLayout = findViewById(R.id.header);
        listView = findViewById(R.id.list_radio);
        radioNameView = findViewById(R.id.RadioName);
        logoView = findViewById(R.id.placeholder);
        searchButton = findViewById(R.id.searchButton);
        searchView = findViewById(R.id.search);
        titleView = findViewById(R.id.titleRadio);
        nextButton = findViewById(R.id.next);
        prevButton = findViewById(R.id.pred);
        // The on-screen arrows call switchCategory exactly as the LEFT and RIGHT D-pad keys do.
        nextButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                switchCategory(currentIndex + 1, "+");
            }
        });
        prevButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                switchCategory(currentIndex - 1, "-");
            }
        });
        // Same effect as opening search with the search colour key in handleColorKey.
        searchButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                searchButton.setVisibility(android.view.View.GONE);
                titleView.setVisibility(android.view.View.GONE);
                nextButton.setVisibility(android.view.View.GONE);
                prevButton.setVisibility(android.view.View.GONE);
                headerLayout.setBackgroundResource(R.drawable.list_12bg);
                searchView.setVisibility(android.view.View.VISIBLE);
                searchView.setFocusable(true);
                searchView.setIconified(false);
                searchView.requestFocusFromTouch();
                searchView.requestFocus();
            }
        });
        searchView.setOnQueryTextListener(new androidx.appcompat.widget.SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                filterRadios(s);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                return false;
            }
        });
        searchView.setOnCloseListener(new androidx.appcompat.widget.SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                searchButton.setVisibility(android.view.View.VISIBLE);
                titleView.setVisibility(android.view.View.VISIBLE);
                nextButton.setVisibility(android.view.View.VISIBLE);
                prevButton.setVisibility(android.view.View.VISIBLE);
                headerLayout.setBackgroundResource(R.drawable.list_1bg);
                searchView.setVisibility(android.view.View.GONE);
                return false;
            }
        });
        radios = new ArrayList<Radio>();
        allRadios = new ArrayList<Radio>();
        // Category "0" is the favourites screen: its rows come straight from the database.
        if (categoryId.equals("0")) {
            radios = favoritesStore.getRadios();
            Log.e("LENGTH === ", "  " + radios.size());
            // radios and favorites are the same list object here, while allRadios gets its own
            // copy of the rows.
            favorites = radios;
            allRadios.addAll(radios);
            // With no favourites there is nothing to play. The dialog cannot be cancelled, its
            // button closes the activity, and the return skips the listeners and player setup
            // below.
            if (radios.size() == 0) {
                AlertDialog alertDialog = new AlertDialog.Builder(RadioActivity.this, R.style.AppCompatAlertDialogStyle).create();
                alertDialog.setCancelable(false);
                alertDialog.setMessage(getString(R.string.no_favorites_channels));

                alertDialog.setButton(android.app.AlertDialog.BUTTON_NEUTRAL, getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
                alertDialog.show();
                return;
            }
        } else {
            // In any other category favourites are read only to mark and toggle rows.
            favorites = favoritesStore.getRadios();
        }

        // Long-pressing a row opens a dialog that toggles that row's favourite state, acting on
        // the pressed position rather than on focusIndex.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                AlertDialog alertDialog = new AlertDialog.Builder(RadioActivity.this, R.style.AppCompatAlertDialogStyle).create();
                alertDialog.setCancelable(false);
                alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                alertDialog.setMessage(getString(R.string.choose_option));
                // The favourite button is left out on the favourites screen itself, where only
                // Cancel is offered.
                if (!categoryId.equals("0")) {
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getApplicationContext().getString(R.string.favorie), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The list and the database are updated together, so the marker and
                            // the stored favourites stay in step.
                            if (ExistRadio(position)) {
                                Toast.makeText(getApplicationContext(), R.string.remove_from_favorites, Toast.LENGTH_SHORT).show();
                                favorites.remove(getPositionFavories(radios.get(position)));
                                favoritesStore.deleteRadio(radios.get(position));
                            } else {
                                Toast.makeText(getApplicationContext(), R.string.add_to_favorites, Toast.LENGTH_SHORT).show();
                                favorites.add(radios.get(position));
                                favoritesStore.insertRadio(radios.get(position));
                            }
                            adapter.notifyDataSetChanged();
                            adapter.refresh();
                        }
                    });
                }
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertDialog.show();
                return false;
            }
        });
        // A click selects, shows and plays the clicked row. Clicking the row already selected does
        // nothing, so playback does not restart.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (selectedIndex == position) {
                    return;
                }
                selectedIndex = position;
                focusIndex = position;

                Radio radio = radios.get(position);
                Log.e("== " + view.findViewById(R.id.fav).getTag(), "====== " + position);
                streamUrl = radio.getStream_url();
                radioNameView.setText(radio.getRadio_name());
                //===============display logo=================//
                RequestManager requestManager;
                String url;
                // Same logo rule as in getRadiosFromCache: from API 24 up the URL is used as is,
                // otherwise an 's' at index 4 is dropped to turn https into http.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    requestManager = Glide.with(getApplicationContext());
                    url = radio.getLogo();
                } else {
                    if (radio.getLogo() != null && !radio.getLogo().isEmpty()) {
                        if (radio.getLogo().charAt(4) == 's') {
                            url = radio.getLogo().substring(0, 4) + radio.getLogo().substring(5);
                        } else {
                            url = radio.getLogo();
                        }
                    } else {
                        url = radio.getLogo();
                    }
                    requestManager = Glide.with(getApplicationContext());

                }
                RequestBuilder logoRequest = requestManager
                        .load(url)
                        .dontAnimate()
                        .error(R.drawable.placeholder_oops)
                        .placeholder(R.drawable.placeholder);
                logoRequest.into(logoView);

                Log.e("CODEE   === ", streamUrl + "");
                playStream();
                adapter.setSelectedPosition(selectedIndex);
            }
        });

// Stocker la valeur initiale
        lastRxBytes = TrafficStats.getTotalRxBytes();

// Lancer le traitement
        handler.postDelayed(trafficRunnable, 1000); // toutes les 1 seconde
        // Lets rows hold focus, so the D-pad selection set through setSelection can land inside
        // the list.
        listView.setItemsCanFocus(true);
        // The player must exist before playStream runs, and both the favourites branch and
        // getRadiosFromCache below call it.
        player = new ExoPlayer.Builder(this).build();
        adapter = new RadioAdapter(radios, getApplicationContext(), 0, favorites);
        listView.setAdapter(adapter);
        // radios has at least one row here, as an empty favourites list returned earlier, so
        // reading row 0 is in range.
        if (categoryId.equals("0")) {
            streamUrl = radios.get(0).getStream_url();
            playStream();
            adapter.notifyDataSetChanged();
            adapter.setSelectedPosition(selectedIndex);
            listView.setSelection(0);
            listView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            titleView.setText(R.string.favorites);
        } else {
            // The title for a non-favourites category comes from the pager's sub-category list at
            // currentIndex.
            getRadiosFromCache();
            titleView.setText(SwipeViewRadio.subCategories.get(currentIndex).getSub_name());
        }


        // Colours the key hints once the layout views exist.
        GetDefaultKeyRemote();
    }

    /**
     * Releases the player, stops pending network work and removes every handler callback, so
     * nothing runs after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        releasePlayer();
        if (requestQueue != null) {
            requestQueue.stop();
        }
        // A null token makes removeCallbacksAndMessages drop every callback and message on this
        // handler, trafficRunnable included.
        handler.removeCallbacksAndMessages(null);
// Arrêter les mises à jour
    }

    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        // Left at the connection check, onCreate set up no views: keys go on as usual.
        if (radios == null) return super.onKeyDown(keyCode, event);


        // Every key handled below returns true, so the list and the activity do not also act on
        // it; any other key goes to the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:

                // UP moves focus without playing; for example, from focusIndex 2 the selection
                // moves to row 1 while the highlight stays on selectedIndex.
                if (focusIndex > 0) {
                    listView.setSelection(--focusIndex);
                    // Re-applying selectedIndex keeps the playing row marked while focus moves
                    // elsewhere.
                    adapter.setSelectedPosition(selectedIndex);

                }
                return true;

            case KeyEvent.KEYCODE_DPAD_DOWN:
                // DOWN stops at the last row; with 3 rows and focusIndex 2, the test 2 < 2 fails
                // and nothing moves.
                if (focusIndex < radios.size() - 1) {
                    listView.setSelection(++focusIndex);
                    adapter.setSelectedPosition(selectedIndex);

                }
                return true;

            // LEFT and RIGHT change the whole category. switchCategory reloads the rows from the
            // cache and plays the first one.
            case KeyEvent.KEYCODE_DPAD_LEFT:
                switchCategory(currentIndex - 1, "-");

                return true;

            case KeyEvent.KEYCODE_DPAD_RIGHT:
                switchCategory(currentIndex + 1, "+");

                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                // CENTER plays the focused row if it differs from the playing row, or if it is the
                // same row but the category changed since the last play. lastPlayedIndex starts at
                // 0. An empty list has no row to play.
                if (focusIndex < radios.size() && (focusIndex != selectedIndex || (focusIndex == selectedIndex && currentIndex != lastPlayedIndex))) {
                    selectedIndex = focusIndex;
                    lastPlayedIndex = currentIndex;
                    Radio radio = radios.get(focusIndex);
                    streamUrl = radio.getStream_url();

                    playStream();
                    adapter.setSelectedPosition(selectedIndex);


                }
                return true;
            // MENU and GUIDE are consumed with no action.
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_GUIDE:
                return true;
            // Each colour key passes its Color constant, and handleColorKey decides whether it
            // means favourites, search or nothing.
            case KeyEvent.KEYCODE_PROG_RED:

                handleColorKey(Color.RED);
                return true;
            case KeyEvent.KEYCODE_PROG_GREEN:

                handleColorKey(Color.GREEN);
                return true;

            case KeyEvent.KEYCODE_PROG_YELLOW:

                handleColorKey(Color.YELLOW);
                return true;

            case KeyEvent.KEYCODE_PROG_BLUE:

                handleColorKey(Color.BLUE);
                return true;
            // BACK closes the activity directly; onDestroy then releases the player.
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Pausing here stops sound while the activity is not in the foreground; the item and position
     * are kept.
     */
    @Override
    protected void onPause() {
        super.onPause();
        pausePlayer();
    }

    /**
     * onResume also runs after onRestart, so playback resumes through it too.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // Appelé quand l'activité redémarre après un onStop
        resumePlayer();
    }

    /**
     * Resumes playback on each return and repeats the VPN check, which in onCreate stops the setup
     * when it fails.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Appelé à chaque retour dans l'activité
        resumePlayer();
        AppUtils.checkVpnAndWarn(this);
    }
}
