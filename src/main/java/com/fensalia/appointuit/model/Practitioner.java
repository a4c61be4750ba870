/*
 * Holds one practitioner's details, including the date and time of their next free appointment,
 * and lets Android pass the object between components as a Parcel. writeToParcel and the private
 * Parcel constructor must handle the same ten fields in the same order, because a Parcel carries
 * no field names. A new field has to be added at the same position in both.
 */
package com.fensalia.appointuit.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Practitioner implements Parcelable {

	private String mId;
	private String mFullname;
	private String mPractitionerPhoto;
	/**
	 * Stays 0 unless setFacilitator is called; PractitionerManager.parse never sets it.
	 */
	private int mFacilitator;
	private String mPractitionerType;
	private String mPractitionerBranch;
	/**
	 * Null when the source JSON had neither a description nor a professions list.
	 */
	private String[] mProfession;
	private String mAppointmentDate;
	private String mAppointmentTime;

	private String mPractitionerBranchID;

	public String getAppointmentDate() {
		return mAppointmentDate;
	}

	public String getAppointmentTime() {
		return mAppointmentTime;
	}

	public int getFacilitator() {
		return mFacilitator;
	}

	public String getFullname() {
		return mFullname;
	}

	public String getId() {
		return mId;
	}

	public String getPractitionerPhoto() {
		return mPractitionerPhoto;
	}

	public String[] getProfession() {
		return mProfession;
	}

	public void setFacilitator(int facilitator) {
		mFacilitator = facilitator;
	}

	public void setFullname(String fullname) {
		mFullname = fullname;
	}

	public void setId(String id) {
		mId = id;
	}

	public void setPractitionerPhoto(String practitionerPhoto) {
		mPractitionerPhoto = practitionerPhoto;
	}

	public void setProfession(String[] profession) {
		mProfession = profession;
	}

	public void setAppointmentDate(String appointmentDate) {
		mAppointmentDate = appointmentDate;
	}

	public void setAppointmentTime(String appointmentTime) {
		mAppointmentTime = appointmentTime;
	}

	public String getPractitionerBranch() {
		return mPractitionerBranch;
	}

	public void setPractitionerBranch(String practitionerBranch) {
		mPractitionerBranch = practitionerBranch;
	}

	public String getPractitionerType() {
		return mPractitionerType;
	}

	public void setPractitionerType(String practitionerType) {
		mPractitionerType = practitionerType;
	}

	/**
	 * Android looks up this exact static field named CREATOR to rebuild instances, so it must stay
	 * public, static and of this type.
	 */
	public static final Parcelable.Creator<Practitioner> CREATOR = new Parcelable.Creator<Practitioner>() {
		@Override
		public Practitioner createFromParcel(Parcel in) {
			return new Practitioner(in);
		}

		@Override
		public Practitioner[] newArray(int size) {
			return new Practitioner[size];
		}
	};

	public Practitioner() {
	}

	/**
	 * Reads back in the order writeToParcel wrote: id, name, photo, facilitator, date, time,
	 * professions, branch, branch ID, type.
	 */
	private Practitioner(Parcel source) {
		mId = source.readString();
		mFullname = source.readString();
		mPractitionerPhoto = source.readString();
		mFacilitator = source.readInt();
		mAppointmentDate = source.readString();
		mAppointmentTime = source.readString();
		mProfession = source.createStringArray();
		mPractitionerBranch = source.readString();
		mPractitionerBranchID = source.readString();
		mPractitionerType = source.readString();
	}

	@Override
	public int describeContents() {
		// 0 means the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeString(mId);
		dest.writeString(mFullname);
		dest.writeString(mPractitionerPhoto);
		dest.writeInt(mFacilitator);
		dest.writeString(mAppointmentDate);
		dest.writeString(mAppointmentTime);
		// A null professions array comes back out of the parcel as null.
		dest.writeStringArray(mProfession);
		dest.writeString(mPractitionerBranch);
		dest.writeString(mPractitionerBranchID);
		dest.writeString(mPractitionerType);
	}

	public void setPractitionerBranchID(String practitionerBranchID) {
		this.mPractitionerBranchID = practitionerBranchID;
	}

	public String getPractitionerBranchID() {
		return mPractitionerBranchID;
	}

}
