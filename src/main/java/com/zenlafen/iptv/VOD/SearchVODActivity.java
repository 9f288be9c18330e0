/*
 * Lists the movies cached for every video-on-demand sub-category in a grid and narrows that list
 * with a case-insensitive title search. onCreate wires the search view and builds a grid whose
 * column count comes from the screen width, then calls loadCategories, which parses the cached
 * categories and hands off to loadMovies to fill the adapter. The fields movies, filteredMovies
 * and favoriteMovies are shared by the search listeners, the key handling and the favourite
 * toggles. Favourite changes are written both to the in-memory list and to the database helper.
 * Colored remote keys and a long-click dialog both toggle the favourite state of a grid position.
 */
package com.zenlafen.iptv.VOD;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.zenlafen.iptv.Activities.MovieDetailsActivity;
import com.zenlafen.iptv.R;
import com.zenlafen.iptv.adapter.MovieAdapter;
import com.zenlafen.iptv.database.DatabaseHelper;
import com.zenlafen.iptv.objects.Category;
import com.zenlafen.iptv.objects.Movie;
import com.zenlafen.iptv.objects.SubCategory;
import com.zenlafen.iptv.util.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class SearchVODActivity extends AppCompatActivity {
    MovieAdapter adapter;
    ArrayList<Movie> movies;
    /**
     * Stays null until a search, a cleared query or a close sets it; the favourite toggles then
     * fall back to movies so the grid keeps showing the current view.
     */
    ArrayList<Movie> filteredMovies;
    /**
     * The same list object is handed to the adapter constructor in onCreate, and the toggles add
     * to it and remove from it in place.
     */
    ArrayList<Movie> favoriteMovies;
    ArrayList<Category> categories;
    SharedPreferences moviesPrefs;
    String loginCode;
    ProgressBar progressBar;
    RecyclerView recyclerView;
    SearchView searchView;
    DatabaseHelper favoritesDb;
    ArrayList<String> watchedIds;
    TextView favoritesIndicator;
    String moviesJson;
    /**
     * Kept in step with the search text's focus by the listener set in onCreate; dispatchKeyEvent
     * and the text field's key listener read it to tell search mode from grid navigation.
     */
    Boolean searchFocused = false;
    SharedPreferences cachePrefs;
    /**
     * Runs only from loadCategories after categories has been filled. For a category whose
     * sub-categories have ids 4 and 9, it reads CAT_4_VOD and then CAT_9_VOD and appends their
     * movies in that order.
     */
    private void loadMovies() {
        ArrayList<Movie> allMovies = new ArrayList<>();
        for(int i=0;i<categories.size();i++) for (SubCategory sub : categories.get(i).getSub_cats()) {
            // Each sub-category's movies are cached as a JSON array under "CAT_<sub_id>_VOD"; a missing
            // key yields "" and a JSONException, which skips that sub-category.
            String catMoviesJson = cachePrefs.getString("CAT_"+sub.getSub_id()+"_VOD","");
            try {
                JSONArray jsonArray = new JSONArray(catMoviesJson);

                Gson gson = new Gson();
                Log.e("SIZE",""+jsonArray.length());
                for (int j = 0; j < jsonArray.length(); j++) {
                    allMovies.add(gson.fromJson(jsonArray.getJSONObject(j).toString(), Movie.class));
                }
            }catch (JSONException e) {

                Log.d("Error",e.toString());

            }

        }
        // Movies appear in category and sub-category order, then in each sub-category's cached order.
        this.movies = allMovies;
        // Showing the grid and hiding the progress bar here ends the loading state that onCreate
        // began.
        adapter.setMovies(allMovies);
        recyclerView.scrollToPosition(0);
        recyclerView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);

    }
    /**
     * Toggles the favourite for the grid cell that holds focus, and only when the pressed color
     * key is allowed. For example, with favorites stored as Color.GREEN, the red key does nothing
     * and the green key toggles; with no stored value, any of the four color keys toggles.
     */
    private void toggleFavorite(int color) {

        SharedPreferences preferences = getSharedPreferences("KeyConfig", MODE_PRIVATE);
        int position = 0;
        try {
             // The position comes from the tag on the focused cell's fav view; a missing focused
             // child or tag throws, is logged, and no favourite is toggled.
             position =(Integer) recyclerView.getFocusedChild().findViewById(R.id.fav).getTag();

        }
        catch (Exception e){
            Log.e("EXEPTION",e.toString());
            return;
        }
        // Acts only when no favorites key is set in KeyConfig (-1) or when color matches the
        // configured color, so a single color key owns the favorite toggle.
        if(preferences.getInt("favorites",-1)==-1||preferences.getInt("favorites",-1)==color) {
            // ExistVOD is checked first so that getPositionFavories, which returns 0 when it finds
            // no match, is only used for a movie known to be in the list.
            if (ExistVOD(position)) {
                Toast.makeText(getApplicationContext(), R.string.remove_from_favorites, Toast.LENGTH_SHORT).show();
                favoriteMovies.remove(getPositionFavories(adapter.getMovie(position)));
                favoritesDb.deleteMovieFavorite(adapter.getMovie(position));
            } else {
                Toast.makeText(getApplicationContext(), R.string.add_to_favorites, Toast.LENGTH_SHORT).show();
                favoriteMovies.add(adapter.getMovie(position));
                favoritesDb.insertMovieFavorite(adapter.getMovie(position));

            }
            // setMovies is called again with the list now on screen, the filtered one after a
            // search, so the grid keeps its current contents with the new favourite state.
            adapter.notifyDataSetChanged();
            adapter.setMovies(filteredMovies == null ? movies : filteredMovies);
        }
    }
    private void showKeyboard(View view){
        InputMethodManager imm = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, 0);
        }
    }

    // Tints the left compound drawable
    private void tintDrawable(TextView tv, int color) {
        // Requires the view to have a left drawable, because getCompoundDrawables gives null
        // entries for sides with none.
        tv.getCompoundDrawables()[0].setTint(color);
    }

    /**
     * Matches when the upper-cased query occurs anywhere in the upper-cased title. For example,
     * "man" finds "Batman" because "BATMAN".indexOf("MAN") is 3. Movies with no title are skipped.
     */
    private void filterMovies(String movieName) {
        ArrayList<Movie> filtered = new ArrayList<>();
        for (int i = 0; i < movies.size(); i++) {
            if (movies.get(i).getTitle()!=null){
                if(movies.get(i).getTitle().toUpperCase().indexOf(movieName.toUpperCase()) != -1) {
                    filtered.add(movies.get(i));
                }
            }

        }
        // An empty result still replaces the grid contents, so the user sees an empty grid
        // together with the no-result toast.
        if (filtered.size() == 0) {
            Toast.makeText(this, R.string.no_result, Toast.LENGTH_SHORT).show();
        }
        filteredMovies = filtered;
        adapter.setMovies(filtered);

        recyclerView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        recyclerView.scrollToPosition(0);
    }

    /**
     * Reads the category list cached under CAT_VOD. Each category's sub-categories then tell
     * loadMovies which per-sub-category keys to read.
     */
    private void loadCategories() {
        String catJson = cachePrefs.getString("CAT_VOD","");
        categories = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(catJson);
            for (int i = 0; i < jsonArray.length(); i++) {
                Gson gson = new Gson();
                categories.add(gson.fromJson(jsonArray.getJSONObject(i).toString(), Category.class));
            }

            // Movies load only after every category parsed; if CAT_VOD is missing or malformed,
            // loadMovies never runs: the progress bar is hidden and the download toast shown.
            loadMovies();
        }catch (JSONException e) {
            Log.e("Error",e.toString());
            Toast.makeText(this, R.string.click_download, Toast.LENGTH_SHORT).show();
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Compares by id rather than by object, because favourites loaded from the database and movies
     * parsed from the cache are separate instances. The position refers to the list the adapter
     * currently holds.
     */
    public boolean ExistVOD(int position)
    {
        if(favoriteMovies!=null&&favoriteMovies.size()!=0) {
            for (int i = 0; i < favoriteMovies.size(); i++) {
                if (adapter.getMovie(position).getId().equals(favoriteMovies.get(i).getId()))
                    return true;
            }
        }
        return false;
    }
    /**
     * Colors the favorites indicator with the configured key color, or red when none is stored, so
     * the user can see which remote key toggles favourites.
     */
    public void GetDefaultKeyRemote(){
        SharedPreferences preferences = getSharedPreferences("KeyConfig", MODE_PRIVATE);
        if(preferences.getInt("favorites",-1)==-1){
            SetColor(favoritesIndicator, Color.RED);
        }
        else SetColor(favoritesIndicator, preferences.getInt("favorites",-1));

    }

    public void SetColor(TextView textView,int color)
    {
        textView.setTextColor(color);
        tintDrawable(textView,color);
    }
    /**
     * Handles keys in order. A center-button release while the search has focus opens the search
     * and its keyboard. A long press of up jumps to the search box. Color keys toggle the focused
     * favourite. Everything else goes to the default dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Left at the connection check, onCreate set up no views: keys go on as usual.
        if (searchView == null) return super.dispatchKeyEvent(event);
        if (searchFocused||searchView.isFocused()){
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER&&event.getAction() == KeyEvent.ACTION_UP){
                searchView.setFocusable(true);
                searchView.setIconified(false);
                showKeyboard(searchView.findFocus());
                return true;
            }
        }
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP)
        {
            if (event.isLongPress()){
                searchView.requestFocus();
                return true;
            }
        }
        // Only ACTION_DOWN events are mapped to their key code; other actions become
        // KEYCODE_UNKNOWN and fall to the default branch. This way a color key toggles once per
        // press rather than again on release.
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

            default:
                return super.dispatchKeyEvent(event);
        }

    }
    /**
     * Returns the index of the favourite with the same id as the movie. It returns 0 when there is
     * no match, so callers first confirm membership with ExistVOD.
     */
    public int getPositionFavories(Movie movie)
    {
        for (int i = 0; i < favoriteMovies.size(); i++) {
            if (favoriteMovies.get(i).getId().equals(movie.getId()))
                return i ;
        }
        return 0;

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // When this check fails, nothing below runs and searchView stays null, which
        // dispatchKeyEvent tests for.
        if (!AppUtils.checkVpnAndWarn(this)) return;
         // A permit-all thread policy lets disk and network work run on the main thread without
         // StrictMode penalties.
         StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        cachePrefs = getSharedPreferences("CACHELYNX",MODE_PRIVATE);
        loginCode = getSharedPreferences("LoginType", MODE_PRIVATE).getString("code", "");
        favoritesDb = new DatabaseHelper(getApplicationContext());
        moviesPrefs = getSharedPreferences("Movies", MODE_PRIVATE);
        moviesJson = moviesPrefs.getString("movies", "");
        searchView = findViewById(R.id.search);
        favoritesIndicator = findViewById(R.id.favorites_ind);

        // Both lists are read before the adapter is built, because they are passed into its
        // constructor.
        watchedIds = favoritesDb.getVodIds();
        favoriteMovies = favoritesDb.getMovieFavorites();

        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                searchFocused = hasFocus;
            }
        });

        searchView.clearFocus();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                filterMovies(s);

                // Clearing focus fires the focus listener above, which sets searchFocused to false
                // so the center key goes back to acting on the grid.
                searchView.clearFocus();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // An empty query restores the full list. filteredMovies then refers to the same
                // list object as movies.
                if (s.equals("") || s == null){
                    filteredMovies = movies;
                    adapter.setMovies(filteredMovies);
                    recyclerView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    recyclerView.scrollToPosition(0);
                }
                else {
                    filterMovies(s);
                }

                return false;
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                filteredMovies = movies;
                filteredMovies = movies;
                adapter.setMovies(filteredMovies);
                recyclerView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                recyclerView.scrollToPosition(0);
                return false;
            }
        });
        // search_src_text is the text field inside the AndroidX SearchView. A center-button
        // release there reopens the soft keyboard while the search is focused.
        searchView.findViewById(R.id.search_src_text).setOnKeyListener( new View.OnKeyListener(){
            @Override
            public boolean onKey(View v, int keyCode, android.view.KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER&&event.getAction() == android.view.KeyEvent.ACTION_UP){
                    if(searchFocused) {
                        showKeyboard(searchView.findFocus());
                        return true;
                    }
                }
                return false;
            }
        });

        recyclerView = findViewById(R.id.recycler);
        progressBar = findViewById(R.id.pBar);
        // The grid stays hidden behind the progress bar until loadMovies, a search, or the error
        // path in loadCategories changes the visibility.
        recyclerView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        DisplayMetrics display= new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(display);
        // Each column takes 170 dp, and the integer division drops the remainder. For example, a
        // screen 960 dp wide gives 960 / 170 = 5 columns.
        int columnsDp=170;
        int width=display.widthPixels;
        int widthDp = AppUtils.pxToDp(width);
        int columns =widthDp/columnsDp;
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(this,columns){
            @Override
            public boolean requestChildRectangleOnScreen(RecyclerView parent, View child, Rect rect, boolean immediate) {
                // Prevent the recycler view from attempting to scroll to focused item
                return false;
            }
        };
        recyclerView.setLayoutManager(layoutManager);

        // Starts empty, so a search made before loading finishes filters an empty list instead of
        // null.
        movies = new ArrayList<>();
        adapter = new MovieAdapter(this, movies, watchedIds, favoriteMovies);
        adapter.setOnItemClickListener(new MovieAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                Log.i("TAG", "You clicked number " + adapter.getMovie(position) + ", which is at cell position " + position);
                Movie movie = adapter.getMovie(position);
                Intent intent = new Intent(getApplicationContext(), MovieDetailsActivity.class);
                // The movie is passed to the details screen as a Gson JSON string under the extra
                // key "movie".
                intent.putExtra("movie", new Gson().toJson(movie));
                startActivity(intent);

            }
        });
        adapter.setOnItemLongClickListener(new MovieAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, final int position) {
                // Offers the same toggle as the color keys, but it uses the long-clicked position
                // instead of the focused cell and skips the KeyConfig color check.
                final AlertDialog dialog = new AlertDialog.Builder(SearchVODActivity.this, R.style.AppCompatAlertDialogStyle).create();
                dialog.setCancelable(false);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setMessage(getString(R.string.favorites));
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, getApplicationContext().getString(R.string.favorie), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        d.dismiss();
                        if (ExistVOD(position)) {
                            Toast.makeText(getApplicationContext(), R.string.remove_from_favorites, Toast.LENGTH_SHORT).show();
                            // As in toggleFavorite, removal by index relies on ExistVOD having
                            // found the movie, so getPositionFavories cannot fall back to index 0.
                            favoriteMovies.remove(getPositionFavories(adapter.getMovie(position)));
                            favoritesDb.deleteMovieFavorite(adapter.getMovie(position));
                        } else {
                            Toast.makeText(getApplicationContext(), R.string.add_to_favorites, Toast.LENGTH_SHORT).show();
                            favoriteMovies.add(adapter.getMovie(position));
                            favoritesDb.insertMovieFavorite(adapter.getMovie(position));

                        }
                        adapter.notifyDataSetChanged();
                        adapter.setMovies(filteredMovies == null ? movies : filteredMovies);
                    }
                });
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        d.dismiss();
                    }
                });
                dialog.show();
            }
        });
        recyclerView.setAdapter(adapter);
        ArrayAdapter<CharSequence> filterAdapter= ArrayAdapter.createFromResource(this,
                R.array.travelreasons, R.layout.color_spinner_layout);
        // The indicator color is set from KeyConfig each time the screen is created, before any
        // data is loaded.
        GetDefaultKeyRemote();
        filterAdapter.setDropDownViewResource(R.layout.spinner_dropdown_layout);
        // Called last because loadMovies and the error path use the adapter, the recycler view and
        // the progress bar, which are all set up above. The parsing runs synchronously on the main
        // thread.
        loadCategories();
    }
}
