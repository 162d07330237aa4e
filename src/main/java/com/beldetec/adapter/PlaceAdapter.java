/*
 * Shows a list of Place search results in an AdapterView, one row per place with its name and
 * formatted address. getView recycles row views and keeps each row's two text views in a
 * ViewHolderItem stored in the row's tag, so findViewById runs only when a row is first inflated.
 */
package com.beldetec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beldetec.R;
import com.beldetec.bean.Place;
import com.beldetec.util.Validation;

import java.util.ArrayList;

public class PlaceAdapter  extends BaseAdapter{

    private ArrayList<Place> searchPlaceList;
    private Context mContext;

    public  PlaceAdapter(Context mContext,ArrayList<Place> searchPlaceList){
        this.mContext =mContext;
        this.searchPlaceList= searchPlaceList;
    }

    @Override
    public int getCount() {
        return searchPlaceList.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, boxed, rather than the Place, so a caller that needs the
        // Place must read it from the list it passed in.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        ViewHolderItem viewHolder;
        if(view == null){
            viewHolder = new ViewHolderItem();

            LayoutInflater inflater = (LayoutInflater) (mContext.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            view = inflater.inflate(R.layout.location_item_xml, viewGroup, false);

           viewHolder.loc_name = (TextView) view.findViewById(R.id.loc_name);
           viewHolder.loc_address =(TextView) view.findViewById(R.id.loc_address);

            view.setTag(viewHolder);

        }else{
            viewHolder = (ViewHolderItem) view.getTag();
        }

        /********** Set Items to Views **********/
        String name = searchPlaceList.get(i).getName();
        String address = searchPlaceList.get(i).getFormattendAddress();

            // Only non-blank values are trimmed, and null or blank values are set on the view as
            // they are.
            if(!Validation.isStringNullOrBlank(name)){
                name = name.trim();
            }
            if(!Validation.isStringNullOrBlank(address)){
                address = address.trim();
            }

          viewHolder.loc_name.setText(name);
          viewHolder.loc_address.setText(address);

        return view;
    }


    /**
     * Public and static so PlacesAutoCompleteAdapter can reuse the same holder for the same row
     * layout.
     */
    public static class ViewHolderItem {
        TextView loc_name;
        TextView loc_address;
    }
}
