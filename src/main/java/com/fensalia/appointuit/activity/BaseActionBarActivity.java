/*
 * Base for screens that show an action bar and need a signed-in session. During creation it checks
 * for a session cookie, and if there is none it clears the stored login and sends the user back to
 * Home. A subclass that builds its menu with createMainMenu gets navigation entries, each handled
 * in onMenuItemSelected by starting the matching activity. Logout signs out on a background task,
 * then clears local login data and the cookie before opening the login screen. Each start and stop
 * sends an analytics event, and the dialog helpers return null when a dialog cannot be shown.
 */
package com.fensalia.appointuit.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.fensalia.appointuit.App;
import com.fensalia.appointuit.R;
import com.fensalia.appointuit.SharedConstants;
import com.fensalia.appointuit.net.Api;
import com.fensalia.appointuit.util.AsyncExecute;
import com.fensalia.appointuit.util.Concurrent;
import com.fensalia.appointuit.util.Logger;
import com.urbanairship.google.PlayServicesUtils;

import org.json.JSONObject;

public abstract class BaseActionBarActivity extends FragmentActivity implements INotifyDialogs {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setDisplayShowTitleEnabled(true);

		// Check whether a session cookie is present
		checkCookie();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Play Services errors are handled only on devices where the Play Store is installed.
		if (PlayServicesUtils.isGooglePlayStoreAvailable(this)) {
			PlayServicesUtils.handleAnyPlayServicesError(this);
		}
		// The screen name is set before each event, so every Start or Stop event is recorded under
		// the concrete subclass name, not this base class.
		App.getInstance().getDefaultTracker().setScreenName(getClass().getName());
		App.getInstance().getDefaultTracker().send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Start").build());
	}

	@Override
	public void onStop() {
		super.onStop();
		App.getInstance().getDefaultTracker().setScreenName(getClass().getName());
		App.getInstance().getDefaultTracker().send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Stop").build());
	}

	/**
	 * Runs inside onCreate after super.onCreate. finish() only asks for the activity to close, so
	 * a subclass's onCreate still runs its remaining code after a redirect.
	 */
	private void checkCookie() {
		// If no cookie, then move to home activity
		if (!Api.hasCookie()) {
			App.getInstance().clearLoginInfo();

			Intent intent = new Intent(this, Home.class);
			// CLEAR_TOP reuses a Home already in the task and removes every activity above it,
			// instead of stacking another copy.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Adds a submenu titled "options" whose icon always shows in the bar, then inflates the
	 * navigation items into it. Taps on those items then arrive in onMenuItemSelected.
	 */
	protected void createMainMenu(Menu menu) {
		SubMenu submenu = menu.addSubMenu("options");
		submenu.getItem().setIcon(R.drawable.icon_menu).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		getMenuInflater().inflate(R.menu.navigation, submenu);
	}

	/**
	 * Returns true for every item, so each selection counts as handled. Only the Up/home button
	 * does anything here, and it behaves like Back.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home)
			onBackPressed();
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Item ids not listed here do nothing. Every path, matched or not, still ends at the super
		// call below.
		switch (item.getItemId()) {
			case R.id.menu_item_any_doctor:
				actionAnyDoctor();
				break;
			case R.id.menu_item_bookings:
				actionBookings();
				break;
			case R.id.menu_item_contact:
				actionContact();
				break;
			case R.id.menu_item_logout:
				// confirm gives the same listener to both Yes and No, so only BUTTON_POSITIVE
				// starts the logout.
				confirm(R.string.logout_dialog_title, R.string.logout_dialog_body, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == DialogInterface.BUTTON_POSITIVE)
							actionLogout();
					}
				});
				break;
			case R.id.menu_item_profile:
				actionProfile();
				break;
			case R.id.menu_item_regular_doctor:
				actionRegularDoctor();
				break;
			case R.id.menu_item_select_doctor:
				actionSelectDoctor();
				break;
			default:
				break;
		}
		return super.onMenuItemSelected(featureId, item);
	}

	private void actionSelectDoctor() {
		Intent intent = new Intent(this, PracticeList.class);
		// Select-doctor and any-doctor both open PracticeList. They differ only in the "action"
		// extra, which sets the flow the list runs.
		intent.putExtra("action", SharedConstants.Action.SELECT_DOCTOR);
		startActivity(intent);
	}

	private void actionAnyDoctor() {
		Intent intent = new Intent(this, PracticeList.class);
		intent.putExtra("action", SharedConstants.Action.ANY_DOCTOR);
		startActivity(intent);
	}

	private void actionRegularDoctor() {
		Intent intent = new Intent(this, AppointmentMaster.class);
		intent.putExtra("action", SharedConstants.Action.REGULAR_DOCTOR);
		startActivity(intent);
	}

	private void actionBookings() {
		startActivity(new Intent(this, AppointmentList.class));
	}

	private void actionContact() {
		startActivity(new Intent(this, PracticeDetails.class));
	}

	private void actionProfile() {
		startActivity(new Intent(this, Profile.class));
	}

	private void actionLogout() {
		Concurrent.execute(new AsyncExecute<JSONObject>() {
			// Created when this task object is built, on the calling thread before
			// Concurrent.execute runs. It is null if progress() failed.
			ProgressDialog progress = progress(R.string.loading);

			@Override
			public void onException(Exception ex) {
				progress.dismiss();
				Api.handleException(ex, BaseActionBarActivity.this, R.string.forgot_password_dialog_tile);
			}

			@Override
			public void onPostExecute(JSONObject object) {
				progress.dismiss();
				// The stored login is cleared before the cookie, so after logout neither
				// credentials nor session remain.
				App.getInstance().clearLoginInfo();
				Api.clearCookie();

				Intent intent = new Intent(BaseActionBarActivity.this, LoginStandard.class);
				// NEW_TASK with CLEAR_TASK drops the whole back stack, so Back from the login screen
				// cannot reopen a signed-in screen.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
			}

			@Override
			public JSONObject runInBackground() throws Exception {
				// A signout failure is only logged, so the task still returns null and
				// onPostExecute logs the user out locally whatever the server replied.
				try {
					Api.Methods.signout();
				} catch (Exception e) {
					Logger.e(e);
				}
				return null;
			}
		});
	}

	public AlertDialog alert(int title, int message, DialogInterface.OnClickListener action) {
		return alert(title, getString(message), action);
	}

	public AlertDialog alert(int title, String message, DialogInterface.OnClickListener action) {
		try {
			// One OK button only. The action may be null, and then OK just closes the dialog.
			AlertDialog alert = new AlertDialog.Builder(this).create();
			alert.setTitle(title);
			alert.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), action);
			alert.setMessage(message);
			alert.show();
			return alert;
		} catch (Exception ex) {
			return null;
		}
	}

	public AlertDialog confirm(int title, int message, DialogInterface.OnClickListener action) {
		return confirm(title, getString(message), action);
	}

	public AlertDialog confirm(int title, String message, DialogInterface.OnClickListener action) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(title);
			// Both buttons share one listener, which tells Yes from No by the which argument.
			builder.setPositiveButton(getString(R.string.yes), action);
			builder.setNegativeButton(getString(R.string.no), action);
			builder.setMessage(message);
			return builder.show();
		} catch (Exception ex) {
			return null;
		}
	}

	public ProgressDialog progress(int body) {
		try {
			ProgressDialog progress = new ProgressDialog(this);
			progress.setMessage(getString(body));
			progress.show();
			// Set after show(), so Back cannot dismiss it. The caller must call dismiss or cancel
			// itself.
			progress.setCancelable(false);
			return progress;
		} catch (Exception ex) {
			return null;
		}
	}

}
