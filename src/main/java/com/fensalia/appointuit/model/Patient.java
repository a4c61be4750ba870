/*
 * Holder for one patient from the email check. Only the id and the registered flag can be read
 * back; the email, names and facilitator are set only.
 */
package com.fensalia.appointuit.model;

/**
 * A patient as check_patient lists it; registered means an account already exists.
 */
public class Patient {

	private String mId;
	private String mEmail;
	private String mFirstName;
	private String mLastName;
	/**
	 * False until setRegistered(true). RegistrationEmail offers the login when any listed patient
	 * has it.
	 */
	private boolean mRegistered;
	private Facilitator mFacilitator;

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		mId = id;
	}

	public void setEmail(String email) {
		mEmail = email;
	}

	public void setFirstName(String firstName) {
		mFirstName = firstName;
	}

	public void setLastName(String lastName) {
		mLastName = lastName;
	}

	public boolean isRegistered() {
		return mRegistered;
	}

	public void setRegistered(boolean registered) {
		mRegistered = registered;
	}

	public void setFacilitator(Facilitator facilitator) {
		mFacilitator = facilitator;
	}

}
