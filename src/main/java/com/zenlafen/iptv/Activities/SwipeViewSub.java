/*
 * Shows a category's subcategories as a swiping carousel of pages and, when the centre or Enter
 * key is released, opens the screen for the page in view. onCreate reads the category from the
 * "Cat" JSON extra, puts its subcategories in the static subCategories list and hands them to
 * SubCategoryPagerAdapter. dispatchKeyEvent later indexes that same list with the pager's current
 * item. The "type" extra decides whether the search button is shown and which activity a selection
 * opens. ZoomPageTransformer scales and tilts each page by its distance from the centre.
 */
package com.zenlafen.iptv.Activities;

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

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.zenlafen.iptv.LIVE.LiveChannelActivity;
import com.zenlafen.iptv.LIVE.LiveExoActivity;
import com.zenlafen.iptv.LearnQuran.ActivityLearnQuran;
import com.zenlafen.iptv.R;
import com.zenlafen.iptv.Series.SearchSeriesActivity;
import com.zenlafen.iptv.Series.SeriesActivity;
import com.zenlafen.iptv.VOD.MoviesActivity;
import com.zenlafen.iptv.VOD.SearchVODActivity;
import com.zenlafen.iptv.adapter.SubCategoryPagerAdapter;
import com.zenlafen.iptv.util.AppUtils;
import com.zenlafen.iptv.objects.Category;
import com.zenlafen.iptv.objects.SubCategory;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SwipeViewSub extends AppCompatActivity {
    /**
     * Static, so it holds the list from whichever SwipeViewSub ran onCreate last; dispatchKeyEvent
     * reads it by pager position, so it must match the adapter's pages one for one.
     */
    public static List<SubCategory> subCategories;
    public ViewPager viewPager;
    Category category;
    ProgressBar progressBar;
    DisplayMetrics metrics;
    /**
     * True while the search button holds focus; dispatchKeyEvent then lets centre and Enter reach
     * the button instead of opening the current page.
     */
    boolean searchFocused = false;


    TextView languageView;
    SubCategoryPagerAdapter adapter;
    /**
     * Content kind from the launching intent: 2 and 3 open ActivityLearnQuran, 4 movies, 5 series,
     * and anything else, including the default 0, a live player.
     */
    int type;
    String loginCode;
    ImageButton searchButton;

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        // Left at the connection check, onCreate set up no views: keys go on as usual.
        if (viewPager == null) return super.dispatchKeyEvent(keyEvent);
        Log.e("CURRENT  " + (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER), "" + viewPager.getCurrentItem() + (keyEvent.getAction() == KeyEvent.ACTION_UP));

        // Acts only on key release, so one press opens one activity; the down event goes on to the
        // default handling.
        if ((searchFocused==false) && ((keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER && keyEvent.getAction() == KeyEvent.ACTION_UP) ||
                (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_UP))) {
            Intent intent;
            Log.e("CURRENT  ", viewPager.getCurrentItem() + "");
            Gson gson = new Gson();
            if (type == 2) {
                intent = new Intent(getApplicationContext(), ActivityLearnQuran.class);
                intent.putExtra("type", 2);
                intent.putExtra("idCat", subCategories.get(viewPager.getCurrentItem()).getSub_id());
            } else if (type == 3) {
                intent = new Intent(getApplicationContext(), ActivityLearnQuran.class);
                intent.putExtra("type", 3);
                intent.putExtra("idCat", subCategories.get(viewPager.getCurrentItem()).getSub_id());
            }
            else if (type == 4){
                intent = new Intent(getApplicationContext(), MoviesActivity.class);
                intent.putExtra("type", 4);
                intent.putExtra("idCat", subCategories.get(viewPager.getCurrentItem()).getSub_id());
            }else
            if (type == 5){
                intent = new Intent(getApplicationContext(), SeriesActivity.class);
                intent.putExtra("type", 5);
                intent.putExtra("idCat", subCategories.get(viewPager.getCurrentItem()).getSub_id());

            }
            else {
                // The "player" setting picks the live player: 0 or unset gives
                // LiveChannelActivity, any other value LiveExoActivity.
                SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("LYNXPLAYER", MODE_PRIVATE);

                if (sharedPreferences.getInt("player", 0) == 0) {
                    intent = new Intent(getApplicationContext(), LiveChannelActivity.class);


                } else {
                    intent = new Intent(getApplicationContext(), LiveExoActivity.class);
                }
                // Live players get the whole category and the page index rather than a subcategory
                // id, e.g. the third page sends Position 2.
                intent.putExtra("Cat", gson.toJson(category));
                intent.putExtra("Position", viewPager.getCurrentItem());

            }
            startActivity(intent);
            return true;
        }

        return super.dispatchKeyEvent(keyEvent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_swipe);
        if (!AppUtils.checkVpnAndWarn(this)) return;
        SharedPreferences loginSharedPreferences = getSharedPreferences("LoginType", MODE_PRIVATE);
        loginCode = loginSharedPreferences.getString("code", "");
        type = getIntent().getIntExtra("type", 0);
        Gson gson = new Gson();

        // The "Cat" extra must be present; its sub_cats list becomes both the pager's pages and
        // the list dispatchKeyEvent indexes.
        category = gson.fromJson(getIntent().getStringExtra("Cat"), Category.class);
        subCategories = new ArrayList<>();
        subCategories = category.getSub_cats();
        searchButton=findViewById(R.id.search);
        // Search is offered only for movies (4) and series (5); for other types the button is
        // removed from the layout.
        if (type==4||type==5){
            searchButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    searchFocused = hasFocus;}
            });

            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent searchIntent;
                    if (type==4)
                        searchIntent = new Intent(SwipeViewSub.this, SearchVODActivity.class);
                    else if (type==5)
                        searchIntent = new Intent(SwipeViewSub.this, SearchSeriesActivity.class);
                    else return;
                    startActivity(searchIntent);
                }
            });

        }else {
            searchButton.setVisibility(View.GONE);
        }
        progressBar = findViewById(R.id.progress);
        progressBar.setVisibility(View.VISIBLE);
        languageView = findViewById(R.id.langue);
        // Only the language code is compared: "en" gives English, "es" Spanish, and any other
        // locale French.
        String language = Locale.getDefault().getLanguage();
        if (language.equals("en"))
        {
            languageView.setText(R.string.english);
            languageView.setBackgroundResource(R.drawable.eng_selected);}
        else if (language.equals("es"))
        {
            languageView.setText(R.string.espagnol);
            languageView.setBackgroundResource(R.drawable.sp_selected);}
        else
        {
            languageView.setText(R.string.french);
            languageView.setBackgroundResource(R.drawable.fr_selected);
        }





        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        viewPager = findViewById(R.id.viewpager);
        adapter = new SubCategoryPagerAdapter(subCategories, this, category, type);

        viewPager = findViewById(R.id.viewpager);
        // With clipping off, the padded side strips still draw the neighbouring pages.
        viewPager.setClipToPadding(false);
        // Side padding of a quarter of the screen width so the neighbouring pages stay visible
        int pageMargin = (metrics.widthPixels / 4);
        // On a screen 1920 px wide this is 480 px on each side, which leaves the centre page 960
        // px.
        viewPager.setPadding(pageMargin, 0, pageMargin, 0);

        viewPager.setAdapter(adapter);
        viewPager.setPageTransformer(false, new ZoomPageTransformer());
        // The adapter is set synchronously, so the progress bar is hidden again within the same
        // call.
        progressBar.setVisibility(View.GONE);

    }



    /**
     * The pager calls this for each page on every scroll step; position is the page's offset from
     * the centre in page widths, 0 for the page in view and -1 or 1 for its neighbours.
     */
    public class ZoomPageTransformer implements ViewPager.PageTransformer {

        private static final float ROT_MOD = 10.0f;

        public ZoomPageTransformer() {
        }

        @Override
        public void transformPage(View page, float position) {


            // Every page layout must contain a view with id image; only that view is tilted, while
            // the whole page is scaled.
            View pageImageView = page.findViewById(R.id.image);

            // Tilt grows with distance: at position 1 the image turns 10 degrees about its
            // vertical axis, at -0.5 it turns -5.
            float mPageRotation = ROT_MOD * position;
            pageImageView.setRotationY(mPageRotation);

            // Scale peaks at the centre: position 0 gives 1/1.5 + 0.6 ≈ 1.27, ±0.5 gives ≈ 0.93
            // and ±1 gives 0.6; past ±1 it rises again, so ±2 gives ≈ 1.27.
            float scaleFactor = Math.abs(Math.abs(position) - 1) / 1.5f + 0.6f;
            page.setScaleX(scaleFactor);
            page.setScaleY(scaleFactor);


        }


    }


    @Override
    protected void onResume() {
        super.onResume();
    }

}
