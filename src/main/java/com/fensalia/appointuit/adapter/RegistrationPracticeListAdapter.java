package com.fensalia.appointuit.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensalia.appointuit.R;
import com.fensalia.appointuit.model.Facilitator;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Practice list with a text filter on title that runs on a background task, and an optional hidden
 * state that a non-empty filter overrides.
 */
public class RegistrationPracticeListAdapter extends BaseAdapter {

    public interface OnAdapterAction {
        void onDataSetChanged();
    }
    private OnAdapterAction mEvents;
    private List<Facilitator> mData;
    /**
     * The unfiltered list; filtering always starts from this, never from the current filtered
     * result.
     */
    private List<Facilitator> mDataOriginal;
    private String mFilter;
    private boolean mHideList = false;
    private boolean mHideListOriginal = false;
    private Context mContext;

    public RegistrationPracticeListAdapter(Context ctx, List<Facilitator> data) {
        super();
        mContext = ctx;
        mData = data;
        mDataOriginal = data;
    }

    /**
     * Set if Result should be displayed at all
     * @param hideList true or false
     */
    public void setHideList(boolean hideList) {
        mHideList = hideList;
        //Save the Status of the list globally so i can be restored by adjusting the filter term
        mHideListOriginal = hideList;
    }

    /**
     * Filter
     * @param filter Value to filter elements from property title
     */
    public void setFilter(String filter) {
        // The filter is compared against lower-cased titles, so callers should pass it already in
        // lower case; "Clinic" would match nothing.
        mFilter = filter;

        new FilterTask().execute(mFilter);
    }

    @Override
    public int getCount() {
        // While hidden, the list reports zero rows even when data is present.
        return mData != null && !mHideList ? mData.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public List<Facilitator> getData() {
        return mData;
    }

    public void setOnDataChanged(OnAdapterAction event) {
        mEvents = event;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout item;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            item = (LinearLayout) inflater.inflate(R.layout.partial_practice_item, null);
        }else{
            item = (LinearLayout) convertView;
        }

        TextView txtTittle = (TextView)item.findViewById(R.id.practice_title);
        txtTittle.setText(mData.get(position).getTitle());
        TextView txtAddress = (TextView)item.findViewById(R.id.practice_address);
        String address = mData.get(position).getAddress();

        txtAddress.setText(address != null ? address.trim() : "");

        return item;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (mEvents != null) {
            mEvents.onDataSetChanged();
        }
    }

    class FilterTask extends AsyncTask<String, List<Facilitator>, List<Facilitator>> {

        @Override
        protected  List<Facilitator> doInBackground(String... params) {
            List<Facilitator> newList = new ArrayList<>();
            // An empty term matches every title, so clearing the filter restores the full list.
            for (Facilitator f: mDataOriginal) {
                if (f.getTitle().toLowerCase(Locale.US).contains(params[0])) {
                    newList.add(f);
                }
            }
            return newList;
        }

        @Override
        protected void onPostExecute(List<Facilitator> newList) {
            // The filtered list and the hidden flag change on the UI thread, so getView never sees
            // a half-built list. A hidden list becomes visible once a filter term is typed, and
            // goes back to the saved hidden state when the term is empty.
            if (mHideListOriginal && mFilter.length() > 0) {
                mHideList = false;
            } else {
                mHideList = mHideListOriginal;
            }
            mData = newList;
            notifyDataSetChanged();
        }
    }
}
