/*
 * Builds a searchable grid of every series held in cached JSON and lets the user mark favorites.
 * onCreate wires the views, the adapter and the listeners first. loadCategories then parses the
 * category list and calls loadSeries, which reads one cached array per sub-category and hands the
 * combined list to the adapter. allSeries keeps the full list and filteredSeries the one on
 * screen: search replaces filteredSeries with title matches, and clearing or closing search points
 * it back at allSeries. Favorites change through a colour remote key or a long-press dialog, which
 * update both the in-memory list and the database before the grid is refreshed.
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
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.zenlafen.iptv.Activities.SerieDetailsActivity;
import com.zenlafen.iptv.R;
import com.zenlafen.iptv.database.DatabaseHelper;
import com.zenlafen.iptv.adapter.FilmAdapter;
import com.zenlafen.iptv.util.AppUtils;
import com.zenlafen.iptv.objects.Category;
import com.zenlafen.iptv.objects.Serie;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class SearchSeriesActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    FilmAdapter seriesAdapter;
    SharedPreferences cachePrefs, seriesPrefs;
    String loginCode;
    /**
     * allSeries is the full catalogue and filteredSeries the list the grid shows, often as the
     * same instance. favoriteSeries comes from the database and is the same list handed to
     * FilmAdapter.
     */
    ArrayList<Serie> allSeries, favoriteSeries, filteredSeries;
    private DatabaseHelper favoritesManager;
    SearchView searchView;
    ArrayList<Category> categories = new ArrayList<>();
    TextView favoritesIndicator;
    ProgressBar progressBar;
    /**
     * Holds whether the search text field has focus, as set by the query text focus listener in
     * onCreate.
     */
    private boolean searchFocused;


    /**
     * If CAT_SERIES fails to parse, loadSeries never runs: the error toast shows and the progress
     * bar hides.
     */
    private void loadCategories() {
        String response = cachePrefs.getString("CAT_SERIES", "");
        categories = new ArrayList<>();
        JSONArray categoriesArray;
        try {
            categoriesArray = new JSONArray(response);
            for (int i = 0; i < categoriesArray.length(); i++) {
                Gson jsonParser = new Gson();
                // loadSeries later walks each Category's sub_cats list to build its cache keys.
                categories.add(jsonParser.fromJson(categoriesArray.getJSONObject(i).toString(), Category.class));
            }
            loadSeries();

        } catch (JSONException e) {
            Log.e("Error", e.toString());
            Toast.makeText(this, R.string.error_download_data, Toast.LENGTH_SHORT).show();
            progressBar.setVisibility(View.GONE);
        }

    }

    private void loadSeries() {
        ArrayList<Serie> series = new ArrayList<>();
        JSONArray seriesArray;
        // Series are appended in category order, then sub-category order, then array order. A
        // series listed under two sub-categories appears twice, since nothing removes duplicates.
        for (int i = 0; i < categories.size(); i++) for (int k = 0; k < categories.get(i).getSub_cats().size(); k++) {
            // For sub-category id 41 the key is "CAT_41_SERIES". A bad or missing entry stops only
            // that sub-category, and items parsed before the error are kept.
            String response = cachePrefs.getString(("CAT_" + categories.get(i).getSub_cats().get(k).getSub_id() + "_SERIES"), "");
            try {
                seriesArray = new JSONArray(response);
                Gson jsonParser = new Gson();
                for (int j = 0; j < seriesArray.length(); j++) {
                    series.add(jsonParser.fromJson(seriesArray.getJSONObject(j).toString(), Serie.class));
                }
            } catch (JSONException e1) {
                Log.d("Error", e1.toString());

            }
        }
        // allSeries, filteredSeries and the adapter get the same list instance here.
        allSeries = series;
        filteredSeries = series;
        // The adapter gets the list only after every sub-category is read. The grid is then
        // scrolled to the top and shown in place of the progress bar.
        seriesAdapter.setSeries(series);
        recyclerView.scrollToPosition(0);
        recyclerView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);

    }

    /**
     * Divides by the system display density, and the cast truncates. For example, 1920 px at
     * density 2.0 gives 960 dp.
     */
    public static int pxToDp(int px) {
        return (int) (px / Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * position indexes the list the grid shows. Matching is by id.
     */
    public boolean ExistSerie(int position) {
        // A null or empty favorites list gives false at once. Otherwise every favorite is scanned,
        // so the cost grows with the list's size.
        if (favoriteSeries != null && favoriteSeries.size() != 0) {
            for (int i = 0; i < favoriteSeries.size(); i++) {
                if (seriesAdapter.getItem(position).getId().equals(favoriteSeries.get(i).getId()))
                    return true;
            }
        }
        return false;
    }

    /**
     * The KeyConfig entry "favorites" holds the colour that toggleFavorite compares against, with
     * -1 meaning none is set. The indicator shows that colour, or red when none is set.
     */
    public void GetDefaultKeyRemote() {
        SharedPreferences prefs = getSharedPreferences("KeyConfig", MODE_PRIVATE);
        //initistate
        if (prefs.getInt("favorites", -1) == -1) {
            SetColor(favoritesIndicator, Color.RED);
        } else {
            SetColor(favoritesIndicator, prefs.getInt("favorites", -1));
        }
    }

    /**
     * The text and its left drawable get the same colour.
     */
    public void SetColor(TextView tx, int color) {
        tx.setTextColor(color);
        tintDrawable(tx, color);
    }

    /**
     * Acts only when the pressed colour matches the configured one, or when none is configured. If
     * there is no focused child or no tag, the exception is logged and nothing is toggled.
     */
    private void toggleFavorite(int color) {
        SharedPreferences prefs = getSharedPreferences("KeyConfig", MODE_PRIVATE);
        int position = 0;
        try {
            // The tag on the fav view inside the focused grid cell is read as the position in the
            // shown list.
            position = (Integer) recyclerView.getFocusedChild().findViewById(R.id.fav).getTag();
        } catch (Exception e) {
            Log.e("EXEPTION", e.toString());
            return;
        }
        // With no colour configured, any of the four colour keys toggles.
        if (prefs.getInt("favorites", -1) == -1 || prefs.getInt("favorites", -1) == color) {

            if (ExistSerie(position)) {
                Toast.makeText(getApplicationContext(), R.string.remove_from_favorites, Toast.LENGTH_SHORT).show();
                // The favorite is removed from the list at the index whose id matches, and then
                // its database row is deleted, so the two stay in step.
                favoriteSeries.remove(getPositionFavories(seriesAdapter.getItem(position)));
                favoritesManager.deleteSerieFavorite(seriesAdapter.getItem(position));
            } else {
                Toast.makeText(getApplicationContext(), R.string.add_to_favorites, Toast.LENGTH_SHORT).show();
                // New favorites are appended to the list and inserted into the database.
                favoriteSeries.add(seriesAdapter.getItem(position));
                favoritesManager.insertSerieFavorite(seriesAdapter.getItem(position));
            }
            // The grid keeps the list it shows, so an active search filter stays.
            seriesAdapter.notifyDataSetChanged();
            seriesAdapter.setSeries(filteredSeries);
        }
    }

    private void showSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, 0);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        // Left at the connection check, onCreate set up no views: keys go on as usual.
        if (searchView == null) return super.dispatchKeyEvent(keyEvent);
        // Centre on the search box expands it and opens the keyboard. Returning true keeps the
        // press from reaching the grid.
        if ((searchFocused || searchView.isFocused()) && keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER && keyEvent.getAction() == KeyEvent.ACTION_UP) {
            searchView.setFocusable(true);
            searchView.setIconified(false);
            showSoftKeyboard(searchView.findFocus());
            return true;
        } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP && keyEvent.isLongPress()) {
            searchView.requestFocus();
            return true;
        } else {
            // A colour key toggles on its press only, not again on its release.
            switch (keyEvent.getAction() == KeyEvent.ACTION_DOWN ? keyEvent.getKeyCode() : KeyEvent.KEYCODE_UNKNOWN) {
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
            // Other keys, and all key releases, fall through to normal handling, which moves focus
            // around the grid.
            return super.dispatchKeyEvent(keyEvent);

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        if (!AppUtils.checkVpnAndWarn(this)) return;

        cachePrefs = getSharedPreferences("CACHELYNX", MODE_PRIVATE);
        favoritesManager = new DatabaseHelper(this);
        loginCode = getSharedPreferences("LoginType", MODE_PRIVATE).getString("code", "");
        seriesPrefs = getSharedPreferences("Series", MODE_PRIVATE);
        recyclerView = findViewById(R.id.recycler);
        favoritesIndicator = findViewById(R.id.favorites_ind);
        progressBar = findViewById(R.id.pBar);
        recyclerView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        allSeries = new ArrayList<>();
        favoriteSeries = favoritesManager.getSerieFavorites();
        filteredSeries = new ArrayList<>();
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        final int dpWidth = pxToDp(metrics.widthPixels);
        // Columns are whole 170 dp slots, so a 960 dp wide screen gives 960 / 170 = 5 columns.
        int nbr = dpWidth / 170;
        recyclerView.setLayoutManager(new GridLayoutManager(this, nbr) {

            // Returning false without calling super skips the scroll RecyclerView would make to
            // bring a child's rectangle fully on screen, such as when a cell takes focus.
            public boolean requestChildRectangleOnScreen(RecyclerView parent, View child, Rect rect, boolean immediate) {
                return false;
            }
        });
        // The adapter starts on the empty filteredSeries, and loadSeries fills it later through
        // setSeries.
        seriesAdapter = new FilmAdapter(this, filteredSeries, favoriteSeries);
        seriesAdapter.setOnItemClickListener(new FilmAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position indexes the shown list, so a click in filtered results opens that same
                // series. The Serie is passed as a Gson JSON string under "serie".
                Serie serie = seriesAdapter.getItem(position);
                Intent intent = new Intent(getApplicationContext(), SerieDetailsActivity.class);
                intent.putExtra("serie", new Gson().toJson(serie));
                startActivity(intent);
            }
        });
        seriesAdapter.setOnItemLongClickListener(new FilmAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, final int position) {
                // Back and outside touches do not close the dialog, only its two buttons. The
                // positive button runs the same toggle as toggleFavorite, without the colour
                // check.
                AlertDialog alertDialog = new AlertDialog.Builder(SearchSeriesActivity.this, R.style.AppCompatAlertDialogStyle).create();
                alertDialog.setCancelable(false);
                alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                alertDialog.setMessage(getString(R.string.favorites));
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getApplicationContext().getString(R.string.favorie), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (ExistSerie(position)) {
                            Toast.makeText(getApplicationContext(), R.string.remove_from_favorites, Toast.LENGTH_SHORT).show();
                            favoriteSeries.remove(getPositionFavories(seriesAdapter.getItem(position)));
                            favoritesManager.deleteSerieFavorite(seriesAdapter.getItem(position));
                        } else {
                            Toast.makeText(getApplicationContext(), R.string.add_to_favorites, Toast.LENGTH_SHORT).show();
                            favoriteSeries.add(seriesAdapter.getItem(position));
                            favoritesManager.insertSerieFavorite(seriesAdapter.getItem(position));
                        }
                        seriesAdapter.notifyDataSetChanged();
                        seriesAdapter.setSeries(filteredSeries);

                    }

                });
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertDialog.show();

            }
        });
        recyclerView.setAdapter(seriesAdapter);
        searchView = findViewById(R.id.search);
        // Only the text field's focus changes reach this listener. dispatchKeyEvent reads
        // searchFocused to decide whether centre opens the keyboard.
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                searchFocused = hasFocus;
            }
        });
        // Once the inner text field has focus it gets keys directly, so centre is handled here as
        // well.
        searchView.findViewById(R.id.search_src_text).setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER && event.getAction() == KeyEvent.ACTION_UP && searchFocused) {
                    showSoftKeyboard(searchView.findFocus());
                    return true;
                } else {
                    return false;
                }
            }
        });
        // Focus is cleared so the screen does not open with the search box focused.
        searchView.clearFocus();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // Returning false from both callbacks leaves the SearchView's own handling in place.
            public boolean onQueryTextSubmit(String s) {
                filterSeries(s);
                return false;
            }

            public boolean onQueryTextChange(String newText) {
                // Empty text restores the full list by pointing filteredSeries back at the
                // allSeries instance, with no filtering.
                if (newText.equals("")) {
                    filteredSeries = allSeries;
                    seriesAdapter.setSeries(filteredSeries);
                    recyclerView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    recyclerView.scrollToPosition(0);
                } else {
                    filterSeries(newText);
                }
                return false;
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            // Closing the search resets to the full list, just as empty text does.
            public boolean onClose() {
                filteredSeries = allSeries;
                seriesAdapter.setSeries(filteredSeries);
                recyclerView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                recyclerView.scrollToPosition(0);
                return false;
            }
        });
        // The indicator colour is set before the data load, which may stop early on a parse error.
        GetDefaultKeyRemote();
        loadCategories();

    }

    private void filterSeries(String query) {
        ArrayList<Serie> filtered = new ArrayList<>();
        // Each call filters allSeries rather than the last result, so deleting characters widens
        // the matches again. Matching is a case-insensitive substring test: "lost" matches "The
        // Lost Room" because "THE LOST ROOM".indexOf("LOST") is 4. Series with a null title never
        // match.
        for (int i = 0; i < allSeries.size(); i++) {
            if (allSeries.get(i).getTitle() != null && allSeries.get(i).getTitle().toUpperCase().indexOf(query.toUpperCase()) != -1) {
                filtered.add(allSeries.get(i));
            }
        }
        // No match still swaps in the empty list, so the grid clears and a toast explains why.
        if (filtered.size() == 0)
            Toast.makeText(this, R.string.no_result, Toast.LENGTH_SHORT).show();
        filteredSeries = filtered;

        seriesAdapter.setSeries(filtered);
        recyclerView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        recyclerView.scrollToPosition(0);
    }

    private void tintDrawable(TextView textView, int color) {
        Drawable[] compoundDrawables = textView.getCompoundDrawables();
        // getCompoundDrawables returns left, top, right and bottom, and only the left one, at
        // index 0, is tinted.
        compoundDrawables[0].setTint(color);

    }

    /**
     * Matching is by id, so a different Serie object for the same series is still found. Both
     * callers reach this only after ExistSerie found a match, so the loop returns a real index
     * rather than the fallback 0.
     */
    public int getPositionFavories(Serie serie) {
        for (int i = 0; i < favoriteSeries.size(); i++) {
            if (favoriteSeries.get(i).getId().equals(serie.getId())) {
                return i;
            }
        }
        return 0;
    }
}
