/*
 * Builds the filter list that the camera's filter adapter shows. The list holds a fixed original
 * entry, download prompts for themes that have no filters, theme groups loaded from the database,
 * and an optional built-in glitch group. buildItemList reads themes from ThemeFilterResMgr while
 * holding ResourceInitializer.LOCK and turns them into FilterGroupRes2 objects through
 * buildFilterGroups. It wraps each group in an ItemInfo whose parallel id, logo and name arrays
 * hold the theme in slot 0 and its filters after it. findItemByResId and findFilterRes search a
 * list built this way, while getFilterById checks newly built glitch filters before it queries the
 * database.
 */
package com.elnenor.camera.filter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnenor.camera.helper.ResUrlHelper;
import com.elnenor.camera.recyclerView.FilterAdapter;
import com.elnenor.camera21.R;
import com.elnenor.gl.filter.data.specialeffects.glitch.iml.GlitchData;
import com.elnenor.resource.FilterGroupRes2;
import com.elnenor.resource.FilterRes2;
import com.elnenor.resource.ThemeFilterRes;
import com.elnenor.resource.ResourceInitializer;
import com.elnenor.resource.ThemeFilterResMgr;
import com.elnenor.setting.AppUserMode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public class FilterBuilder {

    /**
     * 组装滤镜组
     * @param ctx 上下文
     * @param db 数据库
     * @param themes 主题滤镜组
     * @return 每个滤镜组包含一个主题及所有滤镜列表
     */
    private static ArrayList<FilterGroupRes2> buildFilterGroups(Context ctx, SQLiteDatabase db
            , ArrayList<ThemeFilterRes> themes){

        // Returns an empty list rather than null when themes is null, so buildItemList can loop
        // over the result without a check.
        ArrayList<FilterGroupRes2> ret = new ArrayList<>();

        if (themes == null){
            return ret;
        }

        int count = themes.size();
        for (int i=0; i<count; ++i){
            ThemeFilterRes theme = themes.get(i);
            // Themes with no filter ids are skipped here; buildItemList has already removed those
            // flagged -1 and shown them as download prompts, but any other empty theme just
            // disappears.
            if(theme.m_filter_ids == null || theme.m_filter_ids.length <= 0){
                continue;
            }

            ArrayList<FilterRes2> filterGroups = ThemeFilterResMgr.getInstance().queryResByIds(ctx, db, theme.m_filter_ids);
            // The query must return exactly one filter per listed id. For example, a theme listing
            // 5 ids of which only 4 exist in the database gets a list of 4, and the whole theme is
            // dropped rather than shown in part.
            if (filterGroups == null || filterGroups.size() != theme.m_filter_ids.length){
                // 数据库中不存在完全同样的滤镜
                continue;
            }

            // 创建内容
            FilterGroupRes2 group = new FilterGroupRes2();
            group.m_id          = theme.m_id;
            group.m_name        = theme.m_name;
            group.has_tips      = theme.m_has_tips;
            group.m_tjId        = theme.m_tjId;
            group.m_thumb       = ResUrlHelper.getThumb(theme);
            group.m_maskColor   = theme.m_tag_color;
            // The group keeps the same list the query returned, and buildItemList may later clear
            // and refill it in camera mode.
            group.m_group       = filterGroups;
            ret.add(group);
        }

        return ret;
    }

    /**
     * Returns the first item, in list order, whose m_uris array contains id. Null items and items
     * with a null or empty uris array are skipped, and null is returned for a null list or when
     * nothing matches.
     */
    @Nullable
    public static FilterAdapter.ItemInfo findItemByResId(Context ctx, ArrayList<FilterAdapter.ItemInfo> list, int id) {
        if (list == null) {
            return null;
        }

        for (FilterAdapter.ItemInfo item : list) {
            if (item == null || item.m_uris == null || item.m_uris.length <= 0) {
                continue;
            }

            for (int uri : item.m_uris) {
                if (uri == id) {
                    return item;
                }
            }
        }

        return null;
    }

    /**
     * 组装滤镜列表
     * @param ctx 上下文
     * @param mode 用户模式
     * @param camera 是否只保留相机可用的滤镜
     * @param head 是否添加头部item
     * @param multiTag 是否添加特效艺术组
     * @return 所有滤镜对象的列表
     */
    public static ArrayList<FilterAdapter.ItemInfo> buildItemList(@NonNull Context ctx, @NonNull AppUserMode mode, boolean camera, boolean head, boolean multiTag) {
        // The whole build runs under ResourceInitializer.LOCK, so other code holding that lock
        // cannot change resources between the theme query and the group build.
        synchronized (ResourceInitializer.LOCK) {
            ArrayList<FilterAdapter.ItemInfo> ret = new ArrayList<>();
            if (head) {
                ret.add(new FilterAdapter.HeadItemInfo());
            }
            //添加原图
            FilterAdapter.ItemInfo originItem = new FilterAdapter.OriginalItemInfo();
            // The original item carries a FilterRes2 with id 0, which findFilterRes returns when
            // asked for id 0.
            originItem.m_ex = createOriginalFilter();
            ret.add(originItem);
            //开始查询滤镜主题包信息
            SQLiteDatabase db = ThemeFilterResMgr.getInstance().getDatabase();
            ArrayList<ThemeFilterRes> themes  = ThemeFilterResMgr.getInstance().getAllThemeRes(db, mode);
            if (themes != null){
                //遍历所有主题
                for (Iterator<ThemeFilterRes> iterator = themes.iterator(); iterator.hasNext(); ) {
                    ThemeFilterRes theme = iterator.next();
                    // Each theme flagged -1 that has no filter ids becomes one download-prompt
                    // item. Removing it through the iterator keeps it out of buildFilterGroups and
                    // avoids a ConcurrentModificationException from changing the list while
                    // looping.
                    if (theme != null && theme.GetResourceGroupFlag() == -1 && (theme.m_filter_ids == null || theme.m_filter_ids.length == 0)) {
                        iterator.remove();
                        FilterAdapter.RecommendItemInfo recommendItemInfo = new FilterAdapter.RecommendItemInfo();
                        recommendItemInfo.setResIds(new int[]{theme.m_id});
                        recommendItemInfo.setLogo(new Object[]{ResUrlHelper.getThumb(theme)}, new String[]{theme.m_name}, theme.m_tag_color);
                        recommendItemInfo.m_ex = theme;
                        recommendItemInfo.m_style = FilterAdapter.ItemInfo.Style.NEED_DOWNLOAD;
                        ret.add(recommendItemInfo);
                    }
                }
            }
            FilterAdapter.ItemInfo glitchItem = null;
            // The default glitch position is just after the head, original and recommend items,
            // which is right before the first theme group. For example, a head item plus two
            // recommend items gives 4.
            int position = ret.size();
            if (multiTag) {
                FilterGroupRes2 glitchArtGroup = createGlitchGroup(mode);
                // Slot 0 of each parallel array is the group header and slots 1 to n are its
                // filters, so the six glitch filters give arrays of length 7.
                int[] resIds = new int[1 + glitchArtGroup.m_group.size()];
                Object[] logos = new Object[1 + glitchArtGroup.m_group.size()];
                String[] names = new String[1 + glitchArtGroup.m_group.size()];
                boolean[] isClickable = new boolean[1 + glitchArtGroup.m_group.size()];
                resIds[0] = glitchArtGroup.m_id;
                logos[0] = glitchArtGroup.m_thumb;
                names[0] = glitchArtGroup.m_name;
                isClickable[0] = false;
                for (int index = 0; index < glitchArtGroup.m_group.size(); index++) {
                    FilterRes2 filterRes2 = glitchArtGroup.m_group.get(index);
                    // Only the cartoon filter, id 1000006, is marked true in the flags given to
                    // setNotAdjustAlpha; the header and the five glitch filters stay false.
                    isClickable[index + 1] = filterRes2.getId() == 1000006;
                    names[index + 1] = filterRes2.m_name;
                    resIds[index + 1] = filterRes2.m_id;
                    logos[index + 1] = filterRes2.m_thumb;
                }
                glitchItem = new FilterAdapter.ItemInfo();
                glitchItem.m_uri = glitchArtGroup.m_id;
                glitchItem.setNotAdjustAlpha(isClickable);
                // The glitch group's mask color is picked from the user mode instead of coming
                // from a theme tag color.
                glitchItem.setData(resIds, logos, names, glitchArtGroup, Color.parseColor(mode == AppUserMode.female ? "#ff39999a" : "#ff53d3ff"));
            }
            //装载滤镜主题包数据
            ArrayList<FilterGroupRes2> groups = buildFilterGroups(ctx, db, themes);
            FilterAdapter.ItemInfo lastGroupItem = null;
            for (int i=0, count=groups.size(); i<count; ++i){
                FilterGroupRes2 group = groups.get(i);
                if (group == null){
                    continue;
                }
                // 对于一个主题的所有滤镜
                int itemCount = 1;
                if (group.m_group != null){
                    itemCount += group.m_group.size();
                }
                ArrayList<FilterRes2> _group = new ArrayList<>();
                if (camera) { // 过滤
                    // Starts at 1 because slot 0 is the header, so each filter is read at j-1.
                    for (int j=1; j<itemCount; ++j) {
                        FilterRes2 res2 = group.m_group.get(j-1);
                        if (res2.m_camera) {
                            _group.add(res2);
                        }
                    }
                    // A theme with no camera-usable filter is left out entirely. Otherwise the
                    // count gets its header slot back; for example, 3 of 5 filters passing gives
                    // 4.
                    itemCount = _group.size();
                    if (itemCount == 0) {
                        continue;
                    }

                    itemCount++;
                    // Replaces the group's list in place, so findFilterRes on this item later
                    // finds only the camera-usable filters.
                    group.m_group.clear();
                    group.m_group.addAll(_group);
                }

                int[] resIds = new int[itemCount];
                Object[] logos = new Object[itemCount];
                String[] names = new String[itemCount];

                // 主题图
                resIds[0] = group.m_id;
                logos[0]  = group.m_thumb;
                names[0]  = group.m_name;

                // 滤镜图
                if (camera) {
                    for (int j=0; j<_group.size(); ++j){
                        FilterRes2 res2 = _group.get(j);
                        // Writes the theme's tips flag and theme id into each shared FilterRes2,
                        // so these filter objects now point back to their theme.
                        res2.m_has_tips = group.has_tips;
                        res2.setThemeId(group.m_id);
                        resIds[j+1] =  res2.m_id;
                        logos[j+1]  = res2.m_thumb;
                        names[j+1]  = res2.m_name;
                    }
                } else {
                    if (group.m_group != null) {
                        for (int j=1; j<itemCount; ++j){
                            FilterRes2 res2 = group.m_group.get(j-1);
                            res2.m_has_tips = group.has_tips;
                            res2.setThemeId(group.m_id);
                            resIds[j] =  res2.m_id;
                            logos[j]  = res2.m_thumb;
                            names[j]  = res2.m_name;
                        }
                    }
                }

                // Both sides are lowercased with the English locale before comparing, which leaves
                // these two names unchanged.
                if (multiTag && !TextUtils.isEmpty(group.m_name) && (group.m_name.toLowerCase(Locale.ENGLISH).equals("潮咖玩酷") || group.m_name.toLowerCase(Locale.ENGLISH).equals("黑白时尚"))) {
                    // Sets the glitch insertion index to this group's index in ret, so the glitch
                    // item lands just before that group. If both names match, the later one wins.
                    position = ret.size();
                }
                FilterAdapter.ItemInfo itemInfo = new FilterAdapter.ItemInfo();
                itemInfo.m_uri = group.m_id;
                itemInfo.setData(resIds, logos, names, group, group.m_maskColor);
                // The divider is cleared on the last theme item actually added, after the loop.
                lastGroupItem = itemInfo;
                // Groups of type 4 are shown as needing a download, and every other type as
                // normal.
                if (group.m_type != 4) {
                    itemInfo.m_style = FilterAdapter.ItemInfo.Style.NORMAL;
                } else {
                    itemInfo.m_style = FilterAdapter.ItemInfo.Style.NEED_DOWNLOAD;
                }

                ret.add(itemInfo);
            }
            // When no theme group is added, no item has its line flag changed.
            if (lastGroupItem != null) {
                lastGroupItem.isDrawLine = false;
            }
            // The glitch item goes in only after all groups are added, so the index recorded
            // earlier still counts the items in front of the chosen group. For example, head plus
            // original plus no recommends gives index 2, placing the glitch item before the first
            // theme.
            if (position > 0 && glitchItem != null) {
                ret.add(position, glitchItem);
            }
            //添加一个下载更多
            ret.add(new FilterAdapter.DownloadItemInfo());
            return ret;
        }
    }

    /**
     * 查找滤镜
     * @param ctx 上下文
     * @param items 滤镜项列表
     * @param id 滤镜id
     * @return 查找到的滤镜
     */
    @Nullable
    public static FilterRes2 findFilterRes(Context ctx, ArrayList<FilterAdapter.ItemInfo> items, int id) {
        // Returns null for a null list, or when no item matches.
        if (items == null) {
            return null;
        }

        for (FilterAdapter.ItemInfo item : items) {
            if (item == null) {
                continue;
            }

            // Id 0 is matched only through the original item's FilterRes2. For any other item, or
            // any other id, the loop falls to the group search below.
            if (id == 0 && item instanceof FilterAdapter.OriginalItemInfo) {
                if (item.m_ex instanceof FilterRes2) {
                    return (FilterRes2) item.m_ex;
                }
            } else {
                // Only items whose m_ex is a FilterGroupRes2 are searched, so head, download and
                // recommend items are passed over; the glitch item qualifies because it carries
                // its group.
                if (!(item.m_ex instanceof FilterGroupRes2)) {
                    continue;
                }
                FilterGroupRes2 ex = (FilterGroupRes2) item.m_ex;
                if (ex.m_group == null) {
                    continue;
                }

                // Returns the first filter with a matching id, in list order and then group order.
                for (FilterRes2 filterRes : ex.m_group) {
                    if (filterRes == null) {
                        continue;
                    }

                    if (filterRes.m_id == id) {
                        return filterRes;
                    }
                }
            }

        }

        return null;
    }
    /**
     * Ids 1000001 to 1000006 are first looked up among newly built glitch filters, with thumbnails
     * chosen by comparing the mode's id to the female mode's id. Any other id goes to the database
     * through queryResById, and so does an id in that range that is not found.
     */
    public static FilterRes2 getFilterById(Context ctx, @NonNull AppUserMode mode, int id){
        if (id >= 1000001 && id <= 1000006) {
            ArrayList<FilterRes2> glitchFilters = createGlitchFilters(mode.id() == AppUserMode.female.id());
            for (FilterRes2 filterRes2 : glitchFilters) {
                if (filterRes2 != null && filterRes2.m_id == id) {
                    return filterRes2;
                }
            }
        }
        // Each call asks the manager for the database again instead of keeping one.
        SQLiteDatabase db = ThemeFilterResMgr.getInstance().getDatabase();
        return ThemeFilterResMgr.getInstance().queryResById(ctx, db, id);
    }

    // 创建原图滤镜
    public static FilterRes2 createOriginalFilter() {
        FilterRes2 original = new FilterRes2();

        // Id 0 is the value findFilterRes and the original item rely on.
        original.m_id = 0;
        original.m_name = "原图";
        original.m_thumb = null;
        original.m_tjId = 0;

        original.m_type = 1;
        original.m_camera = true;
        original.setAlpha(30);
        original.m_vignette = false;
        original.m_skipFace = false;

        // Gives the original filter one FilterData holding the color mask drawable and the params
        // pair {1, 100}, the same pair each data-backed glitch filter uses.
        original.m_datas = new FilterRes2.FilterData[1];
        original.m_datas[0] = new FilterRes2.FilterData();
        original.m_datas[0].m_img = R.drawable.ic_filter_original_color_mask_2;
        original.m_datas[0].m_isSkipFace = false;
        original.m_datas[0].m_params = new int[2];
        original.m_datas[0].m_params[0] = 1;
        original.m_datas[0].m_params[1] = 100;
        return original;
    }

    /**
     * Builds six new filters in a fixed order: the cartoon filter 1000006 first, then 1000001 to
     * 1000005. Each sets theme id 1000000, which matches createGlitchGroup's group id, and
     * isFemale picks the female or male thumbnail.
     */
    @NonNull
    private static ArrayList<FilterRes2> createGlitchFilters(boolean isFemale) {
        ArrayList<FilterRes2> res2s = new ArrayList<>();
        FilterRes2 cartoon = new FilterRes2();
        // Unlike the other five, the cartoon filter sets filter type 2 and has no GlitchData or
        // m_datas.
        cartoon.m_id = 1000006;
        cartoon.m_name = "漫画";
        cartoon.m_thumb = isFemale ? R.drawable.__fil__cartoon : R.drawable.__fil__cartoon_male;
        cartoon.m_type = 1;
        cartoon.m_tjId = 1352722985;
        cartoon.setThemeId(1000000);
        cartoon.setFilterType(2);
        cartoon.setAlpha(100);
        cartoon.m_vignette = false;
        cartoon.m_skipFace = false;
        cartoon.m_camera = true;
        res2s.add(cartoon);
        FilterRes2 res = new FilterRes2();
        res.m_id = 1000001;
        res.m_name = "动感";
        res.setThemeId(1000000);
        // Each of the remaining filters gets its own GlitchData with a glitch type and an
        // animation timestamp, except 1000005, which sets only a type.
        GlitchData glitchData1 = new GlitchData();
        glitchData1.setGlitchType(1);
        glitchData1.setAnimTimeStamp(2190);
        res.mSpecialEffectData = glitchData1;
        res.m_thumb = isFemale ? R.drawable.__fil__donggan : R.drawable.__fil__donggan_male;
        res.m_tjId = 1352721373;
        res.m_type = 1;
        res.m_camera = true;
        res.setAlpha(100);
        res.m_vignette = false;
        res.m_skipFace = false;
        res.m_datas = new FilterRes2.FilterData[1];
        res.m_datas[0] = new FilterRes2.FilterData();
        res.m_datas[0].m_img = R.drawable.__fil__cold3;
        res.m_datas[0].m_isSkipFace = false;
        res.m_datas[0].m_params = new int[2];
        res.m_datas[0].m_params[0] = 1;
        res.m_datas[0].m_params[1] = 100;
        res2s.add(res);

        // The variable is reused, but the previous object is already added, so every list entry is
        // a separate FilterRes2.
        res = new FilterRes2();
        res.m_id = 1000002;
        res.m_name = "VHS晃动";
        res.setThemeId(1000000);
        GlitchData glitchData2 = new GlitchData();
        glitchData2.setGlitchType(3);
        glitchData2.setAnimTimeStamp(4680);
        res.mSpecialEffectData = glitchData2;
        res.m_thumb = isFemale ? R.drawable.__fil__vhs : R.drawable.__fil__vhs_male;
        res.m_tjId = 1352721374;
        res.m_type = 1;
        res.m_camera = true;
        res.setAlpha(100);
        res.m_vignette = false;
        res.m_skipFace = false;
        res.m_datas = new FilterRes2.FilterData[1];
        res.m_datas[0] = new FilterRes2.FilterData();
        res.m_datas[0].m_img = R.drawable.__fil__fresh5;
        res.m_datas[0].m_isSkipFace = false;
        res.m_datas[0].m_params = new int[2];
        res.m_datas[0].m_params[0] = 1;
        res.m_datas[0].m_params[1] = 100;
        res2s.add(res);

        res = new FilterRes2();
        res.m_id = 1000003;
        res.m_name = "线性故障";
        res.setThemeId(1000000);
        GlitchData glitchData3 = new GlitchData();
        glitchData3.setGlitchType(4);
        glitchData3.setAnimTimeStamp(94);
        res.mSpecialEffectData = glitchData3;
        res.m_thumb = isFemale ? R.drawable.__fil__xianxingguzhang : R.drawable.__fil__xianxingguzhang_male;
        res.m_tjId = 1352721375;
        res.m_type = 1;
        res.m_camera = true;
        res.setAlpha(100);
        res.m_vignette = false;
        res.m_skipFace = false;
        res.m_datas = new FilterRes2.FilterData[1];
        res.m_datas[0] = new FilterRes2.FilterData();
        res.m_datas[0].m_img = R.drawable.__fil__film1;
        res.m_datas[0].m_isSkipFace = false;
        res.m_datas[0].m_params = new int[2];
        res.m_datas[0].m_params[0] = 1;
        res.m_datas[0].m_params[1] = 100;
        res2s.add(res);

        res = new FilterRes2();
        res.m_id = 1000004;
        res.m_name = "录像带";
        res.setThemeId(1000000);
        GlitchData glitchData4 = new GlitchData();
        glitchData4.setGlitchType(5);
        glitchData4.setAnimTimeStamp(5160);
        res.mSpecialEffectData = glitchData4;
        res.m_thumb = isFemale ? R.drawable.__fil__luxiangdai : R.drawable.__fil__luxiangdai_male;
        res.m_tjId = 1352721376;
        res.m_type = 1;
        res.m_camera = true;
        res.setAlpha(100);
        res.m_vignette = false;
        res.m_skipFace = false;
        res.m_datas = new FilterRes2.FilterData[1];
        res.m_datas[0] = new FilterRes2.FilterData();
        res.m_datas[0].m_img = R.drawable.__fil__old_school2;
        res.m_datas[0].m_isSkipFace = false;
        res.m_datas[0].m_params = new int[2];
        res.m_datas[0].m_params[0] = 1;
        res.m_datas[0].m_params[1] = 100;
        res2s.add(res);

        res = new FilterRes2();
        res.m_id = 1000005;
        res.m_name = "四面镜";
        res.setThemeId(1000000);
        // No animation timestamp is set here, so GlitchData keeps whatever its default is.
        GlitchData glitchData5 = new GlitchData();
        glitchData5.setGlitchType(6);
        res.mSpecialEffectData = glitchData5;
        res.m_thumb = isFemale ? R.drawable.__fil__simianjing : R.drawable.__fil__simianjing_male;
        res.m_tjId = 1352721377;
        res.m_type = 1;
        res.m_camera = true;
        res.setAlpha(100);
        res.m_vignette = false;
        res.m_skipFace = false;
        res.m_datas = new FilterRes2.FilterData[1];
        res.m_datas[0] = new FilterRes2.FilterData();
        res.m_datas[0].m_img = R.drawable.__fil__juicy4;
        res.m_datas[0].m_isSkipFace = false;
        res.m_datas[0].m_params = new int[2];
        res.m_datas[0].m_params[0] = 1;
        res.m_datas[0].m_params[1] = 100;
        res2s.add(res);

        return res2s;
    }

    /**
     * Female mode gets the Chinese group name and female thumbnails, and every other mode gets
     * "Glitch Art" with male thumbnails. The group id 1000000 equals the theme id set on each
     * glitch filter.
     */
    private static FilterGroupRes2 createGlitchGroup(@NonNull AppUserMode mode) {
        boolean isFemale = mode == AppUserMode.female;
        FilterGroupRes2 glitchArtGroup = new FilterGroupRes2();
        glitchArtGroup.m_id = 1000000;
        glitchArtGroup.m_tjId = 1354921378;
        glitchArtGroup.m_name = (isFemale ? "特效艺术" : "Glitch Art");
        glitchArtGroup.m_thumb = isFemale ? R.drawable.__fil__light_effect_thumb : R.drawable.__fil__light_effect_thumb_male;
        glitchArtGroup.m_group = createGlitchFilters(isFemale);
        return glitchArtGroup;
    }
}
