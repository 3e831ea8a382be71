/*
 * Searches a ViewPager's attached child views by their String tag. For RecyclerView pages backed
 * by an InnerListAdapter with a LinearLayoutManager, it also searches the on-screen rows for a
 * music id. Only attached children are scanned, so a page the pager has not created is never seen.
 * The page tagged tagString is listed first when adapters are collected and is skipped when rows
 * are notified.
 */
package com.elnenor.vlog.previewedit.utils;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.elnenor.beautymusiclibs.adpter.InnerListAdapter;
import com.elnenor.beautymusiclibs.bean.MusicAdapter;

import java.util.ArrayList;

public class ViewPagerUtils {

    /**
     * Returns the index, among attached children, of the first view whose String tag equals
     * tagString, or -1 when none matches or the pager is null.
     */
    public static int findPageIndex(ViewPager viewPager, String tagString) {
        if (viewPager != null) {
            for (int i=0;i<viewPager.getChildCount();i++) {
                View view = viewPager.getChildAt(i);
                String tag = getTagString(view);
                if (tag != null && tag.equals(tagString)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * 寻找包含MusicId的页面的适配器集合
     */
    public static ArrayList<InnerListAdapter> findAdaptersByMusicId(ViewPager viewPager, String tagString, long musicId) {
        // Returns null for a null pager, and otherwise a list that is empty when no visible row
        // matches. A page is added as soon as one of its visible rows has the id, and the page
        // tagged tagString goes to the front, so index 0 is its adapter whenever it shows the
        // song.
        ArrayList<InnerListAdapter> list = null;
        if (viewPager != null) {
            list = new ArrayList<>();
            for (int i=0;i<viewPager.getChildCount();i++) {
                View view = viewPager.getChildAt(i);
                String tag = getTagString(view);
                if (view instanceof RecyclerView) {
                    RecyclerView recyclerView = (RecyclerView) view;
                    InnerListAdapter adapterV2 = recyclerView.getAdapter() instanceof InnerListAdapter ? (InnerListAdapter) recyclerView.getAdapter() : null;
                    LinearLayoutManager layoutManager = recyclerView.getLayoutManager() instanceof LinearLayoutManager ? (LinearLayoutManager) recyclerView.getLayoutManager() : null;
                    if (adapterV2 != null && layoutManager != null) {
                        // Only rows from the first to the last visible position are checked, so a
                        // page that holds the song only in an off-screen row is not returned.
                        int firstPos = layoutManager.findFirstVisibleItemPosition();
                        int lastPos = layoutManager.findLastVisibleItemPosition();
                        for (int pos=firstPos;pos<=lastPos;pos++) {
                            MusicAdapter musicAdapter = adapterV2.getAdapterAt(pos);
                            if (musicAdapter != null && musicAdapter.getId() == musicId) {
                                if (tag != null && tag.equals(tagString)) {
                                    list.add(0, adapterV2);
                                } else {
                                    list.add(adapterV2);
                                }
                                //只要包含这首歌即可 操作子item时
                                break;
                            }
                        }
                    }

                }
            }
        }
        return list;
    }

    /**
     * Rebinds the first visible matching row on every page except the one tagged tagString. Rows
     * off screen are left as they are.
     */
    public static void notifyMusicItemChanged(ViewPager viewPager, String tagString, long musicId) {
        if (viewPager != null) {
            for (int i=0;i<viewPager.getChildCount();i++) {
                View view = viewPager.getChildAt(i);
                String tag = getTagString(view);
                if ((tag == null || !tag.equals(tagString)) && view instanceof RecyclerView) {
                    RecyclerView recyclerView = (RecyclerView) view;
                    InnerListAdapter adapterV2 = recyclerView.getAdapter() instanceof InnerListAdapter ? (InnerListAdapter) recyclerView.getAdapter() : null;
                    LinearLayoutManager layoutManager = recyclerView.getLayoutManager() instanceof LinearLayoutManager ? (LinearLayoutManager) recyclerView.getLayoutManager() : null;
                    if (adapterV2 != null && layoutManager != null) {
                        int firstPos = layoutManager.findFirstVisibleItemPosition();
                        int lastPos = layoutManager.findLastVisibleItemPosition();
                        for (int pos=firstPos;pos<=lastPos;pos++) {
                            MusicAdapter musicAdapter = adapterV2.getAdapterAt(pos);
                            if (musicAdapter != null && musicAdapter.getId() == musicId) {
                                adapterV2.notifyItemChanged(pos);
                                //只要包含这首歌即可 操作子item时
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Gives the tag only when it is a String, so untagged views and views with other tag types
     * never match.
     */
    private static String getTagString(View view) {
        String tagStr = null;
        if (view != null) {
            if (view.getTag() != null) {
                if (view.getTag() instanceof String) {
                    tagStr = (String) view.getTag();
                }
            }
        }
        return tagStr;
    }

}
