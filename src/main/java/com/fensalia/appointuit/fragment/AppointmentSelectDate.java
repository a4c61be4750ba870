/*
 * Tab host for choosing a date. Three buttons swap the child area flSelectDateContent between the
 * day, week and month pickers, and each switch first resets all tabs to inactive and then marks
 * the chosen one active. Nothing is loaded when the view is built. The host calls initView to show
 * the day picker first, and isInitted reports whether that has happened since the last
 * onCreateView.
 */
package com.fensalia.appointuit.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentTransaction;

import com.fensalia.appointuit.R;

public class AppointmentSelectDate extends BaseFragment {
    FrameLayout mContent;

    private boolean mInitted;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Reset on every new view, so a recreated view counts as not yet shown and the host can
        // call initView again.
        mInitted = false;
        View root = inflater.inflate(R.layout.fragment_appointment_select_date, container, false);
        mContent = (FrameLayout) root.findViewById(R.id.flSelectDateContent);

        root.findViewById(R.id.btSelectDateMonth).setOnClickListener(this);
        root.findViewById(R.id.btSelectDateWeek).setOnClickListener(this);
        root.findViewById(R.id.btSelectDateToday).setOnClickListener(this);

        return root;
    }

    public void initView() {
        initToday();
    }

    /**
     * Uses getView, so it only works after onCreateView has returned.
     */
    private void initToday() {
        mInitted = true;
        inactiveTabs();
        // The picker goes through the activity's fragment manager rather than a child manager and
        // replaces whatever sits in flSelectDateContent.
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.flSelectDateContent, new AppointmentSelectDay());
        transaction.commit();
        getView().findViewById(R.id.btSelectDateToday).setBackgroundResource(R.drawable.tab_today_active);
    }

    public boolean isInitted() {
        return mInitted;
    }

    private void initWeek() {
        inactiveTabs();
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.flSelectDateContent, new AppointmentSelectWeek());
        transaction.commit();
        getView().findViewById(R.id.btSelectDateWeek).setBackgroundResource(R.drawable.tab_week_active);
    }

    private void initMonth() {
        inactiveTabs();
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.flSelectDateContent, new AppointmentSelectMonth());
        transaction.commit();
        getView().findViewById(R.id.btSelectDateMonth).setBackgroundResource(R.drawable.tab_month_active);
    }

    /**
     * Called before every tab switch so that only the chosen tab ends up with an active
     * background.
     */
    private void inactiveTabs() {
        getView().findViewById(R.id.btSelectDateMonth).setBackgroundResource(R.drawable.tab_month_inactive);
        getView().findViewById(R.id.btSelectDateWeek).setBackgroundResource(R.drawable.tab_week_inactive);
        getView().findViewById(R.id.btSelectDateToday).setBackgroundResource(R.drawable.tab_today_inactive);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btSelectDateToday:
                initToday();
                break;
            case R.id.btSelectDateWeek:
                initWeek();
                break;
            case R.id.btSelectDateMonth:
                initMonth();
                break;
        }
    }

}
