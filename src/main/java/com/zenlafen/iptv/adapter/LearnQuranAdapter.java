/*
 * Shows LearnQuran items as poster cards in a RecyclerView, using the item_film layout.
 * bindLearnQuran sets the title text, loads the icon into the poster with Glide, and turns a
 * watched marker and a favorite marker on or off for each row. onBindViewHolder and
 * onCreateViewHolder only forward to bindLearnQuran and createLearnQuranViewHolder. Clicks and
 * long clicks reach the listeners set through the two setters, together with the adapter position.
 * setItems and setWatchedIds replace the stored lists and redraw every row.
 */
package com.zenlafen.iptv.adapter;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenlafen.iptv.R;
import com.zenlafen.iptv.objects.LearnQuran;

import java.util.ArrayList;

public class LearnQuranAdapter extends RecyclerView.Adapter {


    private ArrayList<LearnQuran> items ;
    /**
     * Favorites are matched to items by id, not by object identity.
     */
    private ArrayList<LearnQuran> favorites ;
    /**
     * Stays null until setWatchedIds is called, and while null the watched views are never
     * touched.
     */
    private ArrayList<String> watchedIds = null;
    private LayoutInflater inflater;
    private OnItemClickListener clickListener;
    private OnItemLongClickListener longClickListener;

    private Context context;

    public LearnQuranAdapter(Context context, ArrayList<LearnQuran> learnQurans, ArrayList<LearnQuran> favs) {
        this.inflater = LayoutInflater.from(context);
        this.items = learnQurans;
        this.context = context;
        this.favorites = favs;
    }

    public class LearnQuranViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener,View.OnLongClickListener {
        TextView titleView ;
        TextView dateView ;
        TextView watchedView ;
        TextView typeView ;

        ImageView posterView ;

        ImageView watchedIcon;

        ImageView favIcon;

        LearnQuranViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.name);

            posterView = itemView.findViewById(R.id.image);

            watchedView = itemView.findViewById(R.id.watched);
            watchedIcon = itemView.findViewById(R.id.ic_watched);
            dateView = itemView.findViewById(R.id.date);
            typeView = itemView.findViewById(R.id.type);
            favIcon = itemView.findViewById(R.id.fav);


            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (clickListener != null) clickListener.onItemClick(view, getAdapterPosition());
        }

        @Override
        public boolean onLongClick(View view) {
            if (longClickListener != null) longClickListener.onItemLongClick(view, getAdapterPosition());
            // Returning true consumes the long press even when no listener is set, so the click
            // handler does not also fire.
            return true;
        }
    }

    /**
     * Scans favorites one entry at a time, comparing ids with equals. A null or empty favorites
     * list returns false; otherwise the item at position needs a non-null id.
     */
    private boolean isFavorite (int position)
    {
        if (favorites != null && favorites.size() != 0)
        {
            for (int j = 0; j < favorites.size(); j++)
            {
                Log.e("ID  "+ items.get(position).getId(),"        "+favorites.get(j).getId());

                if (items.get(position).getId().equals(favorites.get(j).getId()))
                {
                    return true;
                }
            }
        }
        return false;
    }

    public LearnQuranViewHolder createLearnQuranViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_film, parent, false);
        view.setFocusable(true);
        return new LearnQuranViewHolder(view);
    }

    /**
     * Lets listeners map a clicked position back to its item. An index outside items, including
     * NO_POSITION, throws.
     */
    public LearnQuran getLearnQuran (int i)
    {
        return items.get(i);
    }

    public void setOnItemClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }
    public void setOnItemLongClickListener(OnItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public void bindLearnQuran(LearnQuranViewHolder holder, int position) {
            holder.titleView.setText(items.get(position).getTitle());
            holder.typeView.setText(items.get(position).getCatid());
            // The category id is written, but the view is then hidden; the date view below repeats
            // the title.
            holder.typeView.setVisibility(View.GONE);
            holder.dateView.setText(items.get(position).getTitle());

        String iconURL ;
        com.bumptech.glide.RequestBuilder<android.graphics.drawable.Drawable> requestBuilder ;

        Log.e("URL  ",String.valueOf(items.get(position).getIcon()));

        // Build.VERSION_CODES.M is API 23, so this branch covers API 23 and below. A null or empty
        // icon loads the placeholder_oops drawable directly instead of a URL.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M)
        {
            if (items.get(position).getIcon() == null || items.get(position).getIcon().isEmpty())
                requestBuilder = com.bumptech.glide.Glide.with(context).load(R.drawable.placeholder_oops);
            else {
                // on older devices "https" is loaded as "http"
                if (items.get(position).getIcon().charAt(4) == 's') {
                    iconURL = items.get(position).getIcon().substring(0, 4) + items.get(position).getIcon().substring(5);
                } else
                    iconURL = items.get(position).getIcon();
                requestBuilder = com.bumptech.glide.Glide.with(context).load(iconURL);
            }
        }
        else
        {
            // Newer devices pass the icon to Glide unchanged, even when it is null or empty.
            requestBuilder = com.bumptech.glide.Glide.with(context).load(items.get(position).getIcon());
        }

            // Glide shows placeholder while loading and placeholder_oops if the load fails;
            // dontAnimate turns off the transition animation.
            requestBuilder
                    .dontAnimate()
                    .error(R.drawable.placeholder_oops)
                    .placeholder(R.drawable.placeholder)
                    .into(holder.posterView);

            if (watchedIds != null) {
                holder.watchedView.setTag(position);
            }
            // The position is stored in the tag and read back by the favorite check below.
            holder.favIcon.setTag(position);

            // While watchedIds is null, a recycled row keeps whatever watched visibility it last
            // had.
            if (watchedIds != null) {
                // The tag was just set from position, so this looks up the current item's id in
                // watchedIds. The watched text and icon are shown or hidden together.
                if (watchedIds.indexOf(items.get(((int) holder.watchedView.getTag())).getId()) != -1) {
                    holder.watchedView.setVisibility(View.VISIBLE);
                    holder.watchedIcon.setVisibility(View.VISIBLE);
                    Log.e("YES", "" + watchedIds.indexOf(items.get((int) holder.watchedView.getTag()).getId()));
                } else {
                    holder.watchedView.setVisibility(View.GONE);
                    holder.watchedIcon.setVisibility(View.GONE);
                }
            }


        if (isFavorite((int)holder.favIcon.getTag()))
        {
            holder.favIcon.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.favIcon.setVisibility(View.GONE);
        }
    }


    public void setItems(ArrayList<LearnQuran> arrayList)
    {
        // The list is kept by reference; item count and binding read the new list from the next
        // redraw onward.
        this.items = arrayList;

        notifyDataSetChanged();
    }


    /**
     * Passing a non-null list is what enables the watched markers for every row bound after this
     * redraw.
     */
    public void setWatchedIds(ArrayList<String> arrayList)
    {
        this.watchedIds = arrayList;
        notifyDataSetChanged();
    }



    // total number of rows
    @Override
    public int getItemCount() {
        return items.size();
    }

    // receives item clicks
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
    // receives item long clicks
    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }



    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindLearnQuran((LearnQuranViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createLearnQuranViewHolder(parent, viewType);
    }
}
