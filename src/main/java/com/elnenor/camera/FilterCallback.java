package com.elnenor.camera;

import com.elnenor.resource.FilterRes2;

/**
 * 滤镜相关回调。
 */
public interface FilterCallback {

    void setSoundEnabled(boolean enabled);

    void setFilterIndex(int i);

    void onFilterReset();

    void onFilterApply();

    void onItemSelected(int position);

    void setFilterVisible(boolean b);


    /**
     * Applies the given FilterRes2. needRecord is a flag passed along with it.
     */
    void applyFilter(FilterRes2 m, boolean needRecord);

    /** The random (shake) button picks a filter. */
    void onRandomClick();

    /** The "more filters" item opens the filter shop. */
    void onSpecialItemClick();
}
