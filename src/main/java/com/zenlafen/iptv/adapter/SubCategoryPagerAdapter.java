/*
 * Builds ViewPager pages for the subcategories of one parent Category, each a square image with a
 * name, loaded with Glide. instantiateItem tags the image with its position. On a tap, the handler
 * uses the type code to pick the target screen and always passes the tapped subcategory's id as
 * idCat. Only the live type also sends the parent category as JSON and the tapped position. The
 * page view returned by instantiateItem is the key object for destroyItem and isViewFromObject.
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

import com.zenlafen.iptv.LIVE.LiveChannelActivity;
import com.zenlafen.iptv.LIVE.LiveExoActivity;
import com.zenlafen.iptv.LearnQuran.ActivityLearnQuran;
import com.zenlafen.iptv.R;
import com.zenlafen.iptv.Series.SeriesActivity;
import com.zenlafen.iptv.VOD.MoviesActivity;
import com.zenlafen.iptv.objects.Category;
import com.zenlafen.iptv.objects.SubCategory;

import java.util.List;

public class SubCategoryPagerAdapter extends PagerAdapter {
    private Context context;
    /**
     * The parent category of all pages; it is sent on only to the live screens.
     */
    private Category category;
    private List<SubCategory> subCategories;
    private LayoutInflater inflater;
    /**
     * Type code that decides the target screen. Types 2 and 3 both open ActivityLearnQuran and are
     * passed on as the type extra.
     */
    private int type;
    Point screenSize;
    Display display;

    public SubCategoryPagerAdapter(List<SubCategory> data, Context context, Category category, int type) {
        this.subCategories = data;
        this.context = context;
        this.category = category;
        this.type = type;
        // The context must be an Activity; its display height sizes every page image.
        display = ((Activity) context).getWindowManager().getDefaultDisplay();
        screenSize = new Point();
        display.getSize(screenSize);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);

    }

    @Override
    public int getCount() {
        return subCategories.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_swipe, container, false);
        ImageView imageView = view.findViewById(R.id.image);
        // Integer pixels: a screen 1080 pixels high gives 1080/3*2 = 720 on each side.
        imageView.setLayoutParams(new LinearLayout.LayoutParams(screenSize.y / 3 * 2, screenSize.y / 3 * 2));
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
                com.google.gson.Gson gson = new com.google.gson.Gson();
                Intent intent;
                // Types 2 to 5 forward their own code as the type extra. Type 0 instead picks a
                // live screen by the player preference (0 or unset gives LiveChannelActivity,
                // anything else LiveExoActivity) and adds the parent category and the tapped
                // position.
                switch (type) {
                    case 2:
                        intent = new Intent(context, ActivityLearnQuran.class);
                        intent.putExtra("type", 2);
                        break;
                    case 3:
                        intent = new Intent(context, ActivityLearnQuran.class);
                        intent.putExtra("type", 3);
                        break;
                    case 4:
                        intent = new Intent(context, MoviesActivity.class);
                        intent.putExtra("type", 4);

                        break;
                    case 5:
                        intent = new Intent(context, SeriesActivity.class);
                        intent.putExtra("type", 5);
                        break;
                    case 0:
                        if (context.getSharedPreferences("LYNXPLAYER", Context.MODE_PRIVATE).getInt("player", 0) == 0)
                            intent = new Intent(context, LiveChannelActivity.class);
                        else
                            intent = new Intent(context, LiveExoActivity.class);
                        intent.putExtra("Cat", gson.toJson(category));
                        intent.putExtra("Position", (int) (v.getTag()));
                        break;
                    default:
                        intent = null;
                }
                // Every target gets the tapped subcategory's id, found through the image's
                // position tag.
                intent.putExtra("idCat", subCategories.get((int) (v.getTag())).getSub_id());
                ((Activity) context).startActivity(intent);
            }
        });
        TextView title = view.findViewById(R.id.title);
        title.setSelected(true);
        title.setText(subCategories.get(position).getSub_name());
        com.bumptech.glide.RequestBuilder<android.graphics.drawable.Drawable> requestBuilder;

        // There is no bundled image for the first pages: every page loads its own icon, with the
        // placeholder while loading and placeholder_oops on failure.
        requestBuilder = com.bumptech.glide.Glide.with(context)
                .load(subCategories.get(position).getSub_icon())
                .centerCrop();

        requestBuilder.transform(new com.bumptech.glide.load.resource.bitmap.CenterCrop())

                .error(R.drawable.placeholder_oops)
                .placeholder(R.drawable.placeholder).into(imageView);

        title.setText(subCategories.get(position).getSub_name());
        // The page view is added and returned as the key object so destroyItem can remove it
        // later.
        container.addView(view, 0);

        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }
}
