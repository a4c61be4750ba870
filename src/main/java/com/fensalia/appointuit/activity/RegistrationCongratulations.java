/*
 * Final screen of new-patient registration. Its home button logs in with the credentials App
 * already holds, stores the returned name, patient id and default practice in App, and then opens
 * the appointment list. The network call runs through Concurrent, and a progress dialog is shown
 * from onPreExecute until either callback dismisses it.
 */
package com.fensalia.appointuit.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fensalia.appointuit.App;
import com.fensalia.appointuit.R;
import com.fensalia.appointuit.net.Api;
import com.fensalia.appointuit.util.AsyncExecute;
import com.fensalia.appointuit.util.Concurrent;

import org.json.JSONObject;

public class RegistrationCongratulations extends BaseActivity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_congratulations);
		setPageTitle(R.string.registration_new_patient_title);
		// The listener is set in code here, which is how the home button reaches onClick below.
		findViewById(R.id.btRegistrationCongratulationsHome).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btRegistrationCongratulationsHome:
				openAppointments();
				break;
			default:
				super.onClick(v);
				break;
		}
	}

	private void openAppointments() {
		Concurrent.execute(new AsyncExecute<JSONObject>() {

			ProgressDialog progress;

			@Override
			public void onPreExecute() {
				progress = RegistrationCongratulations.this.progress(R.string.loading);
			}

			@Override
			public void onException(Exception e) {
				progress.dismiss();
				Api.handleException(e, RegistrationCongratulations.this);
			}

			@Override
			public void onPostExecute(JSONObject result) {
				progress.dismiss();
				Intent intent = new Intent(RegistrationCongratulations.this, AppointmentList.class);
				RegistrationCongratulations.this.startActivity(intent);
			}

			@Override
			public JSONObject runInBackground() throws Exception {
				JSONObject result = Api.Methods.login(App.getInstance().getLogin(), App.getInstance()
						.getPassword());
				// org.json getString throws when a key is absent. So if the response lacks any of
				// these four fields, App's user info is left unset and no result is returned.
				App.getInstance().setUserInfo(result.getString("firstname"), result.getString("lastname"),
						result.getString("patient_id"), result.getString("defaultPractice"));
				return result;
			}
		});
	}

}
