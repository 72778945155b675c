/*
 * Holds a single Context reference in a public field that callers can read or replace.
 */
package app.media;

import android.content.Context;

public final class ContextHolder
{
    public Context context;

    public ContextHolder(Context context)
    {
        this.context = context;
    }
}
