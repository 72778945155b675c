/*
 * Captures a fragment's identity and flags so they can be written to a Parcel and later used to
 * rebuild the fragment. Fields are read back in exactly the order writeToParcel writes them, and
 * booleans travel as ints, 1 for true. On its first call, instantiate creates the fragment through
 * Fragment.instantiate, applies the stored fields and caches the result; later calls return that
 * same object.
 */
package app.media;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

/**
 * Parcelable snapshot of a fragment's state.
 */
final class FragmentState implements Parcelable {
   final String className;

   final int fragmentId;
   final boolean hidden;
   final boolean retained;
   final boolean detached;
   final int containerId;
   final int targetIndex;
   final String tagName;
   final Bundle arguments;

   Bundle savedState;
   Fragment fragment;

   /**
    * savedState is not taken from the fragment here, so a state built this way writes a null
    * bundle unless savedState is set first.
    */
   public FragmentState(Fragment fragment) {
      className = fragment.getClass().getName();
      fragmentId = fragment.fragmentId;
      hidden = fragment.hidden;
      containerId = fragment.containerId;
      targetIndex = fragment.targetIndex;
      tagName = fragment.tagName;
      retained = fragment.retained;
      detached = fragment.detached;
      arguments = fragment.arguments;
   }

   /**
    * Reads must follow writeToParcel's order exactly; reading one field out of place shifts every
    * later value.
    */
   public FragmentState(Parcel in) {
      className = in.readString();
      fragmentId = in.readInt();
      hidden = in.readInt() != 0;
      containerId = in.readInt();
      targetIndex = in.readInt();
      tagName = in.readString();
      retained = in.readInt() != 0;
      detached = in.readInt() != 0;
      arguments = in.readBundle();
      savedState = in.readBundle();
   }

   public final Fragment instantiate(FragmentHost host, Fragment parent) {
      if (fragment != null) {
         return fragment;
      }

      // Both bundles get the host's class loader before use, so any app-defined Parcelable inside
      // them can be unmarshalled.
      if (arguments != null) {
         arguments.setClassLoader(host.getClassLoader());
      }

      fragment = Fragment.instantiate(host, className, arguments);

      if (savedState != null) {
         savedState.setClassLoader(host.getClassLoader());
         fragment.savedState = savedState;
      }
      // The fragment takes the stored id and the parent passed in, then every other stored field;
      // it also gets the host's fragment manager and is flagged as restored.
      fragment.setIndex(fragmentId, parent);
      fragment.hidden = hidden;
      fragment.restored = true;
      fragment.containerId = containerId;
      fragment.targetIndex = targetIndex;
      fragment.tagName = tagName;
      fragment.retained = retained;
      fragment.detached = detached;
      fragment.fragmentManager = host.fragmentManager;

      if (FragmentManagerImpl.debug) {
         Log.v("FragmentManager", "Instantiated fragment " + fragment);
      }

      return fragment;
   }

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public void writeToParcel(Parcel dest, int flags) {
      dest.writeString(className);
      dest.writeInt(fragmentId);
      dest.writeInt(hidden ? 1 : 0);
      dest.writeInt(containerId);
      dest.writeInt(targetIndex);
      dest.writeString(tagName);
      dest.writeInt(retained ? 1 : 0);
      dest.writeInt(detached ? 1 : 0);
      dest.writeBundle(arguments);
      dest.writeBundle(savedState);
   }

   public static final Parcelable.Creator<FragmentState> CREATOR
       = new Parcelable.Creator<FragmentState>() {
      public final FragmentState createFromParcel(Parcel in) {
         return new FragmentState(in);
      }

      public final FragmentState[] newArray(int size) {
         return new FragmentState[size];
      }
   };
}
