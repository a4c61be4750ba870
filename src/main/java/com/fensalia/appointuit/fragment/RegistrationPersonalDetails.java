/*
 * Registration step that identifies an existing patient by first name, last name and date of
 * birth. Pressing the check button validates the fields, converts the dd/MM/yyyy birth date to
 * yyyy-MM-dd and asks the server for matching patients on a background task. If the first match is
 * already registered, an account-found dialog is shown. Otherwise the entered details and patient
 * id are stored in the activity intent's "info" bundle and the flow moves to the set-password
 * page. Repeated lookup failures escalate from a retry alert to one that sends the user to
 * standard login.
 */
package com.fensalia.appointuit.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.fensalia.appointuit.R;
import com.fensalia.appointuit.activity.LoginStandard;
import com.fensalia.appointuit.activity.RegistrationCurrentPatient;
import com.fensalia.appointuit.adapter.RegistrationStepAdapter;
import com.fensalia.appointuit.net.Api;
import com.fensalia.appointuit.util.AsyncExecute;
import com.fensalia.appointuit.util.Concurrent;
import com.fensalia.appointuit.util.DialogUtil;
import com.fensalia.appointuit.util.Logger;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegistrationPersonalDetails extends BaseFragment {

    private EditText mFirstName;
    private EditText mLastName;
    private EditText mDOB;

    private Bundle mBundle;
    private ProgressDialog mProgress;
    private RegistrationCurrentPatient mActivity;
    /**
     * Counts lookup failures that showed the retry alert; once it reaches three, later failures
     * show the deny alert instead.
     */
    private int mAlertsNum;

    public void next() {
        mActivity  = (RegistrationCurrentPatient)getActivity();
        // Re-read on every press; later steps read the values this class adds to it.
        mBundle = mActivity.getIntent().getBundleExtra("info");

        // Names are checked after trimming, so blank or space-only input is rejected, but the
        // untrimmed text is what gets sent and stored.
        if (mFirstName.getText().toString().trim().length() == 0) {
            mActivity.alert(
                    R.string.alert,
                    R.string.registration_existing_first_name_validation_empty,
                    null
            );
        } else if (mLastName.getText().toString().trim().length() == 0) {
            mActivity.alert(
                    R.string.alert,
                    R.string.registration_existing_last_name_validation_empty,
                    null
            );
        } else {
            try {
                // Parsed here only to validate. The default lenient SimpleDateFormat accepts
                // rollovers such as "31/02/2020", which becomes 2 March 2020. A parse failure,
                // including an empty field, lands in the catch below with the date alert, as does
                // any exception checkPatient throws before its task starts.
                new SimpleDateFormat("dd/MM/yyyy", Locale.US).parse(mDOB.getText().toString());
                checkPatient();
            } catch (Exception e) {
                Logger.e(e);
                mActivity.alert(
                        R.string.alert,
                        R.string.date_field_incorrect,
                        null
                );
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btPatientCheck:
                next();
                break;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragment = inflater.inflate(R.layout.fragment_registration_personal_details, container, false);
        mFirstName = (EditText) fragment.findViewById(R.id.etPatientFirstName);
        mLastName = (EditText) fragment.findViewById(R.id.etPatientLastName);
        mDOB = (EditText) fragment.findViewById(R.id.etPatientDOB);

        mDOB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker starts at today unless the field holds a parseable date; an
                // unparseable value is only logged and today is used.
                Calendar c = Calendar.getInstance(Locale.US);
                if (mDOB.getText().toString().length() > 0) {
                    try {
                        c.setTime(new SimpleDateFormat
                                ("dd/MM/yyyy", Locale.US)
                                .parse(mDOB.getText().toString()));
                    } catch (Exception e) {
                        Logger.e(e);
                    }
                }
                DialogUtil.createDatePicker(mDOB, c).show();
            }
        });

        fragment.findViewById(R.id.btPatientCheck).setOnClickListener(this);

        return fragment;
    }

    private void checkPatient() throws Exception {
        final SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        // Example: "05/09/1990" becomes "1990-09-05", the form sent to the server and stored as
        // "dob". It is computed once here, so the background call and the success path use the
        // same value.
        final String dobStr = new SimpleDateFormat("yyyy-MM-dd", Locale.US)
                .format(format.parse(mDOB.getText().toString()));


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
                try {
                    // A missing "patient" key throws a JSON exception, and an empty array is
                    // turned into one, so both end in the failure alerts below. When several
                    // patients match, only the first entry is used.
                    JSONArray array = result.getJSONArray("patient");
                    if (array.length() == 0) {
                        throw new Exception("Patient length = 0");
                    } else {
                        String patientId = array.getJSONObject(0).getString("id");
                        if (array.getJSONObject(0).getBoolean("registered")) {
                            DialogUtil.accountFoundConfirm(
                                    getActivity(),
                                    mBundle.getString("email")
                            );
                        } else {
                            // These keys are written only for an unregistered match; the password
                            // step reads "patient_id" from this bundle to register.
                            mBundle.putString("firstName", mFirstName.getText().toString());
                            mBundle.putString("lastName", mLastName.getText().toString());
                            mBundle.putString("dob", dobStr);

                            mBundle.putString("patient_id", patientId);

                            mActivity.setCurrentPage(RegistrationStepAdapter.Pages.PAGE_SET_PASSWORD);
                        }
                    }

                } catch (Exception e) {
                    Logger.e(e);
                    // The counter starts at 0, so failures one to three show the retry message;
                    // the fourth and each later one show the deny message, whose button opens
                    // standard login.
                    if (mAlertsNum < 3) {
                        mAlertsNum++;
                        getBaseActivity().alert(
                                R.string.alert,
                                R.string.registration_existing_practice_empty,
                                null
                        );
                    } else {
                        getBaseActivity().alert(
                                R.string.alert,
                                R.string.registration_existing_practice_deny,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        startActivity(new Intent(mActivity, LoginStandard.class));
                                    }
                                }
                        );
                    }
                }
            }

            @Override
            public JSONObject runInBackground() throws Exception {
                return Api.Methods.checkPatientViaPersonalDetails(
                        mFirstName.getText().toString(),
                        mLastName.getText().toString(),
                        dobStr
                );
            }
        });

    }

}
