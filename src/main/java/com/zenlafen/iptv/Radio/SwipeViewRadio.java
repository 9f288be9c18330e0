/*
 * Shows the radio sub-categories held in a cached JSON string as a swiping carousel, with a
 * favorites page placed first. onCreate sets up the language label, the screen metrics and an
 * empty list. loadSubCategories then fills the list and attaches RadioPagerAdapter and
 * ScalePageTransformer to the pager. A centre key press on a page opens RadioActivity for that
 * page's sub-category and records the page index. pager and subCategories are static, so each
 * onCreate replaces what an earlier instance set.
 */
package com.zenlafen.iptv.Radio;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.zenlafen.iptv.R;
import com.zenlafen.iptv.RadioActivity;
import com.zenlafen.iptv.adapter.RadioPagerAdapter;
import com.zenlafen.iptv.util.AppUtils;
import com.zenlafen.iptv.objects.SubCategory;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class SwipeViewRadio extends AppCompatActivity {

    /**
     * Static, so a later instance's onCreate overwrites the value set by an earlier one.
     */
    public static ViewPager pager;
    RadioPagerAdapter radioAdapter;
    public static List<SubCategory> subCategories;
    SharedPreferences cachePrefs;
    String loginCode;
    TextView languageView;
    int selectedIndex = 0;
    public static int currentPosition;
    DisplayMetrics metrics;
    ProgressBar progressBar;
    private RequestQueue requestQueue;

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        // Left at the connection check, onCreate set up no views: keys go on as usual.
        if (pager == null) return super.dispatchKeyEvent(keyEvent);
        // Acting only on ACTION_UP keeps one centre press from opening the radio list twice, once
        // for each of the down and up events. With no page loaded there is nothing to open.
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER && keyEvent.getAction() == KeyEvent.ACTION_UP && pager.getAdapter() != null) {
                  Intent radioIntent = new Intent(getApplicationContext(), RadioActivity.class);
                // The total counts every page, including the favorites entry, so it is one more
                // than the number of parsed sub-categories.
                radioIntent.putExtra("totalpackage", subCategories.size());
                // On page 0 this sends the favorites entry's id "0".
                radioIntent.putExtra("id_cat", subCategories.get(pager.getCurrentItem()).getSub_id());
                // The index is kept in the static currentPosition as well as in selectedIndex.
                currentPosition = selectedIndex = pager.getCurrentItem();
                startActivity(radioIntent);
            return true;
        } else {
            return super.dispatchKeyEvent(keyEvent);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_swipe);

        if (!AppUtils.checkVpnAndWarn(this)) return;

        requestQueue = Volley.newRequestQueue(this);
        cachePrefs = getSharedPreferences("CACHELYNX", MODE_PRIVATE);
        loginCode = getSharedPreferences("LoginType", MODE_PRIVATE).getString("code", "");
        progressBar = findViewById(R.id.progress);
        progressBar.setVisibility(View.VISIBLE);
        languageView = findViewById(R.id.langue);
        // Only the language part of the default locale is checked. en and es get their own label
        // and background, and any other language shows the French one.
        String languageCode = Locale.getDefault().getLanguage();
        if (languageCode.equals("en")) {
            languageView.setText(R.string.english);
            languageView.setBackgroundResource(R.drawable.eng_selected);
        } else if (languageCode.equals("es")) {
            languageView.setText(R.string.espagnol);
            languageView.setBackgroundResource(R.drawable.sp_selected);

        } else {
            languageView.setText(R.string.french);
            languageView.setBackgroundResource(R.drawable.fr_selected);

        }
        // The metrics must be filled before loadSubCategories runs, because it sizes the pager
        // padding from widthPixels.
        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        subCategories = new ArrayList<>();
        pager = findViewById(R.id.viewpager);
        loadSubCategories();
    }

    private void loadSubCategories() {
        // A missing cache gives an empty string, which JSONArray rejects. The catch then hides
        // the progress bar, shows the error and leaves no adapter set.
        String cachedCategories = cachePrefs.getString("CAT_RADIOS", "");
        JSONArray subcategoriesArray;
        try {
            JSONArray categories = new JSONArray(cachedCategories);
            Log.e("after array","      "+categories.length());
            // The favorites page is added before the cached pages, so it sits at index 0 and
            // parsed sub-categories start at index 1.
            subCategories.add(new SubCategory("0","favorites"));
            for (int i = 0; i < categories.length(); i++) {
                Gson jsonParser = new Gson();
                // A category without a "sub_cats" array adds no page.
                subcategoriesArray = categories.getJSONObject(i).optJSONArray("sub_cats");
                for (int j = 0; subcategoriesArray != null && j < subcategoriesArray.length(); j++) {
                    subCategories.add(jsonParser.fromJson(subcategoriesArray.getJSONObject(j).toString(), SubCategory.class));
                }
            }

            radioAdapter = new RadioPagerAdapter(subCategories, this);
            pager = findViewById(R.id.viewpager);
            pager.setClipToPadding(false);
            // A quarter of the width on each side leaves the centre page half the screen wide,
            // with its neighbours showing at the edges. A 1920 px screen gets 480 px on each side
            // and a 960 px page. setClipToPadding(false) lets those neighbours draw into the
            // padding.
            int sidePadding = metrics.widthPixels / 4;
            pager.setPadding(sidePadding, 0, sidePadding, 0);
            pager.setAdapter(radioAdapter);
            pager.setPageTransformer(false, new ScalePageTransformer());
            progressBar.setVisibility(View.GONE);

        } catch (JSONException e) {
            Log.e("Error", e.toString());
            Toast.makeText(this, R.string.error_download_data, Toast.LENGTH_SHORT).show();
            progressBar.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // requestQueue stays null when onCreate returned at the connection check.
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

    /**
     * v is 1 at position 0 and 0 at positions ±1. That gives a scale of 1/1.5 + 0.6 ≈ 1.27 in the
     * centre, 0.6 at a neighbour and about 0.93 at ±0.5. The child with id image turns 10 degrees
     * per page of offset.
     */
    public class ScalePageTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View view, float position) {
            view.findViewById(R.id.image).setRotationY(position*10);
            float v = Math.abs(Math.abs(position) - 1);
            view.setScaleX(v / 1.5f + 0.6f);
            view.setScaleY(v / 1.5f + 0.6f);
        }
    }

}
