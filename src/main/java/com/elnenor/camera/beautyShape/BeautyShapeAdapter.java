/*
 * ViewPager adapter that builds one full-size page per tab of a StylePagerInfo and also feeds an
 * indicator with icons, titles and colours. The tab type picks a shape, style or makeup frame
 * pager. Each page gets the shared callback, its own frame-pager tag, and a data map holding its
 * position and an item fetched through callback.queryData under a key for that page type.
 * setDataSource must supply data before any page can be built. After release, getCount gives 0.
 */
package com.elnenor.camera.beautyShape;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.ColorUtils;
import androidx.viewpager.widget.PagerAdapter;

import com.elnenor.camera.beautyShape.recycler.makeup.MakeupFramePager;
import com.elnenor.camera.beautyShape.recycler.shapeframe.ShapeFramePager;
import com.elnenor.camera.widget.viewpagerIndicator.IndicatorAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class BeautyShapeAdapter extends PagerAdapter implements IndicatorAdapter {
    private Context context;
    private ShapeCallback callback;
    private StylePagerInfo dataSource;
    private ArrayList<StylePagerInfo.TabItem> pageInfos;

    public BeautyShapeAdapter(Context context, ShapeCallback callback){
        this.context = context;
        this.callback = callback;
    }

    private void addPager(ViewGroup container, BaseFramePager v) {
        // Each page fills the pager.
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(v);
    }

    @DrawableRes
    @Override
    public int getIconRes(int position) {
        // Returns -1 when no tab list is set; position must be within getCount.
        return pageInfos == null ? -1 : pageInfos.get(position).iconRes;
    }

    @Override
    public int[] getIndicatorColors(int position) {
        // With no data or tab 0, the indicator uses translucent white (alpha 102 of 255, about
        // 40%) and solid white; any other tab uses the same pair in black.
        if (dataSource == null || dataSource.getTab() == 0) {
            return new int[]{ColorUtils.setAlphaComponent(Color.WHITE, 102), Color.WHITE};
        } else {
            return new int[]{ColorUtils.setAlphaComponent(Color.BLACK, 102), Color.BLACK};
        }
    }

    /**
     * Afterwards getCount is 0 and instantiateItem returns null; pages already built keep the
     * references they were given.
     */
    public void release() {
        this.context = null;
        this.callback = null;
        this.pageInfos = null;
        this.dataSource = null;
    }

    @Override
    public int getCount() {
        return pageInfos != null ? pageInfos.size() : 0;
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // A frame pager is released before it leaves the container; other objects are only
        // removed.
        if (object instanceof BaseFramePager) {
            ((BaseFramePager) object).release();
        }
        container.removeView((View) object);
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return pageInfos == null ? "" : pageInfos.get(position).title;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Each page view is also its own key object, so identity comparison is enough.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Without data no page is built and null comes back, despite the @NonNull return.
        if (pageInfos == null || dataSource == null) return null;
        // Type 1 builds the shape page, 2 the style page and 4 the makeup page; any other value
        // adds nothing to the container and returns null.
        int type = pageInfos.get(position).type;
        HashMap<String, Object> pageData;
        switch (type) {
            case 1://跳转轮廓界面
                ShapeFramePager sfp = new ShapeFramePager(context, dataSource);
                // The page's own frame-pager tag becomes its view tag and is also passed to
                // queryData to say which page is asking.
                sfp.setTag(sfp.getFramePagerTAG());
                sfp.setCallback(callback);
                addPager(container, sfp);
                pageData = new HashMap<>();
                // Without a callback the map holds only the position.
                if (callback != null) {
                    pageData.put("bundle_key_data_shape_item",
                            callback.queryData(position,
                                    sfp.getFramePagerTAG(),
                                    "bundle_key_data_shape_item",
                                    false));
                }
                pageData.put("bundle_key_position", position);
                sfp.setData(pageData);
                return sfp;
            case 2://跳转风格界面
                StyleFramePager stfp = new StyleFramePager(context, dataSource);
                stfp.setTag(stfp.getFramePagerTAG());
                stfp.setCallback(callback);
                addPager(container, stfp);
                pageData = new HashMap<>();
                if (callback != null) {
                    pageData.put("bundle_key_data_style_item",
                            callback.queryData(position,
                                    stfp.getFramePagerTAG(),
                                    "bundle_key_data_style_item",
                                    false));
                }
                pageData.put("bundle_key_position", position);
                stfp.setData(pageData);
                return stfp;
            case 4://跳转美妆界面
                MakeupFramePager mfp = new MakeupFramePager(context, dataSource);
                mfp.setTag(mfp.getFramePagerTAG());
                mfp.setCallback(callback);
                addPager(container, mfp);
                pageData = new HashMap<>();
                if (callback != null) {
                    pageData.put("bundle_key_data_makeup_item",
                            callback.queryData(position,
                                    mfp.getFramePagerTAG(),
                                    "bundle_key_data_makeup_item",
                                    false));
                }
                pageData.put("bundle_key_position", position);
                mfp.setData(pageData);
                return mfp;
        }
        return null;
    }

    /**
     * Passing null clears dataSource but keeps the previous tab list, so getCount is unchanged
     * while instantiateItem returns null. The pager is not notified here.
     */
    public void setDataSource(StylePagerInfo dataSource) {
        this.dataSource = dataSource;
        if (dataSource != null) {
            this.pageInfos = dataSource.getTabItems();
        }
    }

}
