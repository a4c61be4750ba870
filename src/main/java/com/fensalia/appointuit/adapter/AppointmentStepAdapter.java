/*
 * Supplies the four pages of the booking flow in this order: who the booking is for, the
 * appointment type, the date and the confirmation. Page indexes come from the Pages counters, and
 * getItem builds a new fragment for each index. detectStep maps an index to a Steps value.
 */
package com.fensalia.appointuit.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.fensalia.appointuit.fragment.AppointmentConfirmation;
import com.fensalia.appointuit.fragment.AppointmentSelectDate;
import com.fensalia.appointuit.fragment.AppointmentSelectFor;
import com.fensalia.appointuit.fragment.AppointmentSelectType;
import com.fensalia.appointuit.util.Logger;

public class AppointmentStepAdapter extends FragmentPagerAdapter {

    public AppointmentStepAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int pos) {
        // Matches against the Pages constants, so reordering their declarations reorders the pages
        // here; an unknown index is logged and yields null.
        if (pos == Pages.PAGE_TYPE_OF_APPOINTMENT) {
            return new AppointmentSelectType();
        } else if (pos == Pages.PAGE_BOOKING_FOR) {
            return new AppointmentSelectFor();
        } else if (pos == Pages.PAGE_BOOKING_DATE) {
            return new AppointmentSelectDate();
        } else if (pos == Pages.PAGE_CONFIRMATION) {
            return new AppointmentConfirmation();
        } else {
            Logger.v("can not find fragment");
        }

        return null;
    }

    /**
     * With the current order, index 0 (booking for) falls to the default STEP1, index 1 gives
     * STEP2, 2 gives STEP3 and 3 gives STEP4.
     */
    public static AppointmentStepAdapter.Steps detectStep(int pos) {
        if (pos == Pages.PAGE_TYPE_OF_APPOINTMENT) {
            return AppointmentStepAdapter.Steps.STEP2;
        } else if (pos == Pages.PAGE_BOOKING_DATE) {
            return AppointmentStepAdapter.Steps.STEP3;
        } else if (pos == Pages.PAGE_CONFIRMATION) {
            return AppointmentStepAdapter.Steps.STEP4;
        }

        return AppointmentStepAdapter.Steps.STEP1;
    }

    @Override
    public int getCount() {
        return AppointmentStepAdapter.Pages.getCount();
    }

    public static class Pages {

        private static int sPageCount = 0;

        // Page indexes follow declaration order; sPageCount ends as the total
        public static final int PAGE_BOOKING_FOR = sPageCount++;
        public static final int PAGE_TYPE_OF_APPOINTMENT = sPageCount++;
        public static final int PAGE_BOOKING_DATE = sPageCount++;
        public static final int PAGE_CONFIRMATION = sPageCount++;

        /**
         * Called after the static initialisers above have run, so it returns 4.
         */
        public static int getCount() {
            return sPageCount;
        }
    }

    public enum Steps {STEP1, STEP2, STEP3, STEP4}
}
