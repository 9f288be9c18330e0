/*
 * Builds ViewPager pages for a list of subcategories, each a square image with a name.
 * instantiateItem stores the page position on the image so the click handler can open
 * RadioActivity for that subcategory. The first page shows the bundled list_0 drawable, while the
 * rest load each subcategory's icon with Glide. The returned page view is the key that destroyItem
 * removes and isViewFromObject matches.
 */
package com.zenlafen.iptv.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.zenlafen.iptv.R;
import com.zenlafen.iptv.RadioActivity;
import com.zenlafen.iptv.objects.SubCategory;

import java.util.List;

public class RadioPagerAdapter extends PagerAdapter {
    private Context context;
    private List<SubCategory> subCategories;
    private LayoutInflater inflater;
    Point screenSize;
    Display display;

    public RadioPagerAdapter(List<SubCategory> data, Context context) {
        this.subCategories = data;
        this.context = context;
        // The context must be an Activity; its display height sizes every page image.
        display = ((Activity) context).getWindowManager().getDefaultDisplay();
        screenSize = new Point();
        display.getSize(screenSize);
    }
    /**
     * Returns 0 when the app package has no drawable of that name.
     */
    public int getDrawableId(String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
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
        // The side is height/3*2 in integer pixels; a screen 1920 pixels high gives 1280.
        imageView.setLayoutParams(new LinearLayout.LayoutParams(screenSize.y / 3 * 2, screenSize.y / 3 * 2));
        imageView.setTag(position);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, RadioActivity.class);
                // Besides the tapped subcategory id, RadioActivity receives the total number of
                // subcategories under totalpackage.
                intent.putExtra("totalpackage", subCategories.size());
                Log.e("ChildCount    ", subCategories.size() + "");
                intent.putExtra("id_cat", subCategories.get((int) (v.getTag())).getSub_id());
                ((Activity) context).startActivity(intent);
            }
        });
        TextView title = view.findViewById(R.id.title);
        title.setText(subCategories.get(position).getSub_name());
        com.bumptech.glide.RequestManager request=com.bumptech.glide.Glide.with(context);
        com.bumptech.glide.RequestBuilder<android.graphics.drawable.Drawable> requestBuilder;
        // Position 0 always shows list_0 instead of its own icon, whatever that subcategory is.
        if (position == 0) {
            requestBuilder = request
                    .load(getDrawableId("list_0"))
                    .dontAnimate();

            requestBuilder.transform(new com.bumptech.glide.load.resource.bitmap.CenterCrop())
                    .error(R.drawable.placeholder_oops)
                    .placeholder(R.drawable.placeholder).into(imageView);


            // Both branches add the view at index 0 and set the title; only the order of the two
            // steps differs.
            container.addView(view, 0);
            title.setText(subCategories.get(position).getSub_name());

        } else {
            requestBuilder = request
                    .load(subCategories.get(position).getSub_icon())
                    .centerCrop();

            requestBuilder.transform(new com.bumptech.glide.load.resource.bitmap.CenterCrop())

                    .error(R.drawable.placeholder_oops)
                    .placeholder(R.drawable.placeholder).into(imageView);

            title.setText(subCategories.get(position).getSub_name());
            container.addView(view, 0);

        }
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Works because instantiateItem returns the page view itself as the key.
        return view.equals(object);
    }
}
