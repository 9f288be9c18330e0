/*
 * Plays the live channels of one category full screen in an ExoPlayer, with a side drawer listing
 * the channels that the user steps through by touch, remote D-pad and color keys. The channel list
 * comes from a cached JSON string per subcategory in shared preferences, or from the favorites
 * database when the category id is "0". Picking a channel sets channelIndex and streamUrl, then
 * calls playStream, which prepares the player and asks for that channel's programme guide. The
 * shared fields channels, allChannels, favorites, channelIndex (the playing row) and pendingIndex
 * (the highlighted row) tie together the list, the key handlers and the favorite toggles, and
 * every favorite change is written to both the in-memory list and the database. Error reports and
 * server channel fetches go out as XOR-encoded Volley POSTs.
 */
package com.zenlafen.iptv.LIVE;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.format.Formatter;
import android.util.Base64;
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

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

/**
 * Also listens for navigation menu picks, which only close the drawer.
 */
public class LiveExoActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Created by initPlayer in onCreate and released in onDestroy. After release it is null, and
     * the pause, resume and stop helpers check for that.
     */
    PlayerView playerView;
    protected ExoPlayer player;

    /**
     * playStream reads this field rather than its own parameter, so every caller assigns streamUrl
     * before calling it.
     */
    String streamUrl;
    MediaItem mediaItem;

    LinearLayout epgLayout;
    TextView epgView, epgText;
    /**
     * Points to the list that loadEpg fills when the guide response arrives; it is empty right
     * after a refresh.
     */
    List<EPG> epgList;

    ChannelAdapter channelAdapter;
    ListView channelList;
    /**
     * The list shown in the drawer, which may be a search result. channelIndex and pendingIndex
     * are positions in this list.
     */
    List<Channel> channels;
    /**
     * The unfiltered list of the current subcategory, restored when search closes or finds
     * nothing.
     */
    List<Channel> allChannels;
    RelativeLayout detailLayout;
    CircleImageView channelImage;
    TextView channelNumber, channelName;
    TextView qualityText;
    TextView favoritesIndicator, searchIndicator, epgIndicator;
    Category category;
    /**
     * In-memory copy of the favorites database rows. Membership is decided by channel id, not by
     * object identity.
     */
    ArrayList<Channel> favorites;
    /**
     * Index into category.getSub_cats() of the subcategory currently shown in the drawer. It is
     * read from the "Position" extra, which defaults to 1.
     */
    int subCategoryPosition;
    /**
     * The subcategory the playing channel came from. Selection handlers compare it with
     * subCategoryPosition to tell whether an index refers to a freshly switched list.
     */
    int initialPosition;
    ImageButton searchButton, nextButton, prevButton;
    private DrawerLayout drawerLayout;
    private ImageButton errorButton;
    private RequestQueue requestQueue;
    /**
     * Login code from the "LoginType" preferences, sent with each error report; it is empty when
     * no login was stored.
     */
    String code;
    int contentType;

    SharedPreferences cachePrefs;
    DatabaseHelper favoritesStore;
    TextView navTitle;
    SearchView searchView;

    /**
     * Position in channels of the stream that is playing. pendingIndex is the row highlighted in
     * the open drawer, which only becomes channelIndex when it is confirmed.
     */
    int channelIndex = 0;
    int pendingIndex = 0;
    int tempIndex = 0;

    private long lastRxBytes = 0;
    /**
     * Runs every second and shows the device-wide received bytes since the last run as a rate. For
     * example, a counter that goes from 5,000,000 to 5,250,000 shows 250,000 bytes formatted as a
     * short size plus "/s", in green. A difference of 1000 bytes or less shows in red. It reposts
     * itself until onDestroy clears the handler.
     */
    private final Runnable trafficUpdater = new Runnable() {
        @Override
        public void run() {
            TextView debitView = findViewById(R.id.debit);
            long currentRxBytes = TrafficStats.getTotalRxBytes();
            long rxDiff = currentRxBytes - lastRxBytes;
            int color = Color.RED;
            if (rxDiff > 1000) color = Color.parseColor("#008000"); // green if >1KB/s
            debitView.setTextColor(color);

            debitView.setText(Formatter.formatShortFileSize(getApplicationContext(), rxDiff) + "/s");
            lastRxBytes = TrafficStats.getTotalRxBytes();
            handler.postDelayed(this, 1000);
        }
    };
    /**
     * Per-stream flags that playStream resets each time a new stream is prepared.
     */
    boolean prepared = false;
    boolean errorShown = false;
    String qualityLabel = "";

    /**
     * Created on the thread that builds the activity. It runs the traffic updater and the overlay
     * auto-hide.
     */
    final Handler handler = new Handler();
    /**
     * Posted 5 s after ShowDetails. ShowDetails removes it before posting again, so each new show
     * restarts the timer.
     */
    public Runnable hideDetailsTask = new Runnable() {
        @Override
        public void run() {
            detailLayout.setVisibility(View.GONE);
        }
    };

    /**
     * Shows a dialog with a list of error messages to click and choose
     */
    private void showErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.ic_launcher);
        // The title is the "channels" string followed by the name of the channel at channelIndex,
        // so it names the playing channel even when the drawer highlights another row.
        builder.setTitle(getString(R.string.channels) + channels.get(channelIndex).getStream_name());
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item);
        // The choices come from the R.array.list_errors resource, and the chosen text is sent to
        // the server as it is.
        adapter.addAll(getResources().getStringArray(R.array.list_errors));
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String errorText = adapter.getItem(which);
                RequestObject request = new RequestObject();
                // Builds the "liveError" report with the login code, channel name and chosen text.
                // It serializes the report to JSON, XOR-encodes it with the key decoded from
                // AppUtils.encodedTokenA and Base64-encodes the result. submitLiveError decodes
                // the reply with the same key.
                String json = XorCipher.encodeToBase64(request.LiveError(getApplicationContext(), "liveError", code, channels.get(channelIndex).getStream_name(), errorText).getJson(), new String(Base64.decode(AppUtils.encodedTokenA, Base64.DEFAULT)));
                submitLiveError(json);
                dialog.dismiss();
            }
        });
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Handles remote color key press actions
     * Colors: RED=favorites, GREEN=search, BLUE=epg, YELLOW=none
     *
     * @param color key color
     */
    private void onColorKey(int color) {
        // KeyConfig maps action names to color ints. A missing entry reads -1, which equals none
        // of RED, GREEN, BLUE or YELLOW, so an unset action never matches. The configured mappings
        // are tested before the fixed defaults. With favorites mapped to BLUE and nothing else
        // set, BLUE toggles favorites, and RED still reaches the default favorites branch below.
        SharedPreferences preferences = getSharedPreferences("KeyConfig", MODE_PRIVATE);
        if (preferences.getInt("favorites", -1) == color) {
            // Favorite toggling only works while the drawer is open, because it acts on the
            // highlighted row pendingIndex.
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                Log.e("clicked button", "HERE RED");
                // In the favorites category (id "0") the list is the favorites themselves, so no
                // toggle happens there.
                if (!category.getCat_id().equals("0")) {
                    if (!ExistChaine(pendingIndex)) {
                        Log.e("NOT EXIST   ", ExistChaine(pendingIndex) + "   " + pendingIndex);
                        Toast.makeText(this, getString(R.string.add_to_favorites), Toast.LENGTH_SHORT).show();
                        favorites.add(channels.get(pendingIndex));
                        favoritesStore.insertChannel(channels.get(pendingIndex));
                    } else {
                        Log.e("EXIST   ", ExistChaine(pendingIndex) + "   " + pendingIndex);
                        Toast.makeText(this, getString(R.string.remove_from_favorites), Toast.LENGTH_SHORT).show();
                        // getPositionFavories is only reached after ExistChaine found the id, so
                        // the removed index is that of the matching entry.
                        favorites.remove(getPositionFavories(channels.get(pendingIndex)));
                        favoritesStore.deleteChannel(channels.get(pendingIndex));
                    }
                }
                // The adapter was given this same favorites list, so a redraw shows the new state.
                channelAdapter.notifyDataSetChanged();
            }
        } else if (preferences.getInt("search", -1) == color) {
            // Opens the drawer first when needed, because the search view lives in the drawer
            // header. Then it either closes an open search or shows a new one.
            if (!searchView.isShown() && !drawerLayout.isDrawerOpen(GravityCompat.START))
                drawerLayout.openDrawer(GravityCompat.START);
            if (searchView.isShown()) {
                searchButton.setVisibility(View.VISIBLE);
                navTitle.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
                prevButton.setVisibility(View.VISIBLE);
                searchView.setVisibility(View.GONE);
                // A non-empty search result stays in place after the search view hides.
                if (channels.size() != 0) return;
                // An empty search result brings back the full channel list
                channels = allChannels;
                channelAdapter.setChannels(channels);
                channelIndex = 0;
                channelAdapter.setSelectedPosition(0);
                channelList.setSelection(0);
                channelList.smoothScrollToPosition(0);
                streamUrl = channels.get(0).getStream_url();
                playStream(streamUrl);
                return;
            }
            searchButton.setVisibility(View.GONE);
            navTitle.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
            prevButton.setVisibility(View.GONE);
            // Swaps the header title and the navigation buttons for the search view, expands it
            // and moves focus into it so the remote keyboard can type at once.
            searchView.setVisibility(View.VISIBLE);
            searchView.setFocusable(true);
            searchView.setIconified(false);
            searchView.requestFocusFromTouch();
            searchView.requestFocus();
        } else if (preferences.getInt("epg", -1) == color) {
            // Toggles the guide panel. showEpgPanel also closes the drawer.
            if (epgLayout.isShown()) hideEpgPanel();
            else showEpgPanel();
        } else if (color == Color.RED) {
            // Fixed default for RED: the same favorite toggle on the highlighted row, only while
            // the drawer is open.
            if (!drawerLayout.isDrawerOpen(GravityCompat.START)) return;
            if (!category.getCat_id().equals("0")) {
                if (!ExistChaine(pendingIndex)) {
                    Toast.makeText(this, getString(R.string.add_to_favorites), Toast.LENGTH_SHORT).show();
                    favorites.add(channels.get(pendingIndex));
                    favoritesStore.insertChannel(channels.get(pendingIndex));
                } else {
                    Toast.makeText(this, getString(R.string.remove_from_favorites), Toast.LENGTH_SHORT).show();
                    favorites.remove(getPositionFavories(channels.get(pendingIndex)));
                    favoritesStore.deleteChannel(channels.get(pendingIndex));
                }
            }
            channelAdapter.notifyDataSetChanged();
        } else if (color == Color.GREEN) {
            if (!searchView.isShown() && !drawerLayout.isDrawerOpen(GravityCompat.START))
                drawerLayout.openDrawer(GravityCompat.START);
            if (searchView.isShown()) {
                searchButton.setVisibility(View.VISIBLE);
                navTitle.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
                prevButton.setVisibility(View.VISIBLE);
                searchView.setVisibility(View.GONE);
                if (channels.size() != 0) return;
                // An empty search result brings back the full channel list
                channels = allChannels;
                channelAdapter.setChannels(channels);
                channelIndex = 0;
                channelAdapter.setSelectedPosition(0);
                channelList.setSelection(0);
                channelList.smoothScrollToPosition(0);
                streamUrl = channels.get(0).getStream_url();
                playStream(streamUrl);
                return;
            }
            searchButton.setVisibility(View.GONE);
            navTitle.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
            prevButton.setVisibility(View.GONE);
            searchView.setVisibility(View.VISIBLE);
            searchView.setFocusable(true);
            searchView.setIconified(false);
            searchView.requestFocusFromTouch();
            searchView.requestFocus();
        } else if (color == Color.BLUE) {
            if (epgLayout.isShown()) hideEpgPanel();
            else showEpgPanel();
        }
    }

    /**
     * Tint the compounded drawable of a text view
     *
     * @param tv    Textview to tint
     * @param color color integer
     */
    private void tintDrawable(TextView tv, int color) {
        // Index 0 of getCompoundDrawables is the left drawable, so each indicator view needs one
        // set in the layout.
        Drawable drawable = tv.getCompoundDrawables()[0];
        drawable.setTint(color);
    }

    /**
     * Sends a live stream error report to the server
     *
     * @param jsonString encrypted report body
     */
    private void submitLiveError(String jsonString) {
        // Posts to the URL decoded from AppUtils.encodedUrl. The reply bytes are XOR-decoded with
        // the same key used for the request and parsed as JSON. A "status" of "100" shows Success,
        // and any other value shows Error. A reply that is not JSON is only logged.
        ByteArrayRequest reportRequest = new ByteArrayRequest(Request.Method.POST, new String(Base64.decode(AppUtils.encodedUrl, Base64.DEFAULT)), new Response.Listener<byte[]>() {
            @Override
            public void onResponse(byte[] response) {
                String key = new String(Base64.decode(AppUtils.encodedTokenA, Base64.DEFAULT));
                try {
                    JSONObject obj = new JSONObject(XorCipher.xorToString(response, key));
                    if (obj.getString("status").equals("100")) {
                        Toast.makeText(LiveExoActivity.this, "Success", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(LiveExoActivity.this, "Error", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Log.d("Error", e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Error: ", error.getMessage());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // The same header set is sent with the channel fetch in getChannelFromPosition.
                headers.put("Content-Type", "multipart/form-data");
                headers.put("User-Agent", "LYNX IPTV Player BetaV2");
                return headers;
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("json", jsonString);
                return map;
            }
        };
        // A 30 s timeout with 0 retries, so Volley sends each report at most once.
        reportRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(reportRequest);

    }


    /**
     * Initialize the player UI and instance
     */
    private void initPlayer() {
        // Must run before the first playStream; onCreate calls it before any stream is chosen.
        player = new ExoPlayer.Builder(getApplicationContext()).build();
        playerView.setPlayer(player);
    }

    /**
     * Starts playing a stream
     *
     * @param streamUrl URL string
     */
    private void playStream(String streamUrl) {
        Log.e("URL", this.streamUrl);
        // Builds the item from the streamUrl field. Callers set that field to the chosen channel's
        // URL just before this call.
        mediaItem =
                new MediaItem.Builder()
                        .setUri(this.streamUrl)
                        .setMediaMetadata(
                                new MediaMetadata.Builder().setTitle("Clear HLS: Angel one").build())
                        .build();
        // Replaces whatever was loaded and starts buffering. Playback begins once playWhenReady is
        // true, which onResume sets and onPause clears.
        player.setMediaItem(mediaItem);
        player.prepare();
        errorShown = false;
        qualityLabel = "";
        qualityText.setText("");
        prepared = false;
        // Fetches the guide for channels.get(channelIndex), so callers must move channelIndex to
        // the new channel before calling playStream.
        refreshEpg();
    }

    /**
     * Loads channel Electronic Programmes Guide
     *
     * @param url Link to fetch epg data from
     * @return epg list
     */
    private List<EPG> loadEpg(String url) {
        // Returns this list at once, still empty. Volley fills it later on the main thread, and
        // refreshEpg keeps the same reference in epgList.
        List<EPG> epgList = new ArrayList<>();
        com.android.volley.toolbox.JsonObjectRequest epgRequest = new com.android.volley.toolbox.JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String myHtml = "";
                try {
                    // Each element of "epg_listings" is mapped onto EPG by Gson. A response
                    // without that key throws JSONException and shows the parsing toast.
                    JSONArray array = response.getJSONArray("epg_listings");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);
                        Gson gson = new Gson();
                        EPG realEpg = gson.fromJson(jsonObject.toString(), EPG.class);
                        epgList.add(realEpg);
                    }
                    if (epgList.size() == 0) {
                        epgView.setText(getString(R.string.no_epg));
                        epgText.setText("");
                    } else {
                        for (int i = 0; i < epgList.size(); i++) {
                            try {
                                // Title and description arrive Base64-encoded. The detailed block
                                // is appended to epgView, which refreshEpg cleared before the
                                // request. myHtml gathers one short line per programme, with the
                                // start and end times in yellow, for epgText.
                                epgView.append(getString(R.string.epg_title) + new String(Base64.decode(epgList.get(i).getTitle(), Base64.DEFAULT)) + "\n"
                                        + getString(R.string.epg_start) + epgList.get(i).getStart() + "\n"
                                        + getString(R.string.epg_end) + epgList.get(i).getEnd() + "\n"
                                        + getString(R.string.description) + new String(Base64.decode(epgList.get(i).getDescription(), Base64.DEFAULT)) + "\n\n");
                                myHtml += " <font color='yellow'>" + epgList.get(i).getStart() + " - " + epgList.get(i).getEnd() + "</font>" + "    :   " + new String(Base64.decode(epgList.get(i).getTitle(), Base64.DEFAULT)) + "</font><br>";
                            } catch (Exception exep) {
                                Log.e("EXEP¨TION  ", exep.toString());
                            }
                        }
                        // The two-argument fromHtml exists from API 24, and older devices use the
                        // one-argument form.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            epgText.setText(Html.fromHtml(myHtml, Html.FROM_HTML_MODE_COMPACT));
                        } else {
                            epgText.setText(Html.fromHtml(myHtml));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(LiveExoActivity.this, "Error Parsing Data", Toast.LENGTH_SHORT).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Error: ", error.getMessage() + error.getLocalizedMessage());
                Log.e("MSG", error.getMessage() + error.getLocalizedMessage());
            }
        });
        // Same single-attempt 30 s policy as the other requests.
        epgRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(epgRequest);
        return epgList;
    }

    /**
     * Refreshes the epg
     */
    private void refreshEpg() {
        // Clears the old guide text before the asynchronous load appends the new one.
        epgView.setText("");
        epgList = new ArrayList<>();
        epgList = loadEpg(channels.get(channelIndex).getStream_epg());
    }

    /**
     * Shows the EPG panel
     */
    private void showEpgPanel() {
        // The drawer covers the panel, so it is closed first. The panel shows whatever text the
        // last refreshEpg loaded for the playing channel.
        if (drawerLayout.isDrawerOpen(GravityCompat.START))
            drawerLayout.closeDrawer(GravityCompat.START);
        epgLayout.setVisibility(View.VISIBLE);
        epgList = new ArrayList<>();
    }

    /**
     * Filters the channels list when search icon is pressed
     *
     * @param search query string
     */
    private void filterChannels(String search) {
        // Case-insensitive substring match over the current channels. Because channels is replaced
        // by the result, a second search narrows the first. For example, "Sport 1", "News" and
        // "sports hd" with the query "SPORT" leave the two sports channels. An empty query matches
        // everything, because indexOf("") is 0.
        ArrayList<Channel> filtered = new ArrayList<>();
        for (int i = 0; i < channels.size(); i++) {
            Channel current = channels.get(i);
            if (current.getStream_name().toUpperCase().indexOf(search.toUpperCase()) != -1)
                filtered.add(current);
        }
        // allChannels is left untouched so that closing the search can restore the full list.
        channels = filtered;
        channelAdapter.setChannels(filtered);
        channelIndex = 0;
        pendingIndex = 0;
        // With no match nothing new plays, and the previous stream keeps running. Closing the
        // search or pressing the search key again restores allChannels.
        if (filtered.size() != 0) {
            channelAdapter.setSelectedPosition(0);
            channelList.setSelection(0);
            channelList.smoothScrollToPosition(0);
            streamUrl = filtered.get(0).getStream_url();
            playStream(streamUrl);
        }
    }

    /**
     * Hides the EPG panel
     */
    private void hideEpgPanel() {
        epgLayout.setVisibility(View.GONE);
    }

    /**
     * Releases allocated player resources
     */
    private void releasePlayer() {
        if (player != null) {
            player.release();
            // Cleared so that the other player helpers and the media key handlers skip a released
            // player.
            player = null;
        }
    }

    /**
     * Pauses the player
     */
    private void pausePlayer() {
        if (player != null) {
            player.setPlayWhenReady(false);
            player.getPlaybackState();
        }
    }

    /**
     * Resumes the player
     */
    private void resumePlayer() {
        if (player != null) {
            player.setPlayWhenReady(true);
            player.getPlaybackState();
        }
    }

    /**
     * Stops the player
     */
    private void stopPlayer() {
        if (player != null) {
            player.stop();
        }
    }

    /**
     * Checks focus on error button
     *
     * @return is button focused boolean
     */
    private boolean isErrorButtonFocused() {
        // hasFocus is also true when a child of the button holds focus.
        if (errorButton.hasFocus()) return true;
        else return false;
    }

    /**
     * Tells whether the channel at mpos in channels has the same id as any favorite, by a linear
     * scan. mpos must be a valid index in channels unless favorites is empty, which returns false
     * before any lookup.
     */
    public boolean ExistChaine(int mpos) {
        if (favorites == null || favorites.size() == 0) return false;
        for (int i = 0; i < favorites.size(); i++) {
            if (channels.get(mpos).getId()
                    .equals(favorites.get(i).getId())) {

                return true;
            }
        }
        return false;
    }

    /**
     * Colors the three key legend indicators with the colors configured in KeyConfig, falling back
     * to red, green and blue for unset (-1) entries. These match the fixed defaults in onColorKey.
     * It needs the indicator views, so onCreate calls it after finding them.
     */
    public void GetDefaultKeyRemote() {
        SharedPreferences preferences = getSharedPreferences("KeyConfig", MODE_PRIVATE);
        if (preferences.getInt("favorites", -1) == -1)
            SetColor(favoritesIndicator, Color.RED);
        else SetColor(favoritesIndicator, preferences.getInt("favorites", -1));

        if (preferences.getInt("search", -1) == -1)
            SetColor(searchIndicator, Color.GREEN);
        else SetColor(searchIndicator, preferences.getInt("search", -1));

        if (preferences.getInt("epg", -1) == -1)
            SetColor(epgIndicator, Color.BLUE);
        else SetColor(epgIndicator, preferences.getInt("epg", -1));
    }

    /**
     * Sets both the text color and the tint of the left icon so the legend entry matches its key
     * color.
     */
    public void SetColor(TextView textView, int color) {
        textView.setTextColor(color);
        tintDrawable(textView, color);
    }

    /**
     * fillDetail of a live stream
     */
    public void ShowDetails() {
        // Nothing is shown for an empty list, which also keeps channels.get from throwing.
        if (channels.size() == 0) return;
        // Shown 1-based: channelIndex 0 displays "1".
        channelNumber.setText("" + (channelIndex + 1));
        handler.removeCallbacks(hideDetailsTask);
        channelName.setText(channels.get(channelIndex).getStream_name());

        com.bumptech.glide.RequestBuilder<android.graphics.drawable.Drawable> logoRequest;
        // Android 7.0 (API 24) and later load the logo URL as stored.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            logoRequest = com.bumptech.glide.Glide.with(getApplicationContext()).load(channels.get(channelIndex).getLogo());
        } else {
            // Older devices load the logo over http instead of https
            String logo = channels.get(channelIndex).getLogo();
            if (logo != null && !logo.isEmpty() && logo.charAt(4) == 's') {
                logo = logo.substring(0, 4)
                        + logo.substring(5);
            }

            logoRequest = com.bumptech.glide.Glide.with(getApplicationContext()).load(logo);
        }
        // Glide shows the placeholder while the logo loads and the oops image when loading fails.
        logoRequest.error(R.drawable.placeholder_oops)
                .dontAnimate()
                .placeholder(R.drawable.placeholder)
                .dontAnimate()
                .into(channelImage);

        detailLayout.setVisibility(View.VISIBLE);
        // The overlay hides itself 5 s after the last call.
        handler.postDelayed(hideDetailsTask, 5000);
    }

    /**
     * Moves the drawer to another subcategory without changing the playing stream. It wraps at
     * both ends: with 4 subcategories, next from index 3 gives 4, which becomes 0, and previous
     * from 0 gives -1, which becomes 3. The favorites category has no subcategories, so the method
     * returns at once there.
     */
    void switchSubCategory(int position, String sign) {
        if (category.getCat_id().equals("0")) return;
        if (sign.equals("-") && position == -1) position = category.getSub_cats().size() - 1;
        if (sign.equals("+") && position == category.getSub_cats().size()) position = 0;
        Log.e("pos" + position, " index" + (category.getSub_cats().size() - 1));
        // Resets both indices and builds fresh lists and a fresh adapter, because
        // getChannelFromCachePosition appends to the lists it finds. initialPosition is left
        // alone, so the next confirm knows the list changed.
        channelIndex = 0;
        subCategoryPosition = position;
        pendingIndex = 0;
        channels = new ArrayList<>();
        allChannels = new ArrayList<>();
        // Reloads favorites from the database so the new adapter marks the current favorites.
        favorites = favoritesStore.getChannels();
        navTitle.setText(category.getSub_cats().get(subCategoryPosition).getSub_name());
        channelAdapter = new ChannelAdapter(channels, getApplicationContext(), 0, favorites);
        channelList.setAdapter(channelAdapter);
        // autoplay is false: the old stream keeps playing until a channel is chosen in the new
        // list.
        getChannelFromCachePosition(false);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Left at the connection check, onCreate set up no views: keys go on as usual.
        if (drawerLayout == null) return super.dispatchKeyEvent(event);
        // Intercepts the center key before onKeyDown because a long press arrives as a repeated
        // down event with isLongPress set.
        final boolean down = event.getAction() == KeyEvent.ACTION_DOWN;
        final int keyCode = event.getKeyCode();
        Log.e("WE ARE  HERE", keyCode + "");
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            Log.d("TAG", "Down time is" + event.getDownTime() + "with action:" + event.getAction() + "with repeat count" + event.getRepeatCount() + "with long press" + event.isLongPress());
            // Toggles the highlighted row pendingIndex while the drawer is open. Unlike the color
            // key path, this does not check for the favorites category. Returning true consumes
            // the event so onKeyDown does not also treat it as a confirm.
            if (down && event.isLongPress()) {
                // A long press on the center key toggles the favorite state of the selected channel
                if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    if (ExistChaine(pendingIndex)) {
                        favorites.remove(getPositionFavories(channels.get(pendingIndex)));
                        favoritesStore.deleteChannel(channels.get(pendingIndex));
                    } else {
                        favorites.add(channels.get(pendingIndex));
                        favoritesStore.insertChannel(channels.get(pendingIndex));
                    }
                    channelAdapter.notifyDataSetChanged();
                    channelAdapter.refresh();
                    return true;
                } else return super.dispatchKeyEvent(event);
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Loads channels data from cache
     *
     * @param autoplay boolean pass true when the stream should be automatically played
     */
    public void getChannelFromCachePosition(boolean autoplay) {
        // Reads the key "CAT_" + sub_id + "_LIVE" from the CACHELYNX preferences. A missing key
        // gives "", which JSONArray rejects, so the catch shows a toast and finishes the activity.
        String categoryCaches = cachePrefs.getString("CAT_" + category.getSub_cats().get(subCategoryPosition).getSub_id() + "_LIVE", "");
        try {
            JSONArray CatArray = new JSONArray(categoryCaches);
            Log.e("RESPONSE", CatArray.toString());
            // Each element is parsed twice so that channels and allChannels hold separate objects.
            // The results are appended, so callers pass in fresh empty lists.
            for (int i = 0; i < CatArray.length(); i++) {
                Gson gson = new Gson();
                channels.add(gson.fromJson(CatArray.getJSONObject(i).toString(), Channel.class));
                allChannels.add(gson.fromJson(CatArray.getJSONObject(i).toString(), Channel.class));
            }


            // A cached empty array "[]" leads to a non-cancelable dialog whose OK button finishes
            // the activity.
            if (channels == null || channels.size() == 0) {
                AlertDialog alertDialog = new AlertDialog.Builder(LiveExoActivity.this, R.style.AppCompatAlertDialogStyle).create();
                alertDialog.setCancelable(false);
                alertDialog.setMessage(getString(R.string.no_channels));
                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        LiveExoActivity.this.finish();
                    }
                });
                alertDialog.show();
                return;
            }
            // Plays the first channel, which matches channelIndex 0 that callers set beforehand.
            if (autoplay) {
                streamUrl = channels.get(0).getStream_url();
                playStream(streamUrl);
            }
            channelAdapter.notifyDataSetChanged();
            channelAdapter.setSelectedPosition(0);
            // Opens the drawer with row 0 highlighted so the user can pick from the new list at
            // once.
            drawerLayout.openDrawer(GravityCompat.START);
            channelList.setSelection(0);
        } catch (JSONException e) {
            Log.e("Error", e.toString());
            Toast.makeText(this, getString(R.string.no_channels), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Fetches the channels from the server and fills the list
     *
     * @param json JSON request body sent to the server
     */
    public void getChannelFromPosition(String json, boolean autoplay) {
        // Same flow as getChannelFromCachePosition, but the array comes from the server as an
        // XOR-encoded reply to a POST carrying json. It runs later, on the Volley response. A
        // reply that cannot be parsed is only logged and does not finish the activity.
        ByteArrayRequest channelsRequest = new ByteArrayRequest(Request.Method.POST, new String(Base64.decode(AppUtils.encodedUrl, Base64.DEFAULT)), new Response.Listener<byte[]>() {
            @Override
            public void onResponse(byte[] response) {
                try {
                    JSONArray CatArray = new JSONArray(XorCipher.xorToString(response, new String(Base64.decode(AppUtils.encodedTokenA, Base64.DEFAULT))));
                    Log.e("RESPONSE", CatArray.toString());
                    for (int i = 0; i < CatArray.length(); i++) {
                        Gson gson = new Gson();
                        channels.add(gson.fromJson(CatArray.getJSONObject(i).toString(), Channel.class));
                        allChannels.add(gson.fromJson(CatArray.getJSONObject(i).toString(), Channel.class));
                    }

                    if (channels == null || channels.size() == 0) {
                        AlertDialog alertDialog = new AlertDialog.Builder(LiveExoActivity.this, R.style.AppCompatAlertDialogStyle).create();
                        alertDialog.setCancelable(false);
                        alertDialog.setMessage(getString(R.string.no_channels));
                        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                LiveExoActivity.this.finish();
                            }
                        });
                        alertDialog.show();
                        return;
                    }
                    if (autoplay) {
                        streamUrl = channels.get(0).getStream_url();
                        playStream(streamUrl);
                    }
                    channelAdapter.notifyDataSetChanged();
                    channelAdapter.setSelectedPosition(0);
                    drawerLayout.openDrawer(GravityCompat.START);
                    channelList.setSelection(0);
                } catch (JSONException e) {
                    Log.e("Error", e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Error: ", error.getMessage());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "multipart/form-data");
                headers.put("User-Agent", "LYNX IPTV Player BetaV2");
                return headers;
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("json", json);
                return map;
            }
        };
        // A single attempt with a 30 s timeout, like the other requests.
        channelsRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(channelsRequest);
    }

    /**
     * Finds the position of a channel in the favorites list
     *
     * @param favorieChannel channel to look for
     * @return its index in the favorites, or 0 when it is not there
     */
    public int getPositionFavories(Channel favorieChannel) {
        // Matching by id finds the entry even when the channel object came from a list parsed
        // separately from the database rows.
        for (int i = 0; i < favorites.size(); i++) {
            if (favorites.get(i).getId().equals(favorieChannel.getId())) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public void onBackPressed() {
        // drawerLayout stays null when onCreate returned early, at the connection check or at an
        // empty favorites list. In that case the default back behavior applies.
        if (drawerLayout == null) {
            super.onBackPressed();
            return;
        }
        // Each press closes one layer: first the drawer, then the guide panel, then the activity.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (epgLayout.isShown()) {
            hideEpgPanel();
        } else super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_live_exo);
        // When AppUtils.checkVpnAndWarn returns false, setup stops here and the views stay null.
        // The key and back handlers guard against that.
        if (!AppUtils.checkVpnAndWarn(this)) return;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // Holds the per-subcategory channel JSON read by getChannelFromCachePosition.
        cachePrefs = getSharedPreferences("CACHELYNX", MODE_PRIVATE);

        requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(this);
        favoritesStore = new DatabaseHelper(getApplicationContext());
        Gson gson = new Gson();
        // The category arrives as JSON in the "Cat" extra. Its cat_id "0" selects favorites mode
        // for the rest of the activity.
        category = gson.fromJson(getIntent().getStringExtra("Cat"), Category.class);
        // Both start from the same "Position" extra, so the first list is treated as the playing
        // one.
        subCategoryPosition = getIntent().getIntExtra("Position", 1);
        initialPosition = getIntent().getIntExtra("Position", 1);
        contentType = getIntent().getIntExtra("type", 0);
        SharedPreferences loginPreferences = getSharedPreferences("LoginType", MODE_PRIVATE);
        getSharedPreferences("SCREEN", MODE_PRIVATE);
        channels = new ArrayList<>();
        allChannels = new ArrayList<>();
        code = loginPreferences.getString("code", "");

        errorButton = (ImageButton) findViewById(R.id.error);

        errorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showErrorDialog();
            }
        });

        qualityText = (TextView) findViewById(R.id.Quality);

        // In favorites mode the list is the database content. allChannels gets a copy for search
        // restore, and favorites is a separate list from a second read.
        if (category.getCat_id().equals("0")) {

            channels = favoritesStore.getChannels();
            allChannels.addAll(channels);
            favorites = favoritesStore.getChannels();
            // With no favorites the activity shows a dialog and returns before the drawer is set
            // up. OK finishes the activity.
            if (channels.size() == 0) {
                AlertDialog alertDialog = new AlertDialog.Builder(LiveExoActivity.this, R.style.AppCompatAlertDialogStyle).create();
                alertDialog.setCancelable(false);
                alertDialog.setMessage(getString(R.string.no_favorites_channels));
                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        LiveExoActivity.this.finish();
                    }
                });
                alertDialog.show();
                return;
            }
        } else {
            favorites = favoritesStore.getChannels();
        }
        favoritesIndicator = (TextView) findViewById(R.id.favorites_ind);
        searchIndicator = (TextView) findViewById(R.id.search_ind);
        epgIndicator = (TextView) findViewById(R.id.epg_ind);
        nextButton = (ImageButton) findViewById(R.id.next);
        prevButton = (ImageButton) findViewById(R.id.pred);
        // The next and previous buttons move between subcategories. switchSubCategory wraps past
        // the ends.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchSubCategory(subCategoryPosition + 1, "+");
            }
        });
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchSubCategory(subCategoryPosition - 1, "-");
            }
        });

        searchView = (SearchView) findViewById(R.id.search);
        searchButton = (ImageButton) findViewById(R.id.searchButton);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchButton.setVisibility(View.GONE);
                navTitle.setVisibility(View.GONE);
                nextButton.setVisibility(View.GONE);
                prevButton.setVisibility(View.GONE);
                searchView.setVisibility(View.VISIBLE);
                searchView.setFocusable(true);
                searchView.setIconified(false);
                searchView.requestFocusFromTouch();
                searchView.requestFocus();
            }
        });


        // Filtering runs only on submit; typing alone changes nothing.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                filterChannels(query);
                return false;
            }
        });
        // Closing the search restores the header and allChannels and restarts the first channel,
        // resetting channelIndex before playStream fetches its guide.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                searchButton.setVisibility(View.VISIBLE);
                navTitle.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
                prevButton.setVisibility(View.VISIBLE);
                searchView.setVisibility(View.GONE);
                channels = allChannels;
                channelAdapter.setChannels(channels);
                channelAdapter.setSelectedPosition(0);
                channelList.setSelection(0);
                channelIndex = 0;
                channelList.smoothScrollToPosition(0);
                streamUrl = channels.get(0).getStream_url();
                playStream(streamUrl);
                return false;
            }
        });

        playerView = (PlayerView) findViewById(R.id.videoFullScreenPlayer);
        // A tap toggles the drawer. Returning false lets the PlayerView handle the touch as well.
        playerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                } else
                    drawerLayout.openDrawer(GravityCompat.START);
                return false;
            }
        });
        // The player must exist before the playStream calls at the end of onCreate.
        initPlayer();
        // Sets the baseline so the first tick shows one second of traffic rather than the total
        // since boot.
        lastRxBytes = TrafficStats.getTotalRxBytes();
        handler.postDelayed(trafficUpdater, 1000);
        epgText = (TextView) findViewById(R.id.ch_epg);
        detailLayout = (RelativeLayout) findViewById(R.id.detail);
        channelNumber = (TextView) findViewById(R.id.ch_nbr);
        channelName = (TextView) findViewById(R.id.ch_name);
        channelImage = (CircleImageView) findViewById(R.id.ch_image);
        epgLayout = (LinearLayout) findViewById(R.id.epg_layout);
        epgView = (TextView) findViewById(R.id.epg);
        navTitle = (TextView) findViewById(R.id.navTitleTV);
        if (!category.getCat_id().equals("0"))
            navTitle.setText(category.getSub_cats().get(subCategoryPosition).getSub_name());
        else
            navTitle.setText(R.string.favorites);

        channelList = (ListView) findViewById(R.id.listChaines);
        // The adapter keeps references to channels and favorites. Code that replaces either list
        // must call setChannels or build a new adapter, as switchSubCategory does.
        channelAdapter = new ChannelAdapter(channels, getApplicationContext(), 0, favorites);
        drawerLayout = findViewById(R.id.activity_main_drawer_layout);
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {

            }

            // Hides the channel overlay while the drawer covers the screen.
            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                detailLayout.setVisibility(View.GONE);
            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
                // Shows the overlay for the playing channel, which starts its 5 s auto-hide.
                ShowDetails();
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
        channelList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, final View view, int position, long l) {
                // The long-press menu acts on the pressed row position, not on pendingIndex. The
                // favorite button is only added outside the favorites category.
                AlertDialog alertDialog = new AlertDialog.Builder(LiveExoActivity.this, R.style.AppCompatAlertDialogStyle).create();
                alertDialog.setCancelable(false);
                alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                alertDialog.setMessage(getString(R.string.choose_option));
                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getApplicationContext().getString(R.string.epg), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showEpgPanel();
                    }
                });

                if (!category.getCat_id().equals("0")) {
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getApplicationContext().getString(R.string.favorie), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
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
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertDialog.show();
                return true;
            }
        });
        channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Channel current;
                // Within the playing subcategory, tapping the playing row only closes the drawer.
                // After a subcategory switch every tap is a new choice, and initialPosition moves
                // to the new subcategory.
                if (initialPosition == subCategoryPosition) {
                    if (channelIndex == position) {
                        drawerLayout.closeDrawer(GravityCompat.START);
                        return;
                    }
                    channelIndex = position;
                    pendingIndex = position;
                    current = channels.get(position);
                } else {
                    pendingIndex = position;
                    channelIndex = pendingIndex;
                    initialPosition = subCategoryPosition;
                    current = channels.get(position);
                    Log.e("== " + view.findViewById(R.id.fav).getTag(), "====== " + position);
                }
                // channelIndex is already set, so playStream loads the guide for this channel.
                streamUrl = current.getStream_url();

                playStream(streamUrl);
                channelAdapter.setSelectedPosition(channelIndex);
            }
        });
        // Lets focusable views inside rows take D-pad focus.
        channelList.setItemsCanFocus(true);
        channelList.setAdapter(channelAdapter);
        // Subcategory mode loads from the cache and autoplays the first channel. Favorites mode
        // already has its list, so it plays row 0 directly.
        if (!category.getCat_id().equals("0")) {
            getChannelFromCachePosition(true);
        } else {
            streamUrl = channels.get(0).getStream_url();
            playStream(streamUrl);
            channelAdapter.notifyDataSetChanged();
            channelAdapter.setSelectedPosition(channelIndex);
            drawerLayout.openDrawer(GravityCompat.START);
            channelList.setSelection(0);
        }
        // Runs after the indicator views were found above.
        GetDefaultKeyRemote();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player and stops the request queue. Clearing every handler callback ends
        // the traffic updater and any pending overlay hide.
        releasePlayer();
        if (requestQueue != null) {
            requestQueue.stop();
        }
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Same null guard as dispatchKeyEvent for an activity that stopped setting up early.
        if (drawerLayout == null) return super.onKeyDown(keyCode, event);
        switch (keyCode) {
            // Back is consumed here and ends in finish, in the same order as onBackPressed.
            case KeyEvent.KEYCODE_BACK:
                if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                } else if (epgLayout.isShown()) {
                    hideEpgPanel();
                } else {
                    finish();
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_UP:
                // While the guide panel is shown, up and down go to the default handling so the
                // panel can scroll.
                if (epgLayout.isShown())
                    return super.onKeyDown(keyCode, event);
                // With the drawer closed, up plays the next higher index and shows the overlay. At
                // the last channel nothing happens, so with 10 channels, index 9 stays. With the
                // drawer open, it only moves the highlight up; setSelectedPosition keeps marking
                // the playing row.
                if (!drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    if (channelIndex < (channels.size() - 1)) {
                        channelIndex++;
                        pendingIndex = channelIndex;
                        streamUrl = channels.get(channelIndex).getStream_url();
                        playStream(streamUrl);
                        channelList.setSelection(channelIndex);
                        channelAdapter.setSelectedPosition(channelIndex);
                        ShowDetails();
                    }
                } else if (pendingIndex > 0) {
                    pendingIndex--;
                    channelList.setSelection(pendingIndex);
                    channelAdapter.setSelectedPosition(channelIndex);

                }
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (epgLayout.isShown())
                    return super.onKeyDown(keyCode, event);
                // The mirror of up: down plays the previous index and stops at 0. With the drawer
                // open, it moves the highlight down and stops at the last row.
                if (!drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    if (channelIndex > 0) {
                        channelIndex--;
                        pendingIndex = channelIndex;
                        streamUrl = channels.get(channelIndex).getStream_url();
                        playStream(streamUrl);
                        channelList.setSelection(channelIndex);
                        channelAdapter.setSelectedPosition(channelIndex);
                        ShowDetails();
                    }
                } else if (pendingIndex < channels.size() - 1) {
                    pendingIndex++;
                    channelList.setSelection(pendingIndex);
                    channelAdapter.setSelectedPosition(channelIndex);

                }
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // In the drawer, right and left switch subcategory. Over the channel overlay, the
                // first press moves focus to the error button, and a later press goes to the
                // default handling.
                if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    switchSubCategory(subCategoryPosition + 1, "+");
                } else if (detailLayout.isShown()) {
                    if (!isErrorButtonFocused()) {
                        errorButton.requestFocus();
                    } else return super.onKeyDown(keyCode, event);
                } else return super.onKeyDown(keyCode, event);
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    switchSubCategory(subCategoryPosition - 1, "-");
                } else if (detailLayout.isShown()) {
                    if (!isErrorButtonFocused()) {
                        errorButton.requestFocus();
                    } else return super.onKeyDown(keyCode, event);
                } else return super.onKeyDown(keyCode, event);
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                // Confirms the highlighted row. If it is already playing in the same subcategory,
                // the drawer just closes. Otherwise pendingIndex becomes channelIndex before
                // playStream so the guide matches. With the drawer closed, the key opens it.
                if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    if (epgLayout.isShown()) {
                        hideEpgPanel();
                    }
                    if (initialPosition == subCategoryPosition) {
                        if (pendingIndex == channelIndex) {
                            if (pendingIndex != channelIndex || subCategoryPosition == initialPosition) {
                                drawerLayout.closeDrawer(GravityCompat.START);
                                return true;
                            }
                        }
                        channelIndex = pendingIndex;
                    } else {
                        channelIndex = pendingIndex;
                        initialPosition = subCategoryPosition;
                    }
                    streamUrl = channels.get(channelIndex).getStream_url();
                    playStream(streamUrl);
                    channelAdapter.setSelectedPosition(channelIndex);
                } else {
                    drawerLayout.openDrawer(GravityCompat.START);
                }
                return true;
            // Menu and guide keys toggle the guide panel.
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_GUIDE:
                if (epgLayout.isShown()) {
                    hideEpgPanel();
                } else {
                    showEpgPanel();
                }
                return true;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                // Resumes only a player that exists and is not playing.
                if (player != null && !player.isPlaying()) {
                    resumePlayer();
                }
                return true;
            case KeyEvent.KEYCODE_MEDIA_STOP:
                if (player != null) {
                    stopPlayer();
                }
                return true;
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                // Toggles between pause and resume based on isPlaying. Both leave the media item
                // loaded.
                if (player != null && !player.isPlaying()) {
                    resumePlayer();
                } else if (player != null && player.isPlaying()) {
                    pausePlayer();
                }
                return true;
            // The four color keys go through onColorKey, which applies the KeyConfig mapping.
            case KeyEvent.KEYCODE_PROG_RED:
                onColorKey(Color.RED);
                return true;
            case KeyEvent.KEYCODE_PROG_GREEN:
                onColorKey(Color.GREEN);
                return true;
            case KeyEvent.KEYCODE_PROG_BLUE:
                onColorKey(Color.BLUE);
                return true;
            case KeyEvent.KEYCODE_PROG_YELLOW:
                onColorKey(Color.YELLOW);
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only pauses; the player and its media item stay loaded for onResume.
        pausePlayer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs after onCreate. It sets playWhenReady to true, which starts the stream
        // prepared there. The result of the repeated connection check is not used here.
        resumePlayer();
        AppUtils.checkVpnAndWarn(this);
    }
}
