/*
 * Shows football match events in a RecyclerView, each row with home and away team names and logos,
 * a status icon, and the kickoff date and time. onCreateViewHolder inflates a focusable row and
 * onBindViewHolder fills it through bindItem, which also paints the selected row's background and,
 * once after each setSelectedPosition call, moves focus to that row. The selected index is shared
 * between bindItem and each holder's focus listener, so a row losing focus returns to the selected
 * or transparent background. Clicks go to an optional listener along with the row's adapter
 * position.
 */
package com.zenlafen.iptv.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zenlafen.iptv.R;
import com.zenlafen.iptv.objects.Foot.Event;
import com.zenlafen.iptv.objects.Foot.Teams;
import com.zenlafen.iptv.util.AppUtils;

import java.util.ArrayList;

public class MatchAdapter extends RecyclerView.Adapter {
    private ArrayList<Event> events;
    private LayoutInflater inflater;
    private OnItemClickListener itemClickListener;
    private Context context;
    /**
     * Index of the highlighted row, compared with each row's tag in bindItem and in the focus
     * listener, so it must be an adapter position; setEvents resets it to 0.
     */
    private int selectedPosition;
    /**
     * Set by setSelectedPosition and cleared by the first bind of the selected row, so focus is
     * requested once per selection change rather than on every rebind.
     */
    private boolean pendingFocus = false;


    public MatchAdapter(Context context, ArrayList<Event> eventList, int selectedPosition) {
        inflater = LayoutInflater.from(context);
        this.events=eventList;
        this.context=context;
        this.selectedPosition=selectedPosition;
    }

    public MatchViewHolder createItemViewHolder(ViewGroup parent, final int viewType) {

        View view = inflater.inflate(R.layout.item_matche, parent, false);
        // Rows must be focusable so D-pad navigation can move between them and fire the focus
        // listener set in MatchViewHolder.
        view.setFocusable(true);
        return new MatchViewHolder(view);
    }

    /**
     * Rebinding every row both moves the highlight and lets bindItem request focus on the newly
     * selected row.
     */
    public void setSelectedPosition(int position) {
            selectedPosition=position;
            pendingFocus = true;
               notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int pos);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }


    public void bindItem(MatchViewHolder matchViewHolder, int position) {
        Event event = this.events.get(position);
        Teams teams=event.getTeams();
        String homeLogoUrl = teams.getHome().getLogo();

// Vérifiez si le 5e caractère est un "s" (https)
        if (homeLogoUrl != null && homeLogoUrl.length() > 4 && homeLogoUrl.charAt(4)=='s') {
            // Enlevez le "s" pour obtenir "http"
            homeLogoUrl = homeLogoUrl.substring(0, 4) + homeLogoUrl.substring(5);
        }

        // Glide shows the placeholder drawable while loading and placeholder_oops if the load
        // fails.
        Glide.with(context).load(homeLogoUrl).fitCenter().error(R.drawable.placeholder_oops).placeholder(R.drawable.placeholder).into(matchViewHolder.homeLogo);
        String awayLogoUrl = teams.getAway().getLogo();

// Vérifiez si le 5e caractère est un "s" (https)
        if (awayLogoUrl != null && awayLogoUrl.length() > 4 && awayLogoUrl.charAt(4)=='s') {
            // Enlevez le "s" pour obtenir "http"
            awayLogoUrl = awayLogoUrl.substring(0, 4) + awayLogoUrl.substring(5);
        }

        Glide.with(context).load(awayLogoUrl).fitCenter().error(R.drawable.placeholder_oops).placeholder(R.drawable.placeholder).into(matchViewHolder.awayLogo);
        matchViewHolder.awayName.setText(teams.getAway().getName());
        matchViewHolder.homeName.setText(teams.getHome().getName());

        // The position is stored as the view's tag because the focus listener only receives the
        // View and needs it to tell whether this row is the selected one.
        matchViewHolder.itemView.setTag(position);
        // Non-selected rows are explicitly reset to transparent because a recycled view may still
        // carry the highlight of the row it showed before.
        if ((Integer) matchViewHolder.itemView.getTag() == selectedPosition) {
            if(pendingFocus) {
                matchViewHolder.itemView.requestFocus();
                pendingFocus = false;
            }
           matchViewHolder.itemView.setBackgroundResource(R.drawable.selected_match);
        } else {
           matchViewHolder.itemView.setBackgroundColor(Color.TRANSPARENT);
        }

        // The brief status code picks the icon: "FT" gives rouge, "1H", "HT" or "2H" gives vert,
        // and any other code gives violet; the brief must be non-null for these comparisons.
        if(events.get(position).getFixture().getStatus().getBrief().equals("FT")){
            matchViewHolder.statusIcon.setImageResource(R.drawable.rouge);
        }else if(events.get(position).getFixture().getStatus().getBrief().equals("HT") || events.get(position).getFixture().getStatus().getBrief().equals("2H") || events.get(position).getFixture().getStatus().getBrief().equals("1H")){
            matchViewHolder.statusIcon.setImageResource(R.drawable.vert);
        }
        else {
            matchViewHolder.statusIcon.setImageResource(R.drawable.violet);
        }

        // The fixture timestamp is in seconds; AppUtils converts it to milliseconds, formats it in
        // the device time zone, and returns "--:--" or "..-..-...." when it is null.
        matchViewHolder.timeView.setText(AppUtils.formatTime(events.get(position).getFixture().getTimestamp()));
        matchViewHolder.dateView.setText(AppUtils.formatDate(events.get(position).getFixture().getTimestamp()));
    }

    @Override
    public int getItemCount() {
        return this.events.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bindItem((MatchViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * Replacing the list moves the selection back to row 0 without setting pendingFocus, so
     * keyboard focus is not moved.
     */
    public void setEvents(ArrayList<Event> ev){
        this.events=ev;
        selectedPosition=0;
        notifyDataSetChanged();
    }

    /**
     * Holds a row's subviews and keeps its background in step with focus: hovered_match while
     * focused, otherwise selected_match or transparent depending on whether the row's tag equals
     * selectedPosition.
     */
    public class MatchViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView homeName;
        TextView awayName;
        ImageView homeLogo;
        ImageView awayLogo;
        TextView dateView;
        TextView timeView;
        ImageView statusIcon;
        View itemView;

        MatchViewHolder(View view) {
            super(view);
            homeName = (TextView) view.findViewById(R.id.home_name);
            awayName = (TextView) view.findViewById(R.id.away_name);
            homeLogo = (ImageView) view.findViewById(R.id.logo_home);
            awayLogo = (ImageView) view.findViewById(R.id.logo_away);
            dateView = (TextView) view.findViewById(R.id.date);
            timeView = (TextView) view.findViewById(R.id.time);
            statusIcon=(ImageView) view.findViewById(R.id.status);
            itemView=view;
            view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        v.setBackgroundResource(R.drawable.hovered_match);
                    } else {
                        // selectedPosition is read from the adapter when focus leaves, so a
                        // selection changed after this row was bound is still honoured.
                        if ((Integer) v.getTag() != selectedPosition) {
                            v.setBackgroundColor(Color.TRANSPARENT);
                        } else {
                            v.setBackgroundResource(R.drawable.selected_match);
                        }
                    }
                }
            });
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition gives the row's current position in the adapter, which can be
            // RecyclerView.NO_POSITION while the item is being removed or the data is being
            // refreshed.
            if (itemClickListener != null) itemClickListener.onItemClick(view, getAdapterPosition());
        }
    }


}
