/*
 * Carries a back-stack entry's name and index through a Parcel: writeToParcel writes them, and the
 * Parcel constructor, reached through CREATOR, reads them back.
 */
package app.media;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable state of one back-stack entry: its name and index.
 */
final class BackStackState implements Parcelable {
    final String name;
    final int index;

    BackStackState(String name, int index) {
        this.name = name;
        this.index = index;
    }

    /**
     * Reads in the order writeToParcel writes, string then int; any other order would misread the
     * parcel.
     */
    BackStackState(Parcel in) {
        name = in.readString();
        index = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(index);
    }

    /**
     * The platform looks this field up by the name CREATOR when unparceling.
     */
    public static final Parcelable.Creator<BackStackState> CREATOR = new Parcelable.Creator<BackStackState>() {
        @Override
        public BackStackState createFromParcel(Parcel in) {
            return new BackStackState(in);
        }

        @Override
        public BackStackState[] newArray(int size) {
            return new BackStackState[size];
        }
    };
}
