/*
 * Lists a season's episodes in a RecyclerView, one item_episode row each, with a title such as "S
 * 1 EP 3" and an icon that marks watched episodes. The RecyclerView's create and bind callbacks
 * forward to createEpisodeViewHolder and bindEpisode. Row clicks go to the listener registered
 * with setOnItemClickListener. setEpisodes and setWatchedEpisodes swap the stored lists and redraw
 * every row.
 */
package com.zenlafen.iptv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenlafen.iptv.R;
import com.zenlafen.iptv.objects.Episode;

import java.util.ArrayList;

public class EpisodeAdapter extends RecyclerView.Adapter{

    private ArrayList<Episode> episodes;
    private ArrayList<String> watchedEpisodes;
    private LayoutInflater inflater;
    private Context context;
    private ItemClickListener itemClickListener;
    private String season;
    // data is passed into the constructor
    public EpisodeAdapter(Context context, ArrayList<Episode> episodes,String season, ArrayList<String> watchedEpisodes) {
        this.inflater = LayoutInflater.from(context);
        this.episodes = episodes;
        this.context = context ;
        this.season = season;
        this.watchedEpisodes = watchedEpisodes;
    }
    public class EpisodeViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        TextView titleView;
        ImageView thumbView;

        EpisodeViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.episode);
            thumbView = itemView.findViewById(R.id.imageView4);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while the data is being
            // changed, and the listener receives that value unchanged.
            if (itemClickListener != null) itemClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    /**
     * Compares "<season>_<episode>" keys, as VLCPlayer records them. watchedEpisodes must not be
     * null.
     */
    private boolean isWatched (String num)
    {
        for (int i = 0 ; i < watchedEpisodes.size() ; i++)
        {
            if (watchedEpisodes.get(i).equals(num))
            {
                return true;
            }
        }
        return false;
    }

    // inflates the row layout from xml when needed
    public EpisodeViewHolder createEpisodeViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_episode, parent, false);
        // A focusable row can be reached with a D-pad or remote as well as by touch.
        view.setFocusable(true);
        return new EpisodeViewHolder(view);
    }

    // allows clicks events to be caught
    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    // binds the data to the views in each row
    public void bindEpisode(EpisodeViewHolder holder, int position) {
        holder.titleView.setText("S "+episodes.get(position).getSeason_num()+" EP "
                +episodes.get(position).getEpisode_num());

        // The key is built from the episode's own season and episode numbers, so season 2, episode
        // 5 gives "2_5". It must match a watchedEpisodes entry exactly.
        boolean isWatchedEpisode = isWatched(episodes.get(position).getSeason_num() + "_" + episodes.get(position).getEpisode_num());

        // Both branches set an image, so a recycled row never keeps the previous episode's icon.
        if (isWatchedEpisode) holder.thumbView.setImageResource(R.drawable.ic_watched_check);
        else holder.thumbView.setImageResource(R.drawable.episode_play_btn);
    }

    public void setEpisodes(ArrayList<Episode> arrayList)
    {
        // The list is kept by reference and not copied, so later changes to it appear on the next
        // redraw.
        this.episodes = arrayList;
        notifyDataSetChanged();
    }

    public void setWatchedEpisodes(ArrayList<String> arrayList)
    {
        this.watchedEpisodes = arrayList;
        notifyDataSetChanged();
    }


    // total number of rows
    @Override
    public int getItemCount() {
        return episodes.size();
    }

    // receives item clicks
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns EpisodeViewHolder instances.
        bindEpisode((EpisodeViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createEpisodeViewHolder(parent, viewType);
    }
}
