/*
 * Builds numbered radio rows for a ListView in the same way as the channel list. It inflates
 * list_item and caches its views in a ChannelAdapter.ChannelViewHolder kept in the row tag. One
 * fav image is set from the selected position and from a favorite match by id. setSelectedPosition
 * and setRadios change that state and redraw; refresh only redraws.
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
import com.zenlafen.iptv.objects.Radio;

import java.util.List;

public class RadioAdapter extends ArrayAdapter<Radio> {

    /**
     * This is the list handed to the superclass, which getItem reads; setRadios edits it in place,
     * so both keep referring to the same object.
     */
    private List<Radio> radios;
    private List<Radio> favorites;
    int selectedPosition;

    private int lastBoundPosition = -1;

    Context context;

    public RadioAdapter (List<Radio> list, Context context, int selectedPosition ,List<Radio> favorites)
    {
        super(context, R.layout.list_item, list);

        this.radios = list;
        this.context = context;
        this.selectedPosition = selectedPosition;
        this.favorites = favorites;
    }

    /**
     * A null or empty favorites list returns false. Otherwise the radio at position needs a
     * non-null id for the equals match.
     */
    private boolean isFavorite (int position)
    {

        if (favorites != null && favorites.size() != 0)
        {
            for (int j = 0; j < favorites.size(); j++)
            {
                Log.e("ID  "+ radios.get(position).getId(),"        "+favorites.get(j).getId());

                if (radios.get(position).getId().equals(favorites.get(j).getId()))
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

    public void setRadios(List<Radio> radios)
    {
        this.radios.clear();
        this.radios.addAll(radios);

        notifyDataSetChanged();

        // Selection goes back to the first row after every list change.
        this.selectedPosition = 0;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Reuses the channel holder, since both adapters inflate the same list_item layout with
        // the same view ids.
        ChannelAdapter.ChannelViewHolder viewHolder ;

        Radio radio = getItem(position);
        if(convertView == null){
            viewHolder = new ChannelAdapter.ChannelViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.list_item, parent, false);

            viewHolder.icon = convertView.findViewById(R.id.imageView);
            viewHolder.favIcon = convertView.findViewById(R.id.fav);
            viewHolder.nameView = convertView.findViewById(R.id.textView);
            viewHolder.numberView = convertView.findViewById(R.id.number);

            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ChannelAdapter.ChannelViewHolder)convertView.getTag();
        }

        lastBoundPosition = position;

        viewHolder.favIcon.setTag(position);
        if (selectedPosition == (int)viewHolder.favIcon.getTag())
        {
            viewHolder.favIcon.setVisibility(View.VISIBLE);
        }
        else
        {
            viewHolder.favIcon.setVisibility(View.INVISIBLE);

        }

        // The number shown is position + 1, so the first row reads "1".
        viewHolder.numberView.setText(position+1+"");
        viewHolder.nameView.setText(radio.getRadio_name());

        // A favorite is always visible with fav_icon. A non-favorite keeps the visibility chosen
        // by selection and gets add_fav_icon.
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
