/*
 * Startup screen that checks connectivity, registers the device with the API, loads server globals
 * and tries a stored login, all in one background task. It then opens the appointment list or the
 * login screen. Any failure, or a missing connection, shows an alert whose button calls
 * checkDevice() again, so the sequence repeats until it succeeds.
 */
package com.fensalia.appointuit.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.fensalia.appointuit.App;
import com.fensalia.appointuit.R;
import com.fensalia.appointuit.net.Api;
import com.fensalia.appointuit.util.AsyncExecute;
import com.fensalia.appointuit.util.BaseUtil;
import com.fensalia.appointuit.util.Concurrent;
import com.fensalia.appointuit.util.Logger;
import com.urbanairship.UAirship;

import org.json.JSONObject;

public class Splash extends BaseActivity {

    /**
     * Creation time, used to keep the splash visible for at least three seconds.
     */
    private long mStartedTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        mStartedTime = System.currentTimeMillis();
        checkDevice();
    }

    private void checkDevice(){
        if(BaseUtil.isOnline(this)){
            final App app = App.getInstance();
            Concurrent.execute(new AsyncExecute<JSONObject>() {
                @Override
                public JSONObject runInBackground() throws Exception {
                    JSONObject response = Api.Methods.checkDevice();
                    // Push registration is sent on the very first startup. After that, it is sent
                    // only when the server reports APN as 0 and the push channel has an id to
                    // send.
                    if(App.getInstance().isFirstStartup()){
                        Api.Methods.updateAPN();
                        App.getInstance().setFirstStartup();
                    }else {
                        if(response.getInt("APN") == 0){
                            if(UAirship.shared().getPushManager().getChannelId() != null){
                                Api.Methods.updateAPN();
                            }
                        }
                    }
                    // Loaded before navigation because later screens, such as the practice list,
                    // read PRACTICE_SEARCH_RADIUS from these globals.
                    app.setGlobals(Api.Methods.globals());

                    long diff = System.currentTimeMillis() - mStartedTime;
                    // Pads the task to three seconds from onCreate. For example, reaching this
                    // point after 1200 ms sleeps 1800 ms, and reaching it after 3000 ms or more
                    // does not sleep at all.
                    if(diff < 3000){
                        Thread.sleep(3000 - diff);
                    }
                    if(app.hasLoginInfo()) {
                        try {
                            JSONObject json = Api.Methods.login(app.getLogin(), app.getPassword());
                            app.setUserInfo(
                                    json.getString("firstname"),
                                    json.getString("lastname"),
                                    json.getString("patient_id"),
                                    json.getString("defaultPractice"));
                        } catch (Exception e) {
                            // A failed login clears the stored credentials, so onPostExecute sends
                            // the user to the login screen instead of the appointment list.
                            Logger.e(e);
                            app.clearLoginInfo();
                        }
                    }

                    return response;
                }

                @Override
                public void onPostExecute(JSONObject result) {
                    if(app.hasLoginInfo()) {
                        startActivity(new Intent(getApplication(), AppointmentList.class));
                    }else {
                        startActivity(new Intent(getApplication(), LoginStandard.class));
                    }
                    // Finished so that pressing back on the next screen does not return here.
                    finish();
                }

                @Override
                public void onException(Exception e) {
                    // Uses the same retry listener as the offline case, so the whole sequence,
                    // including the device check, runs again.
                    alert(R.string.error, R.string.api_request_failed, mCheckDevice);
                    Logger.e(e);
                }
            });
        }else {
            alert(R.string.alert, R.string.no_internet, mCheckDevice);
        }
    }

    private DialogInterface.OnClickListener mCheckDevice = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            checkDevice();
        }
    };
}
