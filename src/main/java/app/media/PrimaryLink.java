package app.media;

/**
 * The animation set an AdCampaign keeps as its primaryLink.
 */
public abstract class PrimaryLink extends Link {
}
