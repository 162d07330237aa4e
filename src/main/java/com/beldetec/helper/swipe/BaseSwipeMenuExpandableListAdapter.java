/*
 * Wraps the list's getGroupView and getChildView around the subclass's ...AndReUsable methods.
 * Each call first checks the convertView: one the subclass marked not reusable is replaced by
 * null. The subclass's wrapper is then unpacked, its reuse flag recorded, and the menu part of a
 * swipable row hidden before the view goes back to the list. SwipeMenuExpandableListView reads
 * isGroupSwipable and isChildSwipable too, when a touch starts, so both sides agree on which rows
 * react.
 */
package com.beldetec.helper.swipe;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Adapter base for SwipeMenuExpandableListView. Subclasses make their rows in
 * getGroupViewAndReUsable / getChildViewAndReUsable and say which rows can be swiped.
 * <p>
 * The menu part of a swipable row is the last child of the row's root layout. It is hidden each
 * time the row is bound and shown when the row is swiped to the left. Rows that are not swipable
 * are shown exactly as the subclass made them.
 */
public abstract class BaseSwipeMenuExpandableListAdapter extends BaseExpandableListAdapter {

    /**
     * Views made with reusable false; they are never passed back as convertView.
     */
    private final Set<View> notReusable = Collections.newSetFromMap(new WeakHashMap<View, Boolean>());

    public abstract boolean isGroupSwipable(int groupPosition);

    public abstract boolean isChildSwipable(int groupPosition, int childPosition);

    public abstract ContentViewWrapper getGroupViewAndReUsable(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent);

    public abstract ContentViewWrapper getChildViewAndReUsable(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent);

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ContentViewWrapper wrapper = getGroupViewAndReUsable(groupPosition, isExpanded, reusable(convertView), parent);
        return prepare(wrapper, isGroupSwipable(groupPosition));
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ContentViewWrapper wrapper = getChildViewAndReUsable(groupPosition, childPosition, isLastChild, reusable(convertView), parent);
        return prepare(wrapper, isChildSwipable(groupPosition, childPosition));
    }

    private View reusable(View convertView) {
        // A view recorded as not reusable becomes null here, which forces the subclass to build a
        // fresh view. The weak keys let views the list has dropped be collected without being
        // removed from the set.
        return notReusable.contains(convertView) ? null : convertView;
    }

    private View prepare(ContentViewWrapper wrapper, boolean swipable) {
        View view = wrapper.getView();
        if (!wrapper.isReusable())
            notReusable.add(view);
        if (swipable)
            SwipeMenuExpandableListView.setMenuShown(view, false);
        return view;
    }
}
