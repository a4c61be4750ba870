/*
 * Lets a signed-in user change their password. onCreate binds the three fields, and a submit click
 * runs changePassAction, which validates locally and then calls the server off the main thread. On
 * success the new password is stored in App next to the unchanged login name and the screen
 * closes. On failure the error goes to Api.handleException.
 */
package com.fensalia.appointuit.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.fensalia.appointuit.App;
import com.fensalia.appointuit.R;
import com.fensalia.appointuit.net.Api;
import com.fensalia.appointuit.util.AsyncExecute;
import com.fensalia.appointuit.util.Concurrent;

import org.json.JSONObject;

public class ProfileChangePassword extends BaseActionBarActivity implements View.OnClickListener {
	EditText mPassOld;
	EditText mPassNew;
	EditText mPassConfirm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setTitle(R.string.change_password_title);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_change_password);
		mPassOld = (EditText) findViewById(R.id.etProfileChangePassOld);
		mPassNew = (EditText) findViewById(R.id.etProfileChangePassNew);
		mPassConfirm = (EditText) findViewById(R.id.etProfileChangePassConfirm);

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btProfileChangePassSubmit) {
			changePassAction();
		}
	}

	/**
	 * The checks run in order, so an empty field is reported before a mismatch. For example, with
	 * the old password filled, new "abc" and confirm "abd" shows the confirm alert and nothing is
	 * sent.
	 */
	private void changePassAction() {
		if (mPassNew.getText().toString().length()==0 || mPassConfirm.getText().toString().length()==0 || mPassOld.getText().toString().length()==0) {
			alert(R.string.alert, R.string.profile_change_password_validation_empty, null);
		} else if (!mPassNew.getText().toString().equals(mPassConfirm.getText().toString())) {
			alert(R.string.profile_change_password_validation_title, R.string.profile_change_password_validation_confirm, null);
		} else {
			Concurrent.execute(new AsyncExecute<JSONObject>() {
				ProgressDialog dialog;

				public void onPreExecute() {
					super.onPreExecute();
					// The dialog is created here so that both onPostExecute and onException can
					// cancel it.
					dialog = ProfileChangePassword.this.progress(R.string.loading);
				}

				@Override
				public JSONObject runInBackground() throws Exception {
					return Api.Methods.updatePassword(mPassOld.getText().toString(), mPassNew.getText()
							.toString());
				}

				// The response body is never read; reaching this callback is what counts as
				// success.
				@Override
				public void onPostExecute(JSONObject result) {
					dialog.cancel();
					// Keeps App's stored credentials in step with the server, so later logins use
					// the new password.
					App.getInstance().setLoginInfo(App.getInstance().getLogin(),
							mPassNew.getText().toString());
					ProfileChangePassword.this.onBackPressed();
				}

				@Override
				public void onException(Exception e) {
					dialog.cancel();
					Api.handleException(e, ProfileChangePassword.this);
				}
			}, this);
		}
	}

}
