/*
 * Ends registration. Its one button logs in with the login and password held by App, stores the
 * returned names, patient id and default practice there, and opens AppointmentList. The work runs
 * through Concurrent: the progress dialog appears on the calling thread, the login runs on a new
 * thread, and the dialog is dismissed on the main thread after success or failure.
 */
package com.fensalia.appointuit.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fensalia.appointuit.App;
import com.fensalia.appointuit.R;
import com.fensalia.appointuit.activity.AppointmentList;
import com.fensalia.appointuit.net.Api;
import com.fensalia.appointuit.util.AsyncExecute;
import com.fensalia.appointuit.util.Concurrent;

import org.json.JSONObject;

public class RegistrationCongratulations extends BaseFragment {

    /**
     * Set in onPreExecute before the background thread starts, so either callback can dismiss it.
     */
    private ProgressDialog mProgress;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btRegistrationCongratulationsHome:
                openAppointments();
                break;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragment = inflater.inflate(R.layout.fragment_registration_congratulations, container, false);

        fragment.findViewById(R.id.btRegistrationCongratulationsHome).setOnClickListener(this);

        return fragment;
    }

    /**
     * Logs in with the login and password the password page stored, keeps the user details and
     * opens the appointment list.
     */
    private void openAppointments() {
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
                startActivity(new Intent(getActivity(), AppointmentList.class));
            }

            @Override
            public JSONObject runInBackground() throws Exception {
                JSONObject result = Api.Methods.login(App.getInstance().getLogin(), App.getInstance()
                        .getPassword());
                // getString throws when any of the four keys is missing, which sends the task to
                // onException before anything is stored. setUserInfo runs on the background
                // thread.
                App.getInstance().setUserInfo(result.getString("firstname"), result.getString("lastname"),
                        result.getString("patient_id"), result.getString("defaultPractice"));
                return result;
            }
        });
    }

}
