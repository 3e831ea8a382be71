/*
 * Shows a horizontal pager of images and videos, with a row of indicator dots over its bottom
 * edge. A RecyclerView uses ScrollLayoutManager and a RecyclerViewChangeHelper, and an adapter
 * reads mediaList. setImageUrl replaces mediaList, resets both positions to 0, rebuilds the dots
 * and refreshes the adapter. When a scroll goes idle, curPosition becomes the first visible item.
 * The helper's select callback then moves the highlighted dot from lastPosition to curPosition.
 * While scrolling, the video at curPosition is stopped once less than half its width is visible.
 * Taps on an image or a video cover report the bound position to OnPageClickListener.
 */
package com.elnenor.socialitylib.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import app.res.DrawableIds;
import app.res.IdRes2;
import app.res.ResourceIds;
import app.geometry.Point2;
import app.dialog.ViewUtils;

import cn.garmevio.imagecore.ImageProcessJni;

import com.elnenor.socialitylib.bean.mine.MediaData;
import com.elnenor.socialitylib.ui.widget.cardgroupview.RecyclerViewChangeHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;

public class ScrollViewPager extends RelativeLayout
{
    RecyclerView recyclerView;
    OnPageClickListener pageClickListener;
    ScrollLayoutManager layoutManager;
    LinearLayout dotContainer;
    RecyclerViewChangeHelper changeHelper;
    ArrayList<MediaData> mediaList = new ArrayList<>();
    RecyclerAdapter adapter;
    LayoutInflater inflater;

    /**
     * curPosition is the page reported when scrolling last went idle. lastPosition is the index of
     * the dot currently drawn as selected, so updateDots knows which dot to clear.
     */
    int curPosition = 0;
    int lastPosition = 0;
    boolean scrolling = false;
    boolean firstLoad = false;

    //样式属性
    int dotWidth = ViewUtils.scaleToScreenWidth(10);
    /**
     * The dot size, spacing and bottom margin are pixel values scaled from the screen width.
     * setIndicator replaces the size, margin and drawables.
     */
    int dotHeight = ViewUtils.scaleToScreenWidth(10);
    int dotBottomMargin = ViewUtils.scaleToScreenWidth(20);
    int dotSpacing = ViewUtils.scaleToScreenWidth(7);
    /**
     * Both drawables are read only when dots are built or re-highlighted, so changing them takes
     * effect on the next refreshDots or updateDots.
     */
    int dotSelectedRes = DrawableIds.dotSelected;
    int dotNormalRes = DrawableIds.dotNormal;

    public interface OnPageClickListener
    {
        void onPageClick(int position);
    }

    public ScrollViewPager(Context context)
    {
        super(context);
        initView();
    }

    public ScrollViewPager(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        initView();
    }

    private void initView()
    {
        inflater = LayoutInflater.from(getContext());
        // The light grey ARGB background shows wherever a page's content does not cover the view.
        setBackgroundColor(0xFFF0F0F0);
        recyclerView = new RecyclerView(getContext());
        layoutManager = new ScrollLayoutManager(getContext());
        // This replaces the initial 0.03 with density * 0.15 before any smooth scroll can run.
        layoutManager.updateScrollSpeed();
        layoutManager.setOrientation(ScrollLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        changeHelper = new RecyclerViewChangeHelper();
        changeHelper.attachToRecyclerView(recyclerView);
        adapter = new RecyclerAdapter();
        recyclerView.setAdapter(adapter);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(recyclerView, lp);

        // The dot row is added after the RecyclerView, so it is drawn on top of the pages, centred
        // at the bottom.
        dotContainer = new LinearLayout(getContext());
        dotContainer.setOrientation(LinearLayout.HORIZONTAL);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        lp.addRule(CENTER_HORIZONTAL);
        addView(dotContainer, lp);
        addListeners();
    }

    private void addListeners()
    {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState)
            {
                super.onScrollStateChanged(recyclerView, newState);
                // curPosition changes only here, when motion has fully stopped, so during a scroll
                // it still names the page the scroll started from.
                if(newState == RecyclerView.SCROLL_STATE_IDLE)
                {
                    curPosition = layoutManager.findFirstVisibleItemPosition();
                    scrolling = false;
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);
                Rect rect = new Rect();
                // Only the holder at curPosition is checked, which is the page being scrolled away
                // from.
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(curPosition);
                if(holder instanceof RecyclerAdapter.VideoViewHolder)
                {
                    ListVideoView video = ((RecyclerAdapter.VideoViewHolder) holder).videoView;
                    video.getLocalVisibleRect(rect);
                    // For example, a video 1080 px wide with 500 px visible gives 500 < 540, so
                    // playback stops. With 600 px visible it keeps playing.
                    if(rect.width() < video.getWidth() / 2f)
                    {
                        video.onPlaybackStopped();
                    }
                }
            }
        });

        changeHelper.setOnSelectListener(new RecyclerViewChangeHelper.OnSelectListener()
        {
            @Override
            public void onSelect()
            {
                // The helper reports a newly selected page, and updateDots moves the highlight to
                // whatever curPosition holds at that moment.
                scrolling = false;
                updateDots();
            }
        });
    }

    private void updateDots()
    {
        // Only the old and new dots are restyled, and nothing is rebuilt. Storing curPosition in
        // lastPosition lets the next call clear the right dot.
        View view = dotContainer.getChildAt(lastPosition);
        view.setBackgroundResource(dotNormalRes);
        view = dotContainer.getChildAt(curPosition);
        view.setBackgroundResource(dotSelectedRes);
        lastPosition = curPosition;
    }

    /**
     * Overrides smooth scrolling so that its speed does not depend on screen density.
     */
    class ScrollLayoutManager extends LinearLayoutManager
    {
        private float scrollSpeed = 0.03f;
        private Context context;

        public ScrollLayoutManager(Context context)
        {
            super(context);
            this.context = context;
        }

        public void updateScrollSpeed()
        {
            // For example, density 3 gives 0.45.
            scrollSpeed = context.getResources().getDisplayMetrics().density * 0.15f;
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position)
        {
            final RecyclerView.SmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext())
            {
                @Override
                protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics)
                {
                    // LinearSmoothScroller treats this as milliseconds per pixel. (density * 0.15)
                    // / density leaves 0.15 ms per pixel on any screen, so a 1080 px page takes
                    // about 162 ms.
                    return scrollSpeed / displayMetrics.density;
                }

                @Override
                public PointF computeScrollVectorForPosition(int targetPosition)
                {
                    // The direction comes from LinearLayoutManager, so the scroller knows which
                    // way to move when the target is not laid out yet.
                    return ScrollLayoutManager.this.computeScrollVectorForPosition(targetPosition);
                }
            };
            scroller.setTargetPosition(position);
            startSmoothScroll(scroller);
        }
    }

    class RecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
        final int TYPE_IMAGE = 1;
        final int TYPE_VIDEO = 2;

        @Override
        public int getItemCount()
        {
            return mediaList.size();
        }

        @Override
        public int getItemViewType(int position)
        {
            // A media type of 2 becomes a video page. Any other value is shown as an image.
            if(mediaList.get(position).type == 2)
            {
                return TYPE_VIDEO;
            }
            return TYPE_IMAGE;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            MediaData media = mediaList.get(position);
            if(holder.getItemViewType() == TYPE_VIDEO)
            {
                // The cover loads photo_url. The video view is sized, given its first-frame image
                // and video path, and gets its own tap handler.
                VideoViewHolder videoHolder = (VideoViewHolder) holder;
                //设置视频封面模糊图片
                Glide.with(ScrollViewPager.this.getContext())
                        .asBitmap()
                        .load(media.photo_url)
                        .transition(BitmapTransitionOptions.withCrossFade())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(new CustomTarget<Bitmap>()
                        {
                            @Override
                            public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition)
                            {
                                // The copy gives ImageProcessJni.fakeGlass a mutable ARGB_8888
                                // bitmap. The blurred result is shown as the cover, and the bitmap
                                // Glide delivered is not modified.
                                Bitmap bmp = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                                Bitmap blur = ImageProcessJni.fakeGlass(bmp, 0);
                                videoHolder.coverView.setImageBitmap(blur);
                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder)
                            {

                            }
                        });

                Point2 size = computeImageSize(media.width, media.height);
                // The cast requires the video view's parent in pagerVideoItemLayout to be a
                // RelativeLayout.
                RelativeLayout.LayoutParams vLp = (LayoutParams) videoHolder.videoView.getLayoutParams();
                vLp.width = size.x;
                vLp.height = size.y;
                videoHolder.videoView.setLayoutParams(vLp);

                //设置未播放第一帧
                String image = media.raw_photo_url;
                // The first frame uses raw_photo_url and falls back to photo_url when that is null
                // or empty.
                if(TextUtils.isEmpty(image))
                {
                    image = media.photo_url;
                }
                videoHolder.videoView.setFirstFrame(image);
                videoHolder.videoView.setPath(media.video_url);

                videoHolder.videoView.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // A tap on the video view calls addTextureView on it, while a tap on the
                        // cover below is reported as a page click.
                        videoHolder.videoView.addTextureView();
                    }
                });
                videoHolder.coverView.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if(pageClickListener != null)
                        {
                            // position is the value captured when this page was bound.
                            pageClickListener.onPageClick(position);
                        }
                    }
                });
            }
            else
            {
                ImageViewHolder imageHolder = (ImageViewHolder) holder;
                // Clearing the holder's previous request cancels it, so a late bitmap for the
                // position this recycled holder showed before cannot replace the new image.
                Glide.with(ScrollViewPager.this.getContext()).clear(imageHolder.target);
                imageHolder.target = Glide.with(ScrollViewPager.this.getContext())
                        .asBitmap()
                        .load(media.photo_url)
                        .transition(BitmapTransitionOptions.withCrossFade())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(new CustomTarget<Bitmap>()
                        {
                            @Override
                            public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition)
                            {
                                imageHolder.imageView.setImageBitmap(bitmap);
                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder)
                            {

                            }
                        });

                imageHolder.imageView.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if(pageClickListener != null)
                        {
                            pageClickListener.onPageClick(position);
                        }
                    }
                });
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
        {
            // Any view type other than TYPE_IMAGE inflates the video page layout.
            if(viewType == TYPE_IMAGE)
            {
                ImageView imageView = new ImageView(ScrollViewPager.this.getContext());
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                imageView.setLayoutParams(lp);
                return new ImageViewHolder(imageView);
            }
            else
            {
                // Inflating with a null parent gives the view no layout params from the XML, so
                // MATCH_PARENT params are set explicitly.
                View view = ScrollViewPager.this.inflater.inflate(ResourceIds.pagerVideoItemLayout, null);
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                view.setLayoutParams(lp);
                return new VideoViewHolder(view);
            }
        }

        public class ImageViewHolder extends RecyclerView.ViewHolder
        {
            ImageView imageView;
            /**
             * target holds the Glide request of the current binding, so the next bind can clear
             * it.
             */
            CustomTarget<Bitmap> target;

            public ImageViewHolder(@NonNull View itemView)
            {
                super(itemView);
                imageView = (ImageView) itemView;
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        }

        public class VideoViewHolder extends RecyclerView.ViewHolder
        {
            ImageView coverView;
            ListVideoView videoView;

            public VideoViewHolder(@NonNull View itemView)
            {
                super(itemView);
                coverView = itemView.findViewById(IdRes2.videoCover);
                videoView = itemView.findViewById(IdRes2.listVideoView);
            }
        }
    }

    /**
     * Rebuilds one dot per media item, with the dot at lastPosition selected. After setImageUrl
     * this is the first dot, as curPosition and lastPosition are 0.
     */
    protected void refreshDots()
    {
        dotContainer.removeAllViews();
        for(int i = 0; i < mediaList.size(); i++)
        {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dotWidth, dotHeight);
            // The left margin goes only between dots, so the row stays centred. For example, 3
            // dots of 10 take 3*10 + 2*7 units.
            if(i > 0)
            {
                lp.leftMargin = dotSpacing;
            }
            lp.bottomMargin = dotBottomMargin;
            View view = new View(getContext());
            if(i == lastPosition)
            {
                view.setBackgroundResource(dotSelectedRes);
            }
            else
            {
                view.setBackgroundResource(dotNormalRes);
            }
            dotContainer.addView(view, lp);
        }
        // With zero or one media item the row is made INVISIBLE, which keeps its layout space.
        // GONE is used only by setDotVisible.
        if(dotContainer.getChildCount() <= 1)
        {
            dotContainer.setVisibility(INVISIBLE);
        }
        else
        {
            dotContainer.setVisibility(VISIBLE);
        }
    }

    /**
     * The result is the display size for media of the given pixel width and height.
     */
    public Point2 computeImageSize(int width, int height)    //根据宽高比计算显示尺寸
    {
        Point2 point2 = new Point2();
        float ratio = height * 1f / width;
        // Portrait media gets a fixed height of 4/3 of the screen width and a width that keeps the
        // aspect ratio, each plus 5. For example, on a 1080 screen, 1080x1920 gives y = 1445 and x
        // = 1445 / 1.778 + 5 = 817.
        if(height > width)
        {
            point2.y = (int) (ViewUtils.screenWidth * 4.0F / 3.0F) + 5;
            point2.x = (int) (point2.y / ratio) + 5;
        }
        else
        {
            // Square or landscape media fills the screen width. For example, on a 1080 screen,
            // 1920x1080 gives ratio 0.5625 and height 607.
            point2.x = ViewUtils.screenWidth;
            point2.y = (int) (point2.x * ratio);
        }
        return point2;
    }

    /**
     * The dots' drawables for the selected and the other pages, their distance from the bottom
     * and their size.
     */
    public void setIndicator(int selectedRes, int normalRes, int bottomMargin, int size)
    {
        dotSelectedRes = selectedRes;
        dotNormalRes = normalRes;
        dotBottomMargin = bottomMargin;
        dotWidth = size;
        dotHeight = size;
        // Rebuilding applies the new size, margin and drawables to every dot at once.
        refreshDots();
    }

    /** Stops a page scroll that is under way. */
    public void stopAutoScroll()
    {
        recyclerView.stopScroll();
        scrolling = false;
    }

    public int getCurPosition()
    {
        return curPosition;
    }

    public void setDotVisible(boolean visible)
    {
        // A later refreshDots sets the visibility again from the dot count, which overrides a
        // hidden state set here.
        if(visible)
        {
            dotContainer.setVisibility(VISIBLE);
        }
        else
        {
            dotContainer.setVisibility(GONE);
        }
    }

    public void setImageUrl(ArrayList<MediaData> urls)
    {
        // Both positions are reset before refreshDots, so the first dot comes out selected. A null
        // list throws from addAll after mediaList has already been cleared.
        curPosition = 0;
        lastPosition = 0;
        mediaList.clear();
        mediaList.addAll(urls);
        refreshDots();
        adapter.notifyDataSetChanged();
        // This jumps to page 0 without animation, matching the curPosition set above.
        recyclerView.scrollToPosition(0);
    }

    public void setOnPageClickListener(OnPageClickListener listener)
    {
        pageClickListener = listener;
    }
}
