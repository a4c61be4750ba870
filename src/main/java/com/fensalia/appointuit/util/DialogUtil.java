package com.fensalia.appointuit.util;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.EditText;

import com.fensalia.appointuit.R;
import com.fensalia.appointuit.activity.LoginStandard;

import java.util.Calendar;
import java.util.Locale;

public class DialogUtil {

    /**
     * A picker opened on the given day; the chosen day goes into the field as dd/MM/yyyy. The
     * caller shows it.
     */
    public static DatePickerDialog createDatePicker(final EditText field, Calendar calendar) {
        return new DatePickerDialog(field.getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // DatePicker months count from 0, hence the +1. Picking 5 March gives month 2 and
                // writes "05/03/" followed by the year.
                field.setText(String.format(Locale.US, "%02d/%02d/%04d", day, month + 1, year));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Asks whether to log in with the account found for this email; yes opens LoginStandard with
     * the email filled in.
     */
    public static AlertDialog accountFoundConfirm(final Context context, final String email) {
        // Shown at once, and the shown dialog is returned.
        return new AlertDialog.Builder(context)
                .setTitle(R.string.information)
                .setMessage(context.getString(R.string.account_found_confirm, email))
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(context, LoginStandard.class).putExtra("email", email));
                    }
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }
}
