/*
 * ListView that adds a footer built in code, holding a progress bar, an animated loading image and
 * a tip text. While scrolling, it asks a RefreshListener for more data. The internal scroll
 * listener fires onLoadMore on each scroll callback while the footer is attached, no load is
 * flagged and hasMore is true. Callers should call beginLoading when a request starts, endLoading
 * when it finishes, and setHasMore(false) to stop. isNormalPro picks the footer style: a progress
 * bar with text, or a frame animation. Outside scroll listeners must use
 * setCustomOnScrollListener, since setOnScrollListener is taken by the internal one.
 */
package com.elnenor.socialitylib.publish.addr;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.res.DrawableIds;
import app.res.StringRes2;
import app.dialog.ViewUtils;

public class PullupRefreshListview extends ListView {
    public boolean isNormalPro;
    /**
     * Loading more is allowed until setHasMore(false) is called.
     */
    private boolean hasMore = true;
    /**
     * While true, onScroll does not request more data. Only beginLoading and endLoading change it.
     */
    private boolean loading = false;
    private boolean isFinished = false;

    private RelativeLayout footerLayout;
    private LinearLayout contentLayout;
    private ProgressBar progressBar;
    private ImageView arrowImage;
    private AnimationDrawable loadingAnim;
    private TextView tipText;

    private RefreshListener refreshListener;
    private AbsListView.OnScrollListener customScrollListener;
    private TouchListener touchListener;

    private String loadMoreText;
    private boolean showNoMore = true;

    public PullupRefreshListview(Context context) {
        super(context);
        initViews(context);
    }

    public PullupRefreshListview(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public PullupRefreshListview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * Idle footer state. The progress style hides the whole footer, while the animation style
     * stops the animation and leaves only the tip text visible.
     */
    private void updateFooterState() {
        if (isNormalPro) {
            progressBar.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
            footerLayout.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.GONE);
            loadingAnim.stop();
            arrowImage.setVisibility(View.GONE);
            tipText.setVisibility(View.VISIBLE);
        }
    }

    private void initViews(Context context) {
        footerLayout = new RelativeLayout(context);
        footerLayout.setVisibility(View.GONE);
        // The footer content is 108 density-scaled units high and centered in the footer.
        RelativeLayout.LayoutParams rlLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, ViewUtils.scaleDensity(108));
        if (isNormalPro) {
            rlLP.topMargin = ViewUtils.scaleToScreenWidth(20);
            rlLP.bottomMargin = ViewUtils.scaleToScreenWidth(20);
        }
        rlLP.addRule(RelativeLayout.CENTER_IN_PARENT);
        //内容容器
        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.HORIZONTAL);
        footerLayout.addView(contentLayout, rlLP);
        //加载进度条
        LinearLayout.LayoutParams pbLP = new LinearLayout.LayoutParams(ViewUtils.scaleDensity(34), ViewUtils.scaleDensity(34));
        pbLP.gravity = Gravity.CENTER_VERTICAL;
        pbLP.rightMargin = ViewUtils.scaleToScreenWidth(10);
        progressBar = new ProgressBar(context);
        contentLayout.addView(progressBar, pbLP);
        //加载动画图标
        LinearLayout.LayoutParams arrowLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        arrowLP.gravity = Gravity.CENTER_VERTICAL;
        arrowImage = new ImageView(context);
        arrowImage.setImageResource(DrawableIds.loading_anim);
        // The cast requires loading_anim to be an animation-list drawable; otherwise construction
        // throws ClassCastException.
        loadingAnim = (AnimationDrawable) arrowImage.getDrawable();
        contentLayout.addView(arrowImage, arrowLP);
        //提示文字
        LinearLayout.LayoutParams tipLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tipLP.gravity = Gravity.CENTER_VERTICAL;
        tipText = new TextView(context);
        tipText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        tipText.setIncludeFontPadding(false);
        tipText.setTextColor(0xffa1a1a1);
        // The text is only stored here. tipText stays empty until refreshFooter, setHasMore,
        // resetLoadText or setLoadText sets it.
        loadMoreText = context.getResources().getString(StringRes2.load_more);
        contentLayout.addView(tipText, tipLP);

        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The footer must still be attached to the list. loading is not set here, so
                // onLoadMore repeats on every scroll callback until the listener calls
                // beginLoading.
                if (footerLayout.getParent() != null && !loading && hasMore) {
                    contentLayout.setVisibility(View.VISIBLE);
                    footerLayout.setVisibility(View.VISIBLE);
                    if (refreshListener != null) {
                        refreshListener.onLoadMore();
                    }
                    refreshFooter();
                }

                // The caller's listener receives every callback after the internal check.
                if (customScrollListener != null) {
                    customScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (customScrollListener != null) {
                    customScrollListener.onScrollStateChanged(view, scrollState);
                }
            }
        });

        // The footer is added during construction, so it is in place before any adapter is set.
        addFooterView(footerLayout);

        updateFooterState();
    }

    /**
     * Setting loading blocks further onLoadMore calls until endLoading, and the footer switches to
     * its loading look.
     */
    public void beginLoading() {
        loading = true;
        refreshFooter();
    }

    public void clearLoadText() {
        tipText.setText("");
    }

    /**
     * Clearing loading lets the next scroll request more, and the footer returns to idle.
     */
    public void endLoading() {
        loading = false;
        updateFooterState();
    }

    public void resetLoadText() {
        tipText.setText(loadMoreText);
    }

    @Override
    protected void layoutChildren() {
        try {
            // Exceptions thrown during child layout are printed and swallowed, so they do not
            // propagate out of layout.
            super.layoutChildren();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loading look: the progress style shows the footer with "正在加载" and the spinner, and the
     * animation style shows only the running frame animation.
     */
    public void refreshFooter() {
        if (isNormalPro) {
            tipText.setText("正在加载");
            arrowImage.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.VISIBLE);
            footerLayout.setVisibility(View.VISIBLE);
        } else {
            tipText.setText(loadMoreText);
            progressBar.setVisibility(View.GONE);
            arrowImage.setVisibility(View.VISIBLE);
            loadingAnim.start();
            tipText.setVisibility(View.GONE);
        }
        if (isFinished) {
            progressBar.setVisibility(View.GONE);
            loadingAnim.stop();
            arrowImage.setVisibility(View.GONE);
            tipText.setVisibility(View.GONE);
        }
    }

    public void setFooterViewBgk(int color) {
        footerLayout.setBackgroundColor(color);
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
        // With showNoMore, the current loadMoreText is put in the tip. Without it, the whole
        // footer is hidden. Passing true changes no views and only re-enables onLoadMore on the
        // next scroll.
        if (!hasMore && showNoMore) {
            tipText.setText(loadMoreText);
        }else if (!hasMore && !showNoMore){
            progressBar.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
            footerLayout.setVisibility(View.GONE);
        }
    }

    public void setIsNormalPro(boolean isNormalPro) {
        // Only stored; the new style shows at the next refreshFooter or endLoading call.
        this.isNormalPro = isNormalPro;
    }

    public void setLoadText(String text) {
        loadMoreText = text;
        // Replaces the stored text that later refreshes reuse and shows it immediately.
        tipText.setText(loadMoreText);
    }

    public void setPullupRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void setShowNoMore(boolean showNoMore) {
        this.showNoMore = showNoMore;
    }

    public void setCustomOnScrollListener(AbsListView.OnScrollListener scrollListener) {
        this.customScrollListener = scrollListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (touchListener != null) {
            // The listener only observes the event, and the list still handles it through super.
            touchListener.onTouch(ev);
        }
        return super.onTouchEvent(ev);
    }

    public void setCustomTouchListener(TouchListener listener) {
        touchListener = listener;
    }

    public interface RefreshListener {
        void onLoadMore();
    }

    public interface TouchListener {
        void onTouch(MotionEvent ev);
    }
}
