/*
 * A Parcelable with no state; the private constructor leaves CREATOR as the only way to build one
 * from outside the class.
 */
package com.fentanex.black.wallpapers;

public final class AudioItem implements android.os.Parcelable {

    private AudioItem() {
    }

    public static final android.os.Parcelable.Creator<AudioItem> CREATOR = new android.os.Parcelable.Creator<AudioItem>() {
        @Override
        public final AudioItem createFromParcel(android.os.Parcel parcel) {
            // Reads nothing from the parcel, which matches writeToParcel writing nothing.
            return new AudioItem();
        }

        @Override
        public final AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(android.os.Parcel dest, int flags) {
    }
}
