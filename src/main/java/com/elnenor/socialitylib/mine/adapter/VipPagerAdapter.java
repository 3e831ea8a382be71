/*
 * Pages through a fixed set of ImageViews in what looks to ViewPager like an endless list, mapping
 * every page position onto an image by modulo. Because a small set can place one view on two live
 * pages, instantiateItem and destroyItem keep a per-view page count and remove a view only when no
 * live page still uses it.
 */
package com.elnenor.socialitylib.mine.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VipPagerAdapter extends PagerAdapter {
    private List<ImageView> images;
    // How many live pages show each image view; with few images two pages share one view.
    private Map<View, Integer> pageCounts = new HashMap<>();

    public VipPagerAdapter(List<ImageView> images) {
        this.images = images;

    }

    @Override
    public int getCount() {
        // Reports the largest int as the page count so paging in practice never reaches an end.
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The view stays while another live page still shows it.
        int count = pageCounts.get(object) - 1;
        pageCounts.put((View) object, count);
        if (count <= 0) {
            container.removeView((View) object);
        }
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // images must not be empty, or this modulo throws; with 3 images, position 7 maps to image
        // 1.
        position %= images.size();
        ImageView imageView = images.get(position);
        // A view can have only one parent, so it is detached from wherever it sits before being
        // added to this container.
        if (imageView.getParent() != null) {
            ((ViewGroup) imageView.getParent()).removeView(imageView);
        }
        Integer count = pageCounts.get(imageView);
        pageCounts.put(imageView, count == null ? 1 : count + 1);
        container.addView(imageView);
        return imageView;
    }

}
