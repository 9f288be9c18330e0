/*
 * Lists the items of one Quran or learning category in a grid, with search and favourites worked
 * from a TV remote. The "type" extra picks the database tables, the request action and the icon.
 * An "idCat" of "0" shows the locally saved favourites; any other id fetches the list from the
 * server through sendRequest. allItems holds the full list, displayedItems what the grid last
 * showed, and favoriteItems the saved favourites, which toggleFavorite and the long-click dialog
 * keep in step with DatabaseHelper. Selecting an item opens VLCPlayer with that item as JSON.
 */
package com.zenlafen.iptv.LearnQuran;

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
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.zenlafen.iptv.Activities.VLCPlayer;
import com.zenlafen.iptv.R;
import com.zenlafen.iptv.adapter.LearnQuranAdapter;
import com.zenlafen.iptv.database.DatabaseHelper;
import com.zenlafen.iptv.util.XorCipher;
import com.zenlafen.iptv.util.AppUtils;
import com.zenlafen.iptv.util.ByteArrayRequest;
import com.zenlafen.iptv.objects.LearnQuran;
import com.zenlafen.iptv.objects.RequestObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityLearnQuran extends AppCompatActivity implements LearnQuranAdapter.OnItemClickListener, LearnQuranAdapter.OnItemLongClickListener {


    RecyclerView recyclerView;
    ImageButton searchButton;
    SearchView searchView;
    LearnQuranAdapter adapter;
    ProgressBar progressBar;
    /**
     * Mirrors focus on the SearchView's query field; its focus listener sets it and the key
     * handlers read it to send centre presses to the keyboard.
     */
    private boolean searchFocused;

    /**
     * Loaded from the database in onCreate; toggles add and remove entries here as well as in the
     * database, so ExistItem can answer without a query.
     */
    ArrayList<LearnQuran> favoriteItems;
    /**
     * allItems is the full list from the server or the favourites; displayedItems is what the grid
     * last got, and it is the list a favourite toggle hands back to the adapter.
     */
    ArrayList<LearnQuran> allItems,displayedItems;

    ArrayList<LearnQuran> otherItems;

    DatabaseHelper databaseHelper;
    ArrayList<String> watchIds;
    String loginCode;
    int type;
    String categoryId;
    ImageView indicatorView;
    TextView favoritesIndicator;
    /**
     * Chooses which list filterItems searches: false searches allItems, true searches otherItems.
     */
    boolean isAltList=false;

    /**
     * Adds or removes the focused grid item as a favourite in answer to a colour key; color is
     * that key's colour.
     */
    private void toggleFavorite(int color)
    {
        SharedPreferences sharedPreferences = getSharedPreferences("KeyConfig", MODE_PRIVATE);
        int position=0;
        try {
            // The adapter position is kept as the tag of the item's fav view, so every grid item
            // view must carry it.
            position = (Integer) recyclerView.getFocusedChild().findViewById(R.id.fav).getTag();
        } catch (Exception e) {
            Log.e("EXEPTION", e.toString());
            // No grid item has focus: there is no item to toggle.
            return;
        }
        // Only the colour key saved as "favorites" in KeyConfig toggles; while nothing is saved
        // (-1), any of the four colour keys does. E.g. with Color.GREEN saved, the red key does
        // nothing.
        if (sharedPreferences.getInt("favorites", -1) == -1 || sharedPreferences.getInt("favorites", -1) == color) {

            if (ExistItem(position)) {
                Toast.makeText(getApplicationContext(), R.string.remove_from_favorites, Toast.LENGTH_SHORT).show();
                // Type 2 writes the Quran table and every other type the Learn table.
                if (type == 2)
                    databaseHelper.deleteQuran(adapter.getLearnQuran(position));
                else
                    databaseHelper.deleteLearn(adapter.getLearnQuran(position));
                // The in-memory entry is found through getPositionFavories, which matches by id.
                favoriteItems.remove(getPositionFavories(adapter.getLearnQuran(position)));
            } else {
                Toast.makeText(getApplicationContext(), R.string.add_to_favorites, Toast.LENGTH_SHORT).show();

                if (type == 2)
                    databaseHelper.insertQuran(adapter.getLearnQuran(position));
                else
                    databaseHelper.insertLearn(adapter.getLearnQuran(position));
                favoriteItems.add(adapter.getLearnQuran(position));
            }
            adapter.notifyDataSetChanged();
            // Gives the current list back to the adapter so the favourite mark is redrawn;
            // displayedItems is null only before any list has arrived.
            adapter.setItems(displayedItems != null ? displayedItems : allItems);

        }
    }

    private void showKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, 0);
        }
    }

    /**
     * Tints the left compound drawable, index 0 of getCompoundDrawables, so the text view needs
     * one set.
     */
    private void tintDrawable(TextView textView, int color) {
        Drawable drawable = textView.getCompoundDrawables()[0];
        drawable.setTint(color);
    }


    /**
     * Case-insensitive substring match on titles: "fat" matches "Al-Fatiha" because both are
     * upper-cased and "FAT" occurs in "AL-FATIHA".
     */
    private void filterItems(String query) {

        ArrayList<LearnQuran> items = new ArrayList<>();

        if (!isAltList) {
            for (int i = 0; i < allItems.size(); i++) {
                if (allItems.get(i).getTitle().toUpperCase().indexOf(query.toUpperCase()) != -1)
                    items.add(allItems.get(i));
            }
        } else {
            for (int i = 0; i < otherItems.size(); i++) {
                if (otherItems.get(i).getTitle().toUpperCase().indexOf(query.toUpperCase()) != -1)
                    items.add(otherItems.get(i));
            }
        }

        // With no match the method returns early, so the grid and displayedItems keep the previous
        // results.
        if (items.size() == 0)
        {
            return;
        }
        displayedItems=items;
        adapter.setItems(items);
        recyclerView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        recyclerView.scrollToPosition(0);

    }

    /**
     * Created in onCreate only after the connection check passes, so it is null if onCreate
     * returned early.
     */
    private RequestQueue requestQueue;


    /**
     * POSTs the already encoded request string as form field "json" to the address decoded from
     * AppUtils.encodedUrl, then fills the grid from the reply. The call is asynchronous through
     * requestQueue, so onCreate goes on before the list arrives.
     */
    private void sendRequest(String json) {

        ByteArrayRequest request = new ByteArrayRequest(Request.Method.POST,
                new String(Base64.decode(AppUtils.encodedUrl, Base64.DEFAULT)), new Response.Listener<byte[]>() {
            @Override
            public void onResponse(byte[] response) {


                ArrayList<LearnQuran> learnQurans = new ArrayList<>();
                try {
                    // The reply is XOR-decoded with the same key used to encode the request and
                    // must be a JSON array; Gson maps each element to LearnQuran.
                    JSONArray jsonArray = new JSONArray(XorCipher.xorToString(response, new String(Base64.decode(AppUtils.encodedTokenA, Base64.DEFAULT))));
                    LearnQuran quranObject;
                    Gson gson = new Gson();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        quranObject = gson.fromJson(jsonObject.toString(), LearnQuran.class);
                        learnQurans.add(quranObject);
                    }

                    // The new list replaces allItems and becomes what is shown, which also ends
                    // any earlier search.
                    allItems = learnQurans;
                    displayedItems = allItems;
                    adapter.setItems(allItems);
                    recyclerView.scrollToPosition(0);
                } catch (JSONException e) {
                    Log.d("Error", e.toString());
                }
                // Runs even after a JSONException, so a malformed reply shows the grid with the
                // list it held before, empty at first.
                recyclerView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Error: ", error.getMessage());
                Toast.makeText(ActivityLearnQuran.this, R.string.error_download_data, Toast.LENGTH_SHORT).show();
                // Only the progress bar is hidden; the grid, hidden in onCreate, stays hidden.
                progressBar.setVisibility(View.GONE);
            }
        }) {

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "multipart/form-data");
                headers.put("User-Agent", "LYNX IPTV Player BetaV2");
                return headers;
            }


            /**
             * Passing some request parameter
             */
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("json", json);
                return params;
            }

        };

        // 30 000 ms timeout with no retries, so a slow server reaches onErrorResponse once, after
        // 30 seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(request);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learn_quran);
        // When the check fails, none of the views below are set up, which is why onDestroy and
        // dispatchKeyEvent test for null.
        if (!AppUtils.checkVpnAndWarn(this)) return;
        // Lifts StrictMode's thread checks, so disk and network work on the main thread is not
        // flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        requestQueue = Volley.newRequestQueue(this);
        SharedPreferences loginSharedPreferences = getSharedPreferences("LoginType", MODE_PRIVATE);
        // An idCat of "0" selects the favourites view; the extra must be present because it is
        // compared with equals below.
        categoryId = getIntent().getStringExtra("idCat");
        type = getIntent().getIntExtra("type", 0);
        loginCode = loginSharedPreferences.getString("code", "");
        databaseHelper = new DatabaseHelper(getApplicationContext());

        indicatorView =findViewById(R.id.indicatif);

        if (type==2)
            indicatorView.setImageResource(R.drawable.ic_quran);
        else
            indicatorView.setImageResource(R.drawable.ic_learn);

        favoritesIndicator = findViewById(R.id.favorites_ind);
        searchView = findViewById(R.id.search);

        searchButton = findViewById(R.id.ic_search);
        // The icon swaps itself for the SearchView, expands it and moves focus into it, so a
        // remote can start typing at once.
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



        View searchPlate = searchView.findViewById(R.id.search_src_text);

        // A centre release while the field has focus opens the soft keyboard and consumes the key;
        // all other keys go on to the field.
        searchPlate.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                if (i == KeyEvent.KEYCODE_DPAD_CENTER && keyEvent.getAction() == KeyEvent.ACTION_UP ) {
                    if (searchFocused) {
                        showKeyboard(searchView.findFocus());
                        return true;
                    }
                }

                return false;
            }
        });

        searchView.clearFocus();
        // Submitting and every change of text filter the list, and an emptied query restores
        // allItems; returning false keeps the SearchView's own handling.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                filterItems(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                if (query.equals("")) {
                    displayedItems=allItems;
                    adapter.setItems(displayedItems);
                    recyclerView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    recyclerView.scrollToPosition(0);
                } else filterItems(query);

                return false;
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                displayedItems=!isAltList?allItems:otherItems;
                displayedItems=allItems;
                adapter.setItems(displayedItems);
                recyclerView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                recyclerView.scrollToPosition(0);
                return false;
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        progressBar = (ProgressBar) findViewById(R.id.pBar);
        recyclerView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Columns come from the width in dp at one per 170 dp, e.g. 1920 px at density 2.0 is 960
        // dp, which gives 5 columns.
        int widthDp = pxToDp(metrics.widthPixels);
        int col = widthDp / 170;
        recyclerView.setLayoutManager(new GridLayoutManager(this, col) {
            // Keeps the grid from scrolling by itself when a child asks to be shown
            @Override
            public boolean requestChildRectangleOnScreen(RecyclerView parent, View child,  Rect rect, boolean immediate) {
                return false;
            }
        });

        allItems = new ArrayList<>();
        // Type 3 reads the Learn favourites and any other type the Quran ones.
        favoriteItems = (type == 3 ? databaseHelper.getLearns() : databaseHelper.getQurans());
        adapter = new LearnQuranAdapter(this, allItems,favoriteItems);
        adapter.setOnItemClickListener(this);
        adapter.setOnItemLongClickListener(this);
        recyclerView.setAdapter(adapter);
        ArrayAdapter<CharSequence> filterAdapter = ArrayAdapter.createFromResource(this, R.array.travelreasons, R.layout.color_spinner_layout);
        Log.e("ENCOUR","RECYCLER");

        filterAdapter.setDropDownViewResource(R.layout.spinner_dropdown_layout);
        // Favourites view: no request is sent and the list comes only from the database.
        if (categoryId .equals("0")){
            if (favoriteItems.size()==0){

                // With no favourites, a dialog that cannot be cancelled says so and its OK button
                // closes the activity; the early return also skips GetDefaultKeyRemote.
                AlertDialog alertDialog = new AlertDialog.Builder(
                        this,R.style.AppCompatAlertDialogStyle).create();
                alertDialog.setCancelable(false);
                alertDialog.setMessage(getString(R.string.no_favorites));
                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.dismiss();
                                ActivityLearnQuran.this.finish();

                            }
                        });
                alertDialog.show();
                return ;
            }
            // allItems and favoriteItems now name the same list, so removing a favourite here also
            // drops it from the full list.
            allItems = favoriteItems;
            adapter.setItems(allItems);
            recyclerView.scrollToPosition(0);
            recyclerView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        } else {
            RequestObject requestObject;
            if (type == 3) {
                // The action name sent depends on type; both carry loginCode and the category id.
                requestObject = new RequestObject(this, "udemy_list", loginCode, categoryId);
            } else {
                requestObject = new RequestObject(this, "quran_list", loginCode, categoryId);
            }

            String json = requestObject.getJson();
            // The JSON goes through XorCipher.encodeToBase64 with the key decoded from
            // AppUtils.encodedTokenA; sendRequest decodes the reply with the same key.
            json= XorCipher.encodeToBase64(json,new String(Base64.decode(AppUtils.encodedTokenA, Base64.DEFAULT)));


            sendRequest(json);
        }
        // Colours the favourites indicator to match the configured remote key.
        GetDefaultKeyRemote();
    }

    /**
     * Uses the system display density rather than the activity's, and truncates; e.g. 1280 px at
     * density 1.5 gives 853 dp.
     */
    public static int pxToDp(int px) {
        return (int) (px / Resources.getSystem().getDisplayMetrics().density);
    }


    @Override
    public void onItemClick(View view, int position) {
        // position indexes the adapter's current list, so during a search it refers to the
        // filtered items.
        LearnQuran emission = adapter.getLearnQuran(position);
        Intent intent = new Intent(getApplicationContext(), VLCPlayer.class);
        intent.putExtra("learnquran", new Gson().toJson(emission));
        intent.putExtra("type", type);
        startActivity(intent);
    }

    /**
     * Does the same add or remove as toggleFavorite, behind a confirmation dialog and without the
     * colour-key check.
     */
    @Override
    public void onItemLongClick(View view, int position) {
        AlertDialog alertDialog = new AlertDialog.Builder(this,R.style.AppCompatAlertDialogStyle).create();
        alertDialog.setCancelable(false);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setMessage(getString(R.string.favorites));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getApplicationContext().getString(R.string.favorie),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (ExistItem(position)) {
                            Toast.makeText(getApplicationContext(), R.string.remove_from_favorites, Toast.LENGTH_SHORT).show();
                            if (type==2)
                                databaseHelper.deleteQuran(adapter.getLearnQuran(position));
                            else
                                databaseHelper.deleteLearn(adapter.getLearnQuran(position));
                            favoriteItems.remove(getPositionFavories(adapter.getLearnQuran(position)));

                        } else {
                            Toast.makeText(getApplicationContext(), R.string.add_to_favorites, Toast.LENGTH_SHORT).show();
                            if (type==2)
                                databaseHelper.insertQuran(adapter.getLearnQuran(position));
                            else
                                databaseHelper.insertLearn(adapter.getLearnQuran(position));
                            favoriteItems.add(adapter.getLearnQuran(position));
                        }
                        adapter.notifyDataSetChanged();
                        adapter.setItems(displayedItems != null ? displayedItems : allItems);
                    }
                });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.show();
    }








    @Override
    protected void onResume() {
        super.onResume();
        // Only the learning type tracks watched items; the ids are read again on every resume,
        // including the return from the player, so the adapter gets the items watched there.
        if (type == 3) {
            watchIds = databaseHelper.getLearnWatchIds();
            adapter.setWatchedIds(watchIds);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }




    /**
     * Tells whether the adapter item at index is a favourite by comparing ids with favoriteItems;
     * null or empty favourites give false.
     */
    public boolean ExistItem(int index) {
        if (favoriteItems != null && favoriteItems.size() != 0) {
            for (int i = 0; i < favoriteItems.size(); i++)
                if (adapter.getLearnQuran(index).getId().equals(favoriteItems.get(i).getId()))
                    return true;
        }

        return false;
    }

    public void GetDefaultKeyRemote() {
        SharedPreferences sharedPreferences = getSharedPreferences("KeyConfig", MODE_PRIVATE);
        // With no saved "favorites" colour (-1) the indicator is red, while toggleFavorite then
        // accepts any colour key.
        if (sharedPreferences.getInt("favorites", -1) == -1)
            SetColor(favoritesIndicator, Color.RED);
        else {
            SetColor(favoritesIndicator, sharedPreferences.getInt("favorites", -1));
        }

    }

    public void SetColor(TextView textView, int color) {
        textView.setTextColor(color);
        tintDrawable(textView, color);

    }

    /**
     * Gives the index in favoriteItems of the entry with item's id, or 0 when none matches, so
     * callers check ExistItem first.
     */
    public int getPositionFavories(LearnQuran item) {
        for (int i = 0; i < (favoriteItems.size()); i++) {
            if (favoriteItems.get(i).getId().equals(item.getId()))
                return i;
        }
        return 0;
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        // Left at the connection check, onCreate set up no views: keys go on as usual.
        if (searchView == null) return super.dispatchKeyEvent(keyEvent);
        // A centre release while search has focus expands the field and shows the keyboard instead
        // of reaching the grid.
        if ((searchFocused || searchView.isFocused()) && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER && keyEvent.getAction() == KeyEvent.ACTION_UP)) {
            searchView.setFocusable(true);
            searchView.setIconified(false);
            showKeyboard(searchView.findFocus());
            return true;
        }
        // A long press of up moves focus to the search field from anywhere.
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP && keyEvent.isLongPress()) {
            searchView.requestFocus();
            return true;
        }
        // Only ACTION_DOWN maps to its key code; up events become KEYCODE_UNKNOWN and take the
        // default branch, so a colour key toggles once per press, not twice.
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
            default:
                return super.dispatchKeyEvent(keyEvent);
        }


    }



}
