/*
 * Holds one appointment type: its name, duration, type code, description, question and answer. It
 * carries them between screens as a Parcel. writeToParcel and the private Parcel constructor walk
 * the six fields in the same order, and CREATOR links the two when the extra is read back.
 */
package com.fensalia.appointuit.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An appointment type. Parcelable because it travels as the "type" extra; the answer to its
 * question travels with it. Fields are written and read in the same order.
 */
public class Category implements Parcelable {

    private String mName;
    private int mDuration;
    private String mType;
    private String mDescription;
    private String mQuestion;
    private String mAnswer;

    /**
     * Public empty constructor for building an instance through the setters; the Parcel
     * constructor is private.
     */
    public Category() {
    }

    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };

    /**
     * Must read in the order writeToParcel writes: name, duration, type, description, question,
     * answer. A new field has to be added at the same place in both methods.
     */
    private Category(Parcel parcel) {
        mName = parcel.readString();
        mDuration = parcel.readInt();
        mType = parcel.readString();
        mDescription = parcel.readString();
        mQuestion = parcel.readString();
        mAnswer = parcel.readString();
    }

    /**
     * 0 because the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(mName);
        parcel.writeInt(mDuration);
        parcel.writeString(mType);
        parcel.writeString(mDescription);
        parcel.writeString(mQuestion);
        parcel.writeString(mAnswer);
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public int getDuration() {
        return mDuration;
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public String getQuestion() {
        return mQuestion;
    }

    public void setQuestion(String question) {
        mQuestion = question;
    }

    public String getAnswer() {
        return mAnswer;
    }

    public void setAnswer(String answer) {
        mAnswer = answer;
    }

    /**
     * A null and an empty string both count as no description; hasQuestion applies the same rule.
     */
    public boolean hasDescription() {
        return mDescription != null && mDescription.length() > 0;
    }

    public boolean hasQuestion() {
        return mQuestion != null && mQuestion.length() > 0;
    }
}
