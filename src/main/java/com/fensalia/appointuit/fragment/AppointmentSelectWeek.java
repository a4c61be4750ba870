/*
 * Shows a list of upcoming days with free appointment slots, starting from today, and books the
 * tapped slot. The first onResume with no data fetches the week from the server with the patient,
 * practitioner and type ids taken from the activity's intent. The adapter gets the category's
 * duration to show end times. A tap resolves the row to a booking entry and one of its times,
 * stores the date and time extras on the intent and moves to the confirmation page.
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
import com.fensalia.appointuit.model.BookingInfo;
import com.fensalia.appointuit.model.BookingTimes;
import com.fensalia.appointuit.model.Category;
import com.fensalia.appointuit.net.Api;
import com.fensalia.appointuit.util.AsyncExecute;
import com.fensalia.appointuit.util.Concurrent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class AppointmentSelectWeek extends BaseFragment {
	private AppointmentMaster mActivity;
	private ScheduleDaysAdapter mAdapter;
	
	private ListView mList;
	private List<BookingTimes> mBookingTimes;
	
	private SimpleDateFormat mDateFormat;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(
				R.layout.fragment_appointment_select_days,
				container, false);
		mList = (ListView) v.findViewById(R.id.lvScheduleDayList);
		mList.setEmptyView(v.findViewById(R.id.tvScheduleDayEmpty));
		
			mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					
					// ids[0] indexes the adapter's BookingTimes list and ids[1] picks a time
					// within that entry.
					int[] ids = mAdapter.getBookingTimesId(position);
						
					// Marks the tapped row as active and redraws the list so it shows as selected.
					mAdapter.setActivePos(position);
					mAdapter.notifyDataSetInvalidated();
					
					BookingTimes time = mAdapter.getData().get(ids[0]);

					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
					String dh = format.format(time.getDate());
					String t = time.getTime()[ids[1]];
					
					String datetime = String.format("%s %s", dh, t);
					
					getActivity().getIntent()
						.putExtra("datetime", datetime)
						.putExtra("time", t)
						.putExtra("date_human", dh);
					
					getActivity().getIntent().putExtra("datetime", datetime);

					mActivity.setCurrentPage(AppointmentStepAdapter.Pages.PAGE_CONFIRMATION);
				}
			});
		
		// Assigned before any item can be tapped, since clicks need the adapter that onPostExecute
		// sets up later.
		mActivity = (AppointmentMaster) getActivity();
		mDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		
		return v;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Fetches only while nothing has loaded, so returning to the page reuses the data, and a
		// failed load is retried on the next resume.
		if (mBookingTimes == null)
			list();
	}
	
	private void list() {
		Concurrent.execute(new AsyncExecute<BookingInfo>() {
			private ProgressDialog dialog;
			
			@Override
			public void onPreExecute() {
				dialog = mActivity.progress(R.string.loading);
			}
			
			@Override
			public BookingInfo runInBackground() throws Exception {
				// The start date is today, formatted as "yyyy-MM-dd".
				return Api.Methods.appointmentsWeek(mActivity.getIntent().getStringExtra("patient_id"), mActivity.getIntent().getStringExtra("practitioner_id"), mActivity.getIntent().getStringExtra("type_id"), mDateFormat.format(Calendar.getInstance().getTime()));
			}
			
			@Override
			public void onPostExecute(BookingInfo result) {
				if (dialog.isShowing())
					dialog.dismiss();
				
				mBookingTimes = result.getDatetimes();

				mAdapter = new ScheduleDaysAdapter(getBaseSherlockActivity(), mBookingTimes);
				mAdapter.setPredefinedDateFormat(ScheduleDaysAdapter.DateFormat.WEEKDAY);

				// Needs the "type" extra stored when the category was chosen.
				Category cat = getActivity().getIntent().getParcelableExtra("type");
				mAdapter.setDuration(cat.getDuration());
				
				mList.setAdapter(mAdapter);
			}
			
			@Override
			public void onException(Exception e) {
				if (dialog.isShowing())
					dialog.dismiss();
				
				Api.handleException(e, getBaseSherlockActivity());
			}
		}, mActivity);
	}
	
}
