/*
 * Runs a four-step appointment booking wizard in a ViewPager that the user cannot swipe, so steps
 * change only through setCurrentPage, which updates the action bar title, the four step icons, the
 * pager item and the header text together. The activity's own Intent acts as shared state. Extras
 * such as patient_id, type_id, datetime, time and the titles are read to build the header summary
 * and to decide which step icons may be tapped. loadInfo writes branch_id and practitioner_id back
 * into that Intent. On creation the practitioner is loaded in the background, from the
 * "practitioner" extra if present or from the API otherwise, and either fills the doctor card or
 * hands off to PracticeList when none comes back.
 */
package com.fensalia.appointuit.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.fensalia.appointuit.App;
import com.fensalia.appointuit.R;
import com.fensalia.appointuit.SharedConstants;
import com.fensalia.appointuit.adapter.AppointmentStepAdapter;
import com.fensalia.appointuit.fragment.AppointmentSelectDate;
import com.fensalia.appointuit.model.Practitioner;
import com.fensalia.appointuit.net.Api;
import com.fensalia.appointuit.util.AsyncExecute;
import com.fensalia.appointuit.util.Concurrent;
import com.fensalia.appointuit.util.DateUtil;
import com.fensalia.appointuit.util.DownloadImageTask;
import com.fensalia.appointuit.util.Logger;

import java.util.Calendar;

public class AppointmentMaster extends BaseActionBarActivity implements View.OnClickListener {

    ViewPager mViewPager;
    ImageView mIvStep1, mIvStep2, mIvStep3, mIvStep4;
    TextView mTvAppointmentInfo;
    /**
     * Stays null until the background load in getDoctor delivers a result, so getPractitioner
     * returns null before then.
     */
    Practitioner mPractitioner;

    /**
     * Builds an HTML summary from whichever extras exist and shows each value as green bold text.
     * For example, type_title "Checkup" plus patient_title "Self" gives the bold type, a space,
     * the localized "for" label and the bold patient. If the Intent has no extras at all, the text
     * view is left unchanged.
     */
    public void updateGeneralInfo() {
        if ( getIntent().getExtras() != null ) {
            StringBuilder appointmentInfo = new StringBuilder();
            if ( getIntent().hasExtra("type_title") ) {
                appointmentInfo
                        .append("<font color=\"#5c9c3b\"><b>")
                        .append(getIntent().getStringExtra("type_title"))
                        .append("</b></font>")
                        ;
                appointmentInfo
                        .append(" ");
            }
            if ( getIntent().hasExtra("patient_title") ) {
                appointmentInfo
                        .append(getString(R.string.appointment_header_patient_for))
                        .append(" ")
                        .append("<font color=\"#5c9c3b\"><b>")
                        .append(getIntent().getStringExtra("patient_title"))
                        .append("</b></font>");
            }
            if ( getIntent().hasExtra("time") ) {
                appointmentInfo.append("<br />");
                appointmentInfo
                        .append(getString(R.string.appointment_header_time_at))
                        .append(" ")
                        .append("<font color=\"#5c9c3b\"><b>");

                // If converting the 24-hour time fails, the error is only logged, and the bold tag
                // is still closed with nothing inside.
                try {
                    appointmentInfo.append(
                            DateUtil.timeFrom24to12Format(
                                    getIntent().getStringExtra("time")
                            )
                    );
                } catch ( Exception e ) {
                    Logger.e(e);
                }
                appointmentInfo
                        .append("</b></font>")
                ;
            }

            // The date uses the "today" wording when isToday matches, and the plain date wording
            // otherwise. If parsing or formatting throws, the raw datetime string is appended
            // instead.
            if ( getIntent().hasExtra("datetime") ) {
                appointmentInfo.append(" ");
                try {
                    Calendar calendar = DateUtil.parseAppointment(getIntent().getStringExtra("datetime"));
                    appointmentInfo
                            .append(
                                    DateUtil.isToday(calendar)
                                            ? getString(R.string.appointment_header_date_on_today)
                                            : getString(R.string.appointment_header_date_on)
                            );
                    appointmentInfo.append(" ");
                    appointmentInfo.append("<font color=\"#5c9c3b\"><b>");
                    appointmentInfo
                            .append(
                                    DateUtil.getAppoinmentDate(this, calendar)
                            );
                } catch ( Exception e ) {
                    appointmentInfo
                            .append(
                                    getIntent().getStringExtra("datetime")
                            )
                    ;
                }
                appointmentInfo.append("</b></font>");
            }

            // Html.fromHtml turns the font and bold tags into styled spans, so the string must
            // stay valid markup for the colors to show.
            mTvAppointmentInfo.setText(Html.fromHtml(appointmentInfo.toString()));
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Every view is bound below before setCurrentPage runs, because that method touches the
        // step icons, the pager and, through updateGeneralInfo, mTvAppointmentInfo.
        super.onCreate(savedInstanceState);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_appointment_master);

        mViewPager = (ViewPager)findViewById(R.id.vpAppointmentMasterContent);
        mIvStep1 = (ImageView)findViewById(R.id.ivAppointmentStep1);
        mIvStep2 = (ImageView)findViewById(R.id.ivAppointmentStep2);
        mIvStep3 = (ImageView)findViewById(R.id.ivAppointmentStep3);
        mIvStep4 = (ImageView)findViewById(R.id.ivAppointmentStep4);

        // make it not scrollable
        mViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch event, so the pager never handles a drag.
                // Only setCurrentItem moves it.
                return true;
            }
        });
        AppointmentStepAdapter adapter = new AppointmentStepAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(adapter);


        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The date page builds its view lazily, the first time it is selected.
                // setCurrentItem in setCurrentPage fires this callback when the page actually
                // changes.
                if ( position == AppointmentStepAdapter.Pages.PAGE_BOOKING_DATE ) {

                    // Looks the fragment up by the tag "android:switcher:<pager id>:<position>".
                    // If the adapter has not registered it under that tag, the result is null and
                    // nothing is initialised. isInitted keeps initView from running twice.
                    AppointmentSelectDate fragment = (AppointmentSelectDate)
                            getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vpAppointmentMasterContent + ":" + position);
                    if ( fragment != null && !fragment.isInitted() ) {
                        fragment.initView();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Must be assigned before setCurrentPage on the next line, since updateGeneralInfo
        // dereferences it.
        mTvAppointmentInfo = (TextView)findViewById(R.id.tvAppointmentInfo);
        setCurrentPage(AppointmentStepAdapter.Pages.PAGE_BOOKING_FOR);

        getDoctor();
    }

    public ViewPager getPager() {
        return mViewPager;
    }

    /**
     * offset is a pager page index, and detectStep maps it to one of four steps. The keyboard is
     * hidden first so it does not linger over the next page. All icons are reset to inactive
     * before one is activated, so exactly one shows as active for a matched step.
     */
    public void setCurrentPage(int offset) {
        Logger.v("page " + offset);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mViewPager.getWindowToken(), 0);

        mIvStep1.setImageResource(R.drawable.appointment_step_circle1_inactive);
        mIvStep2.setImageResource(R.drawable.appointment_step_circle2_inactive);
        mIvStep3.setImageResource(R.drawable.appointment_step_circle3_inactive);
        mIvStep4.setImageResource(R.drawable.appointment_step_circle4_inactive);

        switch ( AppointmentStepAdapter.detectStep(offset) ) {
            case STEP1:
                getActionBar().setTitle(R.string.appointment_master_person_for);
                mIvStep1.setImageResource(R.drawable.appointment_step_circle1_active);
                break;
            case STEP2:
                getActionBar().setTitle(R.string.appointment_master_type_of_appointment);
                mIvStep2.setImageResource(R.drawable.appointment_step_circle2_active);
                break;
            case STEP3:
                getActionBar().setTitle(R.string.appointment_master_date);
                mIvStep3.setImageResource(R.drawable.appointment_step_circle3_active);
                break;
            case STEP4:
                getActionBar().setTitle(R.string.appointment_master_confirmation);
                mIvStep4.setImageResource(R.drawable.appointment_step_circle4_active);
                break;
        }
        // Moving the pager before updateGeneralInfo keeps the header in step with the page just
        // shown. The move also triggers onPageSelected for the date page.
        getPager().setCurrentItem(offset);
        updateGeneralInfo();
    }

    @Override
    public void onBackPressed() {

        // Back moves one step back, for example from STEP3 to PAGE_TYPE_OF_APPOINTMENT. Only on
        // STEP1 does it fall through to the default behaviour and leave the activity.
        switch ( AppointmentStepAdapter.detectStep(getPager().getCurrentItem()) ) {
            case STEP1:
                super.onBackPressed();
                break;
            case STEP2:
                setCurrentPage(AppointmentStepAdapter.Pages.PAGE_BOOKING_FOR);
                break;
            case STEP3:
                setCurrentPage(AppointmentStepAdapter.Pages.PAGE_TYPE_OF_APPOINTMENT);
                break;
            case STEP4:
                setCurrentPage(AppointmentStepAdapter.Pages.PAGE_BOOKING_DATE);
                break;
        }
    }

    /**
     * Loads the practitioner off the UI thread. onPreExecute shows a progress dialog, then
     * onPostExecute or onException dismisses it. The dialog field is assigned only in
     * onPreExecute, so both callbacks rely on it having run first.
     */
    private void getDoctor() {
        Concurrent.execute(new AsyncExecute<Practitioner>() {
            ProgressDialog dialog;

            @Override
            public void onPreExecute() {
                super.onPreExecute();
                dialog = progress(R.string.loading);
            }

            @Override
            public void onException(Exception e) {
                if ( dialog.isShowing() ) {
                    dialog.dismiss();
                }
                Api.handleException(e, AppointmentMaster.this);
            }

            @Override
            public void onPostExecute(Practitioner practitioner) {
                if ( dialog.isShowing() ) {
                    dialog.dismiss();
                }

                mPractitioner = practitioner;

                // With no practitioner the user is sent to PracticeList to pick a preferred
                // doctor, and finish() removes this wizard from the back stack.
                if ( practitioner == null ) {
                    Intent intent = new Intent(AppointmentMaster.this, PracticeList.class);
                    intent.putExtra("action", SharedConstants.Action.SELECT_PREFERRED_DOCTOR);
                    startActivity(intent);
                    finish();
                } else {
                    loadInfo(practitioner);
                }
            }

            @Override
            public Practitioner runInBackground() throws Exception {
                // The stored "patient_id" preference is read, or null when absent, and passed to
                // the preferred-practitioner call.
                String prefferedDoctorId = App.getInstance().getPrefs().getString("patient_id", null);

                // A practitioner passed in the Intent, as AppointmentPractitionerList does, takes
                // precedence and skips the network call entirely.
                return getIntent().hasExtra("practitioner")
                        ? (Practitioner)getIntent().getParcelableExtra("practitioner")
                        : Api.Methods.preferredPractitioner(prefferedDoctorId)
                        ;
            }
        }, this);
    }

    /**
     * The IDs are written into this activity's Intent before the broadcast, so code that reacts to
     * FETCHED_REGULAR_DOCTOR and reads these extras finds them set.
     */
    private void loadInfo(Practitioner practitioner) {
        getIntent().putExtra("branch_id", practitioner.getPractitionerBranchID());
        getIntent().putExtra("practitioner_id", practitioner.getId());
        sendBroadcast(new Intent(SharedConstants.Action.FETCHED_REGULAR_DOCTOR));

        TextView title = (TextView)findViewById(R.id.tvPratitionerTitle);
        title.setText(practitioner.getFullname());


        // Type and branch text are filled only when a practitioner type exists. Otherwise both
        // views keep their layout defaults.
        if ( practitioner.getPractitionerType() != null ) {
            TextView type = (TextView)findViewById(R.id.tvPractitionerType);
            type.setText(App.getInstance().getString(R.string.appointment_type, practitioner.getPractitionerType()));

            TextView branch = (TextView)findViewById(R.id.tvPractitionerBranch);
            branch.setText(practitioner.getPractitionerBranch());
        }

        ViewGroup doctor_group = (ViewGroup)findViewById(R.id.llPratitionerSpecialty);
        LayoutInflater layoutInflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        );

        // setMargins takes pixels, so each specialty label gets a 10 px right gap regardless of
        // screen density.
        params.setMargins(0, 0, 10, 0);

        for ( String profession : practitioner.getProfession() ) {
            // The view is inflated without a parent, so the layout params are supplied in addView
            // instead. One label is added per profession string.
            TextView textView = (TextView)layoutInflater.inflate(R.layout.partial_specialty, null);
            textView.setText(profession);
            doctor_group.addView(textView, params);
        }

        // The avatar is fetched asynchronously into the temporary image storage, and the ImageView
        // is filled when the task completes.
        new DownloadImageTask((ImageView)findViewById(R.id.ivPratitionerAvatar))
                .setStorage(App.getInstance().getTempImageStorage())
                .execute(practitioner.getPractitionerPhoto());

    }

    /**
     * Step icons allow jumping only to steps whose earlier data is already in the Intent. For
     * example, step 3 needs both patient_id and type_id, and otherwise the tap is ignored.
     */
    @Override
    public void onClick(View v) {
        switch ( v.getId() ) {
            case R.id.ivAppointmentStep1:
                // From the appointment-type page, tapping step 1 goes through onBackPressed rather
                // than calling setCurrentPage directly.
                if ( getPager().getCurrentItem() == AppointmentStepAdapter.Pages.PAGE_TYPE_OF_APPOINTMENT ) {
                    onBackPressed();
                    break;
                }
                setCurrentPage(AppointmentStepAdapter.Pages.PAGE_BOOKING_FOR);
                break;
            case R.id.ivAppointmentStep2:
                if (
                        getIntent() != null
                                && getIntent().hasExtra("patient_id")
                        ) {
                    setCurrentPage(AppointmentStepAdapter.Pages.PAGE_TYPE_OF_APPOINTMENT);
                }
                break;
            case R.id.ivAppointmentStep3:
                if (
                        getIntent() != null
                                && getIntent().hasExtra("patient_id")
                                && getIntent().hasExtra("type_id")
                        ) {
                    setCurrentPage(AppointmentStepAdapter.Pages.PAGE_BOOKING_DATE);
                }
                break;
            case R.id.ivAppointmentStep4:
                if (
                        getIntent() != null
                                && getIntent().hasExtra("patient_id")
                                && getIntent().hasExtra("type_id")
                                && getIntent().hasExtra("datetime")
                        ) {
                    setCurrentPage(AppointmentStepAdapter.Pages.PAGE_CONFIRMATION);
                }
                break;
        }

    }

    public Practitioner getPractitioner() {
        return mPractitioner;
    }
}
