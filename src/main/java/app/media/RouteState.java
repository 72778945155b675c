/*
 * Carries saved fragment states, an int array and back stack states through a Parcel.
 * writeToParcel and the Parcel constructor must use the same order, items then ints then others,
 * or the fields are read back wrongly. CREATOR is the hook the platform uses to rebuild an
 * instance.
 */
package app.media;

import android.os.Parcel;
import android.os.Parcelable;

final class RouteState implements Parcelable {
    FragmentState[] items;
    int[] ints;
    BackStackState[] others;

    public RouteState() {
    }

    public RouteState(Parcel in) {
        this.items = in.createTypedArray(FragmentState.CREATOR);
        this.ints = in.createIntArray();
        this.others = in.createTypedArray(BackStackState.CREATOR);
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // A null array is written as a marker and read back as null.
        dest.writeTypedArray(this.items, flags);
        dest.writeIntArray(this.ints);
        dest.writeTypedArray(this.others, flags);
    }

    public static final Parcelable.Creator<RouteState> CREATOR =
            new Parcelable.Creator<RouteState>() {
                @Override
                public final RouteState createFromParcel(Parcel in) {
                    return new RouteState(in);
                }

                @Override
                public final RouteState[] newArray(int size) {
                    return new RouteState[size];
                }
            };
}
