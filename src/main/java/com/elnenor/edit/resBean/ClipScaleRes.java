package com.elnenor.edit.resBean;

/**
 * One crop ratio of the clip panel: the ratio (a RatioType value), its title string, its selected
 * and unselected icons and its text label.
 */
public class ClipScaleRes
{
	private final float m_ex;
	private final int m_title;
	private final int m_selRes;
	private final int m_unSelRes;
	private final String m_ratioTitle;

	public ClipScaleRes(float ratio, int title, int selRes, int unSelRes, String ratioTitle)
	{
		m_ex = ratio;
		m_title = title;
		m_selRes = selRes;
		m_unSelRes = unSelRes;
		m_ratioTitle = ratioTitle;
	}

	public float getM_ex()
	{
		return m_ex;
	}

	public int getTitle()
	{
		return m_title;
	}

	public int getSelRes()
	{
		return m_selRes;
	}

	public int getUnSelRes()
	{
		return m_unSelRes;
	}

	public String getRatioTitle()
	{
		return m_ratioTitle;
	}
}
