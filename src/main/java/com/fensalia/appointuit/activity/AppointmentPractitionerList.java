/*
 * Shows the practitioners of one branch in a list with a live text filter, and opens
 * AppointmentMaster for the practitioner that is tapped. The list is fetched in the background
 * using the stored default_practice and the branch_id extra. mAdapter stays null until that fetch
 * succeeds, so the filter and the count label both guard against null. The count label combines
 * the adapter count with the branch_title extra.
 */
package com.fensalia.appointuit.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fensalia.appointuit.App;
import com.fensalia.appointuit.R;
import com.fensalia.appointuit.SharedConstants;
import com.fensalia.appointuit.adapter.DoctorAdapter;
import com.fensalia.appointuit.model.Practitioner;
import com.fensalia.appointuit.net.Api;
import com.fensalia.appointuit.util.AsyncExecute;
import com.fensalia.appointuit.util.Concurrent;

import java.util.List;
import java.util.Locale;

public class AppointmentPractitionerList extends BaseActionBarActivity {

    private ListView mData;
    private EditText mSearchBox;
    private DoctorAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setTitle(R.string.practitioner_list_title);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_practitioner_list);

        mData = (ListView)findViewById(R.id.lvPreferredDoctor);
        mSearchBox = (EditText)findViewById(R.id.etPracticeListSearch);
        mSearchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text typed before the list has loaded is ignored, because mAdapter is still
                // null. Lowercasing with Locale.US keeps the conversion independent of the device
                // locale.
                if ( s != null && mAdapter != null ) {
                    mAdapter.setFilter(s.toString().toLowerCase(Locale.US));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        list();

        // mAdapter is set only in onPostExecute, so unless that has already run, this first call
        // shows a count of 0.
        updateFoundResults();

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
                if ( dialog.isShowing() ) {
                    dialog.dismiss();
                }
                Api.handleException(e, AppointmentPractitionerList.this);
            }

            @Override
            public void onPostExecute(List<Practitioner> practitioners) {
                if ( dialog.isShowing() ) {
                    dialog.dismiss();
                }
                // A null or empty result shows an alert whose button calls onBackPressed, closing
                // this screen.
                if ( practitioners != null && practitioners.size() > 0 ) {
                    mAdapter = new DoctorAdapter(AppointmentPractitionerList.this, practitioners);
                    updateFoundResults();

                    mAdapter.setAdapterAction(new DoctorAdapter.OnAdapterAction() {
                        @Override
                        public void onDataSetChanged() {
                            // The adapter reports filter changes here, keeping the count label in
                            // line with the visible rows.
                            updateFoundResults();
                        }

                        @Override
                        public void onClickItem(View v) {
                            Intent intent = new Intent(
                                    AppointmentPractitionerList.this, AppointmentMaster.class
                            );
                            // Each row's tag holds its position as text. It is parsed and used as
                            // an index into getPractitioners(), so the tag must match that list's
                            // order.
                            int index = Integer.parseInt(v.getTag().toString());
                            intent.putExtra("branch_id", getIntent().getStringExtra("branch_id"));
                            // AppointmentMaster reads this "practitioner" extra and then skips its
                            // own network lookup.
                            intent.putExtra("practitioner", mAdapter.getPractitioners().get(index));
                            startActivity(intent);
                        }
                    });
                    mData.setAdapter(mAdapter);
                } else {
                    alert(R.string.notice, R.string.no_practitioners_found, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            onBackPressed();
                        }
                    });
                }
            }

            @Override
            public List<Practitioner> runInBackground() throws Exception {
                return Api.Methods.practitionersByFaciliatorIdAndBranchId(
                        App.getInstance().getPrefs().getString("default_practice", SharedConstants.API.UNDEF_ID),
                        getIntent().getStringExtra("branch_id")
                        );
            }
        }, this);
    }

    private void updateFoundResults() {
        ((TextView)findViewById(R.id.tvPractitionerListCount)).setText(getString(
                R.string.practitioners_list_total_found,
                (mAdapter != null) ? mAdapter.getCount() : 0,
                getIntent().getStringExtra("branch_title")
        ));
    }

}
