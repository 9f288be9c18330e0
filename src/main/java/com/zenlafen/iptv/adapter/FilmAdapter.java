/*
 * Feeds a RecyclerView with one row per Serie: title, genre, release date, a Glide-loaded poster,
 * and a mark when the item's id also appears in the favourites list. onCreateViewHolder and
 * onBindViewHolder hand off to createFilmViewHolder and bindViewHolder. Each holder forwards
 * clicks and long presses to the listeners registered on the adapter, passing the adapter
 * position. The favourites list is fixed at construction, while setSeries swaps the shown list and
 * redraws every row.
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
import com.zenlafen.iptv.objects.Serie;

import java.util.ArrayList;

public class FilmAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;
    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;

    private ArrayList<Serie> series;
    private ArrayList<Serie> favoriteSeries;


    private Context context;
    /**
     * Linear scan that compares the row's id with each favourite id using equals, logging every
     * comparison. A null or empty favourites list gives false, so no row is marked.
     */
    private boolean isFavorite(int position) {

        if (favoriteSeries != null && favoriteSeries.size() != 0) {
            for (int i = 0; i < favoriteSeries.size(); i++) {
                Log.e("ID  " + series.get(position).getId(), "        " + favoriteSeries.get(i).getId());

                if (series.get(position).getId().equals(favoriteSeries.get(i).getId())) {
                    return true;
                }
            }
        } else {
            Log.e("ID  NULL   0   ", " OK");

        }
        return false;
    }


    public FilmAdapter(Context context, ArrayList<Serie> series, ArrayList<Serie> favoriteSeries) {
        inflater = LayoutInflater.from(context);
        this.series = series;
        this.favoriteSeries = favoriteSeries;
        this.context = context;
    }

    public FilmAdapter.FilmViewHolder createFilmViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_film, parent, false);
        // Focusable so rows can be reached by focus navigation.
        view.setFocusable(true);
        return new FilmAdapter.FilmViewHolder(view);
    }

    public Serie getItem(int position) {
        return series.get(position);
    }

    public void setOnItemClickListener(FilmAdapter.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnItemLongClickListener(FilmAdapter.OnItemLongClickListener listener) {
        this.itemLongClickListener = listener;
    }

    public void bindViewHolder(FilmAdapter.FilmViewHolder holder, int position) {
        holder.titleView.setText(series.get(position).getTitle());
        holder.genreView.setText(series.get(position).getGenre());
        holder.dateView.setText(series.get(position).getReleaseDate());

        com.bumptech.glide.RequestBuilder<android.graphics.drawable.Drawable> requestBuilder;
        // Above API 23 the icon URL is loaded unchanged; on API 23 and below it is rewritten or
        // replaced first.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            requestBuilder = com.bumptech.glide.Glide.with(context)
                    .load(series.get(position).getIcon());
        } else {
            if (series.get(position).getIcon() != null && !series.get(position).getIcon().isEmpty()) {
                // On older devices the "s" of "https" is dropped from the icon URL
                if (series.get(position).getIcon().charAt(4) == 's') {
                    String iconUrl = series.get(position).getIcon().substring(0, 4) + series.get(position).getIcon().substring(5);
                    requestBuilder = com.bumptech.glide.Glide.with(context)
                            .load(iconUrl);
                } else {
                    requestBuilder = com.bumptech.glide.Glide.with(context)
                            .load(series.get(position).getIcon());
                }
            } else {
                // A null or empty icon loads the error drawable directly instead of a URL.
                requestBuilder = com.bumptech.glide.Glide.with(context)
                        .load(R.drawable.placeholder_oops);
            }
        }
        // These options apply to every branch: no fade, the placeholder while loading, and
        // placeholder_oops on failure.
        requestBuilder.dontAnimate()
                .error(R.drawable.placeholder_oops)
                .placeholder(R.drawable.placeholder)
                .into(holder.posterView);

        // The tag is set and read straight back, so the favourite check uses the bound position.
        holder.favoriteView.setTag(position);
        if (isFavorite(((int) holder.favoriteView.getTag())))
            holder.favoriteView.setVisibility(View.VISIBLE);
        else
            holder.favoriteView.setVisibility(View.GONE);

    }

    public void setSeries(ArrayList<Serie> series) {
        this.series = series;
        // Every row is rebound, but favourites are not refreshed, so the marks still reflect the
        // list given to the constructor.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return series.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((FilmViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFilmViewHolder(parent, viewType);
    }

    public class FilmViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        TextView titleView;
        TextView dateView;
        TextView genreView;
        ImageView posterView,favoriteView;

        FilmViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.name);
            posterView = (ImageView) itemView.findViewById(R.id.image);
            dateView = (TextView) itemView.findViewById(R.id.date);
            genreView = (TextView) itemView.findViewById(R.id.type);
            favoriteView = (ImageView) itemView.findViewById(R.id.fav);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                // The listener gets whatever getAdapterPosition returns, which can be
                // RecyclerView.NO_POSITION (-1) while a removal is pending.
                itemClickListener.onItemClick(v, getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (itemLongClickListener != null) {
                itemLongClickListener.onItemLongClick(v, getAdapterPosition());
            }
            // Returning true consumes the long press even when no listener is set.
            return true;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int pos);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int pos);
    }
}
