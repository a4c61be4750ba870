/*
 * Hides the selected practitioner from a DoctorAdapter list: the count shrinks by one and rows
 * from the hidden entry onward shift past it.
 */
package com.fensalia.appointuit.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.fensalia.appointuit.model.Practitioner;

import java.util.List;

public class SelectableDoctorAdapter extends DoctorAdapter {
    /**
     * -1 means nothing is selected and every practitioner is shown.
     */
    private int mSelectedPos = -1;

    public SelectableDoctorAdapter(Context ctx, List<Practitioner> practitioners) {
        super(ctx, practitioners);
    }

    public void setSelectedPos(int selectedPos) {
        mSelectedPos = selectedPos;
    }

    public Practitioner getSelectedPractitioner() {
        if (mSelectedPos == -1) {
            return null;
        }
        return getPractitioners().get(mSelectedPos);
    }

    @Override
    public int getCount() {
        int cnt = 0;
        if (getPractitioners() != null) {
            cnt = getPractitioners().size();
        }

        if (mSelectedPos != -1 && cnt > 0) {
            cnt -= 1;
        }
        return cnt;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        // With selection 2, row 2 shows practitioner 3 and row 3 shows practitioner 4, so the
        // selected one is skipped.
        if (mSelectedPos != -1 && pos >= mSelectedPos) {
            pos++;
        }
        return super.getView(pos, convertView, parent);
    }
}
