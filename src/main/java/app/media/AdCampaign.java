/*
 * Holds the data for one ad campaign and keeps a static map from key to campaign, which register
 * and unregister fill and empty and findByKey reads. The constructor passes the label, key,
 * visibility, tag and active flag to the superclass and keeps the remaining values in fields here.
 * getCampaignId reads a campaign_id query parameter out of the key.
 */
package app.media;

import android.graphics.Bitmap;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * An ad campaign; campaigns are kept in a registry by key.
 */
public final class AdCampaign extends Advertisement {
	public Uploader owner;
	public String key;
	public String name;
	public String label;
	public String description;
	public Bitmap thumbnail;
	public Bitmap banner;
	public Bitmap largeImage;
	public Bitmap mediumImage;
	public Bitmap picture;
	public Bitmap pictureAlt;
	private Bitmap placeholder;
	public Link primaryLink;
	public Link secondaryLink;
	public String campaignName;
	private String subtitle;
	public int position = 0;
	public int width;
	public int height;
	public int priority;
	public String tag;
	private String startDate;
	private String endDate;
	public File file;
	public ArrayList<ArrayList> groups;
	public ArrayList<ArrayList> sections;
	
	/**
	 * Shared by all instances. A second campaign registered under the same key replaces the first,
	 * and findByKey returns null for a key that was never registered.
	 */
	private static Map<String, AdCampaign> registry = new HashMap<String, AdCampaign>();


	/**
	 * Register a campaign
	 * @param campaign campaign to register under its key
	 */
	public static void register(AdCampaign campaign) {
		registry.put(campaign.getKey(), campaign);
	}
	
	/**
	 * Find a campaign
	 * @param key campaign key
	 * @return the registered campaign, or null
	 */
	public static AdCampaign findByKey(String key) {
		return registry.get(key);
	}
	
	/**
	 * Remove AdCampaign from registry
	 * @param campaign
	 */
	public static void unregister(AdCampaign campaign) {
		if (campaign != null) {
			// A null campaign is skipped; otherwise whatever entry sits under its getKey() value
			// is removed, even if that entry holds a different campaign.
			registry.remove(campaign.getKey());
		}

	}

	/**
	 * Reads the campaign_id query parameter from the key and stores it;
	 * a key without query parameters yields "Testing Mode".
	 */
	public String getCampaignId() {
		String keyUrl = getKey();
		// Reset first, so a key whose query has parameters but no campaign_id, or one that fails
		// to parse, returns an empty string. With a query ending in ?campaign_id=42&src=app the
		// loop sets 42, and if the name repeats, the last value wins.
		campaignId = "";
		try {
			URI uri = new URI(keyUrl);
			List<NameValuePair> params = URLEncodedUtils.parse(uri, "UTF-8");
			if (params.size() > 0){
				for (NameValuePair param : params) {
					if (param.getName().equals("campaign_id"))
						campaignId = param.getValue();
				}
			}else{
				// Reached only when the key carries no query parameters at all.
				campaignId = "Testing Mode";
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		return campaignId;
	}

	/**
	 * Constructor
	 */
	public AdCampaign(String label, String key, boolean visible, 
			Uploader owner, String name, String campaignKey, 
			String campaignLabel, String description, 
			PrimaryLink primaryLink, SecondaryLink secondaryLink, 
			String tag, boolean active,
			String campaignName, String subtitle, int position,
			int width, int height, int priority, String tag_line,
			Bitmap normal_img, Bitmap small_img,
			String startDate, String endDate,
			File file,
			Bitmap billboard_img, Bitmap cover_img, ArrayList groups, ArrayList sections) {
		super(label, key, visible, tag, active);
		this.owner = owner;
		// The campaignKey argument lands in this key field, while the key argument goes to the
		// superclass.
		this.key = campaignKey;
		this.name = name;
		this.label = campaignLabel;
		this.description = description;
		// These images start null, so getImage returns null until they are assigned.
		this.thumbnail = null;
		this.banner = null;
		this.placeholder = null;
		this.primaryLink = primaryLink;
		this.secondaryLink = secondaryLink;
		this.campaignName = campaignName;
		this.subtitle = subtitle;
		this.position = position;
		this.width = width;
		this.height = height;
		this.largeImage = cover_img;
		this.mediumImage = billboard_img;
		this.priority = priority;
		this.tag = tag_line;
		this.picture = normal_img;
		this.pictureAlt = small_img;
		this.startDate = startDate;
		this.endDate = endDate;
		this.file = file;
		this.groups = groups;
		this.sections = sections;
	}

	/**
	 * Get correct image based on pos
	 * @param pos 2 for banner, 1 for thumbnail
	 */
	public Bitmap getImage(int pos) {
		// pos 2 picks the banner and pos 1 the thumbnail, each only when non-null. Any other pos,
		// or a missing image, falls back to placeholder.
		if (pos == 2 && banner != null) {
			return banner;
		}
		else if (pos == 1 && thumbnail != null) {
			return thumbnail;
		}
		else {
			return placeholder;
		}
	}

	@Override
	public String getLabel() {
		return label;
	}
}
