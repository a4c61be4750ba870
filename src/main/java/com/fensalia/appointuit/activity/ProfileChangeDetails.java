/*
 * Lets the user edit their login email, with the form lined up under the action bar's home icon.
 * onCreate fills the fields from the stored login and name preferences. The submit button runs
 * updateDetails, which checks the email format before query sends it. On success the new email is
 * stored locally, the help screen is marked as shown for that login, and the screen closes.
 */
package com.fensalia.appointuit.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.fensalia.appointuit.App;
import com.fensalia.appointuit.R;
import com.fensalia.appointuit.net.Api;
import com.fensalia.appointuit.util.AsyncExecute;
import com.fensalia.appointuit.util.Concurrent;
import com.fensalia.appointuit.util.DateUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ProfileChangeDetails extends BaseActionBarActivity implements View.OnClickListener {

    private EditText mEmail;
    private EditText mFirstName;
    private EditText mLastName;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on every focus change because the home icon's window position is only known once
        // the window is laid out.
        alignFormWithTitleBar();
    }

    private void alignFormWithTitleBar() {
        int[] coordinates = new int[2];
        // When the action bar has no home view there is nothing to align with, so the layout is
        // left as is.
        if (findViewById(android.R.id.home) == null) {
            return;
        }

        // getting title location in the window
        findViewById(android.R.id.home).getLocationInWindow(coordinates);
        // new parameters for resizing form
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);

        // Margin is the home icon's x position minus the margin view's left margin, e.g. icon at
        // 48 px and margin 16 px gives 32 px; the cast needs the margin view to sit in a
        // LinearLayout.
        int position = coordinates[0] - ((LinearLayout.LayoutParams) findViewById(R.id.vProfileDetailsMargin).getLayoutParams()).leftMargin;
        // The same value is applied to all four sides; the FrameLayout parameters need the form's
        // parent to be a FrameLayout.
        params.setMargins(position, position, position, position);
        findViewById(R.id.llProfileDetailsForm).setLayoutParams(params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle(R.string.update_details_title);
        setContentView(R.layout.activity_profile_details);

        mEmail = findViewById(R.id.etProfileDetailsEmail);
        mFirstName = findViewById(R.id.etProfileDetailsFirstName);
        mLastName = findViewById(R.id.etProfileDetailsLastName);

        mEmail.setText(App.getInstance().getLogin());
        mFirstName.setText(App.getInstance().getPrefs().getString("first_name", ""));
        mLastName.setText(App.getInstance().getPrefs().getString("last_name", ""));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btProfileDetailsSubmit:
                updateDetails();
                break;
        }
    }

    /**
     * Checks the email, when everything's ok - makes the query
     */
    private void updateDetails() {
        // The pattern must match the whole text, ignoring case, because matches() is used rather
        // than find().
        Pattern emailPattern = Pattern.compile(DateUtil.REGEXP_VALIDATION_EMAIL, Pattern.CASE_INSENSITIVE);
        Matcher matcher = emailPattern.matcher(mEmail.getText().toString());
        // login must be an email
        if (!matcher.matches()) {
            alert(R.string.alert, R.string.email_incorrect, null);
            return;
        }

        // Reached only for a well-formed email; only the email text is sent to the server.
        query();
    }

    /**
     * Sends a request to update the profile email
     */
    private void query() {
        Concurrent.execute(new AsyncExecute<JSONObject>() {

            private ProgressDialog progress;

            @Override
            public void onPreExecute() {
                progress = progress(R.string.loading);
            }

            @Override
            public void onException(Exception e) {
                progress.dismiss();
                Api.handleException(e, ProfileChangeDetails.this);
            }

            @Override
            public void onPostExecute(JSONObject result) {
                // The progress dialog is assigned in onPreExecute, which must run before this
                // callback.
                progress.dismiss();

                // The new email is stored locally only after the server call finishes without an
                // exception.
                App.getInstance().updateEmail(mEmail.getText().toString());

                String user = App.getInstance().getLogin();
                // Marks the help screen as shown for the login read back just after the update.
                App.getInstance().helpScreenMakeShowed(user);

                onBackPressed();
            }

            @Override
            public JSONObject runInBackground() throws Exception {
                return Api.Methods.updateProfile(mEmail.getText().toString());
            }
        }, this);
    }
}
