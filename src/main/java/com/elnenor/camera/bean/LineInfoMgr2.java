/*
 * Builds and queries a static cache of teach-line themes and the line resources each theme holds.
 * RefreshData must run first: it fills the theme list, a flat list of every resource in theme
 * order, and a map of per-group resource lists keyed by a running group number as a string. The
 * other methods translate between a resource id, its flat position, its group number and its
 * theme.
 */
package com.elnenor.camera.bean;

import android.content.Context;

import com.elnenor.resource.ResType;
import com.elnenor.resource.ResourceUtils;
import com.elnenor.resource.TeachLineRes2;
import com.elnenor.resource.TeachLineResMgr2;
import com.elnenor.resource.ThemeRes2;
import com.elnenor.resource.ThemeResMgr2;

import java.util.ArrayList;
import java.util.HashMap;

public class LineInfoMgr2
{

	/**
	 * Flat index in mAllLineRess of the resource last found by getLineRes, or 0 after a miss.
	 */
	public static int mLineResPos = 0;
	public static ArrayList<ThemeRes2> mLineThemes = new ArrayList<ThemeRes2>();
	public static ArrayList<TeachLineRes2> mAllLineRess = new ArrayList<TeachLineRes2>();
	/**
	 * Keys "0", "1", ... go only to themes that produced resources, so key n matches mLineThemes
	 * position n only when no earlier theme was skipped.
	 */
	public static final HashMap<String, ArrayList<TeachLineRes2>> mLineResInTheme = new HashMap<String, ArrayList<TeachLineRes2>>();

	public static void RefreshData(Context context)
	{
		mLineThemes.clear();
		mAllLineRess.clear();
		mLineResInTheme.clear();
		mLineThemes = ThemeResMgr2.getInstance().getDBResArr(context, ResType.TEACH_LINE);
		if (mLineThemes != null && mLineThemes.size() > 0)
		{
			int index = 0;
			for (int i = 0; i < mLineThemes.size(); i++)
			{
				ThemeRes2 themeRes = mLineThemes.get(i);
				ArrayList<TeachLineRes2> linsArr = TeachLineResMgr2.getInstance()
						.GetResArrByIds(context, themeRes.m_teach_line_ids, false);
				if (linsArr != null && linsArr.size() > 0)
				{
					for (int j = 0; j < linsArr.size(); j++)
					{
						// Stamps each resource with its owning theme id, which getThemePos and
						// isSameTheme compare.
						linsArr.get(j).themeId = themeRes.m_id;
					}
					mLineResInTheme.put(Integer.toString(index), linsArr);
					index++;
					// Appending in group order lets getLineResPositionInALL turn a group number
					// into a flat offset.
					mAllLineRess.addAll(linsArr);
				}
			}
		}
	}

	public static TeachLineRes2 getLineRes(int resID)
	{

		// Reset before searching, so a miss leaves 0 here rather than a stale position.
		mLineResPos = 0;
		if (mAllLineRess != null && mAllLineRess.size() > 0)
		{
			for (int i = 0; i < mAllLineRess.size(); i++)
			{
				TeachLineRes2 lineRes = mAllLineRess.get(i);
				if (lineRes.m_id == resID)
				{
					mLineResPos = i;
					return lineRes;
				}
			}
		}
		return null;
	}

	public static ThemeRes2 getTeachLineTheme(int resID)
	{

		if (mLineThemes != null)
		{
			for (ThemeRes2 themeRes2 : mLineThemes)
			{
				if (themeRes2 != null && ResourceUtils.HasId(themeRes2.m_teach_line_ids, resID) > -1)
				{
					return themeRes2;
				}
			}
		}
		return null;
	}

	public static int getThemePos(TeachLineRes2 lineRes)
	{

		if (lineRes != null && mLineThemes != null && mLineThemes.size() != 0)
		{
			for (int i = 0; i < mLineThemes.size(); i++)
			{
				if (mLineThemes.get(i) != null)
				{
					if (mLineThemes.get(i).m_id == lineRes.themeId)
					{
						return i;
					}
				}
			}

		}

		// A miss, a null argument or an empty theme list all give 0, the same as a match at the
		// first theme.
		return 0;
	}

	public static int getPosInTheme(int themeId, int resId)
	{

		// themeId is a group number (map key), not a theme's m_id; a negative value passes this
		// check but finds no list and gives 0.
		if (themeId < mLineResInTheme.size())
		{
			ArrayList<TeachLineRes2> linsArr = mLineResInTheme.get(Integer.toString(themeId));
			if (linsArr != null && linsArr.size() > 0)
			{
				for (int i = 0; i < linsArr.size(); i++)
				{
					if (linsArr.get(i).m_id == resId)
						return i;
				}
			}

		}
		return 0;
	}

	public static int getLineResPositionInALL(int themeId)
	{

		int position = 0;
		// Sums the sizes of the groups before this one to get the flat offset of its first
		// resource; for example, group sizes 3, 5, 2 with themeId 2 give 8.
		if (themeId > 0 && themeId < mLineResInTheme.size())
		{
			for (int i = 0; i < themeId; i++)
			{
				ArrayList<TeachLineRes2> linsArr = mLineResInTheme.get(Integer.toString(i));
				position += linsArr == null ? 0 : linsArr.size();
			}
		}
		return position;
	}

	public static ThemeRes2 getThemeLineResPosition(int themeId)
	{

		if (themeId >= 0 && themeId < mLineThemes.size())
		{
			return mLineThemes.get(themeId);
		}
		return null;
	}

	public static boolean isSameTheme(int firstPosition, int setPostion)
	{

		if (mAllLineRess != null && firstPosition < mAllLineRess.size() && mAllLineRess.get(firstPosition) != null
				&& setPostion < mAllLineRess.size() && mAllLineRess.get(setPostion) != null
				&& (mAllLineRess.get(firstPosition).themeId == mAllLineRess.get(setPostion).themeId))
		{
			return true;
		}
		return false;
	}

	public static int getResSizeInTheme(int tmPostion)
	{

		if (tmPostion < mLineResInTheme.size())
		{
			return mLineResInTheme.get(Integer.toString(tmPostion)) == null ? 0 : mLineResInTheme
					.get(Integer.toString(tmPostion)).size();

		}
		return 0;
	}
}
