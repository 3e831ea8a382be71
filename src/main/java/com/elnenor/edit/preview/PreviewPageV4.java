/*
 * Shows a captured photo with a watermark and lets the user go back, save, or save and publish it.
 * `onEnter` collects the image from its params and from `site.values`, then `setBmp2View` places
 * it in `PreviewViewV2` and applies the default watermark 150 ms later. A save goes through
 * `onSaveClick`, then `savePreview` (directly or via a background thread in `prepareSaveResult`),
 * then `PreviewHandler`. From there it runs `onSaveResult`, `saveImageOrPath` and `requestSave`,
 * which raises an `EventHub` event that `eventListener` turns into a call to `onFileReady`. The
 * fields `lastSavedPath`, `lastBeautyPath`, `resultSource`, `currentWatermarkId` and `saving` are
 * shared along that path, so a saved file is reused until the watermark changes. The watermark
 * picker panel slides in and out under the `isAnimating` and `waterMarkVisible` guards, and an
 * optional cartoon tip is positioned over the cartoon item once the panel has settled.
 */
package com.elnenor.edit.preview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import app.stat.Analytics;
import app.ids.touch.ScaleViewBase;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.EventHub;
import cn.garmevio.imagecore.ImageUtils;
import cn.garmevio.imagecore.Utils;
import cn.garmevio.tianutils.BitmapUtils;
import cn.garmevio.tianutils.DisplayUtils;
import cn.garmevio.tianutils.FileUtils2;

import app.theme.ThemeColors;
import app.dialog.ViewUtils;

import com.elnenor.account.site.activity.LoginActivitySite;
import com.elnenor.account.util.AbstractPageListener;
import com.elnenor.account.util.AccountRouter;
import com.elnenor.account.util.RouterHub;
import com.elnenor.album.storage.ImageSaveHelper;
import com.elnenor.album.sites.CommonWebSite;
import com.elnenor.booting.SocialLaunchHelper;
import com.elnenor.camera.CameraLayoutUtils;
import com.elnenor.camera21.MainActivity;
import com.elnenor.camera21.R;
import com.elnenor.camera21.SocialGoMainActivity;
import com.elnenor.edit.customView.GestureListener;
import com.elnenor.edit.customView.PreviewConfig;
import com.elnenor.edit.customView.PreviewViewV2;
import com.elnenor.edit.preview.site.PreviewSite;
import com.elnenor.framework.ActivityProvider;
import com.elnenor.framework.AppCore;
import com.elnenor.framework.IPageImpl;
import com.elnenor.framework.MyApplication;
import com.elnenor.maplib.LocationBean;
import com.elnenor.net.ResultCallback;
import com.elnenor.resource.ResourceUtils;
import com.elnenor.setting.CustomView.CommonItemDecoration;
import com.elnenor.setting.SettingInfo;
import com.elnenor.setting.SettingStorage;
import com.elnenor.setting.WatermarkItem;
import com.elnenor.setting.WatermarkList;
import com.elnenor.setting.WatermarkType;
import com.elnenor.setting.adapter.WaterMarkRecyclerAdapter2;
import com.elnenor.sociality.activity.SocialGateActivity;
import com.elnenor.socialitylib.bean.friendfieldinfo.FriendFieldInfo;
import com.elnenor.socialitylib.bean.mine.MineInfo;
import com.elnenor.socialitylib.eventbus.EventId;
import com.elnenor.socialitylib.eventbus.EventMessage;
import com.elnenor.utils.AppDirs;
import com.elnenor.utils.CommonPage;
import com.elnenor.utils.DefaultCropConfig;
import com.elnenor.utils.DimensionScaler;
import com.elnenor.utils.FileUtil;
import com.elnenor.utils.TimeLogger;
import com.elnenor.utils.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Page driven by `PreviewSite`. It reads its inputs from `onEnter` params and `site.values`, and
 * leaves through `site.launchPreview` or `site.publishCameraResult`.
 */
public class PreviewPageV4 extends IPageImpl<PreviewSite> {
    @Override
    public void onPageShow()
    {
    }

    /**
     * Carried as `Message.obj` from `savePreview` or `prepareSaveResult` to `PreviewHandler`.
     * `data` holds either a Bitmap or a String file path, and `action` tells `onSaveResult` which
     * flow to finish.
     */
    private static class SaveResult
    {
        int action = BACK_TYPE_NORMAL;
        Object data;
    }

    /**
     * The only `msg.what` that `PreviewHandler` acts on.
     */
    private static final int MSG_SAVE_RESULT = 16;
    /**
     * Event id sent through `EventHub` by `requestSave` and `onSaveResult`; `eventListener` reacts
     * only to this id.
     */
    private static final int EVENT_SHARE_PHOTO = 13;
    /**
     * Action code for "save, then go back"; it is also the default for `SaveResult.action` and for
     * `eventListener` when no params arrive.
     */
    private static final int BACK_TYPE_NORMAL = -1;
    /**
     * Action code for "save and publish"; it ends in `site.publishCameraResult` with the beauty
     * file path.
     */
    private static final int GO_TO_SOCIAL_TYPE = -11;
    /**
     * Ids compared against `WatermarkItem.id` and passed to `watermarkStore.findItemById`.
     */
    private static final int ID_CARTOON_WATERMARK = 100000;
    private static final int ID_SOCIAL_WATERMARK = 2;
    private static final int ID_LOCATION_WATERMARK = 1;
    /**
     * Request codes matched in `onPageResult`; the cartoon one is also handed to
     * `LoginActivitySite.openLoginActivity`, so returning from login refreshes the list.
     */
    private static final int REQUEST_CUSTOM_WATERMARK = 1411;
    private static final int REQUEST_CARTOON_INFO = 65288;
    /**
     * Key under which `loginHelper` is registered with `RouterHub` in `initLoginHelper` and
     * `onNotify`, and unregistered in `onPagePause`.
     */
    private static final String ROUTER_PREVIEW_PAGE = "cmd_preview_page";
    /**
     * While this pref key is absent, the publish bubble tips are shown; `hideBubbleTips` writes it
     * so they never return.
     */
    private static final String KEY_PREVIEW_PUBLISH_TIPS_NOT_EXIST = "preview_publish_tips";
    /**
     * Flag written when a visible cartoon tip is hidden.
     */
    private static final String KEY_TEXT_TIPS_CARTOON = "is_text_tips_cartoon_watermark";

    // 底部区域布局
    private static final int ICON_SIZE = 262;
    /**
     * Size of the icon bitmaps drawn in `updateButtonIcons`. It is smaller than `ICON_SIZE`, which
     * sizes the `ImageView`s themselves, so with `CENTER_INSIDE` each icon sits inside its view
     * with space around it.
     */
    private static final int ICON_SIZE_DISPLAY = 228;
    /**
     * Design-pixel height of the frame holding the watermark `RecyclerView`, before the nav-bar
     * dependent extra is added in `initViews`.
     */
    private static final int RECYCLER_HEIGHT = 280;
    /**
     * Design-pixel height of the tap strip under the list that folds the panel.
     */
    private static final int CLOSE_AREA_HEIGHT = 100;

    /**
     * Read from `site.values` "preview_is_back", which `onPagePause` sets to true; when true on
     * entry, `setBottomState(View.GONE)` runs at once.
     */
    private boolean backFromPreview;
    /**
     * Set by the loading dialog's dismiss listener and consumed once by whichever of
     * `onWindowFocusChanged` or `onWindowVisibilityChanged` runs first.
     */
    private boolean focusFlag = false;
    private RelativeLayout preLayout;
    private PreviewViewV2 previewView;
    private RecyclerView recyclerView;
    private WaterMarkRecyclerAdapter2 watermarkAdapter;
    private RelativeLayout bubbleLayout;
    private RelativeLayout touchTransferLayout;
    private ImageView interruptView;
    private ImageView cancelView;
    private TextView cancelText;
    private ImageView savePublishView;
    private TextView savePublishText;
    private ImageView onlySaveView;
    private TextView onlySaveText;
    private RelativeLayout bottomLayout;
    private LinearLayout waterMarkLayout;
    private FrameLayout waterMarkClickArea;
    @Nullable
    private RelativeLayout cartoonTipsView;
    private GestureListener slideListener;
    private View.OnTouchListener touchListener;
    /**
     * True between the start and end of a panel slide animation; `toggleWaterMarkPanel` ignores
     * calls while it is set.
     */
    private boolean isAnimating;
    private boolean waterMarkVisible;
    /**
     * Source of every watermark item; the adapter, the default choice and the save all look items
     * up here by id.
     */
    private WatermarkList watermarkStore = new WatermarkList();
    /**
     * Id of the watermark in use, with 0 meaning none. Every change also clears `lastSavedPath` so
     * the next save renders the file again.
     */
    private int currentWatermarkId = 0;
    /**
     * Each of these two flags limits its warning toast to the first selection of that watermark
     * type on this page instance.
     */
    private boolean socialTipShown;
    private boolean locationTipShown;
    /**
     * Image width divided by height, set in `setBmp2View`. `updateButtonIcons` runs after it, so
     * the icons and colours follow the shown image.
     */
    private float imageRatio = 0.0f;
    private boolean watermarkEnabled;
    /**
     * Path of the file produced by the watermarking save and reported back through
     * `EVENT_SHARE_PHOTO`; `onSaveClick` reuses it while the file still exists.
     */
    private String lastSavedPath;
    /**
     * Path of the beauty image written as a JPEG, either by `prepareSaveResult` or handed back as
     * a String by the handler; the publish flow sends this path on.
     */
    private String lastBeautyPath;
    private EventHub.HubListener eventListener;
    /**
     * Sum of the panel's frame height, the close strip height and its bottom margin, built up in
     * `initViews`; it is used as the watermark's translation when the panel opens.
     */
    private int contentHeight;
    private LoadingDialog loadingDialog;
    private boolean showPublishTips;
    /**
     * Rotation from the params; `setBmp2View` treats any value where `orientation % 180` is
     * non-zero, such as 90 or 270, as sideways.
     */
    private int orientation;
    private PreviewPageV4.PreviewHandler handler;
    /**
     * Set by `applyWatermark` from `watermarkStore`; it is consumed the next time the panel
     * finishes sliding in, when the cartoon tip is shown.
     */
    private boolean pendingCartoonTips;
    private int topMask;
    private int bottomMask;
    /**
     * While true, `clickListener` drops every tap, so a second save can't start before
     * `PreviewHandler` or `eventListener` clears it.
     */
    private boolean saving = false;
    /**
     * Chooses `Utils.DecodeImage` over `Utils.DecodeShowImage` when a beauty path arrives in
     * `onEnter`.
     */
    private boolean isFastGl = false;
    private boolean fromCamera = false;
    private ScaleViewBase clickListener;
    /**
     * Height returned by the first `setBottomState(View.GONE)`; it is passed back on every later
     * call and stays -1 until then.
     */
    private int hiddenHeight = -1;
    /**
     * Last state applied by `setBottomState`. Starting at -1 means the first call always runs, and
     * `resetHeightState` puts it back to -1 to force a rerun.
     */
    private int currentState = -1;

    private Object imgFile = null;
    /**
     * Either a Bitmap or a file path. After a save `PreviewHandler` replaces it with the save's
     * data, so a later `savePreview` can skip the background thread.
     */
    private Object resultSource = null;
    private Bitmap beautyBitmap = null;

    private AccountRouter loginHelper;

    /**
     * Listeners are built before the layout because `initViews` attaches `clickListener`,
     * `slideListener` and `touchListener` to the views as it creates them.
     */
    public PreviewPageV4(Context context, BaseSite site)
    {
        super(context, site);
        showToastCentered(R.string.拍照_照片预览页_主页面);
        initLoginHelper();

        initListeners();
        initLayout();
    }

    /**
     * Taps on the bubble itself are consumed so nothing under it reacts. A touch on the
     * full-screen transfer layout hides both tips and returns false, so this listener doesn't
     * consume it.
     */
    private boolean onBubbleTouch(View v, MotionEvent event)
    {
        if (v == bubbleLayout)
        {
            return true;
        }
        else if (v == touchTransferLayout)
        {
            hideBubbleTips();
        }
        return false;
    }

    /**
     * Tears down everything tied to the visible page: the event bus, the router, the hub listener,
     * the dialog and the scroll listener. It also leaves "preview_is_back" true so the next
     * `onEnter` knows it is a return.
     */
    @Override
    public void onPagePause()
    {
        super.onPagePause();
        unregisterEventBus();
        showToastLong(R.string.拍照_照片预览页_主页面);
        hideBubbleTips();
        site.values.put("preview_is_back", true);
        RouterHub.unregister(ROUTER_PREVIEW_PAGE);
        RouterHub.setCurrentModule("");
        EventHub.removeListener(eventListener);
        dismissLoading();

        if (loginHelper != null)
        {
            loginHelper.release();
        }

        // Removes the drag listener added in `initViews` along with any others on the list.
        recyclerView.clearOnScrollListeners();

        // Drops the references to the image and its source; a later `onEnter` must supply them
        // again through params or `site.values`.
        beautyBitmap = null;
        imgFile = null;
        resultSource = null;
        eventListener = null;
        loginHelper = null;
    }

    @Override
    public void onPageStop()
    {
        super.onPageStop();
        unregisterEventBus();
    }

    @Override
    public void onPageResume()
    {
        super.onPageResume();
        registerEventBus();
    }

    @Override
    public void onPageDestroy()
    {
        super.onPageDestroy();
    }

    /**
     * Forces the next `setBottomState` to apply even if it asks for the state already recorded.
     */
    public void resetHeightState()
    {
        currentState = -1;
    }

    /**
     * Puts `fromCamera` and the current image into `site.extras` before the base restore runs. The
     * path is stored when `resultSource` is a String; otherwise the bitmap is stored under
     * "final_beauty_bmp".
     */
    @Override
    public void onPageRestoreState(Bundle savedState)
    {
        if (site != null)
        {
            if (site.extras != null)
            {
                site.extras.put("from_camera", fromCamera);
                if (resultSource instanceof String)
                {
                    site.extras.put("final_beauty_path", resultSource);
                }
                else
                {
                    site.extras.put("final_beauty_bmp", beautyBitmap);
                }
            }
        }
        super.onPageRestoreState(savedState);
    }

    /**
     * Keys are read in a fixed order, and later ones win. A bitmap under "final_beauty_bmp" is
     * replaced by a decode of "final_beauty_path" if both arrive, and both give way to a bitmap
     * left in `site.values`.
     */
    @Override
    public void onEnter(HashMap<String, Object> params)
    {
        registerEventBus();

        long start = System.currentTimeMillis();
        if (params != null)
        {
            Object v = params.get("orientation");
            if (v instanceof Integer)
            {
                orientation = (Integer)v;
            }

            v = params.get("topMask");
            if (v instanceof Integer)
            {
                topMask = (Integer)v;
            }

            v = params.get("bottomMask");
            if (v instanceof Integer)
            {
                bottomMask = (Integer)v;
            }

            v = params.get("is_fast_gl");
            if (v instanceof Boolean)
            {
                isFastGl = (Boolean)v;
            }
            v = params.get("final_beauty_bmp");
            if (v instanceof Bitmap)
            {
                beautyBitmap = (Bitmap)v;
                // Consumed keys are removed so a repeated `onEnter` with the same map doesn't pick
                // up stale values.
                params.remove("final_beauty_bmp");
            }
            v = params.get("from_camera");
            if (v instanceof Boolean)
            {
                fromCamera = (Boolean)v;
                params.remove("from_camera");
            }
            v = params.get("final_beauty_path");
            if (v instanceof String)
            {
                // Only a path sets `resultSource`. When the image came as a bitmap, `resultSource`
                // stays as it was, so a first save runs `prepareSaveResult` on a thread.
                resultSource = v;
                if (isFastGl)
                {
                    beautyBitmap = Utils.DecodeImage(getContext(), resultSource, 0, -1.0f, -1, -1);
                }
                else
                {
                    beautyBitmap = Utils.DecodeShowImage((Activity)getContext(), resultSource, 0, -1.0f, 0, 2560);
                }
            }
            v = params.get("img_file");
            if (v != null)
            {
                imgFile = v;
                params.remove("img_file");
            }
        }
        // Values in `site.values` override the params and are removed once taken.
        Object imgFileObj = site.values.get("img_file");
        if (imgFileObj != null)
        {
            imgFile = imgFileObj;
            site.values.remove("img_file");
        }
        Object beautyBmpObj = site.values.get("final_beauty_bmp");
        if (beautyBmpObj instanceof Bitmap)
        {
            beautyBitmap = (Bitmap)beautyBmpObj;
            site.values.remove("final_beauty_bmp");
        }
        // Lays out the image and schedules the watermark; a null or recycled bitmap only shows a
        // "photo not exist" toast.
        setBmp2View(beautyBitmap);


        Object isBack = site.values.get("preview_is_back");
        if (isBack instanceof Boolean)
        {
            backFromPreview = (Boolean)isBack;
            site.values.remove("preview_is_back");
        }
        if (backFromPreview)
        {
            setBottomState(View.GONE);
        }

        SettingInfo settings = SettingStorage.getSettingsCompat(getContext());
        // The photo is reported only when it came from the camera, a bitmap is present, and
        // settings could be loaded.
        if (settings != null && beautyBitmap != null && fromCamera)
        {
            Analytics.recordPhoto(getContext(), beautyBitmap, FileUtils2.getImageId(getContext()), settings.getReportValue(true));
        }
        TimeLogger.logDebug("PreviewPageV4", "SetData: " + (System.currentTimeMillis() - start));

        // Runs after `setBmp2View` so `imageRatio` already describes the shown image.
        updateButtonIcons();
    }

    @Override
    public void onBack()
    {
        goBack(null);
    }

    /**
     * Calls `DisplayUtils.setSystemUiVisible` only when the state changes. For example, from -1 a
     * GONE call runs and stores the returned height in `hiddenHeight`; a second GONE does nothing;
     * a VISIBLE call runs again and passes that stored height.
     */
    public void setBottomState(int state)
    {
        if (state != currentState)
        {
            int height = DisplayUtils.setSystemUiVisible(getContext(), state == View.VISIBLE, hiddenHeight, state == View.VISIBLE, DisplayUtils.hasNavigationBar);
            if (hiddenHeight == -1 && state == View.GONE)
            {
                hiddenHeight = height;
            }
            currentState = state;
        }
    }

    /**
     * Every notify re-registers `loginHelper` as the current router module, and notify codes 22
     * and 6 also apply the GONE state.
     */
    @Override
    public void onNotify(int notify, HashMap<String, Object> params)
    {
        super.onNotify(notify, params);
        RouterHub.register(ROUTER_PREVIEW_PAGE, loginHelper);
        RouterHub.setCurrentModule(ROUTER_PREVIEW_PAGE);
        if (notify == 22 || notify == 6)
        {
            setBottomState(View.GONE);
        }
    }

    /**
     * On `PUBLISH_INFO` the page unregisters itself first, so a repeated event is ignored, then
     * closes or redirects according to which of the three host activity types it is in. Any other
     * host does nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSocialPublishEvent(EventMessage message)
    {
        if (message != null)
        {
            if (message.getEventId() == EventId.PUBLISH_INFO)
            {
                if (EventBus.getDefault().isRegistered(this))
                {
                    EventBus.getDefault().unregister(this);
                }
                if (getContext() instanceof SocialGoMainActivity)
                {
                    ((SocialGoMainActivity)getContext()).getActivitySite().SiteFinishAndBackHome(getContext(), Activity.RESULT_OK, null);
                }
                else if (getContext() instanceof MainActivity)
                {
                    ((MainActivity)getContext()).getActivitySite().GotoHomeSocial(getContext());
                }
                else if (getContext() instanceof SocialGateActivity)
                {
                    ((SocialGateActivity)getContext()).getActivitySite().SiteFinish(getContext(), Activity.RESULT_OK, null);
                }
            }
        }
    }

    /**
     * After the loading dialog closes, regaining focus waits 200 ms, then resets the state and
     * applies GONE. The reset is needed because `currentState` may already be GONE, which would
     * make `setBottomState` skip the call.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus)
        {
            if (consumeFocusFlag())
            {
                postDelayed(() -> resetAndHide(), 200);
            }
        }
    }

    private void resetAndHide()
    {
        resetHeightState();
        setBottomState(View.GONE);
    }

    private boolean consumeFocusFlag()
    {
        if (focusFlag)
        {
            focusFlag = false;
            return true;
        }
        return false;
    }

    /**
     * Also consumes `focusFlag`. A window turning GONE applies the VISIBLE state, and any other
     * visibility applies GONE.
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility)
    {
        super.onWindowVisibilityChanged(visibility);
        if (consumeFocusFlag())
        {
            setBottomState(visibility == View.GONE ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Both request codes are reported as handled. The custom watermark result refreshes the list
     * only on `RESULT_OK`. The cartoon result refreshes after the avatar fetch succeeds and
     * ignores a failure.
     */
    @Override
    public boolean onPageResult(int siteID, int resultCode, Intent params)
    {
        if (siteID == REQUEST_CUSTOM_WATERMARK)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                refreshWaterMarks();
            }
            return true;
        }
        else if (siteID == REQUEST_CARTOON_INFO)
        {
            SettingStorage.fetchCartoonAvatar(getContext(), new ResultCallback<MineInfo.CartoonInfo>() {
                @Override
                public void onSuccess(MineInfo.CartoonInfo result) {
                    refreshWaterMarks();
                }

                @Override
                public void onFailure() {}
            });
            return true;
        }
        return super.onPageResult(siteID, resultCode, params);
    }

    /**
     * Shows or hides the cartoon tip. A show inflates the tip only when none exists and places it
     * over the cartoon item's on-screen position. For example, at density 3, an item at x=20 and
     * 100 px wide gives a left margin of 20+50-135 = -65. The inner frame then gets a left margin
     * of 130 so its content shifts back into view.
     */
    private void toggleCartoonTips(boolean show)
    {
        if (show && cartoonTipsView == null)
        {
            cartoonTipsView = (RelativeLayout)LayoutInflater.from(getContext())
                .inflate(R.layout.layout_21_cartoon_set_tips, null, false);
            cartoonTipsView.setVisibility(View.VISIBLE);
            cartoonTipsView.setOnClickListener(v -> postHideTips(v));

            int marginLeft = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, cartoonTipsView.getResources().getDisplayMetrics());
            int marginTop = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, cartoonTipsView.getResources().getDisplayMetrics());

            // `indexOfId` may give a position the layout manager hasn't laid out; a null child
            // leaves the tip unattached, and the check below then discards it.
            int pos = watermarkStore.indexOfId(ID_CARTOON_WATERMARK);
            WatermarkItem item = watermarkStore.getItemAt(pos);
            if (item != null)
            {
                if (recyclerView.getLayoutManager() != null)
                {
                    View childAt = recyclerView.getLayoutManager().findViewByPosition(pos);
                    if (childAt != null)
                    {
                        int[] locations = new int[2];
                        childAt.getLocationOnScreen(locations);

                        FrameLayout.LayoutParams cartoonTipsParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START);
                        // Places the tip 60 dp above the item and 45 dp left of the item's centre.
                        cartoonTipsParams.topMargin = locations[1] - marginTop;
                        cartoonTipsParams.leftMargin = locations[0] + childAt.getWidth() / 2 - marginLeft;

                        if (cartoonTipsParams.leftMargin < 0)
                        {
                            FrameLayout viewGroup = cartoonTipsView.findViewById(R.id.fr_cartoon_tips_bg);
                            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams)viewGroup.getLayoutParams();
                            p.leftMargin = Math.abs(cartoonTipsParams.leftMargin) * 2;
                            viewGroup.setLayoutParams(p);
                        }

                        addView(cartoonTipsView, cartoonTipsParams);
                    }
                }
            }
            // A tip that found no cartoon item on screen is dropped, so a hide doesn't record it
            // as seen and a later show can try anew.
            if (cartoonTipsView.getParent() == null)
            {
                cartoonTipsView = null;
            }
        }
        else if (!show)
        {
            if (cartoonTipsView != null)
            {
                // Only a tip that is actually showing is removed and marked as seen with
                // `KEY_TEXT_TIPS_CARTOON`; a hide with no tip does nothing.
                if (cartoonTipsView.getVisibility() == View.VISIBLE)
                {
                    cartoonTipsView.setVisibility(View.GONE);
                    removeView(cartoonTipsView);
                    cartoonTipsView = null;
                    PrefsStore.putFlag(getContext(), KEY_TEXT_TIPS_CARTOON);
                }
            }
        }
    }

    private void hideTips()
    {
        toggleCartoonTips(false);
    }

    /**
     * Posted so the tip is not removed from its parent while its own click is still being
     * delivered.
     */
    private void postHideTips(View v)
    {
        v.post(() -> hideTips());
    }

    /**
     * Sizes the bottom bar and the three buttons, builds the watermark panel in code, and wires
     * the bubble tips. It also adds to `contentHeight`, which starts at 0.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initViews(RelativeLayout rootView)
    {
        bottomLayout = rootView.findViewById(R.id.rl_preview_bottom);
        bottomLayout.setClickable(false);

        ViewGroup.LayoutParams params = bottomLayout.getLayoutParams();
        if (params instanceof RelativeLayout.LayoutParams)
        {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)params;
            // The bar's height is scaled from 401 design pixels. On screens taller than 16:9 it
            // also gets a bottom margin; for example, 1080x2340 gives 2.17 > 1.78.
            layoutParams.height = DimensionScaler.fitHeight1920Ratio(401);

            float nowRatio = 1.0f * DisplayUtils.screenHeight / DisplayUtils.screenWidth;
            float targetRatio = 1.0f * 16f/9f;

            if (nowRatio > targetRatio)
            {
                layoutParams.bottomMargin = ViewUtils.scaleToScreenWidth(40);
            }

            bottomLayout.setLayoutParams(params);
        }

        previewView = new PreviewViewV2(getContext());
        previewView.setListener(slideListener);
        // Inserted at index 0 so it is drawn behind every child already in the layout.
        rootView.addView(previewView, 0, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        cancelView = rootView.findViewById(R.id.iv_cancel);
        cancelView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        // Each button is resized only when its parent is a `LinearLayout`; otherwise the layout's
        // own size stands.
        params = cancelView.getLayoutParams();
        if (params instanceof LinearLayout.LayoutParams)
        {
            params.width = DimensionScaler.fitHeight1080(ICON_SIZE);
            params.height = DimensionScaler.fitHeight1920Ratio(ICON_SIZE);
            cancelView.setLayoutParams(params);
        }

        cancelView.setOnTouchListener(clickListener);
        cancelText = rootView.findViewById(R.id.tv_cancel);
        CommonPage.actsAsIcon(cancelText, cancelView); // a finger on its word is a finger on the icon

        onlySaveView = rootView.findViewById(R.id.iv_only_save);
        onlySaveView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        params = onlySaveView.getLayoutParams();
        if (params instanceof LinearLayout.LayoutParams)
        {
            params.width = DimensionScaler.fitHeight1080(ICON_SIZE);
            params.height = DimensionScaler.fitHeight1920Ratio(ICON_SIZE);
            onlySaveView.setLayoutParams(params);
        }
        onlySaveView.setOnTouchListener(clickListener);
        onlySaveText = rootView.findViewById(R.id.tv_only_save);
        CommonPage.actsAsIcon(onlySaveText, onlySaveView); // a finger on its word is a finger on the icon

        savePublishView = rootView.findViewById(R.id.iv_save_publish);
        savePublishView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        params = savePublishView.getLayoutParams();
        if (params instanceof LinearLayout.LayoutParams)
        {
            params.width = DimensionScaler.fitHeight1080(ICON_SIZE);
            params.height = DimensionScaler.fitHeight1920Ratio(ICON_SIZE);
            savePublishView.setLayoutParams(params);
        }
        savePublishView.setOnTouchListener(clickListener);
        savePublishText = rootView.findViewById(R.id.tv_save_publish);
        CommonPage.actsAsIcon(savePublishText, savePublishView); // a finger on its word is a finger on the icon

        waterMarkLayout = rootView.findViewById(R.id.ll_water_mark);

        FrameLayout frameLayout = new FrameLayout(getContext());
        // The frame's height is the scaled `RECYCLER_HEIGHT` plus 30 design pixels with a
        // navigation bar or 75 without. Both branches add the result to `contentHeight`.
        int height = DimensionScaler.fitWidth1920(RECYCLER_HEIGHT);
        if (DisplayUtils.hasNavigationBar)
        {
            height += DimensionScaler.fitHeight1920Ratio(30);
            contentHeight += height;
        }
        else
        {
            height += DimensionScaler.fitHeight1920Ratio(75);
            contentHeight += height;
        }
        waterMarkLayout.addView(frameLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));

        FrameLayout.LayoutParams recyclerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        recyclerParams.gravity = Gravity.TOP;

        recyclerView = new RecyclerView(getContext());
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState)
            {
                super.onScrollStateChanged(recyclerView, newState);
                // Dragging the list hides the cartoon tip, because the tip is fixed at the item's
                // old screen position.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING)
                {
                    toggleCartoonTips(false);
                }
            }
        });
        frameLayout.addView(recyclerView, recyclerParams);

        waterMarkClickArea = new FrameLayout(getContext());
        // Goes through `clickListener`, whose `onClickView` folds or unfolds the panel for this
        // view.
        waterMarkClickArea.setOnTouchListener(clickListener);
        height = DimensionScaler.fitWidth1920(CLOSE_AREA_HEIGHT);
        contentHeight += height;
        LinearLayout.LayoutParams clickAreaParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        clickAreaParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        clickAreaParams.bottomMargin = DimensionScaler.fitHeight1920Ratio(26);
        contentHeight += clickAreaParams.bottomMargin;
        waterMarkLayout.addView(waterMarkClickArea, clickAreaParams);

        ImageView closeIcon = new ImageView(getContext());
        ThemeColors.applyShadowColor(getContext(), closeIcon);
        closeIcon.setImageResource(R.drawable.ic_preview_click_close);
        FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp2.gravity = Gravity.CENTER;
        waterMarkClickArea.addView(closeIcon, lp2);
        // its word, right of the icon, in the bar that closes the panel
        TextView closeWord = new TextView(getContext());
        closeWord.setText(R.string.fold);
        closeWord.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        closeWord.setTextColor(ThemeColors.getBlackColor());
        lp2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp2.gravity = Gravity.CENTER;
        // Shifts the word right of the centred close icon.
        lp2.leftMargin = DimensionScaler.fitHeight1080(120);
        waterMarkClickArea.addView(closeWord, lp2);

        interruptView = rootView.findViewById(R.id.iv_interrupt);
        interruptView.setOnClickListener(v -> {

        });

        // Both tip layouts share `touchListener`, which routes to `onBubbleTouch`.
        touchTransferLayout = (RelativeLayout)findViewById(R.id.rl_touch_transfer);
        touchTransferLayout.setOnTouchListener(touchListener);

        bubbleLayout = (RelativeLayout)findViewById(R.id.rl_cameraview_bubble);
        bubbleLayout.setOnTouchListener(touchListener);

        // The tips start visible only while `KEY_PREVIEW_PUBLISH_TIPS_NOT_EXIST` is absent from
        // prefs.
        if (showPublishTips)
        {
            touchTransferLayout.setVisibility(View.VISIBLE);
            bubbleLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Skips the save when the needed files still exist. A plain save needs only `lastSavedPath`,
     * while save-and-publish needs both it and `lastBeautyPath`. Since changing the watermark
     * clears `lastSavedPath`, any change forces a fresh save.
     */
    private void onSaveClick(int action)
    {
        if (action == BACK_TYPE_NORMAL)
        {
            if (!isPathValid(lastSavedPath))
            {
                savePreview(action);
            }
            else
            {
                onFileReady(lastSavedPath, action);
            }
        }
        else if (action == GO_TO_SOCIAL_TYPE)
        {
            if (isPathValid(lastBeautyPath) && isPathValid(lastSavedPath))
            {
                onFileReady(lastBeautyPath, action);
            }
            else
            {
                savePreview(action);
            }
        }
    }

    /**
     * The listener is added before the notify so it can receive `EVENT_SHARE_PHOTO`. The array
     * order (path, then action) must match how `eventListener` reads `objects[0]` and
     * `objects[1]`.
     */
    private void requestSave(int action, String path)
    {
        Object[] hubParams = new Object[]{
            path, action
        };
        EventHub.addListener(eventListener);
        EventHub.notifyListeners(EVENT_SHARE_PHOTO, hubParams);
    }

    /**
     * Ignored while the loading dialog shows. With the panel open, back only folds it; the
     * translation is reset when a slide-out actually started. Otherwise the temp video list from
     * `site.extras` is carried into the result for `launchPreview`.
     */
    private void goBack(HashMap<String, Object> result)
    {
        if (isLoadingShowing())
            return;
        if (waterMarkVisible)
        {
            if (!toggleWaterMarkPanel(false))
            {
                previewView.setWaterMarkTranslationY(0);
            }
            return;
        }

        if (result == null)
            result = new HashMap<>();
        result.put("camera_preview_temp_video_list", site.extras.get("camera_preview_temp_video_list"));
        showToast(R.string.照片预览_照片预览_返回);
        site.launchPreview(getContext(), result);
    }

    private boolean isLoadingShowing()
    {
        return loadingDialog != null && loadingDialog.isShowing();
    }

    /**
     * Clears the field as well, so the next `showLoading` builds a fresh dialog with its dismiss
     * listener.
     */
    private void dismissLoading()
    {
        if (loadingDialog != null && loadingDialog.isShowing())
        {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * With a usable Bitmap or an existing file as `resultSource`, the result goes straight to the
     * handler without a thread. Otherwise a loading dialog shows and `prepareSaveResult` runs on
     * "check_preview_thread". `saving` is set in both cases and cleared in `PreviewHandler`.
     */
    private void savePreview(int action)
    {
        boolean hasValidSource = false;
        if (resultSource instanceof Bitmap)
        {
            hasValidSource = isBitmapValid((Bitmap)resultSource);
        }
        if (!hasValidSource && resultSource instanceof String)
        {
            hasValidSource = isPathValid((String)resultSource);
        }
        saving = true;
        if (hasValidSource)
        {
            SaveResult result = new SaveResult();
            result.action = action;
            result.data = resultSource;
            if (handler != null)
            {
                Message msg = handler.obtainMessage();
                msg.what = MSG_SAVE_RESULT;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        }
        else
        {
            showLoading(getResources().getString(R.string.page_preview_photo_saving));
            new Thread(() -> prepareSaveResult(action), "check_preview_thread").start();
        }
    }

    /**
     * Does nothing once the activity is finishing. The dialog is reused between calls and can't be
     * cancelled by the user; its dismissal sets `focusFlag` through `onTipsDismiss`.
     */
    private void showLoading(String msg)
    {
        if (!((Activity)getContext()).isFinishing())
        {
            if (loadingDialog == null)
            {
                loadingDialog = new LoadingDialog(((Activity)getContext()));
                loadingDialog.setCancelable(false);
                loadingDialog.setOnDismissListener(dialog -> onTipsDismiss(dialog));
            }
            loadingDialog.setMessage(TextUtils.isEmpty(msg) ? "" : msg);
            loadingDialog.show();
        }
    }

    private boolean isPathValid(String path)
    {
        return FileUtil.isExistingFile(path);
    }

    private boolean isBitmapValid(Bitmap bmp)
    {
        return bmp != null && !bmp.isRecycled();
    }

    /**
     * Runs on the background thread and posts its result to the handler, which runs on the looper
     * of the thread that created it in `initListeners`. A plain save hands on the bitmap itself.
     * Save-and-publish needs a file, so it writes the bitmap once as a JPEG or reuses
     * `lastBeautyPath`.
     */
    private void prepareSaveResult(int action)
    {
        Object output;
        if (action == BACK_TYPE_NORMAL)
        {
            output = getBeautyBitmap();
        }
        else
        {
            if (!isPathValid(lastBeautyPath))
            {
                // `saveBitmapToFile` gives null for a null or recycled bitmap, and that null
                // travels on as the output.
                String path = saveBitmapToFile(getBeautyBitmap());
                output = path;
            }
            else
                output = lastBeautyPath;
        }

        SaveResult result = new SaveResult();
        result.action = action;
        result.data = output;
        if (handler != null)
        {
            Message msg = handler.obtainMessage();
            msg.what = MSG_SAVE_RESULT;
            msg.obj = result;
            handler.sendMessage(msg);
        }
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 under a fresh temp name, and returns null without
     * writing when the bitmap is unusable.
     */
    private String saveBitmapToFile(Bitmap bitmap)
    {
        if (!isBitmapValid(bitmap))
        {
            return null;
        }

        String path = newTempPath();
        ImageUtils.WriteJpg(bitmap, 100, path);
        return path;
    }

    /**
     * Names files like `camera_21_beauty_<millis>.jpg` inside the edit directory from `AppDirs`.
     */
    private String newTempPath()
    {
        String now = String.format(Locale.ENGLISH, "camera_21_beauty_%d.jpg", System.currentTimeMillis());
        return AppDirs.getEditFilePath(now);
    }

    /**
     * Lets the next focus or visibility callback reapply the bottom state after the dialog has
     * covered the window.
     */
    private void onTipsDismiss(DialogInterface dialog)
    {
        focusFlag = true;
    }

    /**
     * A String output becomes `lastBeautyPath`. If both files already exist for a publish, the
     * event is raised at once with `lastSavedPath`. Otherwise the output is rendered with the
     * current watermark and `requestSave` is called with the new path.
     */
    private void onSaveResult(Object output, int action)
    {
        if (output instanceof String)
        {
            lastBeautyPath = (String)output;
        }

        if (action == GO_TO_SOCIAL_TYPE && isPathValid(lastSavedPath) && isPathValid(lastBeautyPath))
        {
            Object[] hubParams = new Object[]{
                lastSavedPath, action
            };
            EventHub.addListener(eventListener);
            EventHub.notifyListeners(EVENT_SHARE_PHOTO, hubParams);
        }
        else
        {
            saving = true;
            showLoading(getContext().getString(R.string.page_preview_photo_saving));
            // Example for a first save-and-publish with a bitmap: the thread writes the JPEG, and
            // the handler makes it `resultSource` and `lastBeautyPath`. The render's path then
            // reaches `eventListener` as `lastSavedPath`, and `onFileReady` publishes
            // `lastBeautyPath`.
            saveImageOrPath(output, path -> requestSave(action, path));
        }
    }

    /**
     * Returns true when it did nothing, because the panel is already in that state or an animation
     * is running. It returns false when it started a slide, which callers use to set the watermark
     * translation. `waterMarkVisible` flips before the animation, so a second call during it is
     * refused.
     */
    private boolean toggleWaterMarkPanel(boolean show)
    {
        if (waterMarkVisible == show || isAnimating)
        {
            return true;
        }
        waterMarkVisible = show;
        if (show)
        {
            // The adapter is built on first open only, and the current id is selected in it.
            initWaterMarkList();

            int selectedPos = watermarkStore.indexOfId(currentWatermarkId);
            watermarkAdapter.setSelectedPosition(selectedPos);
            bottomLayout.setVisibility(GONE);
            waterMarkLayout.setVisibility(View.VISIBLE);

            Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_bottom);
            anim.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation)
                {
                    isAnimating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    showToastCentered(R.string.图片处理_图片水印_水印编辑);
                    waterMarkLayout.clearAnimation();
                    isAnimating = false;
                    // After sliding in, the list scrolls to the selection. 150 ms later it centres
                    // that item and, if pending, shows the cartoon tip on the next frame so item
                    // positions are settled.
                    int index = watermarkAdapter.getSelectedPosition();
                    if (index >= 0)
                    {
                        recyclerView.smoothScrollToPosition(index);
                    }

                    waterMarkLayout.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            int pos = watermarkAdapter.getSelectedPosition();
                            if (pos >= 0)
                            {
                                centerWaterMarkItem(pos);
                            }

                            if (pendingCartoonTips)
                            {
                                pendingCartoonTips = false;
                                recyclerView.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        toggleCartoonTips(true);
                                    }
                                });
                            }
                        }
                    }, 150);
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {
                }
            });
            waterMarkLayout.startAnimation(anim);
            return false;
        }

        // The bottom bar comes back before the slide-out starts; the panel is hidden only when the
        // animation ends, and any cartoon tip is removed after that.
        bottomLayout.setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_bottom);
        anim.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
                isAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                showToastLong(R.string.图片处理_图片水印_水印编辑);
                waterMarkLayout.clearAnimation();
                waterMarkLayout.setVisibility(GONE);
                isAnimating = false;

                waterMarkLayout.post(() -> dismissTips());
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }

            private void dismissTips()
            {
                toggleCartoonTips(false);
            }
        });
        waterMarkLayout.startAnimation(anim);
        return false;
    }

    /**
     * Creates the adapter, its selection callbacks, the item animator, the decoration and a
     * horizontal layout manager, once per page; later opens reuse them.
     */
    private void initWaterMarkList()
    {
        if (watermarkAdapter == null)
        {
            watermarkAdapter = new WaterMarkRecyclerAdapter2(getContext());
            watermarkAdapter.setItems(watermarkStore.getItems());
            watermarkAdapter.setWaterSelectListener(new WaterMarkRecyclerAdapter2.WaterMarkSelectListener()
            {
                // Tapping a not-yet-available cartoon item opens login when logged out, with a
                // result code that triggers a refresh. With an empty `getUserToken()` value it
                // starts avatar registration. Otherwise it loads that value as an image, then
                // swaps the bitmap in.
                @Override
                public void onDownloadRequested(WatermarkItem item, View view)
                {
                    toggleCartoonTips(false);
                    if (!SettingStorage.isLoggedIn())
                    {
                        LoginActivitySite.openLoginActivity(getContext(), "social_login", null, REQUEST_CARTOON_INFO);
                    }
                    else
                    {
                        String path = SettingStorage.getUserToken();
                        if (TextUtils.isEmpty(path))
                        {
                            SocialLaunchHelper.startRegisterAvatar(getContext());
                        }
                        else
                        {
                            item.showRes = path;
                            item.setSelectable(true);

                            loadImage(getContext(), (String)item.showRes, new CustomTarget<Bitmap>()
                            {
                                @Override
                                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition)
                                {
                                    dismissLoading();
                                    if (!resource.isRecycled())
                                    {
                                        item.showRes = resource;
                                        // The bitmap is applied only if the cartoon watermark is
                                        // still selected when the load finishes, so a switch made
                                        // meanwhile wins.
                                        if (currentWatermarkId == ID_CARTOON_WATERMARK)
                                        {
                                            setWaterMark(item);
                                        }
                                    }
                                }

                                @Override
                                public void onLoadCleared(@Nullable Drawable placeholder)
                                {
                                }
                            });

                            // Set before the load completes, which is what lets the check in
                            // `onResourceReady` pass.
                            currentWatermarkId = item.id;
                            lastSavedPath = null;
                            scrollToView(view);
                        }
                    }
                }

                @Override
                public void onItemSelected(int pos, WatermarkItem item, View view)
                {
                    toggleCartoonTips(false);
                    // Re-tapping the current item does nothing, except when no watermark (id 0) is
                    // set.
                    if (currentWatermarkId == 0 || currentWatermarkId != item.id)
                    {
                        if (item.type == WatermarkType.social)
                        {
                            if (!SettingStorage.hasDatingField() && !socialTipShown)
                            {
                                socialTipShown = true;
                                ToastUtils.showTextRes(MyApplication.getApp().getApplicationContext(), R.string.cannot_get_social_infomation_tips);
                            }
                        }
                        else if (item.type == WatermarkType.location)
                        {
                            if (!locationTipShown)
                            {
                                locationTipShown = true;
                                if (!SettingStorage.hasPictureWatermarkLocation())
                                {
                                    ToastUtils.showTextRes(MyApplication.getApp().getApplicationContext(), R.string.cannot_get_location_infomation_tips);
                                }
                            }
                        }
                        else if (item.type == WatermarkType.cartoon)
                        {
                            // A cartoon item whose `showRes` is still a non-empty String loads
                            // asynchronously behind a loading dialog. The string is first
                            // refreshed to the current `getUserToken()` value, and a failed load
                            // falls back to the none item. A cartoon item already holding a bitmap
                            // takes the direct path below.
                            if (item.showRes instanceof String)
                            {
                                if (!TextUtils.isEmpty((String)item.showRes))
                                {
                                    showLoading("");
                                    if (!item.showRes.equals(SettingStorage.getUserToken()))
                                    {
                                        item.showRes = SettingStorage.getUserToken();
                                    }

                                    loadImage(getContext(), (String)item.showRes, new CustomTarget<Bitmap>()
                                    {
                                        @Override
                                        public void onLoadFailed(@Nullable Drawable errorDrawable)
                                        {
                                            dismissLoading();
                                            setWaterMark(WatermarkList.createNoneItem());
                                        }

                                        @Override
                                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition)
                                        {
                                            dismissLoading();
                                            if (!resource.isRecycled())
                                            {
                                                item.showRes = resource;
                                                if (currentWatermarkId == ID_CARTOON_WATERMARK)
                                                {
                                                    setWaterMark(item);
                                                }
                                            }
                                        }

                                        @Override
                                        public void onLoadCleared(@Nullable Drawable placeholder)
                                        {
                                        }
                                    });
                                    currentWatermarkId = item.id;
                                    lastSavedPath = null;
                                    scrollToView(view);
                                    return;
                                }
                            }
                        }

                        // All other items are applied at once and scrolled toward the centre.
                        currentWatermarkId = item.id;
                        lastSavedPath = null;

                        scrollToView(view);
                        setWaterMark(item);
                    }
                }

                // Uses screen coordinates. For example, on a 1080 px wide screen an item at x=700
                // and 200 px wide has its centre at 800, so the list scrolls by 260.
                private void scrollToView(View itemView)
                {
                    if (itemView != null)
                    {
                        if (recyclerView != null)
                        {
                            int[] locations = new int[2];
                            itemView.getLocationOnScreen(locations);

                            float centerOfScreen = 1f * DisplayUtils.screenWidth / 2;
                            float centerOfView = locations[0] + itemView.getWidth() / 2f;

                            int dx = (int)(centerOfView - centerOfScreen);
                            recyclerView.smoothScrollBy(dx, 0);
                        }
                    }
                }
            });

            RecyclerView.ItemAnimator itemAnim = new DefaultItemAnimator();
            recyclerView.setItemAnimator(itemAnim);

            CommonItemDecoration itemDecor = new CommonItemDecoration(1);
            recyclerView.addItemDecoration(itemDecor);

            LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(manager);
            recyclerView.setAdapter(watermarkAdapter);
        }
    }

    /**
     * Rebuilds the items from the store, but only once the panel's adapter exists. After the
     * rebind it marks the cartoon item as a pending click through `setPendingClickPosition`,
     * provided the item exists and is selectable.
     */
    private void refreshWaterMarks()
    {
        if (watermarkAdapter != null)
        {
            ArrayList<WatermarkItem> items = watermarkStore.buildItems();
            watermarkAdapter.setItems(items);
            watermarkAdapter.notifyDataSetChanged();

            recyclerView.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (watermarkAdapter != null && watermarkStore != null)
                    {

                        WatermarkItem item = watermarkStore.findItemById(ID_CARTOON_WATERMARK);
                        if (item == null)
                            return;

                        if (item.type == WatermarkType.cartoon && !item.isSelectable())
                            return;

                        int pos = watermarkStore.indexOfId(item.id);
                        if (pos >= 0)
                        {
                            watermarkAdapter.setPendingClickPosition(pos);
                            watermarkAdapter.notifyItemChanged(pos);
                        }
                    }
                }
            });

        }
    }

    /**
     * Like `scrollToView`, but uses the child's x inside the list and the list's own width, so it
     * works from a layout position rather than a tapped view.
     */
    private void centerWaterMarkItem(int pos)
    {
        if (recyclerView != null)
        {
            View childAt = recyclerView.getLayoutManager().findViewByPosition(pos);
            if (childAt != null)
            {
                float centerOfScreen = recyclerView.getWidth() / 2f;
                float centerOfView = childAt.getX() + childAt.getWidth() / 2f;

                int dx = (int)(centerOfView - centerOfScreen);
                recyclerView.smoothScrollBy(dx, 0);
            }
        }
    }

    /**
     * At 0.75 or more (for example 3000x4000) the darker texts and the plain back and save icons
     * are used; narrower images get white text and the `_white` icons. Only images at or below
     * 0.5625 get the first of the two panel backgrounds.
     */
    private void updateButtonIcons()
    {
        boolean is43 = imageRatio >= 0.75f;

        cancelText.setTextColor(is43 ? -8421505 : -1);
        savePublishText.setTextColor(is43 ? -8421505 : -1);
        onlySaveText.setTextColor(is43 ? -8421505 : -1);
        waterMarkLayout.setBackgroundColor((imageRatio <= 0.5625f) ? 0xE6ffffff : 0xffffffff);

        // Each icon is decoded from resources and scaled to `ICON_SIZE_DISPLAY` on every call.
        int iconSize = DimensionScaler.fitHeight1080(ICON_SIZE_DISPLAY);
        int iconHeight = DimensionScaler.fitHeight1920Ratio(ICON_SIZE_DISPLAY);

        Bitmap cancelIcon = BitmapUtils.scaleBitmap(BitmapFactory.decodeResource(
            getResources(), is43 ? R.drawable.ic_preview_back : R.drawable.ic_preview_back_white),
            iconSize, iconHeight, 0, Bitmap.Config.ARGB_8888);
        cancelView.setImageBitmap(cancelIcon);

        Bitmap saveAndPubIcon = BitmapUtils.scaleBitmap(BitmapFactory.decodeResource(
            getResources(), R.drawable.ic_preview_save_publish),
            iconSize, iconHeight, 0, Bitmap.Config.ARGB_8888);
        savePublishView.setImageBitmap(saveAndPubIcon);

        Bitmap onlySaveIcon = BitmapUtils.scaleBitmap(BitmapFactory.decodeResource(
            getResources(), is43 ? R.drawable.ic_preview_only_save : R.drawable.ic_preview_only_save_white),
            iconSize, iconHeight, 0, Bitmap.Config.ARGB_8888);
        onlySaveView.setImageBitmap(onlySaveIcon);
    }

    private void setWaterMark(WatermarkItem item)
    {
        if (previewView != null)
        {
            previewView.setWaterMark(item);
            previewView.refresh();
        }
    }

    /**
     * Runs 150 ms after the image is set. It picks the store's default when watermarks are
     * enabled, otherwise id 0, and falls back to the none item when the id isn't found. A cartoon
     * default is only set once its image loads, so until then the preview keeps whatever watermark
     * it had.
     */
    private void applyWatermark()
    {
        if (previewView != null)
        {
            if (watermarkEnabled)
            {
                // `pendingCartoonTips` is decided here and waits until the panel is next opened.
                currentWatermarkId = watermarkStore.getDefaultCartoonWatermarkValue(getContext());
            }
            else
            {
                currentWatermarkId = 0;
            }

            pendingCartoonTips = watermarkStore.shouldShowCartoonTips(getContext());
            WatermarkItem defaultItem = watermarkStore.findItemById(currentWatermarkId);
            if (defaultItem == null)
            {
                defaultItem = WatermarkList.createNoneItem();
            }

            if (defaultItem.type == WatermarkType.cartoon)
            {
                WatermarkItem item = defaultItem;

                loadImage(getContext(), SettingStorage.getUserToken(), new CustomTarget<Bitmap>()
                {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition)
                    {
                        if (resource != null)
                        {
                            item.showRes = resource;
                        }

                        if (previewView != null && resource != null)
                        {
                            if (currentWatermarkId == ID_CARTOON_WATERMARK)
                            {
                                previewView.setWaterMark(item);
                                previewView.refresh();
                            }
                        }
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder)
                    {

                    }
                });
            }
            else
            {
                previewView.setWaterMark(defaultItem);
                previewView.refresh();
            }

            // Social and location defaults are shown at once. If their data is missing, it is
            // fetched, and the item is reapplied only while the preview still shows that type.
            if (defaultItem.type == WatermarkType.social)
            {
                if (TextUtils.isEmpty(SettingStorage.getDatingFieldName()))
                {
                    SettingStorage.fetchDatingField(getContext(), new ResultCallback<FriendFieldInfo>()
                    {
                        @Override
                        public void onSuccess(FriendFieldInfo result)
                        {
                            if (SettingStorage.hasDatingFieldInfo(result))
                            {
                                if (previewView != null && previewView.getWaterMarkType() == WatermarkType.social)
                                {
                                    WatermarkItem socialItem = watermarkStore.findItemById(ID_SOCIAL_WATERMARK);
                                    previewView.setWaterMark(socialItem);
                                    previewView.refresh();
                                }
                            }
                        }

                        @Override
                        public void onFailure()
                        {
                        }
                    });
                }
            }
            else if (defaultItem.type == WatermarkType.location)
            {
                if (TextUtils.isEmpty(SettingStorage.getPictureWatermarkLocationInfo()))
                {
                    SettingStorage.fetchLocation(getContext(), new ResultCallback<LocationBean>()
                    {
                        @Override
                        public void onSuccess(LocationBean result)
                        {
                            // The location is stored before the check, so the check sees the
                            // fetched value.
                            SettingStorage.setPictureWatermarkLocation(result);

                            if (!TextUtils.isEmpty(SettingStorage.getPictureWatermarkLocationInfo()) && previewView != null
                                && previewView.getWaterMarkType() == WatermarkType.location)
                            {
                                WatermarkItem locationItem = watermarkStore.findItemById(ID_LOCATION_WATERMARK);
                                previewView.setWaterMark(locationItem);
                                previewView.refresh();
                            }
                        }

                        @Override
                        public void onFailure()
                        {
                        }
                    }, false);
                }
            }
        }
    }

    /**
     * Reads the watermark setting and the tip pref, creates the handler, and builds the hub,
     * gesture, click and touch listeners; it must run before `initLayout`, which attaches them.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initListeners()
    {
        watermarkEnabled = SettingStorage.getSettings().isWatermarkOn();

        showPublishTips = PrefsStore.isAbsent(getContext(), KEY_PREVIEW_PUBLISH_TIPS_NOT_EXIST);
        handler = new PreviewHandler();
        eventListener = new EventHub.HubListener()
        {
            @Override
            public void onHubEvent(int i, Object[] objects)
            {
                // The path arrives in `objects[0]` and the action in `objects[1]`. An existing
                // file becomes `lastSavedPath`; otherwise a fail toast shows and it is cleared. A
                // publish then continues with `lastBeautyPath`, not the rendered file, and
                // `saving` is cleared.
                if (i == EVENT_SHARE_PHOTO)
                {
                    dismissLoading();
                    String path = null;
                    int action = BACK_TYPE_NORMAL;
                    if (objects != null && objects.length > 0)
                    {
                        path = (String)objects[0];
                        action = (int)objects[1];
                        if (isPathValid(path))
                        {
                            lastSavedPath = path;
                        }
                        else
                        {
                            ToastUtils.showText(getContext(), getContext().getString(R.string.saveFail));
                            lastSavedPath = null;
                        }
                    }
                    if (action == BACK_TYPE_NORMAL)
                    {
                        onFileReady(lastSavedPath, action);
                    }
                    else if (action == GO_TO_SOCIAL_TYPE)
                    {
                        onFileReady(lastBeautyPath, action);
                    }
                    saving = false;
                }
                // The listener removes itself after any event, matching or not, so each
                // `requestSave` must add it again.
                EventHub.removeListener(eventListener);
            }
        };

        // A tap on the image only folds an open panel. A tap on the watermark turns off its pulse
        // and toggles the panel, moving the watermark by `contentHeight` plus 20 scaled pixels
        // when opening and back to 0 when closing.
        slideListener = new GestureListener()
        {
            @Override
            public void onImageClick()
            {
                if (waterMarkVisible)
                {
                    if (!toggleWaterMarkPanel(false))
                    {
                        previewView.setWaterMarkTranslationY(0);
                    }
                }
            }

            @Override
            public void onTouchStart()
            {

            }

            @Override
            public void onTouchEnd()
            {

            }

            @Override
            public void onWaterMarkClick()
            {
                previewView.setPulseEnabled(false);
                boolean b = !waterMarkVisible;
                if (!toggleWaterMarkPanel(b))
                {
                    previewView.setWaterMarkTranslationY(b ? contentHeight + DimensionScaler.fitHeight1920Ratio(20) : 0);
                }
            }
        };

        // Handles taps for the root, the three buttons and the close strip; `getScaleRatio`
        // returns 0.85 to the base class. Taps are dropped while saving and within 600 ms of the
        // last accepted tap; for example, taps at 1000, 1400 and 1700 ms let the first and third
        // through.
        clickListener = new DefaultCropConfig()
        {
            private long lastClickTime;

            @Override
            public float getScaleRatio()
            {
                return 0.85f;
            }

            @Override
            public void onClickView(View v)
            {
                long now = System.currentTimeMillis();
                if (saving)
                    return;

                if (now - lastClickTime < 600)
                {
                    return;
                }
                lastClickTime = now;

                int vid = v.getId();
                // Each view is matched either by reference or by its id.
                if (v == cancelView || vid == R.id.iv_cancel)
                {
                    goBack(null);
                }
                else if (v == savePublishView || vid == R.id.iv_save_publish)
                {
                    onSaveClick(GO_TO_SOCIAL_TYPE);
                    showToast(R.string.照片预览_照片预览_保存并发布);
                }
                else if (v == onlySaveView || vid == R.id.iv_only_save)
                {
                    onSaveClick(BACK_TYPE_NORMAL);
                    showToast(R.string.照片预览_照片预览_保存);
                }
                else if (v == waterMarkClickArea)
                {
                    boolean b = !waterMarkVisible;
                    if (!toggleWaterMarkPanel(b))
                    {
                        // Here the translation is reset to 0 both when opening and when closing.
                        previewView.setWaterMarkTranslationY(0);
                    }
                }
            }
        };

        touchListener = (v, event) -> onBubbleTouch(v, event);
    }

    /**
     * Inflates the page, adds it full size, gives its root the click listener and the theme's
     * white colour, then builds the views.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initLayout()
    {
        preLayout = (RelativeLayout)LayoutInflater.from(getContext()).inflate(R.layout.page_preview_pre, null, false);
        addView(preLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        RelativeLayout rootView = (RelativeLayout)preLayout.findViewById(R.id.rl_normal_view);
        rootView.setOnTouchListener(clickListener);
        rootView.setBackgroundColor(ThemeColors.getWhiteColor());
        initViews(rootView);
    }

    /**
     * Finds where the image's vertical centre lands and hands it to the preview. `bmpHeight` is
     * half the image height when fitted inside the full screen; for example, 3000x4000 on
     * 1080x2340 gives a scale of 0.36 and 720 px.
     */
    private void setBmp2View(Bitmap bitmap)
    {
        if (bitmap != null && !bitmap.isRecycled())
        {
            imageRatio = bitmap.getWidth() * 1f / bitmap.getHeight();
            int screenWidth = DisplayUtils.screenWidth;

            // The preview area assumed for sideways images is a 3:4 frame as wide as the screen;
            // at 1080 wide that is 1440 px.
            float availableHeight = (int)(screenWidth * 4f / 3f);
            float scale = Math.min(screenWidth * 1f / bitmap.getWidth(), availableHeight / bitmap.getHeight());

            float nowRatio = 1.0f * DisplayUtils.screenHeight / DisplayUtils.screenWidth;
            float targetRatio = 1.0f * 16f/9f;

            float scale2 = Math.min((float)(DisplayUtils.screenWidth) / bitmap.getWidth(), (float)(DisplayUtils.screenHeight) / bitmap.getHeight());
            int bmpHeight = (int)(bitmap.getHeight() * scale2 / 2f);

            // top offset of the image inside the preview
            int realHeight;
            // Sideways 4:3 or 2:1-and-wider images are centred. For example, 4000x3000 on a
            // 1080x2340 screen (taller than 16:9) gives (2340-810)/2 = 765, so the centre lands at
            // 1170, the screen's middle. On a 16:9 screen it is (1440-810)/2 = 315, so the centre
            // lands at 720, the middle of the 3:4 frame.
            if (orientation % 180 > 0 && (imageRatio == 4 / 3f || imageRatio >= 2f))
            {
                if (imageRatio >= 2f)
                {
                    realHeight = (int)((DisplayUtils.screenHeight - bitmap.getHeight() * scale) / 2f);
                }
                else if (nowRatio > targetRatio)
                {
                    realHeight = (int)((DisplayUtils.screenHeight - bmpHeight * 2f) / 2f);
                }
                else
                {
                    realHeight = (int)((availableHeight - bitmap.getHeight() * scale) / 2f);
                }
            }
            else
            {
                float ratio = bitmap.getHeight() * 1f / bitmap.getWidth();
                // Other images start at `topMask`. When the normalised height-to-width ratio is at
                // most 0.5625 and there is no top mask, they are centred on the whole screen
                // instead.
                realHeight = topMask;

                float normalized = CameraLayoutUtils.normalizeRatio(ratio);
                // Both sides are rounded to two decimals through strings, so values within
                // rounding of 0.5625 compare equal.
                if (Float.valueOf(String.format(Locale.CHINA, "%.2f", normalized).trim())
                    <= Float.valueOf(String.format(Locale.CHINA, "%.2f", 0.5625f).trim()) && topMask == 0)
                {
                    realHeight = (int)((DisplayUtils.screenHeight - bmpHeight * 2f) / 2f);
                }
            }
            PreviewConfig config = new PreviewConfig();
            config.center.x = DisplayUtils.screenWidth / 2;
            config.center.y = realHeight + bmpHeight;
            previewView.setConfig(config);

            previewView.setBgColor(0xffffffff);
            previewView.setImage(bitmap);
            previewView.requestLayout();

            // The watermark waits 150 ms so the preview has taken the image and config first.
            postDelayed(() -> applyWatermark(), 150);
        }
        else
        {
            ToastUtils.showText(getContext(), getResources().getString(R.string.PhotoNotExist));
        }
    }

    /**
     * Acts only while the bubble shows. It writes and commits the pref at once, so the tips never
     * show again on any later page.
     */
    private void hideBubbleTips()
    {
        if (bubbleLayout.getVisibility() == View.VISIBLE)
        {
            PrefsStore.putFlag(MyApplication.getApp(), KEY_PREVIEW_PUBLISH_TIPS_NOT_EXIST);
            PrefsStore.getInstance().commit(MyApplication.getApp());

            showPublishTips = false;
            bubbleLayout.setVisibility(GONE);
            touchTransferLayout.setVisibility(GONE);
        }
    }

    /**
     * A null input reports a null path straight away. A Bitmap or a path is rendered into a new
     * temp file with the current watermark item, and the outcome reaches `listener` through a
     * wrapper.
     */
    private void saveImageOrPath(Object input, ImageSaveHelper.OnPathSavedListener listener)
    {
        if (input == null)
        {
            if (listener != null)
                listener.onPathReady(null);
        }
        if (input instanceof Bitmap)
        {
            String path = newTempPath();
            ImageSaveHelper.OnPathSavedListener l = new ImageSaveHelper.OnPathSavedListener()
            {
                @Override
                public void onPathReady(String path)
                {
                    if (listener != null)
                    {
                        listener.onPathReady(path);
                    }
                }
            };
            ImageSaveHelper.saveImage(getContext(), input, path, watermarkStore.findItemById(currentWatermarkId), true, l);
        }
        else if (input instanceof String)
        {
            String dst = newTempPath();
            ImageSaveHelper.OnPathSavedListener l = new ImageSaveHelper.OnPathSavedListener()
            {
                @Override
                public void onPathReady(String path)
                {
                    if (listener != null)
                    {
                        listener.onPathReady(path);
                    }
                }
            };
            ImageSaveHelper.saveImage(getContext(), input, dst, watermarkStore.findItemById(currentWatermarkId), true, l);
        }
    }

    /**
     * Always closes the loading dialog. An existing file either shows the saved toast and goes
     * back, or publishes that path after dropping the temp video list from `site.extras`. A
     * missing file shows the "no photo" toast.
     */
    private void onFileReady(String path, int action)
    {
        dismissLoading();
        if (isPathValid(path))
        {
            if (action == BACK_TYPE_NORMAL)
            {
                showToast(ResourceUtils.getStringFormatted(getContext(), R.string.saved));
                goBack(null);
            }
            else if (action == GO_TO_SOCIAL_TYPE)
            {
                HashMap<String, Object> extras = new HashMap<>();
                extras.put("final_beauty_path", path);
                site.extras.remove("camera_preview_temp_video_list");
                site.publishCameraResult(getContext(), extras);
            }
        }
        else
        {
            ToastUtils.showText(getContext(), getResources().getString(R.string.page_preview_photo_no_exist_photo));
        }
    }

    private Bitmap getBeautyBitmap()
    {
        return beautyBitmap;
    }

    /**
     * While the page's activity isn't finishing, the toast is shown on `AppCore`'s current
     * activity instead of the page context.
     */
    private void showToast(String text)
    {
        StyledToast toast = new StyledToast();
        Context context = getContext();
        if (context instanceof Activity)
        {
            if (!((Activity)context).isFinishing())
            {
                context = AppCore.getInstance().getCurrentActivity();
            }
        }
        toast.setText(text).show(context);
    }

    /**
     * Loads a bitmap from the given path, overridden to 256x256. `DiskCacheStrategy.ALL` caches
     * both the source and the resized result, and `listener` receives the bitmap.
     */
    private void loadImage(Context context, String path, CustomTarget<Bitmap> listener)
    {
        RequestBuilder<Bitmap> request = Glide.with(context)
            .asBitmap()
            .load(path)
            .override(256, 256);

        request.diskCacheStrategy(DiskCacheStrategy.ALL).into(listener);
    }

    /**
     * Builds the account router once. Web and page requests open sites through `ActivityProvider`,
     * and `onStart`/`onStop` drive the loading dialog. It is registered as the current module
     * under `ROUTER_PREVIEW_PAGE`.
     */
    private void initLoginHelper()
    {
        if (loginHelper == null)
        {
            loginHelper = new AccountRouter(getContext());
            loginHelper.setRouter(new AbstractPageListener()
            {
                @Override
                public void openWebPage(Context context, @Nullable String url, @Nullable HashMap<String, Object> params)
                {
                    ActivityProvider.openSite(context, CommonWebSite.class, params, 0);
                }

                @Override
                public void openPage(Context context, int type, @Nullable Class<? extends BaseSite> cls, @Nullable HashMap<String, Object> params, @Nullable String... extra)
                {
                    ActivityProvider.openSite(context, cls, params, 1);
                }

                @Override
                public void onStart()
                {
                    showLoading(getResources().getString(R.string.loading));
                }

                @Override
                public void onStop()
                {
                    dismissLoading();
                }
            });
            RouterHub.register(ROUTER_PREVIEW_PAGE, loginHelper);
            RouterHub.setCurrentModule(ROUTER_PREVIEW_PAGE);
        }
    }

    /**
     * Finishes a save on the handler's thread: it clears `saving` and adopts the result as the new
     * `resultSource`. A path to an existing file is also stored in `site.extras` as
     * "final_beauty_path". Both known actions continue in `onSaveResult`.
     */
    private class PreviewHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case MSG_SAVE_RESULT:
                    saving = false;
                    if (msg.obj instanceof SaveResult)
                    {
                        SaveResult result = (SaveResult)msg.obj;
                        resultSource = result.data;
                        Object output = resultSource;
                        // The message's reference is cleared once the data has been taken into the
                        // fields.
                        result.data = null;

                        if (output instanceof String)
                        {
                            String outPath = (String) output;
                            if (isPathValid(outPath))
                            {
                                if (site != null && site.extras != null)
                                {
                                    site.extras.put("final_beauty_path", output);
                                }
                            }
                        }

                        int action = result.action;
                        if (action == BACK_TYPE_NORMAL || action == GO_TO_SOCIAL_TYPE)
                        {
                            onSaveResult(output, action);
                        }
                    }
                    break;
            }
        }
    }
}
