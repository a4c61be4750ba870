/*
 * Lists the appointment categories for a practitioner and branch and lets the user pick one. A
 * choice may first show the category's description, which needs OK, then its question, whose typed
 * answer is stored on the category, before next stores the choice on the activity's intent and
 * advances to the booking-date page. Loading is not started by view creation but by the
 * FETCHED_REGULAR_DOCTOR broadcast, whose receiver is registered in onCreateView and removed in
 * onDestroy. The fetched list is kept in mData, so later broadcasts only rebind the adapter.
 */
package com.fensalia.appointuit.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.fensalia.appointuit.R;
import com.fensalia.appointuit.SharedConstants;
import com.fensalia.appointuit.activity.AppointmentMaster;
import com.fensalia.appointuit.adapter.AppointmentStepAdapter;
import com.fensalia.appointuit.adapter.CategoryAdapter;
import com.fensalia.appointuit.model.Category;
import com.fensalia.appointuit.net.Api;
import com.fensalia.appointuit.util.AsyncExecute;
import com.fensalia.appointuit.util.Concurrent;
import com.fensalia.appointuit.util.Logger;

import java.util.List;

public class AppointmentSelectType extends BaseFragment {
    private AppointmentMaster mActivity;

    private ListView mList;
    private CategoryAdapter mAdapter;

    private List<Category> mData;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_appointment_select_type, viewGroup, false);

        mList = (ListView) view.findViewById(R.id.lvAppointmentTypes);

        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the adapter's data, which exists only after loadData has set an
                // adapter.
                final Category cat = mAdapter.getData().get(position);

                if (cat.hasDescription()) {
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Back (the negative button) just closes the dialog and leaves the
                            // user on this list.
                            if (which == AlertDialog.BUTTON_POSITIVE) {
                                checkQuestion(cat);
                            }
                        }
                    };

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(R.string.information);
                    builder.setPositiveButton(getString(R.string.ok), listener);
                    builder.setNegativeButton(getString(R.string.back), listener);
                    builder.setMessage(cat.getDescription());
                    builder.show();
                } else {
                    checkQuestion(cat);
                }
            }
        });

        // The receiver is registered on the activity, so it lives beyond this view until onDestroy
        // removes it.
        getActivity().registerReceiver(mBroadcastReceiver, new IntentFilter(SharedConstants.Action.FETCHED_REGULAR_DOCTOR));

        return view;
    }

    @Override
    public void onDestroy() {
        try {
            // Android throws IllegalArgumentException when the receiver is not registered; it is
            // logged instead so super.onDestroy still runs.
            getActivity().unregisterReceiver(mBroadcastReceiver);
        } catch (Exception e) {
            Logger.e(e);
        }

        super.onDestroy();
    }

    private void checkQuestion(final Category category) {
        if (category.hasQuestion()) {
            // The input field is the dialog's body; its text is read only when OK is pressed.
            final EditText input = new EditText(getActivity());

            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Editable value = input.getText();

                    if (which == AlertDialog.BUTTON_POSITIVE) {
                        // The answer is stored on the category so next can put it into the
                        // "questionResponse" extra.
                        category.setAnswer(value.toString());

                        next(category);
                    }
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setView(input);
            builder.setTitle(R.string.question);
            builder.setPositiveButton(getString(R.string.ok), listener);
            builder.setNegativeButton(getString(R.string.back), listener);
            builder.setMessage(category.getQuestion());
            builder.show();
        } else {
            next(category);
        }
    }

    private void next(Category category) {
        // Later pages read "type" for the duration and "type_id" for their booking requests.
        getActivity().getIntent()
                .putExtra("type", category)
                .putExtra("type_id", category.getType())
                .putExtra("questionResponse", category.getAnswer())
                .putExtra("type_title", category.getName());

        mActivity.setCurrentPage(AppointmentStepAdapter.Pages.PAGE_BOOKING_DATE);
    }

    /**
     * mActivity is assigned only here, so loadData and the task callbacks depend on list having
     * run first.
     */
    private synchronized void list() {
        mActivity = (AppointmentMaster) getBaseSherlockActivity();

        // Without a "branch_id" extra nothing is fetched and the list stays empty.
        if (mData == null) {
            if (getActivity().getIntent().hasExtra("branch_id")) {
                Concurrent.execute(new AsyncExecute<List<Category>>() {
                    private ProgressDialog dialog;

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
                    public void onPostExecute(List<Category> result) {
                        try {
                            // Any exception from dismissing is swallowed so the result is still
                            // stored and shown.
                            dialog.dismiss();
                        } catch (Exception e) {}

                        mData = result;

                        loadData();
                    }

                    @Override
                    public List<Category> runInBackground() throws Exception {
                        return Api.Methods.categoriesByPractitionerIdAndBranchId(getActivity().getIntent().getStringExtra("practitioner_id"), getActivity().getIntent().getStringExtra("branch_id"));
                    }
                }, mActivity);
            }
        } else {
            loadData();
        }
    }

    private void loadData() {
        // A null or empty result leaves the list without an adapter, so no item can be clicked.
        if (mData != null && mData.size() > 0) {
            mAdapter = new CategoryAdapter(mActivity, mData);

            mList.setAdapter(mAdapter);
        }
    }

    /**
     * Created with the fragment, so the same instance is registered and unregistered.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            list();
        }
    };
}
