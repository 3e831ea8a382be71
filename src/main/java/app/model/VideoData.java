package app.model;

/** A post to the Poco blog: account (linkText user id, linkUrl password) and place. */
public class VideoData extends AdBase {
	public String linkText;
	public String linkUrl;
	public String shareTitle;
	public String shareDesc;
}
