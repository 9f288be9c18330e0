/*
 * Shows the details of one movie that arrives as JSON in the "movie" intent extra, fetches its
 * full info from the server and fills in the screen once the info arrives. onCreate binds the
 * views and wires the play button. It then builds a "movies_info" request, XOR-encodes it with the
 * decoded token, Base64-wraps it and hands it to loadMovieInfo. The Volley reply is XOR-decoded
 * with the same token and parsed into the movieInfo field, and only after that does SetUpUI draw
 * the images, text and rating stars. The request queue is created in onCreate and stopped in
 * onDestroy.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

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
import com.zenlafen.iptv.util.XorCipher;
import com.zenlafen.iptv.util.AppUtils;
import com.zenlafen.iptv.util.ByteArrayRequest;
import com.zenlafen.iptv.objects.Movie;
import com.zenlafen.iptv.objects.MovieInfo;
import com.zenlafen.iptv.objects.RequestObject;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MovieDetailsActivity extends AppCompatActivity {

    /**
     * Created in onCreate only after the VPN check passes, so it stays null when onCreate returns
     * early; onDestroy tests for that.
     */
    private RequestQueue requestQueue;
    Movie movie;
    ImageButton playButton;
    TextView genreView, titleView, castView, durationView,plotView;
    /**
     * Set from the server reply and null until a reply parses; SetUpUI is only called once it is
     * set.
     */
    MovieInfo movieInfo;
    /**
     * Login code read from the "LoginType" preferences and sent inside the info request; it is
     * empty when none was saved.
     */
    String code;
    /**
     * Bound to the main looper, so the blur work posted from the Glide callbacks runs on the UI
     * thread.
     */
    final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Posts the already-encoded request body as the form field "json" to the decoded server URL.
     * The reply bytes are XOR-decoded with the same token that encoded the request.
     */
    private void loadMovieInfo(final String json) {
        ByteArrayRequest request = new ByteArrayRequest(Request.Method.POST,
                new String(Base64.decode(AppUtils.encodedUrl,Base64.DEFAULT)),
                new Response.Listener<byte[]>() {

                    @Override
                    public void onResponse(byte[] response) {

                        Log.e("response", "      " + XorCipher.xorToString(response, new String(Base64.decode(AppUtils.encodedTokenA,Base64.DEFAULT))));
                        try {
                            // The decoded text must be a JSON array. Each element is parsed into
                            // MovieInfo and replaces the previous one, so with several objects
                            // only the last is kept. An empty array leaves movieInfo unchanged.
                            JSONArray jFeedArr = new JSONArray( XorCipher.xorToString(response, new String(Base64.decode(AppUtils.encodedTokenA,Base64.DEFAULT))));

                            // Parsing json
                            Gson gs = new Gson();
                            for (int i = 0; i < jFeedArr.length(); i++) {
                                JSONObject object = jFeedArr.getJSONObject(i);
                                movieInfo = gs.fromJson(object.toString(), MovieInfo.class);

                            }
                        } catch (JSONException e) {
                            // A parse failure is only logged; whatever movieInfo already holds
                            // still decides below whether the screen is drawn.
                            Log.d("Error", e.toString());
                        }
                        // Skipped when nothing parsed, which leaves the layout in its default
                        // state.
                        if (movieInfo != null) SetUpUI();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors are only logged; the screen keeps its placeholder state and
                // nothing is retried.
                VolleyLog.e("Error: ", error.getMessage());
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
                headers.put("User-Agent","Streamer 1000plus 2.1.1");
                return headers;
            }
        };

        // 30-second timeout with zero retries, so a slow server gets one attempt and then the
        // error listener runs.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        requestQueue.add(request);
    }

    /**
     * Must run on the main thread after movieInfo is set, and it looks up the star0 to star4 view
     * ids in the layout by name.
     */
    public void SetUpUI(){
        String url = "";
        // Turn an https:// image URL into http://
        if (movieInfo.getMovie_image() != null && !movieInfo.getMovie_image().isEmpty() && movieInfo.getMovie_image().charAt(4) == 's') {
            String str = movieInfo.getMovie_image();
            StringBuilder nStr = new StringBuilder();
            nStr.append(str.substring(0, 4));
            nStr.append(str.substring(5));
            url = nStr.toString();
        } else {
            url = movieInfo.getMovie_image();
        }
        // Poster thumbnail; the placeholder drawable also serves as the error image.
        com.bumptech.glide.Glide.with(MovieDetailsActivity.this)
                .load(url)
                .error(com.zenlafen.iptv.R.drawable.placeholder)
                .placeholder(com.zenlafen.iptv.R.drawable.placeholder)

                .into((ImageView) findViewById(com.zenlafen.iptv.R.id.img_film));

        // Loads the same image again as the background cover, and the listener blurs the whole
        // root view into cover after either outcome.
        com.bumptech.glide.Glide.with(MovieDetailsActivity.this)
                .load(url)
                .dontAnimate()
                .error(com.zenlafen.iptv.R.drawable.newbg1)
                .placeholder(com.zenlafen.iptv.R.drawable.newbg1)
                .listener(new RequestListener<Drawable>() {
                       @Override
                       public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                           // Posted with no delay so that the capture runs after Glide has put the
                           // image or error drawable into cover, which happens only after this
                           // callback returns.
                           handler.postDelayed(new Runnable() {
                               @Override
                               public void run() {
                                   Blurry.with(getApplicationContext()).radius(10).sampling(2).color(Color.argb(66, 0, 0, 0)).capture(findViewById(R.id.root)).into((ImageView) findViewById(R.id.cover));
                               }
                           }, 0);
                           // Returning false lets Glide go on and set the drawable into the target
                           // itself.
                           return false;
                       }

                       @Override
                       public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                           handler.postDelayed(new Runnable() {
                               @Override
                               public void run() {
                                   Blurry.with(getApplicationContext()).radius(10).sampling(2).color(Color.argb(66, 0, 0, 0)).capture(findViewById(R.id.root)).into((ImageView) findViewById(R.id.cover));
                               }
                           }, 0);
                           return false;
                       }
                }).into((ImageView) findViewById(com.zenlafen.iptv.R.id.cover));

        genreView.setText(movieInfo.getGenre());
        titleView.setText(movieInfo.getStream_display_name());
        castView.setText(movieInfo.getCast());
        durationView.setText(movieInfo.getDuration());
        plotView.setText(movieInfo.getPlot());
        Log.e("RATE  ", movieInfo.getRate());
        // Rating is out of 10, shown as five stars with halves; one that isn't a number ("N/A")
        // shows five white stars
        if(movieInfo.getRate().matches("\\d+(\\.\\d+)?")){
            // Only digits with an optional decimal part reach this line, so parseFloat cannot
            // throw.
            float rate = Float.parseFloat(movieInfo.getRate());
            // Halving maps the 0 to 10 scale onto five stars; for example, "7.3" becomes 3.65.
            rate = rate / 2;

            // Gold stars for the whole part: with 3.65 they are star0 to star2.
            for(int i = 0; i < (int)rate; i++){
                String id = "star" + i;
                int resourceId = getApplicationContext().getResources().getIdentifier(id, "id", getApplicationContext().getPackageName());
                ((ImageView)findViewById(resourceId)).setImageResource(R.drawable.ic_star_gold_1svg);
            }

            for(int i = (int)rate; i < 5; i++){
                // Only the first star after the gold ones can be half. For 3.65, star3 turns half
                // gold because 0.65 is at least 0.5, and star4 stays white. For "10" the rate is
                // 5, so this loop does not run at all.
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
            // Reached for "N/A", negative values, empty text and anything else the pattern
            // rejects.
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
        setContentView(com.zenlafen.iptv.R.layout.activity_movie_details);
        // When the check fails nothing below runs: no views are bound and no request is sent.
        if (!AppUtils.checkVpnAndWarn(this)) return;
        requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(MovieDetailsActivity.this);
        SharedPreferences sharedPreferences = getSharedPreferences("LoginType", Context.MODE_PRIVATE);
        code = sharedPreferences.getString("code", "");
        Gson gson = new Gson();
        // Expects the "movie" extra to hold a Movie serialised by Gson; its id identifies the
        // movie in the info request.
        movie = gson.fromJson(getIntent().getStringExtra("movie"), Movie.class);

        playButton = findViewById(R.id.play_now);
        genreView = findViewById(R.id.genreM);
        titleView = findViewById(R.id.movie_name);
        durationView = findViewById(R.id.duration);
        castView = findViewById(R.id.castM);
        plotView = findViewById(R.id.plotM);

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The player gets the movie from the intent, not the fetched movieInfo, serialised
                // again as JSON with ismovie set to true.
                Intent i = new Intent(getApplicationContext(), VLCPlayer.class);
                i.putExtra("ismovie", true);
                Gson gson = new Gson();
                i.putExtra("movie", gson.toJson(movie));
                startActivity(i);
            }
        });
        RequestObject movieInfoRequest = new RequestObject(this,
                "movies_info",
                code,
                "",
                movie.getId());
            String s_info = movieInfoRequest.getJson();
            // The request JSON is XOR-encoded with the decoded token and then Base64-encoded
            // before it is posted.
            String encode64 = XorCipher.encodeToBase64(s_info, new String(Base64.decode(AppUtils.encodedTokenA,Base64.DEFAULT)));
            loadMovieInfo(encode64);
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
        if (requestQueue != null) {
            // Stops the queue made in onCreate; the null test covers the early return after a
            // failed VPN check.
            requestQueue.stop();
        }
    }
}
