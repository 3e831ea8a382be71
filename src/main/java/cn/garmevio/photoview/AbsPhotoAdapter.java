/*
 * Keeps the items in one list and builds a fresh page per position on demand, recording each live
 * page and the item it was given so destroyItem can hand that same item back. Selection reaches
 * changeTo by two paths, the pager's onPageSelected and setPrimaryItem, and currentPosition turns
 * the second arrival into a no-op. On each change the old page's zoom is reset, then the listener
 * hears the leave before the arrival, each only through the interfaces it implements. Because
 * getItemPosition always answers POSITION_NONE, the notifyDataSetChanged in setItems makes the
 * pager destroy and rebuild every live page.
 */
package cn.garmevio.photoview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Pager adapter of the photo browsers: one AbsPhotoPage per item (createPage), the item handed
 * to the page with setData. The listener (one of the three kinds below) hears page changes,
 * scrolls and pages let go; every callback has an empty default.
 */
public abstract class AbsPhotoAdapter<T> extends PagerAdapter {
    /** Any of the listeners below. */
    public interface BaseListener<T> {
    }

    /** Selected and scrolled pages. */
    public interface OnPageChangeListener<T> extends BaseListener<T> {
        default void onPageSelected(T item, int position) {
        }

        /**
         * Called on every scroll frame with the item at the position the pager reports, which is
         * the left-most page shown; the offsets are not passed on.
         */
        default void onPageScrolled(T item, int position) {
        }
    }

    /** Changed-to, left and let-go pages. */
    public interface PageListener<T> extends BaseListener<T> {
        default void onPageChanged(T item, int position) {
        }

        /**
         * Called with the position that lost selection, before any arrival callback; skipped when
         * the old position is -1 or past the end of the list.
         */
        default void onPageUnselected(T item, int position) {
        }

        /**
         * The item is the one the page was given, else the list's item at that position, else
         * null.
         */
        default void onPageReleased(T item, int position) {
        }
    }

    /** Changed-to and recycled pages. */
    public interface PhotoListener<T> extends BaseListener<T> {
        default void onPageChanged(T item, int position) {
        }

        /**
         * Runs right after onPageReleased for the same page when the listener implements both
         * interfaces.
         */
        default void onPageRecycled(T item, int position) {
        }
    }

    protected final PhotosViewPager viewPager;
    protected final int pageWidth;
    protected final int pageHeight;
    /** Items by position; dataList and items are the same list. */
    protected final ArrayList<T> dataList = new ArrayList<>();
    protected final ArrayList<T> items = dataList;
    /** Live pages by position; pageMap and pages are the same map. */
    protected final HashMap<Integer, AbsPhotoPage> pageMap = new HashMap<>();
    protected final HashMap<Integer, AbsPhotoPage> pages = pageMap;
    /** The item each live page was given. */
    private final HashMap<AbsPhotoPage, T> pageItems = new HashMap<>();
    /** The listener; pageListener and photoListener always hold the same one. */
    protected BaseListener pageListener;
    protected BaseListener photoListener;
    /**
     * -1 means nothing is selected yet. setItems sets it back to -1, so after new data even
     * position 0 differs and is reported again.
     */
    private int currentPosition = -1;

    public AbsPhotoAdapter(PhotosViewPager pager, int pageWidth, int pageHeight) {
        this.viewPager = pager;
        this.pageWidth = pageWidth;
        this.pageHeight = pageHeight;
        // With a null pager there are no scroll callbacks, and only setPrimaryItem drives
        // changeTo.
        if (pager != null) {
            pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                @SuppressWarnings("unchecked")
                public void onPageScrolled(int position, float offset, int offsetPixels) {
                    // A position outside the list, for example while the list is empty, is dropped
                    // rather than read.
                    if (pageListener instanceof OnPageChangeListener && position >= 0 && position < dataList.size()) {
                        ((OnPageChangeListener) pageListener).onPageScrolled(dataList.get(position), position);
                    }
                }

                @Override
                public void onPageSelected(int position) {
                    changeTo(position);
                }
            });
        }
    }

    protected abstract AbsPhotoPage createPage(Context context);

    /** Turns one given item into the item kept (by default the item itself). */
    protected T convertData(Object data) {
        // Every element passed to setItems goes through this hook once, in list order.
        return toItem(data);
    }

    @SuppressWarnings("unchecked")
    protected T toItem(Object data) {
        // The cast is unchecked under erasure, so an element of the wrong type only fails later,
        // where it is used as T.
        return (T) data;
    }

    public void setPageListener(BaseListener listener) {
        // Both fields get the same object, so each of the four setters below behaves the same.
        this.pageListener = listener;
        this.photoListener = listener;
    }

    public void setOnPageChangeListener(BaseListener listener) {
        setPageListener(listener);
    }

    public void setPageSelectListener(BaseListener listener) {
        setPageListener(listener);
    }

    public void setPhotoListener(BaseListener listener) {
        setPageListener(listener);
    }

    public void setItems(List<?> list) {
        dataList.clear();
        if (list != null) {
            // A null list leaves the adapter empty and getCount 0.
            for (Object o : list) dataList.add(convertData(o));
        }
        currentPosition = -1;
        notifyDataSetChanged();
    }

    public void setDataList(List<?> list) {
        setItems(list);
    }

    public void setData(List<?> list) {
        setItems(list);
    }

    public T getItem(int position) {
        return position >= 0 && position < dataList.size() ? dataList.get(position) : null;
    }

    public AbsPhotoPage getPage(int position) {
        return pageMap.get(position);
    }

    @SuppressWarnings("unchecked")
    private void changeTo(int position) {
        // The pager can report the same position through onPageSelected and again through
        // setPrimaryItem; this return keeps callbacks to one per change.
        if (position == currentPosition) return;
        int old = currentPosition;
        currentPosition = position;
        AbsPhotoPage oldPage = pageMap.get(old);
        // On the first selection old is -1, so the lookup finds no page and nothing is reset.
        if (oldPage != null) oldPage.resetScale();
        if (old >= 0 && old < dataList.size() && pageListener instanceof PageListener) {
            ((PageListener) pageListener).onPageUnselected(dataList.get(old), old);
        }
        // currentPosition is already updated here, so an out-of-range position still counts as the
        // current one; only its arrival callbacks are skipped.
        if (position < 0 || position >= dataList.size()) return;
        T item = dataList.get(position);
        if (pageListener instanceof PageListener) ((PageListener) pageListener).onPageChanged(item, position);
        if (pageListener instanceof PhotoListener) ((PhotoListener) pageListener).onPageChanged(item, position);
        if (pageListener instanceof OnPageChangeListener) ((OnPageChangeListener) pageListener).onPageSelected(item, position);
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.setPrimaryItem(container, position, object);
        // The pager calls setPrimaryItem on its update passes, not only on a change, so changeTo
        // relies on its duplicate check.
        changeTo(position);
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page view itself, so the key object and the view are the
        // same.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        AbsPhotoPage page = createPage(container.getContext());
        container.addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // A later page put at the same position replaces this entry.
        pageMap.put(position, page);
        // The item is recorded before setData so destroyItem can release exactly this item even if
        // setItems has since replaced the list.
        pageItems.put(page, dataList.get(position));
        page.setData(dataList.get(position));
        return page;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        AbsPhotoPage page = (AbsPhotoPage) object;
        container.removeView(page);
        // Removes the entry only if it still maps to this page, so a newer page at the same
        // position stays.
        if (pageMap.get(position) == page) pageMap.remove(position);
        // Example: the list shrank to 2 items and position 3 is destroyed with no recorded item;
        // the fallback gives null, and the page and listener receive null.
        T item = pageItems.containsKey(page) ? pageItems.remove(page) : (position < dataList.size() ? dataList.get(position) : null);
        // The page lets go of its item before the listener hears of the release.
        page.releaseData(item);
        if (pageListener instanceof PageListener) ((PageListener) pageListener).onPageReleased(item, position);
        if (pageListener instanceof PhotoListener) ((PhotoListener) pageListener).onPageRecycled(item, position);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Answering POSITION_NONE for every page means no page survives a data change.
        return POSITION_NONE;
    }

    /** The browser closes: every live page is told and dropped. */
    public void recycle() {
        // Each live page gets onClose; the views are not removed from the container here, and
        // afterwards getPage returns null for every position.
        for (AbsPhotoPage page : pageMap.values()) {
            if (page != null) page.onClose();
        }
        pageMap.clear();
    }

    public void release() {
        recycle();
    }
}
