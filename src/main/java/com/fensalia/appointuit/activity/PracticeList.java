/*
 * Lists the branches available to the stored patient and, when one is tapped, opens the next
 * screen chosen by the "action" extra. onCreate first tries to read the device's last known
 * location, asking for the fine-location permission if needed, and only then calls query. query
 * loads the branches in the background, sorted by distance when coordinates were found, and hands
 * them to the adapter. mLocationDetected, mLatitude and mLongitude are the state shared between
 * the location step and query.
 */
package com.fensalia.appointuit.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ListView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import com.fensalia.appointuit.App;
import com.fensalia.appointuit.R;
import com.fensalia.appointuit.SharedConstants;
import com.fensalia.appointuit.adapter.AppointmentPracticeListAdapter;
import com.fensalia.appointuit.model.Branch;
import com.fensalia.appointuit.net.Api;
import com.fensalia.appointuit.util.AsyncExecute;
import com.fensalia.appointuit.util.Concurrent;
import com.fensalia.appointuit.util.Logger;

import java.util.List;

public class PracticeList extends BaseActionBarActivity {

    private ListView mData;
    private AppointmentPracticeListAdapter mAdapter;
    /**
     * Valid only while mLocationDetected is true.
     */
    private double mLatitude;
    private double mLongitude;
    /**
     * Decides which branch query overload is used and whether the adapter shows distances.
     */
    private boolean mLocationDetected;

    private final ActivityResultLauncher<String> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                if (isGranted) {
                    // Reached only after the permission is granted, so reading the last known
                    // location is allowed here.
                    Location coordinates = getLocation();
                    if (coordinates != null) {
                        mLocationDetected = true;
                        mLatitude = coordinates.getLatitude();
                        mLongitude = coordinates.getLongitude();
                    }
                    query(App.getInstance().getPrefs().getString("patient_id", SharedConstants.API.UNDEF_ID));
                }  else {
                    // Even without location the list still loads, without coordinates, once the
                    // alert is dismissed.
                    alert(R.string.alert, R.string.location_disabled_error, (dialog, which) -> {
                        dialog.dismiss();
                        query(App.getInstance().getPrefs().getString("patient_id", SharedConstants.API.UNDEF_ID));
                    });
                }
            });
    /**
     * Prefers the network provider's last fix and falls back to GPS; returns null when neither
     * provider has one.
     */
    public Location getLocation() {
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        Location locationNetwork = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        Location locationGps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (locationNetwork == null)
            return locationGps;
        else
            return locationNetwork;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getActionBar().setTitle(R.string.appointment_practice_list);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_appointment_practice_list);

        mData = findViewById(R.id.lvPracticeList);
        mData.setOnItemClickListener((parent, view, position, id) -> {
            Logger.d("selected practice %s, id=%s", position, mAdapter.getData().get(position).getId());
            Branch branch = mAdapter.getData().get(position);
            // String.valueOf turns a missing extra into the text "null", so the comparisons below
            // cannot throw and fall through to the last branch.
            String action = String.valueOf(getIntent().getStringExtra("action"));
            Intent i;
            if (action.equals(SharedConstants.Action.SELECT_DOCTOR)) {
                i = new Intent(this, AppointmentPractitionerList.class).putExtra("branch_title", branch.getName());
            } else if (action.equals(SharedConstants.Action.ANY_DOCTOR)) {
                i = new Intent(this, AppointmentType.class);
            } else if (action.equals(SharedConstants.Action.SELECT_PREFERRED_DOCTOR)) {
                i = new Intent(this, PreferredDoctor.class);
            } else {
                String url = mAdapter.getData().get(position).getClinicUrl();
                i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
            }
            // The branch id is attached to every target, including the view intent;
            // PreferredDoctor reads it as "branch_id".
            startActivity(i.putExtra("branch_id", branch.getId()));
        });

        // With the permission already granted the query runs at once; otherwise it runs from
        // requestPermissionLauncher's callback.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            Location coordinates = getLocation();
            if (coordinates != null) {
                mLocationDetected = true;
                mLatitude = coordinates.getLatitude();
                mLongitude = coordinates.getLongitude();
            }
            query(App.getInstance().getPrefs().getString("patient_id", SharedConstants.API.UNDEF_ID));
        } else {
            requestPermissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION);
        }

    }

    private void query(final String patientId) {
        Concurrent.execute(new AsyncExecute<List<Branch>>() {
            // Assigned in onPreExecute and dismissed by whichever completion callback runs.
            ProgressDialog dialog;

            @Override
            public void onException(Exception e) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                Api.handleException(e, PracticeList.this);
            }

            @Override
            public void onPostExecute(List<Branch> result) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                mAdapter = new AppointmentPracticeListAdapter(PracticeList.this, result);
                // Distances are shown only when the branches were fetched with coordinates.
                mAdapter.setDistance(mLocationDetected);
                mData.setAdapter(mAdapter);
            }

            @Override
            public void onPreExecute() {
                super.onPreExecute();
                dialog = progress(R.string.loading);
            }

            @Override
            public List<Branch> runInBackground() throws Exception {
                // The coordinates overload is used only when a location was found, e.g. if both
                // providers returned null the patient-only query runs.
                if (mLocationDetected) {
                    return Api.Methods.branchesRangeByPatientID(patientId, mLatitude, mLongitude);
                } else {
                    return Api.Methods.branchesRangeByPatientID(patientId);
                }
            }
        }, this);
    }
}
