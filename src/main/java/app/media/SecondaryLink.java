package app.media;

/**
 * The animation set an AdCampaign keeps as its secondaryLink.
 */
public abstract class SecondaryLink extends Link {
}
