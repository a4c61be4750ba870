/*
 * Drives the login and forgot password screens against the test clinic server by typing into
 * fields and clicking submit. Tests check what a successful login stores and opens, and the path
 * from a refused login to password recovery. They also cover the recovery success view and the
 * email and password checks that stop a request before it is sent.
 */
package com.fensalia.appointuit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fensalia.appointuit.activity.AppointmentList;
import com.fensalia.appointuit.activity.ForgotPassword;
import com.fensalia.appointuit.activity.LoginStandard;

import org.junit.Test;

/** Log in and forgot password, and the email rule they share. */
public class LoginTest extends AppTestBase {
	/**
	 * Returns as soon as the click is made, so callers wait for any result themselves.
	 */
	private LoginStandard login(String email, String password) {
		LoginStandard activity = launch(LoginStandard.class, new Intent());
		type(activity, R.id.etLoginEmail, email);
		type(activity, R.id.etLoginPass, password);
		click(activity, R.id.btLoginAction);
		return activity;
	}

	@Test
	public void loginStoresUserAndOpensAppointments() throws Exception {
		LoginStandard activity = login("jane@example.com", "secret1");
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent list = nextStarted(activity);
		assertEquals(AppointmentList.class.getName(), list.getComponent().getClassName());
		assertTrue((list.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0); // CLEAR_TASK needs it to empty the stack
		assertFalse(server.lastTarget, server.lastTarget.contains("secret1")); // the password is posted, not in the URL
		// The user's details and credentials go into the app's preferences, and the server holds
		// exactly one session.
		assertEquals("Jane", App.getInstance().getPrefs().getString("first_name", null));
		assertEquals("jane@example.com", App.getInstance().getLogin());
		assertEquals("secret1", App.getInstance().getPassword());
		assertEquals(1, server.sessions.size());
	}

	@Test
	public void refusedLoginOffersForgotPasswordWithEmail() throws Exception {
		LoginStandard activity = login("jane@example.com", "wrong");
		assertEquals(activity.getString(R.string.forgot_password_confirm), awaitAlert());
		// A refused login stores no credentials.
		assertNull(App.getInstance().getLogin());
		latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent forgot = nextStarted(activity);
		assertEquals(ForgotPassword.class.getName(), forgot.getComponent().getClassName());
		// The email typed at login is passed on to the recovery screen.
		assertEquals("jane@example.com", forgot.getStringExtra("email"));
	}

	@Test
	public void forgotPasswordShowsSuccessWithEmail() throws Exception {
		ForgotPassword activity = launch(ForgotPassword.class, new Intent().putExtra("email", "nobody@example.com"));
		click(activity, R.id.btForgotSubmit);
		// The email from the intent extra fills the field, so submitting at once sends it and
		// shows the server's error.
		assertEquals("No account uses this email address", awaitAlert());

		type(activity, R.id.etForgotEmail, "jane@example.com");
		click(activity, R.id.btForgotSubmit);
		waitFor(() -> activity.findViewById(R.id.llForgotSuccess).getVisibility() == View.VISIBLE);
		// Success swaps the form for the success panel, and that panel names the address.
		assertEquals(View.GONE, activity.findViewById(R.id.llForgotForm).getVisibility());
		String body = ((TextView) activity.findViewById(R.id.tvForgotPasswordSuccessBody)).getText().toString();
		assertTrue(body, body.contains("jane@example.com"));
	}

	@Test
	public void emailRuleAndPasswordCheckStopBeforeTheServer() throws Exception {
		for (String bad : new String[] { "jane@example", "jane example.com", "jane@@example.com", "@example.com" }) {
			LoginStandard activity = login(bad, "secret1");
			// The assert message is the bad input, so a failure shows which email got through.
			assertEquals(bad, activity.getString(R.string.email_incorrect), shownAlert());
		}
		// Mixed case and a plus sign pass the email rule, so the empty password is what gets
		// reported.
		LoginStandard activity = login("Jane.Doe+x@Example.COM", "");
		assertEquals(activity.getString(R.string.password_empty), shownAlert());

		ForgotPassword forgot = launch(ForgotPassword.class, new Intent().putExtra("email", "jane@example"));
		click(forgot, R.id.btForgotSubmit);
		assertEquals(forgot.getString(R.string.email_incorrect), shownAlert());
	}

	private static String awaitAlert() throws InterruptedException {
		// Skips the loading dialog, which is itself an AlertDialog, and returns the first real
		// alert's message.
		waitFor(() -> latestAlert() != null && !(latestAlert() instanceof ProgressDialog));
		return alertMessage();
	}

	/** The alert now showing, closed so that the next check sees a new one. */
	private static String shownAlert() {
		// Asserting without waiting means these checks must show their alert during the click
		// itself, before any request is sent.
		assertTrue(latestAlert().isShowing());
		String message = alertMessage();
		latestAlert().dismiss();
		return message;
	}
}
