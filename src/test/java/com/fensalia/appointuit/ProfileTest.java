/*
 * Robolectric tests that sign in, open the Contact and Profile screens from the bookings screen's
 * navigation menu, and drive the password and contact-detail edit screens. They check the text
 * shown, the intents the screens start, and the state left on the server and in App. A click never
 * lets Android open the next screen: each test reads the intent the screen started and, where it
 * goes on, launches that screen itself. The geocoder shadow applies only to the contact test,
 * through its @Config.
 */
package com.fensalia.appointuit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fensalia.appointuit.activity.AppointmentList;
import com.fensalia.appointuit.activity.PracticeDetails;
import com.fensalia.appointuit.activity.PracticeList;
import com.fensalia.appointuit.activity.Profile;
import com.fensalia.appointuit.activity.ProfileChangeDetails;
import com.fensalia.appointuit.activity.ProfileChangePassword;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Contact details of my practices, the profile and its two edit screens. */
public class ProfileTest extends AppTestBase {
	/** Picks a navigation item on the bookings screen and opens the screen it starts. */
	private <T extends Activity> T fromMenu(int item, Class<T> type) throws Exception {
		// The menu screens are opened only after sign-in, so they run with a session in place.
		signIn();
		AppointmentList list = launch(AppointmentList.class, new Intent());
		// clickMenuItem runs the screen's menu handler; nextStarted then takes the intent that
		// handler started.
		shadowOf(list).clickMenuItem(item);
		Intent next = nextStarted(list);
		// Checking the component first makes the test fail at the wrong menu target, rather than
		// later with a confusing cast or missing view.
		assertEquals(type.getName(), next.getComponent().getClassName());
		// Launching from the very intent the menu built keeps any extras it carries.
		return launch(type, next);
	}

	/**
	 * Robolectric's ShadowGeocoder does not answer the blocking getFromLocationName the app calls
	 * (it waits 60 s per address), so this one finds only the first practice's address.
	 */
	@Implements(Geocoder.class)
	public static class RiversideGeocoder {
		@Implementation
		protected List<Address> getFromLocationName(String name, int max) {
			List<Address> found = new ArrayList<>();
			// Only an address that begins with the first practice's street gives a result. Every
			// other name gets an empty list, so the second practice's map has no coordinates,
			// which the test checks on its map view.
			if (name.startsWith("12 River Road")) {
				Address address = new Address(Locale.US);
				// These values reappear, formatted to five decimals, in the expected map text "Map
				// -37.81830, 144.99800".
				address.setLatitude(-37.8183);
				address.setLongitude(144.998);
				found.add(address);
			}
			return found;
		}
	}

	private static String mapText(ViewGroup practice, int id) {
		// The map view is a container whose first child is a TextView. This reads that child's
		// text, which the tests compare with "Map" or with the geocoded coordinates; both casts
		// throw ClassCastException if that layout changes.
		return ((TextView) ((ViewGroup) practice.findViewById(id)).getChildAt(0)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	@Config(shadows = RiversideGeocoder.class)
	public void contactShowsPracticesWithMapCallAndEmail() throws Exception {
		PracticeDetails details = fromMenu(R.id.menu_item_contact, PracticeDetails.class);
		ViewGroup root = details.findViewById(R.id.llRoot);
		// Practice rows appear asynchronously, so this polls until both exist; reading at once
		// could find no children.
		waitFor(() -> root.getChildCount() == 2);
		ViewGroup first = (ViewGroup) root.getChildAt(0);
		assertEquals("Riverside Family Clinic", ((TextView) first.findViewById(R.id.tvPracticeDetailsName)).getText().toString());
		assertEquals("12 River Road, Richmond VIC 3121", ((TextView) first.findViewById(R.id.tvPracticeDetailsAddress)).getText().toString());
		assertEquals("Hilltop Medical Centre", ((TextView) root.getChildAt(1).findViewById(R.id.tvPracticeDetailsName)).getText().toString());
		// The geocoded point arrives after the rows, so the first map is polled until it shows the
		// point at zoom 16 with one marker. The second row's address is not found, so its map (id
		// 1001) keeps the bare text "Map".
		waitFor(() -> mapText(first, 1000).startsWith("Map -37.81830, 144.99800 zoom 16, 1 marker"));
		assertEquals("Map", mapText((ViewGroup) root.getChildAt(1), 1001));

		// CALL_PHONE is granted before the click, so the call button is expected to start
		// ACTION_CALL directly with a tel: URI of the practice phone.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		first.findViewById(R.id.ibPracticeDetailsCall).performClick();
		Intent call = nextStarted(details);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:03 9000 0101", call.getData().toString());

		first.findViewById(R.id.ibPracticeDetailsEmail).performClick();
		// The intent started by the email button carries the actual send intent in EXTRA_INTENT,
		// so the test unwraps it before checking the action and recipient.
		Intent mail = nextStarted(details).getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("reception@riverside-clinic.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	@Test
	public void profileShowsUserAndOpensItsScreens() throws Exception {
		Profile profile = fromMenu(R.id.menu_item_profile, Profile.class);
		assertEquals("Jane Citizen", text(profile, R.id.tvProfileFullname));
		assertEquals("jane@example.com", text(profile, R.id.tvProfileEmail));

		// The preferred-doctor row reuses the practice list screen and marks the purpose with the
		// "action" extra.
		click(profile, R.id.trProfilePreferredDoctor);
		Intent next = nextStarted(profile);
		assertEquals(PracticeList.class.getName(), next.getComponent().getClassName());
		assertEquals(SharedConstants.Action.SELECT_PREFERRED_DOCTOR, next.getStringExtra("action"));
		click(profile, R.id.trProfileChangePassword);
		assertEquals(ProfileChangePassword.class.getName(), nextStarted(profile).getComponent().getClassName());
		click(profile, R.id.trProfileUpdateContact);
		assertEquals(ProfileChangeDetails.class.getName(), nextStarted(profile).getComponent().getClassName());
	}

	@Test
	public void changePasswordChecksFieldsThenUpdates() throws Exception {
		signIn();
		ProfileChangePassword screen = launch(ProfileChangePassword.class, new Intent());
		type(screen, R.id.etProfileChangePassOld, "secret1");
		type(screen, R.id.etProfileChangePassNew, "newpass");
		// The confirmation field is still empty here, so the empty-field message is expected.
		click(screen, R.id.btProfileChangePassSubmit);
		assertEquals(screen.getString(R.string.profile_change_password_validation_empty), alertMessage());

		type(screen, R.id.etProfileChangePassConfirm, "other");
		click(screen, R.id.btProfileChangePassSubmit);
		// A confirmation that differs from the new password gets its own message, distinct from
		// the empty-field one.
		assertEquals(screen.getString(R.string.profile_change_password_validation_confirm), alertMessage());
		// The server password is unchanged after both refusals, so the checks run before any
		// update request is sent.
		assertEquals("secret1", server.patientByEmail("jane@example.com").password);

		type(screen, R.id.etProfileChangePassConfirm, "newpass");
		click(screen, R.id.btProfileChangePassSubmit);
		// The screen finishes only once the update is done, so polling isFinishing also waits for
		// the request.
		waitFor(screen::isFinishing);
		assertEquals("newpass", server.patientByEmail("jane@example.com").password);
		// App's stored password is updated too, so later logins with stored credentials use the
		// new one.
		assertEquals("newpass", App.getInstance().getPassword());
	}

	@Test
	public void changeDetailsChecksEmailThenUpdates() throws Exception {
		signIn();
		ProfileChangeDetails screen = launch(ProfileChangeDetails.class, new Intent());
		assertEquals("jane@example.com", text(screen, R.id.etProfileDetailsEmail));
		assertFalse(screen.findViewById(R.id.etProfileDetailsFirstName).isEnabled()); // updateprofile sends the email alone
		assertFalse(screen.findViewById(R.id.etProfileDetailsLastName).isEnabled());
		// A string without "@" is refused by the screen with the email_incorrect message.
		type(screen, R.id.etProfileDetailsEmail, "jane.example.com");
		click(screen, R.id.btProfileDetailsSubmit);
		assertEquals(screen.getString(R.string.email_incorrect), alertMessage());

		// The mixed-case address is accepted, and App then holds the login exactly as typed.
		type(screen, R.id.etProfileDetailsEmail, "Jane.C@Example.com");
		click(screen, R.id.btProfileDetailsSubmit);
		waitFor(screen::isFinishing);
		assertTrue(server.patientByEmail("Jane.C@Example.com") != null);
		assertEquals("Jane.C@Example.com", App.getInstance().getLogin());
	}
}
