/*
 * Runs the three-step current-patient registration in a ViewPager whose pages come from
 * RegistrationStepAdapter. An empty "info" Bundle is attached to this activity's own intent. The
 * back and step-bar handlers later check it for "email" and "firstName", along with the
 * "user_existent" extra, to decide which steps may be reached. Within this class every page change
 * goes through setCurrentPage, which keeps the step indicators matched to the shown page.
 */
package com.fensalia.appointuit.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.fensalia.appointuit.R;
import com.fensalia.appointuit.adapter.RegistrationStepAdapter;
import com.fensalia.appointuit.util.Logger;

public class RegistrationCurrentPatient extends BaseActivity {

	ViewPager mViewPager;
	ImageView mIvStep1;
	ImageView mIvStep2;
	ImageView mIvStep3;
	TextView mTvStep1;
	TextView mTvStep2;
	TextView mTvStep3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registration_current_patient);
		mViewPager = (ViewPager) findViewById(R.id.vpRegistrationStepsContent);
		mIvStep1 = (ImageView) findViewById(R.id.ivRegistrationStep1);
		mIvStep2 = (ImageView) findViewById(R.id.ivRegistrationStep2);
		mIvStep3 = (ImageView) findViewById(R.id.ivRegistrationStep3);
		mTvStep1 = (TextView) findViewById(R.id.tvRegistrationStep1);
		mTvStep2 = (TextView) findViewById(R.id.tvRegistrationStep2);
		mTvStep3 = (TextView) findViewById(R.id.tvRegistrationStep3);
		// Replaces any "info" extra already on the intent, so each creation starts with nothing
		// recorded.
		getIntent().putExtra("info", new Bundle());
		// Swiping is disabled; pages change only through the step controls
		mViewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		mViewPager.setAdapter(new RegistrationStepAdapter(getSupportFragmentManager()));
		setCurrentPage(RegistrationStepAdapter.Pages.PAGE_EMAIL);
	}

	public ViewPager getPager() {
		return mViewPager;
	}

	/**
	 * First hides the keyboard, then resets all three indicators to inactive before highlighting
	 * the one that detectStep maps the page to. At most one step therefore looks active, and a
	 * page that maps to no step leaves all three inactive.
	 */
	public void setCurrentPage(int page) {
		Logger.v("page " + page);
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
				mViewPager.getWindowToken(), 0);
		mIvStep1.setImageResource(R.drawable.step_circle1_inactive);
		mIvStep2.setImageResource(R.drawable.step_circle2_inactive);
		mIvStep3.setImageResource(R.drawable.step_circle3_inactive);
		mTvStep1.setTextColor(getResources().getColor(R.color.stepBarTextInActive));
		mTvStep2.setTextColor(getResources().getColor(R.color.stepBarTextInActive));
		mTvStep3.setTextColor(getResources().getColor(R.color.stepBarTextInActive));
		switch (RegistrationStepAdapter.detectStep(page)) {
			case STEP1:
				mIvStep1.setImageResource(R.drawable.step_circle1_active);
				mTvStep1.setTextColor(getResources().getColor(R.color.stepBarTextActive));
				break;
			case STEP2:
				mIvStep2.setImageResource(R.drawable.step_circle2_active);
				mTvStep2.setTextColor(getResources().getColor(R.color.stepBarTextActive));
				break;
			case STEP3:
				mIvStep3.setImageResource(R.drawable.step_circle3_active);
				mTvStep3.setTextColor(getResources().getColor(R.color.stepBarTextActive));
				break;
			default:
				break;
		}
		getPager().setCurrentItem(page);
	}

	@Override
	public void onBackPressed() {
		// Back moves one step left instead of leaving. Only step one falls through to the normal
		// back behaviour that closes the screen.
		RegistrationStepAdapter.Steps currentStep = RegistrationStepAdapter.detectStep(getPager().getCurrentItem());
		switch (currentStep) {
			case STEP1: {
				super.onBackPressed();
				break;
			}
			case STEP2: {
				setCurrentPage(RegistrationStepAdapter.Pages.PAGE_EMAIL);
				break;
			}
			// Returning from step three to the personal-details page needs a recorded email;
			// without one, back does nothing on this step.
			case STEP3: {
				if (getIntent().getExtras() != null
						&& getIntent().getExtras().getBundle("info").containsKey("email")) {
					setCurrentPage(RegistrationStepAdapter.Pages.PAGE_PERSONAL_DETAILS);
				}
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Tapping step one while already on the email page acts as back and closes the
			// activity; from any other page it returns to the email page.
			case R.id.ivRegistrationStep1:
				if (getPager().getCurrentItem() == RegistrationStepAdapter.Pages.PAGE_EMAIL) {
					onBackPressed();
				} else {
					setCurrentPage(RegistrationStepAdapter.Pages.PAGE_EMAIL);
				}
				break;
			case R.id.ivRegistrationStep2:
				// Step two can be reached only once an email is recorded and the user_existent
				// flag is unset.
				if (getIntent().getExtras() != null
						&& getIntent().getExtras().getBundle("info").containsKey("email")
						&& !getIntent().getExtras().getBoolean("user_existent", false)) {
					setCurrentPage(RegistrationStepAdapter.Pages.PAGE_PERSONAL_DETAILS);
				}
				break;
			case R.id.ivRegistrationStep3:
				// Step three needs a recorded first name.
				if (getIntent().getExtras() != null
						&& getIntent().getExtras().getBundle("info").containsKey("firstName")) {
					setCurrentPage(RegistrationStepAdapter.Pages.PAGE_SET_PASSWORD);
				}
				break;
			default:
				super.onClick(v);
				break;
		}
	}

}
