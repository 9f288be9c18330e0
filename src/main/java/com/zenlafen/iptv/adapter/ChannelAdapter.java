/*
 * Builds numbered channel rows for a ListView, reusing each inflated list_item row through a
 * ChannelViewHolder kept in the row's tag. getView fills in the number and name, then sets the
 * single fav image from two inputs: selectedPosition, and whether the channel's id matches an
 * entry in favorites. setSelectedPosition and setChannels change that state and redraw the list;
 * refresh only redraws.
 */
package com.zenlafen.iptv.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlafen.iptv.R;
import com.zenlafen.iptv.objects.Channel;

import java.util.List;

public class ChannelAdapter extends ArrayAdapter<Channel> {

    /**
     * This is the list handed to the superclass, which getItem reads; setChannels edits it in
     * place, so both keep referring to the same object.
     */
    private List<Channel> channels;
    private List<Channel> favorites;
    /**
     * Row whose fav image is shown even when its channel is not a favorite.
     */
    int selectedPosition;

    private int lastBoundPosition = -1;

    Context context;

    public ChannelAdapter (List<Channel> list, Context context, int selectedPosition ,List<Channel> favorites)
    {
        super(context, R.layout.list_item, list);
        this.channels = list;
        this.context = context;
        this.selectedPosition = selectedPosition;
        this.favorites = favorites;
    }

    public static class ChannelViewHolder {

        TextView nameView;

        TextView numberView;

        ImageView icon,favIcon;
    }

    /**
     * Scans favorites one entry at a time, comparing ids with equals. A null or empty favorites
     * list returns false; otherwise the channel at position needs a non-null id.
     */
    private boolean isFavorite (int position)
    {
        if (favorites != null && favorites.size() != 0)
        {
            Log.e("LENGTH FAV  "+position,"        "+favorites.size()+favorites.get(0).toString());
            for (int j = 0; j < favorites.size(); j++)
            {
                Log.e("ID  "+ channels.get(position).getId(),"        "+favorites.get(j).getId());

                if (channels.get(position).getId().equals(favorites.get(j).getId()))
                {
                    return true;
                }
            }
        }
        return false;
    }

    public void refresh()
    {
        notifyDataSetChanged();
    }
    public void setSelectedPosition(int selectedPosition)
    {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    public void setChannels(List<Channel> channels)
    {
        this.channels.clear();
        this.channels.addAll(channels);

        notifyDataSetChanged();

        // Selection goes back to the first row after every list change.
        this.selectedPosition = 0;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ChannelViewHolder viewHolder ;

        Channel channel = getItem(position);
        if(convertView == null){
            viewHolder = new ChannelViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.list_item, parent, false);

            viewHolder.icon = convertView.findViewById(R.id.imageView);
            viewHolder.favIcon = convertView.findViewById(R.id.fav);
            viewHolder.nameView = convertView.findViewById(R.id.textView);
            viewHolder.numberView = convertView.findViewById(R.id.number);

            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ChannelViewHolder)convertView.getTag();
        }

        lastBoundPosition = position;

        // The position is stored in favIcon's tag and read back below, so on a recycled row both
        // checks use this bind's position.
        viewHolder.favIcon.setTag(position);
        if (selectedPosition == (int)viewHolder.favIcon.getTag())
        {
            viewHolder.favIcon.setVisibility(View.VISIBLE);
        }
        else
        {
            viewHolder.favIcon.setVisibility(View.INVISIBLE);

        }

        // Numbers are 1-based: position 0 shows "1" and position 9 shows "10".
        viewHolder.numberView.setText(position+1+"");
        viewHolder.nameView.setText(channel.getStream_name());

        // A favorite is always visible with fav_icon. A non-favorite keeps the visibility set by
        // selection and gets add_fav_icon, so a selected non-favorite shows add_fav_icon and an
        // unselected one hides it.
        if (isFavorite((int)viewHolder.favIcon.getTag()))
        {
            viewHolder.favIcon.setVisibility(View.VISIBLE);
            viewHolder.favIcon.setImageResource(R.drawable.fav_icon);
        }
        else
        {
            viewHolder.favIcon.setImageResource(R.drawable.add_fav_icon);
        }

        return convertView;
    }
}
