package com.fentanex.black.wallpapers;

/**
 * Carries no state: writeToParcel writes nothing and createFromParcel reads nothing, so every
 * unparcelled instance is equivalent.
 */
public final class AudioItem implements android.os.Parcelable {

    private AudioItem() {
    }

    AudioItem(byte b) {
        this();
    }

    public static final android.os.Parcelable.Creator<AudioItem> CREATOR = new android.os.Parcelable.Creator() {
        @Override
        public final Object createFromParcel(android.os.Parcel parcel) {
            return new AudioItem((byte) 0);
        }

        @Override
        public final Object[] newArray(int sz) {
            return new AudioItem[sz];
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
