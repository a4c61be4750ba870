/*
 * Plain holder for one practice branch, filled through setters. All ten fields can be set, but
 * only the id, name, address, clinic URL and distance can be read back.
 */
package com.fensalia.appointuit.model;

/**
 * A branch of a practice. The distance stays 0 when the answer carries none.
 */
public class Branch {

    private String mId;
    private String mFacilitatorId;
    private String mCode;
    /**
     * False until setActive is called, and no getter reads it back.
     */
    private boolean mActive;
    private String mName;
    private String mAddress;
    private String mPhone;
    private String mEmail;
    private String mClinicUrl;
    private double mDistance;

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public void setFacilitatorId(String facilitatorId) {
        mFacilitatorId = facilitatorId;
    }

    public void setCode(String code) {
        mCode = code;
    }

    public void setActive(boolean active) {
        mActive = active;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        mAddress = address;
    }

    public void setPhone(String phone) {
        mPhone = phone;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public String getClinicUrl() {
        return mClinicUrl;
    }

    public void setClinicUrl(String clinicUrl) {
        mClinicUrl = clinicUrl;
    }

    public double getDistance() {
        return mDistance;
    }

    public void setDistance(double distance) {
        mDistance = distance;
    }
}
