/*
 * Lets the patient choose a preferred practitioner from those at the default practice and the
 * branch passed in as "branch_id". list fetches the current preferred practitioner and the
 * candidate list together in the background, then builds the adapter and marks the current choice.
 * Tapping "prefer" in the adapter calls makeFavourite, which may ask for confirmation before
 * makeFavouriteQuery saves the choice. mSelectedPractitioner holds the current choice across these
 * steps.
 */
package com.fensalia.appointuit.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ListView;

import com.fensalia.appointuit.App;
import com.fensalia.appointuit.R;
import com.fensalia.appointuit.SharedConstants;
import com.fensalia.appointuit.adapter.PreferredDoctorAdapter;
import com.fensalia.appointuit.model.Practitioner;
import com.fensalia.appointuit.net.Api;
import com.fensalia.appointuit.util.AsyncExecute;
import com.fensalia.appointuit.util.Concurrent;

import java.util.List;

import org.json.JSONObject;

public class PreferredDoctor extends BaseActionBarActivity {

    private ListView mData;
    private PreferredDoctorAdapter mAdapter;
    /**
     * Current preferred practitioner; set from the background fetch and replaced after a
     * successful save.
     */
    private Practitioner mSelectedPractitioner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getActionBar().setTitle(R.string.preferred_doctor_title);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_preferred_doctor);

        mData = findViewById(R.id.lvPreferredDoctor);

        list();
    }

    private void list() {
        Concurrent.execute(new AsyncExecute<List<Practitioner>>() {

            ProgressDialog dialog;

            @Override
            public void onPreExecute() {
                super.onPreExecute();
                dialog = progress(R.string.loading);
            }

            @Override
            public void onException(Exception e) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                Api.handleException(e, PreferredDoctor.this);
            }

            @Override
            public void onPostExecute(List<Practitioner> result) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                // A null or empty list shows a notice and leaves the screen once it is dismissed.
                if (result != null && result.size() > 0) {
                    mAdapter = new PreferredDoctorAdapter(PreferredDoctor.this, result);
                    mAdapter.setOnAdapterAction(new PreferredDoctorAdapter.OnAdapterAction() {
                        @Override
                        public void prefer(Practitioner practitioner) {
                            makeFavourite(practitioner);
                        }
                    });
                    if (mSelectedPractitioner != null) {
                        // Looked up by id so the adapter marks its own list entry rather than the
                        // separately fetched object.
                        mAdapter.setActivePractitioner(mAdapter.findByID(mSelectedPractitioner.getId()));
                    }

                    mData.setAdapter(mAdapter);
                } else {
                    alert(R.string.notice, R.string.no_practitioners_found,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    onBackPressed();
                                }
                            });
                }
            }

            @Override
            public List<Practitioner> runInBackground() throws Exception {
                // The facilitator id comes from the "default_practice" preference, while the
                // branch id comes from the intent extra that PracticeList sets.
                String facilitatorId = App.getInstance().getPrefs().getString("default_practice", SharedConstants.API.UNDEF_ID);
                String branchId = getIntent().getStringExtra("branch_id");
                Practitioner selected = Api.Methods.preferredPractitioner(App.getInstance().getPrefs()
                        .getString("patient_id", SharedConstants.API.UNDEF_ID));

                // Set on the background thread before returning, so onPostExecute can read it when
                // marking the active row.
                mSelectedPractitioner = selected;

                return Api.Methods.practitionersByFaciliatorIdAndBranchId(facilitatorId, branchId);
            }
        }, this);
    }

    /**
     * Queries api for making a doctor preferred
     */
    private void makeFavouriteQuery(Practitioner practitioner) {

        Concurrent.execute(new AsyncExecute<JSONObject>() {
            ProgressDialog dialog;

            @Override
            public void onPreExecute() {
                super.onPreExecute();
                dialog = progress(R.string.loading);
            }

            @Override
            public void onException(Exception e) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                Api.handleException(e, PreferredDoctor.this);
            }

            @Override
            public void onPostExecute(JSONObject result) {
                // The local choice and the adapter change only after the save request completes
                // without an exception.
                mSelectedPractitioner = practitioner;
                mAdapter.setActivePractitioner(practitioner);
                // Invalidating makes the list redraw every row, so the old active mark disappears.
                mAdapter.notifyDataSetInvalidated();

                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public JSONObject runInBackground() throws Exception {
                return Api.Methods.preferredPractitionerByPatientID(App.getInstance().getPrefs().getString("patient_id", SharedConstants.API.UNDEF_ID),
                        practitioner.getId());
            }
        }, this);
    }

    private void makeFavourite(final Practitioner practitioner) {

        // Without a complete current choice there is nothing to show in a confirmation, so the new
        // choice is saved directly.
        if (mSelectedPractitioner == null || mSelectedPractitioner.getFullname() == null
                || mSelectedPractitioner.getPractitionerBranch() == null) {
            makeFavouriteQuery(practitioner);
            return;
        }

        // Picking the practitioner who is already preferred does nothing.
        if (practitioner.getId().equals(mSelectedPractitioner.getId())) {
            return;
        }

        // The confirmation names the current practitioner and branch; only the positive button
        // saves the new choice.
        confirm(R.string.preferred_doctor_title,
                getString(R.string.preferred_doctor_confirmation_change,
                        mSelectedPractitioner.getFullname(),
                        mSelectedPractitioner.getPractitionerBranch()), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            makeFavouriteQuery(practitioner);
                        }
                    }
                });
    }
}
