/*
 * Checks the parsing and adapter rules behind booking: practitioner JSON, per-day schedules, days
 * flattened into slot rows, and the two doctor list adapters. Models and adapters are built
 * directly with the application context. The filter check polls the main looper because filtering
 * finishes asynchronously.
 */
package com.fensalia.appointuit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;
import android.view.View;
import android.widget.TextView;

import com.fensalia.appointuit.adapter.*;
import com.fensalia.appointuit.model.*;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.*;
import java.util.stream.Collectors;

/** Rules the booking jobs rest on: practitioner parsing, day offsets, flattened slots, doctor lists. */
public class BookingRulesTest extends AppTestBase {
	private static Practitioner parse(String json) throws Exception {
		// Swaps single quotes for double quotes so test JSON needs no escapes, which means no
		// value may itself contain a quote.
		return PractitionerManager.parse(new JSONObject(json.replace('\'', '"')));
	}

	private static List<Practitioner> doctors(String... names) throws Exception {
		List<Practitioner> list = new ArrayList<>();
		for (int i = 0; i < names.length; i++)
			list.add(parse("{'id':'" + i + "','fullname':'" + names[i] + "','professions':[]}"));
		return list;
	}

	private static List<String> names(List<Practitioner> list) {
		return list.stream().map(Practitioner::getFullname).collect(Collectors.toList());
	}

	private static String title(View row) {
		return ((TextView) row.findViewById(R.id.tvPratitionerTitle)).getText().toString();
	}

	@Test
	public void practitionerIdProfessionsAndNextAvailable() throws Exception {
		Practitioner p = parse("{'practitionerID':'7','practitioner_id':'8','id':'9','description':'GP,Skin','professions':[{'name':'X'}]}");
		// The id comes from practitionerID first, then practitioner_id, then id. A comma-separated
		// description wins over the professions array.
		assertEquals("7", p.getId());
		assertArrayEquals(new String[] { "GP", "Skin" }, p.getProfession());
		p = parse("{'practitionerID':null,'practitioner_id':'8','id':'9','professions':[{'name':'A'},{'name':'B'}]}");
		assertEquals("8", p.getId());
		assertArrayEquals(new String[] { "A", "B" }, p.getProfession());
		p = parse("{'id':'9'}");
		assertEquals("9", p.getId());
		// With neither a description nor professions, the profession array is null rather than
		// empty.
		assertNull(p.getProfession());

		List<Practitioner> next = PractitionerManager.parseNextAvailable(new JSONArray(("[{'id':'1','nextAppointment':{'date':'2030-01-02','time':'09:00'}},"
				+ "{'id':'2'},{'id':'3','nextAppointment':{'date':null,'time':'09:00'}},{'id':'4','nextAppointment':{'date':'2030-01-02','time':' '}}]").replace('\'', '"')));
		// Only entries whose nextAppointment has a date and a non-blank time are kept. The missing
		// one, the null date and the blank time are all dropped.
		assertEquals(1, next.size());
		assertEquals("1 2030-01-02 09:00", next.get(0).getId() + " " + next.get(0).getAppointmentDate() + " " + next.get(0).getAppointmentTime());
		Parcel parcel = Parcel.obtain();
		next.get(0).writeToParcel(parcel, 0);
		// Rewinds the parcel so reading starts at the first written field.
		parcel.setDataPosition(0);
		p = Practitioner.CREATOR.createFromParcel(parcel);
		assertEquals("1 2030-01-02 09:00", p.getId() + " " + p.getAppointmentDate() + " " + p.getAppointmentTime());
	}

	@Test
	public void monthDaysAreOffsetsFromTheStartDay() throws Exception {
		Calendar start = Calendar.getInstance();
		start.set(2024, Calendar.FEBRUARY, 27, 10, 15);
		List<BookingTimes> days = BookingTimesManager.parseMonth(new JSONArray("[[\"09:00\"],[],[\"10:00\",\"11:00\"],[]]"), start);
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.US);
		// Entry i is the start day plus i days with the start's time kept, and empty days still
		// count. 2024 is a leap year, so index 2 is 29 February and index 3 is 1 March.
		assertEquals(Arrays.asList("02-27 10:15", "02-28 10:15", "02-29 10:15", "03-01 10:15"),
				days.stream().map(day -> format.format(day.getDate())).collect(Collectors.toList()));
		assertArrayEquals(new String[] { "10:00", "11:00" }, days.get(2).getTime());
	}

	@Test
	public void scheduleRowsMapToDayAndSlot() {
		List<BookingTimes> days = new ArrayList<>();
		for (String[] times : new String[][] { { "09:00", "09:15", "09:30" }, {}, { "10:00", "10:15" } }) {
			BookingTimes b = new BookingTimes();
			b.setTime(times);
			days.add(b);
		}
		ScheduleDaysAdapter adapter = new ScheduleDaysAdapter(RuntimeEnvironment.getApplication(), days);
		// The rows are all days' slots laid end to end: 3 + 0 + 2 = 5, and the empty day adds
		// none.
		assertEquals(5, adapter.getCount());
		// Each pair is a day index, then a slot index. The sixth row lies past the end and maps to
		// {0, 0}.
		int[][] expected = { { 0, 0 }, { 0, 1 }, { 0, 2 }, { 2, 0 }, { 2, 1 }, { 0, 0 } };
		for (int row = 0; row < expected.length; row++)
			assertArrayEquals("row " + row, expected[row], adapter.getBookingTimesId(row));
	}

	@Test
	public void selectedDoctorIsLeftOutOfTheRows() throws Exception {
		SelectableDoctorAdapter adapter = new SelectableDoctorAdapter(RuntimeEnvironment.getApplication(), doctors("A", "B", "C"));
		assertEquals(3, adapter.getCount());
		assertNull(adapter.getSelectedPractitioner());
		adapter.setSelectedPos(1);
		// The selected doctor is left out of the rows, so three doctors leave two.
		assertEquals(2, adapter.getCount());
		assertEquals("B", adapter.getSelectedPractitioner().getFullname());
		assertEquals("A", title(adapter.getView(0, null, null)));
		View row = adapter.getView(1, null, null);
		assertEquals("C", title(row));
		// The tag holds the index in the full list, which is 2 for the third doctor, because row 1
		// is shifted past the selected one.
		assertEquals(2, row.getTag());
	}

	@Test
	public void doctorFilterStartsFromTheFullList() throws Exception {
		DoctorAdapter adapter = new DoctorAdapter(RuntimeEnvironment.getApplication(), doctors("Dr Anna Lee", "Dr Ben Okafor", "Dr Carla Ruiz"));
		int[] changes = { 0 };
		adapter.setAdapterAction(new DoctorAdapter.OnAdapterAction() {
			public void onClickItem(View v) {
			}

			public void onDataSetChanged() {
				changes[0]++;
			}
		});
		// Matching ignores case: only the first doctor's name contains "an" once lowercased.
		adapter.setFilter("an");
		waitFor(() -> changes[0] == 1);
		assertEquals(Arrays.asList("Dr Anna Lee"), names(adapter.getPractitioners()));
		// The second filter finds a doctor the first one removed, so each filter runs over the
		// full list.
		adapter.setFilter("ruiz");
		waitFor(() -> changes[0] == 2);
		assertEquals(Arrays.asList("Dr Carla Ruiz"), names(adapter.getPractitioners()));
	}
}
