/*
 * Turns a list of Movie entries into item_film poster cards for a RecyclerView. The RecyclerView's
 * create and bind callbacks forward to createMovieViewHolder and bindMovie. bindMovie reads the
 * movies list, the useStreamNames flag, watchedIds and favoriteMovies on every bind. setMovies and
 * setWatchedIds swap that state and redraw all rows. Clicks and long clicks reach the registered
 * listeners with the adapter position, and getMovie maps that position back to its entry.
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
import com.zenlafen.iptv.objects.Movie;

import java.util.ArrayList;

/**
 * Poster grid for movies. useStreamNames picks between the title/icon fields and the
 * stream_display_name/stream_icon fields. A watched marker shows for ids in watchedIds, and a
 * favorite marker shows for entries that match favoriteMovies by id.
 */
public class MovieAdapter extends RecyclerView.Adapter {


    private int lastBoundPosition = -1;

    private ArrayList<Movie> movies ;
    private ArrayList<Movie> favoriteMovies ;
    private ArrayList<String> watchedIds;
    private LayoutInflater inflater;
    private OnItemClickListener clickListener;
    private OnItemLongClickListener longClickListener;

    private Context context;
    /**
     * False until the two-argument setMovies sets it; the one-argument setMovies leaves it
     * unchanged.
     */
    private boolean useStreamNames;

    /**
     * All three lists are kept by reference; no copies are made.
     */
    public MovieAdapter(Context context,ArrayList<Movie> movieArrayList,ArrayList<String> watchedIds,ArrayList<Movie> favoriteMovies) {
        this.inflater = LayoutInflater.from(context);
        this.movies = movieArrayList;
        this.context = context;
        this.watchedIds = watchedIds;
        this.favoriteMovies = favoriteMovies;
        useStreamNames = false;
    }

    public class MovieViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener,View.OnLongClickListener {
        TextView titleView ;
        TextView dateView ;
        TextView watchedView ;
        TextView typeView ;

        ImageView posterView ;

        ImageView watchedIcon;

        ImageView favIcon;
        MovieViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.name);

            posterView = itemView.findViewById(R.id.image);

            watchedView = itemView.findViewById(R.id.watched);
            watchedIcon = itemView.findViewById(R.id.ic_watched);
            favIcon = itemView.findViewById(R.id.fav);
            dateView = itemView.findViewById(R.id.date);
            typeView = itemView.findViewById(R.id.type);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while the list is being
            // changed, and the listener receives it as is.
            if (clickListener != null) clickListener.onItemClick(view, getAdapterPosition());
        }

        @Override
        public boolean onLongClick(View view) {
            if (longClickListener != null) longClickListener.onItemLongClick(view, getAdapterPosition());
            // Returning true consumes the long press, so the click listener does not also fire.
            return true;
        }
    }

    /**
     * Scans favoriteMovies one entry at a time, comparing ids with equals. A null or empty list
     * returns false; otherwise the movie at position needs a non-null id.
     */
    private boolean isFavorite (int position)
    {
        if (favoriteMovies != null && favoriteMovies.size() != 0)
        {
            for (int j = 0; j < favoriteMovies.size(); j++)
            {
                Log.e("ID  "+ movies.get(position).getId(),"        "+favoriteMovies.get(j).getId());

                if (movies.get(position).getId().equals(favoriteMovies.get(j).getId()))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Rows are made focusable so a D-pad or remote can move between posters.
     */
    public MovieViewHolder createMovieViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_film, parent, false);
        view.setFocusable(true);
        return new MovieViewHolder(view);
    }

    /**
     * Maps a listener's position back to its Movie. An out-of-range index, such as NO_POSITION,
     * throws.
     */
    public Movie getMovie (int i)
    {
        return movies.get(i);
    }

    public void setOnItemClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }
    public void setOnItemLongClickListener(OnItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public void bindMovie(MovieViewHolder holder, int position) {

        lastBoundPosition = holder.getAbsoluteAdapterPosition();

        // In title mode the text comes from title, and the poster uses icon, falling back to
        // stream_icon only when icon is null.
        if(!useStreamNames) {
            holder.titleView.setText(movies.get(position).getTitle());
            // The category id is written, but the view is then hidden; the date view repeats the
            // title.
            holder.typeView.setText(movies.get(position).getCatid());
            holder.typeView.setVisibility(View.GONE);
            holder.dateView.setText(movies.get(position).getTitle());


            String iconURL ;
            String streamIconURL;
            com.bumptech.glide.RequestBuilder<android.graphics.drawable.Drawable> requestBuilder ;
            // On API 23 and below, the poster URL is rewritten from https to http before loading.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                if (movies.get(position).getIcon() != null) {
                    // The icon is known to be non-null here, so only the empty case loads
                    // placeholder_oops directly.
                    if (movies.get(position).getIcon() == null || movies.get(position).getIcon().isEmpty())
                        requestBuilder = com.bumptech.glide.Glide.with(context).load(R.drawable.placeholder_oops);
                    else {
                        // on older devices "https" is loaded as "http"
                        if (movies.get(position).getIcon().charAt(4) == 's') {
                            iconURL = movies.get(position).getIcon().substring(0, 4) + movies.get(position).getIcon().substring(5);
                        } else
                            iconURL = movies.get(position).getIcon();
                        requestBuilder = com.bumptech.glide.Glide.with(context).load(iconURL);
                    }

                } else {
                    if (movies.get(position).getStream_icon() == null || movies.get(position).getStream_icon().isEmpty())
                        requestBuilder = com.bumptech.glide.Glide.with(context).load(R.drawable.placeholder_oops);
                    else {
                        // The same rewrite applies to stream_icon when icon is null.
                        if (movies.get(position).getStream_icon().charAt(4) == 's') {
                            streamIconURL = movies.get(position).getStream_icon().substring(0, 4) + movies.get(position).getStream_icon().substring(5);
                        } else
                            streamIconURL = movies.get(position).getStream_icon();
                        requestBuilder = com.bumptech.glide.Glide.with(context).load(streamIconURL);
                    }
                }
            }else
            {
                // Newer devices load the URL as is. An empty icon string is still used instead of
                // stream_icon, because only null falls back.
                if (movies.get(position).getIcon() != null)
                    requestBuilder = com.bumptech.glide.Glide.with(context).load(movies.get(position).getIcon());
                else
                    requestBuilder = com.bumptech.glide.Glide.with(context).load(movies.get(position).getStream_icon());
            }

            // While loading, the poster shows placeholder, and on failure placeholder_oops;
            // dontAnimate turns off the transition.
            requestBuilder
                    .dontAnimate()
                    .error(R.drawable.placeholder_oops)
                    .placeholder(R.drawable.placeholder)
                    .into(holder.posterView);
        }else
        {
            // Stream-name mode ignores title and icon entirely and uses stream_display_name and
            // stream_icon.
            holder.titleView.setText(movies.get(position).getStream_display_name());
            holder.typeView.setText(movies.get(position).getCatid());
            holder.typeView.setVisibility(View.GONE);
            holder.dateView.setText(movies.get(position).getStream_display_name());


            String streamIconURL;
            com.bumptech.glide.RequestBuilder<android.graphics.drawable.Drawable> requestBuilder ;
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {

                    // On API 23 and below, a null or empty stream_icon loads placeholder_oops
                    // without a URL.
                    if (movies.get(position).getStream_icon() == null || movies.get(position).getStream_icon().isEmpty())
                        requestBuilder = com.bumptech.glide.Glide.with(context).load(R.drawable.placeholder_oops);
                    else {
                        Log.e("URL ICON",movies.get(position).getStream_icon());
                        // This is the same https-to-http rewrite as in title mode, so stream_icon
                        // needs at least five characters here.
                        if (movies.get(position).getStream_icon().charAt(4) == 's') {
                            streamIconURL = movies.get(position).getStream_icon().substring(0, 4) + movies.get(position).getStream_icon().substring(5);
                        } else
                            streamIconURL = movies.get(position).getStream_icon();
                        requestBuilder = com.bumptech.glide.Glide.with(context).load(streamIconURL);
                    }


            }else
            {
                // Newer devices pass stream_icon unchanged, even when it is null or empty.
                requestBuilder = com.bumptech.glide.Glide.with(context).load(movies.get(position).getStream_icon());

            }

            requestBuilder
                    .dontAnimate()
                    .error(R.drawable.placeholder_oops)
                    .placeholder(R.drawable.placeholder)
                    .into(holder.posterView);
        }

        // Both tags hold this bind's position and are read back just below for the watched and
        // favorite lookups.
        holder.watchedView.setTag(position);
        holder.favIcon.setTag(position);

        // watchedIds must be non-null here. A row whose id appears anywhere in it shows both the
        // watched text and icon.
        if (watchedIds.indexOf(movies.get(((int)holder.watchedView.getTag())).getId()) != -1)
        {
            holder.watchedView.setVisibility(View.VISIBLE);
            holder.watchedIcon.setVisibility(View.VISIBLE);
            Log.e("YES",""+watchedIds.indexOf(movies.get((int)holder.watchedView.getTag()).getId()));
        }else {
            holder.watchedView.setVisibility(View.GONE);
            holder.watchedIcon.setVisibility(View.GONE);
        }

        // Favorite status only changes visibility; the fav image itself comes from the layout.
        if (isFavorite((int)holder.favIcon.getTag()))
        {
            holder.favIcon.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.favIcon.setVisibility(View.GONE);
        }
    }


    public void setMovies(ArrayList<Movie> movies)
    {
        this.movies = movies;

        notifyDataSetChanged();
    }
    /**
     * The list and the display mode change together, so titles and posters switch source on the
     * same redraw.
     */
    public void setMovies(ArrayList<Movie> movies,boolean useStreamNames)
    {
        this.movies = movies;

        this.useStreamNames = useStreamNames;

        notifyDataSetChanged();
    }

    public void setWatchedIds(ArrayList<String> arrayList)
    {
        this.watchedIds = arrayList;
        notifyDataSetChanged();
    }



    // total number of rows
    @Override
    public int getItemCount() {
        return movies.size();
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
        // The cast holds because onCreateViewHolder only returns MovieViewHolder instances.
        bindMovie((MovieViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMovieViewHolder(parent, viewType);
    }
}
