/*
 * Shows a month calendar of bookable appointment slots and lets the user pick a day and then a
 * time. The constructor seeds the arguments with the current month (1-based) and year.
 * onActivityCreated loads that month and installs the calendar listener. Each load runs in the
 * background, stores the returned times in the inherited mBookingTimes, refreshes the grid and
 * recomputes mMaxDate, which decides whether the next-month arrow is shown. Tapping a day that has
 * times opens a dialog of time ranges, and picking one writes the date and time extras onto the
 * activity's intent and moves to the confirmation page.
 */
package com.fensalia.appointuit.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.caldroid.CaldroidListener;
import com.fensalia.appointuit.R;
import com.fensalia.appointuit.activity.AppointmentMaster;
import com.fensalia.appointuit.adapter.AppointmentStepAdapter;
import com.fensalia.appointuit.calendar.BookingTimesAdapter;
import com.fensalia.appointuit.calendar.BookingTimesFragment;
import com.fensalia.appointuit.model.BookingInfo;
import com.fensalia.appointuit.model.BookingTimes;
import com.fensalia.appointuit.model.Category;
import com.fensalia.appointuit.net.Api;
import com.fensalia.appointuit.util.AsyncExecute;
import com.fensalia.appointuit.util.Concurrent;
import com.fensalia.appointuit.util.DateUtil;
import com.fensalia.appointuit.util.Logger;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AppointmentSelectMonth extends BookingTimesFragment {
	private AppointmentMaster mActivity;
    private BookingTimes mFoundBookingTime;
	
	/**
	 * Last date that can be booked; it starts as now and is reset to today plus the server's stop
	 * weeks after each load.
	 */
	private Calendar mMaxDate;
	
	private SimpleDateFormat mDateFormat;
	
    public AppointmentSelectMonth() {
    	mMaxDate = Calendar.getInstance();
    	
    	// Formats the date part of the "datetime" extra; Locale.US keeps the digits ASCII whatever
    	// the device locale is.
    	mDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    	
        Bundle args = new Bundle();
        
        Calendar cal = Calendar.getInstance();
        
        // Calendar.MONTH is zero-based, so a value of 2 (March) is stored as 3.
        args.putInt("month", cal.get(Calendar.MONTH) + 1);
        args.putInt("year", cal.get(Calendar.YEAR));
        setArguments(args);

    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		

		// Requires the host to be an AppointmentMaster, otherwise the cast throws
		// ClassCastException.
		mActivity = (AppointmentMaster) getActivity();

		list();
		
		initCaldroidListener();
	}
	
	private void initCaldroidListener() {
        final CaldroidListener listener = new CaldroidListener() {

            @Override
			public void onSelectDate(Date date, View view) {
    			Calendar time1 = Calendar.getInstance();
    			Calendar time2 = Calendar.getInstance();
    			
    			// Cleared on every tap so a match from an earlier tap can never open the dialog.
    			mFoundBookingTime = null;
            	
            	time1.setTime(date);
            	
            	if (mBookingTimes != null)
            		for (BookingTimes b : mBookingTimes) {
            			time2.setTime(b.getDate());
            			
            			// Matches on day, month and year only, so the time of day inside the
            			// booking date is ignored; entries with a null or empty time array are
            			// skipped, and the first match wins.
            			if (b.getTime() != null && b.getTime().length > 0 && time1.get(Calendar.DAY_OF_MONTH) == time2.get(Calendar.DAY_OF_MONTH) && time1.get(Calendar.MONTH) == time2.get(Calendar.MONTH) && time1.get(Calendar.YEAR) == time2.get(Calendar.YEAR)) {
            				mFoundBookingTime = b;
            				break;
            			}
            		}
            		
        		// Taps on days without times, or on days outside the inherited month and year
        		// fields (month compared 1-based), return without any feedback.
        		if (mFoundBookingTime == null || time1.get(Calendar.MONTH) + 1 != month || time1.get(Calendar.YEAR) != year) {
        			return;
        		}
        		
	            	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	        		
            		Calendar cal = Calendar.getInstance();
	     	        	cal.setTime(mFoundBookingTime.getDate());
	     	        	
	     	        Logger.v("time1 " + mFoundBookingTime.getDate().getTime());
	     	        if (DateUtil.isToday(mFoundBookingTime.getDate())) {
	     	        	builder.setTitle(getString(R.string.appointment_for_spinner, getString(R.string.today)));
	     	        } else {
	     	        	builder.setTitle(getString(R.string.appointment_for_spinner, DateUtil.getAppoinmentDate(getActivity(), cal)));
	     	        }
	     	        
	     	        // Cloned so that replacing entries with range labels leaves the booking's own
	     	        // array intact, because onClick later reads it by the same index.
	     	        String[] times = mFoundBookingTime.getTime().clone();
	         		
	         		// Needs the "type" extra stored by AppointmentSelectType.next; its duration is
	         		// added in minutes to get each end time.
	         		Category type = getActivity().getIntent().getParcelableExtra("type");
	         		int duration = type.getDuration();
	         		
					String[] split;
	         		for (int i = 0; i < times.length; i++) {
	         			// Each time must be "H:mm"-like: "09:30" gives hour 9 and minute 30, and a
	         			// duration of 20 makes the end 09:50 on the found date.
	         			split = times[i].split(":", 2);
	             		cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(split[0]));
	             		cal.set(Calendar.MINUTE, Integer.parseInt(split[1]));
	             		
	         			cal.add(Calendar.MINUTE, duration);
	         			
	         			times[i] = DateUtil.getAppointmentTimeRange(mFoundBookingTime.getTimeAsCalendar(i), cal);
	         		}
	         		
	     	        // The item index equals the index in the original time array, because the
	     	        // clone kept its order.
	     	        builder.setItems(times, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
			                dialog.dismiss();
			                
				        	Logger.v("time2 " + mFoundBookingTime.getDate().getTime());
				        	
				        	String dh = mDateFormat.format(mFoundBookingTime.getDate());
				        	String t = mFoundBookingTime.getTime()[which];
				        	
				        	// Joins the "yyyy-MM-dd" date and the raw slot time with one space.
				        	String datetime = String.format("%s %s", dh, t);
				        	
				        	Logger.v("datetime " + datetime);
				        	
			        		getActivity().getIntent()
			        			.putExtra("datetime", datetime)
			        			.putExtra("time", t)
			        			.putExtra("date_human", dh);
			        		
			        		mActivity.setCurrentPage(AppointmentStepAdapter.Pages.PAGE_CONFIRMATION);
						}		
	     	        });
	     	        
	     	        builder.show();
            }

            @Override
			public void onChangeMonth(int month, int year) {
                super.onChangeMonth(month, year);
                
                // month arrives 1-based here; cur becomes day 1 of that month, keeping the current
                // time of day.
                Calendar cur = Calendar.getInstance(Locale.US);
                cur.set(Calendar.DAY_OF_MONTH, 1);
                cur.set(Calendar.MONTH, month - 1);
                cur.set(Calendar.YEAR, year);
                
                Calendar now = Calendar.getInstance(Locale.US);
                // Only the current month or later months are fetched; past months keep the grid's
                // earlier data. list takes a zero-based month, hence month - 1.
                if (cur.after(now) || (cur.get(Calendar.MONTH) == now.get(Calendar.MONTH) && cur.get(Calendar.YEAR) == now.get(Calendar.YEAR)))
                    list(month - 1, year);
                
                // Hides the right arrow once the shown month reaches the month of mMaxDate.
                View v = getView().findViewById(R.id.calendar_right_arrow);
                    v.setVisibility(checkMaxDate(cur) ? View.INVISIBLE : View.VISIBLE);
            }

        };

        setCaldroidListener(listener);
	}
	
	/**
	 * True when month is on or after mMaxDate, or is in the same month and year, so the calendar
	 * never offers a month past the booking limit.
	 */
	private boolean checkMaxDate(Calendar month) {
		return !mMaxDate.after(month) || (mMaxDate.get(Calendar.MONTH) == month.get(Calendar.MONTH) && mMaxDate.get(Calendar.YEAR) == month.get(Calendar.YEAR));
	}
	
	/**
	 * Loads the current month, passing the zero-based month.
	 */
	private void list() {
		Calendar now = Calendar.getInstance(Locale.US);
		
		list(now.get(Calendar.MONTH), now.get(Calendar.YEAR));
	}
	
	/**
	 * month is zero-based here, unlike in onChangeMonth.
	 */
	private void list(final int month, final int year) {
		Concurrent.execute(new AsyncExecute<BookingInfo>() {
			private ProgressDialog dialog;
			
			@Override
			public void onException(Exception e) {
				// Relies on onPreExecute having created the dialog.
				if (dialog.isShowing())
					dialog.dismiss();
				
				Api.handleException(e, mActivity);
			}
			
			@Override
			public void onPostExecute(BookingInfo result) {
				if (dialog.isShowing())
					dialog.dismiss();
				
				// Adding WEEK_OF_MONTH adds whole weeks: with 6 stop weeks the limit is 42 days
				// from now.
				mMaxDate.setTime(new Date());
				mMaxDate.add(Calendar.WEEK_OF_MONTH, result.getStopWeeks());
				
				mBookingTimes = result.getDatetimes();
				
				((BookingTimesAdapter) getDatesGridAdapter())
					.setBookingTimes(mBookingTimes)
					.notifyDataSetInvalidated();
				
				// The arrow is re-evaluated after each load because mMaxDate may have moved.
				Calendar cur = Calendar.getInstance(Locale.US);
				cur.set(Calendar.DAY_OF_MONTH, 1);
				cur.set(Calendar.MONTH, month);
				cur.set(Calendar.YEAR, year);
				
				View v = getView().findViewById(R.id.calendar_right_arrow);
				
					v.setVisibility(checkMaxDate(cur) ? View.INVISIBLE : View.VISIBLE);
			}

			@Override
			public void onPreExecute() {
				dialog = mActivity.progress(R.string.loading);
			}
			
			@Override
			public BookingInfo runInBackground() throws Exception {
				Calendar start = Calendar.getInstance();
					start.set(Calendar.DAY_OF_MONTH, 1);
					start.set(Calendar.MONTH, month);
					start.set(Calendar.YEAR, year);
					
				// The literal "01" forces the first day of the month into the request, whatever
				// day start carries.
				final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-01", Locale.US);
					
				// The patient, practitioner and type ids come from extras stored on the activity's
				// intent by earlier steps.
				return Api.Methods.appointmentsMonth(mActivity.getIntent().getStringExtra("patient_id"), mActivity.getIntent().getStringExtra("practitioner_id"), mActivity.getIntent().getStringExtra("type_id"), format.format(start.getTime()));
			}
		}, mActivity);
	}
}
