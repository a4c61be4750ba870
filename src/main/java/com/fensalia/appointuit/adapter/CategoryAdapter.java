/*
 * Lists appointment categories, and each row shows a category's name and its duration in minutes.
 * Rows come from partial_appointment_type and are reused when recycled. Both texts are rebound on
 * every getView call.
 */
package com.fensalia.appointuit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensalia.appointuit.R;
import com.fensalia.appointuit.model.Category;

import java.util.List;

public class CategoryAdapter extends BaseAdapter {
    /**
     * Held by reference and returned by getData; a null list gives a count of zero.
     */
    private List<Category> mData;
    private LayoutInflater mInflater;
    private Context mContext;

    public CategoryAdapter(Context ctx, List<Category> categories) {
        mData = categories;
        mContext = ctx;
        mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mData != null ? mData.size() : 0;
    }

    @Override
    public Category getItem(int i) {
        return mData.get(i);
    }

    public List<Category> getData() {
        return mData;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LinearLayout row;

        if (view == null) {
            row = (LinearLayout) mInflater.inflate(R.layout.partial_appointment_type, null);
        } else {
            row = (LinearLayout) view;
        }

        // The duration goes through the time_long_in_min resource, so a category whose getDuration
        // is 30 fills that resource's placeholder with 30.
        Category category = mData.get(i);

        ((TextView) row.findViewById(R.id.tvTypeTitle)).setText(category.getName());
        ((TextView) row.findViewById(R.id.tvTypeDuration))
                .setText(mContext.getString(R.string.time_long_in_min, category.getDuration()));

        return row;
    }
}
