package com.elnenor.menu;

/**
 * One row of the left menu: its text, the key of its action, its thumb (a drawable id or a
 * picture path) and whether it shows the "new" tip.
 */
public class MenuItem
{
	private String text;
	private String key;
	private Object thumb;
	private boolean socialTip;

	public String getText()
	{
		return text;
	}

	public void setText(String text)
	{
		this.text = text;
	}

	public String getKey()
	{
		return key;
	}

	public void setKey(String key)
	{
		this.key = key;
	}

	public Object getThumb()
	{
		return thumb;
	}

	public void setThumb(Object thumb)
	{
		this.thumb = thumb;
	}

	public boolean isSocialTip()
	{
		return socialTip;
	}

	public void setSocialTip(boolean socialTip)
	{
		this.socialTip = socialTip;
	}
}
