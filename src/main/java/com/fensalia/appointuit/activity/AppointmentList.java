/*
 * Main appointments screen: shows current bookings in a swipe-to-refresh list, with a calendar
 * fragment in a second container that can be toggled in its place. onCreate seeds the adapter from
 * the MemoryCacheManager cache, shows the walkthrough once per login, fills the empty-state title,
 * starts the booking fetch and attaches the calendar. Every fetched list, including the one after
 * a cancellation, is sorted by AppointmentDateComparator, stored in the cache and pushed into the
 * adapter, and then the calendar is refreshed. Row buttons route through onClick to either
 * add-to-device-calendar or a confirmed cancellation.
 */
package com.fensalia.appointuit.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fensalia.appointuit.App;
import com.fensalia.appointuit.R;
import com.fensalia.appointuit.adapter.AppointmentsAdapter;
import com.fensalia.appointuit.fragment.CalendarAppointments;
import com.fensalia.appointuit.model.Appointment;
import com.fensalia.appointuit.model.MemoryCacheManager;
import com.fensalia.appointuit.net.Api;
import com.fensalia.appointuit.net.ServerException;
import com.fensalia.appointuit.util.AppointmentDateComparator;
import com.fensalia.appointuit.util.AsyncExecute;
import com.fensalia.appointuit.util.BaseUtil;
import com.fensalia.appointuit.util.Concurrent;
import com.fensalia.appointuit.util.Logger;

import java.util.Collections;
import java.util.List;

public class AppointmentList extends BaseActionBarActivity implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout mSwipeLayout;
    private AppointmentsAdapter mAdapter;
    private ListView mLvAppointments;
    /**
     * Set by initCalendar, which onCreate calls after starting the first fetch. The toggle calls
     * it again when the calendar container is empty.
     */
    private CalendarAppointments mCalendar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setDisplayShowTitleEnabled(false);
        setContentView(R.layout.activity_appointment);

        mLvAppointments = (ListView) findViewById(R.id.lvAppointments);
        mLvAppointments.setEmptyView(findViewById(R.id.llNoAppointments));

        // Seeded from the cached list so the last known bookings show before the network answers.
        mAdapter = new AppointmentsAdapter(this, MemoryCacheManager.getAppointments());

        mAdapter.setOnOptionClickListener(this);
        mLvAppointments.setAdapter(mAdapter);

        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.llAppointmentsList);
        mSwipeLayout.setOnRefreshListener(this);

        mSwipeLayout.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light
        );

        checkWalkthroughHelp();
        fillFirstName();
        currentBookings();
        initCalendar();
    }

    private void checkWalkthroughHelp() {
        // Tracked per login. The login is marked before the help activity starts, so later
        // launches skip it.
        if (!App.getInstance().helpScreenIsShowed(App.getInstance().getLogin())) {
            Logger.v();
            App.getInstance().helpScreenMakeShowed(App.getInstance().getLogin());
            startActivity(new Intent(this, WalkthroughHelp.class));
        }
    }

    /**
     * If the list is visible, it hides the list and shows the calendar, creating the fragment when
     * the container is empty, and sets the list icon as the way back. Otherwise it shows the list,
     * hides the calendar and restores the calendar icon.
     */
    private void toggleAppoinntmentListMode(final MenuItem item) {

        final SwipeRefreshLayout list   = (SwipeRefreshLayout) findViewById(R.id.llAppointmentsList);
        final FrameLayout calendar      = (FrameLayout) findViewById(R.id.flCalendarContent);

        if (list.getVisibility() == View.VISIBLE) {
            item.setIcon(R.drawable.icon_list_view);
            list.setVisibility(View.GONE);

            if (calendar.getChildCount() > 0) {
                calendar.setVisibility(View.VISIBLE);
            } else {
                initCalendar();
            }

        } else {
            item.setIcon(R.drawable.icon_calendar_view);
            list.setVisibility(View.VISIBLE);
            calendar.setVisibility(View.GONE);
        }
    }

    private void initCalendar() {
        try {
            // replace swaps out any fragment already in the container. Failures such as a commit
            // after the state has been saved are logged, not thrown.
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            mCalendar = new CalendarAppointments();
            mCalendar.setOnDataListener(new CalendarAppointments.DataListener() {
                @Override
                public void onChanged(List<Appointment> list) {
                    // Whatever list the calendar reports replaces the adapter's data.
                    mAdapter.setData(list);
                    mAdapter.notifyDataSetChanged();
                }
            });
            transaction.replace(R.id.flCalendarContent, mCalendar);
            transaction.commit();
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // The toggle is recognised only by the "calendar" title given to its submenu in
        // onCreateOptionsMenu, so renaming that title breaks the toggle.
        if (item.getSubMenu() != null && item.getSubMenu().getItem().getTitle().equals("calendar")) {
            toggleAppoinntmentListMode(item);
            return true;
        } else return super.onMenuItemSelected(featureId, item);
    }

    private void fillFirstName() {
        ((TextView) findViewById(R.id.tvNoAppointmentTitle)).setText(getString(R.string.appointments_no_app_label, App.getInstance().getPrefs().getString("first_name", "")));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Added as submenus so each shows as an always-visible icon. The booking submenu's entries
        // come from R.menu.booking.
        menu.addSubMenu("calendar").getItem().setIcon(R.drawable.icon_calendar_view).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        SubMenu m = menu.addSubMenu("booking");
        m.getItem().setIcon(R.drawable.icon_new_book).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        getMenuInflater().inflate(R.menu.booking, m);

        createMainMenu(menu);

        // The shared main menu's bookings entry is hidden on this screen.
        menu.findItem(R.id.menu_item_bookings).setVisible(false);

        return true;

    }

    private void currentBookings() {
        Concurrent.execute(new AsyncExecute<List<Appointment>>() {

            private ProgressDialog dialog;

            @Override
            public void onPreExecute() {
                super.onPreExecute();
                dialog = progress(R.string.loading);
            }

            @Override
            public void onException(Exception e) {
                if (dialog.isShowing()) dialog.dismiss();
                handleExceptionOfCurrentBookings(e);
            }

            @Override
            public void onPostExecute(List<Appointment> data) {
                if (dialog.isShowing()) dialog.dismiss();

                // The cache is updated before the adapter, so a recreated screen is seeded with
                // this list.
                MemoryCacheManager.setAppointments(data);

                mAdapter.setData(data);
                mAdapter.notifyDataSetInvalidated();

                mCalendar.refreshList(null);
            }

            @Override
            public List<Appointment> runInBackground() throws Exception {
                List<Appointment> l = Api.Methods.currentBookings();
                // Sorted on the background thread. Collections.sort needs a modifiable list from
                // currentBookings.
                Collections.sort(l, new AppointmentDateComparator());
                return l;
            }
        }, this);
    }

    private void cancelBooking(final String id) {
        Concurrent.execute(new AsyncExecute<List<Appointment>>() {

            // Created when the task object is built on the calling thread, not in onPreExecute.
            ProgressDialog dialog = progress(R.string.loading);

            @Override
            public void onException(Exception e) {
                if (dialog.isShowing()) dialog.dismiss();
                handleExceptionOfCurrentBookings(e);
            }

            @Override
            public void onPostExecute(List<Appointment> data) {
                if (dialog.isShowing()) dialog.dismiss();
                onListChanged(data);
            }

            @Override
            public List<Appointment> runInBackground() throws Exception {
                // Cancel and refetch run in one background task, so the list shows the server's
                // state after the cancellation. If the cancel throws, the refetch is skipped and
                // onException runs.
                Api.Methods.cancelBooking(id);
                List<Appointment> list = Api.Methods.currentBookings();
                Collections.sort(list, new AppointmentDateComparator());
                return list;
            }
        }, this);
    }


    /**
     * Can receive null from handleExceptionOfCurrentBookings, which passes it on to both the cache
     * and the adapter. Afterwards the adapter's active position is reset to -1.
     */
    private void onListChanged(List<Appointment> list) {
        MemoryCacheManager.setAppointments(list);
        mAdapter.setData(list);
        mAdapter.notifyDataSetInvalidated();

        if (mCalendar != null)
            mCalendar.refreshList(null);

        mAdapter.setActivePos(-1);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ibAppointmentOptionCalendar:
                // The adapter tags the calendar button with the row's Integer position and the
                // cancel button with the appointment's String id.
                addToCalendarAction((Integer) view.getTag());
                break;

            case R.id.ibAppointmentOptionCancel:
                cancelAction((String) view.getTag());
                break;
        }
    }

    private void addToCalendarAction(int appPos) {

        // The position indexes the adapter's current data, which the calendar listener may have
        // replaced.
        Appointment appointment = mAdapter.getData().get(appPos);

        try {

            // Start time in epoch milliseconds, handed to BaseUtil along with the booking length.
            long time = appointment.getDatetimeAsCalendar().getTime().getTime();

            BaseUtil.addEventToCalendar(
                    this,
                    appointment.getPractitionerName(),
                    appointment.getPatientName(),
                    appointment.getPractitionerLocation(),
                    time,
                    appointment.getBookingLength()
            );
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    private void cancelAction(final String appid) {
        confirm(R.string.notice, R.string.are_you_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int btn) {
                // Only the positive button cancels. Any other button just closes the dialog.
                if (btn == DialogInterface.BUTTON_POSITIVE)
                    cancelBooking(appid);
            }
        });
    }

    private void handleExceptionOfCurrentBookings(Exception e) {
        try {
            if (e instanceof ServerException) {
                ServerException ex = (ServerException) e;
                // this particular server error is shown as an empty appointment list
                if (ex.getData() != null && ex.getData().optString("reason").length() == 0 &&
                        ex.getData().has("error") &&
                        ex.getData().getInt("error") == 2 &&
                        ex.getData().has("facilitatorName")) {
                    Logger.v("null");
                    onListChanged(null);
                } else {
                    Api.handleException(e, this);
                }
            } else {
                Api.handleException(e, this);
            }
        } catch (Exception ex) {
            Logger.e(e);
        }
    }

    @Override
    public void onRefresh() {
        // After a 50 ms delay the swipe spinner is stopped and the fetch starts, which shows its
        // own progress dialog instead.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mSwipeLayout.setRefreshing(false);
                currentBookings();
            }
        }, 50);
    }
}
