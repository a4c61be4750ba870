package com.fensalia.appointuit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fensalia.appointuit.net.Api;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

import clinicapi.ClinicServer;

/**
 * Runs each test against a fresh stand-in clinic API on 127.0.0.1; the app finds it through the
 * appointuit.server_url setting, so the port stays the same for the whole run.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	private static int sPort;
	protected ClinicServer server;

	@Before
	public void startServer() throws Exception {
		// sPort is 0 before the first test. After that it holds the port from the server's URL, so
		// every later test starts its server on that same port.
		server = ClinicServer.start(sPort);
		sPort = java.net.URI.create(server.url()).getPort();
		// The app reads this property to find the server, so it has to be set before any screen
		// makes a request.
		System.setProperty("appointuit.server_url", server.url());
		// Clearing the cookie keeps a session from an earlier test from carrying over into this
		// one.
		Api.clearCookie();
	}

	@After
	public void stopServer() throws Exception {
		server.stop();
	}

	/** Lets the main looper run until the condition holds, or fails after 15 s. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Requests finish on other threads and post their results to the main looper. The
			// looper is idled on each pass so those results are delivered before the condition is
			// read.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			// The condition is checked before the deadline, so one that holds on the last pass
			// still passes.
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.sleep(20);
		}
	}

	protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		return controller.setup().get();
	}

	/** Logs in as the seeded patient the way LoginStandard does, so screens find a session. */
	protected void signIn() throws Exception {
		org.json.JSONObject json = Api.Methods.login("jane@example.com", "secret1");
		App.getInstance().setUserInfo(json.getString("firstname"), json.getString("lastname"), json.getString("patient_id"), json.getString("defaultPractice"));
		App.getInstance().setLoginInfo("jane@example.com", "secret1");
		App.getInstance().helpScreenMakeShowed("jane@example.com");
	}

	protected static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	protected static AlertDialog latestAlert() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	protected static String alertMessage() {
		return shadowOf(latestAlert()).getMessage().toString();
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		view.performClick();
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}
}
