/*
 * Location picker that drills down a tree of LocationProvider.LocationNode through up to three
 * stacked RecyclerViews, one per level. currentLevel indexes both pageViews and pageDataMap.
 * Tapping an item to open it builds the child list, stores it at currentLevel + 1 and slides
 * forward. Choosing an item sends its id to the site under "key_location". Back, the back icon and
 * slide-close all climb one level, and only leave through the site at level 0. The stored location
 * id is passed to every adapter as the current selection and marks matching items as expanded.
 */
package com.elnenor.setting.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.tianutils.ShareData;

import com.elnenor.account.SlideClosePage;
import com.elnenor.account.adapter.ChooseLocationAdapter;
import com.elnenor.account.util.AccountUtils;
import com.elnenor.certify.R;
import com.elnenor.setting.CustomView.LocationProvider;
import com.elnenor.setting.NoticeSettings;
import com.elnenor.setting.site.SettingLocationPageSite;
import com.elnenor.utils.AnimationClickListener;
import com.elnenor.utils.DimenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingLocationPage extends SlideClosePage {

    private Context context;
    private SettingLocationPageSite locationSite;
    private LinearLayout rootLayout;
    protected LocationProvider.LocationNode[] locations;    //当前地区的省市区列表数组
    private List<RecyclerView> pageViews = new ArrayList<>();       //省、市、区可能会存在三级，最多三个recyclerview
    //用来存储省、市、区的数组
    private HashMap<Integer, List<ChooseLocationAdapter.LocationItem>> pageDataMap = new HashMap<>();
    private int currentLevel = 0;   //当前adapter所在层级
    private int maxLevel = 3;
    /**
     * Stays 0 when no location is stored. Otherwise it holds the stored id until a new choice
     * replaces it.
     */
    private long selectedLocationId;         //已选择或已定位到的位置
    private FrameLayout contentContainer;

    public SettingLocationPage(Context context, BaseSite site) {
        super(context, site);
        // Locations must be loaded before initData, which builds level 0 from them.
        locations = LocationProvider.getLocations(context);
        this.context = context;
        locationSite = (SettingLocationPageSite) site;
        // Order matters: initViews creates the three RecyclerViews that initData fetches with
        // pageViews.get(0).
        initViews();
        initData();
    }


    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        rootLayout = new LinearLayout(getContext());
        // The black background stays until loadBackground, run from onEnter, finds a bitmap to
        // replace it.
        rootLayout.setBackgroundResource(R.color.black);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams rootLayoutLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        addView(rootLayout, rootLayoutLp);

        RelativeLayout relativeLayout = new RelativeLayout(getContext());
        // The title bar is 132 units high, converted by DimenUtils.toPx. On notch devices it is
        // pushed down by the status bar height.
        LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DimenUtils.toPx(132));
        int marginTop = ShareData.m_HasNotch ? ShareData.GetStatusBarHeight2((Activity) getContext()) : 0;
        titleLp.topMargin = marginTop;
        rootLayout.addView(relativeLayout, titleLp);

        ImageView imageView = new ImageView(getContext());
        imageView.setId(R.id.iv_back);
        imageView.setImageResource(com.elnenor.camera21.R.drawable.ic_back);
        imageView.setOnTouchListener(new AnimationClickListener() {
            @Override
            public void onAnimationClick(View v) {
                handleBack();
            }
        });
        RelativeLayout.LayoutParams ivLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        ivLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        ivLp.addRule(RelativeLayout.CENTER_VERTICAL);
        relativeLayout.addView(imageView, ivLp);

        contentContainer = new FrameLayout(getContext());
        // All three level views sit in the same FrameLayout and start GONE. Only the level being
        // shown is made visible.
        createPageViews(contentContainer);
        LinearLayout.LayoutParams recyclerViewLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT
                , LinearLayout.LayoutParams.MATCH_PARENT);
        rootLayout.addView(contentContainer, recyclerViewLp);
    }

    private void loadBackground() {
        Bitmap bitmap = AccountUtils.getBackgroundBitmap(context);
        if (bitmap != null) {
            rootLayout.setBackground(new BitmapDrawable(bitmap));
        }
    }

    private void initData() {
        String location = NoticeSettings.getInstance(context).getLocation();
        if (!TextUtils.isEmpty(location) && location.length() > 0) {
            // The stored string must be a decimal number, because Long.parseLong throws
            // NumberFormatException otherwise.
            selectedLocationId = Long.parseLong(location);
        }
        List<ChooseLocationAdapter.LocationItem> locationItems = buildLocationItems(locations);
        // Level 0 goes into pageDataMap like deeper levels. goToNextLevel reads the map, and the
        // callback writes deeper levels into it.
        pageDataMap.put(currentLevel, locationItems);
        ChooseLocationAdapter adapter = new ChooseLocationAdapter(locationItems);
        adapter.setListener(adapterListener);
        adapter.setSelectedId(selectedLocationId);
        RecyclerView recyclerView = pageViews.get(currentLevel);
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.setAdapter(adapter);
    }

    private void clearViews() {
        contentContainer.removeAllViews();
        // The level views are removed from contentContainer before the page removes its own
        // children.
        removeAllViews();
    }

    @Override
    public void onPageClose() {
        super.onPageClose();
        clearViews();
        // Clearing the background drops the page's reference to the bitmap drawable set in
        // loadBackground.
        rootLayout.setBackground(null);
    }

    /**
     * 动画展示
     *
     * @param target 动画的目标
     * @param isShow true:展示 false:隐藏
     */
    protected void animateLeftSlide(View target, boolean isShow) {
        if (target == null)
            return;
        // Used when stepping back. Positions are fractions of the view's own width. The incoming
        // view moves from -1 to 0, entering from the left. The outgoing view moves from 0 to +1,
        // leaving to the right. Visibility changes at once and the 350 ms animation plays over it.
        target.clearAnimation();
        float startX;
        float endX;
        if (isShow) {
            startX = -1.0f;
            endX = 0;
            target.setVisibility(View.VISIBLE);
        } else {
            startX = 0;
            endX = 1.0f;
            target.setVisibility(View.GONE);
        }
        AnimationSet animationSet = new AnimationSet(true);
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, startX, Animation.RELATIVE_TO_SELF, endX,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        translateAnimation.setDuration(350);
        animationSet.addAnimation(translateAnimation);
        target.startAnimation(animationSet);
    }

    /**
     * 动画展示
     *
     * @param target 动画的目标
     * @param isShow true:展示 false:隐藏
     */
    protected void animateRightSlide(View target, boolean isShow) {
        // Used when stepping forward, as the mirror of animateLeftSlide. On a 1080 px wide view
        // the incoming list starts offset by 1080 px to the right and moves to 0. The outgoing
        // list moves from 0 to -1080 px.
        if (target == null)
            return;
        AnimationSet animationSet;
        TranslateAnimation translateAnimation;
        float startX;
        float endX;
        if (isShow) {
            startX = 1.0f;//向左移动一页
            endX = 0;//移动后的位置
            target.setVisibility(View.VISIBLE);
        } else {
            startX = 0;
            endX = -1.0f;
            target.setVisibility(View.GONE);
        }
        animationSet = new AnimationSet(true);
        translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, startX, Animation.RELATIVE_TO_SELF, endX,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        translateAnimation.setDuration(350);
        animationSet.addAnimation(translateAnimation);
        target.startAnimation(animationSet);
    }

    public void goToNextLevel() {
        // Levels run from 0 to 2. Calling this at level 2 makes pageViews.get(3) throw
        // IndexOutOfBoundsException. The next level's data must already be in pageDataMap, which
        // the adapter callback does first.
        RecyclerView oldAdapterView = pageViews.get(currentLevel);
        currentLevel++;
        RecyclerView newAdapterView = pageViews.get(currentLevel);
        // A fresh adapter is built on every descent, so it picks up the current
        // selectedLocationId.
        ChooseLocationAdapter adapter = new ChooseLocationAdapter(pageDataMap.get(currentLevel));
        adapter.setListener(adapterListener);
        adapter.setSelectedId(selectedLocationId);
        newAdapterView.setAdapter(adapter);
        animateRightSlide(oldAdapterView, false);
        animateRightSlide(newAdapterView, true);
    }

    public void goToPreviousLevel() {
        // Only the views swap. The lower level keeps its adapter, and the higher level's list
        // stays in pageDataMap until the next descent overwrites it.
        RecyclerView oldAdapterView = pageViews.get(currentLevel);
        currentLevel--;
        RecyclerView newAdapterView = pageViews.get(currentLevel);
        animateLeftSlide(oldAdapterView, false);
        animateLeftSlide(newAdapterView, true);
    }

    private boolean isRootLevel() {
        return currentLevel == 0;
    }

    private List<ChooseLocationAdapter.LocationItem> buildLocationItems(LocationProvider.LocationNode[] locationNodes) {
        List<ChooseLocationAdapter.LocationItem> locationItems = new ArrayList<>();
        // A null or empty array gives an empty list. This happens when a tapped node has no
        // children.
        if (locationNodes != null && locationNodes.length > 0) {
            for (LocationProvider.LocationNode node : locationNodes) {
                ChooseLocationAdapter.LocationItem item = new ChooseLocationAdapter.LocationItem();
                item.locationId = node.id;
                item.locationInfo = node;
                // Only nodes with at least one child show an arrow.
                item.hasArrow = node.children != null && node.children.length > 0;
                // With no stored location the id is 0, so only a node whose id is 0 would be
                // marked.
                item.expanded = node.id == selectedLocationId;
                locationItems.add(item);
            }
        }

        return locationItems;
    }

    private void createPageViews(FrameLayout contentLayout) {
        if (contentLayout != null) {
            //pageViews[0]
            FrameLayout.LayoutParams contentLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            RecyclerView recyclerView1 = new RecyclerView(context);
            LinearLayoutManager layoutManager1 = new LinearLayoutManager(context);
            recyclerView1.setHasFixedSize(true);
            recyclerView1.setItemAnimator(new DefaultItemAnimator());
            recyclerView1.setLayoutManager(layoutManager1);
            contentLayout.addView(recyclerView1, contentLp);
            recyclerView1.setVisibility(View.GONE);
            pageViews.add(recyclerView1);

            //pageViews[1]
            FrameLayout.LayoutParams contentLp2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            RecyclerView recyclerView2 = new RecyclerView(context);
            LinearLayoutManager layoutManager2 = new LinearLayoutManager(context);
            recyclerView2.setHasFixedSize(true);
            recyclerView2.setItemAnimator(new DefaultItemAnimator());
            recyclerView2.setLayoutManager(layoutManager2);
            recyclerView2.setVisibility(View.GONE);
            contentLayout.addView(recyclerView2, contentLp2);
            pageViews.add(recyclerView2);

            //pageViews[2]
            FrameLayout.LayoutParams contentLp3 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            RecyclerView recyclerView3 = new RecyclerView(context);
            LinearLayoutManager layoutManager3 = new LinearLayoutManager(context);
            recyclerView3.setHasFixedSize(true);
            recyclerView3.setItemAnimator(new DefaultItemAnimator());
            recyclerView3.setLayoutManager(layoutManager3);
            recyclerView3.setVisibility(View.GONE);
            contentLayout.addView(recyclerView3, contentLp3);
            pageViews.add(recyclerView3);
        }
    }

    @Override
    public void onEnter(HashMap<String, Object> params) {
        // The background is loaded on every entry, not just once at construction.
        loadBackground();
    }

    @Override
    protected void onSlideClosed() {
        // Sliding the page closed uses the same rule as back: below level 0 it climbs one level
        // instead of leaving.
        handleBack();
    }

    @Override
    public void onBack() {
        handleBack();
    }


    private void handleBack(){
        if (!isRootLevel()) {
            goToPreviousLevel();
        } else {
            //没有进一步选择,直接返回上一级界面
            locationSite.onBack(getContext(), null);
        }
    }

    private ChooseLocationAdapter.OnLocationSelectedListener adapterListener =
            new ChooseLocationAdapter.OnLocationSelectedListener() {
                @Override
                public void onLocationSelected(long selectId, boolean clickItem) {
                    // clickItem true means open the tapped node. findNode searches the whole tree
                    // by id, and the child list goes into the slot just above the current level.
                    // clickItem false means the id is the final choice.
                    if (clickItem) {
                        LocationProvider.LocationNode currentNode = LocationProvider.findNode(locations, selectId);
                        List<ChooseLocationAdapter.LocationItem> items = buildLocationItems(currentNode.children);
                        //1.设置数据
                        pageDataMap.put(currentLevel + 1, items);
                        //2.加载下一级adapter的触发事件
                        goToNextLevel();
                    } else {
                        // The choice is sent as a boxed Long under "key_location" and is not
                        // written to NoticeSettings here.
                        selectedLocationId = selectId;
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("key_location", selectedLocationId);
                        locationSite.onSelectFinish(getContext(), params);
                    }
                }
            };
}
