/*
 * Shows season labels in a RecyclerView, one text row per string, and reports taps to a single
 * listener along with the row's adapter position. onCreateViewHolder and onBindViewHolder hand off
 * to the typed helper methods. setSeasons swaps the backing list and redraws every row.
 */
package com.zenlafen.iptv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenlafen.iptv.R;

import java.util.ArrayList;

public class SeasonAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;
    private OnItemClickListener itemClickListener;

    private ArrayList<String> seasons;
    private Context context;

    public SeasonAdapter(Context context, ArrayList<String> seasons) {
        inflater = LayoutInflater.from(context);
        this.seasons = seasons;
        this.context = context;
    }

    public SeasonAdapter.SeasonViewHolder createSeasonViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_season, parent, false);
        // Focusable so rows can be selected by focus navigation.
        view.setFocusable(true);
        return new SeasonAdapter.SeasonViewHolder(view);
    }

    public void setOnItemClickListener(SeasonAdapter.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void bindViewHolder(SeasonAdapter.SeasonViewHolder holder, int position) {
        holder.titleView.setText(seasons.get(position));
    }

    public void setSeasons(ArrayList<String> seasons) {
        this.seasons = seasons;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The list must be non-null by the time the RecyclerView asks for a count; an empty list
        // shows no rows.
        return seasons.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((SeasonAdapter.SeasonViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createSeasonViewHolder(parent, viewType);
    }

    public class SeasonViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView titleView;

        SeasonViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.name);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                // The position can be RecyclerView.NO_POSITION (-1) while a removal is pending; it
                // is forwarded as returned.
                itemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int pos);
    }

}
