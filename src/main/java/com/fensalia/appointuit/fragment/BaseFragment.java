/*
 * Base for the app's fragments: it casts the host activity to either base activity type and gives
 * an empty click handler for subclasses to override.
 */
package com.fensalia.appointuit.fragment;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.fensalia.appointuit.activity.BaseActionBarActivity;
import com.fensalia.appointuit.activity.BaseActivity;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {
	public BaseActivity getBaseActivity() {
		// Throws ClassCastException when the host activity is not a BaseActivity.
		return (BaseActivity) this.getActivity();
	}

	public BaseActionBarActivity getBaseSherlockActivity() {
		return (BaseActionBarActivity) this.getActivity();
	}

	@Override
	public void onClick(View v) {
		
	}
}
