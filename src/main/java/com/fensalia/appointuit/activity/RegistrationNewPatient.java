/*
 * Collects a new patient's personal details, validates them, and asks the server whether the email
 * already belongs to a patient before moving on. next validates the form and fills mBundle.
 * checkPatient then sends the email in the background, and handleCheckPatient picks the next
 * screen from the answer. mBundle is shared between these steps, so next must fill it before
 * checkPatient runs.
 */
package com.fensalia.appointuit.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.fensalia.appointuit.R;
import com.fensalia.appointuit.model.Patient;
import com.fensalia.appointuit.model.PatientManager;
import com.fensalia.appointuit.net.Api;
import com.fensalia.appointuit.util.Concurrent;
import com.fensalia.appointuit.util.DateUtil;
import com.fensalia.appointuit.util.DialogUtil;
import com.fensalia.appointuit.util.Logger;
import com.fensalia.appointuit.util.ProgressAsyncExecute;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegistrationNewPatient extends BaseActivity {

	private EditText mEmail, mFirstName, mLastName, mPhoneNumber, mDateOfBirth, mAddress, mCity, mPostCode,
			mStates;
	/**
	 * Built fresh on each successful validation and passed whole as extras to
	 * RegistrationPassword, with "id" added when a registered patient is found.
	 */
	private Bundle mBundle;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registration_new_personal_info);
		setPageTitle(R.string.registration_new_patient_title);
		mEmail = (EditText) findViewById(R.id.etRegistrationNewPatientFormEmail);
		mFirstName = (EditText) findViewById(R.id.etRegistrationNewPatientFormFirstName);
		mLastName = (EditText) findViewById(R.id.etRegistrationNewPatientFormLastName);
		mPhoneNumber = (EditText) findViewById(R.id.etRegistrationNewPatientFormPhone);
		mDateOfBirth = (EditText) findViewById(R.id.etRegistrationNewPatientFormDateOfBirth);
		mAddress = (EditText) findViewById(R.id.etRegistrationNewPatientFormAddress);
		mCity = (EditText) findViewById(R.id.etRegistrationNewPatientFormCity);
		mPostCode = (EditText) findViewById(R.id.etRegistrationNewPatientFormPost);
		mStates = (EditText) findViewById(R.id.etRegistrationNewPatientFormState);

		// Opens the date picker preset to the date already typed, using the same dd/MM/yyyy
		// pattern as next. If the text fails to parse, the error is logged and the picker opens at
		// the current date.
		mDateOfBirth.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Calendar cal = Calendar.getInstance();
				if (mDateOfBirth.getText().toString().length() > 0) {
					try {
						cal.setTime(new SimpleDateFormat("dd/MM/yyyy", Locale.US).parse(mDateOfBirth.getText()
								.toString()));
					} catch (Exception e) {
						Logger.e(e);
					}
				}
				DialogUtil.createDatePicker(mDateOfBirth, cal).show();
			}
		});
	}

	/**
	 * Fields are checked in a fixed order and only the first problem is reported. The email is
	 * tested after the date of birth and before the address fields, using a case-insensitive match
	 * of DateUtil.REGEXP_VALIDATION_EMAIL.
	 */
	private void next() {
		Pattern pattern = Pattern.compile(DateUtil.REGEXP_VALIDATION_EMAIL, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(mEmail.getText().toString());
		if (mFirstName.getText().toString().length() == 0) {
			alert(R.string.alert, R.string.all_fields_required, null);
		} else if (mLastName.getText().toString().length() == 0) {
			alert(R.string.alert, R.string.all_fields_required, null);
		} else if (mPhoneNumber.getText().toString().length() == 0) {
			alert(R.string.alert, R.string.all_fields_required, null);
		} else if (mDateOfBirth.getText().toString().length() == 0) {
			alert(R.string.alert, R.string.all_fields_required, null);
		} else if (!matcher.matches()) {
			alert(R.string.alert, R.string.email_incorrect, null);
		} else if (mAddress.getText().toString().length() == 0) {
			alert(R.string.alert, R.string.all_fields_required, null);
		} else if (mPostCode.getText().toString().length() == 0) {
			alert(R.string.alert, R.string.all_fields_required, null);
		} else if (mCity.getText().toString().length() == 0) {
			alert(R.string.alert, R.string.all_fields_required, null);
		} else if (mStates.getText().toString().length() == 0) {
			alert(R.string.alert, R.string.all_fields_required, null);
		} else {
			try {
				Date dob = new SimpleDateFormat("dd/MM/yyyy", Locale.US).parse(mDateOfBirth.getText().toString());
				// The patient must be at least 18 years old
				Calendar adult = Calendar.getInstance(Locale.US);
				// Midnight of the 18th birthday is compared with the current time. On the birthday
				// itself the check passes; on the day before, adult is the next midnight, which is
				// after now, so it fails.
				adult.setTime(dob);
				adult.add(Calendar.YEAR, 18);
				adult.set(Calendar.HOUR_OF_DAY, 0);
				adult.set(Calendar.MINUTE, 0);
				if (adult.after(Calendar.getInstance())) {
					alert(R.string.alert, getString(R.string.registration_new_patient_validation_age), null);
				} else {
					mBundle = new Bundle();
					mBundle.putString("email", mEmail.getText().toString());
					mBundle.putString("fname", mFirstName.getText().toString());
					mBundle.putString("lname", mLastName.getText().toString());
					mBundle.putString("mobilenumber", mPhoneNumber.getText().toString());
					mBundle.putString("dob", mDateOfBirth.getText().toString());
					mBundle.putString("city", mCity.getText().toString());
					mBundle.putString("streetaddress", mAddress.getText().toString());
					mBundle.putString("postcode", mPostCode.getText().toString());
					// "suburb" is filled from the same city field as "city".
					mBundle.putString("suburb", mCity.getText().toString());
					mBundle.putString("state", mStates.getText().toString());
					// facilitator_id is copied from the extras this activity was started with.
					mBundle.putString("facilitator_id", getIntent().getExtras().getString("facilitator_id"));
					checkPatient();
				}
			} catch (Exception e) {
				// Any exception in the try block, including a date that does not match dd/MM/yyyy,
				// ends in the date-format alert.
				alert(R.string.alert, R.string.date_field_incorrect, null);
				Logger.e(e);
			}
		}
	}

	/**
	 * The loop stops at the first registered patient and records that patient's id in mBundle, so
	 * countRegistered is only ever 0 or 1. For example, two unregistered patients plus one
	 * registered one give the account-found dialog. Two unregistered patients alone give the
	 * notice leading to RegistrationChoice, and an empty array goes on to RegistrationPassword.
	 */
	private void handleCheckPatient(JSONObject response) {
		try {
			int countRegistered = 0;
			JSONArray patient = response.getJSONArray("patient");
			if (patient != null) {
				List<Patient> patients = PatientManager.parse(patient);
				for (Patient p : patients) {
					if (p.isRegistered()) {
						countRegistered++;
						mBundle.putString("id", p.getId());
						break;
					}
				}
				if (countRegistered > 0) {
					DialogUtil.accountFoundConfirm(this, mBundle.getString("email"));
					return;
				} else if (patients.size() > 0) {
					// Pressing OK restarts the flow at RegistrationChoice, where the
					// current-patient path can be chosen.
					alert(R.string.notice, R.string.login_choice_current_patient_info,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent(RegistrationNewPatient.this,
											RegistrationChoice.class);
									startActivity(intent);
								}
							});
					return;
				}
			}
			if (countRegistered == 0) {
				Intent intent = new Intent(this, RegistrationPassword.class);
				intent.putExtras(mBundle);
				startActivity(intent);
			}

		} catch (Exception e) {
			// A missing "patient" key or a parse failure shows a generic technical-error notice
			// and stays on this screen.
			alert(R.string.notice, R.string.technical_error, null);
			Logger.e(e);
		}
	}

	private void checkPatient() {
		// Each override calls super first, before the error is handled or the response is
		// examined.
		ProgressAsyncExecute<JSONObject> exec = new ProgressAsyncExecute<JSONObject>(this) {
			@Override
			public JSONObject runInBackground() throws Exception {
				return Api.Methods.checkPatientViaEmail(mBundle.getString("email"));
			}

			@Override
			public void onException(Exception e) {
				super.onException(e);
				Api.handleException(e, RegistrationNewPatient.this);
			}

			@Override
			public void onPostExecute(JSONObject result) {
				super.onPostExecute(result);
				handleCheckPatient(result);
			}

		};
		Concurrent.executeProgress(exec);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btRegistrationNewPatientFormSubmit:
				next();
				break;
			default:
				super.onClick(v);
				break;
		}
	}

}
