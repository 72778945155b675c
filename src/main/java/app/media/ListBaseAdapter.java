/*
 * Serves count, item and id straight from a raw list by position and forwards the platform's
 * three-argument getView to the two-argument one subclasses write, dropping the parent.
 */
package app.media;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Adapter over a plain list; subclasses bind rows in getView(position, convertView).
 */
public abstract class ListBaseAdapter extends BaseAdapter {
    protected BaseActivity activity;
    protected Context context;
    protected ArrayList items;

    public ListBaseAdapter(BaseActivity activity, ArrayList items) {
        this.activity = activity;
        // The activity also serves as the Context, so both fields point at one object.
        this.context = activity;
        this.items = items;
    }

    public abstract View getView(int position, View convertView);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids shift when the list changes.
        return position;
    }

    public void updateTracks(ArrayList list) {
        items = list;
        notifyDataSetChanged();
    }
}
