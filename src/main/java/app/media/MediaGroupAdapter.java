/*
 * Binds a list of Playlist items to rows that show a name and an arrow button, keeping a view
 * holder in each row's tag so recycled rows skip inflation and view lookups. A row click goes to
 * the listener's onItemClick, while a long click and an arrow click both go to onItemLongClick.
 * When no listener is set, clicks call nothing.
 */
package app.media;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.goitres.groms.harping.R;

import java.util.ArrayList;

public class MediaGroupAdapter extends ListBaseAdapter {
 public static final String TAG = MediaGroupAdapter.class.getSimpleName();
 /**
  * May be null; each handler reads it when the click happens, so it can be set after rows are
  * bound.
  */
 public MediaGroupListener listener;
 /**
  * These two labels are compared with playlist.type to decide whether the arrow is visible.
  */
 private String albumsLabel = "Albums";
 private String artistsLabel = "Artists";
 private Typeface typeface;

 public MediaGroupAdapter(BaseActivity activity, ArrayList items, Typeface typeface) {
  super(activity, items);
  this.typeface = typeface;
 }

 @Override
 public View getView(int position, View convertView) {
  final Playlist playlist = (Playlist) this.items.get(position);
  ViewHolder holder;
  if (convertView == null) {
   holder = new ViewHolder();
   convertView = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.playlist_row_layout, null);
   convertView.setTag(holder);
   holder.layout = (RelativeLayout) convertView.findViewById(R.id.playlist_row_layout);
   holder.nameView = (TextView) convertView.findViewById(R.id.playlist_name_textview);
   holder.arrowButton = (ImageButton) convertView.findViewById(R.id.arrowImageView);
   // The typeface is set only when a row is inflated; recycled rows keep it through the holder.
   holder.nameView.setTypeface(this.typeface);
  } else {
   holder = (ViewHolder) convertView.getTag();
  }
  holder.nameView.setText(playlist.name);
  // Listeners are replaced on every bind, so a recycled row acts on the playlist it now shows
  // rather than the one it showed before.
  holder.layout.setOnClickListener(new View.OnClickListener() {
   @Override
   public final void onClick(View v) {
    if (MediaGroupAdapter.this.listener != null) {
     MediaGroupAdapter.this.listener.onItemClick(playlist);
    }
   }
  });
  holder.layout.setOnLongClickListener(new View.OnLongClickListener() {
   @Override
   public final boolean onLongClick(View v) {
    if (MediaGroupAdapter.this.listener != null) {
     MediaGroupAdapter.this.listener.onItemLongClick(playlist);
     // Returns true only when a listener took the long click, so the event counts as handled.
     return true;
    }
    return false;
   }
  });
  holder.arrowButton.setOnClickListener(new View.OnClickListener() {
   @Override
   public final void onClick(View v) {
    if (MediaGroupAdapter.this.listener != null) {
     MediaGroupAdapter.this.listener.onItemLongClick(playlist);
    }
   }
  });
  // The arrow is hidden, with its space kept, when type equals the albums or
  // artists label. For a null or any other type it is shown.
  if (!(playlist.type == null || ( !playlist.type.equals(this.albumsLabel) && !playlist.type.equals(this.artistsLabel)))) {
   holder.arrowButton.setVisibility(View.INVISIBLE);
  } else {
   holder.arrowButton.setVisibility(View.VISIBLE);
  }
  return convertView;
 }

 public interface MediaGroupListener {
  void onItemClick(Playlist playlist);

  void onItemLongClick(Playlist playlist);
 }

 static final class ViewHolder {
  public RelativeLayout layout;
  public TextView nameView;
  public ImageButton arrowButton;

  private ViewHolder() {
  }
 }
}
