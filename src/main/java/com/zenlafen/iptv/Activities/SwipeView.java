/*
 * Shows the categories of one content type as a carousel and, when the centre or Enter key is
 * released, opens the screen that matches the page in view. onCreate reads the type from the
 * intent, wires the search button for movies and series only, shows a language badge, then calls
 * loadCategories. loadCategories builds the list from JSON cached in shared preferences, puts
 * fixed entries first and installs the pager. dispatchKeyEvent picks the next activity from the
 * pager position and the type, so it relies on those leading entries staying in place.
 */
package com.zenlafen.iptv.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.RequestQueue;
import com.google.gson.Gson;
import com.zenlafen.iptv.LIVE.LiveChannelActivity;
import com.zenlafen.iptv.LIVE.LiveExoActivity;
import com.zenlafen.iptv.LearnQuran.ActivityLearnQuran;
import com.zenlafen.iptv.R;
import com.zenlafen.iptv.Series.SearchSeriesActivity;
import com.zenlafen.iptv.Series.SeriesActivity;
import com.zenlafen.iptv.VOD.MoviesActivity;
import com.zenlafen.iptv.VOD.SearchVODActivity;
import com.zenlafen.iptv.adapter.CategoryPagerAdapter;
import com.zenlafen.iptv.util.AppUtils;
import com.zenlafen.iptv.objects.Category;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SwipeView extends AppCompatActivity {
    CategoryPagerAdapter mAdapter;
    public ViewPager viewPager;
    /**
     * Static, so it holds the list of the most recently created instance. onCreate replaces it
     * before loadCategories fills it.
     */
    public static List<Category> categories;
    int type;                   // 0=Live, 1=Radios, 2=Quran, 3=Learn, 4=VOD, 5=Series

    ProgressBar progressBar;
    TextView languageView;
    DisplayMetrics metrics;
    ImageButton searchButton;

    /**
     * Reads the cached category JSON stored under one key per type; any type outside 0 to 5
     * throws.
     */
    private void loadCategories(int type) {
        String serializedObject;
        switch (type) {
            case 0:
                serializedObject = cachePrefs.getString("CAT_LIVE",  "");
                break;
            case 1:
                serializedObject = cachePrefs.getString("CAT_RADIOS", "");
                break;
            case 2: // Quran
                serializedObject = cachePrefs.getString("CAT_QURAN", "");
                break;
            case 3:
                serializedObject = cachePrefs.getString("CAT_LEARN", "");
                break;
            case 4:
                serializedObject = cachePrefs.getString("CAT_VOD",   "");
                break;
            case 5:
                serializedObject = cachePrefs.getString("CAT_SERIES","");
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + type);
        }
        JSONArray json;
        try {
            // Cached text that does not parse as a JSON array lands in the catch block, which asks
            // the user to download data and closes the screen.
            json = new JSONArray(serializedObject);


            // Movies and series get a "-2" latest entry first, which moves favorites to page 1.
            // For example, type 4 with cached [A, B] gives [Latest, Favorites, A, B]; other types
            // give [Favorites, A, B].
            if (type == 4 || type == 5) {
                Category cat = new Category();
                Log.e("after array", "      " + json.length());
                cat.setCat_id("-2");

                cat.setCat_name(type == 4 ? getString(R.string.latest_movies) : getString(R.string.latest_series));

                categories.add(cat);

            }


            Category favoritesCategory = new Category();
            favoritesCategory.setCat_id("0");
            favoritesCategory.setCat_name(getString(R.string.favorites));
            categories.add(favoritesCategory);
            for (int i = 0; i < json.length(); i++) {
                JSONObject jo = json.getJSONObject(i);
                Gson gson = new Gson();

                Category cat = gson.fromJson(jo.toString(), Category.class);
                categories.add(cat);

            }


            mAdapter = new CategoryPagerAdapter(categories, this, type);
            viewPager = (ViewPager) findViewById(R.id.viewpager);
            viewPager.setClipToPadding(false);
            // Padding a quarter of the screen width on each side, with clipping off, lets
            // neighbouring pages show at the edges. On a 1920 px screen that is 480 px per side.
            int padding = metrics.widthPixels / 4;
            viewPager.setPadding(padding, 0, padding, 0);

            viewPager.setAdapter(mAdapter);
            viewPager.setPageTransformer(false, new ScaleRotatePageTransformer());
            progressBar.setVisibility(View.GONE);
        } catch (JSONException er) {

            Log.e("Error", er.toString());
            progressBar.setVisibility(View.GONE);
            Toast.makeText(this, R.string.click_download, Toast.LENGTH_SHORT).show();
            finish();
        }

    }

    private RequestQueue requestQueue;
    SharedPreferences cachePrefs;
    String loginCode;


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Left at the connection check, onCreate set up no views: keys go on as usual.
        if (viewPager == null) return super.dispatchKeyEvent(event);
        Log.e("CURRENT  " + (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER), "" + event.getKeyCode() + "  OTHER  23&&&&&"
                + (viewPager.getCurrentItem()) + (event.getAction() == KeyEvent.ACTION_UP));
        // Acts only on key release, and not while the search button has focus, so Enter on that
        // button goes to its click listener instead of opening a category.
        if (!searchFocused &&
                (((event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) && event.getAction() == KeyEvent.ACTION_UP ||
                        ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_UP)))) {
            Log.e("CURRENT  ", viewPager.getCurrentItem() + "");
            Intent intent = null;


            // Page 0 is favorites for the Quran and Learn types, and its category id goes along as
            // idCat.
            if (((viewPager.getCurrentItem()) == 0) && (type == 3 || type == 2)) {


                intent = new Intent(getApplicationContext(), ActivityLearnQuran.class);
                String idCat = categories.get(viewPager.getCurrentItem()).getCat_id();
                intent.putExtra("idCat", idCat);

            } else if (((viewPager.getCurrentItem()) == 0) && (type == 0)) {

                // A stored player setting of 0 opens LiveChannelActivity; any other value opens
                // LiveExoActivity.
                if (getApplicationContext().getSharedPreferences("LYNXPLAYER", Context.MODE_PRIVATE).
                        getInt("player", 0) == 0)
                    intent = new Intent(getApplicationContext(), LiveChannelActivity.class);
                else intent = new Intent(getApplicationContext(), LiveExoActivity.class);

            } else if (((viewPager.getCurrentItem()) == 0) && (type == 4)) {
                intent = new Intent(getApplicationContext(), MoviesActivity.class);
                intent.putExtra("idCat", "-2");


            } else if (((viewPager.getCurrentItem()) == 1) && (type == 4)) {

                intent = new Intent(getApplicationContext(), MoviesActivity.class);
                // Page 1 is the favorites entry for movies, and it is sent with idCat "-1".
                intent.putExtra("idCat", "-1");


            } else if (((viewPager.getCurrentItem()) == 0) && (type == 5)) {
                intent = new Intent(getApplicationContext(), SeriesActivity.class);
                intent.putExtra("idCat", "-2");


            } else if (((viewPager.getCurrentItem()) == 1) && (type == 5)) {
                intent = new Intent(getApplicationContext(), SeriesActivity.class);

                intent.putExtra("idCat", "-1");


            } else intent = new Intent(getApplicationContext(), SwipeViewSub.class);


            // Every target also receives the selected category as JSON and the type, including the
            // sub-category screen used for all other pages.
            intent.putExtra("Cat", new Gson().toJson(categories.get(viewPager.getCurrentItem())));
            intent.putExtra("type", type);
            this.startActivity(intent);
            // Returning true consumes the key so the pager does not also handle it.
            return true;

        }
        return super.dispatchKeyEvent(event);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_swipe);

        if (!AppUtils.checkVpnAndWarn(this)) {
            return;
        }

        cachePrefs = getSharedPreferences("CACHELYNX", Context.MODE_PRIVATE);
        requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(this);
        SharedPreferences prefs =
                getSharedPreferences("LoginType", Context.MODE_PRIVATE);

        loginCode = prefs.getString("code", "");
        type = getIntent().getIntExtra("type", 0);
        searchButton = (ImageButton) findViewById(R.id.search);
        // The search button only applies to movies and series; for every other type it is removed
        // from the layout.
        if (type == 4 || type == 5) {
            searchButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {

                    // Tracks focus so dispatchKeyEvent can skip opening a category while search is
                    // focused.
                    searchFocused = hasFocus;
                }
            });
            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent;
                    if (type == 4)
                        intent = new Intent(SwipeView.this, SearchVODActivity.class);

                    else if (type == 5)
                        intent = new Intent(SwipeView.this, SearchSeriesActivity.class);
                    else return;
                    startActivity(intent);
                }
            });
        } else searchButton.setVisibility(View.GONE);

        progressBar = (ProgressBar) findViewById(R.id.progress);


        progressBar.setVisibility(View.VISIBLE);

        // English and Spanish get their own badge; every other locale shows the French badge.
        String language = Locale.getDefault().getLanguage();
        languageView = (TextView) findViewById(R.id.langue);
        if (language.equals("en")) {
            languageView.setText(R.string.english);
            languageView.setBackgroundResource(R.drawable.eng_selected);
        } else if (language.equals("es")) {
            languageView.setText(R.string.espagnol);
            languageView.setBackgroundResource(R.drawable.sp_selected);
        } else {
            languageView.setText(R.string.french);
            languageView.setBackgroundResource(R.drawable.fr_selected);
        }

        // Screen width is measured here because loadCategories uses it for the pager padding.
        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        categories = new ArrayList<>();
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        type = getIntent().getIntExtra("type", 0);
        loadCategories(type);

    }

    boolean searchFocused = false;


    /**
     * Tilts each page's image 10 degrees per page of offset and scales the whole page down with
     * distance. Offset 0 gives 0.6 + 1/1.5 ≈ 1.27, offset 0.5 gives about 0.93, and offset ±1
     * gives 0.6.
     */
    public class ScaleRotatePageTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View page, float position) {
            View myImageView = page.findViewById(R.id.image);


            myImageView.setRotationY(10 * (position));

            float scaleFactor = 0.6F + ((Math.abs(Math.abs(position) - 1F)) / (1.5F));
            page.setScaleX(scaleFactor);
            page.setScaleY(scaleFactor);

        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        // The queue stays null when onCreate stopped at the connection check.
        super.onDestroy();
        if (requestQueue != null)
            requestQueue.stop();
    }
}
