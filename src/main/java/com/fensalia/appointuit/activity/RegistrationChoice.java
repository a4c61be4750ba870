/*
 * Entry screen for registration. Each of its two buttons opens RegistrationAgreement with a
 * different "action" extra, and that screen reads the extra after acceptance to choose the next
 * step. Clicks on other views fall through to BaseActivity.
 */
package com.fensalia.appointuit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fensalia.appointuit.R;
import com.fensalia.appointuit.SharedConstants;

public class RegistrationChoice extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registration_choice);
		setPageTitle(R.string.registration_title);
	}

	private void currentPatient() {
		Intent intent = new Intent(this, RegistrationAgreement.class);
		// The key "action" must match the one RegistrationAgreement reads in next().
		intent.putExtra("action", SharedConstants.Action.REGISTRATION_CURRENT_PATIENT);
		startActivity(intent);
	}

	private void newPatient() {
		Intent intent = new Intent(this, RegistrationAgreement.class);
		intent.putExtra("action", SharedConstants.Action.REGISTRATION_NEW_PATIENT);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btLoginChoiceCurrentPatient:
				currentPatient();
				break;
			case R.id.btLoginChoiceNewPatient:
				newPatient();
				break;
			default:
				super.onClick(v);
				break;
		}
	}

}
