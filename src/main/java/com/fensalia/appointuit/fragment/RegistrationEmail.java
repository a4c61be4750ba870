/*
 * First registration step. The button validates the typed email, then asks the server through
 * Concurrent which patients carry it, and the answer picks the path. If any patient is registered,
 * a dialog offers to log in with that email. Otherwise the email and a false "user_existent" flag
 * go into the activity's intent, and the pager moves to the personal details page. A progress
 * dialog covers the request and is closed before either path or the error handler runs.
 */
package com.fensalia.appointuit.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.fensalia.appointuit.R;
import com.fensalia.appointuit.activity.RegistrationCurrentPatient;
import com.fensalia.appointuit.adapter.RegistrationStepAdapter;
import com.fensalia.appointuit.model.Patient;
import com.fensalia.appointuit.model.PatientManager;
import com.fensalia.appointuit.net.Api;
import com.fensalia.appointuit.util.AsyncExecute;
import com.fensalia.appointuit.util.Concurrent;
import com.fensalia.appointuit.util.DateUtil;
import com.fensalia.appointuit.util.DialogUtil;

import java.util.regex.Pattern;

public class RegistrationEmail extends BaseFragment {

    private EditText mEmail;
    private ProgressDialog mProgress;
    /**
     * Taken in next() before the request starts, so the callbacks use the host activity from the
     * moment the button was pressed. The host must be a RegistrationCurrentPatient, or the cast
     * throws.
     */
    private RegistrationCurrentPatient mActivity;

    /**
     * Validates the email, then looks up patients with it: a registered one is offered the login,
     * otherwise the email is stored in the "info" bundle and the personal details page opens.
     */
    public void next() {
        mActivity = (RegistrationCurrentPatient) getActivity();

        // The pattern lists only upper-case letters, so CASE_INSENSITIVE is what lets a lowercase
        // address pass. matches() needs the whole untrimmed text to fit, so a trailing space
        // fails.
        if (!Pattern.compile(DateUtil.REGEXP_VALIDATION_EMAIL, Pattern.CASE_INSENSITIVE).matcher(mEmail.getText().toString()).matches()) {
            mActivity.alert(
                    R.string.alert,
                    R.string.email_incorrect,
                    null
            );
        } else {
            checkPatient(mEmail.getText().toString());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btRegistrationEmailNext:
                next();
                break;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragment = inflater.inflate(R.layout.fragment_registration_email, container, false);
        mEmail = (EditText) fragment.findViewById(R.id.etRegistrationEmail);

        fragment.findViewById(R.id.btRegistrationEmailNext).setOnClickListener(this);

        return fragment;
    }

    private void checkPatient(final String email) {
        Concurrent.execute(new AsyncExecute<Boolean>() {
            @Override
            public void onPreExecute() {
                mProgress = getBaseActivity().progress(R.string.loading);
            }

            @Override
            public void onException(Exception e) {
                mProgress.dismiss();
                Api.handleException(e, getActivity());
            }

            @Override
            public void onPostExecute(Boolean registered) {
                mProgress.dismiss();
                if (registered) {
                    // Marks the account as existing, which keeps the step 2 icon closed.
                    mActivity.getIntent().putExtra("user_existent", true);
                    DialogUtil.accountFoundConfirm(mActivity, email);
                } else {
                    mActivity.getIntent().putExtra("user_existent", false);
                    // The intent must already carry an "info" bundle, and the email is added to
                    // that bundle.
                    mActivity.getIntent().getBundleExtra("info").putString("email", email);
                    mActivity.setCurrentPage(RegistrationStepAdapter.Pages.PAGE_PERSONAL_DETAILS);
                }
            }

            @Override
            public Boolean runInBackground() throws Exception {
                // A missing "patient" array throws and is shown as a technical error.
                for (Patient patient : PatientManager.parse(
                        Api.Methods.checkPatientViaEmail(email).getJSONArray("patient"))) {
                    // Stops at the first registered patient. An empty array, or one with only
                    // unregistered patients, gives false and leads to the details page.
                    if (patient.isRegistered()) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

}
