/*
 * Hosts a gift picker made of a horizontal tab strip above a ViewPager of gift pages, plus a
 * confirm button. setGifts needs the views from onCreateView and builds pages and tabs once from
 * the non-empty catalogues, so a tab index equals a page index. Tab clicks and page swipes share
 * currentPosition to keep both in step. Confirm stays disabled until enableConfirm, and a click
 * hands the first selected gift found among the child pages to the subclass through
 * onGiftSelected.
 */
package com.elnenor.socialitylib.chat.emotiongifts.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.res.DrawableIds;
import app.res.IdRes2;
import app.res.ResourceIds;
import app.dialog.ViewUtils;

import com.elnenor.socialitylib.bean.chatmodel.EmotionGiftsCheckedModel;
import com.elnenor.socialitylib.bean.chatmodel.IMChatGiftsModel;
import com.elnenor.socialitylib.chat.emotiongifts.adapter.EmotionGiftsFragmentAdapter;
import com.elnenor.socialitylib.chat.emotiongifts.adapter.HorizontalRVAdapter;
import com.elnenor.socialitylib.chat.audio2.GiftResourceCache;

import java.util.ArrayList;
import java.util.List;

public abstract class GiftsBaseFragment extends Fragment
{
    private ViewPager viewPager;
    private RecyclerView recyclerView;
    private HorizontalRVAdapter tabAdapter;
    private RelativeLayout confirmView;
    /**
     * Page fragments in catalogue order, skipping empty catalogues; filled only by initPages.
     */
    List<Fragment> pageFragments = new ArrayList<>();
    /**
     * One tab model per non-empty catalogue, in the same order as pageFragments.
     */
    private List<EmotionGiftsCheckedModel> checkedModels;
    /**
     * Index of the selected tab and page; starts at 0 to match the first tab, which initTabs marks
     * selected.
     */
    private int currentPosition = 0;
    /**
     * Set after the first setGifts; it blocks a second build and lets refreshFragments run.
     */
    private boolean isDataLoaded;
    public boolean isPageVisible;

    /**
     * Called from onActivityCreated, after onCreateView has inflated the views, so a subclass can
     * start loading here and later pass the result to setGifts.
     */
    public abstract void initData();

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        initData();
        // Confirm starts disabled and dimmed to 0.3 alpha; enableConfirm restores full alpha.
        confirmView.setEnabled(false);
        confirmView.setAlpha(0.3f);
        confirmView.setOnTouchListener(ViewUtils.createAlphaPressListener(0.8f));
        confirmView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                confirmSelectedGift();
            }
        });
    }

    /**
     * Stops at the first child fragment that reports a selection; if its gift is null nothing is
     * delivered and later pages are not checked.
     */
    private void confirmSelectedGift()
    {
        List<Fragment> frags = getChildFragmentManager().getFragments();
        if (frags != null)
        {
            for (int i=0; i<frags.size(); i++)
            {
                GiftsFactoryFragment gf = (GiftsFactoryFragment) frags.get(i);
                if (gf.hasSelection())
                {
                    IMChatGiftsModel.GiftDetail gift = gf.getSelectedGift();
                    if (gift == null)
                        return;
                    onGiftSelected(gift);
                    return;
                }
            }
        }
    }

    public abstract void onGiftSelected(IMChatGiftsModel.GiftDetail gift);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        View v = inflater.inflate(ResourceIds.fragment_gifts_base, container, false);
        viewPager = v.findViewById(IdRes2.gift_view_pager);
        recyclerView = v.findViewById(IdRes2.gift_tab_list);
        confirmView = v.findViewById(IdRes2.gift_confirm);
        return v;
    }

    private void setListeners()
    {
        tabAdapter.setOnClickItemListener(new HorizontalRVAdapter.OnItemClickListener()
        {
            @Override
            public void onItemClick(View view, int position, List<EmotionGiftsCheckedModel> data)
            {
                // Clicking the tab that is already selected does nothing.
                if (currentPosition == position)
                    return;
                data.get(currentPosition).isSelected = false;
                data.get(position).isSelected = true;
                tabAdapter.updateSelection(currentPosition, position);
                // Updated before setCurrentItem, so the onPageSelected that the jump triggers sees
                // the same index and returns early instead of toggling the tabs again.
                currentPosition = position;
                viewPager.setCurrentItem(position, false);
            }

            @Override
            public void onItemLongClick(View view, int position, List<EmotionGiftsCheckedModel> data)
            {
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageSelected(int position)
            {
                // A swipe mirrors a tab click without moving the pager; for example, swiping from
                // page 0 to page 2 clears tab 0, sets tab 2 and leaves currentPosition at 2.
                if (currentPosition == position)
                    return;
                checkedModels.get(currentPosition).isSelected = false;
                checkedModels.get(position).isSelected = true;
                tabAdapter.updateSelection(currentPosition, position);
                currentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int i)
            {
            }
        });
    }

    private void initTabs(ArrayList<IMChatGiftsModel> catalogues)
    {
        checkedModels = new ArrayList<>();
        for (int i=0; i<catalogues.size(); i++)
        {
            ArrayList<IMChatGiftsModel.GiftDetail> models = catalogues.get(i).items;
            // Skipping empty catalogues here and in initPages keeps both lists aligned; catalogues
            // with 3, 0 and 5 items give two tabs and two pages, and index 1 points to the third
            // catalogue.
            if (models == null || models.size() <= 0)   // 空数据则不显示对应页
                continue;
            EmotionGiftsCheckedModel checkedModel = new EmotionGiftsCheckedModel();
            // Every tab gets the same drawable; imgUrl below carries the catalogue's own icon.
            checkedModel.icon = getResources().getDrawable(DrawableIds.gift_tab_icon);
            checkedModel.flag = "礼物" + catalogues.get(i).id;
            // Only the first kept tab starts selected, matching currentPosition 0 and the pager's
            // first page.
            if (checkedModels.isEmpty())
                checkedModel.isSelected = true;
            else
                checkedModel.isSelected = false;
            checkedModel.isGift = true;
            checkedModel.imgUrl = catalogues.get(i).icon;
            checkedModels.add(checkedModel);
        }
        tabAdapter = new HorizontalRVAdapter(getActivity(), checkedModels);
        recyclerView.setHasFixedSize(true);
        // One span with horizontal orientation lays the tabs out as a single scrolling row.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 1, GridLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(tabAdapter);
        tabAdapter.attachRecyclerView(recyclerView);
    }

    private void initPages(ArrayList<IMChatGiftsModel> catalogues)
    {
        GiftsFragmentFactory fragmentFactory = GiftsFragmentFactory.getInstance();
        for (int i=0; i<catalogues.size(); i++)
        {
            ArrayList<IMChatGiftsModel.GiftDetail> models = catalogues.get(i).items;
            if (models == null || models.size() <= 0)   // 空数据则不显示对应页
                continue;
            GiftsFactoryFragment fragment = (GiftsFactoryFragment) fragmentFactory.createGiftsFragment(models);
            pageFragments.add(fragment);
        }
        EmotionGiftsFragmentAdapter pagerAdapter = new EmotionGiftsFragmentAdapter(getChildFragmentManager(), pageFragments);
        viewPager.setAdapter(pagerAdapter);
        // A limit equal to the page count keeps every created page alive while the user swipes, so
        // pages are not torn down and rebuilt.
        viewPager.setOffscreenPageLimit(pageFragments.size());
    }

    public void enableConfirm()
    {
        confirmView.setEnabled(true);
        confirmView.setAlpha(1f);
    }

    /**
     * setGifts calls this once the data is loaded; further calls after isPageVisible turns true
     * let each page show its explanation.
     */
    public void refreshFragments()
    {
        if (!isPageVisible || !isDataLoaded)
            return;
        List<Fragment> frags = getChildFragmentManager().getFragments();
        if (frags != null)
        {
            for (int i=0; i<frags.size(); i++)
            {
                GiftsFactoryFragment gf = (GiftsFactoryFragment) frags.get(i);
                gf.showExplainIfNeeded();
            }
        }
    }

    public void setGifts(ArrayList<IMChatGiftsModel> catalogues)
    {
        // Gift resources are prefetched only on Wi-Fi, and on every call, including later calls
        // that skip the rebuild.
        if (ViewUtils.isWifiConnected(getActivity()))
        {
            // 缓存数据
            for (int i=0; i<catalogues.size(); i++)
            {
                ArrayList<IMChatGiftsModel.GiftDetail> models = catalogues.get(i).items;
                // A catalogue whose item list is null is skipped, and an empty list runs the inner
                // loop zero times.
                if (models == null)
                    continue;
                for (int j=0; j<models.size(); j++)
                {
                    GiftResourceCache.downloadGift(models.get(j), 0, null);
                }
            }
        }
        if (isDataLoaded)   // the gifts come once for the panel and once after the history: the pages are built once
            return;
        initPages(catalogues);
        // Tabs must exist before setListeners, which uses tabAdapter and checkedModels.
        initTabs(catalogues);
        setListeners();
        // Set before refreshFragments so its isDataLoaded check passes.
        isDataLoaded = true;
        refreshFragments();
    }
}
