/*
 * Parcelable holder for a patient id and a display name, as built by
 * AppointmentManager.parseForPerson from "patient_id" and "name".
 */
package com.fensalia.appointuit.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AppointmentForPerson implements Parcelable {
    private String mPatientId;
    private String mName;


    public AppointmentForPerson() {
    }


    /**
     * Android uses this to rebuild instances from a Parcel through the private constructor.
     */
    public static final Creator<AppointmentForPerson> CREATOR = new Creator<AppointmentForPerson>() {
        @Override
        public AppointmentForPerson createFromParcel(Parcel in) {
            return new AppointmentForPerson(in);
        }

        @Override
        public AppointmentForPerson[] newArray(int size) {
            return new AppointmentForPerson[size];
        }
    };


    /**
     * Reads fields in the same order writeToParcel writes them, patient id then name; changing one
     * order without the other swaps the values.
     */
    private AppointmentForPerson(Parcel parcel) {
        mPatientId = parcel.readString();
        mName = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(mPatientId);
        parcel.writeString(mName);
    }

    public String getPatientId() {
        return mPatientId;
    }

    public void setPatientId(String patientId) {
        mPatientId = patientId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }
}
