/*
 * Feeds an expandable list menu from a fixed table of string resource ids, where each row is one
 * group. Element 0 of a row is the group's title and any further elements are its children, so
 * child counts and child positions are offset by one against the row. Every view is inflated fresh
 * from the group or child layout on each call. The table never changes after construction, so
 * observer registration and expand or collapse callbacks do nothing.
 */
package com.obbetia.connect.SleepQuiet.app.menu;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.TextView;

import com.obbetia.connect.SleepQuiet.R;

public class MenuAdapter implements ExpandableListAdapter {

    private Context mConetxt;
    /**
     * Seven groups: the first six rows hold only a title and so have no children; the last row
     * holds a title plus seven children.
     */
    private int[][] array = new int[][]{
            new int[]{R.string.menuss},
            new int[]{R.string.menugv},
            new int[]{R.string.menuc},
            new int[]{R.string.menue},
            new int[]{R.string.menuse},
            new int[]{R.string.menumd},

            new int[]{
                    R.string.menuex,
                    R.string.menurv,
                    R.string.menut,
                    R.string.menus,
                    R.string.menufaq,
                    R.string.menurta,
                    R.string.menutou,
                    R.string.menusf
            }
    };

    public MenuAdapter(Context mConetxt) {
        this.mConetxt = mConetxt;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public int getGroupCount() {
        return array.length;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Subtracts the title slot: a one-element row gives 0 children, and the last row gives 8 -
        // 1 = 7.
        return array[groupPosition].length - 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A new view is inflated on every call and convertView is not reused; the parent is passed
        // as null, so nothing is attached here.
        convertView = LayoutInflater.from(this.mConetxt).inflate(R.layout.menulistgroupitem, null);
        TextView textView = (TextView) convertView.findViewById(R.id.textView);
        textView.setText(array[groupPosition][0]);
        // Groups without children hide imageView3. INVISIBLE keeps its space, so titles stay
        // aligned across rows.
        if (array[groupPosition].length == 1) {
            convertView.findViewById(R.id.imageView3).setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        convertView = LayoutInflater.from(this.mConetxt).inflate(R.layout.menulistchilditem, null);
        TextView textView = (TextView) convertView.findViewById(R.id.textView);
        // Adding one skips the title: child 0 of the last group reads array[6][1], which is
        // R.string.menurv.
        textView.setText(array[groupPosition][childPosition + 1]);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {

    }

    @Override
    public void onGroupCollapsed(int groupPosition) {

    }

    @Override
    public long getCombinedChildId(long groupId, long childId) {
        return 0;
    }

    @Override
    public long getCombinedGroupId(long groupId) {
        return 0;
    }
}
