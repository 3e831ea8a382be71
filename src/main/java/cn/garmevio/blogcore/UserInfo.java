package cn.garmevio.blogcore;

public class UserInfo
{
	public UserInfo()
	{
	}

	public String uid;
	public String screenName;
	public String name;
	public String profileImageUrl;
	public String backgroundImagePath;
	/**
	 * Set from the sharing class, e.g. 1 for Weibo.
	 */
	public int shareType;
}
