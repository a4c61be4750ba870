/*
 * Lists nearby practices during registration: it finds the device location, asks the API for
 * facilitators within a radius, shows them in a filterable list and passes the chosen one's id to
 * the new patient screen. The location comes either from a last known fix in onCreate or from the
 * first update delivered to onLocationChanged, and both paths end in query(). mLatitude and
 * mLongitude start at zero, and the one-minute timer treats that pair as "no location yet", then
 * offers a search of all practices through mConfirmAll. The permission launcher handles the case
 * where fine location was not yet granted.
 */
package com.fensalia.appointuit.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import com.fensalia.appointuit.App;
import com.fensalia.appointuit.R;
import com.fensalia.appointuit.adapter.RegistrationPracticeListAdapter;
import com.fensalia.appointuit.model.Facilitator;
import com.fensalia.appointuit.net.Api;
import com.fensalia.appointuit.util.AsyncExecute;
import com.fensalia.appointuit.util.Concurrent;
import com.fensalia.appointuit.util.Logger;

import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class RegistrationPracticeList extends BaseActivity implements LocationListener{
    private double mLatitude;
    private double mLongitude;
    private RegistrationPracticeListAdapter mAdapter;
    private EditText mSearchBox;
    private ListView mData;
    private LocationManager mLocationManager;
    private ProgressDialog mDialogLocation;
    private Timer mTimer;
    /**
     * Passed to query() to ask for every practice. query() also compares the radius against it to
     * switch the list into hidden mode, with the search hint as the empty view.
     */
    private static int RADIUS_ALL = 999999;
    /**
     * Used when the location arrives through onLocationChanged. The other paths replace it with
     * the configured global or 30 before querying.
     */
    private int mRadius = 5;

    /**
     * Prefers the network provider's last fix and falls back to GPS. It returns null without fine
     * location permission, or when neither provider has a fix.
     */
    public Location getLocation() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED){
            Location location = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            Location locationGPS = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = locationGPS;
            }
            return location;
        } else{
            return null;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        mDialogLocation.dismiss();
        mLatitude = location.getLatitude();
        mLongitude = location.getLongitude();
        mLocationManager.removeUpdates(this);
        query(mRadius);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {}

    @Override
    public void onProviderEnabled(String provider) {}

    @Override
    public void onProviderDisabled(String provider) {}

    @Override
    protected void onResume() {
        super.onResume();
        // Recreated on every resume because onPause cancels the previous one, and a cancelled
        // Timer cannot schedule again. The one that onCreate made is cancelled first.
        if (mTimer != null) mTimer.cancel();
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Zero latitude and longitude mean no fix arrived within the minute, so the user
                // is offered the all practices search instead.
                if(mLatitude == 0 && mLongitude == 0){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            confirm(R.string.alert, R.string.practice_list_location_not_detected, mConfirmAll);
                        }
                    });
                }
            }
        }, 60000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancelling here stops the pending one-minute prompt from firing while the screen is
        // hidden.
        mTimer.cancel();
        mTimer = null;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_practice_list_location);
        setPageTitle(R.string.practice_list_title);
        mTimer = new Timer();

        // load list view
        mData = (ListView)findViewById(R.id.lvPracticeListData);
        mData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Looks up the tapped row's Facilitator in the adapter's data. It starts the new
                // patient screen with only its id, under the same "facilitator_id" key the
                // password screen later sends.
                String facilitator_id = mAdapter.getData().get(position).getId();
                Logger.d("selected practice %s, id=%s", position, facilitator_id);
                Bundle b = new Bundle();
                b.putString("facilitator_id", facilitator_id);
                Intent intent = new Intent(RegistrationPracticeList.this, RegistrationNewPatient.class);
                intent.putExtras(b);
                startActivity(intent);
            }
        });

        // load search box
        mSearchBox = (EditText)findViewById(R.id.etPracticeListSearch);
        mSearchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if(charSequence == null){
                    return;
                }
                if(mAdapter != null){
                    // Lowercasing with a fixed locale keeps the filter text independent of the
                    // device language.
                    mAdapter.setFilter(charSequence.toString().toLowerCase(Locale.US));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Location location = getLocation();
        // With no last known fix, the user is either sent to location settings (both providers
        // off) or shown a cancellable "detecting" dialog. The activity then listens on both
        // providers with zero time and distance thresholds, so the first fix from either arrives
        // at once.
        if(location == null){
            boolean gpsEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean networkEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if(!gpsEnabled && !networkEnabled){
                Logger.d("disabled gps and network location detecting services");
                alert(R.string.alert, R.string.location_services_disabled, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        // Leaves this screen after opening settings, so detection starts again
                        // only when the screen is opened anew.
                        onBackPressed();
                    }
                });
            }else {
                mDialogLocation = progress(R.string.detecting_location);
                mDialogLocation.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        onBackPressed();
                    }
                });
            }
            Logger.d("register location listener for gps and network updates");

            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
                mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
            } else {
                // Without permission, updates are requested from the launcher's callback once the
                // user answers.
                requestPermissionLauncher.launch(android.Manifest.permission.ACCESS_FINE_LOCATION);
            }

        } else {
            mLatitude = location.getLatitude();
            mLongitude = location.getLongitude();
            // Worked example: a global "PRACTICE_SEARCH_RADIUS" of "10" gives 10 and a missing key
            // gives 30. A non-numeric value is logged and leaves mRadius at its previous 5.
            try{
                mRadius = App.getInstance().getGlobals().containsKey("PRACTICE_SEARCH_RADIUS")
                        ? Integer.parseInt(App.getInstance().getGlobals().get("PRACTICE_SEARCH_RADIUS"))
                        : 30;
            } catch (NumberFormatException e){
                Logger.e(e);
            }
            query(mRadius);
        }

        // Shows a count of 0 until the first query fills the adapter.
        updateFoundResults();
    }

    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the activity is started.
     */
    private final ActivityResultLauncher<String> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                if (isGranted) {
                    try {
                        mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
                        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
                    } catch (SecurityException e) {
                        Logger.d(e.getLocalizedMessage());
                    }
                } else {
                    // On denial there is no location. After the alert, the query runs with
                    // latitude and longitude still at zero and the configured radius.
                    if(mDialogLocation != null)
                            mDialogLocation.dismiss();
                    alert(R.string.alert, R.string.location_disabled_error, (dialogInterface, i) -> {
                        dialogInterface.dismiss();
                        try {
                            mRadius = App.getInstance().getGlobals().containsKey("PRACTICE_SEARCH_RADIUS")
                                    ? Integer.parseInt(App.getInstance().getGlobals().get("PRACTICE_SEARCH_RADIUS"))
                                    : 30;
                        } catch (NumberFormatException e) {
                            Logger.e(e);
                        }
                        query(mRadius);
                    });

                }
            });

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops listening if the activity is destroyed before any fix arrived.
        mLocationManager.removeUpdates(this);
    }

    /**
     * Shared by the timeout prompt and the empty results prompt. Any button closes a location
     * dialog that is still showing, and only the positive button repeats the search with
     * RADIUS_ALL.
     */
    private DialogInterface.OnClickListener mConfirmAll = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            if(mDialogLocation != null && mDialogLocation.isShowing()){
                mDialogLocation.dismiss();
            }
            if(i == DialogInterface.BUTTON_POSITIVE){
                query(RADIUS_ALL);
            }
        }
    };

    /**
     * Each call builds a fresh adapter from the result, so a wider search replaces the earlier
     * list instead of adding to it.
     */
    private void query(final int radius){
        Concurrent.execute(new AsyncExecute<List<Facilitator>>() {
            // Created in onPreExecute and dismissed in both outcome callbacks.
            ProgressDialog dialog;
            @Override
            public void onException(Exception e) {
                if(dialog.isShowing()){
                    dialog.dismiss();
                }
                Api.handleException(e, RegistrationPracticeList.this);
            }

            @Override
            public void onPostExecute(List<Facilitator> result) {
                if(dialog.isShowing()){
                    dialog.dismiss();
                }
                // An empty result offers the all practices search rather than showing an empty
                // list.
                if(result.size() == 0){
                    confirm(R.string.practice_list_dialog_no_practice_title, R.string.practice_list_dialog_no_practice_body, mConfirmAll);
                }else {
                    mAdapter = new RegistrationPracticeListAdapter(RegistrationPracticeList.this, result);
                    // Filtering changes the adapter's contents, so the count label is refreshed
                    // through this callback.
                    mAdapter.setOnDataChanged(new RegistrationPracticeListAdapter.OnAdapterAction() {
                        @Override
                        public void onDataSetChanged() {
                            updateFoundResults();
                        }
                    });
                    mData.setAdapter(mAdapter);
                    // Searching everywhere sets the adapter's hide flag and makes the search hint
                    // view the list's empty view, which shows whenever the adapter reports no
                    // rows.
                    if (radius == RADIUS_ALL) {
                        mAdapter.setHideList(true);
                        mData.setEmptyView(findViewById(R.id.tvPracticeListSearch));
                    }
                    updateFoundResults();
                }
            }

            @Override
            public void onPreExecute() {
                super.onPreExecute();
                dialog = progress(R.string.loading);
            }

            @Override
            public List<Facilitator> runInBackground() throws Exception {
                return Api.Methods.facilitatorsRange(mLatitude, mLongitude, radius);
            }
        }, this);
    }

    private void updateFoundResults(){
        TextView total = (TextView)findViewById(R.id.tvPracticeListCount);
        // Falls back to 0 before any adapter exists.
        total.setText(getString(R.string.practice_list_total_found, mAdapter != null? mAdapter.getCount() : 0));
    }
}
