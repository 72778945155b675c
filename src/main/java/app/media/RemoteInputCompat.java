/*
 * Remote-input description that exposes a result key, label, choices, free-form flag and extras
 * through read-only getters. A per-API strategy object is chosen once, when the class loads.
 */
package app.media;

import android.os.Build;
import android.os.Bundle;

public final class RemoteInputCompat extends RemoteInputSupport.RemoteInputBase {

    private static RemoteInputImpl impl;
    public static final RemoteInputSupport.RemoteInputBase.RemoteInputBaseFactory factory;
    private Bundle extras;
    private String resultKey;
    private CharSequence label;
    private CharSequence[] choices;
    private boolean allowFreeForm;

    static final class RemoteInputImplBase implements RemoteInputImpl {
    }

    static class RemoteInputImplApi16 implements RemoteInputImpl {
    }

    static final class RemoteInputImplApi20 implements RemoteInputImpl {
    }

    interface RemoteInputImpl {
    }

    static {
        // The check runs from newest to oldest level, so API 20 and up gets the Api20 variant, 16
        // through 19 the Api16 variant, and anything older the base one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            impl = new RemoteInputImplApi20();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            impl = new RemoteInputImplApi16();
        } else {
            impl = new RemoteInputImplBase();
        }
        // factory is public and static, so callers can reach it without an instance.
        factory = new RemoteInputSupport.RemoteInputBase.RemoteInputBaseFactory() {
        };
    }

    @Override
    public final String getResultKey() {
        return this.resultKey;
    }

    @Override
    public final CharSequence getLabel() {
        return this.label;
    }

    @Override
    public final CharSequence[] getChoices() {
        return this.choices;
    }

    @Override
    public final boolean getAllowFreeForm() {
        return this.allowFreeForm;
    }

    @Override
    public final Bundle getExtras() {
        return this.extras;
    }
}
