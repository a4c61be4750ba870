/*
 * Confirmation step of the booking flow. The submit button sends a booking for the practitioner
 * held by the AppointmentMaster activity. The patient, type, date-time and question answers come
 * from extras that earlier steps put on the activity's Intent. The request runs through
 * Concurrent.execute, and a progress dialog is shown before it and dismissed on success or
 * failure. On success an alert names the practitioner, time and date, and its button opens the
 * appointment list. Failures go to Api.handleException.
 */
package com.fensalia.appointuit.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fensalia.appointuit.R;
import com.fensalia.appointuit.activity.AppointmentList;
import com.fensalia.appointuit.activity.AppointmentMaster;
import com.fensalia.appointuit.model.Practitioner;
import com.fensalia.appointuit.net.Api;
import com.fensalia.appointuit.util.AsyncExecute;
import com.fensalia.appointuit.util.Concurrent;
import com.fensalia.appointuit.util.DateUtil;
import com.fensalia.appointuit.util.Logger;

import java.util.Calendar;

import org.json.JSONObject;

public class AppointmentConfirmation extends BaseFragment {
    /**
     * Set in onCreateView by a cast that throws if the host activity is not an AppointmentMaster;
     * makeAppointment reads the practitioner from it.
     */
    private AppointmentMaster mActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_appointment_confirmation, container, false);

        root.findViewById(R.id.ibScheduleSubmit).setOnClickListener(this);

        mActivity = (AppointmentMaster) getBaseSherlockActivity();
        return root;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibScheduleSubmit:
                makeAppointment();
                break;
        }
    }

    private void makeAppointment() {
        // Read once on the UI thread and captured as final, so the background call and the success
        // alert use the same practitioner.
        final Practitioner practitioner = mActivity.getPractitioner();

        Concurrent.execute(new AsyncExecute<JSONObject>() {
            ProgressDialog dialog;

            @Override
            public void onPreExecute() {
                super.onPreExecute();
                dialog = mActivity.progress(R.string.loading);
            }

            @Override
            public void onException(Exception e) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                Api.handleException(e, getBaseSherlockActivity());
            }

            @Override
            public void onPostExecute(JSONObject result) {
                try {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // The same datetime extra that was sent with the booking is parsed here again,
                    // only to build the confirmation text.
                    Calendar dateTime = DateUtil.parseAppointment(getActivity().getIntent().getStringExtra("datetime"));
                    getBaseSherlockActivity().alert(
                            R.string.any_doctor_appointment_made_title,
                            getString(R.string.any_doctor_appointment_made_body,
                                    practitioner.getFullname(),
                                    DateUtil.getAppointmentTime(dateTime),
                                    DateUtil.getAppoinmentDate(getActivity(), dateTime)),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    startActivity(new Intent(getBaseSherlockActivity(), AppointmentList.class));
                                }
                            });
                } catch (Exception e) {
                    // Any failure while building the alert is only logged, so the user then sees
                    // neither the alert nor the move to the appointment list.
                    Logger.e(e);
                }
            }

            @Override
            public JSONObject runInBackground() throws Exception {
                Intent intent = getBaseSherlockActivity().getIntent();
                // The two true flags are fixed for every booking. An extra missing from the Intent
                // reaches the call as null, since getStringExtra returns null for absent keys.
                return Api.Methods.booking(
                        practitioner.getId(),
                        intent.getStringExtra("patient_id"),
                        intent.getStringExtra("type_id"),
                        intent.getStringExtra("datetime"),
                        true,
                        true,
                        intent.getStringExtra("questionResponse"));
            }
        }, getBaseSherlockActivity());
    }
}
