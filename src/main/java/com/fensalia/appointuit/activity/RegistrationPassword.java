/*
 * Final registration step: collects and confirms a password, then signs the user up through one of
 * two API calls, chosen by the "user_existent" extra. The incoming extras bundle carries every
 * value those calls send, and the password is added to it, so next() must finish its checks before
 * newPatient() or updatePatient() read it. Either call ends, on success, in goToCongratulations(),
 * which stores the email and password as the app's login before opening the congratulations
 * screen.
 */
package com.fensalia.appointuit.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.fensalia.appointuit.App;
import com.fensalia.appointuit.R;
import com.fensalia.appointuit.net.Api;
import com.fensalia.appointuit.util.AsyncExecute;
import com.fensalia.appointuit.util.Concurrent;
import com.fensalia.appointuit.util.ProgressAsyncExecute;

import org.json.JSONObject;

public class RegistrationPassword extends BaseActivity{
    /**
     * Extras from the launching screen. This activity also writes the "password" key into it, so
     * it is the single source for every request field and for the saved login.
     */
    private Bundle mBundle;
    private EditText mPass;
    private EditText mConfirmPass;
    private ProgressDialog mProgress;
    /**
     * Picks the request in next(): true sends the medicare signup, while false or a missing extra
     * sends a new patient record.
     */
    private boolean mUserExistent;

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btPasswordSubmit:{
                next();
                break;
            }
            default:{
                super.onClick(view);
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration_password);
        setPageTitle(R.string.registration_set_password_title);
        mBundle = getIntent().getExtras();
        if(mBundle != null){
            mUserExistent = mBundle.getBoolean("user_existent", false);
        }
        mPass = (EditText)findViewById(R.id.etPasswordPass);
        mConfirmPass = (EditText)findViewById(R.id.etPasswordConfirmPass);
        findViewById(R.id.btPasswordSubmit).setOnClickListener(this);
    }

    /**
     * Runs the new patient request off the UI thread and owns its progress dialog, dismissing it
     * on both the failure and success paths before reporting the error or moving on.
     */
    private void newPatient(){
        Concurrent.execute(new AsyncExecute<JSONObject>() {
            @Override
            public void onPreExecute() {
                mProgress = progress(R.string.loading);
            }

            @Override
            public void onException(Exception e) {
                mProgress.dismiss();
                Api.handleException(e, RegistrationPassword.this);
            }

            @Override
            public void onPostExecute(JSONObject result) {
                mProgress.dismiss();
                goToCongratulations();
            }

            @Override
            public JSONObject runInBackground() throws Exception {
                return Api.Methods.newPatient(
                        mBundle.getString("fname"),
                        mBundle.getString("lname"),
                        mBundle.getString("dob"),
                        mBundle.getString("streetaddress"),
                        mBundle.getString("suburb"),
                        mBundle.getString("state"),
                        mBundle.getString("postcode"),
                        mBundle.getString("mobilenumber"),
                        mBundle.getString("email"),
                        mBundle.getString("password"),
                        mBundle.getString("facilitator_id"));
            }
        }, this);
    }

    /**
     * The empty check comes first, so two empty fields show the empty message rather than passing
     * the match check. The password is written into the bundle only when both checks pass, and
     * this happens before the background request reads it back.
     */
    private void next(){
        if(mPass.getText().toString().length() == 0){
            alert(R.string.alert, R.string.registration_existing_password_validation_empty, null);
        }else if(!mPass.getText().toString().equals(mConfirmPass.getText().toString())){
            alert(R.string.alert, R.string.registration_existing_password_validation_confirm, null);
        }else {
            mBundle.putString("password",mPass.getText().toString());
            if (mUserExistent){
                updatePatient();
            } else {
                newPatient();
            }
        }
    }

    private void updatePatient(){
        // Progress display is left to the ProgressAsyncExecute base. Its own onException and
        // onPostExecute run before the error handling and navigation added here.
        Concurrent.executeProgress(new ProgressAsyncExecute<JSONObject>(this) {
            @Override
            public void onException(Exception e) {
                super.onException(e);
                Api.handleException(e, RegistrationPassword.this);
            }

            @Override
            public void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                goToCongratulations();
            }

            @Override
            public JSONObject runInBackground() throws Exception {
                return Api.Methods.newSignupMedicare(
                        mBundle.getString("medicare"),
                        mBundle.getString("facilitator_id"),
                        mBundle.getString("email"),
                        mBundle.getString("password")
                );
            }
        });
    }

    /**
     * Saving the credentials first lets the splash screen log in with them on later launches.
     */
    private void goToCongratulations(){
        App.getInstance().setLoginInfo(mBundle.getString("email"), mBundle.getString("password"));
        startActivity(new Intent(this, RegistrationCongratulations.class));
    }
}
