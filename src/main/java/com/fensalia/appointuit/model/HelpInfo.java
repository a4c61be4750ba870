/*
 * Immutable walkthrough page data. Four resource ids are fixed in the constructor, written to a
 * Parcel as four ints and rebuilt by CREATOR.
 */
package com.fensalia.appointuit.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One walkthrough page: resource ids of its title, body, image and active image.
 */
public class HelpInfo implements Parcelable {

    private int mTitle;
    private int mBody;
    private int mImage;
    private int mActiveImage;

    public HelpInfo(int title, int body, int image, int activeImage) {
        mTitle = title;
        mBody = body;
        mImage = image;
        mActiveImage = activeImage;
    }

    public static final Creator<HelpInfo> CREATOR = new Creator<HelpInfo>() {
        @Override
        public HelpInfo createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the four reads land in title, body, image
            // and active image, the order writeToParcel uses.
            return new HelpInfo(in.readInt(), in.readInt(), in.readInt(), in.readInt());
        }

        @Override
        public HelpInfo[] newArray(int size) {
            return new HelpInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // The parcel holds only ints and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(mTitle);
        parcel.writeInt(mBody);
        parcel.writeInt(mImage);
        parcel.writeInt(mActiveImage);
    }

    public int getTitle() {
        return mTitle;
    }

    public int getBody() {
        return mBody;
    }

    public int getImage() {
        return mImage;
    }

    public int getActiveImage() {
        return mActiveImage;
    }
}
