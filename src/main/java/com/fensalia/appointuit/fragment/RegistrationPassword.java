/*
 * Final registration step: checks that the password is non-empty and matches its confirmation,
 * stores it in the registration bundle and submits the registration on a background task. The
 * bundle is the hosting activity's intent extra "info", which the personal-details step fills with
 * the patient id and which must also hold the email. On success the email and password are saved
 * as login info and the activity moves to the congratulations page. On failure the exception goes
 * to the API error handler.
 */
package com.fensalia.appointuit.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.fensalia.appointuit.App;
import com.fensalia.appointuit.R;
import com.fensalia.appointuit.activity.RegistrationCurrentPatient;
import com.fensalia.appointuit.adapter.RegistrationStepAdapter;
import com.fensalia.appointuit.net.Api;
import com.fensalia.appointuit.util.AsyncExecute;
import com.fensalia.appointuit.util.Concurrent;

import org.json.JSONObject;

public class RegistrationPassword extends BaseFragment {


    private RegistrationCurrentPatient activity;
    private EditText mPass;
    private EditText mConfirmPass;
    private Bundle mBundle;
    private ProgressDialog mProgress;

    /**
     * Validation runs in order and shows only the first failing alert. The empty check does not
     * trim, so a password of spaces passes; "abc" with confirmation "abd" fails the match check.
     */
    public void next() {
        // The cast assumes the host is RegistrationCurrentPatient; the success callback later
        // reuses this field to change page.
        activity  = (RegistrationCurrentPatient)getActivity();
        if (mPass.getText().toString().length() == 0) {
            activity.alert(
                    R.string.alert,
                    R.string.registration_existing_password_validation_empty,
                    null
            );
        } else if (!mPass.getText().toString().equals(mConfirmPass.getText().toString())) {
            activity.alert(
                    R.string.alert,
                    R.string.registration_existing_password_validation_confirm,
                    null
            );
        } else {
            // Stored before submitting because the background call and the success callback both
            // read the password from the bundle, not from the field.
            mBundle.putString("password", mPass.getText().toString());
            newSignupMedicare();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btPasswordSubmit:
                next();
                break;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragment = inflater.inflate(R.layout.fragment_registration_password, container, false);
        mPass = (EditText) fragment.findViewById(R.id.etPasswordPass);
        mConfirmPass = (EditText) fragment.findViewById(R.id.etPasswordConfirmPass);

        // This is the same "info" extra that the personal-details step writes "patient_id" into.
        mBundle = getActivity().getIntent().getBundleExtra("info");

        fragment.findViewById(R.id.btPasswordSubmit).setOnClickListener(this);

        return fragment;
    }


    private void newSignupMedicare() {
        Concurrent.execute(new AsyncExecute<JSONObject>() {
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
            public void onPostExecute(JSONObject result) {
                mProgress.dismiss();
                App.getInstance().setLoginInfo(
                        mBundle.getString("email"),
                        mBundle.getString("password")
                );
                activity.setCurrentPage(RegistrationStepAdapter.Pages.PAGE_CONGRATULATIONS);
            }

            @Override
            public JSONObject runInBackground() throws Exception {
                return Api.Methods.registerPatient(
                        mBundle.getString("patient_id"),
                        mBundle.getString("password"),
                        mBundle.getString("password"),
                        mBundle.getString("email")
                );
            }
        });
    }

}
