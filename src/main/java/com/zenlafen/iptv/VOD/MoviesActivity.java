/*
 * Shows a grid of movies for the category named by the intent extra "idCat", and lets the user
 * search it, mark favorites and send a VOD request. onCreate picks the source: "-1" reads
 * favorites from the database, "-2" posts an encoded "movies_latest" request, and any other id
 * reads a JSON array cached in shared preferences under "CAT_<id>_VOD". Every source ends by
 * replacing allMovies and handing a list to the shared MovieAdapter. Search, category and
 * favorites filters all write displayedMovies, which favorite toggling then shows again. Favorites
 * live both in the favoriteMovies list and in the DatabaseHelper table, and every toggle changes
 * both.
 */
package com.zenlafen.iptv.VOD;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.Request;
import com.google.gson.Gson;
import com.zenlafen.iptv.Activities.MovieDetailsActivity;
import com.zenlafen.iptv.R;
import com.zenlafen.iptv.adapter.MovieAdapter;
import com.zenlafen.iptv.database.DatabaseHelper;
import com.zenlafen.iptv.util.AppUtils;
import com.zenlafen.iptv.util.XorCipher;
import com.zenlafen.iptv.util.ByteArrayRequest;
import com.zenlafen.iptv.objects.Category;
import com.zenlafen.iptv.objects.Movie;
import com.zenlafen.iptv.objects.RequestObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the adapter's click and long-click listener, so opening details and toggling favorites
 * both run here; the spinner selection callbacks are implemented with empty bodies.
 */
public class MoviesActivity  extends AppCompatActivity implements AdapterView.OnItemSelectedListener, MovieAdapter.OnItemClickListener, MovieAdapter.OnItemLongClickListener {
    RecyclerView recyclerView;
    ProgressBar progressBar;
    /**
     * allMovies holds the full list from the current source and categoryMovies the subset picked
     * by a category or favorites filter. displayedMovies is the list last set by a search, a
     * search reset or a filter, and stays null until one of those runs. favoriteMovies is the
     * in-memory copy of the database favorites and is passed to the adapter.
     */
    ArrayList<Movie> allMovies,favoriteMovies,displayedMovies,categoryMovies;
    /**
     * Ids returned by getVodIds, handed to the adapter at creation and reloaded in onResume.
     */
    ArrayList<String> watchedIds;
    MovieAdapter movieAdapter;
    ArrayList<Category> categories = new ArrayList<>();
    DatabaseHelper favoritesDb ;
    /**
     * Becomes true once SetListMoviesByCathegorie or SetListMoviesFavories runs, and then makes
     * search and search reset work on categoryMovies instead of allMovies; nothing in this class
     * sets it back to false.
     */
    boolean isFiltering = false;
    SearchView searchView;
    ImageButton searchButton;
    TextView favoritesIndicator;
    ImageButton demandButton;
    SharedPreferences cachePrefs;
    int movieType;
    String categoryId;
    /**
     * Read from the "LoginType" preferences key "code" with an empty default, and put into every
     * request built here.
     */
    String loginCode;
    SharedPreferences moviesPrefs;
    String cachedMoviesJson;
    /**
     * Kept in step with the search text field's focus by its focus listener, so a D-pad center
     * press can open the soft keyboard only while that field is focused.
     */
    Boolean searchFocused = Boolean.FALSE;
    /**
     * Created in onCreate and stopped in onDestroy; both server calls add their requests to it.
     */
    private RequestQueue requestQueue;

    /**
     * Parses the category's cached JSON array from the CACHELYNX preferences, turning each element
     * into a Movie with Gson. If the stored text is not a JSON array, the JSONException is logged
     * and allMovies and the adapter keep their earlier contents, but the grid is still shown and
     * the spinner hidden.
     */
    private void loadCachedMovies() {
        // Tous les films de la catégorie en cache
        String responseJson = cachePrefs.getString("CAT_" + categoryId + "_VOD", "");
        ArrayList<Movie> movies = new ArrayList<Movie>();
        try {
            JSONArray jsonArray = new JSONArray(responseJson);
            Gson googleJson = new Gson();
            Log.e("SIZE", jsonArray.length()+"");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                Movie m = googleJson.fromJson(obj.toString(), Movie.class);
                movies.add(m);
            }
            // allMovies is replaced only after every element has parsed, so a failure partway
            // through leaves the earlier list in place.
            allMovies = movies;
            movieAdapter.setMovies(allMovies);
            recyclerView.scrollToPosition(0);
        } catch (JSONException e) {
            Log.d("Error", e.toString());
        }
        // Runs after both success and failure, so the loading state always ends.
        recyclerView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

 /**
  * Toggles the favorite state of the focused card when a colored remote key is pressed. The
  * position comes from the tag on the focused card's fav view; if nothing is focused or the tag is
  * missing, the exception is logged and nothing changes. The key acts only when its color equals
  * the color saved under "favorites" in KeyConfig, or when none is saved (-1), so by default every
  * colored key works.
  */
 private  void toggleFavorite(int color){
     SharedPreferences keyVod = getSharedPreferences("KeyConfig", Context.MODE_PRIVATE);

     int position;
     try {
         View focusedChild = recyclerView.getFocusedChild();
         View favView = focusedChild.findViewById(R.id.fav);
         // Unboxing a null tag throws, which the catch below turns into an early return.
         position = (int) favView.getTag();
     } catch (Exception exception) {
         Log.e("EXEPTION",exception.toString());
         return;
     }
     int savedColor = keyVod.getInt("favorites", -1);
     // Example: with Color.GREEN saved, the red key does nothing and the green key toggles; with
     // nothing saved, red, green, yellow and blue all toggle.
     if (savedColor == -1 || savedColor == color) {
         if (ExistVOD(position)) {
             Toast.makeText(getApplicationContext(), R.string.remove_from_favorites, Toast.LENGTH_SHORT).show();
             // The list and the database are changed together so the adapter's favorite markers
             // agree with what is stored.
             favoriteMovies.remove(getPositionFavories(movieAdapter.getMovie(position)));
             favoritesDb.deleteMovieFavorite(movieAdapter.getMovie(position));
         } else {
             Toast.makeText(getApplicationContext(), R.string.add_to_favorites, Toast.LENGTH_SHORT).show();
             favoriteMovies.add(movieAdapter.getMovie(position));
             favoritesDb.insertMovieFavorite(movieAdapter.getMovie(position));
         }
         movieAdapter.notifyDataSetChanged();
         // Shows the current list again: displayedMovies after any search or filter, otherwise
         // allMovies.
         movieAdapter.setMovies(displayedMovies == null ? allMovies : displayedMovies);
     }
 }

 /**
  * Asks the input method to show the keyboard for v with no flags; does nothing if the service is
  * unavailable.
  */
 private void showKeyboard(View v) {
     InputMethodManager inputMethodManager =
             (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
     if (inputMethodManager != null) {
         inputMethodManager.showSoftInput(v, 0);
     }
 }
    /**
     * getCompoundDrawables returns the left, top, right and bottom drawables with null for unset
     * ones, so index 0 is the left drawable and the view must have one set.
     */
    private void tintDrawable(TextView textView, int color) {

        Drawable drawable = textView.getCompoundDrawables()[0];
        drawable.setTint(color);
    }
    /**
     * Keeps movies whose title contains the query ignoring case, taken from allMovies or, once a
     * filter is active, from categoryMovies. Example: query "man" matches "Batman" because
     * "BATMAN" contains "MAN". Movies with a null title are skipped. An empty result shows a toast
     * but still installs the empty list.
     */
    private void filterMovies(String query) {

        ArrayList<Movie> filtered = new ArrayList<Movie>();
        if (!isFiltering) {
            for (int i = 0; i < allMovies.size(); i++) {


                if (allMovies.get(i).getTitle() != null && allMovies.get(i).getTitle().toUpperCase().indexOf(query.toUpperCase()) != -1) {
                    filtered.add(allMovies.get(i));

                }
            }
        } else {
            for (int i = 0; i < categoryMovies.size(); i++) {


                if (categoryMovies.get(i).getTitle() != null && categoryMovies.get(i).getTitle().toUpperCase().indexOf(query.toUpperCase()) != -1) {
                    filtered.add(categoryMovies.get(i));

                }
            }
        }
        if (filtered.size() == 0){
           Toast.makeText(MoviesActivity.this,R.string.no_result,Toast.LENGTH_SHORT).show();
        }
        // Stored so a later favorite toggle shows the filtered list again rather than the full
        // one.
        displayedMovies = filtered;
        movieAdapter.setMovies(filtered);
        recyclerView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        recyclerView.scrollToPosition(0);


    }

    /**
     * Posts the already encoded demand in the form field "json" to the URL decoded from
     * AppUtils.encodedUrl. The byte response is XOR-decoded with the key decoded from
     * AppUtils.encodedTokenA and parsed as a JSON object. A "status" of "100" shows a success
     * toast; any other status shows the server's "message". Network errors are only logged.
     */
    private void sendDemand(final String json){
        ByteArrayRequest jsonReq = new ByteArrayRequest(Request.Method.POST,
                new String(Base64.decode(AppUtils.encodedUrl, Base64.DEFAULT)), new Response.Listener<byte[]>() {
            @Override
            public void onResponse(byte[] response) {
                String key = new String(Base64.decode(AppUtils.encodedTokenA, Base64.DEFAULT));
                String decoded = XorCipher.xorToString(response, key);
                Log.e("response", "      " + decoded);
                try {
                    JSONObject jsonObject = new JSONObject(decoded);
                    Log.e("OBJECT", jsonObject.toString());
                    // A reply without "status", or a non-100 reply without "message", throws
                    // JSONException and is only logged.
                    if (jsonObject.getString("status").equals("100")) {
                        Toast.makeText(MoviesActivity.this, "Success", Toast.LENGTH_SHORT).show();
                    }
                    else{
                        Toast.makeText(MoviesActivity.this, "Error : "+jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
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
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "multipart/form-data");
                headers.put("User-Agent", "LYNX IPTV Player BetaV2");
                return headers;
            }


            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("json", json);
                return params;
            }

        };

        // 30-second timeout with zero retries, so each POST is sent once.
        jsonReq.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(jsonReq);
    }
    /**
     * Uses the same transport as sendDemand but expects a JSON array of movies, which replaces
     * allMovies on success. Both the success and the network error path hide the spinner and show
     * the grid; only a network error shows a toast, while a parse error is just logged.
     */
    private void loadMoviesFromServer(final String json) {
        ByteArrayRequest jsonReq = new ByteArrayRequest(Request.Method.POST,
                new String(Base64.decode(AppUtils.encodedUrl, Base64.DEFAULT)), new Response.Listener<byte[]>() {
            @Override
            public void onResponse(byte[] response) {

                ArrayList<Movie> movies = new ArrayList<Movie>();
                try {
                    String key = new String(Base64.decode(AppUtils.encodedTokenA, Base64.DEFAULT));
                    String decoded = XorCipher.xorToString(response, key);
                    Log.e(" RESSSS ", decoded);
                    JSONArray jsonArray = new JSONArray(decoded);
                    Gson googleJson = new Gson();
                    Log.e("SIZE", jsonArray.length()+"");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        Movie m = googleJson.fromJson(obj.toString(), Movie.class);
                        movies.add(m);
                    }
                    allMovies = movies;

                    // Unlike the other callers, uses the two-argument setMovies overload with
                    // true.
                    movieAdapter.setMovies(allMovies,true);
                    recyclerView.scrollToPosition(0);
                } catch (JSONException e) {
                    Log.d("Error", e.toString());
                }

                recyclerView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Error: ", error.getMessage());
                Toast.makeText(MoviesActivity.this, R.string.error_download_data, Toast.LENGTH_SHORT).show();
                recyclerView.setVisibility(View.VISIBLE);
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
                params.put("json", json);
                return params;
            }

        };

        jsonReq.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(jsonReq);
    }
    /**
     * Step order matters: preferences, intent extras and the database lists are read before the
     * adapter is built, and the adapter exists before any source loads into it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movies);
        // When the check fails, onCreate returns with all views and helpers still null;
        // dispatchKeyEvent and onResume check for that.
        if (!AppUtils.checkVpnAndWarn(this)) return;

        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(this);
        cachePrefs = getSharedPreferences("CACHELYNX", Context.MODE_PRIVATE);
        categoryId = getIntent().getStringExtra("idCat");
        movieType = getIntent().getIntExtra("type", 0);
        SharedPreferences loginType = getSharedPreferences("LoginType", Context.MODE_PRIVATE);
        loginCode = loginType.getString("code", "");
        favoritesDb = new DatabaseHelper(getApplicationContext());
        moviesPrefs = getSharedPreferences("Movies", Context.MODE_PRIVATE);
        cachedMoviesJson = moviesPrefs.getString("movies", "");
        searchView = findViewById(R.id.search);
        favoritesIndicator = findViewById(R.id.favorites_ind);
        searchButton = findViewById(R.id.ic_search);
        demandButton = findViewById(R.id.demand);
        // Loaded before the adapter is built below, because the adapter is given both lists.
        watchedIds = favoritesDb.getVodIds();
        favoriteMovies = favoritesDb.getMovieFavorites();

        // Dialog de demande VOD
        demandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MoviesActivity.this);
                builder.setTitle(R.string.vod_demand);
                builder.setMessage(R.string.write_your_demand);
                // Set up the input
                final EditText input = new EditText(MoviesActivity.this.getApplicationContext());
                input.setHint(R.string.describe_your_demand);
                input.setMinLines(3);
                builder.setView(input);
                builder.setIcon(R.mipmap.ic_launcher);
                builder.setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Builds the payload with action "demand", the login code and the typed
                        // text, XOR-encodes it with the decoded token and Base64 through
                        // encodeToBase64, and sends it.
                        RequestObject requestobject = new RequestObject();
                        String payload = requestobject.Demand(getApplicationContext(), "demand", loginCode, input.getText().toString()).getJson();
                        String xorTokenA = new String(Base64.decode(AppUtils.encodedTokenA, Base64.DEFAULT));
                        String json =  XorCipher.encodeToBase64(payload, xorTokenA);
                        sendDemand(json);
                        dialog.cancel();
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                builder.show();
            }
        });
        // Swaps the search button for the expanded SearchView and gives it focus so typing can
        // start at once.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchButton.setVisibility(View.GONE);
                searchView.setVisibility(View.VISIBLE);
                searchView.setFocusable(true);
                searchView.setIconified(false);
                searchView.requestFocusFromTouch();
                searchView.requestFocus();
            }
        });

        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                searchFocused = hasFocus;
            }
        });
        searchView.clearFocus();
        // Submit filters and clears focus. A text change to empty brings back the unfiltered list
        // for the current mode; any other text filters again on each keystroke.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String s) {

                filterMovies(s);
                searchView.clearFocus();
                return false;

            }

            @Override
            public boolean onQueryTextChange(String s) {


                if (s.equals("")) {

                    displayedMovies = (!isFiltering) ? allMovies : categoryMovies;
                    movieAdapter.setMovies(displayedMovies);

                    recyclerView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);

                    recyclerView.scrollToPosition(0);
                } else {
                    filterMovies(s);

                }
                return false;
            }
        });
        // Closing the search restores the same list that an empty query does.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                displayedMovies = (!isFiltering) ? allMovies : categoryMovies;

                movieAdapter.setMovies(displayedMovies);

                recyclerView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                recyclerView.scrollToPosition(0);
                return false;
            }
        });
        // On a remote, a center press released in the query field opens the soft keyboard while
        // the field is focused, and the key is consumed.
        searchView.findViewById(R.id.search_src_text).setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER && (event.getAction() == KeyEvent.ACTION_UP) && searchFocused) {
                    showKeyboard(searchView.findFocus());
                    return true;
                }
                return false;
            }
        });

        recyclerView = findViewById(R.id.recycler);
        progressBar = findViewById(R.id.pBar);
        // The grid stays hidden and the spinner visible until a source finishes.
        recyclerView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int itemSize = 170;  // the desired item size in dp.
        // Example: a 1920 px wide screen at density 2.0 is 960 dp, and 960 / 170 gives 5 columns.
        int numColumns = pxToDp(displayMetrics.widthPixels) / itemSize;
        // Returning false without scrolling means the grid does not scroll itself when a child
        // asks to be brought on screen, such as on a focus change.
        recyclerView.setLayoutManager(new GridLayoutManager(this, numColumns){
            @Override
            public boolean requestChildRectangleOnScreen(RecyclerView parent, View child, Rect rect, boolean immediate)
            {
                return false;
            }
        });


        // Empty starting list so the adapter can be attached before any data arrives.
        allMovies = new ArrayList<Movie>();
        movieAdapter = new MovieAdapter(this, allMovies, watchedIds, favoriteMovies);
        movieAdapter.setOnItemClickListener(this);
        movieAdapter.setOnItemLongClickListener(this);
        recyclerView.setAdapter(movieAdapter);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(MoviesActivity.this,
                R.array.travelreasons, R.layout.color_spinner_layout);

        // Colors the favorites indicator to match the key color rule that toggleFavorite uses.
        GetDefaultKeyRemote();
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_layout);
        // The favorites source needs no loading, so the grid is shown at once.
        if (categoryId.equals("-1")){
            allMovies = favoritesDb.getMovieFavorites();
            movieAdapter.setMovies(allMovies);
            recyclerView.scrollToPosition(0);
            recyclerView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
        else if (categoryId.equals("-2")){
            // Builds the "movies_latest" payload, XOR-encodes it with the decoded token and
            // Base64, and fetches from the server.
            RequestObject requestobject = new RequestObject(MoviesActivity.this,"movies_latest",loginCode);
            String payload = requestobject.getJson();
            String xorTokenA = new String(Base64.decode(AppUtils.encodedTokenA, Base64.DEFAULT));
            String json =  XorCipher.encodeToBase64(payload, xorTokenA);
            loadMoviesFromServer(json);
        }
        else{
            loadCachedMovies();
        }

    }


    /**
     * Divides by the system display density and truncates; example: 1920 px at density 2.0 gives
     * 960.
     */
    public static int pxToDp(int px) {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        return (int) (px / displayMetrics.density);
    }
    /**
     * Compares the id of the adapter's movie at position with each favorite's id, one by one; a
     * null or empty favorites list gives false.
     */
    public boolean ExistVOD(int position){
        if (favoriteMovies==null ||favoriteMovies.size() == 0 ){
            return false;
        }
        for (int i=0 ; i<favoriteMovies.size();i++ ){
            if (movieAdapter.getMovie(position).getId().equals(favoriteMovies.get(i).getId())){
                return  true;
            }
        }
        return false;
    }

    /**
     * Red when no key color is saved (-1), otherwise the saved color; with -1, toggleFavorite
     * accepts every colored key.
     */
    public void GetDefaultKeyRemote(){
        SharedPreferences defaultKey = getSharedPreferences("KeyConfig", Context.MODE_PRIVATE);
        if (defaultKey.getInt("favorites", -1) == -1){
            SetColor(favoritesIndicator,Color.RED);
        }
        else {
            SetColor(favoritesIndicator,defaultKey.getInt("favorites", -1));
        }

    }

    /**
     * Sets the text color and tints the left drawable, so the view needs a left drawable.
     */
    public void SetColor(TextView view,int color){
        view.setTextColor(color);
        this.tintDrawable(view, color);
    }

    /**
     * Keeps the allMovies items whose catid equals the given id and shows them; setting
     * isFiltering first makes later searches and search resets use this subset.
     */
    public void SetListMoviesByCathegorie(String idcathegory){
        isFiltering = true;
        recyclerView.setVisibility(View.GONE);

        progressBar.setVisibility(View.VISIBLE);

        categoryMovies = new ArrayList<>();

        for (int i = 0 ; i<allMovies.size(); i++){

            if (allMovies.get(i).getCatid().equals(idcathegory)){
                categoryMovies.add(allMovies.get(i));
            }
        }
        displayedMovies =  categoryMovies;
        movieAdapter.setMovies(displayedMovies);
        recyclerView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        recyclerView.scrollToPosition(0);
    }


    public void SetListMoviesFavories(){
        isFiltering = true;
        recyclerView.setVisibility(View.GONE);

        progressBar.setVisibility(View.VISIBLE);
        // categoryMovies points to the same list object as favoriteMovies, so toggles made while
        // this view is shown appear once the list is set again.
        categoryMovies = favoriteMovies;
        displayedMovies =  categoryMovies;
        movieAdapter.setMovies(displayedMovies);
        recyclerView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        recyclerView.scrollToPosition(0);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
    /**
     * Checks run in order: a center press on the focused search opens the keyboard, a long D-pad
     * up press moves focus to the search, and colored keys toggle favorites. Key-up events are
     * mapped to KEYCODE_UNKNOWN in the switch, so a colored key toggles once, on its down event.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Left at the connection check, onCreate set up no views: keys go on as usual.
        if (searchView == null) return super.dispatchKeyEvent(event);
        if ((searchFocused || searchView.isFocused()) && (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER && (event.getAction() == KeyEvent.ACTION_UP))) {
            searchView.setFocusable(true);
            searchView.setIconified(false);
            showKeyboard(searchView.findFocus());
            return true;
        }
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP && event.isLongPress()) {
            searchView.requestFocus();
            return true;
        }
        switch (event.getAction() == KeyEvent.ACTION_DOWN ? event.getKeyCode() : KeyEvent.KEYCODE_UNKNOWN) {
            case KeyEvent.KEYCODE_PROG_RED:
                toggleFavorite(Color.RED);
                return true;
            case KeyEvent.KEYCODE_PROG_GREEN:
                toggleFavorite(Color.GREEN);
                return true;
            case KeyEvent.KEYCODE_PROG_YELLOW:
                toggleFavorite(Color.YELLOW);
                return true;
            case KeyEvent.KEYCODE_PROG_BLUE:
                toggleFavorite(Color.BLUE);
                return true;
        }
        return super.dispatchKeyEvent(event);
    }
    /**
     * Passes the movie to MovieDetailsActivity as a Gson JSON string in the "movie" extra.
     */
    @Override
    public void onItemClick(View view, int position) {
        Log.i("TAG", "You clicked number " + movieAdapter.getMovie(position) + ", which is at cell position " + position);
        Movie movie = movieAdapter.getMovie(position);
        Intent intent = new Intent(getApplicationContext(), MovieDetailsActivity.class);
        Gson googleJson = new Gson();
        intent.putExtra("movie", googleJson.toJson(movie));
        startActivity(intent);
    }



 /**
  * Finds the index in favoriteMovies of the entry with the same id, so removal works even when the
  * adapter's Movie is a different object from the stored one.
  */
 public int getPositionFavories(Movie movieFavories){
        for (int i = 0 ; i<favoriteMovies.size(); i++){
        if (favoriteMovies.get(i).getId().equals(movieFavories.getId())){
         return i;
        }
        }
        return 0;
 }

    /**
     * Opens a dialog that cannot be dismissed by touching outside it. Its positive button toggles
     * the favorite like toggleFavorite, but without the key color check, and then shows the
     * current list again.
     */
    @Override
    public void onItemLongClick(View view, final int position) {
        AlertDialog alertDialog = new AlertDialog.Builder(MoviesActivity.this, R.style.AppCompatAlertDialogStyle).create();
        alertDialog.setCancelable(false);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setMessage(getString(R.string.favorites));
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getApplicationContext().getString(R.string.favorie), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (ExistVOD(position)) {
                    Toast.makeText(getApplicationContext(), R.string.remove_from_favorites, Toast.LENGTH_SHORT).show();
                    favoriteMovies.remove(getPositionFavories(movieAdapter.getMovie(position)));
                    favoritesDb.deleteMovieFavorite(movieAdapter.getMovie(position));
                } else {
                    Toast.makeText(getApplicationContext(), R.string.add_to_favorites, Toast.LENGTH_SHORT).show();
                    favoriteMovies.add(movieAdapter.getMovie(position));
                    favoritesDb.insertMovieFavorite(movieAdapter.getMovie(position));
                }
                movieAdapter.notifyDataSetChanged();
                movieAdapter.setMovies(displayedMovies == null ? allMovies : displayedMovies);
            }
        });
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Reloads watched ids when the activity comes back into view, such as after the details
     * screen, so the adapter's markers stay current.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (favoritesDb == null) return;
        watchedIds = favoritesDb.getVodIds();
        movieAdapter.setWatchedIds(watchedIds);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }
}
