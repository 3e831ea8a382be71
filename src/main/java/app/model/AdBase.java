package app.model;

import android.graphics.Bitmap;

/**
 * Content of one share, handed to {@link ShareHelper}. The subclass picks the platform
 * (ImageData Weibo, BannerData QQ, PosterData Qzone, ItemData WeChat, SplashData a plain
 * image file, VideoData a Poco post, TwitterData Twitter). url is the image path (or the text of
 * a text share), name the text, type the page title, thumbUrl the page link, text its
 * description.
 */
public class AdBase {
	public String url;
	public String name;
	public String type;
	public String thumbUrl;
	public String text;
	/** Thumbnail; made from the image when null. */
	public Bitmap image;
	/** Token and open id of the signed-in account (QQ/Weibo shares). */
	public String token;
	public String openId;
	/** Large images are recompressed before sending unless this is false. */
	public boolean compress = true;
}
