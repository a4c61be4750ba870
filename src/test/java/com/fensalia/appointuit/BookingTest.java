/*
 * Walks the booking screens end to end against the test clinic server. It moves between screens by
 * reading the intent each activity started and launching the target with it. Tests cover booking
 * with the regular doctor, the fallback when none is set, picking a doctor at a chosen branch,
 * booking with whoever is free next, and changing the preferred doctor. Results are checked in the
 * server's stored bookings and patient records as well as on screen.
 */
package com.fensalia.appointuit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.location.*;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import com.fensalia.appointuit.activity.*;
import com.fensalia.appointuit.adapter.SelectableDoctorAdapter;
import com.fensalia.appointuit.model.Practitioner;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import clinicapi.ClinicServer;

/** Booking with the regular, a chosen or any doctor, and choosing the regular doctor. */
public class BookingTest extends AppTestBase {
	/**
	 * Launching with the started intent carries its extras to the next screen. The wait is needed
	 * because a screen may start the next one only after a background request returns.
	 */
	private <T extends Activity> T follow(Activity from, Class<T> type) throws Exception {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = nextStarted(from);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return launch(type, intent);
	}

	private static ListView loaded(Activity activity, int id) throws Exception {
		// Polls until the list exists and has an adapter. populateItems then lays out its children
		// so getChildAt and row clicks work.
		waitFor(() -> activity.findViewById(id) != null && ((ListView) activity.findViewById(id)).getAdapter() != null);
		ListView list = activity.findViewById(id);
		shadowOf(list).populateItems();
		return list;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	private static String message() {
		AlertDialog d = latestAlert();
		// A null dialog or a progress dialog reads as empty, so waits that match on the message
		// keep polling instead of failing while a request runs.
		return d == null || d instanceof ProgressDialog ? "" : String.valueOf(shadowOf(d).getMessage());
	}

	private static void ok() {
		latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String lastBooking() {
		ClinicServer.Booking b = server.bookings.get(server.bookings.size() - 1);
		// String.join writes an unset question as the text null.
		return String.join("|", b.patient, b.practitioner, b.type, b.at, b.question);
	}

	/** Signs in, then opens AppointmentList and picks a menu item, or Profile for 0. */
	private Activity start(int menuItem) throws Exception {
		signIn();
		// Granting location permission lets screens read the last known location that the branch
		// test sets.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		if (menuItem == 0)
			return launch(Profile.class, new Intent());
		AppointmentList list = launch(AppointmentList.class, new Intent());
		shadowOf(list).clickMenuItem(menuItem);
		return list;
	}

	@Test
	public void regularDoctorBooking() throws Exception {
		AppointmentMaster master = follow(start(R.id.menu_item_regular_doctor), AppointmentMaster.class);
		waitFor(() -> text(master, R.id.tvPratitionerTitle).equals("Dr Anna Lee"));
		shadowOf(loaded(master, R.id.lvPatients)).performItemClick(0);
		shadowOf(loaded(master, R.id.lvAppointmentTypes)).performItemClick(2); // Vaccination asks a question
		// The question comes up in an alert with a text field, and the answer typed there is
		// stored with the booking.
		assertEquals("Which vaccine do you need?", message());
		((EditText) shadowOf(latestAlert()).getView()).setText("MMR");
		ok();
		assertTrue(text(master, R.id.tvAppointmentInfo).contains("Vaccination for Jane Citizen"));
		loaded(master, R.id.lvScheduleDayList); // today's list first, then the week
		click(master, R.id.btSelectDateWeek);
		ListView week = loaded(master, R.id.lvScheduleDayList);
		assertTrue(week.getAdapter().getCount() > 0);
		shadowOf(week).performItemClick(0);
		// Picking a slot stores its date and time in the screen's intent, and the saved booking
		// must match that value.
		String datetime = master.getIntent().getStringExtra("datetime");
		click(master, R.id.ibScheduleSubmit);
		waitFor(() -> message().contains("Dr Anna Lee"));
		ok();
		assertEquals(AppointmentList.class.getName(), nextStarted(master).getComponent().getClassName());
		// Patient 1, practitioner 101 and type 3 are the seeded ids behind the first patient row,
		// the regular doctor and the third type row.
		assertEquals("1|101|3|" + datetime + "|MMR", lastBooking());
	}

	@Test
	public void regularDoctorMissingOpensPracticeList() throws Exception {
		signIn();
		server.patientByEmail("jane@example.com").preferred = null;
		AppointmentMaster master = launch(AppointmentMaster.class, new Intent().putExtra("action", SharedConstants.Action.REGULAR_DOCTOR));
		// With no preferred doctor, the screen closes itself and sends the user on to choose one.
		waitFor(master::isFinishing);
		Intent next = nextStarted(master);
		assertEquals(PracticeList.class.getName(), next.getComponent().getClassName());
		assertEquals(SharedConstants.Action.SELECT_PREFERRED_DOCTOR, next.getStringExtra("action"));
	}

	@Test
	public void chosenDoctorFromNearestBranch() throws Exception {
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(-37.906);
		here.setLongitude(145.0);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
		PracticeList practices = follow(start(R.id.menu_item_select_doctor), PracticeList.class);
		ListView branches = loaded(practices, R.id.lvPracticeList);
		// The last known location sits at this branch, so it sorts first with a distance of 0.0.
		assertEquals("Riverside South", text(branches.getChildAt(0), R.id.tvPracticeTitle));
		assertEquals(practices.getString(R.string.practice_distance, 0.0), text(branches.getChildAt(0), R.id.tvPracticeDistance));
		shadowOf(branches).performItemClick(1);
		AppointmentPractitionerList doctors = follow(practices, AppointmentPractitionerList.class);
		ListView list = loaded(doctors, R.id.lvPreferredDoctor);
		// Row 1 is the other branch, and its doctor list reports two practitioners.
		assertEquals(doctors.getString(R.string.practitioners_list_total_found, 2, "Riverside North"), text(doctors, R.id.tvPractitionerListCount));
		type(doctors, R.id.etPracticeListSearch, "Ben");
		// The count line is rewritten when filtering finishes, so a count starting with "1 " means
		// one doctor matched.
		waitFor(() -> text(doctors, R.id.tvPractitionerListCount).startsWith("1 "));
		// Lays the filtered rows out again so child 0 is the matching doctor.
		shadowOf(list).populateItems();
		list.getChildAt(0).performClick();
		AppointmentMaster master = follow(doctors, AppointmentMaster.class);
		waitFor(() -> text(master, R.id.tvPratitionerTitle).equals("Dr Ben Okafor"));
	}

	@Test
	public void anyDoctorBooking() throws Exception {
		PracticeList practices = follow(start(R.id.menu_item_any_doctor), PracticeList.class);
		shadowOf(loaded(practices, R.id.lvPracticeList)).performItemClick(0); // Riverside North
		AppointmentType types = follow(practices, AppointmentType.class);
		shadowOf(loaded(types, R.id.lvAppointmentTypes)).performItemClick(1); // Long consultation has a description
		// A type with a description shows it first, and confirming it continues to the choice of
		// patient.
		assertTrue(message().startsWith("For several problems"));
		ok();
		AppointmentFor forWhom = follow(types, AppointmentFor.class);
		shadowOf(loaded(forWhom, R.id.lvAppointmentFor)).performItemClick(1); // Tom
		AnyDoctorList doctors = follow(forWhom, AnyDoctorList.class);
		ListView list = loaded(doctors, R.id.lvDoctorList);
		SelectableDoctorAdapter adapter = (SelectableDoctorAdapter) list.getAdapter();
		// The list opens with a doctor already selected, and that doctor is left out of the rows.
		Practitioner first = adapter.getSelectedPractitioner();
		list.getChildAt(0).performClick(); // the other doctor
		Practitioner picked = adapter.getSelectedPractitioner();
		assertNotEquals(first.getId(), picked.getId());
		// Clicking a row makes it the selection, and the summary panel then shows the picked
		// doctor.
		assertEquals(picked.getFullname(), text(doctors.findViewById(R.id.llAnyDoctorMakeAppointment), R.id.tvPratitionerTitle));
		click(doctors, R.id.btAnyDoctorSubmit);
		waitFor(() -> message().contains(picked.getFullname()));
		ok();
		assertEquals(AppointmentList.class.getName(), nextStarted(doctors).getComponent().getClassName());
		// Any-doctor bookings take the picked doctor's next free date and time and carry no
		// question, so the last field is null.
		assertEquals("2|" + picked.getId() + "|2|" + picked.getAppointmentDate() + " " + picked.getAppointmentTime() + "|null", lastBooking());
	}

	private static int star(ListView list, int row) {
		shadowOf(list).populateItems();
		ImageButton star = list.getChildAt(row).findViewById(R.id.ibPractitionerFavourite);
		// Lays the rows out again so the current state is read, then returns the drawable resource
		// the star was built from.
		return shadowOf(star.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void preferredDoctorChangeAsksFirst() throws Exception {
		Activity profile = start(0);
		click(profile, R.id.trProfilePreferredDoctor);
		PracticeList practices = follow(profile, PracticeList.class);
		shadowOf(loaded(practices, R.id.lvPracticeList)).performItemClick(0); // Riverside North
		PreferredDoctor preferred = follow(practices, PreferredDoctor.class);
		ListView list = loaded(preferred, R.id.lvPreferredDoctor);
		// The current preferred doctor's row shows the active star.
		assertEquals(R.drawable.star_active, star(list, 0));
		assertEquals(R.drawable.star_inactive, star(list, 1));
		list.getChildAt(1).findViewById(R.id.ibPractitionerFavourite).performClick();
		assertEquals(preferred.getString(R.string.preferred_doctor_confirmation_change, "Dr Anna Lee", "Riverside North"), message());
		// Nothing is saved until the change is confirmed.
		assertEquals("101", server.patientByEmail("jane@example.com").preferred);
		ok();
		// After confirming, both the server record and the star switch to the second doctor. The
		// wait covers the request and the row refresh.
		waitFor(() -> "102".equals(server.patientByEmail("jane@example.com").preferred) && star(list, 1) == R.drawable.star_active);
		assertEquals(R.drawable.star_inactive, star(list, 0));
	}
}
