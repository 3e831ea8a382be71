/*
 * Plain holder of string settings with public fields and no logic. Every field starts as an empty
 * string, not null, so a reader can call string methods on a field it never set. Nothing here
 * checks or links fields, so filling one leaves all the others unchanged.
 */
package app.model;

/**
 * Keys and hosts of the share platforms; {@link ShareHelper#applyConfig} copies every field into
 * cn.garmevio.blogcore.BlogConstants. The app ships no key: unset fields stay empty.
 */
public class ShareConfig {
	public String appKey = "";
	public String callbackUrl = "";
	public String redirectUrl = "";
	public String shareUrl = "";
	/**
	 * weiboAppKey and sinaAppKey are separate fields, as are weChatAppId and weixinAppId, so
	 * setting one of a pair does not fill the other.
	 */
	public String weiboAppKey = "";
	public String qqAppId = "";
	public String qqAppKey = "";
	public String twitterKey = "";
	public String weChatAppId = "";
	public String tencentSecret = "";
	public String weiboSecret = "";
	public String weChatSecret = "";
	public String weiboFollowUid = "";
	public String posterHost = "";
	public String uploadHost = "";
	public String renrenKey = "";
	public String pocoKey = "";
	public String pocoSecret = "";
	public String pocoHost = "";
	public String fileHost = "";
	public String imageTag = "";
	public String imageBucket = "";
	public String linkTitleMode = "";
	public String bannerTag = "";
	public String bannerMode = "";
	public String twitterSecret = "";
	public String twitterCallback = "";
	public String renrenSecret = "";
	public String renrenAppId = "";
	public String extraA = "";
	public String extraB = "";
	public String extraC = "";
	public String site = "";
	public String tencentAppId = "";
	public String tencentAppSecret = "";
	public String sinaAppKey = "";
	public String sinaAppSecret = "";
	public String weixinAppId = "";
	public String weixinAppSecret = "";
}
