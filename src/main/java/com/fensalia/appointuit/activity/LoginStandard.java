/*
 * Email-and-password login screen. Input is validated locally, then the login request runs in the
 * background. The response's user details and the typed credentials are saved in App, and the task
 * is replaced with AppointmentList. A ServerException from the login leads to a confirm dialog
 * whose Yes opens ForgotPassword with the typed email. The activity is itself the listener for
 * that dialog.
 */
package com.fensalia.appointuit.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fensalia.appointuit.App;
import com.fensalia.appointuit.R;
import com.fensalia.appointuit.net.Api;
import com.fensalia.appointuit.net.ServerException;
import com.fensalia.appointuit.util.AsyncExecute;
import com.fensalia.appointuit.util.Concurrent;
import com.fensalia.appointuit.util.DateUtil;

import java.util.regex.Pattern;

import org.json.JSONObject;

public class LoginStandard extends BaseActivity implements DialogInterface.OnClickListener {
	private EditText mLogin;
	private EditText mPass;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_standard);
		mLogin = (EditText) findViewById(R.id.etLoginEmail);
		mPass = (EditText) findViewById(R.id.etLoginPass);
		// Fires for any editor action or key event from the password field and consumes it by
		// returning true, so the keyboard action submits the login.
		mPass.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				loginAction();
				return true;
			}
		});
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.containsKey("email"))
				mLogin.setText(extras.getString("email"));
		}
	}

	private void loginAction() {
		// Checks run in order: email format, then a non-empty password. The first failure shows
		// its alert and no request is made.
		if (!Pattern.compile(DateUtil.REGEXP_VALIDATION_EMAIL, Pattern.CASE_INSENSITIVE).matcher(mLogin.getText().toString()).matches())
			alert(R.string.alert, R.string.email_incorrect, null);
		else if (mPass.getText().toString().length() == 0)
			alert(R.string.alert, R.string.password_empty, null);
		else {
			Concurrent.execute(new AsyncExecute<JSONObject>() {
				ProgressDialog dialog;

				@Override
				public void onPreExecute() {
					super.onPreExecute();
					dialog = progress(R.string.loading);
				}

				@Override
				public JSONObject runInBackground() throws Exception {
					JSONObject response = Api.Methods.login(mLogin.getText().toString(), mPass.getText().toString());
					// A missing key among firstname, lastname, patient_id or defaultPractice makes
					// getString throw, so nothing is stored for that login.
					App.getInstance().setUserInfo(response.getString("firstname"), response.getString("lastname"), response.getString("patient_id"), response.getString("defaultPractice"));
					// The credentials are saved only after the user details have been stored
					// without error.
					App.getInstance().setLoginInfo(mLogin.getText().toString(), mPass.getText().toString());
					return response;
				}

				@Override
				public void onPostExecute(JSONObject result) {
					dialog.cancel();

					Intent intent = new Intent(LoginStandard.this, AppointmentList.class);
					// NEW_TASK with CLEAR_TASK drops the login screens from the back stack.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
					finish();
				}

				@Override
				public void onException(Exception ex) {
					dialog.cancel();
					// A ServerException is treated as a rejected login, and this activity receives
					// the confirm result. Any other error goes to the shared handler.
					if (ex instanceof ServerException) {
						confirm(R.string.login_dialog_forgot_password, getString(R.string.forgot_password_confirm), LoginStandard.this);
					} else {
						Api.handleException(ex, LoginStandard.this);
					}
				}
			}, this);
		}
	}

	private void signupAction() {
		startActivity(new Intent(this, RegistrationChoice.class));
	}

	@Override
	public void onClick(View v) {
		// The login and signup buttons are handled here, and every other id goes to the base
		// class, which handles ibBack.
		switch (v.getId()) {
			case R.id.btLoginAction:
				loginAction();
				break;
			case R.id.btLoginSignup:
				signupAction();
				break;
			default:
				super.onClick(v);
				break;
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only Yes acts. It passes the typed email, which may be invalid or empty, to prefill
		// ForgotPassword.
		if (which == DialogInterface.BUTTON_POSITIVE) {
			Intent intent = new Intent(LoginStandard.this, ForgotPassword.class);
			intent.putExtra("email", mLogin.getText().toString());
			startActivity(intent);
		}
	}
}
