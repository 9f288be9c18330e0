/*
 * Shows the details of one series received as JSON, fetches its episode list from the server and
 * turns the seasons found in that list into a horizontal row that opens a season screen. onCreate
 * builds an encoded request from the series id and the stored login code and hands it to
 * loadEpisodes. The Volley response is decoded and parsed into episodes, then GetSeasons derives
 * the season list and SetUpUI fills in the text, the artwork and the star rating. seasonNumbers
 * and the adapter's season names are built side by side, so a clicked position maps straight to a
 * season number.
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
import com.zenlafen.iptv.adapter.SeasonAdapter;
import com.zenlafen.iptv.util.AppUtils;
import com.zenlafen.iptv.util.XorCipher;
import com.zenlafen.iptv.util.ByteArrayRequest;
import com.zenlafen.iptv.objects.Episode;
import com.zenlafen.iptv.objects.RequestObject;
import com.zenlafen.iptv.objects.Serie;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SerieDetailsActivity extends AppCompatActivity implements SeasonAdapter.OnItemClickListener {
    ImageView posterView;
    TextView titleView, genreView, plotView, castView;
    private RequestQueue requestQueue;
    RecyclerView seasonsView;
    ArrayList<String> seasonNumbers;
    ArrayList<String> seasonNames;
    ArrayList<Episode> episodes;
    ArrayList<Episode> filteredEpisodes;
    ProgressBar progressBar;
    String loginCode;
    Serie serie;

    /**
     * Sends token as the "json" form field of a POST to the address decoded from
     * AppUtils.encodedUrl. The reply bytes are run through XorCipher with the key decoded from
     * AppUtils.encodedTokenA, then read as a JSON array of episode objects.
     */
    private void loadEpisodes(String token) {


        ByteArrayRequest request = new ByteArrayRequest(Request.Method.POST,
                new String(Base64.decode(AppUtils.encodedUrl, Base64.DEFAULT)
                ),
                new Response.Listener<byte[]>() {
                    @Override
                    public void onResponse(byte[] response) {


                        try {
                            JSONArray json = new JSONArray(XorCipher.xorToString(response, new String(Base64.decode(AppUtils.encodedTokenA, Base64.DEFAULT))));

                            Gson gson = new Gson();
                            for (int i = 0; i < json.length(); i++) {
                                JSONObject jo = json.getJSONObject(i);

                                // Each array element is parsed twice, so the two lists hold
                                // separate Episode objects with equal content.
                                filteredEpisodes.add(gson.fromJson(jo.toString(), Episode.class));
                                episodes.add(gson.fromJson(jo.toString(), Episode.class));
                            }


                        } catch (JSONException er) {
                            Log.d("Error", er.toString());
                        }
                        // Runs even after a JSONException, so seasons come from whatever episodes
                        // were parsed before the failure, and the spinner is hidden either way.
                        GetSeasons();
                        seasonsView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        SetUpUI();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(com.android.volley.VolleyError error) {
                        // On a network or server error only the spinner is hidden. The seasons row
                        // stays hidden and SetUpUI is never called, so the text fields and images
                        // stay unfilled.
                        VolleyLog.e("Error: ", error.getMessage());
                        Toast.makeText(SerieDetailsActivity.this, R.string.error_download_data, Toast.LENGTH_SHORT).show();
                        progressBar.setVisibility(View.GONE);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "multipart/form-data");
                headers.put("User-Agent", "LYNX IPTV Player BetaV2");
                return headers;
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("json", token);
                return params;
            }
        };
        // Sets a 30 second timeout with zero retries, so the POST is sent once and a slow reply
        // fails instead of being repeated.
        request.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);

    }

    SeasonAdapter seasonAdapter;

    /**
     * Collects distinct season numbers in first-seen order behind a leading "All" entry numbered
     * "0". For example, episodes in seasons 1, 1, 2 give numbers ["0","1","2"] and names [All,
     * Season 1, Season 2].
     */
    public void GetSeasons() {
        seasonNumbers = new ArrayList<>();
        seasonNames = new ArrayList<>();

        seasonNames.add(this.getString(R.string.all));
        seasonNumbers.add("0");
        for (int i = 0; i < episodes.size(); i++) {


            // An episode whose season number is "0" matches the All entry and adds no row of its
            // own.
            if (!seasonNumbers.contains(episodes.get(i).getSeason_num())) {
                seasonNumbers.add(episodes.get(i).getSeason_num());

                seasonNames.add("Season "+episodes.get(i).getSeason_num());


            }
        }

        // Replaces the adapter's list only after both lists are complete, so every adapter
        // position has a matching entry in seasonNumbers.
        seasonAdapter.setSeasons(seasonNames);

    }

    /**
     * Bound to the main looper so the blur posted from Glide's callbacks runs on the UI thread.
     */
    final Handler handler = new Handler(Looper.getMainLooper());


    public void SetUpUI() {
        genreView.setText(serie.getGenre());
        titleView.setText(serie.getTitle());
        plotView.setText(serie.getPlot());
        castView.setText(serie.getCast());

        ImageView coverView = findViewById(R.id.cover);
        String iconUrl;

        iconUrl = serie.getIcon();
        Log.e("getIcon  ", String.valueOf(iconUrl));

        // Loads the series icon into the cover image. The blur is applied whether the load
        // succeeds or falls back to the error drawable.
        com.bumptech.glide.Glide.with(this).load(iconUrl).error(R.drawable.newbg3).placeholder(R.drawable.newbg3).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                // The zero-delay post runs after this callback returns. Returning false lets Glide
                // put the drawable in coverView first. Blurry then captures the whole root layout,
                // blurs it with radius 10 at half sampling under a translucent black tint, and
                // writes the result into coverView.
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
        })
                .into(coverView);
        // Loads the same icon unblurred into the poster, with its own placeholder image.
        com.bumptech.glide.Glide.with(this).load(iconUrl).error(R.drawable.placeholder).placeholder(R.drawable.placeholder).into(posterView);
        // The rating is out of ten and is shown as up to five stars; one that isn't a number
        // ("N/A") shows as N/A
        if (serie.getRating().matches("\\d+(\\.\\d+)?")) {
            // Worked example: "7.3" becomes 3.65, which gives three full stars (star0 to star2).
            // The fraction 0.65 is at least 0.5, so star3 is a half star and star4 is white.
            float rating = Float.parseFloat(serie.getRating());
            rating = rating / 2;
            int fullStars = (int) rating;
            for (int i = 0; i < fullStars; i++) {
                // Star views are looked up by the resource names star0 to star4, so the layout
                // must define exactly those ids.
                android.widget.ImageView iv = (android.widget.ImageView) findViewById(getApplicationContext().getResources().getIdentifier("star" + i,
                        "id", getApplicationContext().getPackageName()));

                iv.setImageResource(R.drawable.ic_star_gold_1svg);


            }
            for (int j = fullStars; j < 5; j++) {
                // Only the first star after the full ones can be a half star; every later star is
                // white.
                if (j == fullStars && rating - fullStars >= 0.5) {
                    android.widget.ImageView iv = (android.widget.ImageView) findViewById(getApplicationContext().getResources().getIdentifier("star" + j,
                            "id", getApplicationContext().getPackageName()));

                    iv.setImageResource(R.drawable.ic_star_half_goldsvg);

                } else {
                    android.widget.ImageView iv = (android.widget.ImageView) findViewById(getApplicationContext().getResources().getIdentifier("star" + j,
                            "id", getApplicationContext().getPackageName()));

                    iv.setImageResource(R.drawable.ic_star_white_1svg);
                }


            }
        } else {
            // A rating that is not a plain decimal number leaves all five stars white.
            for (int m = 0; m < 5; m++) {
                android.widget.ImageView iv = (android.widget.ImageView) findViewById(getApplicationContext().getResources().getIdentifier("star" + m,
                        "id", getApplicationContext().getPackageName()));

                iv.setImageResource(R.drawable.ic_star_white_1svg);

            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_serie_details);
        // If the check fails, onCreate returns before the queue and views exist, which is why
        // onDestroy checks the queue for null.
        if (!AppUtils.checkVpnAndWarn(this)) {
            return;
        }
        requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(this);

        // The series arrives as a JSON string in the "serie" extra; its id drives the request and
        // its fields drive SetUpUI.
        serie = new Gson().fromJson(getIntent().getStringExtra("serie"), Serie.class);
        SharedPreferences prefs =
                getSharedPreferences("LoginType", Context.MODE_PRIVATE);
        // A missing login code is read as an empty string and is still sent in the request.
        loginCode = prefs.getString("code", "");


        seasonsView = findViewById(R.id.seasons);
        progressBar = findViewById(R.id.pBar);

        // The season row stays hidden and the spinner shows until the episode response arrives.
        seasonsView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        genreView = findViewById(R.id.genre);
        plotView = findViewById(R.id.plot);
        castView = findViewById(R.id.cast);
        titleView = findViewById(R.id.serie_name);

        posterView = findViewById(R.id.image);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        seasonsView.setLayoutManager(linearLayoutManager);
        episodes = new ArrayList<>();
        filteredEpisodes = new ArrayList<>();
        // The activity itself is the click listener, so onItemClick receives adapter positions.
        seasonAdapter = new SeasonAdapter(this, seasonNames);
        seasonAdapter.setOnItemClickListener(this);

        seasonsView.setAdapter(seasonAdapter);


        // Builds a "series_info" request object for this series id, encodes its JSON with the same
        // key used to decode the reply, and posts the result as the token.
        String enc = XorCipher.encodeToBase64(new RequestObject(
                        this, "series_info", loginCode, "", "", serie.getId())
                        .getJson(),
                new String(Base64.decode(AppUtils.encodedTokenA, Base64.DEFAULT))
        );
        loadEpisodes(enc);

    }

    @Override
    public void onItemClick(View view, int position) {

        Intent intent = new Intent(getApplicationContext(), SeasonDetailsActivity.class);
        intent.putExtra("serie", new Gson().toJson(serie));
        // Position 0 sends season "0", the All entry. Other positions send the season number
        // collected at the same index.
        intent.putExtra("season", seasonNumbers.get(position));
        this.startActivity(intent);

    }

    @Override
    protected void onResume() {
        super.onResume();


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
        // The queue is null when onCreate left early at the connection check.
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }
}
