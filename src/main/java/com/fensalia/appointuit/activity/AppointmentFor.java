/*
 * Lets the user choose which patient the appointment is for. list fetches the patients in the
 * background and shows them. Tapping a row starts AnyDoctorList, passing along the incoming "type"
 * Category and "branch_id" and adding the chosen AppointmentForPerson as "for".
 */
package com.fensalia.appointuit.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fensalia.appointuit.R;
import com.fensalia.appointuit.adapter.AppointmentForAdapter;
import com.fensalia.appointuit.model.AppointmentForPerson;
import com.fensalia.appointuit.net.Api;
import com.fensalia.appointuit.util.AsyncExecute;
import com.fensalia.appointuit.util.Concurrent;

import java.util.List;

public class AppointmentFor extends BaseActionBarActivity {

    private ListView mList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getActionBar().setTitle(R.string.appointment_for_title);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.activity_appointment_for);

        mList = (ListView) findViewById(R.id.lvAppointmentFor);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                Intent intent = new Intent(AppointmentFor.this, AnyDoctorList.class);
                // Forwarded unchanged. AnyDoctorList reads this as a Category and takes both the
                // type and the answer from it.
                intent.putExtra("type",   (Parcelable) getIntent().getParcelableExtra("type"));
                // The adapter item is sent as a Parcelable. AnyDoctorList casts it back to
                // AppointmentForPerson to get the patient id.
                intent.putExtra("for",    (Parcelable) adapterView.getAdapter().getItem(pos));
                intent.putExtra("branch_id", getIntent().getStringExtra("branch_id"));
                startActivity(intent);
            }
        });

        list();

    }

    private void list() {

        Concurrent.execute(new AsyncExecute<List<AppointmentForPerson>>() {

            // Created in onPreExecute and dismissed on either outcome.
            private ProgressDialog dialog;

            @Override
            public void onPreExecute() {
                super.onPreExecute();
                dialog = progress(R.string.loading);
            }

            @Override
            public void onException(Exception e) {
                if (dialog.isShowing()) dialog.dismiss();
                Api.handleException(e, AppointmentFor.this);
            }

            @Override
            public void onPostExecute(List<AppointmentForPerson> result) {
                if (dialog.isShowing()) dialog.dismiss();
                // A null or empty result leaves the list without an adapter. No empty view is set
                // here, so the list simply stays blank.
                if (result != null && result.size() > 0) mList.setAdapter(new AppointmentForAdapter(AppointmentFor.this, result));
            }

            @Override
            public List<AppointmentForPerson> runInBackground() throws Exception {
                return Api.Methods.patients();
            }
        }, this);

    }

}
