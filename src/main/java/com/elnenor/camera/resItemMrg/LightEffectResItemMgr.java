/*
 * Builds the light-effect picker list: an original entry with id 0, followed by one item per
 * LIGHT_EFFECT theme whose effects all resolve. GetLightEffectGroupResArr turns database themes
 * into groups. GetLightEffectItemRes then flattens each group into parallel id, thumbnail and
 * label arrays, with the group in slot 0 and its effects after it. Unlike the filter list there is
 * no head item and no camera filtering.
 */
package com.elnenor.camera.resItemMrg;

import android.content.Context;
import android.text.TextUtils;

import com.elnenor.camera.recyclerView.FilterAdapter;
import com.elnenor.resource.LightEffectGroupRes2;
import com.elnenor.resource.LightEffectRes2;
import com.elnenor.resource.LightEffectResMgr2;
import com.elnenor.resource.ResType;
import com.elnenor.resource.ThemeRes2;
import com.elnenor.resource.ThemeResMgr2;

import java.util.ArrayList;

public class LightEffectResItemMgr
{
	public static ArrayList<FilterAdapter.ItemInfo> GetLightEffectItemRes(Context res)
	{
		ArrayList<FilterAdapter.ItemInfo> list = new ArrayList<FilterAdapter.ItemInfo>();
		FilterAdapter.ItemInfo item;
		{
			//添加原图项
			item = new FilterAdapter.OriginalItemInfo();
			// The original entry sets only id, name, thumb, tjId and type and leaves every other
			// field at its default.
			LightEffectRes2 res0 = new LightEffectRes2();
			res0.m_id = 0;
			res0.m_name = ("原图");
			res0.m_thumb = null;
			res0.m_tjId = 0;
			res0.m_type = (1);
			item.m_ex = res0;
			list.add(item);
		}
		{
			ArrayList<LightEffectGroupRes2> arrGroup = GetLightEffectGroupResArr(res);
			int count = arrGroup.size();
			for(int i = 0; i < count; i++)
			{
				LightEffectGroupRes2 group = arrGroup.get(i);
				if(group != null)
				{
					// Same sizing as the filter list: n effects give n + 1 slots, with slot 0 for
					// the group.
					int childCount = group.m_group != null ? group.m_group.size() + 1 : 1;
					int[] groupIds = new int[childCount];
					Object[] imgs = new Object[childCount];
					String[] labels = new String[childCount];
					groupIds[0] = group.m_id;
					imgs[0] = group.m_thumb;
					labels[0] = group.m_name;
					{
						if(group.m_group != null)
						{
							LightEffectRes2 childRes;
							for(int j = 1; j < childCount; j ++)
							{
								childRes = group.m_group.get(j - 1);
								groupIds[j] = childRes.m_id;
								imgs[j] = childRes.m_thumb;
								labels[j] = childRes.m_name;
							}
						}
					}
					item = new FilterAdapter.ItemInfo();
					item.m_uri = group.m_id;
					item.setData(groupIds, imgs, labels, group, group.m_maskColor);
					// The check uses the source index. GetLightEffectGroupResArr adds only
					// non-null groups, so the last index is the last item added and only that item
					// has its divider cleared.
					if (i == arrGroup.size() - 1)
					{
						item.isDrawLine = false;
					}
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
		}
		return list;
	}
	//获取光效组列表
	public static ArrayList<LightEffectGroupRes2> GetLightEffectGroupResArr(Context context)
	{
		ArrayList<LightEffectGroupRes2> list = new ArrayList<LightEffectGroupRes2>();
		{
			ArrayList<ThemeRes2> arrTheme = ThemeResMgr2.getInstance().getDBResArr(context, ResType.LIGHT_EFFECT);
			{
				LightEffectGroupRes2 group = null;
				ThemeRes2 themeRes = null;
				int count = arrTheme.size();
				for(int i = 0; i < count; i++)
				{
					themeRes = arrTheme.get(i);
					// A theme becomes a group only if it lists effect ids and GetLightEffectArr
					// returns one result per id. Themes that fail either test are left out.
					if(themeRes.m_light_effect_ids != null && themeRes.m_light_effect_ids.length > 0)
					{
						ArrayList<LightEffectRes2> arrLightEffect = LightEffectResMgr2.getInstance().GetLightEffectArr(context, themeRes.m_light_effect_ids);
						if(arrLightEffect != null && arrLightEffect.size() == themeRes.m_light_effect_ids.length)
						{
							group = new LightEffectGroupRes2();
							group.m_id = themeRes.m_id;
							group.m_name = themeRes.m_name;
							if (themeRes.m_thumb != null && themeRes.m_thumb instanceof String && !TextUtils.isEmpty((String) themeRes.m_thumb) && ((String) themeRes.m_thumb).startsWith("lighteffect_data/"))
							{
								themeRes.m_thumb = ("file:///" + "android_asset" + "/" + (String) themeRes.m_thumb);
							}

							group.m_thumb = themeRes.m_thumb;
							group.m_maskColor = themeRes.m_tag_color;
							group.m_group = arrLightEffect;
							list.add(group);
						}
					}
				}
			}
		}
		return list;
	}
}
