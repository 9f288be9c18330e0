/*
 * Shows a grid of series for one category and lets the user search it, filter it, mark favorites
 * and send a free-text request to the server. onCreate reads the category id from the intent and
 * picks the source: id "-1" loads favorites from DatabaseHelper, "-2" posts a "series_latest"
 * request, and any other id parses a JSON array cached in SharedPreferences. Every view change
 * goes through the shared lists series, categorySeries and displayedSeries, and adapter.setSeries
 * redraws the grid. Favorites live both in the in-memory favorites list and in the database, and
 * every add or remove updates both. Remote colour keys, a long press and the search view's key
 * listener all route back into these same lists.
 */
package com.zenlafen.iptv.Series;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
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
import com.zenlafen.iptv.Activities.SerieDetailsActivity;
import com.zenlafen.iptv.R;
import com.zenlafen.iptv.adapter.FilmAdapter;
import com.zenlafen.iptv.database.DatabaseHelper;
import com.zenlafen.iptv.util.XorCipher;
import com.zenlafen.iptv.util.AppUtils;
import com.zenlafen.iptv.util.ByteArrayRequest;
import com.zenlafen.iptv.objects.Category;
import com.zenlafen.iptv.objects.RequestObject;
import com.zenlafen.iptv.objects.Serie;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SeriesActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener,FilmAdapter.OnItemClickListener, FilmAdapter.OnItemLongClickListener  {
    RecyclerView recyclerView;
    ImageButton searchButton;
    /**
     * Becomes true once a category or favorites filter has run; searchSeries and the close
     * listener then work on categorySeries instead of the full series list.
     */
    boolean filtered=false;
    FilmAdapter adapter;
    ArrayList<Category> categories = new ArrayList<>();
    ImageButton demandButton;
    /**
     * Full list for the current source; it is replaced wholesale by the cache, the server response
     * or the favorites table.
     */
    ArrayList<Serie> series;
    /**
     * List the adapter is showing right now; favorite toggles re-apply it so the grid keeps its
     * current filter or search after a change.
     */
    ArrayList<Serie> displayedSeries;
    /**
     * Base list for searches while filtered; SetListSerieFavories makes it the same object as
     * favorites, so edits to favorites show up here too.
     */
    ArrayList<Serie> categorySeries;
    /**
     * Same list object handed to FilmAdapter in onCreate, so the adapter sees adds and removes
     * made here without being passed the list again.
     */
    ArrayList<Serie> favorites;
    /**
     * Updated by the query-text focus listener; dispatchKeyEvent reads it because the focus may
     * sit on the inner text field rather than on the SearchView itself.
     */
    private boolean searchFocused;
    String loginCode;


    private RequestQueue requestQueue;

    SearchView searchView;

    /**
     * Intent extra "idCat"; "-1" and "-2" are special values in onCreate, and any other value
     * names a cache key.
     */
    String categoryId;
    ProgressBar progressBar;
    /**
     * Cache store that loadSeriesFromCache reads from, under keys of the form "CAT_<id>_SERIES".
     */
    SharedPreferences cachePrefs;
    SharedPreferences seriesPrefs;
    TextView favoritesIndicator;
    int type;

    private DatabaseHelper favoritesStore;

    /**
     * Parses the cached JSON array for categoryId with Gson, one Serie per element, and makes it
     * both the full and the displayed list.
     */
    private void loadSeriesFromCache() {
        // For categoryId "12" the key is "CAT_12_SERIES"; a missing key gives an empty string,
        // which new JSONArray rejects, so the catch below runs and the lists stay unchanged.
        String cachedJson = cachePrefs.getString("CAT_"+categoryId+"_SERIES","");
        ArrayList<Serie> cachedSeries = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(cachedJson);
            Gson gson = new Gson();
            for(int i=0; i<jsonArray.length(); i++) {
                JSONObject serieObj = jsonArray.getJSONObject(i);
                Serie serie = gson.fromJson(serieObj.toString(), Serie.class);
                cachedSeries.add(serie);
            }
            // The lists are swapped only after every element parsed, so a bad element leaves the
            // previous lists in place.
            series = cachedSeries;
            displayedSeries = cachedSeries;
            adapter.setSeries(cachedSeries);
            recyclerView.scrollToPosition(0);
        } catch (JSONException e) {
            Log.d("Error",e.toString());
        }
        // Runs even after a parse error, so the spinner never stays up.
        recyclerView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }
    /**
     * Adds or removes the focused grid item from favorites when a colour key is pressed; color is
     * the key's colour, compared with the one saved under "favorites" in the KeyConfig
     * preferences.
     */
    private void toggleFavorite(int color){
        SharedPreferences  keyConfig=getSharedPreferences("KeyConfig",Context.MODE_PRIVATE);
        int focused=0;
        try{
            // The item's adapter position comes from the Integer tag on its fav view; with no
            // focused child or no tag the call throws, and the method gives up without changing
            // anything.
            focused=(int)recyclerView.getFocusedChild().findViewById(R.id.fav).getTag();
        }catch (Exception exp){
            Log.e("EXEPTION",exp.toString());
            return;
        }
        // With no saved colour (-1) any colour key works; otherwise only the key matching the
        // saved colour toggles, and other colours do nothing.
        if(keyConfig.getInt("favorites",-1)==-1 || keyConfig.getInt("favorites",-1)==color){
            // Existence is checked first, so the lookup in getPositionFavories below always finds
            // a matching id.
            if(ExistSerie(focused)){
                Toast.makeText(getApplicationContext(), R.string.remove_from_favorites, Toast.LENGTH_SHORT).show();
                favorites.remove(getPositionFavories(adapter.getItem(focused)));
                favoritesStore.deleteSerieFavorite(adapter.getItem(focused));
            }else{
                Toast.makeText(getApplicationContext(),R.string.add_to_favorites,Toast.LENGTH_SHORT).show();
                favorites.add(adapter.getItem(focused));
                favoritesStore.insertSerieFavorite(adapter.getItem(focused));
            }
            // setSeries after the notify redraws the grid with the current displayedSeries, so
            // favorite markers refresh without dropping a search or filter.
            adapter.notifyDataSetChanged();
            adapter.setSeries(displayedSeries);
        }
    }
    /**********************this will show the keyboard when someclick in search view*/


    private void showKeyboard(View view)
    {
        // The system service may be null, so the keyboard request is only made when a manager came
        // back.
        InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm != null)
            imm.showSoftInput(view, 0);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Left at the connection check, onCreate set up no views: keys go on as usual.
        if (searchView == null) return super.dispatchKeyEvent(event);
        // DPAD_CENTER on key-up while search has focus expands the SearchView and opens the soft
        // keyboard, since a remote has no touch to do this; the event is consumed.
        if ((searchFocused||searchView.isFocused()) && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER
                && event.getAction() == KeyEvent.ACTION_UP) {
                searchView.setFocusable(true);
                searchView.setIconified(false);
                showKeyboard(searchView.findFocus());
                return true;
        }

        // A long press of DPAD_UP jumps focus to the search view from anywhere in the grid.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) && event.isLongPress()) {
            searchView.requestFocus();
            return true;
        }else{
            // Only ACTION_DOWN events are mapped to their key code; every other action becomes
            // KEYCODE_UNKNOWN, matches no case and goes to super, so each colour key toggles once
            // per press.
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
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Divides by the system display density: 1920 px at density 2.0 gives 960 dp; the cast
     * truncates any fraction.
     */
    public static int pxToDp(int px) {
        return (int) (px / Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Position of the serie in the favorites list, or 0 if it is not there.
     */
    public int getPositionFavories(Serie serie){
        // Matches by getId() with equals, not by object identity, so a Serie built separately from
        // the database still matches.
        for (int i=0;i<favorites.size();i++){
            if(favorites.get(i).getId().equals(serie.getId())){
                return i;
            }
        }
        return 0;
    }

    /**
     * position is an index into the adapter's current list; returns true when that item's id
     * appears in favorites.
     */
    public boolean ExistSerie(int position){

        if(favorites==null || favorites.size()==0)
            return false;
        for (int i=0;i<favorites.size();i++){
            if(adapter.getItem(position).getId().equals(favorites.get(i).getId())){
                return true;
            }
        }
        return false;
    }

    /**
     * Colours the favorites indicator with the remote key saved under "favorites", falling back to
     * red when none is saved.
     */
    public void GetDefaultKeyRemote(){
        SharedPreferences  config=getSharedPreferences("KeyConfig",Context.MODE_PRIVATE);

        if(config.getInt("favorites",-1)==-1){
            SetColor(favoritesIndicator,Color.RED);
        }else{
            SetColor(favoritesIndicator,config.getInt("favorites",-1));
        }
    }

    /**
     * Sets both the text colour and the tint of the indicator's first compound drawable, so label
     * and icon match.
     */
    public void SetColor(TextView indicator,int color){
        indicator.setTextColor(color);
        tintDrawable(indicator, color);
    }

    private void tintDrawable(TextView indicator, int color){
        Drawable[] drawable =indicator.getCompoundDrawables();
        // Index 0 of getCompoundDrawables is the left drawable; the layout has to give the
        // indicator one, or this line has nothing to tint.
        drawable[0].setTint(color);
    }

    /**
     * Keeps only series whose getCatid() equals the given id exactly, and sets filtered so later
     * searches run inside this subset.
     */
    public void SetListSerieByCathegorie(String categorie){
        filtered=true;
        recyclerView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        categorySeries=new ArrayList<>();
        Serie serie;
        for (int i=0;i<series.size();i++){
            // Series with a null category id are skipped instead of being compared.
            if(series.get(i).getCatid()!=null && series.get(i).getCatid().equals(categorie)){
                serie=series.get(i);
                categorySeries.add(serie);
            }
        }
        // displayedSeries and categorySeries point to the same new list until a search replaces
        // displayedSeries.
        displayedSeries=categorySeries;

        adapter.setSeries(categorySeries);
        recyclerView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        recyclerView.scrollToPosition(0);
    }


    /**
     * Shows the favorites and sets filtered, so searches then run over favorites only.
     */
    public void SetListSerieFavories(){
        filtered=true;
        recyclerView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        // Both fields alias favorites itself, so later add or remove calls on favorites change
        // this view directly.
        categorySeries=favorites;
        displayedSeries=favorites;
        adapter.setSeries(favorites);
        recyclerView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        recyclerView.scrollToPosition(0);
    }

    /**
     * Posts the already encoded request to the URL held Base64-encoded in AppUtils.encodedUrl; the
     * reply body is XOR-decoded with the key from AppUtils.encodedTokenA and parsed as JSON.
     */
    private void sendDemand(final String json){
        ByteArrayRequest demandRequest = new ByteArrayRequest(Request.Method.POST, new String(Base64.decode(AppUtils.encodedUrl,Base64.DEFAULT)),
                new Response.Listener<byte[]>() {

                    @Override
                    public void onResponse(byte[] response) {
                        // The same key that encoded the outgoing payload in the demand dialog
                        // decodes the reply.
                        String key = new String(Base64.decode(AppUtils.encodedTokenA,Base64.DEFAULT));
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(XorCipher.xorToString(response,key));
                            // A "status" of "100" counts as success; any other status shows the
                            // server's "message" text.
                            if(jsonObject.getString("status").equals("100")){
                                Toast.makeText(SeriesActivity.this,"Success", Toast.LENGTH_SHORT).show();
                            }else {
                                Toast.makeText(SeriesActivity.this,"Error : "+jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            Log.d("Error",e.toString());
                        }
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.e("Error: ", error.getMessage());
                    }
                }
        )

        {

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("json", json);

                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "multipart/form-data");
                headers.put("User-Agent", "ACME IPTV Player BetaV2");
                return headers;
            }
        };

        // 30000 ms timeout and zero retries, so a slow server gives one error rather than repeated
        // submissions.
        demandRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(demandRequest);

    }

    /**
     * Case-insensitive substring match: "man" matches "Batman" because "BATMAN".indexOf("MAN") is
     * 3, not -1.
     */
    private void searchSeries(final String query) {
        ArrayList<Serie> results = new ArrayList<Serie>();
        // Searches the full list unless a category or favorites filter is active, in which case
        // only that subset is searched.
        if(!filtered) {
            for (int i = 0; i < series.size(); i++) {
                if(series.get(i).getTitle() == null) continue;
                // Titles are null-checked one line up, because toUpperCase on a null title would
                // throw.
                if(series.get(i).getTitle().toUpperCase().indexOf(query.toUpperCase()) != -1) {
                    results.add(series.get(i));
                }
            }
        } else {
            for (int i = 0; i < categorySeries.size(); i++) {
                if(categorySeries.get(i).getTitle() == null) continue;
                if(categorySeries.get(i).getTitle().toUpperCase().indexOf(query.toUpperCase()) != -1) {
                    results.add(categorySeries.get(i));
                }
            }
        }

        // An empty result still replaces the grid, so the user sees an empty grid together with
        // the toast.
        if(results.size() == 0) {
            Toast.makeText(this, R.string.no_result, Toast.LENGTH_SHORT).show();
        }
        // displayedSeries takes the results so favorite toggles redraw the search results, not the
        // full list.
        displayedSeries = results;
        adapter.setSeries(results);
        recyclerView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        recyclerView.scrollToPosition(0);

    }

    /**
     * Posts the encoded request, XOR-decodes the reply with the encodedTokenA key, and parses it
     * as a JSON array of Serie objects that replaces both series and displayedSeries.
     */
    private void loadSeriesFromServer(final String json) {
        ByteArrayRequest request = new ByteArrayRequest(Request.Method.POST, new String(Base64.decode(AppUtils.encodedUrl,Base64.DEFAULT)),
                new Response.Listener<byte[]>() {

                    @Override
                    public void onResponse(byte[] response) {
                        ArrayList<Serie> result = new ArrayList<>();
                        try {
                            // Decoding happens inside the try, so a reply that does not parse as a
                            // JSON array is logged and the old lists stay.
                            String normalResponse = XorCipher.xorToString(response,new String(Base64.decode(AppUtils.encodedTokenA,Base64.DEFAULT)));
                            JSONArray jsonArray = new JSONArray(normalResponse);
                            Gson gson = new Gson();
                            for(int i=0; i<jsonArray.length(); i++) {
                                JSONObject serieObj = jsonArray.getJSONObject(i);
                                Serie serie = gson.fromJson(serieObj.toString(), Serie.class);
                                result.add(serie);
                            }
                            // Lists change only after the whole array parsed, so a reply that
                            // fails partway changes nothing.
                            series = result;
                            displayedSeries = result;
                            adapter.setSeries(series);
                            recyclerView.scrollToPosition(0);

                        } catch (JSONException e) {
                            Log.d("Error",e.toString());
                        }
                        recyclerView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.e("Error: ", error.getMessage());
                        Toast.makeText(SeriesActivity.this, R.string.error_download_data, Toast.LENGTH_SHORT).show();
                        // Only the spinner is hidden here; the grid keeps whatever visibility it
                        // had.
                        progressBar.setVisibility(View.GONE);
                    }
                }
        )

        {

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("json", json);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "multipart/form-data");
                headers.put("User-Agent", "ACME IPTV Player BetaV2");
                return headers;
            }
        };

        // Same policy as sendDemand: 30 s timeout and no retries.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);


    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_series);
        // setContentView runs first so the layout exists; when the check fails, onCreate stops
        // before any field below is set, which is why dispatchKeyEvent and onDestroy test for
        // null.
        if (!AppUtils.checkVpnAndWarn(this)) {
            return;
        }

        // One queue per activity; onDestroy stops it.
        requestQueue= com.android.volley.toolbox.Volley.newRequestQueue(this);

        cachePrefs= getSharedPreferences("CACHELYNX", Context.MODE_PRIVATE);


        Intent in = getIntent();
        // "type" is read with a default of 0 when absent.
        categoryId = in.getStringExtra("idCat");
        type = in.getIntExtra("type",0);

        /**Initialisation of Database class to read to write to user favourite list*/
        favoritesStore = new DatabaseHelper(this);

        SharedPreferences loginPrefs= getSharedPreferences("LoginType",Context.MODE_PRIVATE);
        loginCode = loginPrefs.getString("code","");
        seriesPrefs = getSharedPreferences("Series",Context.MODE_PRIVATE);
        recyclerView = findViewById(R.id.recycler);
        demandButton = findViewById(R.id.demand);
        favoritesIndicator = findViewById(R.id.favorites_ind);
        progressBar = findViewById(R.id.pBar);

        recyclerView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        // series starts empty, so a search typed before any load finishes finds nothing rather
        // than throwing.
        series = new ArrayList<>();

        /**
         * *
         * Get Favories list from database
         */
        favorites=favoritesStore.getSerieFavorites();
        // The adapter below is built on this empty list; the real data arrives later through
        // setSeries.
        displayedSeries = new ArrayList<>();
        /**initialisation of search button and searchview*/
        searchButton = (ImageButton) findViewById(R.id.ic_search);
        // The search icon swaps itself out for the SearchView; nothing brings the icon back.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchButton.setVisibility(View.GONE);
                searchView.setVisibility(View.VISIBLE);
            }
        });
        // Opens a dialog with a multi-line text field; Send wraps the text in a "demand" request
        // tied to loginCode.
        demandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alert = new AlertDialog.Builder(SeriesActivity.this);
                alert.setTitle(R.string.serie_demand);
                alert.setMessage(R.string.write_your_demand);
                final EditText input = new EditText(getApplicationContext());
                input.setHint(R.string.describe_your_demand);
                input.setMinLines(3);
                alert.setView(input);
                alert.setIcon(R.mipmap.ic_launcher);
                alert.setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        RequestObject requestObject = new RequestObject();
                        // RequestObject builds the JSON payload from the context, the action name,
                        // the login code and the typed text.
                        String payload = requestObject.Demand(getApplicationContext(),"demand",loginCode,input.getText().toString()).getJson();
                        // The payload is XOR-encoded with the encodedTokenA key and Base64-wrapped
                        // before it leaves the device.
                        String toSend = XorCipher.encodeToBase64(payload,new String(Base64.decode(AppUtils.encodedTokenA,Base64.DEFAULT)));
                        sendDemand(toSend);
                        dialog.cancel();
                    }
                });

                alert.setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                alert.show();
            }
        });


        /**
         * one grid column per 170dp of screen width
         */
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Width is measured in dp so the column count does not depend on pixel density.
        int dpWidth = pxToDp(displayMetrics.widthPixels);
        // Integer division: 960 dp gives 960/170 = 5 columns.
        int spanCount=dpWidth/170;

        // Returning false means focus moves never make the layout manager scroll to bring the
        // focused child fully on screen.
        recyclerView.setLayoutManager(new GridLayoutManager(this,spanCount) {
            @Override
            public boolean requestChildRectangleOnScreen(RecyclerView parent, View child, Rect rect, boolean immediate) {
                return false;
            }
        });
        // The adapter gets the favorites list so it can mark favorite items; it is the same object
        // that toggles change.
        adapter = new FilmAdapter(this,displayedSeries,favorites);
        adapter.setOnItemClickListener(this);
        adapter.setOnItemLongClickListener(this);
        recyclerView.setAdapter(adapter);
        searchView = (SearchView)findViewById(R.id.search);
        // Focus changes of the query field are mirrored into searchFocused for the key handlers.
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                searchFocused = hasFocus;
            }
        });
        // The inner text field gets its own key listener because DPAD_CENTER there must open the
        // keyboard; returning false passes every other key through.
        searchView.findViewById(R.id.search_src_text).setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER) && (event.getAction() == KeyEvent.ACTION_UP) && searchFocused) {
                    showKeyboard(searchView.findFocus());
                    return true;
                }
                return false;
            }
        });
        // Clearing focus at start keeps the initial remote focus off the search field.
        searchView.clearFocus();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Clearing the text restores the whole series list, not categorySeries, even while
                // filtered.
                if(newText.equals("")) {
                    displayedSeries = series;
                    adapter.setSeries(displayedSeries);
                    recyclerView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    recyclerView.scrollToPosition(0);
                } else {
                    searchSeries(newText);
                }
                return false;
            }
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchSeries(query);
                return false;
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing the search restores whichever base list was active: the filtered subset
                // or the full list.
                displayedSeries = filtered ? categorySeries : series;
                adapter.setSeries(displayedSeries);
                recyclerView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                recyclerView.scrollToPosition(0);
                return false;
            }
        });

        GetDefaultKeyRemote();

        // "-1" shows favorites from the database with no network call; "-2" asks the server for
        // the latest series; any other id reads the cache.
        if(categoryId.equals("-1")) {
            series = favoritesStore.getSerieFavorites();
            displayedSeries = series;
            adapter.setSeries(series);
            recyclerView.scrollToPosition(0);
            recyclerView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        } else if(categoryId.equals("-2")) {
            // The "series_latest" request is encoded the same way as a demand before posting.
            RequestObject requestObject = new RequestObject(SeriesActivity.this,"series_latest",loginCode);
            String json = XorCipher.encodeToBase64(requestObject.getJson(),new String(Base64.decode(AppUtils.encodedTokenA,Base64.DEFAULT)));
            loadSeriesFromServer(json);
        }
        else {
            // The cached path toggles the grid and spinner itself, since no request is pending.
            loadSeriesFromCache();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }




    /**
     * Opens the details screen for the tapped item, passing it as a Gson JSON string in the
     * "serie" extra.
     */
    @Override
    public void onItemClick(View view, int position) {
        Serie serie = adapter.getItem(position);
        Intent intent = new Intent(getApplicationContext(), SerieDetailsActivity.class);
        intent.putExtra("serie", new Gson().toJson(serie));
        startActivity(intent);
    }

    /**
     * Long press offers a favorite toggle for the item at position, with the same add or remove
     * logic as the colour keys but with no colour check.
     */
    @Override
    public void onItemLongClick(View view, final int position) {
        /**SHOW ADD/REMOVE DIALOG*/


        AlertDialog listDialog = new AlertDialog.Builder(this,R.style.AppCompatAlertDialogStyle).create();
        // Not cancelable, so the dialog only closes through one of its two buttons.
        listDialog.setCancelable(false);

        listDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        listDialog .setMessage(getString(R.string.favorites));

        listDialog .setButton(DialogInterface.BUTTON_POSITIVE, getApplicationContext().getString(R.string.favorie), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // ExistSerie runs before any change, so getPositionFavories finds a real index
                // when the item is removed.
                if(ExistSerie(position)){
                    /**if the serie exists in favories then remove it*/
                    Toast.makeText(getApplicationContext(), R.string.remove_from_favorites, Toast.LENGTH_SHORT).show();
                    favorites.remove(getPositionFavories(adapter.getItem(position)));
                    favoritesStore.deleteSerieFavorite(adapter.getItem(position));
                }else{
                    Toast.makeText(getApplicationContext(),R.string.add_to_favorites,Toast.LENGTH_SHORT).show();
                    favorites.add(adapter.getItem(position));
                    favoritesStore.insertSerieFavorite(adapter.getItem(position));
                }
                // Redraws with displayedSeries so the current filter or search survives the
                // change.
                adapter.notifyDataSetChanged();
                adapter.setSeries(displayedSeries);
            }
        });
        listDialog .setButton(DialogInterface.BUTTON_NEGATIVE,getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        listDialog .show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // requestQueue stays null when onCreate returned at the connection check, so it is only
        // stopped when it was created.
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }
}
