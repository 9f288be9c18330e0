/*
 * Shows a series and its episodes, either for one season or, when the "season" extra is "0", for
 * all seasons, and starts playback of a tapped episode. onCreate reads the series and the
 * watched-episode list, then sets up an empty horizontal episode list behind a progress bar. It
 * sends an XOR-encoded, Base64-wrapped "series_info" request through loadEpisodes. The decoded
 * reply is filtered into allEpisodes and seasonEpisodes, after which GetSeasons gives the episodes
 * to the adapter and SetUpUI fills in the text, images and stars. onItemClick passes the tapped
 * episode, the raw reply and an index to the player, and onResume refreshes the watched marks.
 */
package com.zenlafen.iptv.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import jp.wasabeef.blurry.Blurry;

import com.android.volley.VolleyError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.Request;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.load.engine.GlideException;
import com.google.gson.Gson;
import com.zenlafen.iptv.R;
import com.zenlafen.iptv.adapter.EpisodeAdapter;
import com.zenlafen.iptv.util.XorCipher;
import com.zenlafen.iptv.util.AppUtils;
import com.zenlafen.iptv.util.ByteArrayRequest;
import com.zenlafen.iptv.database.DatabaseHelper;
import com.zenlafen.iptv.objects.Episode;
import com.zenlafen.iptv.objects.RequestObject;
import com.zenlafen.iptv.objects.Serie;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the adapter's click callback so that taps on episodes reach onItemClick.
 */
public class SeasonDetailsActivity extends AppCompatActivity implements EpisodeAdapter.ItemClickListener {

    Serie serie;
    RecyclerView seasonsList;
    ImageView imageView;
    /**
     * season is the season number from the intent, where "0" means all seasons; rawResponse keeps
     * the whole decoded reply text for the player.
     */
    String season, code, rawResponse;
    /**
     * The list the adapter shows. This same object is passed to the adapter in onCreate, so the
     * items the response callback adds are the ones it displays.
     */
    ArrayList<Episode>seasonEpisodes;

    /**
     * Receives the same episode objects in the same order as seasonEpisodes.
     */
    ArrayList<Episode>allEpisodes;
    /**
     * Rebuilt on each GetSeasons call: seasonNumbers holds each distinct season once, and
     * seasonOptions holds the "all" label followed by one "Season N" label per entry.
     */
    ArrayList<String> seasonOptions, seasonNumbers;

    TextView genreView, serieNameView, castView, plotView;
    private RequestQueue requestQueue;
    EpisodeAdapter episodeAdapter;
    ProgressBar progressBar;
    DatabaseHelper watchedStore;
    /**
     * Watched episodes of this series, read from DatabaseHelper and handed to the adapter so it
     * can mark them.
     */
    ArrayList<String> watched;
    /**
     * Main-looper handler for the blur work posted from the Glide callbacks.
     */
    final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Posts the encoded request as the form field "json". The reply is XOR-decoded with the same
     * token and read as a JSON array of episodes.
     */
    private void loadEpisodes(final String json) {
        ByteArrayRequest request = new ByteArrayRequest(Request.Method.POST,
                new String(Base64.decode(AppUtils.encodedUrl,Base64.DEFAULT)),
                new Response.Listener<byte[]>() {

                    @Override
                    public void onResponse(byte[] response) {

                        try {
                            // Kept as text so that onItemClick can pass every episode to the
                            // player, including those filtered out below.
                            rawResponse = XorCipher.xorToString(response, new String(Base64.decode(AppUtils.encodedTokenA,Base64.DEFAULT)));
                            Log.d("EPISODES", rawResponse);
                            JSONArray jFeedArr = new JSONArray( XorCipher.xorToString(response, new String(Base64.decode(AppUtils.encodedTokenA,Base64.DEFAULT))));

                            // Parsing json
                            Gson gs = new Gson();
                            for (int i = 0; i < jFeedArr.length(); i++) {
                                JSONObject jFeedObj = jFeedArr.getJSONObject(i);
                                Log.e("OBJECT " + i, jFeedObj.toString());

                                // Episodes are matched on the exact season string, so "1" and "01"
                                // count as different seasons.
                                Episode episode = gs.fromJson(jFeedObj.toString(), Episode.class);

                                // Season "0" means all seasons
                                if(season.equals("0")){
                                    allEpisodes.add(episode);
                                    seasonEpisodes.add(episode);
                                }
                                else{
                                if(episode.getSeason_num().equals(season)){
                                    allEpisodes.add(episode);
                                    seasonEpisodes.add(episode);
                                }
                                }
                            }

                        } catch (JSONException e) {
                            // A parse failure keeps the episodes read before it, and the list is
                            // still shown below with whatever was collected.
                            Log.d("Error", e.toString());

                        }
                        // Runs even when nothing parsed, so the list becomes visible but empty
                        // instead of staying hidden behind the progress bar.
                        GetSeasons();
                        seasonsList.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        SetUpUI();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Error: ", error.getMessage());
                // On a network failure the progress bar goes away but the list stays hidden.
                // SetUpUI is not called, so the series text stays blank.
                Toast.makeText(SeasonDetailsActivity.this, R.string.error_download_data, Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.GONE);
            }

        }) {

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("json", json);
                return params;
            }


            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "multipart/form-data");
                headers.put("User-Agent","Streamer IPTV Player BetaV2");
                return headers;
            }
        };

        // 30-second timeout and no retries: one attempt, then the error listener.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        requestQueue.add(request);
    }


    /**
     * Walks seasonEpisodes in first-seen order. For example, episodes from seasons 2, 2, 1 give
     * seasonNumbers ["2","1"] and options of the all label, "Season 2", "Season 1". It then passes
     * the filled list to the adapter.
     */
    public void GetSeasons(){
        seasonNumbers = new ArrayList<>();
        seasonOptions = new ArrayList<>();
        seasonOptions.add(getString(R.string.all));
        for(int i = 0; i < seasonEpisodes.size(); i++){
            if(!seasonNumbers.contains(seasonEpisodes.get(i).getSeason_num())) {
                seasonNumbers.add(seasonEpisodes.get(i).getSeason_num());
                seasonOptions.add("Season " + seasonEpisodes.get(i).getSeason_num());
            }
        }
        episodeAdapter.setEpisodes(seasonEpisodes);
    }

    /**
     * Draws series details that came with the intent, not from the reply, and needs the star0 to
     * star4 views in the layout.
     */
    public void SetUpUI(){

        genreView.setText(serie.getGenre());
        serieNameView.setText(serie.getTitle());
        plotView.setText(serie.getPlot());
        castView.setText(serie.getCast());
        final ImageView coverView = findViewById(R.id.cover);

        String url = "";
        // Turn an https:// image URL into http://
        if(serie.getIcon() != null && !serie.getIcon().isEmpty() && serie.getIcon().charAt(4) == 's') {
            String str = serie.getIcon();
            StringBuilder nStr = new StringBuilder();
            nStr.append(str.substring(0, 4));
            nStr.append(str.substring(5));

            url = nStr.toString();
        }
        else{
            url = serie.getIcon();
        }
        // Cover load: after success or failure, the root view is captured, blurred at radius 10
        // with sampling 2 and a translucent black tint, and put into coverView.
        com.bumptech.glide.Glide.with(this)
                .load(url)
                .error(R.drawable.newbg3)
                .placeholder(R.drawable.newbg3)
                .listener(new RequestListener<Drawable>() {
                       @Override
                       public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                           // Posting delays the capture until Glide has set the drawable into
                           // coverView, which it does after this callback returns false.
                           handler.postDelayed(new Runnable() {
                               @Override
                               public void run() {
                                   Blurry.with(getApplicationContext()).radius(10).sampling(2).color(Color.argb(66, 0, 0, 0)).capture(findViewById(R.id.root)).into(coverView);
                               }
                           }, 0);
                           return false;
                       }

                       @Override
                       public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                           handler.postDelayed(new Runnable() {
                               @Override
                               public void run() {
                                   Blurry.with(getApplicationContext()).radius(10).sampling(2).color(Color.argb(66, 0, 0, 0)).capture(findViewById(R.id.root)).into(coverView);
                               }
                           }, 0);
                           return false;
                       }
                }).into(coverView);

        // Poster image; the placeholder drawable also serves as the error image.
        com.bumptech.glide.Glide.with(this)
                .load(url)
                .error(R.drawable.placeholder)
                .placeholder(R.drawable.placeholder)
                .into(imageView);

        // Rating is out of 10, shown as five stars with halves; one that isn't a number ("N/A")
        // shows as N/A
        if(serie.getRating().matches("\\d+(\\.\\d+)?")){
            // Only digits with an optional decimal part get here, so parsing cannot throw. Halving
            // maps 0 to 10 onto five stars; for example, "5" gives 2.5.
            float rate = Float.parseFloat(serie.getRating());
            rate = rate / 2;
            // With 2.5, star0 and star1 turn gold.
            for(int i = 0; i < (int)rate; i++){
                String id = "star" + i;
                int resourceId = getApplicationContext().getResources().getIdentifier(id, "id", getApplicationContext().getPackageName());
                ((ImageView)findViewById(resourceId)).setImageResource(R.drawable.ic_star_gold_1svg);
            }

            for(int i = (int)rate; i < 5; i++){
                // Only the star right after the gold ones can be half. With 2.5, star2 is half
                // gold and star3 and star4 are white. A rating of "10" gives 5 and skips this
                // loop.
                if(i == (int)rate && rate - (int)rate >= 0.5){
                    //half
                    String id = "star" + i;
                    int resourceId = getApplicationContext().getResources().getIdentifier(id, "id", getApplicationContext().getPackageName());
                    ((ImageView)findViewById(resourceId)).setImageResource(R.drawable.ic_star_half_goldsvg);

                }
                else{
                    String id = "star" + i;
                    int resourceId = getApplicationContext().getResources().getIdentifier(id, "id", getApplicationContext().getPackageName());
                    ((ImageView)findViewById(resourceId)).setImageResource(R.drawable.ic_star_white_1svg);
                }
            }

        }
        else{
            // Any rating the pattern rejects, such as "N/A", leaves all five stars white.
            for(int i = 0; i < 5; i++){
                String id = "star" + i;
                int resourceId = getApplicationContext().getResources().getIdentifier(id, "id", getApplicationContext().getPackageName());
                ((ImageView)findViewById(resourceId)).setImageResource(R.drawable.ic_star_white_1svg);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_season_details);
        // On a failed check nothing below runs, so no views, lists or request are set up.
        if (!AppUtils.checkVpnAndWarn(this)) return;
        requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(SeasonDetailsActivity.this);
        Gson gson = new Gson();
        watchedStore= new DatabaseHelper(getApplicationContext());
        // Expects a Gson-serialised Serie in the "serie" extra; its id keys both the watched
        // lookup and the request.
        serie = gson.fromJson(getIntent().getStringExtra("serie"), Serie.class);
        watched = watchedStore.getSerieEpisodes(serie.getId());
        Log.e("WATCHED   ", "" + watched.size());
        season = getIntent().getStringExtra("season");

        SharedPreferences sharedPreferences = getSharedPreferences("LoginType", Context.MODE_PRIVATE);
        code = sharedPreferences.getString("code", "");

        seasonsList = findViewById(R.id.seasons);
        progressBar = findViewById(R.id.pBar);
        seasonsList.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        genreView = findViewById(R.id.genre);
        plotView = findViewById(R.id.plot);
        castView = findViewById(R.id.cast);
        serieNameView = findViewById(R.id.serie_name);
        imageView = findViewById(R.id.image);

        LinearLayoutManager horizontalLayoutManager
                = new LinearLayoutManager(SeasonDetailsActivity.this, RecyclerView.HORIZONTAL, false);
        seasonsList.setLayoutManager(horizontalLayoutManager);
        seasonEpisodes = new ArrayList<>();
        allEpisodes = new ArrayList<>();
        // The adapter holds the still-empty seasonEpisodes list, which the response callback fills
        // later.
        episodeAdapter = new EpisodeAdapter(SeasonDetailsActivity.this, seasonEpisodes, season, watched);
        episodeAdapter.setOnItemClickListener(this);
        seasonsList.setAdapter(episodeAdapter);

        // Request body for "series_info" carrying the login code and the series id; it is
        // XOR-encoded with the decoded token and Base64-wrapped below.
        RequestObject seriesInfoRequest = new RequestObject(this,
                "series_info",
                code,
                "",
                "",
                serie.getId());
        String s_info = seriesInfoRequest.getJson();
        String encode64 = XorCipher.encodeToBase64(s_info, new String(Base64.decode(AppUtils.encodedTokenA,Base64.DEFAULT)));
        loadEpisodes(encode64);
    }

    /**
     * Starts the player on the tapped episode; position indexes seasonEpisodes.
     */
    @Override
    public void onItemClick(View view, int position) {
        Intent i = new Intent(getApplicationContext(), VLCPlayer.class);
        Gson gs = new Gson();
        i.putExtra("id_serie", serie.getId());
        i.putExtra("ismovie", false);
        i.putExtra("episode", gs.toJson(seasonEpisodes.get(position)));
        // The full decoded reply, so the player receives the unfiltered episode array.
        i.putExtra("episodes", rawResponse);
        // Found with indexOf in allEpisodes, which holds only the kept episodes, in the same order
        // as seasonEpisodes, so the first equal element decides the index.
        i.putExtra("index", allEpisodes.indexOf(seasonEpisodes.get(position)));
        startActivity(i);
    }

    /**
     * Also runs right after onCreate, so the watched list is read again one second after the
     * screen first appears, and again after each return from the player.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Refresh the watched episodes shortly after returning to the screen
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Reads the database again so that episodes marked while the user was away show as
                // watched.
                watched = watchedStore.getSerieEpisodes(serie.getId());
                episodeAdapter.setWatchedEpisodes(watched);
            }
        }, 1000);


    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue made in onCreate; the null test covers the early return after a failed
        // VPN check.
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }
}
