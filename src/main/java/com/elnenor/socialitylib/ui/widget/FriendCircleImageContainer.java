/*
 * Lays out up to nine post images as a grid, or shows one image sized to its aspect ratio with a
 * centered overlay icon, and reports taps on them. The constructor builds nine image slots once:
 * slot 0 sits inside a RelativeLayout together with the overlay icon, and slots 1 to 8 are direct
 * children, so slot index and child index match. setImageList picks the mode, then bindImages or
 * bindSingleImage shows and loads the needed slots with Glide and hides the rest. onMeasure and
 * onLayout place only the visible children in rows. Slot touch listeners record the pressed slot
 * before feeding a shared GestureDetector, whose listener forwards single and double taps to
 * ItemClickListener.
 */
package com.elnenor.socialitylib.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.MarginLayoutParamsCompat;

import app.res.DrawableIds;
import app.res.StyleableAttrs;
import app.dialog.ViewUtils;

import com.elnenor.socialitylib.bean.discovery.OpusDetailInfo;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class FriendCircleImageContainer extends ViewGroup {
    /**
     * Vertical gap in pixels between rows, 0 if the attribute is absent; it also joins two cell
     * heights when sizing a portrait single image.
     */
    private int lineSpacing;
    /**
     * Horizontal gap between cells in a row, 0 if absent; it also joins two cell widths when
     * sizing a landscape single image.
     */
    private int itemSpacing;
    /**
     * Cell size in pixels from attributes, holding the WRAP_CONTENT constant if absent; grid cells
     * are reset to it on each grid bind and the single-image box is derived from it.
     */
    private int itemWidth;
    private int itemHeight;
    /**
     * The bound list, at most nine entries; touch listeners read it to decide whether a slot has
     * data and which bean to report.
     */
    private List<OpusDetailInfo.ImgUrlsBean> imageUrls;
    private ItemClickListener itemClickListener;
    private GestureDetector gestureDetector;
    private RelativeLayout rootLayout;
    private ImageView overlayIcon;
    private Context context;
    /**
     * Written by a slot's touch listener before the event reaches the gesture detector, so the
     * single-tap callback reports the slot that was pressed.
     */
    private OpusDetailInfo.ImgUrlsBean selectedBean;
    private int selectedIndex;
    /**
     * 1 for grid and 2 for single image, forwarded with every tap; any mode other than 1 given to
     * setImageList ends up as 2.
     */
    private int layoutMode;

    /**
     * Keeps a strong reference to the slot list, so the soft reference below is not cleared while
     * this view holds it.
     */
    private ArrayList<ImageView> imageViews;

    /**
     * One Glide target per slot, indexed like the slot list, kept so the previous request for a
     * slot can be cleared before a new one loads into the same view.
     */
    private final CustomTarget<?>[] imageTargets = new CustomTarget<?>[9];

    /**
     * Every slot lookup goes through this wrapper; get() returns the same list object as
     * imageViews.
     */
    private SoftReference<ArrayList<ImageView>> imageViewCache;


    public FriendCircleImageContainer(Context context) {
        this(context, null);
    }

    public FriendCircleImageContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public FriendCircleImageContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        gestureDetector = new GestureDetector(this.context, new TapGestureListener());

        imageViews = new ArrayList<>();
        imageViewCache = new SoftReference<>(imageViews);

        // Must run before any slot is created, because every slot's layout params take itemWidth
        // and itemHeight.
        readAttributes(context, attrs);

        rootLayout = new RelativeLayout(context);

        ImageView view = new ImageView(this.context);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // Slot 0 keeps RelativeLayout params, which extend MarginLayoutParams, so bindImages can
        // cast it like the other slots.
        rootLayout.addView(view, new RelativeLayout.LayoutParams(itemWidth, itemHeight));
        imageViewCache.get().add(0, view);

        //overlayIcon
        overlayIcon = new ImageView(this.context);
        // Hidden until single mode shows it over slot 0.
        overlayIcon.setVisibility(View.GONE);
        overlayIcon.setImageResource(DrawableIds.overlayIconRes);
        RelativeLayout.LayoutParams iconLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        iconLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        rootLayout.addView(overlayIcon, iconLayoutParams);

        // Clickable so the view's own touch handling consumes the down event when the gesture
        // detector returns false, which keeps the rest of the gesture coming to this listener.
        rootLayout.setClickable(true);

        rootLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches are ignored while no list is bound.
                if (null != imageUrls && imageUrls.size() > 0) {
                    selectedBean = imageUrls.get(0);
                    selectedIndex = 0;
                    return gestureDetector.onTouchEvent(event);
                }
                return false;
            }
        });
        // Added at child index 0 so slot number, child index and position in imageUrls coincide
        // for the layout and touch code.
        addView(rootLayout, 0, new MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Slots 1 to 8 start hidden and only bindImages shows them; nine slots match the
        // nine-image limit in setImageList.
        for (int i = 1; i < 9; i++) {
            final ImageView imageView = new ImageView(this.context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setVisibility(View.GONE);
            imageView.setClickable(true);
            MarginLayoutParams marginLayoutParams = new MarginLayoutParams(itemWidth, itemHeight);
            imageView.setLayoutParams(marginLayoutParams);

            addView(imageView, i);
            imageViewCache.get().add(i, imageView);
            // Captured copy of the counter for the listener; touches on a slot at or beyond the
            // bound list size are ignored.
            final int index = i;
            imageView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (null != imageUrls && imageUrls.size() > index) {
                        selectedIndex = index;
                        selectedBean = imageUrls.get(index);
                        return gestureDetector.onTouchEvent(event);
                    } else
                        return false;
                }
            });

        }

    }

    /**
     * Resolves a spec against the content size: EXACTLY takes the spec size, AT_MOST the smaller
     * of the two (content 210 under an AT_MOST of 180 gives 180), and UNSPECIFIED the content
     * size.
     */
    private static int measureDimension(int specSize, int specMode, int defaultSize) {
        int result = 0;

        switch (specMode) {
            case MeasureSpec.EXACTLY: {
                result = specSize;
                break;
            }

            case MeasureSpec.AT_MOST: {
                result = defaultSize;
                result = Math.min(result, specSize);
                break;
            }

            default: {
                result = defaultSize;
                break;
            }
        }

        return result;

    }

    /**
     * Reads through the theme so styled values apply; the TypedArray is recycled after the four
     * reads.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, StyleableAttrs.FriendCircleImageContainer, 0, 0);
        lineSpacing = a.getDimensionPixelSize(StyleableAttrs.FriendCircleImageContainer_lineSpacing, 0);
        itemSpacing = a.getDimensionPixelSize(StyleableAttrs.FriendCircleImageContainer_itemSpacing, 0);
        itemWidth = a.getDimensionPixelSize(StyleableAttrs.FriendCircleImageContainer_itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        itemHeight = a.getDimensionPixelSize(StyleableAttrs.FriendCircleImageContainer_itemHeight, ViewGroup.LayoutParams.WRAP_CONTENT);
        a.recycle();
    }


    /**
     * Sizes slot 0 for a single image from the source dimensions and returns its updated params.
     * Landscape or square images take two cells plus itemSpacing as width and a height from the
     * aspect ratio, unless wider than the 16:9 cap; portrait images take two cells plus
     * lineSpacing as height and a width from the ratio, unless narrower than the 9:16 floor.
     * Results are cut to int.
     */
    private ViewGroup.LayoutParams resizeFirstImage(int originW, int originH) {
        float dstW;
        float dstH;

        float heightMax = ViewUtils.truncateDecimal(16 / 9f, 2);

        float heightMin = ViewUtils.truncateDecimal(9 / 16f, 2);
        if (originW >= originH) {
            dstW = 2 * itemWidth + itemSpacing;

            // Example with itemWidth 100 and itemSpacing 10: dstW is 210; a 400x300 image has
            // ratio 1.33, under the cap, so dstH is 300/400*210 = 157.5, stored as 157.
            float scale = originW * 1f / originH;
            if (scale > heightMax) {
                dstH = dstW / heightMax;
            } else {
                dstH = originH * 1f / originW * dstW;
            }

        } else {
            // Example with itemHeight 100 and lineSpacing 10: dstH is 210; a 300x400 image has
            // ratio 0.75, above the floor, so dstW is 157.5, stored as 157.
            dstH = 2 * itemHeight + lineSpacing;

            float scale = originW * 1f / originH;

            // A very tall image is clamped to the floor ratio, so the box is never narrower than
            // dstH times heightMin.
            if (scale < heightMin) {
                dstW = dstH * heightMin;
            } else {
                dstW = scale * dstH;
            }
        }

        ImageView imageView = imageViewCache.get().get(0);
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        layoutParams.width = (int) dstW;
        layoutParams.height = (int) dstH;
        imageView.setLayoutParams(layoutParams);

        return layoutParams;
    }


    /**
     * Grid-mode binding. A single image is boxed by resizeFirstImage and loaded at that size; two
     * or more each get one cell. Slots at or beyond the list size are hidden afterwards. A null
     * list leaves the views unchanged.
     */
    private void bindImages(final List<OpusDetailInfo.ImgUrlsBean> list) {
        if (null == list) return;
        // The overlay belongs to single mode and is hidden on every grid bind.
        overlayIcon.setVisibility(View.GONE);
        int currentSize = list.size();
        if (currentSize == 1) {
            final OpusDetailInfo.ImgUrlsBean bean = list.get(0);
            final ViewGroup.LayoutParams layoutParams = resizeFirstImage(bean.width, bean.height);

            final ImageView imageView = imageViewCache.get().get(0);

            imageView.setVisibility(View.VISIBLE);


            RequestOptions requestOptions = new RequestOptions().centerCrop()
                    .placeholder(DrawableIds.placeholderRes)
                    .error(DrawableIds.placeholderRes);
            // Clearing the earlier target first stops a slow previous request from later writing
            // its bitmap into this reused view.
            if (null != imageTargets[0]) Glide.with(context).clear(imageTargets[0]);
            imageTargets[0] = Glide.with(context)
                    .asBitmap()
                    .load(bean.image_url_fuzzy)
                    .apply(requestOptions)
                    .override(layoutParams.width, layoutParams.height)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(new CustomTarget<Bitmap>() {
                        // Puts the placeholder back when Glide releases the bitmap, so the view
                        // stops showing the released bitmap.
                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                            imageView.setImageDrawable(placeholder);
                        }

                        @Override
                        public void onLoadStarted(@Nullable Drawable placeholder) {
                            super.onLoadStarted(placeholder);
                            // A null placeholder keeps whatever the view currently shows.
                            if (null != placeholder) {
                                imageView.setImageDrawable(placeholder);
                            }
                        }

                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            imageView.setImageBitmap(resource);
                        }
                    });
        } else {
            for (int i = 0; i < currentSize; i++) {
                ImageView imageView = imageViewCache.get().get(i);
                imageView.setVisibility(View.VISIBLE);

                // Resets the cell size because slot 0 may still carry the larger box from an
                // earlier single-image bind.
                MarginLayoutParams marginLayoutParams = (MarginLayoutParams) imageView.getLayoutParams();
                marginLayoutParams.width = itemWidth;
                marginLayoutParams.height = itemHeight;
                imageView.setLayoutParams(marginLayoutParams);

                RequestOptions requestOptions = new RequestOptions().centerCrop()
                        .placeholder(DrawableIds.placeholderRes)
                        .error(DrawableIds.placeholderRes);
                if (null != imageTargets[i]) Glide.with(context).clear(imageTargets[i]);
                imageTargets[i] = Glide.with(context).asBitmap().load(list.get(i).image_url_fuzzy)
                        .apply(requestOptions)
                        .override(itemWidth, itemHeight).
                        into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {
                                imageView.setImageDrawable(placeholder);
                            }

                            @Override
                            public void onLoadStarted(@Nullable Drawable placeholder) {
                                super.onLoadStarted(placeholder);
                                if (null != placeholder) {
                                    imageView.setImageDrawable(placeholder);
                                }
                            }

                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                imageView.setImageBitmap(resource);
                            }
                        });
            }

        }

        // Hides the leftover slots, for example 3 to 8 after binding three images, so measure and
        // layout skip them.
        if (currentSize < imageViewCache.get().size()) {
            for (int i = currentSize; i < imageViewCache.get().size(); i++) {
                ImageView imageView = imageViewCache.get().get(i);
                Glide.with(getContext()).clear(imageView);
                imageView.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Single mode: slot 0 is boxed by resizeFirstImage, shown with the overlay icon and loaded
     * straight into its ImageView rather than a stored target; slots 1 to 8 are hidden. layoutMode
     * is set before the checks, so a null bean or empty URL still changes the reported mode but
     * leaves the views as they were.
     */
    private void bindSingleImage(OpusDetailInfo.ImgUrlsBean bean) {
        layoutMode = 2;
        if (null == bean || TextUtils.isEmpty(bean.image_url_fuzzy))
            return;
        overlayIcon.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams layoutParams = resizeFirstImage(bean.width, bean.height);
        ImageView imageView = imageViewCache.get().get(0);
        imageView.setVisibility(View.VISIBLE);

        RequestOptions requestOptions = new RequestOptions().centerCrop()
                .placeholder(DrawableIds.placeholderRes)
                .error(DrawableIds.placeholderRes);


        // Drops any grid-mode request on slot 0 before the direct load into the view.
        if (null != imageTargets[0]) Glide.with(context).clear(imageTargets[0]);
        Glide.with(context).load(bean.image_url_fuzzy)
                .apply(requestOptions)
                .override(layoutParams.width, layoutParams.height)
                .into(imageView);
        for (int i = 1; i < imageViewCache.get().size(); i++) {
            imageViewCache.get().get(i).setVisibility(View.GONE);
        }
    }


    /**
     * A null or empty list is ignored and the previous images stay. Longer lists are cut to the
     * first nine by subList, a view over the caller's list. The stored list drives the touch
     * handlers; mode 1 binds the grid and any other mode binds only the first entry.
     */
    public void setImageList(List<OpusDetailInfo.ImgUrlsBean> list, int mode) {
        if (null != list && list.size() > 0) {
            layoutMode = mode;
            int listSize = list.size();
            if (listSize > 9) {
                Log.d("warning", "current size : " + listSize + ", max size: " + 9 + ", 数据源长度超过九宫格最大长度!");
                list = list.subList(0, 9);
            }

            imageUrls = list;

            if (mode == 1)
                bindImages(list);
            else
                bindSingleImage(list.get(0));
        }
    }


    /**
     * Places visible children left to right, wrapping by the visible count: two per row for 2 to 4
     * children, three per row for 5 to 9, and one child needs no wrap. The wrap test uses the
     * child index, which equals the visible position because binding always shows a leading run of
     * slots.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int paddingL = getPaddingLeft();
        int paddingT = getPaddingTop();


        int left = paddingL;
        int top = paddingT;
        int lastBottom = paddingT;

        int childSize = countVisibleChildren();
        for (int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);

            if (childView.getVisibility() == GONE) continue;

            int marginStart = 0;
            int marginEnd = 0;

            ViewGroup.LayoutParams layoutParams = childView.getLayoutParams();
            if (layoutParams instanceof MarginLayoutParams) {
                MarginLayoutParams marginLayoutParams = (MarginLayoutParams) layoutParams;
                marginStart = MarginLayoutParamsCompat.getMarginStart(marginLayoutParams);
                marginEnd = MarginLayoutParamsCompat.getMarginEnd(marginLayoutParams);
            }

            // a new row starts below the previously placed child
            if (childSize > 1 && childSize <= 4) {
                // With three images, children 0 and 1 fill the first row and child 2 starts the
                // second at i = 2.
                if (i != 0 && i % 2 == 0) {
                    left = paddingL;
                    // The row top comes from the bottom of the last child placed, which assumes
                    // cells in a row share a height.
                    top = lastBottom + lineSpacing;
                }
            } else if (childSize > 4 && childSize <= 9) {
                // With five images, children 0 to 2 form the first row and 3 and 4 the second.
                if (i != 0 && i % 3 == 0) {
                    left = paddingL;
                    top = lastBottom + lineSpacing;
                }
            }


            int childL = left + marginStart;
            int childR = left + marginStart + childView.getMeasuredWidth();
            int childT = top;
            int childB = top + childView.getMeasuredHeight();


            childView.layout(childL, childT, childR, childB);
            lastBottom = childB;

            // Moves past the margins and itemSpacing; 100-wide cells with spacing 10 start at 0,
            // 110 and 220.
            left += marginStart + marginEnd + childView.getMeasuredWidth() + itemSpacing;

        }
    }

    /**
     * Repeats the onLayout placement to find the content size: maxRight is the right edge of the
     * widest row and lastBottom the bottom of the last child. Four 100x100 cells with both
     * spacings 10 and no padding give 210 by 210, which measureDimension then resolves against the
     * specs.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size set here is replaced by setMeasuredDimension at the end.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);

        int paddingL = getPaddingLeft();
        int paddingT = getPaddingTop();


        int left = paddingL;
        int top = paddingT;
        int lastBottom = paddingT;

        int maxRight = 0;

        int childCount = countVisibleChildren();

        for (int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);
            if (childView.getVisibility() == GONE) continue;

            // Slots have fixed pixel sizes, and the slot 0 wrapper wraps its image, so it takes
            // the size of the current single-image box.
            measureChild(childView, widthMeasureSpec, heightMeasureSpec);
            int marginStart = 0;
            int marginEnd = 0;

            ViewGroup.LayoutParams layoutParams = childView.getLayoutParams();
            if (layoutParams instanceof MarginLayoutParams) {
                MarginLayoutParams marginLayoutParams = (MarginLayoutParams) layoutParams;
                marginStart = marginLayoutParams.leftMargin;
                marginEnd = marginLayoutParams.rightMargin;
            }

            // a new row starts below the previously measured child
            if (childCount > 1 && childCount <= 4) {
                if (i != 0 && i % 2 == 0) {
                    left = getPaddingLeft();
                    top = lastBottom + lineSpacing;
                }
            } else if (childCount > 4 && childCount <= 9) {
                if (i != 0 && i % 3 == 0) {
                    left = getPaddingLeft();
                    top = lastBottom + lineSpacing;
                }
            }

            int childR = left + marginStart + childView.getMeasuredWidth();
            int childB = top + childView.getMeasuredHeight();
            lastBottom = childB;

            maxRight = (childR > maxRight) ? childR : maxRight;

            left += (marginStart + marginEnd) + childView.getMeasuredWidth() + itemSpacing;
        }

        sizeWidth = measureDimension(sizeWidth, modeWidth, maxRight);
        sizeHeight = measureDimension(sizeHeight, modeHeight, lastBottom);

        setMeasuredDimension(sizeWidth, sizeHeight);
    }


    /**
     * Row width in measure and layout depends on this count, not on getChildCount, which includes
     * the hidden slots.
     */
    private int countVisibleChildren() {
        int count = 0;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getVisibility() != GONE) count++;
        }
        return count;
    }


    /**
     * Gets only the events the slot touch listeners pass on; by then selectedIndex and
     * selectedBean name the pressed slot.
     */
    private class TapGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (null != itemClickListener) {
                itemClickListener.onItemDoubleTap(layoutMode);
            }
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (null != itemClickListener) {
                itemClickListener.onItemSingleTap(selectedIndex, layoutMode, selectedBean);
            }
            return true;

        }
    }

    /**
     * Only stores the value; spacing is read again at the next measure and layout pass.
     */
    public void setLineSpacing(int lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    public void setItemSpacing(int itemSpacing) {
        this.itemSpacing = itemSpacing;
    }

    /**
     * Only stores the value; cell size reaches the slots at the next bind, which resets their
     * params.
     */
    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    public void setItemHeight(int itemHeight) {
        this.itemHeight = itemHeight;
    }


    /**
     * With no listener set, taps are still detected but reported to no one.
     */
    public void setOnItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Tap callbacks; position is the slot index, which equals the index in the bound list.
     */
    public interface ItemClickListener {

        void onItemSingleTap(int position, int layoutMode, OpusDetailInfo.ImgUrlsBean bean);

        void onItemDoubleTap(int layoutMode);
    }


}
