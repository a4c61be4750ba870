/*
 * Dialog helpers that both base activities implement, so code can show an alert or a progress
 * dialog through this interface instead of a concrete activity. confirm is not part of it.
 */
package com.fensalia.appointuit.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

public interface INotifyDialogs {
	public AlertDialog alert(int title, int message, DialogInterface.OnClickListener action);

	public AlertDialog alert(int title, String message, DialogInterface.OnClickListener action);

	public ProgressDialog progress(int body);
}
