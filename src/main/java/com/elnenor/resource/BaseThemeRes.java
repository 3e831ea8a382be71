package com.elnenor.resource;

import com.elnenor.setting.AppUserMode;

import java.util.ArrayList;

/**
 * A theme of the old generation: a named, ordered group of resources of type T (filters,
 * light effects, music, teach lines) given by their ids, with its own cover, unlock and share
 * data. m_is_unlock is 1 while a locked theme still waits for its share/rating, 0 once unlocked.
 */
public class BaseThemeRes<T extends AbsBaseRes> extends AbsBaseRes {
    private static final long serialVersionUID = 1L;

    public String m_description;
    public String m_theme_type;
    public String m_search_key;
    public String m_resource_group;
    public int m_order;
    public int m_tag_color;
    public boolean m_has_tips;
    public boolean m_is_new_res = true;
    public int m_is_unlock;
    public int[] m_filter_ids;
    public int[] m_light_effect_ids;
    public int[] m_music_ids;
    public int[] m_teach_line_ids;

    public ArrayList<T> mResourceArr;
    private int mAppUserModeType = AppUserMode.female.id();

    public BaseThemeRes() {
        super(ResType.THEME.GetValue());
    }

    public BaseThemeRes(int type) {
        super(type);
    }

    public ArrayList<T> getRes() {
        return mResourceArr;
    }

    public void setRes(ArrayList<T> res) {
        mResourceArr = res;
    }

    public int GetResourceArrSize() {
        return mResourceArr == null ? 0 : mResourceArr.size();
    }

    /**
     * The theme's group as a number: 0 for the bundled/standing group, negative values for the
     * cloud groups (-1, -2); an empty or unreadable group counts as 0.
     */
    public int GetResourceGroupFlag() {
        if (m_resource_group == null || m_resource_group.trim().isEmpty()) {
            return 0;
        }
        try {
            return Integer.parseInt(m_resource_group.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public int getAppUserModeType() {
        return mAppUserModeType;
    }

    public void setAppUserModeType(int type) {
        mAppUserModeType = type;
    }

    public void setAppUserModeType(AppUserMode mode) {
        mAppUserModeType = mode.id();
    }

    @Override
    public String GetSaveParentPath() {
        return DownloadMgr.getInstance().THEME_PATH;
    }
}
