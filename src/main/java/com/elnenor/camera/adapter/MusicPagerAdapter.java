/*
 * Supplies ViewPager pages, one per theme in themes, each a vertical RecyclerView listing the
 * music that musicMap holds under the page index as a string key. Every page gets its own
 * MusicRecyclerViewAdapter with the music callback current at creation. setPrimaryItem records the
 * page being shown in currentView.
 */
package com.elnenor.camera.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.elnenor.camera.MusicActionCallback;
import com.elnenor.resource.MusicRes2;
import com.elnenor.resource.ThemeMusicRes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public class MusicPagerAdapter extends PagerAdapter {
    private Context context;
    private LinkedList<View> views=null;
    private ArrayList<ThemeMusicRes> themes;
    private HashMap<String,ArrayList<MusicRes2>> musicMap;
    private RecyclerView currentView;
    private MusicActionCallback musicCallback;

    public MusicPagerAdapter(Context context, ArrayList<ThemeMusicRes> themes, HashMap<String,ArrayList<MusicRes2>> musicMap) {
        this.context=context;
        this.themes=themes;
        this.musicMap=musicMap;
    }

    @Override
    public int getCount() {
        return themes!=null?themes.size():0;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return super.getItemPosition(object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page view itself, so identity is the match.
        return view==object;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return null;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object!=null){
            container.removeView((View) object);
            // Also drops any views still animating out of the container, so the removed page stops
            // being drawn.
            container.clearDisappearingChildren();
        }
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        if (object instanceof RecyclerView){
            currentView= (RecyclerView) object;
        }
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        RecyclerView recyclerView=new RecyclerView(context);
        recyclerView.setTag(position);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL,false));
        RecyclerView.ItemAnimator defaultItemAnimator=recyclerView.getItemAnimator();
        // Change animations run with zero duration, so item updates appear at once.
        defaultItemAnimator.setChangeDuration(0);
        MusicRecyclerViewAdapter adapter=new MusicRecyclerViewAdapter(context,getMusicList(position));
        // The callback is read here, so setMusicCallback must come before pages are built; pages
        // already built keep the earlier one.
        adapter.setActionListener(musicCallback);
        recyclerView.setAdapter(adapter);
        container.addView(recyclerView);
        return recyclerView;
    }

    private ArrayList<MusicRes2> getMusicList(int position){
        if (musicMap!=null){
            // The index is checked against the map size, so only positions 0 to size-1 are looked
            // up, e.g. position 2 reads key "2"; any other position or a missing key yields null.
            if (position>=0&&position<musicMap.size()){
                return musicMap.get(String.valueOf(position));
            }
        }
        return null;
    }

    public void setMusicCallback(MusicActionCallback musicCallback) {
        this.musicCallback = musicCallback;
    }
}
