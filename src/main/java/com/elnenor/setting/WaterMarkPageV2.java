/*
 * Lets the user pick a watermark from a horizontal list and shows a rendered preview of the
 * choice. setupViews starts a worker HandlerThread and builds the selection listener, and
 * onScreenLayout builds the view tree. initRecyclerView, called from onEnter, needs both the
 * recyclerView and the workHandler to exist already. Each choice reaches sendWatermark, which
 * posts message 1 to WatermarkHandler on the worker thread. Replies come back through a
 * main-looper Handler, and a message-2 bitmap replaces the preview image. Cartoon items load their
 * image through Glide before they are sent, and a tip bubble may float above the cartoon item
 * until the user drags, clicks or selects.
 */
package com.elnenor.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.prefs.PrefsStore;

import app.theme.ThemeColors;

import com.elnenor.account.site.activity.LoginActivitySite;
import com.elnenor.album.storage.WatermarkHandler;
import com.elnenor.booting.SocialLaunchHelper;
import com.elnenor.camera21.R;
import com.elnenor.framework.MyApplication;
import com.elnenor.maplib.LocationBean;
import com.elnenor.net.ResultCallback;
import com.elnenor.setting.CustomView.CommonItemDecoration;
import com.elnenor.setting.adapter.WaterMarkRecyclerAdapter2;
import com.elnenor.setting.site.WaterMarkSite;
import com.elnenor.socialitylib.bean.friendfieldinfo.FriendFieldInfo;
import com.elnenor.socialitylib.bean.mine.MineInfo;
import com.elnenor.utils.CommonPage;
import com.elnenor.utils.DimensionScaler;
import com.elnenor.utils.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import cn.garmevio.tianutils.DisplayUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class WaterMarkPageV2 extends CommonPage<WaterMarkSite> {
    private RecyclerView recyclerView;
    private WaterMarkRecyclerAdapter2 adapter;
    /**
     * Supplies the list items and maps watermark ids to list positions for restoreSelection and
     * the tip bubble.
     */
    private WatermarkList watermarkManager = new WatermarkList();
    private ImageView watermarkImageView;
    private HandlerThread workThread;
    /**
     * Receives render requests on workThread; it is null until initWorkThread runs, so
     * sendWatermark cannot be called earlier.
     */
    private WatermarkHandler workHandler;
    private WaterMarkRecyclerAdapter2.WaterMarkSelectListener waterSelectListener;
    private LinearLayoutManager layoutManager;
    /**
     * Taken from shouldShowCartoonTips and cleared before the delayed tip is posted, so one entry
     * posts at most one tip.
     */
    private boolean initialScrollPending;
    @Nullable
    private RelativeLayout cartoonTipsLayout;
    /**
     * Limits the social-information toast to one per page instance.
     */
    private boolean socialTipShown;
    /**
     * Set on the first location selection whether or not the toast is shown, so later location
     * picks skip the check.
     */
    private boolean locationTipShown;

    public WaterMarkPageV2(Context context, WaterMarkSite theSite) {
        super(context, theSite);
    }

    /**
     * Glide decodes the image from the string source at a requested size of 256x256 and delivers
     * it to the target on the main thread.
     */
    private void loadBitmap(Context context, String str, CustomTarget<Bitmap> customTarget) {
        Glide.with(context).asBitmap().load(str).override(256, 256)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(customTarget);
    }

    private void initRecyclerView() {
        watermarkManager.getDefaultCartoonWatermarkValue(getContext());
        initialScrollPending = watermarkManager.shouldShowCartoonTips(getContext());
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.addItemDecoration(new CommonItemDecoration(1));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any user drag of the list dismisses the tip bubble.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    updateCartoonTips(false);
                }
            }
        });
        adapter = new WaterMarkRecyclerAdapter2(getContext());
        adapter.setItems(watermarkManager.getItems());
        adapter.setWaterSelectListener(waterSelectListener);
        recyclerView.setAdapter(adapter);
        // Posts a render request with no item, before any stored selection is restored.
        sendWatermark(null);
        if (initialScrollPending) {
            initialScrollPending = false;
            // The delay gives the list time to lay out item views, because updateCartoonTips needs
            // findViewByPosition to return the cartoon item's view.
            postDelayed(() -> showTipsView(), 200L);
        }
    }

    private void initWorkThread() {
        workThread = new HandlerThread("handle_water_mark_thread");
        workThread.start();
        // The callback returns false, so Handler's own handleMessage still runs after
        // handleBitmapMessage.
        Handler handler = new Handler(Looper.getMainLooper(), this::handleBitmapMessage);
        workHandler = new WatermarkHandler(getContext(), workThread.getLooper(), handler);
    }

    private void initSelectListener() {
        this.waterSelectListener = new WaterMarkRecyclerAdapter2.WaterMarkSelectListener() {
            @Override
            public void onDownloadRequested(WatermarkItem item, View view) {
                WaterMarkPageV2.this.updateCartoonTips(false);
                if (!SettingStorage.hasCartoonAvatar()) {
                    LoginActivitySite.openLoginActivity(WaterMarkPageV2.this.getContext(), "social_login", null, 65288);
                    return;
                }
                String userToken = SettingStorage.getUserToken();
                if (TextUtils.isEmpty(userToken)) {
                    SocialLaunchHelper.startRegisterAvatar(WaterMarkPageV2.this.getContext());
                    return;
                }
                // showRes holds the string source until the load finishes and the Bitmap
                // afterwards. onItemSelected's instanceof String check relies on this switch.
                item.showRes = userToken;
                item.setSelectable(true);
                WaterMarkPageV2.this.loadBitmap(WaterMarkPageV2.this.getContext(), (String) item.showRes, new CustomTarget<Bitmap>() {
                    @Override
                    public void onLoadCleared(@Nullable Drawable drawable) {
                    }

                    @Override
                    public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                        // A bitmap that is already recycled is ignored, so neither preview nor
                        // scroll changes.
                        if (!bitmap.isRecycled()) {
                            item.showRes = bitmap;
                            WaterMarkPageV2.this.sendWatermark(item);
                            WaterMarkPageV2.this.scrollToView(view);
                        }
                    }
                });
            }

            @Override
            public void onItemSelected(int position, WatermarkItem item, View view) {
                WaterMarkPageV2.this.updateCartoonTips(false);
                if (item.type == WatermarkType.social) {
                    if (!SettingStorage.hasDatingField() && !WaterMarkPageV2.this.socialTipShown) {
                        WaterMarkPageV2.this.socialTipShown = true;
                        ToastUtils.show(MyApplication.getApp().getApplicationContext(), R.string.cannot_get_social_infomation_tips);
                    }
                } else if (item.type == WatermarkType.location) {
                    if (!WaterMarkPageV2.this.locationTipShown) {
                        WaterMarkPageV2.this.locationTipShown = true;
                        if (!SettingStorage.hasPictureWatermarkLocation()) {
                            ToastUtils.show(MyApplication.getApp().getApplicationContext(), R.string.cannot_get_location_infomation_tips);
                        }
                    }
                } else if (item.type == WatermarkType.cartoon) {
                    Object obj = item.showRes;
                    if ((obj instanceof String) && !TextUtils.isEmpty((String) obj)) {
                        // Replaces a stale source with the current user token before loading.
                        if (!item.showRes.equals(SettingStorage.getUserToken())) {
                            item.showRes = SettingStorage.getUserToken();
                        }
                        WaterMarkPageV2.this.loadBitmap(WaterMarkPageV2.this.getContext(), (String) item.showRes, new CustomTarget<Bitmap>() {
                            @Override
                            public void onLoadCleared(@Nullable Drawable drawable) {

                            }

                            @Override
                            public void onLoadFailed(@Nullable Drawable drawable) {
                                // If the cartoon image fails to load, a none item is rendered
                                // instead of the cartoon.
                                WaterMarkPageV2.this.sendWatermark(WatermarkList.createNoneItem());
                            }

                            @Override
                            public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                                if (!bitmap.isRecycled()) {
                                    item.showRes = bitmap;
                                    WaterMarkPageV2.this.sendWatermark(item);
                                    WaterMarkPageV2.this.scrollToView(view);
                                }
                            }
                        });
                        return;
                    }
                }
                WaterMarkPageV2.this.sendWatermark(item);
                WaterMarkPageV2.this.scrollToView(view);
            }
        };
    }

    private void showTipsView() {
        updateCartoonTips(true);
    }

    /**
     * Only message code 2 is handled; other codes and a null bitmap leave the preview unchanged.
     */
    private boolean handleBitmapMessage(Message message) {
        // Rendered preview posted back from the worker thread
        if (message.what == 2) {
            Bitmap bitmap = (Bitmap) message.obj;
            if (bitmap != null && watermarkImageView != null) {
                watermarkImageView.setImageBitmap(bitmap);
            }
        }
        return false;
    }

    private void onBackClick(View view) {
        onBack();
    }

    private void hideCartoonTips() {
        updateCartoonTips(false);
    }

    /**
     * Posting defers removal of the bubble until this click dispatch has finished.
     */
    private void onTipsClicked(View view) {
        view.post(() -> hideCartoonTips());
    }

    /**
     * Empties the model's items before navigating back with no result data.
     */
    private void saveAndClose() {
        adapter.getItem(adapter.getSelectedPosition());
        watermarkManager.clearItems();
        site.goBack(getContext(), null);
    }

    /**
     * A stored -1 means no value, and id 12 is used instead. Ids 1 and 2 first fetch location or
     * dating data and select the item only on success. A failure leaves no selection. A stored 0
     * selects nothing. Any other id, for example 5, is mapped by indexOfId and then selected,
     * scrolled to and rendered.
     */
    private void restoreSelection() {
        int watermarkValue = SettingStorage.getPictureWatermarkValue();
        if (watermarkValue == -1) {
            watermarkValue = 12;
        }
        if (watermarkValue == 1) {
            final int watermarkId = watermarkValue;
            SettingStorage.fetchLocation(getContext(), new ResultCallback<LocationBean>() {
                @Override
                public void onFailure() {
                }

                @Override
                public void onSuccess(LocationBean locationBean) {
                    // The fetched location is stored, and storage is re-initialised before the
                    // item is rendered.
                    SettingStorage.setPictureWatermarkLocation(locationBean);
                    SettingStorage.initStorage(MyApplication.getApp().getApplicationContext());
                    int indexById = WaterMarkPageV2.this.watermarkManager.indexOfId(watermarkId);
                    WaterMarkPageV2.this.setAdapterPosition(indexById);
                    WaterMarkPageV2.this.scrollListToPosition(indexById);
                    WaterMarkPageV2.this.loadItemAt(indexById);
                }
            }, false);
        } else if (watermarkValue == 2) {
            final int watermarkId = watermarkValue;
            SettingStorage.fetchDatingField(getContext(), new ResultCallback<FriendFieldInfo>() {
                @Override
                public void onFailure() {
                }

                @Override
                public void onSuccess(FriendFieldInfo friendFieldInfo) {
                    int indexById = WaterMarkPageV2.this.watermarkManager.indexOfId(watermarkId);
                    WaterMarkPageV2.this.setAdapterPosition(indexById);
                    WaterMarkPageV2.this.scrollListToPosition(indexById);
                    WaterMarkPageV2.this.loadItemAt(indexById);
                }
            });
        } else if (watermarkValue != 0) {
            int indexById = this.watermarkManager.indexOfId(watermarkValue);
            setAdapterPosition(indexById);
            scrollListToPosition(indexById);
            loadItemAt(indexById);
        }
    }

    /**
     * Scrolls by the offset between the view's centre and the screen centre, using screen
     * coordinates. For a 1080 px screen and a 200 px view at x=700, the centre is 800, so the list
     * scrolls 260 px right.
     */
    private void scrollToView(View view) {
        if (view == null || recyclerView == null) {
            return;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        recyclerView.smoothScrollBy((int) ((((float) location[0]) + (((float) view.getWidth()) / 2.0f)) - (((1.0f * ((float) DisplayUtils.screenWidth)) / 2.0f))), 0);
    }

    private void scrollListToPosition(int position) {
        // A negative position, such as an id that indexOfId did not find, leaves the scroll
        // untouched.
        if (recyclerView == null || position < 0) {
            return;
        }
        recyclerView.scrollToPosition(position);
    }

    private void loadItemAt(int position) {
        WaterMarkRecyclerAdapter2 currentAdapter = adapter;
        if (currentAdapter != null) {
            sendWatermark(currentAdapter.getItem(position));
        }
    }

    /**
     * Message code 1 carries the item, which may be null, to the worker thread.
     */
    private void sendWatermark(@Nullable WatermarkItem waterMarkItem) {
        Message message = workHandler.obtainMessage();
        message.what = 1;
        message.obj = waterMarkItem;
        workHandler.sendMessage(message);
    }

    /**
     * Showing builds the bubble only if none exists. It is centred above the item with id 100000:
     * topMargin is the item's top minus 75dp and the status bar height, and leftMargin is the
     * item's centre minus 45dp. If no view is laid out for that item, the bubble is never attached
     * and is dropped. Hiding acts only on a visible bubble and records a preference flag.
     */
    private void updateCartoonTips(boolean show) {
        if (show && cartoonTipsLayout == null) {
            cartoonTipsLayout = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_21_cartoon_set_tips, null, false);
            cartoonTipsLayout.setVisibility(View.VISIBLE);
            cartoonTipsLayout.setOnClickListener(view -> onTipsClicked(view));
            int tipsHalfWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45.0f, cartoonTipsLayout.getResources().getDisplayMetrics());
            int tipsHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 75.0f, cartoonTipsLayout.getResources().getDisplayMetrics());
            int indexById = watermarkManager.indexOfId(100000);
            if (watermarkManager.getItemAt(indexById) != null) {
                View itemView = layoutManager.findViewByPosition(indexById);
                if (itemView != null) {
                    int[] location = new int[2];
                    itemView.getLocationOnScreen(location);
                    android.widget.FrameLayout.LayoutParams layoutParams = new android.widget.FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.TOP);
                    layoutParams.topMargin = (location[1] - tipsHeight) - (DisplayUtils.hasStatusBar ? DisplayUtils.statusBarHeight : 0);
                    layoutParams.leftMargin = (location[0] + (itemView.getWidth() / 2)) - tipsHalfWidth;
                    // If the bubble would start off screen, its margin stays negative and the
                    // inner background is shifted right by twice the overflow. For example, at
                    // density 2 an item centred at x=30 gives 30-90=-60, so the background margin
                    // becomes 120.
                    if (layoutParams.leftMargin < 0) {
                        FrameLayout frameLayout = cartoonTipsLayout.findViewById(R.id.fr_cartoon_tips_bg);
                        RelativeLayout.LayoutParams tipsBgParams = (RelativeLayout.LayoutParams) frameLayout.getLayoutParams();
                        tipsBgParams.leftMargin = Math.abs(layoutParams.leftMargin) * 2;
                        frameLayout.setLayoutParams(tipsBgParams);
                    }
                    addView(cartoonTipsLayout, layoutParams);
                }
            }
            if (cartoonTipsLayout.getParent() == null) {
                cartoonTipsLayout = null;
            }
        } else if (!show && cartoonTipsLayout != null && cartoonTipsLayout.getVisibility() == View.VISIBLE) {
            cartoonTipsLayout.setVisibility(View.GONE);
            removeView(cartoonTipsLayout);
            cartoonTipsLayout = null;
            PrefsStore.putFlag(getContext(), "is_text_tips_cartoon_watermark");
        }
    }

    /**
     * Rebuilds the items from the model and refreshes every row; the selected position itself is
     * not changed.
     */
    private void reloadItems() {
        if (adapter != null) {
            watermarkManager.getItemAt(adapter.getSelectedPosition());
            ArrayList<WatermarkItem> buildItems = watermarkManager.buildItems();
            adapter.setItems(buildItems);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Marks the row as selected and redraws every row; the position is passed on unchecked,
     * negative values included.
     */
    private void setAdapterPosition(int position) {
        if (this.adapter != null) {
            this.adapter.setSelectedPosition(position);
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean isTouchEnabled() {
        return true;
    }

    @Override
    public void onScreenLayout(android.content.Context context, float scale, boolean fullScreen, int topPadding, int bottomPadding) {
        // Builds a vertical column of a title bar with only the back button, a heading, and the
        // preview image at preview height. Below these, a frame fills the remaining space and
        // centres the list vertically.
        setBackgroundColor(ThemeColors.getWhiteColor());
        setPadding(0, topPadding, 0, 0);
        LinearLayout linearLayout = new LinearLayout(context);
        // A clickable column consumes touches on its empty areas.
        linearLayout.setClickable(true);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        addView(linearLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        View titleBar = LayoutInflater.from(getContext()).inflate(R.layout.common_view_title_bar, null, false);
        titleBar.findViewById(R.id.ic_back).setOnClickListener(view -> onBackClick(view));
        titleBar.findViewById(R.id.tv_title).setVisibility(View.GONE);
        linearLayout.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28.0f);
        textView.setText(getResources().getString(R.string.waterMark));
        textView.setTextColor(ThemeColors.getBlackColor());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = DimensionScaler.fitHeight1080(40);
        layoutParams.topMargin = DimensionScaler.fitWidth1920(30);
        linearLayout.addView(textView, layoutParams);
        watermarkImageView = new ImageView(context);
        watermarkImageView.setId(R.id.watermark_image_iv);
        watermarkImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        watermarkImageView.setImageResource(R.drawable.ic_watermark_temp);
        LinearLayout.LayoutParams watermarkParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.getPreviewHeight());
        watermarkParams.topMargin = DimensionScaler.fitWidth1920(150);
        linearLayout.addView(watermarkImageView, watermarkParams);
        FrameLayout frameLayout = new FrameLayout(context);
        linearLayout.addView(frameLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        recyclerView = new RecyclerView(context);
        FrameLayout.LayoutParams recyclerParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        recyclerParams.gravity = Gravity.CENTER;
        frameLayout.addView(recyclerView, recyclerParams);
    }

    @Override
    public void onScreenLayoutFallback(android.content.Context context, float scale, boolean fullScreen, int topPadding, int bottomPadding) {

    }

    /**
     * Clears the rows, drops any pending render requests and stops the worker thread; only
     * setupViews creates a new one.
     */
    @Override
    public void onPagePause() {
        super.onPagePause();
        showToastLong(R.string.主页_设置_水印logo页);
        adapter.clearItems();
        workHandler.removeCallbacksAndMessages(null);
        workThread.quit();
    }

    /**
     * A horizontal swipe closes the page the same way the back action does.
     */
    @Override
    protected void onHorizontalSwipe() {
        saveAndClose();
    }

    @Override
    public void onEnter(HashMap<String, Object> hashMap) {
        showToastCentered(R.string.主页_设置_水印logo页);
        initRecyclerView();
        // Restores the stored choice 200 ms after the list is filled.
        postDelayed(() -> restoreSelection(), 200);
    }

    @Override
    public void onBack() {
        saveAndClose();
    }

    /**
     * Code 1411 reloads the items on success. Code 65288, the login request from
     * onDownloadRequested, first fetches the cartoon avatar and reloads on success. Both codes are
     * consumed whatever the result, and any other code goes to the superclass.
     */
    @Override
    public boolean onPageResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 1411) {
            if (resultCode == Activity.RESULT_OK) {
                reloadItems();
            }
            return true;
        } else if (requestCode != 65288) {
            return super.onPageResult(requestCode, resultCode, intent);
        } else {
            if (resultCode == Activity.RESULT_OK) {
                SettingStorage.fetchCartoonAvatar(getContext(), new ResultCallback<MineInfo.CartoonInfo>() {
                    @Override
                    public void onFailure() {
                    }

                    @Override
                    public void onSuccess(MineInfo.CartoonInfo cartoonInfo) {
                        reloadItems();
                    }
                });
                return true;
            }
            return true;
        }
    }

    /**
     * Creates the worker thread before the listener, and both must exist before initRecyclerView.
     */
    @Override
    public void setupViews() {
        initWorkThread();
        initSelectListener();
    }


}
