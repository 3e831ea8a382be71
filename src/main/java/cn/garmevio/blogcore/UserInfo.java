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

	// Fields of the older blog clients (BaseBlog): platform, account id, names and avatars.
	public int m_blogType;
	public String m_id;
	public String m_name;
	public String m_nickname;
	public String m_headUrl;
	public String m_headUrl2;
	public String id;
	public String extra;
}
