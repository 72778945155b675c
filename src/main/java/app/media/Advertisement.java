package app.media;

/**
 * An ad with its label and key; the key is what campaigns are registered under.
 */
public class Advertisement {
    private final String label;
    private final String key;
    /** Filled by subclasses that read it from the key. */
    protected String campaignId;

    /**
     * visible, tag and active are accepted but not stored; only label and key are kept.
     */
    public Advertisement(String label, String key, boolean visible, String tag, boolean active) {
        this.label = label;
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }
}
