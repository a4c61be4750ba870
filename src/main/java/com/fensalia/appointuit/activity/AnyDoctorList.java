/*
 * Lists the practitioners available for a booking type and branch, and books the one the user
 * picks. onCreate reads the patient ("for") and the Category ("type") from the intent, then list
 * fetches the practitioners in the background. On success it builds a SelectableDoctorAdapter with
 * the first row preselected and fills the detail panel through loadData. The submit button calls
 * makeAppointment, which books the selected practitioner's slot. The success alert's button
 * returns to AppointmentList and clears the activities above it.
 */
package com.fensalia.appointuit.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.fensalia.appointuit.R;
import com.fensalia.appointuit.adapter.DoctorAdapter;
import com.fensalia.appointuit.adapter.SelectableDoctorAdapter;
import com.fensalia.appointuit.model.AppointmentForPerson;
import com.fensalia.appointuit.model.Category;
import com.fensalia.appointuit.model.Practitioner;
import com.fensalia.appointuit.net.Api;
import com.fensalia.appointuit.util.AsyncExecute;
import com.fensalia.appointuit.util.Concurrent;
import com.fensalia.appointuit.util.DateUtil;
import com.fensalia.appointuit.util.Logger;

import java.util.List;

import org.json.JSONObject;

public class AnyDoctorList extends BaseActionBarActivity implements View.OnClickListener {

    /**
     * Assigned only when list returns at least one practitioner. Both row taps and makeAppointment
     * read the selection from it.
     */
    private SelectableDoctorAdapter mAdapter;
    private ListView mList;

    /**
     * Patient id, booking type and answer, all fixed in onCreate from the intent and sent
     * unchanged with the booking request.
     */
    private String mBookingFor;
    private String mBookingType;
    private String mQuestionResponse;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getActionBar().setTitle(R.string.any_doctor_list_title);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.activity_any_doctor_list);

        findViewById(R.id.btAnyDoctorSubmit).setOnClickListener(this);

        mList = (ListView) findViewById(R.id.lvDoctorList);

        // The launching intent must carry the Parcelable "for" and "type" extras, as
        // AppointmentFor supplies them, or these casts and calls fail.
        mBookingFor     = ((AppointmentForPerson)getIntent().getParcelableExtra("for")).getPatientId();
        mBookingType    = ((Category)getIntent().getParcelableExtra("type")).getType();
        // The same Category extra supplies both the type and the answer.
        mQuestionResponse = ((Category)getIntent().getParcelableExtra("type")).getAnswer();

        list(mBookingType);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.v("intent " + data);
    }

    /**
     * A null model leaves the panel as it is. Otherwise the panel is made visible and filled by
     * the same static filler that DoctorAdapter uses.
     */
    private void loadData(Practitioner model) {
        if (model == null) return;
        findViewById(R.id.llAnyDoctorMakeAppointment).setVisibility(View.VISIBLE);
        DoctorAdapter.fillData(model, findViewById(R.id.llAnyDoctorMakeAppointment));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btAnyDoctorSubmit) {
            makeAppointment();
        }
    }

    private void makeAppointment() {
        // Captured once as final, so the request and the success message both use the practitioner
        // selected at tap time.
        final Practitioner model = mAdapter.getSelectedPractitioner();

        Concurrent.execute(new AsyncExecute<JSONObject>() {

            // Set in onPreExecute and dismissed in whichever of onException or onPostExecute runs.
            ProgressDialog dialog;

            @Override
            public void onPreExecute() {
                super.onPreExecute();
                dialog = progress(R.string.loading);
            }

            @Override
            public void onException(Exception e) {
                if (dialog.isShowing()) dialog.dismiss();
                Api.handleException(e, AnyDoctorList.this);
            }

            @Override
            public void onPostExecute(JSONObject result) {
                if (dialog.isShowing()) dialog.dismiss();
                // Any failure while formatting or showing the alert is logged rather than
                // rethrown.
                try {
                    alert(R.string.any_doctor_appointment_made_title,
                            getString(R.string.any_doctor_appointment_made_body,
                                    model.getFullname(),
                                    DateUtil.timeFrom24to12Format(model.getAppointmentTime()),
                                    model.getAppointmentDate()
                            ), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent intent = new Intent(AnyDoctorList.this, AppointmentList.class);
                            // CLEAR_TOP: if AppointmentList is already in the task, the activities
                            // above it (this booking flow) are finished and it is brought forward.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    });
                } catch (Exception e) {
                    Logger.e(e);
                }
            }

            @Override
            public JSONObject runInBackground() throws Exception {
                return Api.Methods.booking(
                        model.getId(),
                        mBookingFor,
                        mBookingType,
                        String.format("%s %s:00", model.getAppointmentDate(), model.getAppointmentTime()),
                        true,
                        true,
                        mQuestionResponse
                );
            }
        }, this);
    }

    private void list(final String type) {

        Concurrent.execute(new AsyncExecute<List<Practitioner>>() {

            ProgressDialog dialog;

            @Override
            public void onPreExecute() {
                super.onPreExecute();
                dialog = progress(R.string.loading);
            }

            @Override
            public void onException(Exception e) {
                if (dialog.isShowing()) dialog.dismiss();
                Api.handleException(e, AnyDoctorList.this);
            }

            @Override
            public void onPostExecute(List<Practitioner> result) {
                if (dialog.isShowing()) dialog.dismiss();
                // A null or empty result creates no adapter and only shows the empty view.
                if (result != null && result.size() > 0) {
                    mAdapter = new SelectableDoctorAdapter(AnyDoctorList.this, result);
                    mAdapter.setAdapterAction(new DoctorAdapter.OnAdapterAction() {
                        @Override
                        public void onClickItem(View view) {
                            // Each row's tag carries its Integer position. The selection is
                            // updated first, then the panel is refilled from it, then the list is
                            // redrawn to show the new selection.
                            mAdapter.setSelectedPos((Integer)view.getTag());
                            loadData(mAdapter.getSelectedPractitioner());
                            mAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onDataSetChanged() {

                        }
                    });
                    // Preselects the first row so the panel shows a practitioner and submit has a
                    // selection right away.
                    mAdapter.setSelectedPos(0);
                    loadData(mAdapter.getSelectedPractitioner());
                    mList.setAdapter(mAdapter);
                } else {
                    mList.setEmptyView(findViewById(R.id.tvDoctorListEmpty));
                }
            }

            @Override
            public List<Practitioner> runInBackground() throws Exception {
                // branch_id comes from the launching intent and is read on the background thread
                // when the task runs.
                return Api.Methods.practitionersByBookingTypeAndBranchId(type, getIntent().getStringExtra("branch_id"));
            }
        }, this);
    }

}
