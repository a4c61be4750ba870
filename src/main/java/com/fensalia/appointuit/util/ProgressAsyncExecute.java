package com.fensalia.appointuit.util;

import android.app.ProgressDialog;

import com.fensalia.appointuit.R;
import com.fensalia.appointuit.activity.BaseActivity;

/**
 * An AsyncExecute that shows the activity's loading dialog while it runs. Subclasses that
 * override onPostExecute or onException call super so the dialog is dismissed.
 */
public abstract class ProgressAsyncExecute<T> extends AsyncExecute<T> {

    final BaseActivity mActivity;
    private ProgressDialog mProgress;

    public ProgressAsyncExecute(BaseActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onPreExecute() {
        mProgress = mActivity.progress(R.string.loading);
    }

    @Override
    public void onPostExecute(T result) {
        dismiss();
    }

    @Override
    public void onException(Exception e) {
        dismiss();
    }

    private void dismiss() {
        // mProgress stays null until onPreExecute runs, and the isShowing check lets onPostExecute
        // and onException both reach here without dismissing a dialog that is already closed.
        if (mProgress != null && mProgress.isShowing()) {
            mProgress.dismiss();
        }
    }
}
