/*
 * Lists the bookable slots for the chosen patient, practitioner and appointment type, fetched in
 * the background from today's date once the activity exists. ScheduleDaysAdapter lays out the
 * returned BookingTimes, each a date with an array of times, and maps a tapped row back to a day
 * and a time index. A tap writes the chosen date and time into the activity's Intent extras and
 * moves the AppointmentMaster to the confirmation page.
 */
package com.fensalia.appointuit.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fensalia.appointuit.R;
import com.fensalia.appointuit.activity.AppointmentMaster;
import com.fensalia.appointuit.adapter.AppointmentStepAdapter;
import com.fensalia.appointuit.adapter.ScheduleDaysAdapter;
import com.fensalia.appointuit.model.BookingTimes;
import com.fensalia.appointuit.model.Category;
import com.fensalia.appointuit.net.Api;
import com.fensalia.appointuit.util.AsyncExecute;
import com.fensalia.appointuit.util.Concurrent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class AppointmentSelectDay extends BaseFragment {
    private ScheduleDaysAdapter mAdapter;
    private List<BookingTimes> mBookingTimes;

    private ListView mList;

    private SimpleDateFormat mDateFormat;

    private AppointmentMaster mActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_appointment_select_days, container, false);

        mList = (ListView) root.findViewById(R.id.lvScheduleDayList);
        mList.setEmptyView(root.findViewById(R.id.tvScheduleDayEmpty));
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
                // The pair holds an index into the adapter's data list, then an index into that
                // entry's time array; for example {1, 2} picks the third time of the second day.
                int[] bookingTimesId = mAdapter.getBookingTimesId(i);
                mAdapter.setActivePos(i);
                // Forces the list to redraw so the newly active row shows as selected.
                mAdapter.notifyDataSetInvalidated();
                BookingTimes bookingTimes = mAdapter.getData().get(bookingTimesId[0]);
                String date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(bookingTimes.getDate());
                String time = bookingTimes.getTime()[bookingTimesId[1]];
                // Joins the yyyy-MM-dd date and the time string with a single space. The
                // confirmation step later sends this string as the booking date-time.
                String datetime = String.format("%s %s", date, time);
                getActivity().getIntent()
                        .putExtra("datetime", datetime)
                        .putExtra("time", time)
                        .putExtra("date_human", date);

                getActivity().getIntent().putExtra("datetime", datetime);
                mActivity.setCurrentPage(AppointmentStepAdapter.Pages.PAGE_CONFIRMATION);
            }
        });

        mActivity = (AppointmentMaster) getActivity();
        // US locale keeps the digits and format fixed whatever the device language, since the
        // formatted date is passed to the API call.
        mDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so mActivity, mDateFormat and mList are already set when the
        // request starts and when its result arrives.
        list();
    }

    private void list() {
        Concurrent.execute(new AsyncExecute<List<BookingTimes>>() {
            ProgressDialog dialog;

            @Override
            public void onPreExecute() {
                dialog = mActivity.progress(R.string.loading);
            }

            @Override
            public List<BookingTimes> runInBackground() throws Exception {
                // Asks for slots starting from the current device date, formatted as yyyy-MM-dd.
                return Api.Methods.appointmentsForDate(mActivity.getIntent().getStringExtra("patient_id"),
                        mActivity.getIntent().getStringExtra("practitioner_id"),
                        mActivity.getIntent().getStringExtra("type_id"),
                        mDateFormat.format(Calendar.getInstance().getTime()));
            }

            @Override
            public void onPostExecute(List<BookingTimes> result) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                AppointmentSelectDay.this.mBookingTimes = result;
                // A fresh adapter is built on each load, replacing any earlier one that the row
                // click handler used.
                mAdapter = new ScheduleDaysAdapter(getBaseSherlockActivity(), mBookingTimes);
                mAdapter.setPredefinedDateFormat(ScheduleDaysAdapter.DateFormat.DATE);
                Category type = getActivity().getIntent().getParcelableExtra("type");
                // The slot duration comes from the type Category stored as a parcelable extra by
                // an earlier step.
                mAdapter.setDuration(type.getDuration());
                mList.setAdapter(mAdapter);
            }

            @Override
            public void onException(Exception e) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                Api.handleException(e, getBaseSherlockActivity());
            }
        }, mActivity);
    }
}
