/*
 * Shows one card per facilitator linked to the stored patient, each with its title, address, call
 * and email buttons and a small map. getFacilitatorInfo fetches the facilitators and geocodes
 * their addresses off the UI thread, then inflates a card per facilitator and attaches a map
 * fragment to it. mData and mMaps are filled in the same order, so scheduleSettingMapOptions can
 * pair each map with its facilitator by index. The call button goes through a CALL_PHONE
 * permission check, with facilitatorToCall carrying the chosen facilitator across the permission
 * request.
 */
package com.fensalia.appointuit.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.fensalia.appointuit.App;
import com.fensalia.appointuit.R;
import com.fensalia.appointuit.SharedConstants;
import com.fensalia.appointuit.model.Facilitator;
import com.fensalia.appointuit.net.Api;
import com.fensalia.appointuit.util.AsyncExecute;
import com.fensalia.appointuit.util.Concurrent;
import com.fensalia.appointuit.util.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PracticeDetails extends BaseActionBarActivity implements View.OnClickListener {

    /**
     * Facilitators from the last fetch, in the same order as the map fragments in mMaps; assigned
     * only in onPostExecute.
     */
    private List<Facilitator> mData;
    /**
     * Container that receives one inflated card per facilitator.
     */
    private LinearLayout mRoot;
    /**
     * Map fragments in card order, so index i belongs to mData.get(i).
     */
    private List<SupportMapFragment> mMaps = new ArrayList<>();
    /**
     * Camera zoom level used when centring a map on a geocoded address.
     */
    private final int ZOOM_FACTOR = 16;
    /**
     * Facilitator picked on the call button, kept here so the permission callback knows whom to
     * call once CALL_PHONE is granted.
     */
    Facilitator facilitatorToCall = null;
    private final ActivityResultLauncher<String> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                if (isGranted) {
                    // Permission was just granted, so the stored facilitator can now be dialled
                    // directly.
                    call(facilitatorToCall);
                }  else {
                    // Dropping the pending facilitator means a later grant cannot dial someone the
                    // user asked for earlier.
                    facilitatorToCall = null;
                    alert(R.string.alert, R.string.call_permission_denied_error, (dialog, which) -> dialog.dismiss());
                }
            });

    private void call(Facilitator facilitator) {
        if (facilitator == null) {
            return;
        }
        // Builds a tel: URI from the raw phone string, e.g. phone 123 gives "tel:123".
        String uri = String.format("tel:%s", facilitator.getPhone());
        // ACTION_CALL places the call without a dialer confirmation, which is why the CALL_PHONE
        // permission check in onClick comes first.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(uri));

        startActivity(intent);
    }

    private void scheduleSettingMapOptions() {
        for (int i = 0; i < mData.size(); i++) {
            final int index = i;
            // The map loads asynchronously; the captured index ties the callback to the
            // facilitator at the same position once the map is ready.
            mMaps.get(i).getMapAsync(googleMap -> {
                setMapOptions(mData.get(index), googleMap);
            });
        }
    }

    private void getFacilitatorInfo() {

        Concurrent.execute(new AsyncExecute<List<Facilitator>>() {
            // Assigned in onPreExecute; both onException and onPostExecute rely on it having been
            // set there.
            ProgressDialog dialog;

            @Override
            public void onException(Exception e) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                Api.handleException(e, PracticeDetails.this);
            }

            @Override
            public void onPostExecute(List<Facilitator> result) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                int i = 0;
                // Holds the view id given to each card's map holder, one slot per facilitator.
                int maps[] = new int[result.size()];
                mData = result;

                GoogleMapOptions mapOptions = new GoogleMapOptions();
                mapOptions.zoomControlsEnabled(false);

                for (Facilitator facilitator : result) {
                    // create the requested view partial
                    ViewGroup contentView = (ViewGroup) inflater.inflate(R.layout.partial_practice_details, null);
                    // set the title of the facilitator
                    ((TextView)contentView.findViewById(R.id.tvPracticeDetailsName)).setText(facilitator.getTitle());
                    // set facilitator object tag on the contact buttons
                    contentView.findViewById(R.id.ibPracticeDetailsCall).setTag(facilitator);
                    // The tag carries the facilitator, so onClick can act on it without looking up
                    // the card's position.
                    contentView.findViewById(R.id.ibPracticeDetailsEmail).setTag(facilitator);

                    if (!facilitator.hasEmail()) {
                        // INVISIBLE rather than GONE keeps the row layout steady when a contact
                        // method is missing.
                        contentView.findViewById(R.id.ibPracticeDetailsEmail).setVisibility(View.INVISIBLE);
                    }

                    if (!facilitator.hasPhone()) {
                        contentView.findViewById(R.id.ibPracticeDetailsCall).setVisibility(View.INVISIBLE);
                    }

                    if (facilitator.getAddress() != null) {
                        ((TextView) contentView.findViewById(R.id.tvPracticeDetailsAddress)).setText(facilitator.getAddress());
                    }

                    // Each card's holder needs its own id so the fragment transaction targets the
                    // right card, e.g. the third facilitator's holder becomes 1002.
                    maps[i] = i + 1000;
                    // The holder keeps the shared layout id until it is renamed here, and it is
                    // renamed before the card is added to mRoot.
                    contentView.findViewById(R.id.flHolder).setId(maps[i]);
                    mRoot.addView(contentView);

                    // Every map shares the same options, with zoom controls turned off.
                    SupportMapFragment mapFragment = SupportMapFragment.newInstance(mapOptions);
                    mMaps.add(mapFragment);

                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.add(maps[i], mapFragment);
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    fragmentTransaction.commit();

                    i++;
                }

                // Runs only after every fragment has been created, so mMaps has one entry per
                // element of mData.
                scheduleSettingMapOptions();
            }

            @Override
            public void onPreExecute() {
                super.onPreExecute();
                dialog = progress(R.string.loading);
            }

            @Override
            public List<Facilitator> runInBackground() throws Exception {
                // Facilitators are looked up by the stored patient id, falling back to the API's
                // undefined id when none is saved.
                List<Facilitator> result = Api.Methods.patientOf(App.getInstance().getPrefs().getString("patient_id", SharedConstants.API.UNDEF_ID));
                Geocoder geocoder = new Geocoder(getBaseContext());

                for (Facilitator facilitator : result) {
                    if (facilitator.getAddress() != null) {
                        try {
                            // Asks for at most one match; only the first result's latitude and
                            // longitude are kept.
                            List<Address> addresses = geocoder.getFromLocationName(facilitator.getAddress(), 1);
                            if (addresses.size() > 0) {
                                facilitator.setGeoAddress(new LatLng(addresses.get(0).getLatitude(), addresses.get(0).getLongitude()));
                            }
                        } catch (IOException e) {
                            // A failed lookup leaves the facilitator without a geo address, so its
                            // map shows no marker or camera move.
                            e.printStackTrace();
                        }
                    }
                }
                return result;
            }
        }, this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibPracticeDetailsEmail:
                sendMail((Facilitator) v.getTag());
                break;
            case R.id.ibPracticeDetailsCall:
                // Stored first, because a permission request finishes later in
                // requestPermissionLauncher's callback.
                facilitatorToCall = (Facilitator) v.getTag();
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    call(facilitatorToCall);
                    // Cleared after a direct call so a later permission grant does not dial this
                    // facilitator again.
                    facilitatorToCall = null;
                } else {
                    requestPermissionLauncher.launch(Manifest.permission.CALL_PHONE);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getActionBar().setTitle(R.string.practice_details_title);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_practice_details);

        mRoot = findViewById(R.id.llRoot);

        // Loading starts once mRoot is bound, because onPostExecute adds the cards to it.
        getFacilitatorInfo();
    }

    private void sendMail(Facilitator facilitator) {
        if (facilitator == null) {
            return;
        }

        final Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        // EXTRA_EMAIL takes an array of recipients; here it holds only this facilitator's address.
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{facilitator.getEmail()});
        // The chooser lets the user pick which app sends the message.
        startActivity(Intent.createChooser(emailIntent, "Email to Friend"));
    }

    protected void setMapOptions(Facilitator facilitator, GoogleMap map) {
        // Nothing to show without both a ready map and a facilitator; the call is only logged.
        if (map == null || facilitator == null) {
            Logger.v("init");
            return;
        }
        // Facilitators whose address could not be geocoded keep the map's default view.
        if (facilitator.getGeoAddress() != null) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(facilitator.getGeoAddress(), ZOOM_FACTOR));
            map.addMarker(new MarkerOptions().position(facilitator.getGeoAddress()));
        }
    }
}
