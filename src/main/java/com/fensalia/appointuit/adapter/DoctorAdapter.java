/*
 * Lists practitioners. Each row shows the name, specialty chips, an optional branch line, the next
 * available time and an avatar that is downloaded for that row. mDataAll keeps the full list and
 * mData holds what is shown. setFilter runs FilterTask in the background over mDataAll, then swaps
 * mData on the UI thread, and notifyDataSetChanged also informs the registered OnAdapterAction.
 * Row taps go to the same OnAdapterAction along with the row view, whose tag is its position.
 */
package com.fensalia.appointuit.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensalia.appointuit.App;
import com.fensalia.appointuit.R;
import com.fensalia.appointuit.model.Practitioner;
import com.fensalia.appointuit.util.DateUtil;
import com.fensalia.appointuit.util.DownloadImageTask;
import com.fensalia.appointuit.util.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class DoctorAdapter extends BaseAdapter {
    private List<Practitioner> mData;
    /**
     * Starts as the same list object as mData and is never changed by filtering, so an empty
     * filter string matches every practitioner again.
     */
    private List<Practitioner> mDataAll;
    private LayoutInflater mInflater;
    private OnAdapterAction mAdapterAction;
    private Context mContext;
    /**
     * Formats the next free slot as the short month, two-digit day and year, then 12-hour time
     * with an AM/PM marker.
     */
    private static SimpleDateFormat sFormatter = new SimpleDateFormat("MMM dd, yyyy, hh:mm aaa", Locale.US);

    private String mFilter;

    public DoctorAdapter(Context ctx, List<Practitioner> practitioners) {
        mContext = ctx;
        mData = practitioners;
        mDataAll = practitioners;
        mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Each call starts a new task. The text is matched as given against lower-cased names, so
     * "lee" matches a name containing "Lee" but "Lee" matches nothing.
     */
    public void setFilter(String s) {
        mFilter = s;

        // filter
        new FilterTask().execute(mFilter);
    }

    @Override
    public int getCount() {
        return mData != null ? mData.size() : 0;
    }

    public List<Practitioner> getPractitioners() {
        return mData;
    }

    @Override
    public Object getItem(int i) {
        return mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LinearLayout row;

        if (view == null) {
            row = (LinearLayout) mInflater.inflate(R.layout.partial_practitioner_item, null);
        } else {
            row = (LinearLayout) view;
        }

        Practitioner practitioner = mData.get(i);

        row.setTag(i);
        row.setClickable(true);
        // A new listener is attached on each bind and passes the tapped row to the action
        // callback, if one is set.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mAdapterAction != null) {
                    mAdapterAction.onClickItem(view);
                }
            }
        });

        fillData(practitioner, row);

        return row;
    }

    public void setAdapterAction(OnAdapterAction event) {
        mAdapterAction = event;
    }

    public List<Practitioner> getData() {
        return mData;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (mAdapterAction != null) {
            mAdapterAction.onDataSetChanged();
        }
    }

    /**
     * Binds any view that has the practitioner item ids. The specialty container is emptied first
     * because a recycled row still holds the previous practitioner's chips, which are spaced by a
     * 10-pixel right margin.
     */
    public static void fillData(Practitioner doc, View root) {
        // set title
        ((TextView) root.findViewById(R.id.tvPratitionerTitle)).setText(doc.getFullname());
        LinearLayout specialtyLayout = (LinearLayout) root.findViewById(R.id.llPratitionerSpecialty);
        specialtyLayout.removeAllViews();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 10, 0);
        LayoutInflater layoutInflater =
                (LayoutInflater)root.getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        for (String specialty : doc.getProfession()) {
            TextView text = (TextView) layoutInflater.inflate(R.layout.partial_specialty, null);
            text.setText(specialty);
            specialtyLayout.addView(text, params);
        }

        // set avatar
        String id = doc.getId();
        ImageView ivAvatar = (ImageView) root.findViewById(R.id.ivPratitionerAvatar);
        ivAvatar.setTag(id);

        // Time ahead
        TextView tvPractitionerAvailableTime = (TextView) root.findViewById(R.id.tvPractitionerAvailableTime);

        // The available-time line is shown only when an appointment time exists, and its text is
        // set further down under the same condition.
        root.findViewById(R.id.llPractitionerAvailableTime)
                .setVisibility(doc.getAppointmentTime() != null ? View.VISIBLE : View.GONE);

        // branch data
        if (doc.getPractitionerType() != null) {
            ((TextView) root.findViewById(R.id.tvPractitionerType))
                    .setText(App.getInstance().getString(R.string.appointment_type, doc.getPractitionerType()));
            ((TextView) root.findViewById(R.id.tvPractitionerBranch))
                    .setText(doc.getPractitionerBranch());
            root.findViewById(R.id.llPractitionerBranchInfo)
                    .setVisibility(View.VISIBLE);
        } else {
            root.findViewById(R.id.llPractitionerBranchInfo)
                    .setVisibility(View.GONE);
        }

        if (doc.getAppointmentTime() != null) {
            try {
                // Date and time are joined with a space before parsing; a failure shows the text
                // "error" in place of a time.
                Calendar calendar = DateUtil.parseAppointment(
                        String.format("%s %s", doc.getAppointmentDate(), doc.getAppointmentTime()));
                tvPractitionerAvailableTime.setText(sFormatter.format(calendar.getTime()));
            } catch (Exception e) {
                tvPractitionerAvailableTime.setText("error");
                Logger.e(e);
            }
        }

        // A download starts on every bind into the app's temp image storage, keyed by the same id
        // that was set as the avatar tag.
        new DownloadImageTask(ivAvatar, id)
                .setStorage(App.getInstance().getTempImageStorage())
                .execute(doc.getPractitionerPhoto());
    }

    class FilterTask extends AsyncTask<String, List<Practitioner>, List<Practitioner>> {

        @Override
        protected List<Practitioner> doInBackground(String... params) {
            List<Practitioner> filtered = new ArrayList<Practitioner>();
            for (Practitioner item : mDataAll) {
                if (item.getFullname().toLowerCase(Locale.US).contains(params[0])) {
                    filtered.add(item);
                }
            }
            return filtered;
        }

        @Override
        protected void onPostExecute(List<Practitioner> results) {
            // Back on the UI thread, the filtered list replaces mData, and the overridden
            // notifyDataSetChanged refreshes the list and calls onDataSetChanged.
            mData = results;
            notifyDataSetChanged();
        }
    }

    public interface OnAdapterAction {
        void onClickItem(View v);
        void onDataSetChanged();
    }
}
