/*
 * Base for full-screen activities without a window title. It shares the same analytics events on
 * start and stop, and the same alert, confirm and progress helpers, as the action-bar base. It
 * also handles the ibBack button and sets the text of the tvPageTitle view. Subclasses pass click
 * ids they do not handle to onClick here.
 */
package com.fensalia.appointuit.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.fensalia.appointuit.App;
import com.fensalia.appointuit.R;
import com.urbanairship.google.PlayServicesUtils;

public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener, INotifyDialogs {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested after super.onCreate but before the subclass calls setContentView, which is
		// the point by which window features must be set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	public void onStart() {
		super.onStart();
		if (PlayServicesUtils.isGooglePlayStoreAvailable(this)) {
			PlayServicesUtils.handleAnyPlayServicesError(this);
		}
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
	 * Calls FragmentActivity.onCreate directly and skips this class's onCreate, so the no-title
	 * request is never made and the window keeps its title bar.
	 */
	protected void onCreateWithActionBar(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onClick(View view) {
		// Only ibBack is handled, and it acts like Back. Any other id is ignored.
		switch (view.getId()) {
			case R.id.ibBack:
				onBackPressed();
				break;
			default:
				break;
		}
	}

	/**
	 * Needs a layout with tvPageTitle, so call it after setContentView. Otherwise findViewById
	 * returns null and the cast call throws.
	 */
	public void setPageTitle(int res) {
		((TextView) findViewById(R.id.tvPageTitle)).setText(res);
	}

	public AlertDialog alert(int title, int message, DialogInterface.OnClickListener action) {
		return alert(title, getString(message), action);
	}

	public AlertDialog alert(int title, String message, DialogInterface.OnClickListener action) {
		try {
			AlertDialog alert = new AlertDialog.Builder(this).create();
			alert.setTitle(title);
			alert.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), action);
			alert.setMessage(message);
			alert.show();
			return alert;
		} catch (Exception ex) {
			// Returns null on any failure, as progress and confirm do below.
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
			progress.setCancelable(false);
			return progress;
		} catch (Exception ex) {
			return null;
		}
	}

}
