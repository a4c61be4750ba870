/*
 * First step of the booking flow. It lists the people an appointment can be booked for. A tap
 * stores that person's patient id and name as Intent extras and moves the AppointmentMaster to the
 * appointment-type page. The list is fetched through Concurrent.execute and cached in mData, so a
 * recreated view on the same fragment instance reuses it without a new request.
 */
package com.fensalia.appointuit.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fensalia.appointuit.R;
import com.fensalia.appointuit.activity.AppointmentMaster;
import com.fensalia.appointuit.adapter.AppointmentForAdapter;
import com.fensalia.appointuit.adapter.AppointmentStepAdapter;
import com.fensalia.appointuit.model.AppointmentForPerson;
import com.fensalia.appointuit.net.Api;
import com.fensalia.appointuit.util.AsyncExecute;
import com.fensalia.appointuit.util.Concurrent;

import java.util.List;

public class AppointmentSelectFor extends BaseFragment {
    private AppointmentMaster mActivity;
    private AppointmentForAdapter mAdapter;
    private List<AppointmentForPerson> mData;

    private ListView mList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_appointment_select_for, container, false);
        mList = (ListView) root.findViewById(R.id.lvPatients);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
                mActivity.getIntent()
                        .putExtra("patient_id", mAdapter.getItem(i).getPatientId())
                        .putExtra("patient_title", mAdapter.getItem(i).getName());
                mActivity.setCurrentPage(AppointmentStepAdapter.Pages.PAGE_TYPE_OF_APPOINTMENT);
            }
        });

        // Called while the view is being built; mList already exists by then, which loadData needs
        // to set the adapter.
        list();
        return root;
    }

    private void list() {
        // Assigned before any request because the callbacks use it for the progress dialog and for
        // error handling.
        mActivity = (AppointmentMaster) getBaseSherlockActivity();
        if (mData == null) {
            Concurrent.execute(new AsyncExecute<List<AppointmentForPerson>>() {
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
                    Api.handleException(e, mActivity);
                }

                @Override
                public void onPostExecute(List<AppointmentForPerson> result) {
                    try {
                        // Dismissal errors are swallowed so that the result is still stored and
                        // shown.
                        dialog.dismiss();
                    } catch (Exception e) {
                        // Ignore me
                    }
                    mData = result;
                    loadData();
                }

                @Override
                public List<AppointmentForPerson> runInBackground() throws Exception {
                    return Api.Methods.patients();
                }
            }, mActivity);
        } else {
            loadData();
        }
    }

    private void loadData() {
        // A null result leaves mData null, so the next list call fetches again. An empty result is
        // cached but sets no adapter, so the list stays blank.
        if (mData != null && mData.size() > 0) {
            mAdapter = new AppointmentForAdapter(mActivity, mData);
            mList.setAdapter(mAdapter);
        }
    }

}
