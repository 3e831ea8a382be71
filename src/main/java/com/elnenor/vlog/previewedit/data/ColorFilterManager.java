/*
 * Supplies colour-filter data to the renderer through ColorFilterProvider. Filter resources are
 * registered with addFilterRes. getColorFilter turns them into VLogColorInfo objects when first
 * asked and caches them by id. Per-index alpha values live in a separate map, so an alpha set
 * before its info object exists still overrides that info's alpha on each lookup. setCurrentColor
 * also makes its id the index that getFilterIndex reports.
 */
package com.elnenor.vlog.previewedit.data;

import android.content.Context;
import android.util.SparseArray;
import android.util.SparseIntArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnenor.resource.FilterRes2;
import com.elnenor.videotemplatelibs.gles.filter.color.BaseColorFilter;
import com.elnenor.videotemplatelibs.gles.filter.color.ColorFilterProvider;
import com.elnenor.vlog.previewedit.filter.ColorFilterChain;

public class ColorFilterManager implements ColorFilterProvider
{

    /**
     * Per-index alpha overrides; getColorFilter reads this map with -1 meaning no record, so a
     * stored -1 has the same effect as none.
     */
    private volatile SparseIntArray alphaMap = new SparseIntArray();
    private volatile SparseArray<FilterRes2> filterResMap = new SparseArray<>();
    private volatile SparseArray<VLogColorInfo> colorInfoMap = new SparseArray<>();
    private VLogColorInfo currentColor;
    private Context context;
    private int defaultId;

    public ColorFilterManager(Context context)
    {
        this.context = context;
    }

    @Override
    public int getFilterIndex(int groupIndex)
    {
        // groupIndex is ignored: every group gets the id last given to setCurrentColor or
        // setDefaultId, or 0 before either is called.
        return defaultId;
    }

    @Override
    public BaseColorFilter getFilterEffect(int effectIndex)
    {
        return new ColorFilterChain(context);
    }

    @Override
    public VLogColorInfo getColorFilter(int effectIndex)
    {
        VLogColorInfo colorInfo = null;
        if (colorInfoMap != null) {
            //已缓存的滤镜信息
            colorInfo = colorInfoMap.get(effectIndex);
        }
        // Lookup order is the cache, then conversion of the registered FilterRes2, then a default
        // entry with id "0" and alpha 100.
        if (colorInfo == null) {
            //从滤镜资源转换
            if (filterResMap != null) {
                FilterRes2 filterRes = filterResMap.get(effectIndex);
                colorInfo = VLogColorInfo.convertColorInfo(filterRes);
            }
            if (colorInfo == null) {
                //默认无滤镜
                colorInfo = new VLogColorInfo();
                colorInfo.setId("0");
                colorInfo.setAlpha(100);
            }
            // Stored under the info's own id, not under effectIndex.
            colorInfoMap.put(colorInfo.getIdInt(), colorInfo);
        }
        //查询是否有透明度记录，如果有则更新
        int alpha = alphaMap.get(effectIndex, -1);
        if (alpha != -1) {
            colorInfo.setAlpha(alpha);
        }
        return colorInfo;
    }

    @Nullable
    public VLogColorInfo getCurrentColorInfo()
    {
        return currentColor;
    }

    @Nullable
    public FilterRes2 getFilterRes(int effectIndex)
    {
        return filterResMap.get(effectIndex);
    }

    public void clear()
    {
        filterResMap.clear();
        colorInfoMap.clear();
        alphaMap.clear();
        currentColor = null;
        context = null;
    }

    /**
     * 设置透明度
     */
    @Nullable
    public VLogColorInfo setAlpha(int effectIndex, int alpha)
    {
        alphaMap.put(effectIndex, alpha);
        // Returns null when nothing is cached under this index yet; the alpha is still kept in
        // alphaMap for later lookups.
        VLogColorInfo color = colorInfoMap.get(effectIndex, null);
        if (color != null && color.getIdInt() == effectIndex) {
            //同步更新对应滤镜效果的透明度
            color.setAlpha(alpha);
            color.setForceUpdate(); //这里强制更新
        }
        return color;
    }

    public void setCurrentColor(@NonNull VLogColorInfo vLogColorInfo)
    {
        defaultId = vLogColorInfo.getIdInt();
        currentColor = vLogColorInfo;
        colorInfoMap.put(vLogColorInfo.getIdInt(), vLogColorInfo);
    }

    public void setDefaultId(int id)
    {
        defaultId = id;
    }

    public void addFilterRes(FilterRes2 filterRes2, int alpha)
    {
        if (filterRes2 != null) {
            int outId = filterRes2.getId();
            filterResMap.put(outId, filterRes2);
            setAlpha(outId, alpha);
        }
    }
}
