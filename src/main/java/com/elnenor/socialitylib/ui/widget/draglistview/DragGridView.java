/*
 * Shows a three-column RecyclerView photo grid that can be reordered by long-press drag, a square
 * video preview that takes the grid's place, and a one-time hint about dragging. setImageInfo
 * refills the shared images list, appending an add placeholder when there are fewer than nine
 * items, and posts setupRecyclerView, which builds a DragGridAdapter over that same list. The
 * TouchCallback made in initViews swaps items in that list too, so drags change what getImages
 * returns. showVideoPreview hides the grid and posts a PreviewLoadTask that sizes the preview and
 * wires its tap to the video play listener.
 */
package com.elnenor.socialitylib.ui.widget.draglistview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.res.DrawableIds;
import app.dialog.UserPrefs;
import app.dialog.ViewUtils;

import cn.garmevio.albumlibs.model.Media;

import com.elnenor.socialitylib.photopicker.GridItemDivider;
import com.elnenor.socialitylib.ui.widget.TipsAniView;

import java.util.ArrayList;

public class DragGridView extends RelativeLayout {
    private RecyclerView recyclerView; // 网格视图
    private final int maxCount = 9; // 最大项数
    /**
     * One list instance shared with the adapter and TouchCallback; it is cleared and refilled,
     * never replaced, so their references stay valid.
     */
    private final ArrayList<Media> images = new ArrayList<>(); // 媒体列表
    /**
     * Package-private so PlayClickListener can call it when the preview is tapped.
     */
    OnVideoPlayClickListener videoPlayListener; // 视频播放点击监听器
    private TipsAniView tipsView; // 提示动画视图
    private OnVideoLongClickListener longClickListener; // 视频长按删除监听器

    private final int itemSpacing = ViewUtils.dpToPx(8); // 定义拖拽排序的view间隔
    private GridItemDivider itemDivider; // 网格项装饰器,添加分隔线
    private GridLayoutManager layoutManager;  // 网格布局管理器
    private ItemTouchHelper itemTouchHelper;  // 拖拽处理器

    /**
     * Package-private because PreviewLoadTask resizes this container and loads into previewImage.
     */
    RelativeLayout previewContainer; // 预览容器，包含预览图片和播放图标
    ImageView previewImage; // 预览图片
    private ImageView playIcon; // 播放图标
    private OnPictureSeeClickListener pictureSeeListener; // 图片预览点击监听器

    public DragGridView(Context context) {
        this(context, null);
    }

    private String[] getImageArray() {
        String[] images = new String[this.images.size()];
        for (int i = 0; i < images.length; i++) {
            if (!TextUtils.isEmpty(this.images.get(i).path)) {
                if (!this.images.get(i).isNone()) {
                    images[i] = this.images.get(i).path;
                }
            }
        }
        return images;
    }

    private void bindTipsClick() {
        tipsView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击提示关闭提示
                tipsView.scaleOut(0.5f, 0.0f, null); // 缩小动画关闭提示
            }
        });
    }

    private void setupRecyclerView() {
        // 创建适配器
        DragGridAdapter adapter = new DragGridAdapter(getContext(), images);
        // The column count 3 must match the GridLayoutManager and GridItemDivider set in
        // initViews, or cell widths would not fit the rows.
        adapter.setGridSize(itemSpacing, getWidth(), 3);
        // 设置项目点击监听器
        adapter.setOnItemClickListener(new OnDragItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // position indexes the full list; getImages drops only a trailing add placeholder,
                // so for real pictures before it the index still matches the copy passed here.
                if (pictureSeeListener != null) {
                    pictureSeeListener.onPictureClick(null, getImages(), position);
                }
            }

            @Override
            public void onAddClick() {
                // 添加图片
                if (pictureSeeListener != null) {
                    // The size check counts only real media, not the add placeholder.
                    pictureSeeListener.onAddClick(null, !(getImages().size() > 0));
                }
            }
        });

        // 设置适配器
        recyclerView.setAdapter(adapter);
        // A new adapter and listener are set up on every setImageInfo, and clearing first keeps
        // scroll listeners from piling up across those calls.
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // A finger drag of the list hides the soft keyboard; HIDE_NOT_ALWAYS leaves it
                // open when it was forced open.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    // 滚动时隐藏键盘
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            }
        });
    }

    private void initViews(Context context) {
        // recyclerView 初始化
        recyclerView = new RecyclerView(context);
        RelativeLayout.LayoutParams rvLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        addView(recyclerView, rvLp);
        // 网格布局管理器，列数为3
        layoutManager = new GridLayoutManager(getContext(), 3);
        recyclerView.setLayoutManager(layoutManager);
        // 分隔线+间隔
        itemDivider = new GridItemDivider(3, itemSpacing, false);
        recyclerView.addItemDecoration(itemDivider);

        // 拖拽回调
        itemTouchHelper = new ItemTouchHelper(new TouchCallback(recyclerView, images));
        // The callback gets the same images list, so the reorders it performs are what the adapter
        // and getImages see.
        itemTouchHelper.attachToRecyclerView(recyclerView);

        // 预览容器初始化
        previewContainer = new RelativeLayout(context);
        previewContainer.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // 长按删除
                if (longClickListener != null) {
                    longClickListener.onLongClick2();
                }
                // Returning false leaves the long press unconsumed, so releasing it can still
                // trigger the container's click listener.
                return false;
            }
        });
        RelativeLayout.LayoutParams previewContainerLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Added after the grid and, like it, anchored at the top-left, so the two overlap;
        // setImageInfo and showVideoPreview each hide one of them.
        addView(previewContainer, previewContainerLp);
        // 预览图片
        previewImage = new ImageView(context);
        previewImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        RelativeLayout.LayoutParams previewImageLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        previewContainer.addView(previewImage, previewImageLp);
        // 播放图标
        playIcon = new ImageView(context);
        playIcon.setImageResource(DrawableIds.playIcon);
        RelativeLayout.LayoutParams playIconLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        playIconLp.addRule(CENTER_IN_PARENT);
        previewContainer.addView(playIcon, playIconLp);

        // 提示视图
        tipsView = new TipsAniView(context);
        tipsView.setText("长按拖拽可调顺序");
        tipsView.setTextColor(0xff222222);
        tipsView.setGravity(Gravity.CENTER);
        tipsView.setBackgroundResource(DrawableIds.tipsBackground);
        tipsView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        tipsView.setPadding(0, ViewUtils.dpToPx(10), 0, 0);
        tipsView.setVisibility(View.GONE);
        // 提示视图布局参数
        RelativeLayout.LayoutParams tipsLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tipsLp.addRule(CENTER_HORIZONTAL);
        // The hint sits 148 dp from the top, centered horizontally, and stays GONE until
        // showExchangeTips scales it in.
        tipsLp.topMargin = ViewUtils.dpToPx(148);
        addView(tipsView, tipsLp);
    }

    private void showExchangeTips() {
        tipsView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 如果未显示，当图片数量大于2时显示交互提示
                if (UserPrefs.isHelpNotShown(getContext(), "publish_exchange_tips") && images != null && images.size() > 2) {
                    UserPrefs.addHelpFlag(getContext(), "publish_exchange_tips");
                    tipsView.scaleIn(0.5f, 0.0f); // 缩放动画显示提示
                }
            }
        }, 300);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 任意点击关闭提示
        if (ev.getAction() == MotionEvent.ACTION_DOWN && tipsView.isShown()) {
            tipsView.scaleOut(0.5f, 0.0f, null); // 缩小动画关闭提示
        }
        return super.dispatchTouchEvent(ev);
    }

    // 获取图片列表
    public ArrayList<Media> getImages() {
        // A shallow copy, so callers can change the list without affecting the grid, while the
        // Media objects themselves are shared.
        ArrayList<Media> clone = (ArrayList<Media>) images.clone();
        if (clone != null) {
            int size = clone.size();
            if (size > 0) {
                // Only the last element is checked, which is where setImageInfo appends the
                // placeholder.
                if (clone.get(size - 1).isNone()) {
                    clone.remove(size - 1);
                }
            }
        }
        return clone;
    }

    // 显示视频预览
    public void showVideoPreview(String imagePath, String videoPath) {
        recyclerView.setVisibility(View.GONE);
        previewContainer.setVisibility(View.VISIBLE);
        // The task runs later on the UI thread and reads this view's width at that point.
        previewContainer.post(new PreviewLoadTask(this, imagePath, videoPath));
    }

    public void setImageInfo(ArrayList<Media> mediaList) {
        recyclerView.setVisibility(View.VISIBLE);
        previewContainer.setVisibility(View.GONE);
        if (mediaList == null) {
            mediaList = new ArrayList<>();
        }
        // Example: four pictures become five items with the add tile last, while nine or more get
        // no add tile; the caller's own list receives the placeholder before it is copied.
        if (mediaList.size() < 9) {
            mediaList.add(new Media(0, "", "", 0, 0, null, 0)); // 添加图标占位符
        }
        // Cleared and refilled in place so the adapter and TouchCallback, which hold this list,
        // see the new content.
        images.clear();
        images.addAll(mediaList);
        // Posted so the width passed to setGridSize is read later than this call.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                setupRecyclerView();
            }
        });

        // Called on every setImageInfo; the preference flag checked inside keeps the hint from
        // repeating.
        showExchangeTips();
    }

    public void setOnPictureSeeClickListener(OnPictureSeeClickListener listener) {
        this.pictureSeeListener = listener;
    }

    public void setOnVideoLongClickDelectListener(OnVideoLongClickListener listener) {
        this.longClickListener = listener;
    }

    public interface OnVideoLongClickListener {
        void onLongClick2();
    }

    public void setOnVideoPlayClickListener(OnVideoPlayClickListener listener) {
        videoPlayListener = listener;
    }

    public DragGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // initViews must come first, because bindTipsClick sets a listener on the tipsView it
        // creates.
        initViews(context);
        bindTipsClick();
    }

    public interface OnPictureSeeClickListener {
        void onAddClick(View view, boolean noImages);

        void onPictureClick(View view, ArrayList<Media> images, int index);
    }

    public interface OnVideoPlayClickListener {
        void onVideoPlayClick(View view, String videoPath, String imagePath);
    }
}
