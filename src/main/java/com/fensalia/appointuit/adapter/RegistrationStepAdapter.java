/*
 * Supplies the four registration pages to a pager and creates a new fragment for each position, in
 * the order email, personal details, password, congratulations. Page positions are fixed in Pages,
 * which also reports the page count, and detectStep folds those positions into three steps.
 */
package com.fensalia.appointuit.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.fensalia.appointuit.fragment.RegistrationCongratulations;
import com.fensalia.appointuit.fragment.RegistrationEmail;
import com.fensalia.appointuit.fragment.RegistrationPassword;
import com.fensalia.appointuit.fragment.RegistrationPersonalDetails;
import com.fensalia.appointuit.util.Logger;

public class RegistrationStepAdapter extends FragmentPagerAdapter {

    public static class Pages {        
        public static final int PAGE_EMAIL = 0;
        public static final int PAGE_PERSONAL_DETAILS = 1;
        public static final int PAGE_SET_PASSWORD = 2;
        public static final int PAGE_CONGRATULATIONS = 3;

        private static int sPageCount = 0;

        static {
            // Each assignment overwrites the one before, so the count ends as PAGE_CONGRATULATIONS
            // + 1, which is 4; a new last page needs its own assignment after these.
            sPageCount = PAGE_EMAIL + 1;
            sPageCount = PAGE_PERSONAL_DETAILS + 1;
            sPageCount = PAGE_SET_PASSWORD + 1;
            sPageCount = PAGE_CONGRATULATIONS + 1;
        }

        public static int getCount() {
            return sPageCount;
        }
    }
    public enum Steps {STEP1, STEP2, STEP3}
    public RegistrationStepAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int pos) {

        if (pos == Pages.PAGE_EMAIL) {
            return new RegistrationEmail();
        } else if (pos == Pages.PAGE_PERSONAL_DETAILS) {
            return new RegistrationPersonalDetails();
        } else if (pos ==  Pages.PAGE_SET_PASSWORD) {
            return new RegistrationPassword();
        } else if (pos ==  Pages.PAGE_CONGRATULATIONS) {
            return new RegistrationCongratulations();
        } else {
            // Positions outside 0 to 3 are only logged, and the method then returns null.
            Logger.v("can not find fragment");
        }

        return null;
    }

    @Override
    public int getCount() {
        return Pages.getCount();
    }

    /**
     * 
     * @return Corresponds to the Steps Enum
     */
    public static Steps detectStep(int pagePos) {
        // Position 0 maps to STEP1 and 1 to STEP2; every other value, including the password page
        // 2, the congratulations page 3 and any out-of-range number, maps to STEP3.
        if (pagePos == Pages.PAGE_EMAIL) {
            return Steps.STEP1;
        } else if (pagePos == Pages.PAGE_PERSONAL_DETAILS) {
            return Steps.STEP2;
        } else {
            return Steps.STEP3;
        }
    }
}
