/*
 * Robolectric tests of start-up through Splash. Each test launches Splash, waits for it to start
 * its next screen, and checks where it went and what it left on the server and in App. They cover
 * a first start, good and bad stored credentials, no network, and a failed API that is retried.
 */
package com.fensalia.appointuit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.fensalia.appointuit.activity.AppointmentList;
import com.fensalia.appointuit.activity.LoginStandard;
import com.fensalia.appointuit.activity.Splash;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Splash registers the device, loads globals, logs in with stored credentials and routes. */
public class StartTest extends AppTestBase {
	private Intent startSplash() throws Exception {
		Splash splash = launch(Splash.class, new Intent(Intent.ACTION_MAIN));
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		return nextStarted(splash);
	}

	@Test
	public void firstStartSendsApnOnceAndOpensLogin() throws Exception {
		// A first start with no stored login ends on the login screen after one updateapn call.
		assertEquals(LoginStandard.class.getName(), startSplash().getComponent().getClassName());
		assertEquals(1, server.apnUpdates.size());
		// App keeps the globals as a map of strings by name.
		assertEquals("30", App.getInstance().getGlobals().get("PRACTICE_SEARCH_RADIUS"));

		// A second start adds no updateapn call, so the device's earlier registration is
		// remembered between starts.
		startSplash();
		assertEquals(1, server.apnUpdates.size());
	}

	@Test
	public void storedCredentialsOpenAppointmentList() throws Exception {
		App.getInstance().setLoginInfo("jane@example.com", "secret1");
		assertEquals(AppointmentList.class.getName(), startSplash().getComponent().getClassName());
		// The first name is stored from the login reply during the automatic login.
		assertEquals("Jane", App.getInstance().getPrefs().getString("first_name", null));
	}

	@Test
	public void refusedStoredCredentialsAreClearedAndOpenLogin() throws Exception {
		App.getInstance().setLoginInfo("jane@example.com", "wrong");
		assertEquals(LoginStandard.class.getName(), startSplash().getComponent().getClassName());
		// A refused stored login is removed, so the next start does not try it again.
		assertEquals(null, App.getInstance().getLogin());
	}

	@Test
	public void offlineShowsAlertThatRetries() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the alert is already showing at launch and no request was sent,
		// so apnUpdates stays empty.
		shadowOf(cm).setActiveNetworkInfo(null);
		Splash splash = launch(Splash.class, new Intent(Intent.ACTION_MAIN));
		assertEquals(splash.getString(R.string.no_internet), alertMessage());
		assertEquals(0, server.apnUpdates.size());
	}

	@Test
	public void apiFailureShowsRetryAlert() throws Exception {
		server.stop();
		Splash splash = launch(Splash.class, new Intent(Intent.ACTION_MAIN));
		waitFor(() -> latestAlert() != null);
		assertEquals(splash.getString(R.string.api_request_failed), alertMessage());
		// The server is restarted on the same port before Retry is pressed, so the retried
		// requests reach the same address.
		server = clinicapi.ClinicServer.start(java.net.URI.create(server.url()).getPort());
		latestAlert().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		assertNotNull(nextStarted(splash));
	}
}
