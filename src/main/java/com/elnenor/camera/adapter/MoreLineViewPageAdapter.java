/*
 * Shows one ViewPager page per entry of a map from page index strings ("0", "1", …) to lists of
 * TeachLineRes. Each page is built in code as a RelativeLayout. It holds a pull-to-refresh,
 * two-column staggered LRecyclerView and a centred empty-state view, and both are reached through
 * a PageHolder kept as the layout's tag. destroyItem queues pages for reuse, and instantiateItem
 * takes from that queue before building new ones. bindPage then picks the list or the empty view
 * and routes item clicks and deletes to ItemClickListener. A pull-to-refresh loads on a worker
 * thread, and the shared loading flag blocks item clicks until the result is posted back.
 */
package com.elnenor.camera.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager.widget.PagerAdapter;

import com.elnenor.utils.ThreadPoolManager;

import cn.garmevio.framework.EventHub;

import com.elnenor.camera.widget.MoreLineItemView;
import com.elnenor.camera.widget.SpacesItemDecoration;
import com.elnenor.camera21.R;
import com.elnenor.content.widget.ReflashView;
import com.elnenor.resource.UserModeRequest;
import com.elnenor.resource2.TeachLineRes;
import com.elnenor.resource2.ThemeTeachLineRes;
import com.elnenor.resource2.cache.ThemeTeachLineResManager;
import com.elnenor.resourceShop.api.MaterialApi;
import com.elnenor.setting.AppUserMode;
import com.elnenor.setting.SettingStorage;
import com.elnenor.setting.adapter.BaseRecyclerAdapter;
import com.elnenor.setting.listener.RecyclerItemListener;
import com.elnenor.utils.ColorCompat;
import com.elnenor.utils.DimensionScaler;
import com.elnenor.utils.NetworkUtils;
import com.elnenor.utils.ToastUtils;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public class MoreLineViewPageAdapter extends PagerAdapter {

    private Context context;
    /**
     * Pages removed by destroyItem, handed out again in FIFO order by instantiateItem; a page is
     * only built when this queue is empty.
     */
    private LinkedList<View> recycledViews;
    /**
     * Keys must be the decimal page indices 0 to size-1, because getItems looks up
     * String.valueOf(position); any other key leaves that page unbound.
     */
    private HashMap<String, ArrayList<TeachLineRes>> pageData;
    /**
     * Set by setPrimaryItem to the page object, which is the page layout itself.
     */
    private View currentView;
    /**
     * Replaced on every bindPage, so it holds the adapter of the most recently bound page, which
     * need not be the page on screen.
     */
    private MoreLineViewImageAdapter imageAdapter;

    /**
     * Told by every page's scroll callback whether that list is at its top; null means no one is
     * told.
     */
    private ScrollListener scrollListener;

    /**
     * Last distanceY from any page's onScrolled; all pages write it, so it reflects whichever page
     * reported last.
     */
    private int scrollY;

    // 是否加载中
    private volatile boolean loading = false;
    /**
     * Receives taps and deletes from every page; null drops them silently.
     */
    private ItemClickListener itemClickListener;

    private LoadingListener loadingListener;


    public MoreLineViewPageAdapter(Context context)
    {
        this.context = context;
        recycledViews = new LinkedList<View>();
        pageData = new HashMap<>();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /**
     * Copies entries into the existing map rather than keeping the caller's map; null empties the
     * pager. The lists themselves are shared with the caller.
     */
    public void setData(HashMap<String, ArrayList<TeachLineRes>> data)
    {
        pageData.clear();
        if(data != null)
        {
            pageData.putAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * Fills holder.recyclerView and holder.emptyLayout; the caller must store the holder as the
     * layout's tag, since recycled pages recover it only from there.
     */
    private View createPageView(final PageHolder holder)
    {
        final RelativeLayout layout = new RelativeLayout(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT);

        LRecyclerView recyclerView = new LRecyclerView(context);
        recyclerView.setId(R.id.rv_more_line);
        recyclerView.setHasFixedSize(false);
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setRefreshHeader(new ReflashView(context));
        // 20 units at the 1080 scale on the left and right, plus the same margin per item below,
        // gives the gutter between the two columns.
        recyclerView.setPadding(DimensionScaler.fitHeight1080(20),0,DimensionScaler.fitHeight1080(20),0);
        final StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        // Every item gets a 20-unit offset on the left, right and bottom. The top offset is 20
        // too, except for adapter position 0, which gets none.
        recyclerView.addItemDecoration(new SpacesItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.left = DimensionScaler.fitHeight1080(20);
                outRect.right = DimensionScaler.fitHeight1080(20);
                outRect.bottom = DimensionScaler.fitHeight1080(20);
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.top = 0;
                }
                else
                {
                    outRect.top = DimensionScaler.fitHeight1080(20);
                }
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setLayoutParams(params);
        // This later call replaces the setHasFixedSize(false) made above, so the list is
        // configured as fixed size.
        recyclerView.setHasFixedSize(true);

        // A distanceY of 0 reports the list as at the top. invalidateSpanAssignments then lets the
        // staggered layout recompute its columns, because GAP_HANDLING_NONE does not close gaps on
        // its own.
        recyclerView.setLScrollListener(new LRecyclerView.LScrollListener() {
            @Override
            public void onScrolled(int distanceX, int distanceY) {
                // A distanceY of 0 is treated as the list being at the top.
                if (distanceY == 0) {
                    if(scrollListener != null)
                    {
                        scrollListener.onScroll(true);
                    }
                    layoutManager.invalidateSpanAssignments();
                }else{
                    if(scrollListener != null)
                    {
                        scrollListener.onScroll(false);
                    }
                }
                scrollY = distanceY;
            }

            @Override
            public void onScrollStateChanged(int i) {
            }

            @Override
            public void onScrollDown() {
            }

            @Override
            public void onScrollUp() {
            }
        });
        layout.addView(recyclerView, params);
        holder.recyclerView = recyclerView;

        // Hidden at creation; bindPage shows it only when the page's list is empty.
        RelativeLayout.LayoutParams emptyLayoutParams = new RelativeLayout.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        emptyLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        LinearLayout emptyLayout = new LinearLayout(context);
        emptyLayout.setVisibility(View.GONE);
        emptyLayout.setGravity(Gravity.CENTER);
        emptyLayout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(emptyLayout, emptyLayoutParams);
        LinearLayout.LayoutParams emptyViewParams = new LinearLayout.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        ImageView emptyView = new ImageView(context);
        emptyView.setImageResource(R.drawable.ic_no_collectline);
        emptyLayout.addView(emptyView, emptyViewParams);
        LinearLayout.LayoutParams emptyTextParams = new LinearLayout.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        emptyTextParams.topMargin = DimensionScaler.fitHeight1920Ratio(66);
        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        textView.setTextColor(ColorCompat.getCompatColor(context,R.color.page_cameraline_8c8c8c));
        textView.setText(R.string.no_collect_line);
        emptyLayout.addView(textView, emptyTextParams);
        holder.emptyLayout = emptyLayout;
        return layout;
    }

    /**
     * clearDisappearingChildren ends any pending removal animation so the view can be added to a
     * container again. The page is marked detached before it joins the reuse queue.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if(object != null)
        {
            ViewGroup view = (ViewGroup)object;
            container.removeView(view);
            container.clearDisappearingChildren();
            if (view.getTag() instanceof PageHolder) {
                PageHolder holder = (PageHolder) view.getTag();
                holder.detached = true;
            }
            recycledViews.add(view);
        }
    }

    /**
     * Returns null before any primary page is set, or when the current page shows its empty state,
     * because bindPage hides the list then.
     */
    public RecyclerView getCurrentRecyclerView() {
        if (currentView != null) {
            RecyclerView recyclerView = currentView.findViewById(R.id.rv_more_line);
            if (recyclerView != null && recyclerView.getVisibility() == View.VISIBLE) {
                return recyclerView;
            }
        }
        return null;
    }

    /**
     * When the first network check fails, it only shows a toast and ends the refresh spinner, and
     * the loading flag is left as it was. Otherwise loading turns on before the worker task is
     * queued, and each posted path turns it off again.
     */
    private void refreshData(final PageHolder holder)
    {
        if(!NetworkUtils.CacheChecker.isAvailable(context))
        {
            ToastUtils.show(context, R.string.network_worse);
            holder.recyclerView.refreshComplete(0);
            return;
        }
        setLoading(true);
        final Context appContext = context;
        MaterialApi.applyApiConfig(appContext);
        final AppUserMode mode = SettingStorage.getAppUserMode();
        boolean enable = NetworkUtils.CacheChecker.isAvailable(appContext);
        if(enable)
        {
            final UserModeRequest request = new UserModeRequest(mode);

            // The lines load on the shared worker pool.
            ThreadPoolManager.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // The loaded list is only checked for emptiness here and is not bound to any
                    // page; passing false is this call's own flag and is not interpreted here.
                    ArrayList<ThemeTeachLineRes> list = (ArrayList) ThemeTeachLineResManager.getInstance().loadResult(appContext, request, false);
                    if(list == null || list.isEmpty())
                    {
                        // Posting to the page's list view runs refreshComplete and finish on the
                        // main thread, where the views can be touched.
                        holder.recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                refreshComplete(holder);
                            }
                        });
                    }
                    else
                    {
                        holder.recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                finish(holder);
                            }
                        });
                    }
                }
                private void refreshComplete(PageHolder holder)
                {
                    holder.recyclerView.refreshComplete(0);
                    setLoading(false);
                }

                private void finish(PageHolder holder)
                {
                    holder.recyclerView.refreshComplete(0);
                    setLoading(false);
                    // Event 105 is sent only when the load returned a non-empty list.
                    EventHub.notifyListeners(105);
                }
            });

        }
        else
        {
            // Reached only if the network becomes unavailable between the two checks; the refresh
            // spinner is not completed on this path.
            ToastUtils.show(context, R.string.network_worse);
            setLoading(false);
        }
    }

    /**
     * A null list means the position has no entry, and the method returns without touching the
     * views. A recycled page then keeps what it last showed.
     */
    private void bindPage(final PageHolder holder, final int page) {
        final ArrayList<TeachLineRes> items = getItems(page);
        if (items == null) {
            return;
        }
        if(items.size() == 0)
        {
            holder.recyclerView.setVisibility(View.GONE);
            holder.emptyLayout.setVisibility(View.VISIBLE);
        }
        else {
            holder.recyclerView.setVisibility(View.VISIBLE);
            holder.emptyLayout.setVisibility(View.GONE);

            // Each bind builds a new adapter around the page's own list object, the same reference
            // stored in pageData.
            imageAdapter = new MoreLineViewImageAdapter(context, items);
            imageAdapter.setListener(new RecyclerItemListener() {
                @Override
                public void onItemLongClick(View v, int position) {

                }

                @Override
                public void onItemClick(View v, int position, RecyclerView.ViewHolder vh) {
                    // Taps are ignored while a refresh is loading.
                    if (loading) {
                        return;
                    }
                    // If the item's mark view is visible, the first tap only hides it, and a later
                    // tap reaches the listener. Taps on other view types, or with no mark view,
                    // are dropped.
                    if (v instanceof MoreLineItemView) {
                        View rl_mark = ((MoreLineItemView) v).getRl_Mark();
                        if (rl_mark != null) {
                            if (rl_mark.getVisibility() == View.GONE) {
                                if (itemClickListener != null) {
                                    itemClickListener.onItemClick(page, position, v);
                                }
                            } else {
                                rl_mark.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            });
            imageAdapter.setOnItemDeleteListener(new MoreLineViewImageAdapter.OnItemDeleteListener() {
                @Override
                public void onItemDelete(BaseRecyclerAdapter.BaseViewHolder viewHolder, TeachLineRes data, int position) {
                    if (itemClickListener != null) {
                        // The listener gets the page holder and the live items list, so any
                        // removal it makes also changes pageData's entry for this page.
                        itemClickListener.onItemDelete(viewHolder, holder, items, position);
                    }
                }
            });
            final LRecyclerViewAdapter lRecyclerViewAdapter = new LRecyclerViewAdapter(imageAdapter);

            holder.recyclerView.setAdapter(lRecyclerViewAdapter);
            // Set again on each bind so that a recycled layout refreshes through its current
            // holder.
            holder.recyclerView.setOnRefreshListener(() -> refreshData(holder));
        }
    }

    /**
     * With three pages, getItems(1) returns pageData.get("1"), while getItems(3) or getItems(-1)
     * returns null without a lookup.
     */
    public ArrayList<TeachLineRes> getItems(int i) {
        if(i < 0 || i >= pageData.size())
        {
            return null;
        }
        return pageData.get(String.valueOf(i));
    }

    @Override
    public int getCount() {
        return pageData != null ? pageData.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return null;
    }

    /**
     * When a page is reused, the new PageHolder is discarded in favour of the one stored in the
     * layout's tag. The page is bound before it is added to the container.
     */
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        RelativeLayout layout;
        PageHolder holder = new PageHolder();
        if(recycledViews.size() == 0)
        {
            layout = (RelativeLayout) createPageView(holder);
            layout.setTag(holder);
        }
        else
        {
            layout = (RelativeLayout)recycledViews.removeFirst();
            holder = (PageHolder)layout.getTag();
        }
        holder.detached = false;
        bindPage(holder, position);
        container.addView(layout);
        return layout;
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.setPrimaryItem(container, position, object);
        currentView = (View) object;
    }

    public void release() {

    }

    public void setLoadingListener(LoadingListener loadingListener) {
        this.loadingListener = loadingListener;
    }

    /**
     * The volatile field is written before the listener is told, so a click arriving during the
     * callback already sees the new value.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
        if(loadingListener != null)
        {
            loadingListener.onLoading(loading);
        }
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * onItemDelete gets the item's view holder, the page's holder, the page's live list and the
     * item position, enough to remove the item and refresh that page.
     */
    public interface ItemClickListener {
        void onItemClick(int page, int position, View view);
        void onItemDelete(BaseRecyclerAdapter.BaseViewHolder holder, PageHolder holder1, ArrayList<TeachLineRes> items, int position);
    }

    /**
     * Kept as the tag of each page layout. detached is true from destroyItem until instantiateItem
     * reuses the page.
     */
    public final class PageHolder {
        public LRecyclerView recyclerView;
        public LinearLayout emptyLayout;

        public boolean detached;
    }

    /**
     * Called from setLoading with true when a refresh starts and false when it ends.
     */
    public interface LoadingListener{
        @WorkerThread
        void onLoading(boolean isLoading);
    }


    /**
     * isTop is true only when the scroll callback reported a distanceY of 0.
     */
    public interface ScrollListener{
        void onScroll(boolean isTop);
    }


}
