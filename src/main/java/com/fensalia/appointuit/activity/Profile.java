/*
 * Shows the signed-in user's name and login email and routes the profile rows to the password,
 * preferred-doctor and contact-details screens. The text is refreshed in onResume, so edits made
 * on the other screens show up on return.
 */
package com.fensalia.appointuit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fensalia.appointuit.App;
import com.fensalia.appointuit.R;
import com.fensalia.appointuit.SharedConstants;

public class Profile extends BaseActionBarActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setTitle(R.string.profile_title);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_profile);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so an email changed in ProfileChangeDetails shows up
        // without restarting.
        setUserInfo();
    }

    private void setUserInfo() {
        // Missing names default to empty strings, e.g. only a first name "A" gives "A " with a
        // trailing space.
        String name = String.format("%s %s", App.getInstance().getPrefs().getString("first_name", ""),
                App.getInstance().getPrefs().getString("last_name", ""));
        ((TextView) findViewById(R.id.tvProfileFullname)).setText(name);
        ((TextView) findViewById(R.id.tvProfileEmail)).setText(App.getInstance().getLogin());
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.trProfileChangePassword:
                startActivity(new Intent(this, ProfileChangePassword.class));
                break;
            case R.id.trProfilePreferredDoctor:
                // The preferred doctor is chosen through the branch list first; PracticeList then
                // opens PreferredDoctor with the picked branch id.
                Intent intent = new Intent(this, PracticeList.class);
                intent.putExtra("action", SharedConstants.Action.SELECT_PREFERRED_DOCTOR);
                startActivity(intent);
                break;
            case R.id.trProfileUpdateContact:
                startActivity(new Intent(this, ProfileChangeDetails.class));
                break;
        }
    }
}
