package com.caldroid;

import android.view.View;

import java.util.Date;

/**
 * Stand-in for the Caldroid calendar library's listener: told of a tapped day and of a month
 * change made with the arrows.
 */
public abstract class CaldroidListener {

    public abstract void onSelectDate(Date date, View view);

    public void onChangeMonth(int month, int year) {
    }
}
