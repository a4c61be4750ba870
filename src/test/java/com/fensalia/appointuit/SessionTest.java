/*
 * Robolectric tests of session handling. They cover logout through the menu, push channel
 * broadcasts that report the device token, a tapped notification that opens Home, and screens
 * without a cookie or with an ended session that send the user Home. They also check that the
 * session cookie outlasts the loss of its in-memory copy, and how Api.query turns server error
 * codes into results or a ServerException. The last tests build raw requests as ContentValues and
 * call Api.query directly, without any screen.
 */
package com.fensalia.appointuit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.fensalia.appointuit.activity.AppointmentList;
import com.fensalia.appointuit.activity.Home;
import com.fensalia.appointuit.activity.LoginStandard;
import com.fensalia.appointuit.activity.WalkthroughHelp;
import com.fensalia.appointuit.net.Api;
import com.fensalia.appointuit.net.ServerException;
import com.fensalia.appointuit.receiver.GCMReceiver;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** Log out, push, the session, and the rules of Api.query. */
public class SessionTest extends AppTestBase {
	/**
	 * Returns the ServerException that Api.query throws for these parameters. A normal return
	 * fails the test, and any other exception type propagates unchanged.
	 */
	private static ServerException serverError(ContentValues params) throws Exception {
		try {
			Api.query(params);
		} catch (ServerException e) {
			return e;
		}
		throw new AssertionError("no ServerException");
	}

	/**
	 * pairs alternate key and value. For example, request("login", "email", "a", "password", "b")
	 * gives request_type=login, email=a and password=b. An odd count throws
	 * ArrayIndexOutOfBoundsException at the last key.
	 */
	private static ContentValues request(String type, String... pairs) {
		ContentValues params = new ContentValues();
		params.put("request_type", type);
		for (int i = 0; i < pairs.length; i += 2)
			params.put(pairs[i], pairs[i + 1]);
		return params;
	}

	@Test
	public void logoutAsksThenSignsOutAndOpensLogin() throws Exception {
		signIn();
		AppointmentList activity = launch(AppointmentList.class, new Intent());
		shadowOf(activity).clickMenuItem(R.id.menu_item_logout);
		AlertDialog confirm = latestAlert();
		// Idling the main looper runs anything the No button posted. The same dialog still being
		// the latest one shows that no progress dialog replaced it.
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(confirm, latestAlert()); // no progress: "No" does not log out

		shadowOf(activity).clickMenuItem(R.id.menu_item_logout);
		latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Logout completes asynchronously, so finishing is polled.
		waitFor(() -> activity.isFinishing());
		Intent login = nextStarted(activity);
		assertEquals(LoginStandard.class.getName(), login.getComponent().getClassName());
		assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0); // CLEAR_TASK needs it to empty the stack
		// All three records of the login are cleared: the server session, App's stored login and
		// Api's cookie.
		assertTrue(server.sessions.isEmpty());
		assertNull(App.getInstance().getLogin());
		assertFalse(Api.hasCookie());
	}

	@Test
	public void channelBroadcastsSendUpdateApnAndAnOpenedNotificationStartsHome() throws Exception {
		// Each channel broadcast leads to one updateapn call with the channel id as its token.
		// Waiting for the first call before the second broadcast makes the order of the two
		// entries checkable.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(GCMReceiver.ACTION_CHANNEL_UPDATED).putExtra(GCMReceiver.EXTRA_CHANNEL_ID, "channel-1"));
		waitFor(() -> server.apnUpdates.size() == 1);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(GCMReceiver.ACTION_CHANNEL_UPDATED).putExtra(GCMReceiver.EXTRA_CHANNEL_ID, "channel-2"));
		waitFor(() -> server.apnUpdates.size() == 2);
		assertEquals("channel-1", server.apnUpdates.get(0)[1]);
		assertEquals("channel-2", server.apnUpdates.get(1)[1]);

		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(GCMReceiver.ACTION_NOTIFICATION_OPENED).putExtra(GCMReceiver.EXTRA_ALERT, "Reminder"));
		// The opened notification starts Home from the application rather than from an activity,
		// so the application's shadow is polled. NEW_TASK is the flag Android requires when
		// starting an activity from a non-activity context.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Home.class.getName(), home.getComponent().getClassName());
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void screenWithoutCookieGoesHomeAndEndedSessionAlertsThenGoesHome() throws Exception {
		// Login info is stored but no login request was made, so there is no cookie. The screen
		// then starts Home, finishes, and clears the stored login.
		App.getInstance().setLoginInfo("jane@example.com", "secret1");
		WalkthroughHelp help = launch(WalkthroughHelp.class, new Intent());
		assertEquals(Home.class.getName(), nextStarted(help).getComponent().getClassName());
		assertTrue(help.isFinishing());
		assertNull(App.getInstance().getLogin());

		signIn();
		// Clearing the server's sessions leaves the app's cookie unknown to the server, so the
		// list screen's first request is refused.
		server.sessions.clear();
		AppointmentList activity = launch(AppointmentList.class, new Intent());
		waitFor(() -> latestAlert() != null && latestAlert().isShowing());
		assertEquals("Your session has ended, please log in again", alertMessage());
		// Nothing is started until OK on the session alert is pressed.
		assertNull(nextStarted(activity));
		latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent home = nextStarted(activity);
		assertEquals(Home.class.getName(), home.getComponent().getClassName());
		// Both flags are masked out and compared together, so the test fails if either one is
		// missing.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
	}

	@Test
	public void sessionCookieSurvivesARestart() throws Exception {
		signIn();
		// Nulling the private static sCookie by reflection drops the in-memory copy. hasCookie
		// then still being true, and a bookings request returning the expected two bookings, show
		// that the cookie is read back from elsewhere.
		Field cookie = Api.class.getDeclaredField("sCookie");
		cookie.setAccessible(true);
		cookie.set(null, null);
		assertTrue(Api.hasCookie());
		assertEquals(2, Api.Methods.currentBookings().size());
	}

	@Test
	public void querySuccessCodesAndServerErrors() throws Exception {
		// globals works without sign-in, and Api.query returns its reply as a JSONArray, not a
		// JSONObject.
		assertTrue(Api.query(request("globals")) instanceof JSONArray);
		signIn();
		// preferred_practitioner answers error 0: accepted where asked, an error under the default 1
		assertEquals("101", Api.Methods.preferredPractitioner("1").getId());
		// The code stays readable through getData, so callers can tell which error the server
		// sent.
		assertEquals(0, serverError(request("preferred_practitioner", "id", "1")).getData().getInt("error"));

		// A refused login comes back as a ServerException whose data holds the server's code 2 and
		// its reason text.
		JSONObject refused = serverError(request("login", "email", "jane@example.com", "password", "wrong")).getData();
		assertEquals(2, refused.getInt("error"));
		assertEquals("The email address or password is incorrect", refused.getString("reason"));

		// only the auth error's OK returns to Home; any other failure is a technical error
		WalkthroughHelp help = launch(WalkthroughHelp.class, new Intent());
		// handleException shows the server's reason text. For this code, OK starts no screen, so
		// the user stays on the current one.
		Api.handleException(new ServerException(refused), help);
		assertEquals("The email address or password is incorrect", alertMessage());
		latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(nextStarted(help));
		// A non-server exception shows the generic technical_error text rather than any reason
		// from the server.
		Api.handleException(new java.io.IOException(), help);
		assertEquals(help.getString(R.string.technical_error), alertMessage());
	}
}
