/*
 * Checks DateUtil's parsing and formatting of appointment dates and times, and the search filter
 * of the registration practice list. Dates are built in March 2024 in the default time zone, so
 * expected values stay fixed.
 */
package com.fensalia.appointuit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.fensalia.appointuit.adapter.RegistrationPracticeListAdapter;
import com.fensalia.appointuit.model.Facilitator;
import com.fensalia.appointuit.util.DateUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The date rules the booking screens rest on, and the practice filter of registration. */
public class DateUtilTest extends AppTestBase {
	private static Calendar at(int day, int hour, int minute) {
		Calendar calendar = Calendar.getInstance();
		// clear() zeroes seconds and milliseconds, so the built time equals a parsed one exactly.
		calendar.clear();
		calendar.set(2024, Calendar.MARCH, day, hour, minute);
		return calendar;
	}

	@Test
	public void parsesWithAndWithoutSecondsAndRejectsBadInput() throws Exception {
		Calendar calendar = DateUtil.parseAppointment("2024-03-05 14:30");
		assertEquals(at(5, 14, 30).getTime(), calendar.getTime());
		calendar = DateUtil.parseAppointment("2024-03-05 09:05:15");
		// Seconds are kept when given: 15 s adds 15000 ms.
		assertEquals(at(5, 9, 5).getTimeInMillis() + 15000, calendar.getTimeInMillis());
		// 30 February is rejected instead of rolling over, so parsing is not lenient. Day-first
		// input with slashes is rejected as well.
		assertThrows(ParseException.class, () -> DateUtil.parseAppointment("2024-02-30 09:00"));
		assertThrows(ParseException.class, () -> DateUtil.parseAppointment("05/03/2024 09:00"));
	}

	@Test
	public void formatsDaysAndTimes() throws Exception {
		String[] days = {"Friday, 1st of March", "Saturday, 2nd of March", "Sunday, 3rd of March", "Monday, 4th of March",
				"Monday, 11th of March", "Tuesday, 12th of March", "Wednesday, 13th of March",
				"Thursday, 21st of March", "Friday, 22nd of March", "Saturday, 23rd of March", "Sunday, 31st of March"};
		int[] numbers = {1, 2, 3, 4, 11, 12, 13, 21, 22, 23, 31};
		for (int i = 0; i < days.length; i++)
			assertEquals(days[i], DateUtil.getAppoinmentDate(RuntimeEnvironment.getApplication(), at(numbers[i], 9, 0)));

		// The midnight hour prints as 12 AM, not 0.
		assertEquals("12:05 AM", DateUtil.getAppointmentTime(at(5, 0, 5)));
		assertEquals("9:30 AM - 12:10 PM", DateUtil.getAppointmentTimeRange(at(5, 9, 30), at(5, 12, 10)));
		assertEquals("2:30 PM", DateUtil.timeFrom24to12Format("14:30"));
		assertEquals("12:00 AM", DateUtil.timeFrom24to12Format("00:00"));
		assertThrows(ParseException.class, () -> DateUtil.timeFrom24to12Format("25:00"));
		assertThrows(ParseException.class, () -> DateUtil.timeFrom24to12Format("noon"));
	}

	@Test
	public void hiddenPracticeListShowsOnlyWhileSearching() throws Exception {
		List<Facilitator> practices = new ArrayList<>();
		for (String title : new String[]{"Riverside Family Clinic", "Hilltop Medical Centre", "Harbour Health"}) {
			Facilitator f = new Facilitator();
			f.setTitle(title);
			practices.add(f);
		}
		RegistrationPracticeListAdapter adapter = new RegistrationPracticeListAdapter(RuntimeEnvironment.getApplication(), practices);
		int[] changes = {0};
		adapter.setOnDataChanged(() -> changes[0]++);
		adapter.setHideList(true);
		// With the list hidden, nothing shows until a search is typed.
		assertEquals(0, adapter.getCount());

		adapter.setFilter("health");
		// Filtering runs asynchronously, so the test waits on the change callback count. "health"
		// matches a capitalised title, so case is ignored.
		waitFor(() -> changes[0] == 1);
		assertEquals(1, adapter.getCount());
		assertEquals("Harbour Health", ((Facilitator) adapter.getItem(0)).getTitle());

		adapter.setFilter("");
		waitFor(() -> changes[0] == 2);
		// Clearing the search hides the list again, while the data still holds all three
		// practices.
		assertEquals(0, adapter.getCount());
		assertEquals(3, adapter.getData().size());

		adapter.setHideList(false);
		adapter.setFilter("clinic");
		waitFor(() -> changes[0] == 3);
		// Once the list is unhidden, a search filters as usual.
		assertEquals(1, adapter.getCount());
	}
}
