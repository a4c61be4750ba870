/*
 * Shows the agreement text from a bundled HTML asset. When the user accepts, it sends them into
 * one of two registration flows, chosen by the "action" extra that RegistrationChoice put on the
 * launching intent.
 */
package com.fensalia.appointuit.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.fensalia.appointuit.R;
import com.fensalia.appointuit.SharedConstants;

public class RegistrationAgreement extends BaseActivity {

	private WebView mContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agreement);
		setPageTitle(R.string.agreement_title);
		mContent = (WebView) findViewById(R.id.wvAgreementContent);
		// The file name comes from a string resource, so each resource set can point at its own
		// asset under html/.
		mContent.loadUrl("file:///android_asset/html/" + getString(R.string.eula_agrement_file));
		mContent.setBackgroundColor(0); // Make background color transparent
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mContent.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	private void next() {
		Intent intent = new Intent();
		// Only the new-patient action leads to the practice list; any other action value opens the
		// current-patient steps.
		if (getIntent().getStringExtra("action").equals(SharedConstants.Action.REGISTRATION_NEW_PATIENT)) {
			intent.setClass(this, RegistrationPracticeList.class);
		} else {
			intent.setClass(this, RegistrationCurrentPatient.class);
		}
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btAgreementSubmit:
				next();
				break;
			default:
				super.onClick(v);
				break;
		}
	}
}
