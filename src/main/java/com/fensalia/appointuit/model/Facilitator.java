/*
 * Parcelable model of a facility with an id, title, address, contact details, active flag,
 * distance and map position. Writing and reading the Parcel must keep the same field order. The
 * boolean travels as a byte. A null position is written as 0,0, so it comes back as a LatLng at
 * 0,0 rather than null.
 */
package com.fensalia.appointuit.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

public class Facilitator implements Parcelable {

    private String mId;
    private LatLng mGeoAddress;
    private String mTitle;
    private String mAddress;
    private boolean mActive;
    private String mPhone;
    private String mEmail;
    private double mDistance;


    public Facilitator() {
    }

    public static final Creator<Facilitator> CREATOR = new Creator<Facilitator>() {
        @Override
        public Facilitator createFromParcel(Parcel in) {
            return new Facilitator(in);
        }

        @Override
        public Facilitator[] newArray(int size) {
            return new Facilitator[size];
        }
    };


    private Facilitator(Parcel parcel) {
        mId = parcel.readString();
        mTitle = parcel.readString();
        mAddress = parcel.readString();
        mPhone = parcel.readString();
        mEmail = parcel.readString();
        mDistance = parcel.readDouble();
        // Any byte other than 1 reads back as inactive.
        mActive = parcel.readByte() == 1;
        // Java evaluates the arguments left to right, so the first double read is latitude and the
        // second is longitude, matching writeToParcel.
        mGeoAddress = new LatLng(parcel.readDouble(), parcel.readDouble());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(mId);
        parcel.writeString(mTitle);
        parcel.writeString(mAddress);
        parcel.writeString(mPhone);
        parcel.writeString(mEmail);
        parcel.writeDouble(mDistance);
        parcel.writeByte((byte) (mActive ? 1 : 0));
        // Two doubles are written in both branches, so the reader, which always reads two, stays
        // aligned with the stream.
        if (mGeoAddress != null) {
            parcel.writeDouble(mGeoAddress.latitude);
            parcel.writeDouble(mGeoAddress.longitude);
        } else {
            parcel.writeDouble(0);
            parcel.writeDouble(0);
        }

    }

    public String getPhone() {
        return mPhone;
    }

    public void setPhone(String phone) {
        mPhone = phone;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public double getDistance() {
        return mDistance;
    }

    public void setDistance(double distance) {
        mDistance = distance;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public LatLng getGeoAddress() {
        return mGeoAddress;
    }

    public void setGeoAddress(LatLng geoAddress) {
        mGeoAddress = geoAddress;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        mAddress = address;
    }

    public boolean isActive() {
        return mActive;
    }

    public void setActive(boolean active) {
        mActive = active;
    }

    /**
     * True only for a non-null, non-empty string; a value of just spaces still counts as present.
     */
    public boolean hasEmail() {
        return mEmail != null && mEmail.length() > 0;
    }

    /**
     * Applies the same rule as hasEmail to the phone number.
     */
    public boolean hasPhone() {
        return mPhone != null && mPhone.length() > 0;
    }

}
