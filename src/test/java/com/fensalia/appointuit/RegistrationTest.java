/*
 * Robolectric tests of the two registration paths from RegistrationChoice, both through the
 * agreement screen. A current patient goes through a ViewPager wizard of email, personal details,
 * password and congratulations pages. A new patient picks a nearby practice, fills a form, sets a
 * password and reaches a congratulations screen. Screens are chained by launching the class that
 * each started intent names, and asynchronous steps are awaited by polling the pager position,
 * dialogs or started intents. Further tests cover the 18-year age rule, bad dates and known emails
 * on the new-patient form, and which step icons of the registration and appointment wizards may
 * jump ahead.
 */
package com.fensalia.appointuit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.TextView;

import com.fensalia.appointuit.activity.AppointmentList;
import com.fensalia.appointuit.activity.AppointmentMaster;
import com.fensalia.appointuit.activity.LoginStandard;
import com.fensalia.appointuit.activity.RegistrationChoice;
import com.fensalia.appointuit.activity.RegistrationCurrentPatient;
import com.fensalia.appointuit.activity.RegistrationNewPatient;
import com.fensalia.appointuit.activity.RegistrationPassword;
import com.fensalia.appointuit.activity.RegistrationPracticeList;
import com.fensalia.appointuit.adapter.RegistrationStepAdapter.Pages;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Registration of a current and a new patient, the 18+ rule and the step gates of the two wizards. */
public class RegistrationTest extends AppTestBase {
	/** RegistrationChoice -> RegistrationAgreement -> the screen the chosen path leads to. */
	private Intent choose(int button) throws Exception {
		// The chosen button starts the agreement screen, and agreeing starts the screen for that
		// path. That last intent is returned unlaunched, so callers can open it with the right
		// type.
		RegistrationChoice choice = launch(RegistrationChoice.class, new Intent());
		click(choice, button);
		Activity agreement = open(nextStarted(choice));
		click(agreement, R.id.btAgreementSubmit);
		return nextStarted(agreement);
	}

	@SuppressWarnings("unchecked")
	private static <T extends Activity> T open(Intent intent) throws Exception {
		// Launches the class named by the intent's component, using that same intent so the
		// previous screen's extras arrive. The cast is unchecked, so a wrong expected type throws
		// ClassCastException at the caller's assignment.
		return launch((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
	}

	private static String awaitAlert() throws InterruptedException {
		// A ProgressDialog is itself an AlertDialog and shows while a request runs, so it is
		// skipped; otherwise its text would be read in place of the real message.
		waitFor(() -> latestAlert() != null && !(latestAlert() instanceof ProgressDialog));
		return alertMessage();
	}

	private static Intent started(Activity activity) throws Exception {
		// Unlike a bare nextStarted, this first polls, because some screens start the next one
		// only after a background request returns.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return nextStarted(activity);
	}

	private static void page(RegistrationCurrentPatient wizard, int page) throws Exception {
		// Page changes follow server replies, so the pager position is polled rather than read
		// once.
		waitFor(() -> at(wizard) == page);
	}

	private static int at(Activity wizard) {
		// The appointment and registration wizards keep their pages in differently named
		// ViewPagers; the instanceof check picks the id, so one helper serves both wizards.
		return ((androidx.viewpager.widget.ViewPager) wizard.findViewById(wizard instanceof AppointmentMaster ? R.id.vpAppointmentMasterContent : R.id.vpRegistrationStepsContent)).getCurrentItem();
	}

	@Test
	public void currentPatientRegistersAndLogsIn() throws Exception {
		RegistrationCurrentPatient wizard = open(choose(R.id.btLoginChoiceCurrentPatient));
		type(wizard, R.id.etRegistrationEmail, "alex@example.com");
		click(wizard, R.id.btRegistrationEmailNext);
		page(wizard, Pages.PAGE_PERSONAL_DETAILS);
		type(wizard, R.id.etPatientFirstName, "Alex");
		type(wizard, R.id.etPatientLastName, "Morgan");
		type(wizard, R.id.etPatientDOB, "12/04/1985");
		click(wizard, R.id.btPatientCheck);
		page(wizard, Pages.PAGE_SET_PASSWORD);
		type(wizard, R.id.etPasswordPass, "alexpass");
		type(wizard, R.id.etPasswordConfirmPass, "alexpass");
		click(wizard, R.id.btPasswordSubmit);
		// Reaching the congratulations page means the password step was accepted, so the server
		// record can be checked right after.
		page(wizard, Pages.PAGE_CONGRATULATIONS);
		assertEquals("alexpass", server.patientByEmail("alex@example.com").password);

		click(wizard, R.id.btRegistrationCongratulationsHome);
		// The Home button logs in with the new account: the list screen starts, and App holds the
		// first name and the login.
		assertEquals(AppointmentList.class.getName(), started(wizard).getComponent().getClassName());
		assertEquals("Alex", App.getInstance().getPrefs().getString("first_name", null));
		assertEquals("alex@example.com", App.getInstance().getLogin());
	}

	@Test
	public void newPatientPicksNearbyPracticeRegistersAndLogsIn() throws Exception {
		// Permission and a last known network location are set before the list screen opens, so
		// the screen finds them when it looks up nearby practices.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(-37.82);
		here.setLongitude(145.0);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);

		RegistrationPracticeList list = open(choose(R.id.btLoginChoiceNewPatient));
		ListView practices = list.findViewById(R.id.lvPracticeListData);
		// The list's adapter is set only once the nearby practices have arrived, so the count text
		// is read after that.
		waitFor(() -> practices.getAdapter() != null);
		// within 30 km: the two Melbourne practices, not the Sydney one
		assertEquals(list.getString(R.string.practice_list_total_found, 2), ((TextView) list.findViewById(R.id.tvPracticeListCount)).getText().toString());
		// Row 0 is expected to be practice "1", which the check on the new patient's practices
		// below relies on.
		practices.performItemClick(null, 0, 0);

		RegistrationNewPatient form = open(nextStarted(list));
		fill(form, "sam@example.com", "01/02/1990");
		// The form's submit starts the password screen only after a request, hence started rather
		// than nextStarted.
		RegistrationPassword password = open(started(form));
		type(password, R.id.etPasswordPass, "sampass1");
		type(password, R.id.etPasswordConfirmPass, "sampass1");
		click(password, R.id.btPasswordSubmit);
		Activity congratulations = open(started(password));
		clinicapi.ClinicServer.Patient sam = server.patientByEmail("sam@example.com");
		assertEquals("sampass1", sam.password);
		// The practice picked in the list is carried through the form and password screens into
		// the new patient's record.
		assertEquals("1", sam.practices.get(0));

		click(congratulations, R.id.btRegistrationCongratulationsHome);
		assertEquals(AppointmentList.class.getName(), started(congratulations).getComponent().getClassName());
		assertEquals("Sam", App.getInstance().getPrefs().getString("first_name", null));
	}

	private static void fill(RegistrationNewPatient form, String email, String dob) {
		// ids and values are parallel arrays: values[i] is typed into ids[i], so both must keep
		// the same order and length. Only the date of birth and the email vary between calls.
		int[] ids = { R.id.etRegistrationNewPatientFormFirstName, R.id.etRegistrationNewPatientFormLastName, R.id.etRegistrationNewPatientFormPhone,
				R.id.etRegistrationNewPatientFormDateOfBirth, R.id.etRegistrationNewPatientFormEmail, R.id.etRegistrationNewPatientFormAddress,
				R.id.etRegistrationNewPatientFormCity, R.id.etRegistrationNewPatientFormPost, R.id.etRegistrationNewPatientFormState };
		String[] values = { "Sam", "Field", "0400 000 009", dob, email, "1 Main Street", "Richmond", "3121", "VIC" };
		for (int i = 0; i < ids.length; i++)
			type(form, ids[i], values[i]);
		click(form, R.id.btRegistrationNewPatientFormSubmit);
	}

	@Test
	public void newPatientFormChecksAgeDateAndKnownEmail() throws Exception {
		// facilitator_id is given directly, because this test opens the form without going through
		// the practice list.
		RegistrationNewPatient form = launch(RegistrationNewPatient.class, new Intent().putExtra("facilitator_id", "1"));
		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
		// The birth date is today minus 18 years plus one day, someone who turns 18 tomorrow. For
		// example, run on the 10th of a month, it types the 11th of that month 18 years back,
		// which must be refused.
		Calendar day = Calendar.getInstance();
		day.add(Calendar.YEAR, -18);
		day.add(Calendar.DAY_OF_MONTH, 1);
		fill(form, "sam@example.com", format.format(day.getTime()));
		assertEquals(form.getString(R.string.registration_new_patient_validation_age), alertMessage());
		// A string that is not a date fails with the date message before any age check can apply.
		fill(form, "sam@example.com", "someday");
		assertEquals(form.getString(R.string.date_field_incorrect), alertMessage());

		// an email that has an account offers its login
		fill(form, "jane@example.com", "15/06/1980");
		assertEquals(form.getString(R.string.account_found_confirm, "jane@example.com"), awaitAlert());
		// Accepting the prompt opens the login screen with the found email prefilled through its
		// extra.
		latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent login = started(form);
		assertEquals(LoginStandard.class.getName(), login.getComponent().getClassName());
		assertEquals("jane@example.com", login.getStringExtra("email"));

		// 18 since yesterday passes
		day.add(Calendar.DAY_OF_MONTH, -2);
		// day still holds the earlier plus-one date, so minus two lands one day before today's
		// date 18 years back.
		fill(form, "sam@example.com", format.format(day.getTime()));
		// Passing the checks starts the password screen only after the server's email check, hence
		// the polling helper.
		assertEquals(RegistrationPassword.class.getName(), started(form).getComponent().getClassName());
	}

	@Test
	public void currentPatientWizardStepGates() throws Exception {
		// On a fresh wizard, steps 2 and 3 are locked, and tapping them leaves the pager on the
		// email page.
		RegistrationCurrentPatient wizard = launch(RegistrationCurrentPatient.class, new Intent());
		click(wizard, R.id.ivRegistrationStep2);
		click(wizard, R.id.ivRegistrationStep3);
		assertEquals(Pages.PAGE_EMAIL, at(wizard));

		type(wizard, R.id.etRegistrationEmail, "alex@example.com");
		click(wizard, R.id.btRegistrationEmailNext);
		page(wizard, Pages.PAGE_PERSONAL_DETAILS);
		// After the email step, step 2 is open but step 3 stays locked until personal details
		// exist. Back moves one page, and step 2 can then be reached again by its icon.
		click(wizard, R.id.ivRegistrationStep3);
		assertEquals(Pages.PAGE_PERSONAL_DETAILS, at(wizard));
		wizard.onBackPressed();
		assertEquals(Pages.PAGE_EMAIL, at(wizard));
		click(wizard, R.id.ivRegistrationStep2);
		assertEquals(Pages.PAGE_PERSONAL_DETAILS, at(wizard));

		wizard.getIntent().getBundleExtra("info").putString("firstName", "Alex"); // as the details page does
		// With a first name in the wizard's info bundle, step 3 opens.
		click(wizard, R.id.ivRegistrationStep3);
		assertEquals(Pages.PAGE_SET_PASSWORD, at(wizard));
		wizard.onBackPressed();
		assertEquals(Pages.PAGE_PERSONAL_DETAILS, at(wizard));
		click(wizard, R.id.ivRegistrationStep1);
		assertEquals(Pages.PAGE_EMAIL, at(wizard));

		// an email that has an account closes step 2 again
		type(wizard, R.id.etRegistrationEmail, "jane@example.com");
		click(wizard, R.id.btRegistrationEmailNext);
		// A known email shows the found-account prompt instead of moving on.
		assertEquals(wizard.getString(R.string.account_found_confirm, "jane@example.com"), awaitAlert());
		latestAlert().dismiss();
		// After that prompt, step 2 is locked again even though it was open before.
		click(wizard, R.id.ivRegistrationStep2);
		assertEquals(Pages.PAGE_EMAIL, at(wizard));
		// Tapping step 1 while already on the email page finishes the wizard instead of changing
		// page.
		click(wizard, R.id.ivRegistrationStep1);
		assertTrue(wizard.isFinishing());
	}

	@Test
	public void appointmentWizardStepGates() throws Exception {
		signIn();
		AppointmentMaster wizard = launch(AppointmentMaster.class, new Intent());
		// On a fresh appointment wizard, steps 2 and 4 stay locked and the pager stays on page 0.
		click(wizard, R.id.ivAppointmentStep2);
		click(wizard, R.id.ivAppointmentStep4);
		assertEquals(0, at(wizard));
		// A patient_id in the intent opens step 2 but not step 3, so step 3 needs more than the
		// chosen patient.
		wizard.getIntent().putExtra("patient_id", "1");
		click(wizard, R.id.ivAppointmentStep3);
		assertEquals(0, at(wizard));
		click(wizard, R.id.ivAppointmentStep2);
		assertEquals(1, at(wizard));
		wizard.onBackPressed();
		assertEquals(0, at(wizard));
	}
}
