/*
 * Keeps app-wide state for the whole process: the constructor stores the instance in a static
 * field so any code can reach it through getInstance. Persistent values such as the login, the
 * password, profile fields, the first-startup flag and the list of logins that have already seen
 * the help screen all live in one lazily opened private preferences file named "configs". Every
 * write uses commit, so it is written synchronously. It also holds an in-memory globals map, a
 * weak-keyed bitmap map, and the Google Analytics instance created in onCreate, from which the
 * tracker is built lazily.
 */
package com.fensalia.appointuit;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.fensalia.appointuit.util.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class App extends Application {

    /**
     * Assigned when Android constructs the Application; null before that.
     */
    private static App sInstance;

    public static App getInstance() { return sInstance; }

    /**
     * Weak keys: an entry can disappear once its String key is no longer strongly referenced
     * elsewhere, so callers must keep the key to get the bitmap back.
     */
    private WeakHashMap<String, Bitmap> mBitmaps = new WeakHashMap<>();
    private SharedPreferences           mPrefs;
    /**
     * Null until setGlobals is called.
     */
    private Map<String, String>         mGlobals;

    /**
     * Static and assigned only in onCreate, so getDefaultTracker depends on onCreate having run
     * first.
     */
    private static GoogleAnalytics   sAnalytics;
    private static Tracker          sTracker;

    public App() {
        App.sInstance = this;
    }

    public boolean isFirstStartup() {
        // The default is true, so this reports true until setFirstStartup has committed false.
        return getPrefs().getBoolean("app_first_startup", true);
    }

    public boolean setFirstStartup() {
        // Returns the result of the synchronous commit.
        return getPrefs().edit().putBoolean("app_first_startup", false).commit();
    }

    /**
     * Returns this so calls can be chained.
     */
    public App clearLoginInfo() {
        Logger.v("clearing login info");
        getPrefs().edit().remove("login").remove("pass").commit();
        return this;
    }

    public Map<String, String> getGlobals() {
        // When nothing was set, a new empty map is returned each time, so entries put into it are
        // not kept.
        return mGlobals == null ? new HashMap<String, String>() : mGlobals;
    }

    public String getLogin() {
        return getPrefs().getString("login", null);
    }

    public String getPassword() {
        return getPrefs().getString("pass", null);
    }

    /**
     * Opened on first use and reused afterwards. Every key in this class lives in this one file.
     */
    public SharedPreferences getPrefs() {
        if (mPrefs == null) {
            mPrefs = getSharedPreferences("configs", Context.MODE_PRIVATE);
        }
        return mPrefs;
    }

    public WeakHashMap<String, Bitmap> getTempImageStorage() {
        return mBitmaps;
    }

    public boolean hasLoginInfo() {
        // Both values must be non-null. Empty strings still count as present.
        return getLogin() != null && getPassword() != null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sAnalytics = GoogleAnalytics.getInstance(this);
    }

    /**
     * Synchronized so that concurrent first calls share a single Tracker built from the
     * R.xml.analytics configuration.
     */
    synchronized public Tracker getDefaultTracker() {
        if (sTracker == null) {
            sTracker = sAnalytics.newTracker(R.xml.analytics);
        }
        return sTracker;
    }

    public void setGlobals(Map<String, String> globals) {
        mGlobals = globals;
    }

    /**
     * The result of commit is ignored.
     */
    public App setLoginInfo(String user, String pass) {
        Logger.v("saving login info");
        getPrefs().edit()
                .putString("login", user)
                .putString("pass", pass)
                .commit()
        ;

        return this;
    }

    /**
     * The first_name value saved here is what AppointmentList shows in its empty-list title.
     */
    public App setUserInfo(String first, String last, String patientId, String default_practice) {
        Logger.v("saving login info");
        getPrefs().edit()
                .putString("first_name", first)
                .putString("last_name", last)
                .putString("patient_id", patientId)
                .putString("default_practice", default_practice)
                .commit()
        ;
        return this;
    }

    /**
     * Seen entries are kept as one ';'-joined string under "login_users". For example, a stored
     * ";a@x;b@x" splits into "", "a@x" and "b@x". A null or empty entry returns false early, so it
     * can never match the leading empty piece.
     */
    public boolean helpScreenIsShowed(String entry) {
        if (entry == null || entry.length() == 0) return false;
        String[] list = getPrefs().getString("login_users", "").split(";");
        for (String str : list)
            if (str.equals(entry)) {
                Logger.v("entry found " + entry);
                return true;
            }
        return false;
    }

    public void helpScreenMakeShowed(String entry) {
        SharedPreferences prefs = getPrefs();
        // Appends ";" plus the entry without checking for duplicates. Starting from "", the first
        // call stores ";entry", and repeated calls only add copies, which the lookup still
        // matches.
        String value = prefs.getString("login_users", "");
        prefs.edit().putString("login_users", new StringBuilder(value).append(";").append(entry).toString()).commit();
    }

    public boolean updateEmail(String email) {
        // Overwrites the stored login, which is also the key that help-screen tracking is looked
        // up by.
        return getPrefs().edit().putString("login", email).commit();
    }

}
