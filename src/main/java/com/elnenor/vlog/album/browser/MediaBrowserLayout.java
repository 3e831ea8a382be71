/*
 * Full-screen media browser: a swipeable pager of media pages sits under a white top bar, which
 * holds a back button and a page counter, and above a translucent bottom bar, which holds a
 * selection count and an add button. setMediaList hands the list to NetMediaAdapter and jumps to a
 * start index. From then on, the adapter's callbacks keep currentIndex, the counter text and the
 * shown page's click listeners in step with the pager. A tap on the page slides both bars away or
 * back, while taps on a video's play button and on add go to the registered
 * OnMediaBrowserListener. release recycles the adapter and drops that listener.
 */
package com.elnenor.vlog.album.browser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.ids.touch.ScaleViewBase;

import cn.garmevio.photoview.AbsPhotoPage;
import cn.garmevio.photoview.PhotosViewPager;
import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.camera21.R;
import com.elnenor.mediastore.model.Media;
import com.elnenor.utils.CommonPage;
import com.elnenor.utils.DefaultPressScaleListener;
import com.elnenor.view.IconWord;

import java.util.ArrayList;
import java.util.Locale;

public class MediaBrowserLayout extends RelativeLayout
{
    /**
     * Pages come from this adapter, whose createPage builds only NewMediaView, so every page
     * reported to onPageSelected can be cast to NewMediaView.
     */
    private final NetMediaAdapter adapter;
    private TextView topBarTitleUnused;
    private PhotosViewPager viewPager;
    RelativeLayout topBar;
    ImageView backButton;
    private TextView pageIndicator;
    RelativeLayout bottomBar;
    TextView selectionText;
    TextView addButton;

    boolean isEditing = false;
    /**
     * The caller's list as last given to setMediaList; the video and add clicks index into it with
     * currentIndex.
     */
    ArrayList<Media> mediaList;
    /**
     * Index of the shown page; it changes only through updateIndicator.
     */
    int currentIndex = 0;
    /**
     * Size of the list from the last setMediaList, used as the denominator of the page counter.
     */
    private int totalCount = 0;
    /**
     * Taken from the caller and only displayed in the bottom text; nothing in this class changes
     * it.
     */
    private int selectedCount = 0;
    /**
     * Page last reported as selected; it receives the tap listener and its play button receives
     * the video listener.
     */
    private AbsPhotoPage currentPage;



    private boolean barsVisible = true;
    /**
     * Toggle state read by pageClickListener; hideBars and showBars set it as soon as they start
     * their animations, not when the animations end.
     */
    private boolean barsHidden = false;
    private OnMediaBrowserListener browserListener;


    public interface OnMediaBrowserListener
    {
        void onAddClick(Media currentItem, int mCurIndex);

        void onVideoClick(Media currentItem);
    }

    /**
     * A tap on the page body flips both bars between hidden and shown.
     */
    protected OnClickListener pageClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (!barsHidden)
                hideBars();
            else
                showBars();
        }
    };

    /**
     * Set on the selected page's play button; only an item at currentIndex that is a video is
     * passed on, and image items are ignored.
     */
    protected OnClickListener videoClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (mediaList == null)
            {
                return;
            }
            Media media = mediaList.get(currentIndex);
            if (media.isVideo())
            {
                if (browserListener != null)
                {
                    browserListener.onVideoClick(media);
                }
            }
        }
    };


    /**
     * Used as the touch listener of the back and add buttons; onClicked tells them apart by
     * comparing view identity.
     */
    private DefaultPressScaleListener toolbarClickListener = new DefaultPressScaleListener()
    {
        @Override
        public void onClicked(View v)
        {
            // Back is forwarded to the host, which must be an Activity because the context is cast
            // to one.
            if (v == backButton)
            {
                ((Activity) getContext()).onBackPressed();
            }
            else if (v == addButton)
            {
                // Bounds check, so an add tap before setMediaList or with an index outside the
                // list does nothing.
                if (currentIndex >= 0 && mediaList != null && mediaList.size() > currentIndex)
                {
                    Media currentItem = mediaList.get(currentIndex);
                    if (browserListener != null)
                    {
                        browserListener.onAddClick(currentItem, currentIndex);
                    }
                }
            }
        }
    };

    @SuppressLint("ClickableViewAccessibility")
    public MediaBrowserLayout(@NonNull Context context)
    {
        super(context);

        LayoutParams contentLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // A white full-size view added first, so it lies beneath the pager as its backdrop.
        topBarTitleUnused = new TextView(context);
        topBarTitleUnused.setBackgroundColor(Color.WHITE);
        addView(topBarTitleUnused, contentLp);

        // 内容区域 - ViewPager 占满整个布局
        viewPager = new PhotosViewPager(getContext());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));


        // The screen width and height are passed as the adapter's bitmap width and height.
        adapter = new NetMediaAdapter(viewPager, DisplayUtils.screenWidth, DisplayUtils.screenHeight);
        adapter.setPhotoListener(new NetMediaAdapter.OnPageChangeListener()
        {

            @Override
            public void onPageSelected(AbsPhotoPage page, Object item, int position)
            {
                // Assigned before the null check, so a null page clears the stored reference.
                currentPage = page;
                if (currentPage != null)
                {
                    // Page taps toggle the bars; the cast on the next line holds because the
                    // adapter builds only NewMediaView pages, and playButton is reachable as a
                    // protected field from the same package.
                    currentPage.setOnClickListener(pageClickListener);
                    ((NewMediaView) currentPage).playButton.setOnClickListener(videoClickListener);
                }
            }

            @Override
            public void onPageChanged(Object item, int position)
            {
                // Keeps currentIndex and the counter text in step with swipes.
                updateIndicator(position);
            }

            @Override
            public void onPageRecycled(Object item, int position)
            {

            }
        });
        viewPager.setAdapter(adapter);

        topBar = new RelativeLayout(context);
        topBar.setId(View.generateViewId());
        topBar.setBackgroundColor(Color.WHITE);
        // Clickable bars consume taps on their empty space, so those taps do not reach the page
        // beneath and toggle the bars.
        topBar.setClickable(true);
        // 104 is the distance hideBars and showBars slide the top bar, so these values must change
        // together.
        LayoutParams topBarLp = new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.toPixel(104));
        addView(topBar, topBarLp);

        // 返回按钮
        backButton = new ImageView(context);
        backButton.setId(View.generateViewId());
        backButton.setImageResource(R.drawable.ic_21_album_media_back);
        LayoutParams backButtonLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        backButtonLp.addRule(CENTER_VERTICAL);
        backButton.setOnTouchListener(toolbarClickListener);
        topBar.addView(backButton, backButtonLp);
        TextView backWord = IconWord.on(backButton, R.string.back); // its word on its one-colour icon
        CommonPage.actsAsIcon(backWord, backButton); // a finger on the word is a finger on the back
        topBar.addView(backWord);

        // 页码指示器
        LayoutParams pageIndicatorLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        pageIndicatorLp.addRule(CENTER_IN_PARENT); // 确保居中显示

        pageIndicator = new TextView(context);
        // Stays empty until updateIndicator fills it from setMediaList or a page change.
        pageIndicator.setText("");
        pageIndicator.setTextColor(Color.BLACK);
        pageIndicator.setTextSize(18);
        topBar.addView(pageIndicator, pageIndicatorLp);

        // 底部操作栏
        bottomBar = new RelativeLayout(context);
        // Alpha 0xf0 keeps the white bottom bar slightly see-through over the media.
        bottomBar.setBackgroundColor(0xf0ffffff);
        bottomBar.setClickable(true);
        LayoutParams bottomBarLp = new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.toPixel(100));
        bottomBarLp.addRule(ALIGN_PARENT_BOTTOM);
        addView(bottomBar, bottomBarLp);

        // 选择信息
        selectionText = new TextView(context);

        LayoutParams selectionLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        selectionLp.addRule(CENTER_VERTICAL);
        selectionLp.leftMargin = DisplayUtils.toPixel(32);
        selectionText.setTextSize(14);
        selectionText.setTextColor(Color.parseColor("#4f4f4f"));
        // Placeholder that updateIndicator overwrites with the count from setMediaList.
        selectionText.setText("已选0段素材");
        bottomBar.addView(selectionText, selectionLp);

        // 添加按钮
        addButton = new TextView(context);
        LayoutParams actionLp = new LayoutParams(DisplayUtils.toPixel(120), DisplayUtils.toPixel(56));
        actionLp.addRule(ALIGN_PARENT_RIGHT);
        actionLp.addRule(CENTER_VERTICAL);
        actionLp.rightMargin = DisplayUtils.toPixel(32);
        addButton.setBackgroundResource(R.drawable.drawable_21_vlog_media_album_next_vlog_bg);
        addButton.setGravity(Gravity.CENTER);
        addButton.setText("添加");
        addButton.setTextColor(Color.WHITE);
        addButton.setTextSize(12);
        addButton.setSelected(true);
        addButton.setOnTouchListener(toolbarClickListener);
        bottomBar.addView(addButton, actionLp);

    }

    private void hideBars()
    {
        // Slides the top bar up by its full toPixel(104) height over 200 ms.
        TranslateAnimation mHiddenAction = new TranslateAnimation(0, 0, 0f, -DisplayUtils.toPixel(104));
        mHiddenAction.setDuration(200);
        // Without fill-after the bar would snap back when the animation ends; the listener below
        // sets both bars GONE at that moment instead.
        mHiddenAction.setFillAfter(false);
        topBar.startAnimation(mHiddenAction);

        // Slides the bottom bar down by its own toPixel(100) height over the same 200 ms.
        TranslateAnimation mHiddenAction2 = new TranslateAnimation(0, 0, 0f, DisplayUtils.toPixel(100));
        mHiddenAction2.setDuration(200);
        mHiddenAction2.setFillAfter(false);
        bottomBar.startAnimation(mHiddenAction2);

        // Only the top bar's animation has a listener; both animations last 200 ms and start
        // together, so its end hides both bars.
        mHiddenAction.setAnimationListener(new TranslateAnimation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                topBar.setVisibility(GONE);
                bottomBar.setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }
        });
        barsHidden = true;
    }


    private void showBars()
    {
        // 播放滑动下降动画
        TranslateAnimation mHiddenAction = new TranslateAnimation(0, 0, -DisplayUtils.toPixel(104), 0f);
        mHiddenAction.setDuration(200);
        mHiddenAction.setFillAfter(false);
        topBar.startAnimation(mHiddenAction);
        topBar.setVisibility(VISIBLE);

        TranslateAnimation mHiddenAction2 = new TranslateAnimation(0, 0, DisplayUtils.toPixel(100), 0f);
        mHiddenAction2.setDuration(200);
        mHiddenAction2.setFillAfter(false);
        bottomBar.startAnimation(mHiddenAction2);
        bottomBar.setVisibility(VISIBLE);
        barsHidden = false;
    }

    /**
     * Writes a one-based counter, so index 2 of 5 items shows "3/5", and refreshes the selection
     * text from selectedCount.
     */
    private void updateIndicator(int index)
    {
        currentIndex = index;
        pageIndicator.setText(String.format(Locale.getDefault(), "%d/%d", (index + 1), totalCount));
        selectionText.setText(String.format(Locale.getDefault(), "已选%d段素材", selectedCount));
    }

    /**
     * Recycles the adapter's pages and clears the listener so no further add or video callbacks
     * reach the host; call it when the browser is torn down.
     */
    public void release()
    {
        if (adapter != null)
        {
            adapter.recycle();
        }
        browserListener = null;
    }


    /**
     * Replaces the content. It stores the counts and the list, gives the adapter an Object-typed
     * copy, then moves the pager to currentIndex and refreshes the text. The items are set before
     * setCurrentItem so that the pager has a page at that index, and updateIndicator stores the
     * index in the field, which the parameter of the same name hides.
     */
    public void setMediaList(@NonNull ArrayList<Media> mediaList, int selectedCount, int currentIndex)
    {
        this.selectedCount = selectedCount;
        this.totalCount = mediaList.size();
        this.mediaList = mediaList;
        // A new list typed for the adapter's Object items, so the adapter receives a copy rather
        // than the caller's list.
        ArrayList<Object> list = new ArrayList(mediaList);
        adapter.setItems(list);
        viewPager.setCurrentItem(currentIndex);
        updateIndicator(currentIndex);
    }

    public void setOnMediaBrowserListener(OnMediaBrowserListener listener)
    {
        // Only one listener is kept; a later call replaces it and release clears it.
        this.browserListener = listener;
    }

}
