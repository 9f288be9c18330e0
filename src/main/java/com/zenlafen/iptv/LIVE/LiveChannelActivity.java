/*
 * Plays live TV full screen: it loads one subcategory's channel list, shows it in a side drawer
 * and plays the selected stream through LibVLC. The list comes from a JSON array cached in
 * preferences, or from the favorites table when the category id is "0". Drawer clicks, D-pad keys
 * and colour keys all lead to playUrl, which swaps the media and starts an asynchronous EPG fetch
 * for the row at channelIndex. channelIndex marks the playing row and pendingChannelIndex follows
 * drawer navigation, while subCatIndex and playingSubCatIndex separate the list being browsed from
 * the one that is playing. Favorites are toggled in memory and in the database together, and error
 * reports go out as encoded Volley POSTs.
 */
package com.zenlafen.iptv.LIVE;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.format.Formatter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.volley.VolleyError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.Request;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.zenlafen.iptv.R;
import com.zenlafen.iptv.adapter.ChannelAdapter;
import com.zenlafen.iptv.database.DatabaseHelper;
import com.zenlafen.iptv.objects.Category;
import com.zenlafen.iptv.objects.Channel;
import com.zenlafen.iptv.objects.EPG;
import com.zenlafen.iptv.objects.RequestObject;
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
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.interfaces.IMedia;
import org.videolan.libvlc.util.VLCVideoLayout;

/**
 * Listens for navigation-item selections, and onNavigationItemSelected does nothing but close the
 * drawer.
 */
public class LiveChannelActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    SearchView searchView;
    TextView navTitleView;
    /**
     * Holds the cached channel arrays read by getChannelFromCachePosition, one per subcategory,
     * under keys of the form "CAT_<sub_id>_LIVE".
     */
    SharedPreferences cachePrefs;
    /**
     * subCatIndex indexes category.getSub_cats() for the list shown in the drawer, and
     * playingSubCatIndex is the subcategory whose list supplied the current stream. They differ
     * after next or previous browsing until a row of the new list is played.
     */
    int subCatIndex, playingSubCatIndex;
    private DrawerLayout drawerLayout;
    private ImageButton ratioButton;
    private ImageButton audioButton;
    private ImageButton subtitleButton;
    private ImageButton errorButton;
    private LibVLC libVlc;
    TextView channelEpgView;
    int channelType;
    private RequestQueue requestQueue;
    String streamUrl;
    LinearLayout epgLayout;
    TextView epgText;
    List<EPG> epgList;
    ChannelAdapter channelAdapter;
    ListView channelList;
    /**
     * channels is what the adapter shows and may be a search-filtered subset. allChannels keeps
     * the full list of the current subcategory so that closing search can restore it.
     */
    List<Channel> channels, allChannels;
    RelativeLayout detailLayout;
    CircleImageView channelImage;
    TextView channelNumber, channelName, qualityView;
    TextView favoritesIndicator, searchIndicator, epgIndicator;
    Category category;
    /**
     * In-memory copy of the favorites table, matched by channel id in ExistChaine and
     * getPositionFavories, and passed to every ChannelAdapter that is created.
     */
    ArrayList<Channel> favorites;
    String userCode;
    DatabaseHelper favoritesStore;
    ImageButton searchButton, nextButton, prevButton;

    //traffic
    private long lastRxBytes = 0;

    /**
     * channelIndex is the position in channels of the stream that is playing and the row
     * ShowDetails and the EPG describe. pendingChannelIndex moves with the D-pad while the drawer
     * is open and is only played on a center press.
     */
    int channelIndex = 0, pendingChannelIndex = 0;
    private MediaPlayer mediaPlayer = null;
    /**
     * Read by applyAspectRatio in modes 1 and 2 to size the video against the surface.
     */
    private int mVideoWidth = 0;

    private int mVideoHeight = 0;
    /**
     * Position in aspectModes for the ratio button. It starts at 0 whatever mode was restored, so
     * the first press after launch selects aspectModes[1], which is mode 1.
     */
    int ratioIndex = 0;
    /**
     * Mode passed to applyAspectRatio, from 0 to 6, restored in onCreate from "current" in the
     * "SCREEN" preferences.
     */
    int scaleMode = 0;
    /**
     * Modes the ratio button cycles through in order; modes 2 and 6 are handled by
     * applyAspectRatio but are not part of this cycle.
     */
    private static int[] aspectModes = {0, 1, 3, 4, 5};
    // shows the received bytes per second
    private final Runnable trafficRunnable = new Runnable() {

        // Reposted every 1000 ms, so the delta is roughly the bytes received per second. For
        // example, a counter going from 5,000,000 to 5,250,000 shows about 250 kB in green, while
        // a delta of 1000 bytes or less shows in red.
        public void run() {
            TextView debit = findViewById(R.id.debit);

            long rxDelta = TrafficStats.getTotalRxBytes() - lastRxBytes;
            debit.setTextColor(Color.parseColor(rxDelta > 1000 ? "#008000" : "#FF0000"));
            debit.setText(Formatter.formatShortFileSize(getApplicationContext(), rxDelta) + "");
            // Resamples the counter so that the next tick measures only the following interval.
            lastRxBytes = TrafficStats.getTotalRxBytes();
            // The loop keeps itself going until onDestroy removes all callbacks from the handler.
            handler.postDelayed(this, 1000);
        }
    };
    private VLCVideoLayout videoLayout = null;

    boolean initialized = false;
    /**
     * Set by the player event listener once a track with a nonzero size is seen, and cleared by
     * playUrl so that each new stream is measured once.
     */
    boolean videoSizeKnown = false;
    String qualityText = "";
    /**
     * Created with the activity on the main thread, so the runnables it posts run on that thread
     * and may update views.
     */
    final Handler handler = new Handler();
    /**
     * Posted by ShowDetails to hide the channel overlay again after 5 seconds.
     */
    public Runnable hideDetailsRunnable = new Runnable() {
        public void run() {
            detailLayout.setVisibility(View.GONE);
        }
    };

    /**
     * Setup order matters here: the views and lists must exist before initPlayer's listener fires
     * and before playUrl runs. The channel source, either the favorites table or the preference
     * cache, is chosen by whether the category id is "0".
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView adds content, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_live);

        // When the check returns false, onCreate stops here and drawerLayout stays null.
        // onBackPressed, dispatchKeyEvent and onKeyDown test for that null and fall back to the
        // default handling.
        if (!AppUtils.checkVpnAndWarn(this)) return;

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        cachePrefs = this.getSharedPreferences("CACHELYNX", Context.MODE_PRIVATE);
        requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(this);

        favoritesStore = new DatabaseHelper(getApplicationContext());

        // The category arrives as a Gson JSON string in the "Cat" extra.
        category = new Gson().fromJson(getIntent().getStringExtra("Cat"), Category.class);
        // Both indices start at the same "Position" extra, which defaults to 1. That way the first
        // channel picked counts as coming from the playing subcategory.
        subCatIndex = getIntent().getIntExtra("Position", 1);
        playingSubCatIndex = getIntent().getIntExtra("Position", 1);
        channelType = getIntent().getIntExtra("type", 0);
        SharedPreferences preferences = getSharedPreferences("LoginType", Context.MODE_PRIVATE);
        SharedPreferences screenPrefs = getSharedPreferences("SCREEN", Context.MODE_PRIVATE);
        // Restores the last aspect mode; the player's event listener applies it once playback
        // starts.
        scaleMode = screenPrefs.getInt("current", 0);
        channels = new ArrayList<>();
        allChannels = new ArrayList<>();
        userCode = preferences.getString("code", "");

        errorButton = findViewById(R.id.error);
        errorButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showErrorDialog();
            }
        });
        qualityView = findViewById(R.id.Quality);
        videoLayout = findViewById(R.id.video_layout);

        // Favorites pseudo-category: channels and favorites are two separate reads of the table,
        // and allChannels receives the same Channel objects as channels.
        if (category.getCat_id().equals("0")) {
            channels = favoritesStore.getChannels();
            allChannels.addAll(channels);
            favorites = favoritesStore.getChannels();
            // With no favorites, a dialog that cannot be cancelled finishes the activity. The
            // return also skips initPlayer, so mediaPlayer stays null, which onPause and onResume
            // check for.
            if (channels.size() == 0) {
                AlertDialog alertDialog = new AlertDialog.Builder(LiveChannelActivity.this, R.style.AppCompatAlertDialogStyle).create();
                alertDialog.setCancelable(false);
                alertDialog.setMessage(getString(R.string.no_favorites_channels));
                alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.ok), new DialogInterface.OnClickListener() {

                    public void onClick(final DialogInterface dialog, int id) {
                        dialog.dismiss();
                        finish();
                    }
                });
                alertDialog.show();
                return;
            }
        } else {
            favorites = favoritesStore.getChannels();
        }
        audioButton = findViewById(R.id.vlc_button_audio);

        subtitleButton = findViewById(R.id.vlc_button_sub);

        ratioButton = findViewById(R.id.vlc_button_ratio);

        favoritesIndicator = findViewById(R.id.favorites_ind);
        searchIndicator = findViewById(R.id.search_ind);
        epgIndicator = findViewById(R.id.epg_ind);

        nextButton = findViewById(R.id.next);
        prevButton = findViewById(R.id.pred);
        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The raw neighbouring index is passed; switchSubCategory wraps it around at
                // either end.
                switchSubCategory(subCatIndex + 1, "+");

            }
        });
        prevButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                switchSubCategory(subCatIndex - 1, "-");
            }
        });
        ratioButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Steps through the five entries and wraps, so ratioIndex 4 (mode 5) becomes 0
                // (mode 0). The overlay is shown so the user sees the change.
                ratioIndex++;
                if (ratioIndex > aspectModes.length - 1) {
                    ratioIndex = 0;
                }
                scaleMode = aspectModes[ratioIndex];
                applyAspectRatio();
                ShowDetails();
            }
        });

        subtitleButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                ShowDetails();
                showSubtitleDialog();
            }
        });
        audioButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ShowDetails();
                showAudioDialog();
            }
        });
        searchView = (SearchView) findViewById(R.id.search);
        searchButton = findViewById(R.id.searchButton);
        searchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Search mode hides the title and the arrows and opens the SearchView expanded and
                // focused. The close listener and the search colour key reverse this.
                searchButton.setVisibility(View.GONE);
                navTitleView.setVisibility(View.GONE);
                nextButton.setVisibility(View.GONE);
                prevButton.setVisibility(View.GONE);

                searchView.setVisibility(View.VISIBLE);
                searchView.setFocusable(true);
                searchView.setIconified(false);
                searchView.requestFocusFromTouch();
                searchView.requestFocus();
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            // Filtering happens only on submit; returning false leaves the SearchView to its
            // default handling.
            public boolean onQueryTextChange(String newText) {
                return false;
            }

            public boolean onQueryTextSubmit(String query) {

                filterChannels(query);
                return false;
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                searchButton.setVisibility(View.VISIBLE);
                navTitleView.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
                prevButton.setVisibility(View.VISIBLE);

                searchView.setVisibility(View.GONE);
                // channels now refers to the allChannels list itself, and playback restarts from
                // the first row of the full list.
                channels = allChannels;
                channelAdapter.setChannels(channels);
                channelAdapter.setSelectedPosition(0);
                channelList.setSelection(0);
                channelIndex = 0;
                channelList.smoothScrollToPosition(0);
                streamUrl = channels.get(0).getStream_url();
                playUrl(streamUrl);
                return false;
            }
        });

        // The player must exist before any playUrl call. The traffic loop starts from a fresh
        // counter sample.
        initPlayer();
        lastRxBytes = TrafficStats.getTotalRxBytes();
        handler.postDelayed(trafficRunnable, 1000);

        channelEpgView = (TextView) findViewById(R.id.ch_epg);
        detailLayout = (RelativeLayout) findViewById(R.id.detail);
        channelNumber = (TextView) findViewById(R.id.ch_nbr);
        channelName = (TextView) findViewById(R.id.ch_name);
        channelImage = (CircleImageView) findViewById(R.id.ch_image);
        epgLayout = (LinearLayout) findViewById(R.id.epg_layout);
        epgText = (TextView) findViewById(R.id.epg);

        navTitleView = findViewById(R.id.navTitleTV);
        // Subcategory titles come from the entry at subCatIndex, while the favorites list uses a
        // fixed string.
        if (!category.getCat_id().equals("0")) {
            navTitleView.setText(category.getSub_cats().get(subCatIndex).getSub_name());
        } else {
            navTitleView.setText(R.string.favorites);
        }

        channelList = (ListView) findViewById(R.id.listChaines);
        channelAdapter = new ChannelAdapter(channels, getApplicationContext(), 0, favorites);
        drawerLayout = (DrawerLayout) findViewById(R.id.activity_main_drawer_layout);
        // A transparent scrim keeps the video fully visible while the drawer is open.
        drawerLayout.setScrimColor(getResources().getColor(android.R.color.transparent));
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Opening the drawer hides the overlay and focuses the list so that the D-pad
                // moves rows. Closing it shows the details again for 5 seconds.
                detailLayout.setVisibility(View.GONE);
                channelList.requestFocus();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                ShowDetails();

            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });
        channelList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

                // The long-press menu always offers EPG and cancel; the favorite toggle is added
                // only outside the favorites category.
                AlertDialog optionsDialog = new AlertDialog.Builder(LiveChannelActivity.this, R.style.AppCompatAlertDialogStyle).create();
                optionsDialog.setCancelable(false);
                optionsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                optionsDialog.setMessage(getString(R.string.choose_option));
                optionsDialog.setButton(DialogInterface.BUTTON_NEUTRAL, LiveChannelActivity.this.getApplicationContext().getString(R.string.epg), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showEpgPanel();
                    }
                });
                if (!category.getCat_id().equals("0")) {
                    optionsDialog.setButton(DialogInterface.BUTTON_POSITIVE, LiveChannelActivity.this.getApplicationContext().getString(R.string.favorie), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Toggles the long-pressed row: it is removed from the in-memory list
                            // by its matched index and deleted from the table, or added to both.
                            // The adapter is then refreshed to redraw the marks.
                            if (ExistChaine(position)) {
                                Toast.makeText(getApplicationContext(), getString(R.string.remove_from_favorites), Toast.LENGTH_SHORT).show();
                                favorites.remove(getPositionFavories(channels.get(position)));
                                favoritesStore.deleteChannel(channels.get(position));
                            } else {
                                Toast.makeText(getApplicationContext(), getString(R.string.add_to_favorites), Toast.LENGTH_SHORT).show();
                                favorites.add(channels.get(position));
                                favoritesStore.insertChannel(channels.get(position));
                            }
                            channelAdapter.notifyDataSetChanged();
                            channelAdapter.refresh();
                        }
                    });
                }
                optionsDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                optionsDialog.show();

                return true;
            }
        });
        channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Channel channel;
                // Three cases. The already-playing row of the playing subcategory only closes the
                // drawer. Another row of that subcategory plays. A row of a subcategory reached by
                // browsing makes that subcategory the playing one.
                if (playingSubCatIndex == subCatIndex) {
                    if (channelIndex == position) {
                        drawerLayout.closeDrawer(GravityCompat.START);
                        return;
                    }
                    channelIndex = position;
                    pendingChannelIndex = position;
                    channel = channels.get(position);
                } else {
                    pendingChannelIndex = position;
                    channelIndex = pendingChannelIndex;
                    playingSubCatIndex = subCatIndex;
                    channel = channels.get(position);
                    Log.e("==" + " " + view.findViewById(R.id.fav).getTag(), "======" + " " + position);
                }
                // channelIndex is set before playUrl, because updateEpgDisplay reads it to choose
                // the EPG URL.
                streamUrl = channel.getStream_url();
                playUrl(streamUrl);
                channelAdapter.setSelectedPosition(channelIndex);
            }
        });
        channelList.setItemsCanFocus(true);
        channelList.setAdapter(channelAdapter);
        // The favorites list starts playing its first row at once. Other categories load from the
        // cache with play set to true, which does the same once the list is parsed.
        if (category.getCat_id().equals("0")) {
            streamUrl = channels.get(0).getStream_url();
            playUrl(streamUrl);
            channelAdapter.notifyDataSetChanged();
            channelAdapter.setSelectedPosition(channelIndex);
            drawerLayout.openDrawer(GravityCompat.START);
            channelList.setSelection(0);
        } else {
            getChannelFromCachePosition(true);
        }

        // Paints the colour-key indicators before any key press can arrive.
        GetDefaultKeyRemote();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

    }

    /**
     * Colour keys can be remapped: "KeyConfig" stores a colour int for each action, with -1 when
     * unset. A match with favorites toggles the highlighted channel's favorite, a match with
     * search toggles search mode, and a match with epg toggles the EPG panel. Otherwise red
     * toggles favorites, green toggles search and blue toggles the EPG. For example, with nothing
     * saved all three are -1, so Color.RED (0xFFFF0000) fails the first three checks and reaches
     * the red branch.
     */
    private void handleColorKey(int color) {
        SharedPreferences keyPrefs = getSharedPreferences("KeyConfig", Context.MODE_PRIVATE);
        int FavKey = keyPrefs.getInt("favorites", -1);
        int SearchKey = keyPrefs.getInt("search", -1);
        int EpgKey = keyPrefs.getInt("epg", -1);

        if (FavKey != color) {
            if (SearchKey != color) {
                if (EpgKey == color) {
                    if (epgLayout.isShown()) {
                        hideEpgPanel();
                    } else {
                        showEpgPanel();
                    }
                    return;
                } else if (color == Color.RED) {


                    // Favorites are toggled only while the drawer is open, because
                    // pendingChannelIndex refers to the row highlighted there.
                    if (!drawerLayout.isDrawerOpen(GravityCompat.START)) return;


                    // Rows of the favorites category are not toggled by key, though the adapter is
                    // still notified.
                    if (!category.getCat_id().equals("0")) {
                        if (!ExistChaine(pendingChannelIndex)) {
                            Toast.makeText(this, getString(R.string.add_to_favorites), Toast.LENGTH_SHORT).show();
                            favorites.add(channels.get(pendingChannelIndex));
                            favoritesStore.insertChannel(channels.get(pendingChannelIndex));
                        } else {
                            Toast.makeText(this, getString(R.string.remove_from_favorites), Toast.LENGTH_SHORT).show();
                            favorites.remove(getPositionFavories(channels.get(pendingChannelIndex)));
                            favoritesStore.deleteChannel(channels.get(pendingChannelIndex));
                        }
                    }
                    channelAdapter.notifyDataSetChanged();
                    return;

                } else {
                    switch (color) {
                        case Color.GREEN:

                            // When search is about to open and the drawer is closed, the drawer
                            // opens first so the results are visible.
                            if (!searchView.isShown() && !drawerLayout.isDrawerOpen(GravityCompat.START)) {
                                drawerLayout.openDrawer(GravityCompat.START);
                            }
                            if (searchView.isShown()) {

                                searchButton.setVisibility(View.VISIBLE);
                                navTitleView.setVisibility(View.VISIBLE);
                                nextButton.setVisibility(View.VISIBLE);
                                prevButton.setVisibility(View.VISIBLE);
                                searchView.setVisibility(View.GONE);
                                // Leaving search by key restores the full list only when the last
                                // filter matched nothing; otherwise the filtered list stays shown.
                                if (channels.size() == 0) {
                                    channels = allChannels;
                                    channelAdapter.setChannels(channels);
                                    channelIndex = 0;
                                    channelAdapter.setSelectedPosition(0);
                                    channelList.setSelection(0);
                                    channelList.smoothScrollToPosition(0);
                                    streamUrl = channels.get(0).getStream_url();
                                    playUrl(streamUrl);
                                }
                            } else {
                                searchButton.setVisibility(View.GONE);
                                navTitleView.setVisibility(View.GONE);
                                nextButton.setVisibility(View.GONE);
                                prevButton.setVisibility(View.GONE);

                                searchView.setVisibility(View.VISIBLE);
                                searchView.setFocusable(true);
                                searchView.setIconified(false);
                                searchView.requestFocusFromTouch();
                                searchView.requestFocus();
                            }
                            break;

                        case Color.BLUE:
                            if (epgLayout.isShown()) {
                                hideEpgPanel();
                            } else {
                                showEpgPanel();
                            }
                            break;
                    }

                }
                return;

            } else {
                // Same search toggle as the green branch, used when the pressed colour is the one
                // saved for search.
                if (!searchView.isShown() && !drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.openDrawer(GravityCompat.START);
                }
                if (searchView.isShown()) {
                    searchButton.setVisibility(View.VISIBLE);
                    navTitleView.setVisibility(View.VISIBLE);
                    nextButton.setVisibility(View.VISIBLE);
                    prevButton.setVisibility(View.VISIBLE);
                    searchView.setVisibility(View.GONE);
                    if (channels.size() == 0) {
                        channels = allChannels;
                        channelAdapter.setChannels(channels);
                        channelIndex = 0;
                        channelAdapter.setSelectedPosition(0);
                        channelList.setSelection(0);
                        channelList.smoothScrollToPosition(0);
                        streamUrl = channels.get(0).getStream_url();
                        playUrl(streamUrl);
                    }
                } else {
                    searchButton.setVisibility(View.GONE);
                    navTitleView.setVisibility(View.GONE);
                    nextButton.setVisibility(View.GONE);
                    prevButton.setVisibility(View.GONE);

                    searchView.setVisibility(View.VISIBLE);
                    searchView.setFocusable(true);
                    searchView.setIconified(false);
                    searchView.requestFocusFromTouch();
                    searchView.requestFocus();
                }
                return;
            }
        } else {
            // Same favorite toggle as the red branch, used when the pressed colour is the one
            // saved for favorites.
            if (!drawerLayout.isDrawerOpen(GravityCompat.START)) return;

            Log.e("clicked button", "HERE RED");


            if (!category.getCat_id().equals("0")) {
                if (!ExistChaine(pendingChannelIndex)) {
                    Log.e("NOT EXIST   ", ExistChaine(pendingChannelIndex) + "   " + pendingChannelIndex);
                    Toast.makeText(this, getString(R.string.add_to_favorites), Toast.LENGTH_SHORT).show();
                    favorites.add(channels.get(pendingChannelIndex));
                    favoritesStore.insertChannel(channels.get(pendingChannelIndex));
                } else {
                    Log.e("EXIST   ", ExistChaine(pendingChannelIndex) + "   " + pendingChannelIndex);
                    Toast.makeText(this, getString(R.string.remove_from_favorites), Toast.LENGTH_SHORT).show();
                    favorites.remove(getPositionFavories(channels.get(pendingChannelIndex)));
                    favoritesStore.deleteChannel(channels.get(pendingChannelIndex));
                }
            }
            channelAdapter.notifyDataSetChanged();
            return;
        }
    }

    /**
     * Tints the left compound drawable at index 0, so the TextView must have one set.
     */
    private void setIconTint(TextView v, int color) {
        v.getCompoundDrawables()[0].setTint(color);
    }

    /**
     * POSTs the encoded report as the "json" form parameter to the URL decoded from
     * AppUtils.encodedUrl. The response bytes are XORed with the key decoded from
     * AppUtils.encodedTokenA to get JSON text, and a "status" of "100" is shown as success.
     */
    private void sendReport(final String json) {
        ByteArrayRequest reportRequest = new ByteArrayRequest(
                Request.Method.POST,
                new String(android.util.Base64.decode(AppUtils.encodedUrl, android.util.Base64.DEFAULT)),
                new Response.Listener<byte[]>() {
                    @Override
                    public void onResponse(byte[] response) {

                        // Any other status shows an error toast, while unparsable text is only
                        // logged.
                        final String key = new String(android.util.Base64.decode(AppUtils.encodedTokenA, android.util.Base64.DEFAULT));
                        String result = XorCipher.xorToString(response, key);
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(result);
                            String status = jsonObject.getString("status");
                            if (status.equals("100")) {
                                Toast.makeText(LiveChannelActivity.this, "Success", Toast.LENGTH_SHORT).show();

                            } else Toast.makeText(LiveChannelActivity.this, "Error", Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            Log.d("Error", e.toString());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.e("Error: ", error.getMessage());
                    }
                }){

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "multipart/form-data");
                params.put("User-Agent", "");
                return params;
            }
            @Override
            public Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put("json", json);
                return params;
            }
        };
        // A 30-second timeout with zero retries makes this a single attempt.
        reportRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(reportRequest);
    }

    /**
     * Offers the error reasons from R.array.list_errors. The chosen text, the current channel name
     * and userCode are packed by RequestObject.LiveError, encoded by XorCipher with the same key
     * that decodes responses, and sent through sendReport.
     */
    private void showErrorDialog() {
        final ArrayAdapter<String> arrayAdapter;
        AlertDialog.Builder builderSingle;
        builderSingle = new AlertDialog.Builder(this);
        builderSingle.setIcon(R.mipmap.ic_launcher);
        // The title names the row at channelIndex, which is the playing channel.
        builderSingle.setTitle(getString(R.string.channels) + channels.get(channelIndex).getStream_name());
        arrayAdapter = new ArrayAdapter<>(this,
                android.R.layout.select_dialog_item);
        arrayAdapter.addAll(getResources().getStringArray(R.array.list_errors));
        builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {

                String json = XorCipher.encodeToBase64(new RequestObject().LiveError(getApplicationContext(), "liveError", userCode, channels.get(channelIndex).getStream_name(), arrayAdapter.getItem(which)).getJson(), new String(android.util.Base64.decode(AppUtils.encodedTokenA, android.util.Base64.DEFAULT)));

                sendReport(json);
                dialog.dismiss();
            }
        });
        builderSingle.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {

                dialog.dismiss();
            }
        });
        builderSingle.show();
    }

    /**
     * Takes a track id from getSpuTracks rather than a list position, and does nothing beyond the
     * toast when the stream has no subtitle tracks.
     */
    private void selectSubtitleTrack(int index) {
        if (mediaPlayer.getSpuTracksCount() == 0) {
            Toast.makeText(LiveChannelActivity.this, "", Toast.LENGTH_SHORT).show();
        } else {
            boolean result = mediaPlayer.setSpuTrack(index);
            Log.e("SPU TRACK", String.format("", result));

        }
    }

    /**
     * Each call replaces the media, clears the per-stream quality state and the EPG text, then
     * plays.
     */
    private void playUrl(String url) {
        Log.e("URLLLL", url);
        try {
            Media media = new Media(libVlc, Uri.parse(url));
            // Hardware decoding is enabled but not forced by the second argument, so LibVLC may
            // still fall back to software decoding.
            media.setHWDecoderEnabled(true, false);
            // Sets the network cache to zero milliseconds.
            media.addOption(":network-caching=" + 0);
            media.addOption(":codec=mediacodec,iomx,all");


            mediaPlayer.setMedia(media);
            // Releases this method's reference once setMedia has handed the media to the player.
            media.release();
        } catch (Exception e) {
            // A media setup failure is only logged, and play is still called on the player.
            e.printStackTrace();
            Log.e("EXEPTION VLC", e.toString());
        }

        // Clearing the flag lets the event listener read the new stream's size once.
        videoSizeKnown = false;
        qualityText = "";
        qualityView.setText("");
        initialized = false;
        mediaPlayer.play();
        updateEpgDisplay();
    }

    /**
     * Returns the list at once and fills it later, when the Volley response arrives on the main
     * thread, so callers see it empty on return. Each entry of the "epg_listings" array is parsed
     * with Gson. Titles and descriptions are Base64-decoded, written in full to epgText and as one
     * time-and-title line to channelEpgView.
     */
    private List<EPG> loadEpg(String url) {
        final List<EPG> epgList = new ArrayList<>();

        com.android.volley.toolbox.JsonObjectRequest jsonObjReq = new com.android.volley.toolbox.JsonObjectRequest(
                Request.Method.GET,
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            JSONArray array = response.getJSONArray("epg_listings");
                            for (int i = 0, count = array.length(); i < count; i++) {
                                JSONObject jsonObj = array.getJSONObject(i);
                                EPG epg = new Gson().fromJson(jsonObj.toString(), EPG.class);

                                epgList.add(epg);
                            }
                            String strHtml = "";

                            // An empty listing shows the no-EPG message and clears the short guide
                            // line.
                            if ((epgList.size() == 0)) {
                                epgText.setText(getString(R.string.no_epg));
                                channelEpgView.setText("");
                            } else {
                                for (int j = 0; j < epgList.size(); j++) {
                                    // Each entry has its own try block, so an entry that fails to
                                    // decode is logged and skipped while the rest still show.
                                    try {

                                        epgText.append(getString(R.string.epg_title) + new String(android.util.Base64.decode(epgList.get(j).getTitle(), android.util.Base64.DEFAULT)) + "\n"
                                                + getString(R.string.epg_start) + epgList.get(j).getStart() + "\n"
                                                + getString(R.string.epg_end) + epgList.get(j).getEnd() + "\n"
                                                + getString(R.string.description) + new String(android.util.Base64.decode(epgList.get(j).getDescription(), android.util.Base64.DEFAULT)) + "\n\n");
                                        // For example, start "20:00", end "21:00" and title "News"
                                        // give a yellow "20:00 - 21:00" followed by ":   News" and
                                        // a line break.
                                        strHtml += " <font color='yellow'>" + epgList.get(j).getStart() + " - " + epgList.get(j).getEnd() + "</font>    :   " + new String(android.util.Base64.decode(epgList.get(j).getTitle(), android.util.Base64.DEFAULT)) + "</font><br>";

                                    } catch (Exception t) {
                                        Log.e("", t.toString());
                                    }
                                }
                                // Html.fromHtml with a mode flag exists from API 24 (N); older
                                // versions use the one-argument form.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    channelEpgView.setText(Html.fromHtml(strHtml, Html.FROM_HTML_MODE_COMPACT));

                                } else {
                                    channelEpgView.setText(Html.fromHtml(strHtml));

                                }


                            }
                        } catch (JSONException e) {
                            e.printStackTrace();

                            Toast.makeText(LiveChannelActivity.this, "Error Parsing Data", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Error: ", error.getMessage() + error.getLocalizedMessage());
                Log.e("MSG", error.getMessage() + error.getLocalizedMessage());
            }
        });
        // One attempt with a 30-second timeout, the same as the report request.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        requestQueue.add(jsonObjReq);
        return epgList;

    }

    /**
     * LibVLC and the single MediaPlayer are built once here and reused by every playUrl call. Any
     * exception is only printed, which leaves mediaPlayer null.
     */
    private void initPlayer() {
        try {
            ArrayList<String> options = new ArrayList<>();
            options.add("--avcodec-hw=any");
            options.add("");
            options.add("");
            libVlc = new LibVLC(LiveChannelActivity.this, options);

            libVlc.setUserAgent("Lynx Player", "LYNX/Player");
            // Touching the video toggles the drawer, and returning true consumes the touch.
            videoLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (!drawerLayout.isDrawerOpen(GravityCompat.START))
                        drawerLayout.openDrawer(GravityCompat.START);
                    else
                        drawerLayout.closeDrawer(GravityCompat.START);
                    return true;
                }
            });
            mediaPlayer = new MediaPlayer(libVlc);
            // Attaches the player to the layout with subtitle rendering on and no TextureView.
            mediaPlayer.attachViews(videoLayout, null, true, false);
            mediaPlayer.setEventListener(new MediaPlayer.EventListener() {
                @Override
                public void onEvent(MediaPlayer.Event event) {
                    if (event.type == MediaPlayer.Event.Playing) {
                        // a stream starts: the saved or chosen aspect mode is applied below
                    } else {
                        // only the first PositionChanged event with a known video size updates the quality label
                        if (event.type != MediaPlayer.Event.PositionChanged || mediaPlayer == null || !mediaPlayer.isPlaying() || videoSizeKnown) return;
                        IMedia.VideoTrack track = mediaPlayer.getCurrentVideoTrack();
                        if (track == null) return;
                        int trackHeight = track.height;
                        int trackWidth = track.width;
                        // A zero size returns without setting videoSizeKnown, so the next
                        // PositionChanged event tries again.
                        if (trackWidth == 0 || trackHeight == 0) return;
                        videoSizeKnown = true;
                        // Buckets the width at 900, 1500 and 2100 pixels; for example, 1280 falls
                        // in the second bucket.
                        if (track.width < 900) {
                            qualityView.setText("");
                        } else if ((track.width >= 900) && (track.width < 1500)) {
                            qualityView.setText("");
                        } else if ((track.width >= 1500) && (track.width < 2100)) {
                            qualityView.setText("");
                        } else {
                            qualityView.setText("");
                        }
                        Log.e("TAG width :" + track.width, "TAG height:" + track.height);
                    }
                    // Runs after each Playing event and once after the size is known, so the
                    // stored mode is applied to each new stream.
                    applyAspectRatio();
                }

            });

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Takes a track id from getAudioTracks, and does nothing beyond the toast when the stream has
     * no audio tracks.
     */
    private void selectAudioTrack(int index) {
        if (mediaPlayer.getAudioTracksCount() == 0) {
            Toast.makeText(LiveChannelActivity.this, "", Toast.LENGTH_SHORT).show();
        } else {
            boolean result = mediaPlayer.setAudioTrack(index);
            Log.e("TRACK", String.format("", result));
        }
    }

    /**
     * Back closes an open drawer first, then hides a visible EPG panel, and only then leaves. A
     * null drawerLayout means onCreate returned early, so the default is used.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout == null) {
            super.onBackPressed();
            return;
        }

        if (drawerLayout.isDrawerOpen(GravityCompat.START))
            drawerLayout.closeDrawer(GravityCompat.START);
        else if (epgLayout.isShown()) {
            hideEpgPanel();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Stops pending Volley requests, then pauses, stops and releases the player before releasing
     * LibVLC. Finally it removes every handler callback, which ends the traffic loop and any
     * pending overlay hide.
     */
    @Override
    protected void onDestroy() {

        super.onDestroy();
        if (requestQueue != null) {
            requestQueue.stop();
        }
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            mediaPlayer.stop();
            mediaPlayer.release();
            libVlc.release();
        }
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Playback pauses while the activity is not in the foreground; mediaPlayer can be null if
     * onCreate returned early.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (mediaPlayer != null)
            mediaPlayer.pause();

    }

    @Override
    protected void onRestart() {
        super.onRestart();

        if (mediaPlayer != null)
            mediaPlayer.play();

    }

    /**
     * onResume calls play, as onRestart does, and runs the check again without acting on its
     * result.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (mediaPlayer != null)
            mediaPlayer.play();

        AppUtils.checkVpnAndWarn(this);
    }

    // update epg
    private void updateEpgDisplay() {

        epgText.setText("");
        epgList = new ArrayList<>();
        epgList = loadEpg(channels.get(channelIndex).getStream_epg());


    }

    /**
     * Searches the current channels, not allChannels, so repeated submissions narrow the list
     * further. The match is a case-insensitive substring, so "sport" matches "Eurosport 1". On no
     * match the indices reset to 0 and the current stream keeps playing.
     */
    private void filterChannels(String query) {

        List<Channel> filtredChannels = new ArrayList<>();
        for (int i = 0; i < channels.size(); i++) {
            if ((channels.get(i).getStream_name().toUpperCase().indexOf(query.toUpperCase()) != -1)) {
                filtredChannels.add(channels.get(i));
            }
        }
        channels = filtredChannels;
        channelAdapter.setChannels(channels);
        channelIndex = 0;
        pendingChannelIndex = 0;
        if (channels.size() == 0) return;
        channelAdapter.setSelectedPosition(0);
        channelList.setSelection(0);
        channelList.smoothScrollToPosition(0);
        streamUrl = channels.get(0).getStream_url();
        playUrl(streamUrl);


    }

    /**
     * Closes the drawer so that the panel is not covered, and shows the panel. The text inside is
     * filled by the fetch that playUrl starts.
     */
    private void showEpgPanel() {

        if (drawerLayout.isDrawerOpen(GravityCompat.START))
            drawerLayout.closeDrawer(GravityCompat.START);

        epgLayout.setVisibility(View.VISIBLE);
        epgList = new ArrayList<>();

    }

    private void hideEpgPanel() {
        epgLayout.setVisibility(View.GONE);

    }

    /**
     * True while one of the overlay buttons holds focus. The D-pad left and right handlers use it
     * to decide whether to move focus to the subtitle button.
     */
    private boolean hasButtonFocus() {
        if (ratioButton.hasFocus()) return true;
        if (audioButton.hasFocus()) return true;
        if (subtitleButton.hasFocus()) return true;
        if (subtitleButton.hasFocus()) return true;

        return false;
    }

    /**
     * Lists the names of the first getAudioTracksCount entries of the track array. Both picking a
     * track and dismissing the dialog show the channel overlay again.
     */
    private void showAudioDialog() {
        final ArrayAdapter<String> arrayAdapter;
        AlertDialog.Builder builderSingle;
        builderSingle = new AlertDialog.Builder(this);
        builderSingle.setIcon(R.mipmap.ic_launcher);
        builderSingle.setTitle(R.string.select_audio);
        arrayAdapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_item);
        final MediaPlayer.TrackDescription[] audioTracks = mediaPlayer.getAudioTracks();

        for (int i = 0; i < mediaPlayer.getAudioTracksCount(); i++) {
            arrayAdapter.add(audioTracks[i].name);
        }
        builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // as for subtitles, the track's id is passed, not its position in the list
                selectAudioTrack(audioTracks[which].id);
                ShowDetails();
                dialog.dismiss();
            }
        });

        builderSingle.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                ShowDetails();

            }
        });

        builderSingle.show();
    }

    /**
     * Same layout as the audio dialog, for subtitle tracks; the overlay returns when the dialog is
     * dismissed.
     */
    private void showSubtitleDialog() {
        final ArrayAdapter<String> arrayAdapter;
        AlertDialog.Builder builderSingle;
        builderSingle = new AlertDialog.Builder(this);
        builderSingle.setIcon(R.mipmap.ic_launcher);
        builderSingle.setTitle(R.string.select_subtitle);
        final MediaPlayer.TrackDescription[] spuTracks = mediaPlayer.getSpuTracks();


        arrayAdapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_item);

        for (int i = 0; i < mediaPlayer.getSpuTracksCount(); i++) {
            arrayAdapter.add(spuTracks[i].name);
        }
        builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                selectSubtitleTrack(spuTracks[which].id);
                dialog.dismiss();
            }
        });
        builderSingle.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {

                ShowDetails();

            }
        });

        builderSingle.show();
    }

    /**
     * Maps scaleMode to LibVLC's aspect ratio and scale, then saves the mode as "current" in
     * "SCREEN" for the next launch. Mode 0 fits the surface, 3, 4 and 6 force 16:9, 4:3 and 21:9,
     * and 5 shows the video at scale 1. Modes 1 and 2 size from the video track and return without
     * saving while no track exists. Unknown modes return without saving.
     */
    private void applyAspectRatio() {
        int currentRatio = 0;
        SharedPreferences screenPrefs = getSharedPreferences("SCREEN", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = screenPrefs.edit();
        switch (scaleMode) {
            case 0:
                mediaPlayer.setAspectRatio(null);
                mediaPlayer.setScale(0);
                currentRatio = 0;
                editor.putInt("current", currentRatio);
                break;
            case 1:
            case 2:
                IMedia.VideoTrack videoTrack = mediaPlayer.getCurrentVideoTrack();
                if (videoTrack == null) {
                    return;
                }
                // orientations 5 and 6 are rotated by 90 degrees
                final boolean videoSwapped = videoTrack.orientation == 5 || videoTrack.orientation == 6;
                if (scaleMode == 1) {
                    int videoW = videoTrack.width;
                    int videoH = videoTrack.height;

                    if (videoSwapped) {
                        int swap = videoW;
                        videoW = videoH;
                        videoH = swap;
                    }
                    // Non-square pixels widen the width: a 1440x1080 track with sarNum 4 and
                    // sarDen 3 becomes 1920 wide, giving ar of about 1.78.
                    if (videoTrack.sarNum != videoTrack.sarDen)
                        videoW = videoW * videoTrack.sarNum / videoTrack.sarDen;
                    float ar = (float) videoW / (float) videoH;
                    float dar = (float) mVideoHeight / mVideoWidth;

                    float scale;
                    // Compares the stored height-to-width ratio with the video's ratio and divides
                    // the matching stored dimension by a video dimension to get the scale.
                    if (dar >= ar)
                        scale = mVideoHeight / (float) videoW;
                    else
                        scale = mVideoWidth / (float) videoH;
                    mediaPlayer.setScale(scale);
                    mediaPlayer.setAspectRatio(null);
                    currentRatio = 1;

                } else {
                    mediaPlayer.setScale(0);
                    // Sets a "height:width" aspect string from the stored dimensions, reversed
                    // when the track is rotated.
                    mediaPlayer.setAspectRatio(!videoSwapped ? "" + mVideoHeight + ":" + mVideoWidth
                            : "" + mVideoWidth + ":" + mVideoHeight);
                    currentRatio = 2;

                }
                editor.putInt("current", currentRatio);

                break;
            case 3:

                mediaPlayer.setAspectRatio("16:9");
                mediaPlayer.setScale(0);

                currentRatio = 3;
                editor.putInt("current", currentRatio);
                break;
            case 4:
                mediaPlayer.setAspectRatio("4:3");
                mediaPlayer.setScale(0);
                currentRatio = 4;
                editor.putInt("current", currentRatio);
                break;
            case 5:

                mediaPlayer.setAspectRatio(null);
                mediaPlayer.setScale(1);
                Toast.makeText(LiveChannelActivity.this, "SURFACE_ORIGINAL", Toast.LENGTH_SHORT).show();
                currentRatio = 5;
                editor.putInt("current", currentRatio);
                break;
            case 6:
                mediaPlayer.setAspectRatio("21:9");
                mediaPlayer.setScale(0);
                currentRatio = 6;
                editor.putInt("current", currentRatio);
                break;
            default:
                return;
        }
        // Both calls write the same pending edit: apply does it in the background and commit
        // writes it synchronously.
        editor.apply();
        editor.commit();
    }

    /**
     * True when a favorite has the same id as the row at position, so position must be a valid
     * index into channels.
     */
    public boolean ExistChaine(int position) {
        if (favorites != null)
            if (favorites.size() != 0) {
                for (int i = 0; i < favorites.size(); i++) {
                    if (channels.get(position).getId().equals(favorites.get(i).getId())) {
                        return true;
                    }
                }
            }
        return false;

    }

    /**
     * Colours the three indicators with the saved key colour, or with the red, green and blue
     * defaults that handleColorKey falls back to when nothing is saved.
     */
    public void GetDefaultKeyRemote() {

        SharedPreferences preferences = getSharedPreferences("KeyConfig", Context.MODE_PRIVATE);
        int favColor = preferences.getInt("favorites", -1);
        int searchColor = preferences.getInt("search", -1);
        int epgColor = preferences.getInt("epg", -1);

        if (favColor == -1) SetColor(favoritesIndicator, Color.RED);
        else SetColor(favoritesIndicator, preferences.getInt("favorites", -1));

        if (searchColor == -1) SetColor(searchIndicator, Color.GREEN);
        else SetColor(searchIndicator, preferences.getInt("search", -1));

        if (epgColor == -1) SetColor(epgIndicator, Color.BLUE);
        else SetColor(epgIndicator, preferences.getInt("epg", -1));

    }

    public void SetColor(TextView button, int color) {
        button.setTextColor(color);
        setIconTint(button, color);
    }

    /**
     * Needs a non-empty list. Cancelling the pending hide before posting a new one gives every
     * call a full 5 seconds on screen. The number shown is 1-based, so channelIndex 0 shows "1".
     */
    public void ShowDetails() {

        if (channels.size() == 0) return;
        channelNumber.setText("" + (channelIndex + 1));
        handler.removeCallbacks(hideDetailsRunnable);
        channelName.setText(channels.get(channelIndex).getStream_name());
        com.bumptech.glide.RequestBuilder<android.graphics.drawable.Drawable> logoRequest;
        // On API 24 and later the logo URL is loaded as it is.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) logoRequest = com.bumptech.glide.Glide.with(getApplicationContext()).load(channels.get(channelIndex).getLogo()).error(R.drawable.placeholder_oops).dontAnimate().placeholder(R.drawable.placeholder).dontAnimate();
        else {
            String logo = channels.get(channelIndex).getLogo();
            // older versions load the logo over http instead of https
            if (logo != null && (!logo.isEmpty()) && logo.charAt(4) == 's') {
                logo = logo.substring(0, 4) + logo.substring(5);
            }
            logoRequest = com.bumptech.glide.Glide.with(getApplicationContext()).load(logo).error(R.drawable.placeholder_oops).dontAnimate().placeholder(R.drawable.placeholder).dontAnimate();
        }
        logoRequest.into(channelImage);

        detailLayout.setVisibility(View.VISIBLE);
        handler.postDelayed(hideDetailsRunnable, 5000);
    }

    /**
     * Wraps at both ends: with 5 subcategories, "+" from index 4 gives 5, which becomes 0, and "-"
     * from 0 gives -1, which becomes 4. The favorites category has no subcategories, so it returns
     * at once.
     */
    void switchSubCategory(int pos, String sign) {
        if (category.getCat_id().equals("0")) {
            return;
        }
        if (sign.equals("-")) {
            if (pos == -1) {
                pos = category.getSub_cats().size() - 1;
            }
        }
        if (sign.equals("+")) {
            if (pos == category.getSub_cats().size()) {
                pos = 0;
            }
        }
        Log.e("pos" + pos, " index" + (category.getSub_cats().size() - 1));
        // Fresh lists and a new adapter are installed, and the cache is loaded with play set to
        // false, so the old stream keeps playing. playingSubCatIndex is left unchanged, so a pick
        // from the new list counts as a subcategory switch.
        channelIndex = 0;
        subCatIndex = pos;
        pendingChannelIndex = 0;
        channels = new ArrayList<>();
        allChannels = new ArrayList<>();
        favorites = favoritesStore.getChannels();
        navTitleView.setText(category.getSub_cats().get(subCatIndex).getSub_name());
        channelAdapter = new ChannelAdapter(channels, getApplicationContext(), 0, favorites);
        channelList.setAdapter(channelAdapter);
        getChannelFromCachePosition(false);
    }

    /**
     * A long press of center inside the open drawer toggles the highlighted row's favorite.
     * Consuming it keeps onKeyDown from also playing that row, while every other key passes on to
     * the default dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Left at the connection check, onCreate set up no views: keys go on as usual.
        if (drawerLayout == null) return super.dispatchKeyEvent(event);
        int eventAction = event.getAction();
        int keyCode = event.getKeyCode();
        Log.e("WE ARE  HERE", "" + keyCode);
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER: {


                Log.d("TAG", "Down time is" + event.getDownTime() + "with action:" + event.getAction() + "with repeat count" + event.getRepeatCount() + "with long press" + event.isLongPress());
                // isLongPress is set on the repeated ACTION_DOWN that the framework sends after
                // the long-press timeout.
                if (eventAction == KeyEvent.ACTION_DOWN && event.isLongPress()) {
                    if (drawerLayout.isDrawerOpen(GravityCompat.START)) {

                        if (ExistChaine(pendingChannelIndex)) {
                            favorites.remove(getPositionFavories(channels.get(pendingChannelIndex)));
                            favoritesStore.deleteChannel(channels.get(pendingChannelIndex));
                        } else {

                            favorites.add(channels.get(pendingChannelIndex));
                            favoritesStore.insertChannel(channels.get(pendingChannelIndex));
                        }
                        channelAdapter.notifyDataSetChanged();
                        channelAdapter.refresh();
                        return true;
                    }
                }
            }
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Reads the subcategory's cached array from the "CACHELYNX" preferences. Each element is
     * parsed twice, so channels and allChannels hold separate Channel objects. Items are appended,
     * so callers must pass fresh lists, as switchSubCategory does. A missing or unparsable entry
     * shows a toast and finishes; an empty array shows a dialog whose OK finishes.
     */
    public void getChannelFromCachePosition(final boolean play) {
        String cache = cachePrefs.getString("CAT_" + category.getSub_cats().get(subCatIndex).getSub_id() + "_LIVE", "");
        try {
            JSONArray array = new JSONArray(cache);
            Log.e("RESPONSE", array.toString());
            for (int i = 0; i < array.length(); i++) {

                Gson gson = new Gson();
                channels.add(gson.fromJson(array.getJSONObject(i).toString(), Channel.class));
                allChannels.add(gson.fromJson(array.getJSONObject(i).toString(), Channel.class));
            }

            if (channels == null || channels.size() == 0) {
                AlertDialog alertDialog = new AlertDialog.Builder(LiveChannelActivity.this, R.style.AppCompatAlertDialogStyle).create();
                alertDialog.setCancelable(false);
                alertDialog.setMessage(getString(R.string.no_channels));
                alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.ok), new DialogInterface.OnClickListener() {

                    public void onClick(final DialogInterface dialog, int id) {
                        dialog.dismiss();
                        finish();
                    }
                });
                alertDialog.show();
                return;
            }
            // With play set to false the list is only shown, and the current stream goes on.
            if (play) {
                streamUrl = channels.get(0).getStream_url();
                playUrl(streamUrl);
            }
            channelAdapter.notifyDataSetChanged();
            channelAdapter.setSelectedPosition(0);
            // Opens the drawer on the first row so a channel can be picked from the new list.
            drawerLayout.openDrawer(GravityCompat.START);
            channelList.setSelection(0);

        } catch (JSONException e) {
            Log.e("Error", e.toString());
            Toast.makeText(this, getString(R.string.no_channels), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Network counterpart of the cache loader: it POSTs json and XOR-decodes a JSON array of
     * channels from the response. An empty list is handled the same way, but JSON errors are only
     * logged and the activity stays open.
     */
    public void getChannelFromPosition(final String json, final boolean play) {

        ByteArrayRequest channelsRequest = new ByteArrayRequest(
                Request.Method.POST,
                new String(android.util.Base64.decode(AppUtils.encodedUrl, android.util.Base64.DEFAULT)),
                new Response.Listener<byte[]>() {
                    @Override
                    public void onResponse(byte[] response) {

                        JSONArray array;
                        try {

                            final String key = new String(android.util.Base64.decode(AppUtils.encodedTokenA, android.util.Base64.DEFAULT));

                            String result = XorCipher.xorToString(response, key);

                            array = new JSONArray(result);
                            Log.e("RESPONSE", array.toString());
                            for (int i = 0; i < array.length(); i++) {

                                Gson gson = new Gson();
                                channels.add(gson.fromJson(array.getJSONObject(i).toString(), Channel.class));
                                allChannels.add(gson.fromJson(array.getJSONObject(i).toString(), Channel.class));
                            }
                            if (channels == null || channels.size() == 0) {
                                AlertDialog alertDialog = new AlertDialog.Builder(LiveChannelActivity.this, R.style.AppCompatAlertDialogStyle).create();
                                alertDialog.setCancelable(false);
                                alertDialog.setMessage(getString(R.string.no_channels));
                                alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.ok), new DialogInterface.OnClickListener() {

                                    public void onClick(final DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                        finish();
                                    }
                                });
                                alertDialog.show();
                                return;
                            }
                            if (play) {
                                streamUrl = channels.get(0).getStream_url();
                                playUrl(streamUrl);
                            }
                            channelAdapter.notifyDataSetChanged();
                            channelAdapter.setSelectedPosition(0);
                            drawerLayout.openDrawer(GravityCompat.START);
                            channelList.setSelection(0);

                        } catch (JSONException e) {
                            Log.e("Error", e.toString());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.e("Error: ", error.getMessage());
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "multipart/form-data");
                params.put("User-Agent", "");
                return params;
            }
            @Override
            public Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put("json", json);
                return params;
            }
        };
        channelsRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(channelsRequest);
    }

    /**
     * Returns the first favorites index with the same id, and returns 0 when no entry matches.
     */
    public int getPositionFavories(Channel channel) {
        for (int i = 0; i < favorites.size(); i++) {
            if (favorites.get(i).getId().equals(channel.getId()))
                return i;
        }
        return 0;
    }


    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * The surface size may change with the configuration, so the current mode is applied again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        applyAspectRatio();
    }

    /**
     * Maps remote keys to channel zapping, drawer navigation, playback control, track dialogs, the
     * EPG panel and the colour actions. A null drawerLayout means onCreate returned early, so the
     * default handling is used.
     */
    @Override
    public boolean onKeyDown(int keyCode, final KeyEvent event) {
        if (drawerLayout == null) return super.onKeyDown(keyCode, event);


        switch (keyCode) {

            // Back here finishes directly once the drawer and panel are closed, rather than
            // calling onBackPressed.
            case KeyEvent.KEYCODE_BACK:
                if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                } else if (epgLayout.isShown()) {
                    hideEpgPanel();
                } else {
                    finish();
                }
                return true;
            // In the open drawer, right browses the next subcategory. With the drawer closed and
            // the overlay showing, focus moves to the subtitle button unless an overlay button
            // already holds it.
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    switchSubCategory(subCatIndex + 1, "+");
                } else {
                    if (detailLayout.isShown()) {
                        if (!hasButtonFocus()) {
                            subtitleButton.requestFocus();
                            return true;
                        } else return super.onKeyDown(keyCode, event);

                    } else return super.onKeyDown(keyCode, event);
                }
                return true;
            // PLAY only starts a paused stream, while PLAY_PAUSE toggles between playing and
            // paused.
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                if ((mediaPlayer != null) && !mediaPlayer.isPlaying()) {
                    mediaPlayer.play();

                }
                return true;
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                if ((mediaPlayer != null) && !mediaPlayer.isPlaying()) {
                    mediaPlayer.play();

                } else if ((mediaPlayer != null) && (mediaPlayer.isPlaying())) {

                    mediaPlayer.pause();

                }
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    switchSubCategory(subCatIndex - 1, "-");
                } else {
                    if (detailLayout.isShown()) {
                        if (!hasButtonFocus()) {
                            subtitleButton.requestFocus();
                            return true;
                        } else return super.onKeyDown(keyCode, event);

                    } else return super.onKeyDown(keyCode, event);
                }
                return true;
            case KeyEvent.KEYCODE_MEDIA_STOP:
                if (mediaPlayer != null) {

                    mediaPlayer.stop();
                }

                return true;
            case KeyEvent.KEYCODE_MEDIA_AUDIO_TRACK:

                showAudioDialog();
                return true;
            // The minus key on the numeric keypad opens the subtitle dialog.
            case KeyEvent.KEYCODE_NUMPAD_SUBTRACT:

                showSubtitleDialog();
                return true;
            // GUIDE and MENU both toggle the EPG panel.
            case KeyEvent.KEYCODE_GUIDE:
                if (epgLayout.isShown()) {
                    hideEpgPanel();
                } else {
                    showEpgPanel();
                }
                return true;
            case KeyEvent.KEYCODE_MENU:
                if (epgLayout.isShown()) {
                    hideEpgPanel();
                } else {
                    showEpgPanel();
                }
                return true;

            // With the EPG shown, up scrolls the panel. In the open drawer it moves the highlight
            // up and keeps the adapter's mark on the playing row. With the drawer closed it plays
            // the next channel, so from channelIndex 3 it plays row 4 and shows its details.
            case KeyEvent.KEYCODE_DPAD_UP:
                if (epgLayout.isShown()) {

                    return super.onKeyDown(keyCode, event);
                } else if (drawerLayout.isDrawerOpen(GravityCompat.START)) {

                    if (pendingChannelIndex > 0) {
                        channelList.setSelection(--pendingChannelIndex);
                        channelAdapter.setSelectedPosition(channelIndex);
                    }

                } else {

                    if (channelIndex < channels.size() - 1) {
                        channelIndex++;
                        pendingChannelIndex = channelIndex;
                        streamUrl = channels.get(channelIndex).getStream_url();
                        playUrl(streamUrl);
                        channelList.setSelection(channelIndex);
                        channelAdapter.setSelectedPosition(channelIndex);
                        ShowDetails();
                    }
                }

                return true;

            // Mirrors up: in the drawer it moves the highlight down, and with the drawer closed it
            // plays the previous channel, so from 3 it plays row 2.
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (epgLayout.isShown()) {

                    return super.onKeyDown(keyCode, event);
                } else if (drawerLayout.isDrawerOpen(GravityCompat.START)) {

                    if (pendingChannelIndex < channels.size() - 1) {
                        channelList.setSelection(++pendingChannelIndex);
                        channelAdapter.setSelectedPosition(channelIndex);
                    }
                } else {

                    if (channelIndex > 0) {
                        channelIndex--;
                        pendingChannelIndex = channelIndex;
                        streamUrl = channels.get(channelIndex).getStream_url();
                        playUrl(streamUrl);
                        channelList.setSelection(channelIndex);
                        channelAdapter.setSelectedPosition(channelIndex);
                        ShowDetails();
                    }
                }

                return true;
            // In the open drawer, center plays the highlighted row, unless it is already the
            // playing row of the playing subcategory, in which case the drawer simply closes. With
            // the drawer closed, center opens it.
            case KeyEvent.KEYCODE_DPAD_CENTER:

                if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    if (epgLayout.isShown()) {
                        hideEpgPanel();
                    }

                    if ((playingSubCatIndex == subCatIndex && (pendingChannelIndex != channelIndex || subCatIndex != playingSubCatIndex))) {
                        channelIndex = pendingChannelIndex;
                    } else {
                        if (playingSubCatIndex != subCatIndex) {
                            channelIndex = pendingChannelIndex;
                            playingSubCatIndex = subCatIndex;
                        } else {
                            drawerLayout.closeDrawer(GravityCompat.START);
                            return true;
                        }
                    }
                    streamUrl = channels.get(pendingChannelIndex).getStream_url();
                    playUrl(streamUrl);
                    channelAdapter.setSelectedPosition(channelIndex);
                } else {
                    drawerLayout.openDrawer(GravityCompat.START);
                }


                return true;
            // Each colour key goes through handleColorKey, which applies any remapping saved in
            // "KeyConfig".
            case KeyEvent.KEYCODE_PROG_RED: { // red
                handleColorKey(Color.RED);
                return true;
            }
            case KeyEvent.KEYCODE_PROG_GREEN: { // green
                handleColorKey(Color.GREEN);
                return true;
            }
            case KeyEvent.KEYCODE_PROG_YELLOW: { // yellow
                handleColorKey(Color.YELLOW);
                return true;
            }
            case KeyEvent.KEYCODE_PROG_BLUE: { // blue
                handleColorKey(Color.BLUE);
                return true;
            }


            // Keys not handled here get the default behaviour.
            default:
                return super.onKeyDown(keyCode, event);

        }
    }


}
