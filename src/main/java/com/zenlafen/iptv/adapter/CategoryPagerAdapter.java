/*
 * Builds the swipeable pages of a ViewPager, one per Category, each a square image with a name
 * under it. instantiateItem inflates a page, stores its position as a tag, and loads either a
 * bundled drawable or the category's own icon through Glide. On a tap, the handler reads that tag
 * back and combines it with the type code given at construction to pick the screen to open.
 * destroyItem and isViewFromObject both depend on instantiateItem returning the page view itself
 * as the key object.
 */
package com.zenlafen.iptv.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.zenlafen.iptv.Activities.SwipeViewSub;
import com.zenlafen.iptv.LIVE.LiveChannelActivity;
import com.zenlafen.iptv.LIVE.LiveExoActivity;
import com.zenlafen.iptv.LearnQuran.ActivityLearnQuran;
import com.zenlafen.iptv.R;
import com.zenlafen.iptv.Series.SeriesActivity;
import com.zenlafen.iptv.VOD.MoviesActivity;
import com.zenlafen.iptv.objects.Category;

import java.util.List;

public class CategoryPagerAdapter extends PagerAdapter {
    private Context context;
    private List<Category> categories;
    private LayoutInflater inflater;
    /**
     * Type code set by the caller. For the first one or two positions it decides both the click
     * target (0 live, 2 or 3 ActivityLearnQuran, 4 MoviesActivity, 5 SeriesActivity) and whether a
     * bundled image replaces the remote icon.
     */
    private int type;

    /**
     * Screen size in pixels, read once in the constructor; every page image is sized from its
     * height.
     */
    Point screenSize;
    Display display;

    public CategoryPagerAdapter(List<Category> data, Context context, int type) {
        this.categories = data;
        this.context = context;
        this.type = type;

        // The cast requires the context to be an Activity; the click handler casts it again to
        // start activities.
        display = ((Activity) context).getWindowManager().getDefaultDisplay();
        screenSize = new Point();
        display.getSize(screenSize);
    }

    /**
     * Looks up a drawable by name in the app package; Resources.getIdentifier returns 0 when no
     * drawable of that name exists.
     */
    public int getDrawableId(String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the page view returned by instantiateItem, so this undoes the addView done
        // there.
        container.removeView((View) object);

    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {

        inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_swipe, container, false);
        final ImageView imageView = view.findViewById(R.id.image);
        // The side is two thirds of the screen height, with integer division first: a height of
        // 1080 gives 1080/3*2 = 720, and a height of 1000 gives 333*2 = 666.
        imageView.setLayoutParams(new LinearLayout.LayoutParams(screenSize.y / 3 * 2, screenSize.y / 3 * 2));
        // The click handler reads this tag, not the captured position, to find which category was
        // tapped.
        imageView.setTag(position);
        view.setTag(position);
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The title is selected only while the page holds focus; it starts selected below,
                // so the first loss of focus clears it.
                v.findViewById(R.id.title).setSelected(hasFocus);
            }
        });
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // Routing uses the tapped position and the type together. The first page of types
                // 2 and 3 opens ActivityLearnQuran with the category id. The first page of type 0
                // opens a live screen. The first two pages of types 4 and 5 open the movie or
                // series list with a fixed idCat. Every other page opens SwipeViewSub.
                if (((int) v.getTag()) == 0 && (type == 3 || type == 2)) {
                    intent = new Intent(context, ActivityLearnQuran.class);
                    intent.putExtra("idCat", categories.get(((int) v.getTag())).getCat_id());
                } else if (((int) v.getTag()) == 0 && type == 0) {
                    // The stored player preference picks the live screen: 0, which is also the
                    // default when unset, opens LiveChannelActivity, and any other value opens
                    // LiveExoActivity.
                    if (context.getSharedPreferences("LYNXPLAYER", Context.MODE_PRIVATE).getInt("player", 0) == 0)
                        intent = new Intent(context, LiveChannelActivity.class);
                    else
                        intent = new Intent(context, LiveExoActivity.class);
                } else if (((int) v.getTag()) == 0 && type == 4) {
                    intent = new Intent(context, MoviesActivity.class);
                    // Position 0 passes idCat "-2" and position 1 passes "-1" instead of a real
                    // category id; series use the same pair below.
                    intent.putExtra("idCat", "-2");


                } else if (((int) v.getTag()) == 1 && type == 4) {
                    intent = new Intent(context, MoviesActivity.class);
                    intent.putExtra("idCat", "-1");


                } else if (((int) v.getTag()) == 0 && type == 5) {
                    intent = new Intent(context, SeriesActivity.class);
                    intent.putExtra("idCat", "-2");


                } else if (((int) v.getTag()) == 1 && type == 5) {
                    intent = new Intent(context, SeriesActivity.class);
                    intent.putExtra("idCat", "-1");


                } else
                    intent = new Intent(context, SwipeViewSub.class);

                // Whichever screen was chosen also gets the whole tapped category as JSON under
                // Cat, plus the type code. SwipeViewSub receives the category only this way.
                com.google.gson.Gson gson = new com.google.gson.Gson();
                intent.putExtra("Cat", gson.toJson(categories.get(((int) v.getTag()))));
                intent.putExtra("type", type);
                ((Activity) context).startActivity(intent);
            }
        });
        final TextView title = view.findViewById(R.id.title);
        title.setSelected(true);
        title.setText(categories.get(position).getCat_name());
        com.bumptech.glide.RequestBuilder<android.graphics.drawable.Drawable> requestBuilder;
        // The image source mirrors the click routing. For types other than 4 and 5, the first page
        // shows list_0. For types 4 and 5, the first page shows new_mov or new_series and the
        // second shows list_0. All other pages load the category's icon.
        if (position == 0 && (type != 4 && type != 5)) {
            requestBuilder = com.bumptech.glide.Glide.with(context)
                    .load(getDrawableId("list_0"))
                    .dontAnimate();

            requestBuilder.transform(new com.bumptech.glide.load.resource.bitmap.CenterCrop())
                    .error(R.drawable.placeholder_oops)
                    .placeholder(R.drawable.placeholder).into(imageView);
        } else {
            if (position == 0 && (type == 4)) {
                requestBuilder = com.bumptech.glide.Glide.with(context)
                        .load(getDrawableId("new_mov"))
                        .dontAnimate();

                requestBuilder.transform(new com.bumptech.glide.load.resource.bitmap.CenterCrop())
                        .error(R.drawable.placeholder_oops)
                        .placeholder(R.drawable.placeholder).into(imageView);
            } else if (position == 0 && (type == 5)) {
                requestBuilder = com.bumptech.glide.Glide.with(context)
                        .load(getDrawableId("new_series"))
                        .dontAnimate();

                requestBuilder.transform(new com.bumptech.glide.load.resource.bitmap.CenterCrop())

                        .error(R.drawable.placeholder_oops)
                        .placeholder(R.drawable.placeholder).into(imageView);
            } else if (position == 1 && (type == 4 || type == 5)) {
                // This branch adds and returns the page itself, skipping the shared tail below,
                // which does the same.
                requestBuilder = com.bumptech.glide.Glide.with(context)
                        .load(getDrawableId("list_0"))
                        .dontAnimate();

                requestBuilder.transform(new com.bumptech.glide.load.resource.bitmap.CenterCrop())
                        .error(R.drawable.placeholder_oops)
                        .placeholder(R.drawable.placeholder).into(imageView);
                title.setText(categories.get(position).getCat_name());
                container.addView(view, 0);
                return view;
            } else {
                requestBuilder = com.bumptech.glide.Glide.with(context)
                        .load(categories.get(position).getCat_icon())
                        .centerCrop();

                requestBuilder.transform(new com.bumptech.glide.load.resource.bitmap.CenterCrop())

                        .error(R.drawable.placeholder_oops)
                        .placeholder(R.drawable.placeholder).into(imageView);
            }
        }


        title.setText(categories.get(position).getCat_name());
        // The page view is both added and returned, which is what destroyItem and isViewFromObject
        // expect.
        container.addView(view, 0);

        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }
}
