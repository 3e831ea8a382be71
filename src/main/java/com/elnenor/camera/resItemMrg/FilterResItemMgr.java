/*
 * Builds the item list for the filter picker: an optional head placeholder, an "original" entry,
 * then one item per filter theme from the local database. It also finds filters again inside such
 * a built list. getFilterGroupResArr turns FILTER themes into groups, and GetFilterRes flattens
 * each group into parallel id, thumbnail and label arrays whose slot 0 holds the group itself.
 * Camera mode keeps only camera-capable filters and rewrites each group's own list in place, so
 * later lookups through GetFilterResById see only the reduced list. Id 0 stands for the original
 * entry in both lookup methods.
 */
package com.elnenor.camera.resItemMrg;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.elnenor.camera.recyclerView.FilterAdapter;
import com.elnenor.camera21.R;
import com.elnenor.resource.FilterGroupRes2;
import com.elnenor.resource.FilterRes2;
import com.elnenor.resource.FilterResMgr2;
import com.elnenor.resource.ResType;
import com.elnenor.resource.ThemeRes2;
import com.elnenor.resource.ThemeResMgr2;

import java.util.ArrayList;

public class FilterResItemMgr
{
	public static ArrayList<FilterAdapter.ItemInfo> GetFilterRes(Context res, boolean isCamera, boolean hasHead)
	{
		ArrayList<FilterAdapter.ItemInfo> list = new ArrayList<FilterAdapter.ItemInfo>();
		FilterAdapter.ItemInfo item;
		//添加头部项占位
		if (hasHead)
		{
			item = new FilterAdapter.HeadItemInfo();
			list.add(item);
		}
		{
			//添加原图项
			item = new FilterAdapter.OriginalItemInfo();
			FilterRes2 res0 = GetOriginalFilterRes();
			item.m_ex = res0;
			list.add(item);
		}
		{
			ArrayList<FilterGroupRes2> arrGroup = getFilterGroupResArr(res);
			FilterAdapter.ItemInfo lastGroupItem = null;
			int count = arrGroup.size();
			for(int i = 0; i < count; i++)
			{
				FilterGroupRes2 group = arrGroup.get(i);
				if(group != null)
				{
					// Slot 0 of each array holds the group, so a group with 3 filters needs 4
					// slots, and a null child list leaves only the group slot.
					int childCount = group.m_group != null ? group.m_group.size() + 1 : 1;
					ArrayList<FilterRes2> arrTmp = new ArrayList<>();
					if(isCamera)
					{
						FilterRes2 tmpRes;
						for(int j = 1; j < childCount; j ++)
						{
							tmpRes = group.m_group.get(j - 1);
							if(tmpRes.m_camera)
							{
								arrTmp.add(tmpRes);
							}
						}
						// In camera mode a group with no camera-capable filter is dropped
						// entirely. Otherwise its own child list is replaced by the filtered one,
						// which also changes the group object later stored in item.m_ex. Example:
						// 5 filters with 2 marked m_camera give childCount 3.
						if(arrTmp != null && arrTmp.size() > 0)
						{
							childCount = arrTmp.size() + 1;
							group.m_group.clear();
							group.m_group.addAll(arrTmp);
						}
						else
						{
							continue;
						}
					}
					int[] groupIds = new int[childCount];
					Object[] imgs = new Object[childCount];
					String[] labels = new String[childCount];
					groupIds[0] = group.m_id;
					imgs[0] = group.m_thumb;
					labels[0] = group.m_name;
					{
						if(isCamera)
						{
							// j starts at 0 and is incremented before use, so the kept filters
							// land in slots 1..n after the group header in slot 0.
							int j = 0;
							for (FilterRes2 res2 : arrTmp)
							{
								j ++;
								groupIds[j] = res2.m_id;
								imgs[j] = res2.m_thumb;
								labels[j] = res2.m_name;
							}
						}
						else
						{
							if (group.m_group != null)
							{
								FilterRes2 childRes;
								for (int j = 1; j < childCount; j++)
								{
									childRes = group.m_group.get(j - 1);
									groupIds[j] = childRes.m_id;
									imgs[j] = childRes.m_thumb;
									labels[j] = childRes.m_name;
								}
							}
						}
					}
					// m_uri takes the theme id, and the group itself becomes the item's extra
					// data, which both lookup methods later scan.
					item = new FilterAdapter.ItemInfo();
					item.m_uri = group.m_id;
					item.setData(groupIds, imgs, labels, group, group.m_maskColor);
					// The divider is cleared on the last group item actually added, after the loop.
					lastGroupItem = item;
					//设置风格
					if (group.m_type != 4)
					{
						item.m_style = FilterAdapter.ItemInfo.Style.NORMAL;
					}
					else
					{
						item.m_style = FilterAdapter.ItemInfo.Style.NEED_DOWNLOAD;
					}
					list.add(item);
				}
			}
			if (lastGroupItem != null)
			{
				lastGroupItem.isDrawLine = false;
			}
		}
		return list;
	}
	//获取滤镜组列表
	private static ArrayList<FilterGroupRes2> getFilterGroupResArr(Context context)
	{
		ArrayList<FilterGroupRes2> list = new ArrayList<FilterGroupRes2>();
		{
			ArrayList<ThemeRes2> arrTheme = ThemeResMgr2.getInstance().getDBResArr(context, ResType.FILTER);
			{
				FilterGroupRes2 group = null;
				ThemeRes2 themeRes = null;
				int count = arrTheme.size();
				for(int i = 0; i < count; i++)
				{
					themeRes = arrTheme.get(i);
					// A theme becomes a group only if it lists at least one filter id and
					// GetFilterArr returns exactly as many filters as ids were asked for. Any
					// other theme is skipped.
					if(themeRes.m_filter_ids != null && themeRes.m_filter_ids.length > 0)
					{
						ArrayList<FilterRes2> arrFilter = FilterResMgr2.getInstance().GetFilterArr(context, themeRes.m_filter_ids);
						if(arrFilter != null && arrFilter.size() == themeRes.m_filter_ids.length)
						{
							group = new FilterGroupRes2();
							group.m_id = themeRes.m_id;
							group.m_name = themeRes.m_name;
							if (themeRes.m_thumb != null && themeRes.m_thumb instanceof String && !TextUtils.isEmpty((String) themeRes.m_thumb) && ((String) themeRes.m_thumb).startsWith("filter_data/"))
							{
								themeRes.m_thumb = ("file:///" + "android_asset" + "/" + (String) themeRes.m_thumb);
							}

							group.m_thumb = themeRes.m_thumb;
							group.m_maskColor = themeRes.m_tag_color;

							group.m_group = arrFilter;
							list.add(group);
						}
					}
				}
			}
		}
		return list;
	}
	public static FilterRes2 GetOriginalFilterRes()
	{
		// A new object is created on every call. Id 0 is the value both lookup methods treat as
		// the original entry, and the object is marked usable in camera mode.
		FilterRes2 res = new FilterRes2();
		res.m_id = 0;
		res.m_name = ("原图");
		res.m_thumb = null;
		res.m_tjId = 0;
		res.m_type = (1);
		res.m_camera = true;
		res.setAlpha(100);
		res.m_vignette = false;
		res.m_skipFace = false;
		res.m_datas = new FilterRes2.FilterData[1];
		res.m_datas[0] = new FilterRes2.FilterData();
		res.m_datas[0].m_img = R.drawable.ic_filter_original_color_mask;
		res.m_datas[0].m_isSkipFace = false;
		res.m_datas[0].m_params = new int[2];
		res.m_datas[0].m_params[0] = 1;
		res.m_datas[0].m_params[1] = 100;
		return res;
	}
	// 通过ResId获取对应的ThemeId, 找不到则返回0
	// (多个分组包含该ResId时取最后一个)
	public static int GetFilterThemeIdByResId(Context res, ArrayList<FilterAdapter.ItemInfo> m_filterArr, int resId)
	{
		int themeId = 0;
		// A null list gives 0, the same result as no match.
		if (m_filterArr == null) return 0;

		for (FilterAdapter.ItemInfo info : m_filterArr)
		{
			if (info != null)
			{
				// For id 0 the original entry ends the search at once with the current themeId.
				// That value is still 0 when the original item comes before the groups, as
				// GetFilterRes builds it. A non-original item with resId 0 still goes on to the
				// group search.
				if (resId == 0 && info instanceof FilterAdapter.OriginalItemInfo)
				{
					if (info.m_ex != null && info.m_ex instanceof FilterRes2)
					{
						return themeId;
					}
				}
				else if (info.m_ex != null && info.m_ex instanceof FilterGroupRes2 && ((FilterGroupRes2) info.m_ex).m_group != null)
				{
					for (FilterRes2 res2 : ((FilterGroupRes2) info.m_ex).m_group)
					{
						if (res2 != null && res2.m_id == resId)
						{
							themeId = ((FilterGroupRes2) info.m_ex).m_id;
							break;
						}
					}
				}
			}
		}
		return themeId;
	}
	@Nullable
	public static FilterRes2 GetFilterResById(Context res, ArrayList<FilterAdapter.ItemInfo> m_filterArr, int filterId)
	{
		// Returns the first match in list order. Id 0 resolves to the original entry's FilterRes2,
		// and a null list or no match gives null.
		if (m_filterArr == null) return null;
		for (FilterAdapter.ItemInfo info : m_filterArr)
		{
			if (info != null)
			{
				if (filterId == 0 && info instanceof FilterAdapter.OriginalItemInfo)
				{
					if (info.m_ex != null && info.m_ex instanceof FilterRes2)
					{
						return ((FilterRes2) info.m_ex);
					}
				}
				else if (info.m_ex != null && info.m_ex instanceof FilterGroupRes2 && ((FilterGroupRes2) info.m_ex).m_group != null)
				{
					for (FilterRes2 res2 : ((FilterGroupRes2) info.m_ex).m_group)
					{
						if (res2 != null && res2.m_id == filterId)
						{
							return res2;
						}
					}
				}
			}
		}
		return null;
	}
}
