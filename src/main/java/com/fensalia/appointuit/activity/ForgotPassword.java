/*
 * Screen that asks the server to send a password reset for an email address. The field can be
 * filled from an "email" extra, as LoginStandard supplies. The submit button checks the address
 * against the shared email pattern, then sends the request in the background. On success the form
 * is hidden and a message naming the address is shown in its place.
 */
package com.fensalia.appointuit.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fensalia.appointuit.R;
import com.fensalia.appointuit.net.Api;
import com.fensalia.appointuit.util.AsyncExecute;
import com.fensalia.appointuit.util.Concurrent;
import com.fensalia.appointuit.util.DateUtil;

import java.util.regex.Pattern;

import org.json.JSONObject;

public class ForgotPassword extends BaseActivity {
	private EditText mEmail;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btForgotSubmit:
				next();
				break;
			case R.id.btForgotGoHome:
				onBackPressed();
				break;
			default:
				super.onClick(v);
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot_password);
		setPageTitle(R.string.forgot_password_header);
		mEmail = (EditText) findViewById(R.id.etForgotEmail);
		// Extras can be absent when the screen is opened without an email, hence the null check.
		if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("email"))
			mEmail.setText(getIntent().getExtras().getString("email"));

		findViewById(R.id.btForgotSubmit).setOnClickListener(this);
		// Starts with the form showing and the success panel hidden. onPostExecute swaps the two.
		findViewById(R.id.llForgotForm).setVisibility(View.VISIBLE);
		findViewById(R.id.llForgotSuccess).setVisibility(View.GONE);
	}

	private void forgotPass() {
		Concurrent.execute(new AsyncExecute<JSONObject>() {
			// Assigned in onPreExecute rather than when the task object is built. Both onException
			// and onPostExecute dismiss it.
			ProgressDialog progress;

			@Override
			public void onException(Exception ex) {
				progress.dismiss();
				Api.handleException(ex, ForgotPassword.this, R.string.forgot_password_dialog_tile);
			}

			@Override
			public void onPostExecute(JSONObject result) {
				progress.dismiss();
				findViewById(R.id.llForgotForm).setVisibility(View.GONE);
				findViewById(R.id.llForgotSuccess).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.tvForgotPasswordSuccessBody)).setText(getString(R.string.forgot_password_success_body, mEmail.getText().toString()));
			}

			@Override
			public void onPreExecute() {
				progress = progress(R.string.loading);
			}

			@Override
			public JSONObject runInBackground() throws Exception {
				// Reads the email field from the background method. The same text is read again
				// when the success message is built.
				return Api.Methods.forgotPassword(mEmail.getText().toString());
			}
		}, this);
	}

	private void next() {
		// The match is case-insensitive. A mismatch only shows an alert, and no request is sent.
		if (!Pattern.compile(DateUtil.REGEXP_VALIDATION_EMAIL, Pattern.CASE_INSENSITIVE).matcher(mEmail.getText().toString()).matches())
			alert(R.string.alert, R.string.email_incorrect, null);
		else
			forgotPass();
	}
}
