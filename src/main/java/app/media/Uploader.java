package app.media;

/**
 * The owner of an AdCampaign; it has no members.
 */
public class Uploader {
}
