/*
 * Drives the appointment list screen against the test clinic server. Each test signs in, launches
 * AppointmentList and polls the main looper until the background load finishes before checking
 * views. Tests edit server.bookings before or between loads, so what the screen shows follows from
 * that list.
 */
package com.fensalia.appointuit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.Menu;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fensalia.appointuit.activity.AppointmentList;
import com.fensalia.appointuit.activity.WalkthroughHelp;
import com.fensalia.appointuit.model.Appointment;

import org.joda.time.DateTime;
import org.junit.Test;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import clinicapi.ClinicServer;

/** My appointments and the help walkthrough. */
public class AppointmentListTest extends AppTestBase {
	private ListView list(AppointmentList activity) {
		return activity.findViewById(R.id.lvAppointments);
	}

	/**
	 * Waits until the loading dialog has closed and the list holds exactly rows items. The
	 * condition reads latestAlert() without a null check, so it relies on the loading dialog
	 * having been shown by the first poll. The server seeds two bookings, so a caller that adds
	 * none passes 2.
	 */
	private AppointmentList open(int rows) throws Exception {
		signIn();
		AppointmentList activity = launch(AppointmentList.class, new Intent());
		waitFor(() -> !latestAlert().isShowing() && list(activity).getCount() == rows); // loaded: progress gone
		return activity;
	}

	private String bookingAt(AppointmentList activity, int pos) {
		return ((Appointment) list(activity).getItemAtPosition(pos)).getBookingId();
	}

	@Test
	public void emptyStateNamesThePatientAndPullToRefreshListsBookingsByDate() throws Exception {
		// Keeps the seeded bookings so they can be put back once the empty state has been checked.
		List<ClinicServer.Booking> seeded = new ArrayList<>(server.bookings);
		server.bookings.clear();
		AppointmentList activity = open(0);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.llNoAppointments).getVisibility());
		assertEquals("Jane, you have no appointments booked.", ((TextView) activity.findViewById(R.id.tvNoAppointmentTitle)).getText().toString());

		Collections.reverse(seeded); // the later booking comes first from the server
		server.bookings.addAll(seeded);
		activity.onRefresh();
		// idleFor runs tasks due within the next 100 ms of looper time, which idle() alone would
		// leave queued.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		waitFor(() -> list(activity).getCount() == 2);
		// Ids come back as 1 then 2 although the server now sends 2 first, so the list is sorted
		// by appointment date, not kept in server order.
		assertEquals("1", bookingAt(activity, 0));
		assertEquals("2", bookingAt(activity, 1));

		server.stop(); // a failed load is told, not dropped
		activity.onRefresh();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// ProgressDialog is excluded because it is itself an AlertDialog and would otherwise end
		// the wait while loading is still running.
		waitFor(() -> latestAlert().isShowing() && !(latestAlert() instanceof ProgressDialog));
		assertEquals(activity.getString(R.string.technical_error), alertMessage());
	}

	@Test
	public void rowOptionsAddToCalendarAndCancelAfterConfirm() throws Exception {
		AppointmentList activity = open(2);
		// Builds row 0 straight from the adapter, because the ListView has no laid-out children
		// here. Clicking the row reveals its option buttons.
		View row = list(activity).getAdapter().getView(0, null, list(activity));
		row.performClick();
		assertEquals(View.VISIBLE, row.findViewById(R.id.llAppointmentOptions).getVisibility());

		row.findViewById(R.id.ibAppointmentOptionCalendar).performClick();
		Intent insert = nextStarted(activity);
		// Booking 1 is seeded two days ahead at 10:00 local time and lasts 15 minutes, so the end
		// extra is begin plus 900000 ms.
		long begin = LocalDate.now().plusDays(2).atTime(10, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
		assertEquals(Intent.ACTION_INSERT, insert.getAction());
		assertEquals(CalendarContract.Events.CONTENT_URI, insert.getData());
		assertEquals("Dr Anna Lee", insert.getStringExtra(CalendarContract.Events.TITLE));
		assertEquals(begin, insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
		assertEquals(begin + 15 * 60000L, insert.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));

		row.findViewById(R.id.ibAppointmentOptionCancel).performClick();
		AlertDialog confirm = latestAlert();
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The same dialog instance shows that No started no cancel request, since a request would
		// have shown a progress dialog as the latest.
		assertSame(confirm, latestAlert()); // no progress: "No" keeps the booking
		row.findViewById(R.id.ibAppointmentOptionCancel).performClick();
		latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> list(activity).getCount() == 1);
		assertEquals("2", bookingAt(activity, 0));
		assertFalse(server.bookings.stream().anyMatch(b -> b.id.equals("1")));
	}

	@Test
	public void calendarModeMarksBookedDaysAndATappedDayShowsItsAppointments() throws Exception {
		LocalDate first = LocalDate.now().plusDays(2), second = LocalDate.now().plusDays(5);
		ClinicServer.Booking nextYear = new ClinicServer.Booking(); // a free day of the month, a year on: not marked
		nextYear.id = "9";
		nextYear.patient = "1";
		nextYear.practitioner = "101";
		nextYear.type = "1";
		// Moving the day 10 towards mid-month keeps it in the first booking's month but off both
		// seeded days. For example, a first booking on the 20th gives the 10th a year on. Only the
		// year then keeps that cell unmarked.
		nextYear.at = first.plusDays(first.getDayOfMonth() > 15 ? -10 : 10).plusYears(1) + " 10:00";
		server.bookings.add(nextYear);
		AppointmentList activity = open(3);
		Menu menu = shadowOf(activity).getOptionsMenu();
		activity.onMenuItemSelected(0, menu.getItem(0));
		assertEquals(View.GONE, activity.findViewById(R.id.llAppointmentsList).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.flCalendarContent).getVisibility());

		// Two days ahead can cross into next month, so the calendar is moved to the month holding
		// the first booking.
		if (first.getMonthValue() != LocalDate.now().getMonthValue())
			click(activity, R.id.calendar_right_arrow);
		shadowOf(Looper.getMainLooper()).idle();
		GridView grid = activity.findViewById(R.id.calendar_gridview);
		int marked = 0, tapped = -1;
		// Counts cells drawn in the marked text colour and finds the first booking's cell.
		// Matching on both month and day skips the padding days from neighbouring months.
		for (int i = 0; i < grid.getCount(); i++) {
			TextView cell = (TextView) grid.getAdapter().getView(i, null, grid);
			if (cell.getCurrentTextColor() == Color.parseColor("#f9fbf8"))
				marked++;
			DateTime day = (DateTime) grid.getItemAtPosition(i);
			if (day.getMonthOfYear() == first.getMonthValue() && day.getDayOfMonth() == first.getDayOfMonth())
				tapped = i;
		}
		// The booking three days after the first is marked only when it falls in the same month.
		assertEquals(second.getMonth() == first.getMonth() ? 2 : 1, marked);

		// Tapping a day narrows the list to that day's bookings and gives the cell the selected
		// background.
		grid.performItemClick(null, tapped, tapped);
		assertEquals(1, list(activity).getCount());
		assertEquals("1", bookingAt(activity, 0));
		View cell = grid.getAdapter().getView(tapped, null, grid);
		assertEquals(R.drawable.cell_green, shadowOf(cell.getBackground()).getCreatedFromResId());

		activity.onMenuItemSelected(0, menu.getItem(0));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.llAppointmentsList).getVisibility());
	}

	@Test
	public void firstLoginOpensTheFivePageWalkthroughOnce() throws Exception {
		signIn();
		// Removing this preference undoes what signIn recorded about the walkthrough, so the next
		// launch counts as a first login.
		App.getInstance().getPrefs().edit().remove("login_users").commit();
		AppointmentList list = launch(AppointmentList.class, new Intent());
		assertEquals(WalkthroughHelp.class.getName(), nextStarted(list).getComponent().getClassName());
		// A second launch starts nothing because the first launch recorded the walkthrough as
		// shown for this login.
		assertNull(nextStarted(launch(AppointmentList.class, new Intent())));

		WalkthroughHelp help = launch(WalkthroughHelp.class, new Intent());
		assertEquals("Page 1 of 5", help.getActionBar().getTitle());
		androidx.viewpager.widget.ViewPager pager = help.findViewById(R.id.vpHelpPager);
		assertEquals(5, pager.getAdapter().getCount());
		pager.setCurrentItem(4);
		assertEquals("Page 5 of 5", help.getActionBar().getTitle());
	}
}
