/*
 * Binds Track items to list rows. Each row shows the title, user, play count with thousands
 * separators, a relative age, an mm:ss duration, artwork and avatar images, and action buttons
 * whose clicks go to a TrackListener. getView inflates a row once and caches its child views in a
 * TrackViewHolder stored as the view's tag. On every call it rebinds all content and listeners, so
 * a recycled row never keeps another track's state.
 */
package app.media;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.goitres.groms.harping.R;

import java.util.ArrayList;
import java.util.Date;

public class SongAdapter extends ListBaseAdapter {

	public static final String TAG = SongAdapter.class.getSimpleName();
	private Typeface titleTypeface;
	private Typeface textTypeface;
	private DisplayOptions artworkOptions;
	private DisplayOptions avatarOptions;
	/**
	 * Set once in the constructor, so ages are measured from the adapter's creation time, not from
	 * the moment a row is drawn.
	 */
	private Date currentDate;

	public SongAdapter(BaseActivity activity, ArrayList list, Typeface titleTypeface, Typeface textTypeface, DisplayOptions artworkOptions, DisplayOptions avatarOptions) {
		super(activity, list);
		this.titleTypeface = titleTypeface;
		this.textTypeface = textTypeface;
		this.artworkOptions = artworkOptions;
		this.avatarOptions = avatarOptions;
		currentDate = new Date();
	}

	@Override
	public final View getView(int position, View convertView) {
		// track is final so the click handlers created below capture the item bound in this call;
		// rebinding the row replaces them.
		final Track track = (Track) items.get(position);
		TrackViewHolder viewHolder;
		// Inflation, view lookups and typefaces happen only for a new row; a recycled row reuses
		// the holder from its tag, and its typefaces stay valid because every row gets the same
		// ones.
		if (convertView == null) {
			viewHolder = new TrackViewHolder();

			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_track_v2, null);
			convertView.setTag(viewHolder);

			viewHolder.trackImage = (ImageView) convertView.findViewById(R.id.img_track);
			viewHolder.avatarImage = (ImageView) convertView.findViewById(R.id.img_avatar);
			viewHolder.songView = (TextView) convertView.findViewById(R.id.tv_song);
			viewHolder.usernameView = (TextView) convertView.findViewById(R.id.tv_username);
			viewHolder.durationView = (TextView) convertView.findViewById(R.id.tv_duration);
			viewHolder.playCountView = (TextView) convertView.findViewById(R.id.tv_playcount);
			viewHolder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.downloadButton = (ImageButton) convertView.findViewById(R.id.btn_download);
			viewHolder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.layout_root);
			viewHolder.logoImage = (ImageView) convertView.findViewById(R.id.img_logo);
			viewHolder.addToPlaylistButton = (ImageButton) convertView.findViewById(R.id.addtoPlaylistButton);

			viewHolder.songView.setTypeface(titleTypeface);
			viewHolder.usernameView.setTypeface(titleTypeface);
			viewHolder.durationView.setTypeface(textTypeface);
			viewHolder.playCountView.setTypeface(textTypeface);
			viewHolder.timeView.setTypeface(textTypeface);

		} else {
			viewHolder = (TrackViewHolder) convertView.getTag();
		}

		viewHolder.songView.setText(track.title);
		viewHolder.usernameView.setText(track.username);
		// For example, a count of 1234567 is shown as 1,234,567.
		String formattedCount = formatWithSeparator(track.playbackCount, ",");
		viewHolder.playCountView.setText(formattedCount);
        Date time = track.createdAt;
        // Without createdAt the time view is emptied, so a recycled row drops its old text.
        viewHolder.timeView.setText("");
        if(time != null) {
        	// Differences are in whole seconds; a createdAt in the future makes seconds negative,
        	// which falls into "Just now".
        	long seconds = (currentDate.getTime() - time.getTime()) / 1000;
        	double minutes = seconds / 60f;
        	double hours = minutes / 60;
        	double days = minutes / (60*24);
            // The chain picks the first matching bucket, mostly by minutes. Example: 7,200 s gives
            // minutes 120, which fails < 120 and passes < 1440, so hours floors to 2 and the text
            // is "2 hours ago". Likewise 4,320 minutes fails < 2,880 and passes < 10,080, giving
            // "3 days ago". Months divide by 30 days and years by 365.
            String since = 
					(seconds < 5)? "Just now" : (               
						(seconds < 60)? String.valueOf(seconds) + " seconds ago" : (
							(seconds < 60*2)? "A minute ago" : (
								(minutes < 60)? String.valueOf((int)minutes) + " minutes ago" : (
									(minutes < 60*2)? "A hour ago": ( 
										(minutes < 60*24)? String.valueOf((int)Math.floor(hours)) + " hours ago" : (
											(minutes < 60*24*2)? "Yesterday" : (
												(minutes < 60*24*7)? String.valueOf((int)Math.floor(days)) + " days ago" : (
		                    						(minutes < 60*24*7*2)? "Last week" : (
		                    							(minutes < 60*24*31)? String.valueOf((int)Math.floor(minutes/(60*24*7))) + " weeks ago" : (
		                    								(minutes < 60*24*61)? "Last Month" : (
		                    									(minutes < 60*24*365.25)? String.valueOf((int)Math.floor(minutes/(60*24*30))) + " months ago" : (
		                    										(minutes < 60*24*731)? "Last year" : (
		                    											(minutes > 60*24*731)? String.valueOf((int)Math.floor(minutes/(60*24*365))) + " years ago" : (
		                    												"Unknown"
		                    											)
		                    										)
		                    									)
		                    								)
		                    							)
		                    						)
	                    						)
	                    					)
	                    				)
                    				)
                  				)
                			)
          				)
        			);
            viewHolder.timeView.setText(since);
		}
		long duration = track.duration;
		// Duration is in milliseconds and is truncated to whole seconds: 185,400 ms becomes 185 s,
		// shown as "03:05". Padding only lifts single digits to two, so 100 minutes or more prints
		// three digits.
		duration /= 1000;
		long minutes = duration / 60;
		long seconds = duration % 60;
		String min = String.valueOf((int) minutes);
		String sec = String.valueOf((int) seconds);
		if (min.length() < 2) {
			min = "0" + min;
		}
		if (sec.length() < 2) {
			sec = "0" + sec;
		}
		viewHolder.durationView.setText(min + ":" + sec);

        Log.v(SongAdapter.class.getName(), "getTitle = "+track.title+" isLocalMusic ="+track.downloaded+" getArtworkUrl = "+track.artworkUrl);
        String artworkUrl = track.artworkUrl;
        // The artwork falls back to the avatar URL when it is missing or is the literal text
        // "null".
        if (StringUtils.isEmpty(artworkUrl) || artworkUrl.equals("null")) {
            artworkUrl = track.avatarUrl;
        }
        // Web URLs load directly after every "large" in them is replaced by "crop"; other
        // non-empty URLs load only for downloaded tracks, after URI decoding; every other case
        // shows the music-note placeholder.
        if (!StringUtils.isEmpty(artworkUrl) && artworkUrl.startsWith("http")) {
            artworkUrl = artworkUrl.replace("large", "crop");
            ImageLoader.getInstance().displayImage(artworkUrl, viewHolder.trackImage, artworkOptions);
        }else if(track.downloaded){
            if (artworkUrl != null && !"".equals(artworkUrl)) {
                artworkUrl = Uri.decode(artworkUrl);
                ImageLoader.getInstance().displayImage(artworkUrl, viewHolder.trackImage, artworkOptions);
            }else{
                viewHolder.trackImage.setImageResource(R.drawable.music_note);
            }
        } else {
            viewHolder.trackImage.setImageResource(R.drawable.music_note);
        }
        
    	// The avatar follows the same three-way choice as the artwork, without the text
    	// replacement, and falls back to the grey account icon.
    	if (!StringUtils.isEmpty(track.avatarUrl) && track.avatarUrl.startsWith("http")) {
    		ImageLoader.getInstance().displayImage(track.avatarUrl, viewHolder.avatarImage, avatarOptions);
    	}else if(track.downloaded){
    		if(track.avatarUrl != null && !"".equals(track.avatarUrl)){
    			String  avatarUrl = Uri.decode(track.avatarUrl);
    			ImageLoader.getInstance().displayImage(avatarUrl, viewHolder.avatarImage, avatarOptions);
    		}else{
    			viewHolder.avatarImage.setImageResource(R.drawable.ic_account_circle_grey);
    		}
    	}else{
			viewHolder.avatarImage.setImageResource(R.drawable.ic_account_circle_grey);
    	}
        
		
		// Reset on every bind because the "local" branch below hides them and rows are recycled.
		viewHolder.downloadButton.setVisibility(View.VISIBLE);
		viewHolder.addToPlaylistButton.setVisibility(View.VISIBLE);
		// The download button opens the track options, while a tap on the row calls downloadTrack;
		// each handler does nothing when no listener is set.
		viewHolder.downloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.showTrackOptions(track);
				}
			}
		});
		// An ongoing download shows the cancel icon, and a downloaded track shows the trash icon
		// except on the first tab. Otherwise a track whose source is "local" hides both buttons,
		// and any other track shows the download icon.
		if (track.downloading) {
			viewHolder.downloadButton.setImageResource(R.drawable.ic_cancel_grey600_36dp);
		} else if(track.downloaded && MainActivity2.tabHost.getCurrentTab() != 0){
			viewHolder.downloadButton.setImageResource(R.drawable.ic_trash);
		} else {
			if(track.source.equals("local")){
				viewHolder.downloadButton.setVisibility(View.INVISIBLE);
				viewHolder.addToPlaylistButton.setVisibility(View.INVISIBLE);
				viewHolder.durationView.setVisibility(View.VISIBLE);
			}else{
				viewHolder.downloadButton.setImageResource(R.drawable.ic_download);
			}
		}
		
		viewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.downloadTrack(track);
				}
			}
		});
		
		// Returns true only when a listener handled the long press, so without a listener the
		// press is not consumed.
		viewHolder.rootLayout.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				if (listener != null) {
					listener.showCreatePlaylistDialog(track);
					return true;
				}
				return false;
			}
		});
		viewHolder.addToPlaylistButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null){
					listener.showPlaylistPicker(track);
				}
			}
		});

		return convertView;
	}

	public interface TrackListener {
		void showTrackOptions(Track track);

		void downloadTrack(Track track);
		void showPlaylistPicker(Track track);
		void showCreatePlaylistDialog(Track track);
	}

	/**
	 * Assigned from outside and may stay null; each handler checks it before calling.
	 */
	public TrackListener listener;

	/**
	 * Digits are taken from the right in groups of three, and each group is prepended with a
	 * separator. For 1234567 the length is 7, giving 2 groups, ",567" then ",234,567", and the
	 * leftover prefix "1" completes "1,234,567". For 123456 there is no leftover, so no leading
	 * separator is added. Numbers of three digits or fewer are returned unchanged.
	 */
	private static String formatWithSeparator(long number, String separator) {
		String finalString = "";
		String stack = String.valueOf(number);
		if(stack.length() > 3) {
			try {
				int pieces = stack.length()/3;
				int original = stack.length();
				for(int x = 0; x < pieces; x++) {
					for(int y = 0; y < 3; y++) {
						finalString = stack.charAt(original-1-((x*3)+y)) + finalString;
					}
					if(x != pieces-1) {
						finalString = separator + finalString;
					} else if((original-(pieces*3)) > 0) {
						finalString = separator + finalString;
					}
				}
				finalString =  stack.substring(0, original - (pieces*3)) + finalString;
			} catch (Exception e) {
				e.printStackTrace();
				return String.valueOf(number);
			}
		} else {
			finalString = String.valueOf(number);
		}
		return finalString;
	}
	
	
	/**
	 * Holds the row's child views so each rebind skips findViewById; it is stored as the row
	 * view's tag.
	 */
	static final class TrackViewHolder {

		public ImageView trackImage;
		public TextView songView;
		public TextView usernameView;
		public TextView durationView;
		public TextView playCountView;
		public TextView timeView;
		public ImageButton downloadButton;
		public ImageButton addToPlaylistButton;
		public RelativeLayout rootLayout;
		public ImageView logoImage;
		public ImageView avatarImage;
	}
}
