/*
 * Backs an expandable list of favourite addresses on top of a swipe-menu base adapter, with
 * swiping turned off for every group and child. Each FavouriteAddressGroupBean is a group whose
 * getType text is the header, and its child list supplies the address rows. A tap on a child's
 * edit_address icon calls EditListener.onDelete with the group and child indices, which travel
 * through that view's tag. The adapter itself never changes listParent.
 */
package com.beldetec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldetec.R;
import com.beldetec.bean.FavouriteAddressChildBean;
import com.beldetec.bean.FavouriteAddressGroupBean;
import com.beldetec.helper.swipe.BaseSwipeMenuExpandableListAdapter;
import com.beldetec.helper.swipe.ContentViewWrapper;
import com.beldetec.util.ExceptionHandler;
import com.beldetec.util.ResourceUtils;

import java.util.ArrayList;

public class FavouriteAddressAdapterNew extends BaseSwipeMenuExpandableListAdapter {

    private Context _context;
    private ArrayList<FavouriteAddressGroupBean> listParent;
    /**
     * Receives delete taps; it must be non-null, because the click handler calls it without a
     * check.
     */
    private EditListener editListener;

    public FavouriteAddressAdapterNew(Context context, ArrayList<FavouriteAddressGroupBean> listParent, EditListener mEditListener) {
        this._context = context;
        this.listParent = listParent;
        this.editListener = mEditListener;
    }

    @Override
    public boolean isGroupSwipable(int groupPosition) {
        return false;
    }

    @Override
    public boolean isChildSwipable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * Types cycle through 0, 1 and 2 by position, so child 4 is type 1; every type uses the same
     * layout here.
     */
    @Override
    public int getChildType(int groupPosition, int childPosition) {
        return childPosition % getChildTypeCount();
    }

    @Override
    public int getChildTypeCount() {
        return 3;
    }

    @Override
    public int getGroupType(int groupPosition) {
        return groupPosition % getGroupTypeCount();
    }

    @Override
    public int getGroupTypeCount() {
        return 3;
    }

    /**
     * Returns the group's type text, not the bean; getGroupViewAndReUsable casts it to String for
     * the header.
     */
    @Override
    public Object getGroup(int groupPosition) {
        return listParent.get(groupPosition).getType();
    }

    @Override
    public int getGroupCount() {
        return listParent.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return listParent.get(groupPosition).getChildList().size();
    }

    @Override
    public ContentViewWrapper getGroupViewAndReUsable(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        try {
            String headerTitle = (String) getGroup(groupPosition);

            // A recycled header is reused as it is. Inflating with a null parent means the
            // layout's root layout parameters are not applied.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.favourite_add_list_group, null);
            }

            ImageView lblListHeaderImage = convertView.findViewById(R.id.lblListHeaderImage);
            ImageView imageArrow = convertView.findViewById(R.id.image_arrow);
            TextView lblListHeader = convertView.findViewById(R.id.group_text);
            lblListHeader.setText(headerTitle);
            LinearLayout layoutHeaderBackground = convertView.findViewById(R.id.layoutHeaderBackground);
            // Expanded headers get an up arrow, a white star and a sky-blue background; collapsed
            // ones get a down arrow, a gray star and a very light gray background. The text stays
            // black in both states.
            if (isExpanded) {
                imageArrow.setImageResource(R.mipmap.ic_arrow_up);
                lblListHeaderImage.setImageResource(R.mipmap.white_star);
                layoutHeaderBackground.setBackgroundColor(ResourceUtils.getColor(R.color.skyblue));
                lblListHeader.setTextColor(ResourceUtils.getColor(R.color.black));
            } else {
                imageArrow.setImageResource(R.mipmap.ic_arrow_down);
                lblListHeaderImage.setImageResource(R.mipmap.gray_star);
                layoutHeaderBackground.setBackgroundColor(ResourceUtils.getColor(R.color.very_light_gray));
                lblListHeader.setTextColor(ResourceUtils.getColor(R.color.black));
            }
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
        return new ContentViewWrapper(convertView, false);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return listParent.get(groupPosition).getChildList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are just positions, which matches hasStableIds returning false, since they change
        // whenever items move.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public ContentViewWrapper getChildViewAndReUsable(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        try {
            final FavouriteAddressChildBean childAddress = (FavouriteAddressChildBean) getChild(groupPosition, childPosition);
            LayoutInflater infalInflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.favourite_add_child_view, null);
            TextView textListChild = convertView.findViewById(R.id.child_text);
            ImageView deleteChild = convertView.findViewById(R.id.edit_address);
            // Only the trimmed address text is shown; a null child or address throws, and the
            // catch below logs it.
            textListChild.setText("" + childAddress.getAddress().trim());
            deleteChild.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tag holds "group<>child", so "2<>0" gives parent 2 and child 0. It is
                    // set after the listener but read only when the icon is tapped.
                    String data[] = ((String) view.getTag()).split("<>");
                    int parentPosition = Integer.parseInt(data[0].trim());
                    int childPosition = Integer.parseInt(data[1].trim());
                    editListener.onDelete(parentPosition, childPosition);
                }
            });
            deleteChild.setTag(groupPosition + "<>" + childPosition);
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
        return new ContentViewWrapper(convertView, false);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets child clicks reach the list's child click listener.
        return true;

    }

    /**
     * Indices come from the row's last bind; the adapter does not change its own data on delete.
     */
    public interface EditListener {
        void onDelete(int parentPosition, int childPosition);
    }
}
