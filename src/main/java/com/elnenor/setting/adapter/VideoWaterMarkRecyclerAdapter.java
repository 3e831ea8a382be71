/*
 * Supplies RecyclerView cells for video watermark items, building each cell in code rather than
 * from XML. Cartoon items get one of three CartoonItemView layouts chosen by getItemViewType, all
 * other items get an ImageItemView, and VideoViewHolder caches the image and indicator of either
 * kind. Every tap goes through one shared click listener. A cartoon item that is not yet
 * selectable is passed to the listener as a download request; any other item becomes the selected
 * position, is optionally saved to SettingStorage, and the whole list is redrawn. Selectable
 * cartoon avatars load through Glide with CartoonCircleCrop, which draws a grey ring around a
 * circular crop.
 */
package com.elnenor.setting.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.prefs.PrefsStore;
import app.theme.ThemeColors;
import app.dialog.ViewUtils;

import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.camera21.R;
import com.elnenor.setting.WatermarkItem;
import com.elnenor.setting.WatermarkType;
import com.elnenor.setting.SettingStorage;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class VideoWaterMarkRecyclerAdapter extends RecyclerView.Adapter<VideoWaterMarkRecyclerAdapter.VideoViewHolder> {
    private static int TYPE_NORMAL = 0;
    private static int TYPE_CARTOON_DOWNLOADED = 1;
    private static int TYPE_CARTOON_PENDING = 2;
    private static int TYPE_CARTOON_DEFAULT = 3;
    private Context context;
    private ArrayList<WatermarkItem> items;
    /**
     * Index whose indicator is shown. It starts at 0, so the first item is highlighted until
     * setSelectedPosition or a tap changes it. It is not checked against the list size.
     */
    private int selectedPosition;
    private VideoWaterSelectListener listener;
    /**
     * When true, which is the default, a tap also writes the item id to SettingStorage and reloads
     * it. Set it to false to change the selection in the list only.
     */
    private boolean persistSelection = true;
    /**
     * One-shot request to tap an item in code, with -1 meaning none. The bind of the matching
     * position consumes it, so the click fires only once that cell has actually been bound.
     */
    private AtomicInteger pendingClickPosition = new AtomicInteger(-1);

    public VideoWaterMarkRecyclerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // A null list, which is the state before the first setItems, counts as empty.
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        WatermarkItem item = getItem(position);
        if (item != null && item.type == WatermarkType.cartoon) {
            // Cartoon items split three ways, checked in this order, so selectable wins over
            // locked. An item that is both selectable and locked gets TYPE_CARTOON_DOWNLOADED. An
            // item that is neither gets TYPE_CARTOON_DEFAULT.
            return item.isSelectable() ? TYPE_CARTOON_DOWNLOADED : item.isLocked() ? TYPE_CARTOON_PENDING : TYPE_CARTOON_DEFAULT;
        } else return TYPE_NORMAL;
    }

    @Nullable
    public WatermarkItem getItem(int position) {
        // Returns null for any index outside the list, negative ones included, so a stale tag
        // yields null instead of an exception.
        if (items != null && items.size() > position && position >= 0) {
            return items.get(position);
        } else {
            return null;
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            {
                // Runs on every tap, before the item is looked up. It acts only while the flag is
                // absent: it sets the flag and then clears the store.
                if (PrefsStore.isAbsent(context, "is_default_cartoon_watermark")) {
                    PrefsStore.putFlag(context, "is_default_cartoon_watermark");
                    PrefsStore.clear(context);
                }
            }

            // The tag is the position written in onBindViewHolder. Because it is rewritten on each
            // bind, it matches the current list after notifyDataSetChanged.
            int position = (int) view.getTag();
            WatermarkItem item = getItem(position);
            if (item == null) {
                return;
            }
            // Cartoon items that are not yet selectable (the pending and default view types) are
            // not selected. The listener decides how to fetch them, and selectedPosition stays as
            // it was.
            if (item.type == WatermarkType.cartoon && !item.isSelectable()) {
                if (listener != null) listener.onDownloadRequested(item, view);
                return;
            }
            selectedPosition = position;

            if (persistSelection) {
                // 持久化选中项
                SettingStorage.setVideoWatermarkFlag(item.id);
                // 刷新Storage
                SettingStorage.initStorage(context);
            }
            // Redraws every cell so the old indicator hides and the new one shows. The listener is
            // called afterwards, so it sees the updated selection.
            notifyDataSetChanged();
            if (listener != null) listener.onItemSelected(item, view);
        }
    };

    @Override
    public void onBindViewHolder(VideoViewHolder holder, int position) {
        // The click listener reads this tag back to find the item. It must be set on every bind
        // because cells are reused for other positions.
        holder.itemView.setTag(position);
        if (position == selectedPosition) {
            holder.indicator.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the indicator's space, so the image laid out above
            // it does not move when the selection changes.
            holder.indicator.setVisibility(View.INVISIBLE);
        }
        WatermarkItem item = getItem(position);
        if (item != null) {
            if (item.type == WatermarkType.cartoon) {
                // While this flag is set, the cell shows the spinning loading icon and no Glide
                // load starts.
                if (item.isNewBadge()) {
                    // 开启loading
                    ((CartoonItemView) holder.itemView).startLoading();
                } else {
                    // 关闭loading
                    ((CartoonItemView) holder.itemView).stopLoading();
                    // A selectable cartoon with a string source gets the circular, ringed avatar,
                    // with the default avatar drawable shown on failure. A non-selectable cartoon
                    // with a resource id gets a plain center crop. Other combinations of
                    // selectability and icon type start no load.
                    if (item.isSelectable() && item.iconRes instanceof String) {
                        Glide
                                .with(holder.imageView.getContext())
                                .asBitmap()
                                .load((String) item.iconRes)
                                .transform(new CartoonCircleCrop())
                                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                .error(R.drawable.ic_watermark_small_cartoon_avatar_default)
                                .into(holder.imageView);
                    } else if (!item.isSelectable() && item.iconRes instanceof Integer) {
                        ((CartoonItemView) holder.itemView).stopLoading();

                        Glide
                                .with(holder.imageView.getContext())
                                .load((Integer) item.iconRes)
                                .transform(new CenterCrop())
                                .transition(DrawableTransitionOptions.withCrossFade())
                                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                .into(holder.imageView);
                    }
                }

            } else {
                // Non-cartoon icons may be a drawable resource id or a string source; both are
                // center cropped and shown with a cross-fade.
                if (item.iconRes instanceof Integer) {
                    Glide
                            .with(holder.imageView.getContext())
                            .load((Integer) item.iconRes)
                            .transform(new CenterCrop())
                            .transition(DrawableTransitionOptions.withCrossFade())

                            .into(holder.imageView);
                } else if (item.iconRes instanceof String) {
                    Glide
                            .with(holder.imageView.getContext())
                            .load((String) item.iconRes)
                            .transform(new CenterCrop())
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .into(holder.imageView);
                }
            }
        }
        holder.itemView.setOnClickListener(clickListener);
        // A pending tap for this position is cleared first, so a later rebind does not repeat it.
        // The click is then posted, so it runs after this bind instead of during layout. The
        // click's notifyDataSetChanged is not allowed during layout.
        int pendingPos = pendingClickPosition.get();
        if (pendingPos != -1 && pendingPos == position) {
            pendingClickPosition.set(-1);
            holder.itemView.post(holder.itemView::performClick);
        }
    }

    @Override
    public @NonNull
    VideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView;
        // All three cartoon types share CartoonItemView, which picks its inner layout from the
        // type. Every cell is a 160-unit square scaled by DisplayUtils.
        if (viewType == TYPE_CARTOON_DOWNLOADED || viewType == TYPE_CARTOON_PENDING || viewType == TYPE_CARTOON_DEFAULT) {
            itemView = new CartoonItemView(context, viewType);
            itemView.setLayoutParams(new RecyclerView.LayoutParams(DisplayUtils.scaleSize(160), DisplayUtils.scaleSize(160)));
        } else {
            itemView = new ImageItemView(context);
            itemView.setLayoutParams(new RecyclerView.LayoutParams(DisplayUtils.scaleSize(160), DisplayUtils.scaleSize(160)));
        }
        return new VideoViewHolder(itemView);
    }

    /**
     * Copies the given items into the adapter's own list, so later changes to the caller's list do
     * not reach it. It does not notify RecyclerView, so callers must refresh afterwards.
     */
    public void setItems(@NonNull ArrayList<WatermarkItem> items) {
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        this.items.clear();
        this.items.addAll(items);
    }

    /**
     * Set this before a refresh to tap the item at this position once its cell is bound. Pass -1
     * to cancel.
     */
    public void setPendingClickPosition(int position) {
        this.pendingClickPosition.set(position);
    }

    public void setPersistSelection(boolean persistSelection) {
        this.persistSelection = persistSelection;
    }

    /**
     * Only stores the index; the indicator moves on the next bind.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void setWaterSelectListener(VideoWaterSelectListener listener) {
        this.listener = listener;
    }

    /**
     * onItemSelected receives a newly selected item. onDownloadRequested receives cartoon items
     * that cannot be selected yet, and the selection does not change for them.
     */
    public interface VideoWaterSelectListener {
        void onItemSelected(WatermarkItem item, View itemView);

        void onDownloadRequested(WatermarkItem item, View itemView);
    }

    /**
     * Holds the image and indicator of whichever cell kind was created, so bind code can treat
     * both kinds alike.
     */
    static class VideoViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        View indicator;

        private VideoViewHolder(View itemView) {
            super(itemView);
            // onCreateViewHolder builds only these two kinds, so any view that is not a
            // CartoonItemView is an ImageItemView.
            if (itemView instanceof CartoonItemView) {
                imageView = ((CartoonItemView) itemView).imageView;
                indicator = ((CartoonItemView) itemView).indicator;
            } else {
                imageView = ((ImageItemView) itemView).imageView;
                indicator = ((ImageItemView) itemView).indicator;
            }
        }
    }

    static class CartoonItemView extends RelativeLayout {
        ImageView imageView;
        View indicator;

        public CartoonItemView(Context context, int type) {
            super(context);
            buildLayout(type);
            setBackgroundColor(ThemeColors.getWhiteColor());
        }

        /**
         * Downloaded and default cartoons get an 85-unit image above the bottom indicator. Pending
         * cartoons get a 30 dp image with a login label in a centered column above the indicator.
         * Both branches set imageView and indicator, which the holder and the loading methods
         * depend on.
         */
        private void buildLayout(int cartoonType) {
            if (cartoonType == TYPE_CARTOON_DOWNLOADED || cartoonType == TYPE_CARTOON_DEFAULT) {
                // 创建底部选中遮罩
                indicator = new View(getContext());
                // An id is needed because the image's ABOVE rule points at the indicator.
                indicator.setId(View.generateViewId());
                indicator.setBackground(getResources().getDrawable(R.drawable.dialog_round_confirm_btn_gradient));
                LayoutParams indicatorLp = new LayoutParams(DisplayUtils.scaleSize(60), DisplayUtils.scaleSize(6));
                indicatorLp.addRule(ALIGN_PARENT_BOTTOM);
                indicatorLp.addRule(CENTER_HORIZONTAL);
                // The indicator sits 26 units above the bottom edge of the 160-unit cell, and the
                // pending layout below places it the same way.
                indicatorLp.bottomMargin = DisplayUtils.scaleSize(26);
                this.addView(indicator, indicatorLp);

                // 创建水印
                imageView = new ImageView(getContext());
                // Uses the same id, item_water_mark, as the other cell kinds.
                imageView.setId(R.id.item_water_mark);
                LayoutParams imageViewLp = new LayoutParams(DisplayUtils.scaleSize(85), DisplayUtils.scaleSize(85));
                imageViewLp.bottomMargin = DisplayUtils.scaleSize(10);
                imageViewLp.addRule(ABOVE, indicator.getId());
                imageViewLp.addRule(CENTER_HORIZONTAL);
                this.addView(imageView, imageViewLp);
            } else if (cartoonType == TYPE_CARTOON_PENDING) {
                // 创建底部选中遮罩
                indicator = new View(getContext());
                indicator.setId(View.generateViewId());
                indicator.setBackground(getResources().getDrawable(R.drawable.dialog_round_confirm_btn_gradient));
                LayoutParams indicatorLp = new LayoutParams(DisplayUtils.scaleSize(60), DisplayUtils.scaleSize(6));
                indicatorLp.addRule(ALIGN_PARENT_BOTTOM);
                indicatorLp.addRule(CENTER_HORIZONTAL);
                indicatorLp.bottomMargin = DisplayUtils.scaleSize(26);
                this.addView(indicator, indicatorLp);

                // 用于放置图片和文本
                LinearLayout container = new LinearLayout(getContext());
                container.setOrientation(LinearLayout.VERTICAL);
                container.setGravity(Gravity.CENTER_HORIZONTAL);
                LayoutParams containerLp = new LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                containerLp.addRule(CENTER_HORIZONTAL);
                containerLp.addRule(ABOVE, indicator.getId());
                containerLp.bottomMargin = DisplayUtils.scaleSize(5);
                this.addView(container, containerLp);

                // 创建水印
                imageView = new ImageView(getContext());
                imageView.setId(R.id.item_water_mark);
                // This size is dp converted through display metrics, not DisplayUtils scaling; at
                // density 3 it is 90 px.
                int size30 = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 30f, getResources().getDisplayMetrics());
                LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(size30, size30);
                imgParams.gravity = Gravity.CENTER;
                container.addView(imageView, imgParams);

                // 水印下面的文本
                TextView label = new TextView(getContext());
                label.setId(View.generateViewId());
                label.setText(R.string.login);
                label.setTextSize(8f);
                label.setTextColor(Color.parseColor("#222222"));
                label.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams labelLp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                labelLp.gravity = Gravity.CENTER;
                labelLp.topMargin = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 2f, getResources().getDisplayMetrics());
                container.addView(label, labelLp);
            }
        }

        /**
         * Undoes startLoading by removing its 20 px padding and stopping the animation. The
         * loading drawable stays until the following Glide load replaces it.
         */
        void stopLoading() {
            imageView.setPadding(0, 0, 0, 0);
            if (imageView.getAnimation() != null) {
                imageView.clearAnimation();
            }
        }

        void startLoading() {
            // 开启loading
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_vlog_list_loading);
            imageView.setImageResource(R.drawable.ic_21_preview_edit_loading);
            // These are raw pixels, not scaled, so the icon is inset by 20 px on each side at any
            // screen density.
            int padding = 20;
            imageView.setPadding(padding, padding, padding, padding);
            imageView.startAnimation(animation);
        }
    }

    /**
     * Cell for non-cartoon items. The image fills the whole 160-unit cell with FIT_XY stretching.
     * The indicator is added after the image, so it is drawn on top of the image's lower part.
     */
    static class ImageItemView extends RelativeLayout {

        public ImageView imageView;
        public View indicator;

        public ImageItemView(Context context) {
            super(context);
            initViews();
            setBackgroundColor(ThemeColors.getWhiteColor());
        }

        private void initViews() {
            imageView = new ImageView(getContext());
            imageView.setId(R.id.item_water_mark);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            LayoutParams params = new LayoutParams(DisplayUtils.scaleSize(160), DisplayUtils.scaleSize(160));
            params.addRule(CENTER_IN_PARENT);
            addView(imageView, params);

            LayoutParams indicatorParams = new LayoutParams(DisplayUtils.scaleSize(60), DisplayUtils.scaleSize(6));
            indicator = new View(getContext());
            indicatorParams.addRule(ALIGN_PARENT_BOTTOM);
            indicatorParams.addRule(CENTER_HORIZONTAL);
            indicatorParams.bottomMargin = DisplayUtils.scaleSize(26);
            indicator.setBackground(getResources().getDrawable(R.drawable.dialog_round_confirm_btn_gradient));
            addView(indicator, indicatorParams);
        }
    }



    /**
     * Glide transformation for cartoon avatars: a circular crop with a grey ring drawn just inside
     * its edge.
     */
    static class CartoonCircleCrop extends BitmapTransformation {
        /**
         * These bytes go into Glide's disk cache key, so changing them leaves previously cached
         * cropped avatars unused.
         */
        private static final byte[] ID_BYTES = "CartoonAvatarCircleCrop".getBytes(CHARSET);

        @Override
        public boolean equals(Object obj) {
            // All instances are equal, and hashCode returns a fixed value to match. Glide
            // therefore treats any two instances as the same transformation when it builds cache
            // keys.
            return obj instanceof CartoonCircleCrop;
        }

        @Override
        public int hashCode() {
            return -863509209;
        }

        @Override
        protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
            // Glide's circle crop fits the source into an outWidth by outHeight bitmap from the
            // pool, transparent outside the circle.
            Bitmap circleCrop = TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight);

            circleCrop.setDensity(toTransform.getDensity());

            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            paint.setColor(Color.parseColor("#C4C4C4"));
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(ViewUtils.dpToPx(2));
            paint.setAntiAlias(true);
            Canvas canvas = new Canvas(circleCrop);
            // 在圆形头像外画一圈描边
            canvas.drawCircle(outWidth / 2f, outHeight / 2f, (float) Math.max(outWidth, outHeight) / 2 - paint.getStrokeWidth() / 2, paint);
            return circleCrop;
        }

        @Override
        public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
            messageDigest.update(ID_BYTES);
        }
    }
}
