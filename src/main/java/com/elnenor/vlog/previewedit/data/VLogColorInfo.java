/*
 * Colour filter data that adds a filter type, optional special-effect data and a one-shot
 * force-update flag. convertColorInfo builds it from a FilterRes2, and copy makes a new instance
 * that shares the filter array and effect data.
 */
package com.elnenor.vlog.previewedit.data;

import androidx.annotation.Nullable;

import com.elnenor.gl.filter.data.filter.IFilterData;
import com.elnenor.gl.filter.data.specialeffects.ISpecialEffectData;
import com.elnenor.gl.filter.data.specialeffects.ISpecialEffectRes;
import com.elnenor.resource.FilterRes2;
import com.elnenor.videotemplatelibs.gles.filter.color.ColorFilterDataImpl;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * VLog 滤镜信息
 */
public class VLogColorInfo extends ColorFilterDataImpl implements ISpecialEffectRes {
    private static final long serialVersionUID = 8854412530586692650L;
    private int filterType;
    @Nullable
    private ISpecialEffectData specialEffectData;
    /**
     * setForceUpdate raises the flag; compareForceUpdate clears it atomically, so after one raise
     * exactly one caller sees true.
     */
    private final AtomicBoolean mForceUpdate = new AtomicBoolean(false);

    public VLogColorInfo() {
        super();
    }

    public void setForceUpdate() {

        mForceUpdate.set(true);
    }

    public boolean compareForceUpdate() {
        return mForceUpdate.compareAndSet(true, false);
    }

    public static VLogColorInfo convertColorInfo(FilterRes2 res) {

        // A null resource gives null.
        if (res == null)
            return null;

        final VLogColorInfo info = new VLogColorInfo();
        // The numeric id is stored as text, so id 12 becomes "12".
        info.setId(res.getId() + "");
        info.setDefaultAlpha(res.getDefAlpha());
        info.setAlpha(res.getAlpha());
        final IFilterData[] filterData = res.getFilterData();
        if (filterData != null && filterData.length > 0) {
            // The array has the same length as the source; a null source entry leaves a null at
            // the same index.
            final FilterDataImpl[] vlogFilterData = new ColorFilterDataImpl.FilterDataImpl[filterData.length];
            for (int i = 0; i < filterData.length; i++) {
                final IFilterData data = filterData[i];
                if (data != null) {
                    final FilterDataImpl impl = new FilterDataImpl();
                    impl.setImg(data.getRes());
                    impl.setParams(data.getParams());
                    impl.setSkipFace(data.isSkipFace());
                    vlogFilterData[i] = impl;
                }
            }

            info.setFilterData(vlogFilterData);
        }

        info.setFilterType(res.getFilterType());

        info.setSpecialEffectData(res.getSpecialEffectData());
        return info;
    }

    public int getIdInt() {

        // A missing or non-numeric id is printed and gives 0; "12" gives 12.
        int id = 0;
        try {
            id = Integer.parseInt(getId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    public VLogColorInfo copy() {
        // A new instance starts with the force-update flag cleared.
        VLogColorInfo info = new VLogColorInfo();
        info.setId(this.getId());
        info.setAlpha(this.getAlpha());
        info.setDefaultAlpha(this.getDefaultAlpha());
        info.setFilterType(this.getFilterType());
        // The same array is shared, not copied; the cast holds for instances from
        // convertColorInfo, whose array was created as FilterDataImpl[].
        info.setFilterData((ColorFilterDataImpl.FilterDataImpl[]) this.getFilterData());
        info.setSpecialEffectData(this.getSpecialEffectData());
        return info;
    }

    public int getFilterType() {
        return filterType;
    }

    public void setFilterType(int filterType) {
        this.filterType = filterType;
    }

    @Override
    @Nullable
    public ISpecialEffectData getSpecialEffectData() {
        return specialEffectData;
    }

    public void setSpecialEffectData(@Nullable ISpecialEffectData specialEffectData) {
        this.specialEffectData = specialEffectData;
    }
}
