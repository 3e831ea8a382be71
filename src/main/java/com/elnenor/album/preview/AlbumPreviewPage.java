/*
 * Shows album photos full screen in a horizontal pager, with a share panel behind the content that
 * is revealed by dragging the content down or tapping the share button. onEnter takes the photo
 * list and start index and builds the pager adapter. More photos are read from AlbumCache in
 * batches of 100 when the user comes within 10 pages of the loaded end. Touches pass through
 * dispatchTouchEvent, which resets gesture state, then onInterceptTouchEvent, which decides
 * whether a vertical drag belongs to the panel, then onTouchEvent, which feeds the SwipeDetector
 * whose callbacks move and settle the content. setupViews must run before onScreenLayout, because
 * the layout wires in the listeners and page size that setupViews prepares.
 */
package com.elnenor.album.preview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.ids.touch.ScaleViewBase;

import app.album.AlbumManager;

import com.elnenor.utils.FileUtils;

import app.theme.ThemeColors;

import cn.garmevio.framework.EventHub;

import cn.garmevio.photoview.AbsPhotoAdapter;
import cn.garmevio.photoview.PhotosViewPager;
import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.album.AlbumDeleteTipsLayout;
import com.elnenor.album.photocache.AlbumCache;
import com.elnenor.album.photocache.PhotoItem;
import com.elnenor.album.picker.RecentSelection;
import com.elnenor.album.preview.site.AlbumPreviewSite;
import com.elnenor.album.storage.ImageSaveHelper;
import com.elnenor.album.storage.ScreenshotHelper;
import com.elnenor.album.ui.ErrorTipDialog;
import com.elnenor.album.ui.ResultDialog;
import com.elnenor.camera21.R;
import com.elnenor.view.IconWord;
import com.elnenor.home.SwipeDetector;
import com.elnenor.image.ImageBlur;
import com.elnenor.share.SharePageView;
import com.elnenor.utils.CommonPage;
import com.elnenor.utils.ColorCompat;
import com.elnenor.utils.DimensionScaler;
import com.elnenor.utils.FileUtil;
import com.elnenor.utils.NetworkUtils;
import com.elnenor.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * 相册照片大图预览页
 * 支持左右滑动切换图片、下拉显示分享面板，以及删除、编辑和保存当前图片
 */
public class AlbumPreviewPage extends CommonPage<AlbumPreviewSite> {

    /**
     * handleClick tells these apart by reference, so every button must keep the same instance it
     * was given in onScreenLayout.
     */
    private ImageView backButton;
    private ImageView shareButton;
    private ImageView deleteButton;
    private ImageView decorateButton;
    private ImageView downloadButton;

    private PhotosViewPager viewPager;
    /**
     * Start page taken from onEnter; -1 means none was given, and setupAdapter then leaves the
     * pager on its first page.
     */
    private int clickIndex = -1;
    /**
     * The list object that arrives through onEnter. It is changed in place by deletes and batch
     * loads, and the same object is handed back through site.restoreMedia.
     */
    private ArrayList<PhotoItem> photoList;
    /**
     * Number of photos in AlbumCache. It is compared with photoList.size() to decide whether more
     * batches can still be loaded.
     */
    private int totalCount;
    private int pageWidth;
    private int pageHeight;
    /**
     * When true, onBack calls RecentSelection.saveState before leaving.
     */
    private boolean exitSaveAndCover;
    private ImageSaveHelper.OnFinishedListener finishedListener;
    private AlbumDeleteTipsLayout deleteTipsLayout;
    private AlbumDeleteTipsLayout.OnDeleteTipsListener deleteListener;

    private FrameLayout contentContainer;
    private SharePageView sharePage;
    /**
     * Distance the content slides down to fully reveal the share page. It is also the full scale
     * for drag offsets and animation durations.
     */
    private int panelHeight;
    private SwipeDetector swipeDetector;
    /**
     * Shared by all buttons, so a second click on any button within 500 ms of the last accepted
     * click is dropped.
     */
    private long lastClickTime;
    private float downX;
    private float downY;
    private int lastClickedHash;
    /**
     * True while the page, not its children, owns a vertical panel drag. It is set in
     * onInterceptTouchEvent and cleared on each new ACTION_DOWN and when an animation ends.
     */
    private boolean dragging;
    /**
     * True from ACTION_DOWN until the first MOVE that settles the gesture as horizontal or
     * multi-finger. Later moves are then no longer examined.
     */
    private boolean touchArmed;
    /**
     * Content translation at touch-down. handleDrag adds the SwipeDetector delta to this value.
     */
    private float startTranslationY;
    private boolean animating;
    /**
     * Set by the first handleDrag call of a gesture. It stops updateGlassBitmap from rebuilding
     * the blur on every move of the same gesture.
     */
    private boolean dragged;
    /**
     * Set once a second finger touches down. A tap on the shifted content then does not close the
     * panel.
     */
    private boolean multiTouch;

    private ImageView glassImage;
    private Bitmap glassBitmap;
    /**
     * Show rect of the current photo at the time the glass bitmap was last built. It is compared
     * against the live rect to decide whether the blur is stale.
     */
    private RectF cachedShowRect;

    private SwipeDetector.RangeProvider rangeProvider;
    private SwipeDetector.DragListener dragListener;
    private ViewPager.SimpleOnPageChangeListener pageChangeListener;
    private SharePageView.ShareActionListener shareActionListener;
    private SharePageView.ShareSendCompletedListener shareSendListener;
    private ScaleViewBase touchListener;

    public AlbumPreviewPage(Context context, AlbumPreviewSite site) {
        super(context, site);

        showToastCentered(R.string.图片处理_相册选图_照片大图页);
    }

    /**
     * Returns true when either rect is null, so a missing rect always forces the blur to be
     * rebuilt.
     */
    private boolean isRectChanged(RectF rect1, RectF rect2) {
        if (rect1 == null || rect2 == null) {
            return true;
        }
        if (rect1.width() != rect2.width()
                || rect1.height() != rect2.height()
                || rect1.left != rect2.left
                || rect1.top != rect2.top
                || rect1.right != rect2.right
                || rect1.bottom != rect2.bottom) {
            return true;
        }
        return false;
    }

    /**
     * Builds the blur when none exists. Otherwise it rebuilds only outside a drag and only when
     * the photo's show rect moved, for example after a zoom. The cached rect is updated before
     * drawing, so the next call compares against the rect the bitmap was made from.
     */
    private void updateGlassBitmap() {
        RectF showRect = getCurrentImgShowRect();
        if (glassBitmap == null) {
            if (cachedShowRect != null && showRect != null) {
                cachedShowRect.set(showRect);
            }
            glassBitmap = createGlassBitmap();
        } else if (!dragged && isRectChanged(cachedShowRect, showRect)) {
            if (cachedShowRect != null && showRect != null) {
                cachedShowRect.set(showRect);
            }
            glassBitmap = createGlassBitmap();
        }
    }

    /**
     * Returns null when the current pager view is not an AlbumPagerItemView or has no glass
     * matrix. In those cases callers keep showing no glass image.
     */
    private Bitmap createGlassBitmap() {
        // 按当前图片的显示矩阵，把预览图缩小绘制到固定宽度的位图上，再做模糊处理
        View view = getPhotoViewerCurrentItem();
        Bitmap bitmap = null;

        if (view == null || !(view instanceof AlbumPagerItemView)) {
            return null;
        }

        Matrix drawMatrix = ((AlbumPagerItemView) view).getGlassBitmapMatrix();
        if (drawMatrix == null) {
            return null;
        }

        // 按目标宽度缩放绘制矩阵，高度按页面比例计算
        int targetWidth = 360;
        // Maps page pixels to the 360 px wide bitmap. For example, a 1080 × 1920 page gives
        // scaleFactor 1/3 and targetHeight 640, which keeps the page's aspect ratio.
        float scaleFactor = targetWidth * 1.0f / getMeasuredWidth();

        int targetHeight = (int) (getMeasuredHeight() * targetWidth * 1.0f / (getMeasuredWidth() * 1.0f));
        drawMatrix.postScale(scaleFactor, scaleFactor);

        // 创建Bitmap对象
        bitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The white fill shows through where the photo does not cover the bitmap, such as
        // letterbox bands.
        canvas.drawColor(Color.WHITE);

        // 绘制当前预览图
        if (viewPager != null) {
            PagerAdapter adapter = viewPager.getAdapter();
            if (adapter != null && adapter instanceof AlbumPagerAdapter) {
                Bitmap srcBitmap = ((AlbumPagerAdapter) adapter).getPreviewBitmap();

                if (srcBitmap != null && !srcBitmap.isRecycled()) {
                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
                    canvas.drawBitmap(srcBitmap, drawMatrix, paint);
                }
            }
        }

        // The blur also blends in the white_70 colour, which gives the glass its pale tint.
        ImageBlur.blur(bitmap, ColorCompat.getCompatColor(getContext(), R.color.white_70));
        return bitmap;
    }

    /**
     * Dispatches a debounced click from touchListener to the action of the button that was
     * pressed. Views that are not one of the five buttons are ignored.
     */
    private void handleClick(View view) {
        if (view == backButton) {
            onBack();
        } else if (view == shareButton) {
            boolean show = true;

            // The glass starts fully transparent and at the current content position;
            // animateContent then fades it to opaque while sliding it down with the content.
            updateGlassBitmap();
            if (glassBitmap != null && !glassBitmap.isRecycled()) {
                glassImage.setImageBitmap(glassBitmap);
                glassImage.setAlpha(0.0f);
            }

            animateContent(show);
        } else if (view == decorateButton) {
            // Passes the whole list and the current index to the picture list. If the current file
            // is missing from disk it shows a toast and stops. If the index is out of range, only
            // the list is sent, without an index.
            if (site != null) {
                HashMap<String, Object> params = new HashMap<>();
                if (viewPager != null) {
                    int index = viewPager.getCurrentItem();
                    if (photoList != null && index >= 0 && index < photoList.size()) {
                        params.put("key_res_list", photoList);

                        // 容错逻辑处理
                        PhotoItem selectedItem = photoList.get(index);
                        if (selectedItem != null) {
                            if (!FileUtil.isExistingFile(selectedItem.getResPath())) {
                                ToastUtils.showToast(getContext(), getResources().getString(R.string.PhotoNotExist));
                                return;
                            }

                            params.put("key_click_index_in_res_arr", index);
                        }

                    }
                }
                // This is also reached with an empty map when the pager or list is missing, so the
                // target must cope with absent keys.
                site.openPictureList(getContext(), params);
            }
        } else if (view == deleteButton) {
            // 打开确认删除的弹窗
            ensureDeleteTips();

            // Always formats the count as 1, since only the photo on screen can be deleted from
            // this page.
            String text = getContext().getString(R.string.are_you_sure_want_to_delete_items_formater, 1);
            deleteTipsLayout.setTipsText(text);
            deleteTipsLayout.setVisibility(View.VISIBLE);
            deleteTipsLayout.show();
        } else if (view == downloadButton) {
            // 保存当前图片到相册
            if (viewPager != null) {
                int index = viewPager.getCurrentItem();
                if (photoList != null && index >= 0 && index < photoList.size()) {
                    PhotoItem selectedItem = photoList.get(index);
                    if (selectedItem != null) {
                        String imagePath = selectedItem.getResPath();
                        boolean isExist = FileUtils.exists(imagePath);

                        if (isExist) {
                            File imageFile = new File(imagePath);
                            // The check passes only when free space is at least the file's size in
                            // bytes. A shortfall leads to the same permission dialog as a missing
                            // storage permission.
                            boolean enoughStorage = FileUtils.getAvailableSize() >= imageFile.length();

                            if (!enoughStorage || !AlbumManager.hasStoragePermission(getContext())) {
                                ScreenshotHelper.showPermissionDialog(getContext());
                                return;
                            }

                            // finishedListener posts an EventHub notification when the helper
                            // finishes. The result dialog below is shown right away, without
                            // waiting for that callback.
                            ImageSaveHelper.deleteImage(getContext(), selectedItem, finishedListener);

                            Context context = getContext();
                            if (context != null && context instanceof Activity) {
                                Activity activity = (Activity) context;
                                if (!activity.isFinishing()) {
                                    ResultDialog.create(activity, 1).show();
                                }
                            }
                        } else {
                            // The photo's file is not on disk. Without a network connection an
                            // error dialog is shown; with one, nothing further happens here.
                            Context context = getContext();
                            boolean isNetwork = NetworkUtils.isNetworkAvailable(context);

                            if (!isNetwork) {
                                // The cast assumes the page's context is an Activity. Unlike the
                                // other dialog paths, this one does not check for that first.
                                ErrorTipDialog.create((Activity)context, 2).show();
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Only positions 3 and 4 from the SwipeDetector move the panel; every other position is
     * ignored.
     */
    private void handleDrag(float delta, int position) {
        switch (position) {
            case 3:
            case 4:
                break;
            default:
                return;
        }

        // Clamped to [0, panelHeight]. For example, with panelHeight 600, startTranslationY 0 and
        // delta 150, target is 150, offset 0.25, and the glass alpha is 0.25 × 0.5 + 0.5 = 0.625.
        float target = startTranslationY + delta;
        if (target < 0) {
            target = 0;
        } else if (target > panelHeight) {
            target = panelHeight;
        }

        float offset = 1.0f * target / panelHeight;
        // While animateContent runs, drag moves neither the glass nor the content, so the
        // animator's values are not overwritten.
        if (glassImage != null && viewPager != null && !animating) {
            updateGlassBitmap();
            if (glassBitmap != null && !glassBitmap.isRecycled()) {
                glassImage.setImageBitmap(glassBitmap);
                glassImage.setAlpha(offset * 0.5f + 0.5f);
                glassImage.setTranslationY(target);
                glassImage.setVisibility(View.VISIBLE);
            }
        }

        if (contentContainer != null && !animating) {
            contentContainer.setTranslationY(target);
        }

        dragged = true;
    }

    /**
     * Decides where the panel comes to rest after a drag. For position 3, previous 1 opens the
     * panel and previous 2 closes it; position 4 swaps the two.
     */
    private void handleSettle(int previous, int position) {
        switch (position) {
            case 3:
                if (previous == 1) {
                    animateContent(true);
                } else if (previous == 2) {
                    animateContent(false);
                } else {
                    if (contentContainer != null) {
                        // Any other previous value settles by distance. With panelHeight 600 the
                        // threshold is 600 / 3 = 200 using integer division, so a translation of
                        // 250 opens the panel and 150 closes it.
                        animateContent(contentContainer.getTranslationY() >= panelHeight / 3);
                    }
                }
                return;
            case 4:
                if (previous == 1) {
                    animateContent(false);
                } else if (previous == 2) {
                    animateContent(true);
                } else {
                    if (contentContainer != null) {
                        animateContent(contentContainer.getTranslationY() >= panelHeight / 3);
                    }
                }
                return;
            default:
                return;
        }
    }

    private void setupAdapter(int clickIndex) {
        // totalCount is refreshed even when the pager is not built yet, so the batch-loading
        // checks see the current cache size.
        totalCount = AlbumCache.getInstance(getContext()).getPhotoCount();
        if (viewPager == null) {
            return;
        }

        AbsPhotoAdapter adapter = new AlbumPagerAdapter(viewPager, pageWidth, pageHeight);
        if (photoList != null) {
            adapter.setData(photoList);
        }

        viewPager.setAdapter(adapter);

        // An out-of-range or missing index leaves the pager on its first page instead of failing.
        if (clickIndex >= 0 && photoList != null && clickIndex < photoList.size()) {
            viewPager.setCurrentItem(clickIndex);
        }
    }

    /**
     * Creates the confirmation layout on first use only. It is added last, so it sits above the
     * content and the glass view; later calls reuse it.
     */
    private void ensureDeleteTips() {
        if (deleteTipsLayout == null) {
            deleteTipsLayout = new AlbumDeleteTipsLayout(getContext());
            deleteTipsLayout.setCallback(deleteListener);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            addView(deleteTipsLayout, params);
        }
    }

    private void initListeners() {
        finishedListener = new ImageSaveHelper.OnFinishedListener() {
            @Override
            public void onFinished() {
                // 57 is the event id sent to EventHub listeners when an ImageSaveHelper operation
                // finishes.
                EventHub.notifyListeners(57);
            }
        };

        // On confirm, the current photo is removed from photoList, AlbumCache and the adapter, in
        // that order. All three must stay aligned index for index, because later index lookups
        // read photoList while the pager shows the adapter.
        deleteListener = new AlbumDeleteTipsLayout.OnDeleteTipsListener() {
            @Override
            public void onConfirm(AlbumDeleteTipsLayout tipsLayout) {
                if (viewPager != null) {
                    int index = viewPager.getCurrentItem();

                    // 容错逻辑处理
                    if (photoList == null || index < 0 || index >= photoList.size()) {
                        return;
                    }

                    PhotoItem photoItem = photoList.remove(index);

                    // 从相册缓存中删除该照片
                    AlbumCache.getInstance(getContext()).deletePhoto(photoItem);
                    totalCount = AlbumCache.getInstance(getContext()).getPhotoCount();

                    PagerAdapter adapter = viewPager.getAdapter();
                    if (adapter != null && adapter instanceof AlbumPagerAdapter) {
                        ((AlbumPagerAdapter) adapter).removeItem(index);
                    }

                    int size = photoList.size();
                    // The site gets the now-empty list back. The tips layout is hidden rather than
                    // dismissed, since the page is being left.
                    if (size <= 0 && site != null) {
                        // 列表已空，返回上一页
                        tipsLayout.setVisibility(View.GONE);
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("key_res_list", photoList);
                        site.restoreMedia(getContext(), params);
                    } else {
                        // 接近列表末尾且仍有未加载的数据时，继续加载后续数据
                        if (totalCount > photoList.size() && viewPager != null
                                && viewPager.getCurrentItem() >= photoList.size() - 10) {
                            // 关闭弹窗
                            tipsLayout.dismiss();
                            int startIndex = photoList.size();
                            // appendItems receives the last index that existed before the batch,
                            // so the adapter knows where the new items start.
                            int lastPage = startIndex - 1;

                            // 取出后面的页面数据
                            ArrayList<PhotoItem> list = AlbumCache.getInstance(getContext()).queryPhotos(startIndex, 100);
                            if (list != null) {
                                photoList.addAll(list);
                            }

                            // 并同步适配器的变更
                            if (adapter != null && adapter instanceof AlbumPagerAdapter) {
                                ((AlbumPagerAdapter) adapter).appendItems(list, lastPage);
                            }
                        } else {
                            tipsLayout.dismiss();
                        }
                    }
                }
            }

            @Override
            public void onCancel(AlbumDeleteTipsLayout tipsLayout) {
                tipsLayout.dismiss();
            }
        };

        // Gives the SwipeDetector a third of panelHeight as the up and down range. For example,
        // panelHeight 600 gives 200. The horizontal ranges return -1.
        rangeProvider = new SwipeDetector.RangeProvider() {
            @Override
            public int getDownRange() {
                return panelHeight / 3;
            }

            @Override
            public int getUpRange() {
                return panelHeight / 3;
            }

            @Override
            public int getLeftRange() {
                return -1;
            }

            @Override
            public int getRightRange() {
                return -1;
            }
        };

        dragListener = new SwipeDetector.DragListener() {
            @Override
            public void onDrag(float delta, int position) {
                handleDrag(delta, position);
            }

            @Override
            public void onSettle(int previous, int position) {
                handleSettle(previous, position);
            }
        };

        // Records the selected page in RecentSelection and resets its offset. It then applies the
        // same within-10-pages rule as the delete path to load the next 100 photos. For example,
        // with 100 loaded and totalCount 300, reaching page 90 calls queryPhotos(100, 100).
        pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // 修改全局静态变量的选中位置
                RecentSelection.pageCount = position;
                RecentSelection.pageOffset = 0;
                if (photoList != null && totalCount > photoList.size()
                        && position >= photoList.size() - 10) {
                    // 取出后面的页面数据
                    int lastPage = photoList.size() - 1;
                    int startIndex = lastPage + 1;

                    ArrayList<PhotoItem> list = AlbumCache.getInstance(getContext()).queryPhotos(startIndex, 100);
                    if (list != null) {
                        photoList.addAll(list);
                    }

                    // 并同步适配器的变更
                    if (viewPager != null) {
                        PagerAdapter adapter = viewPager.getAdapter();
                        if (adapter != null && adapter instanceof AlbumPagerAdapter) {
                            ((AlbumPagerAdapter) adapter).appendItems(list, lastPage);
                        }
                    }
                }
            }
        };

        // Every share type leads to the same share(path) call for the photo on screen. The type
        // argument is not used to pick a target.
        shareActionListener = new SharePageView.ShareActionListener() {
            @Override
            public void onShareTypeSelected(int type) {
                if (viewPager != null) {
                    int index = viewPager.getCurrentItem();
                    if (photoList != null && index >= 0 && index < photoList.size()) {
                        PhotoItem selectedItem = photoList.get(index);
                        if (selectedItem != null) {
                            if (sharePage != null) {
                                sharePage.share(getContext(), selectedItem.getResPath());
                            }
                        }

                    }
                }
            }

            @Override
            public void close() {
                animateContent(false);
            }
        };

        shareSendListener = new SharePageView.ShareSendCompletedListener() {
            @Override
            public void onShareCompleted(int type, int _pos) {
                // _pos equal to 1 maps to result dialog type 3; every other value maps to type 4.
                int resultType = _pos != 1 ? 4 : 3;

                Context context = AlbumPreviewPage.this.getContext();
                if (context instanceof Activity) {
                    Activity activity = (Activity) context;
                    if (!activity.isFinishing())
                        ResultDialog.create(activity, resultType).show();
                }
            }
        };

        // Buttons are driven through this touch listener rather than plain click listeners.
        // onClick applies a 500 ms debounce based on wall-clock time, shared across all buttons.
        touchListener = new ScaleViewBase() {

            @Override
            public void onClick(View v) {
                // 忽略500ms内的重复点击
                long curTime = Calendar.getInstance().getTimeInMillis();
                if (curTime - lastClickTime > 500) {
                    lastClickTime = curTime;

                    handleClick(v);
                }
            }

            @Override
            public void onDown(View v) {
                lastClickedHash = v.hashCode();
            }

            @Override
            public void onUp(View v) {
                lastClickedHash = v.hashCode();
            }
        };
    }

    /**
     * Slides the content and glass from the current content offset to fully open (panelHeight) or
     * closed (0). A call made while an animation runs is dropped.
     */
    private void animateContent(boolean isUp) {
        if (contentContainer == null || glassImage == null || animating) {
            return;
        }

        animating = true;
        AnimatorSet set = new AnimatorSet();
        float startY = contentContainer.getTranslationY();

        if (isUp) {
            glassImage.setVisibility(View.VISIBLE);
            ObjectAnimator translationContent = ObjectAnimator.ofFloat(contentContainer, "translationY", startY, panelHeight);
            // The glass starts from the content's offset, not its own, so both views move as one
            // even if the glass was left elsewhere.
            ObjectAnimator translationGlass = ObjectAnimator.ofFloat(glassImage, "translationY", startY, panelHeight);
            ObjectAnimator alphaGlass = ObjectAnimator.ofFloat(glassImage, "alpha", glassImage.getAlpha(), 1.0f);
            set.playTogether(translationContent, translationGlass, alphaGlass);
            // Duration is proportional to the distance left. With panelHeight 600 and startY 200,
            // opening takes 400 × 300 / 600 = 200 ms and closing takes 200 × 300 / 600 = 100 ms,
            // so a full travel takes 300 ms.
            set.setDuration((long) ((panelHeight - startY) * 300.0f / panelHeight));
        } else {
            ObjectAnimator translationContent = ObjectAnimator.ofFloat(contentContainer, "translationY", startY, 0);
            ObjectAnimator translationGlass = ObjectAnimator.ofFloat(glassImage, "translationY", startY, 0);
            ObjectAnimator alphaGlass = ObjectAnimator.ofFloat(glassImage, "alpha", glassImage.getAlpha(), 0.0f);
            long duration = (long) (startY * 300.0f / panelHeight);
            set.playTogether(translationContent, translationGlass, alphaGlass);
            set.setDuration(duration);
        }

        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Only the close path hides the glass. After opening, it stays visible over the
                // revealed share page.
                if (!isUp && glassImage != null) {
                    glassImage.setVisibility(View.GONE);
                }
                animating = false;
                // Clearing dragging here lets onInterceptTouchEvent evaluate new gestures once the
                // panel is at rest.
                dragging = false;
            }
        });
        set.start();
    }

    /**
     * Returns the view the adapter holds for the pager's current index. It returns null when there
     * is no pager or the adapter is not an AlbumPagerAdapter.
     */
    private View getPhotoViewerCurrentItem() {
        if (viewPager != null) {
            PagerAdapter adapter = viewPager.getAdapter();
            if (adapter != null && adapter instanceof AlbumPagerAdapter) {
                // 先找到当前正在显示的图片View
                int current = viewPager.getCurrentItem();
                return ((AlbumPagerAdapter) adapter).getItemView(current);
            }
        }
        return null;
    }

    @Override
    protected boolean shouldRelayoutOnSize() {
        return false;
    }

    /**
     * Stacks three layers in add order: the share page inside root at the bottom, the content
     * container over it, and the glass view on top. Sliding the content down by panelHeight
     * uncovers the share page.
     */
    @Override
    public void onScreenLayout(Context context, float screenScale, boolean fullScreen, int topSafeOffset, int bottomSafeOffset) {
        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(ThemeColors.getWhiteColor());
        root.setClickable(true);
        root.setPadding(0, topSafeOffset, 0, 0);
        FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        addView(root, rootParams);

        sharePage = new SharePageView(context, "");
        sharePage.disableAds();
        sharePage.hideSaveTitle();
        sharePage.initView(true, shareActionListener);
        sharePage.setShareSendCompletedListener(shareSendListener);

        int shareHeight = sharePage.getViewHeight();
        // The top safe offset is added because root pads the share page down by that amount. The
        // content must therefore move that much further to uncover all of it.
        panelHeight = shareHeight + topSafeOffset;

        FrameLayout.LayoutParams shareParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, shareHeight);
        root.addView(sharePage, shareParams);

        contentContainer = new FrameLayout(context) {

            private boolean moved;
            private float downX;
            private float downY;

            @Override
            public boolean onInterceptTouchEvent(MotionEvent event) {
                // Once the content is shifted, every touch is taken here and none reach the pager
                // or buttons. A tap can then only close the panel.
                if (getTranslationY() != 0) {
                    return true;
                }
                return super.onInterceptTouchEvent(event);
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        moved = false;
                        downX = event.getX();
                        downY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (!moved) {
                            float dx = Math.abs(event.getX() - downX);
                            float dy = Math.abs(event.getY() - downY);
                            // The finger must travel more than 40 scaled units on either axis to
                            // count as a move. Anything less counts as a tap.
                            if (dx > DimensionScaler.fitHeight1080(40) || dy > DimensionScaler.fitWidth1920(40)) {
                                moved = true;
                            }
                        }
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                    case MotionEvent.ACTION_UP:
                        // A lift with one finger and no move closes the panel. It is harmless when
                        // the content is at 0, because animateContent then runs a zero-length
                        // close.
                        if (!multiTouch) {
                            if (!moved) {
                                animateContent(false);
                            }
                        }
                        break;
                    default:
                        break;
                }
                if (getTranslationY() != 0) {
                    return true;
                }
                return super.onTouchEvent(event);
            }
        };
        contentContainer.setBackgroundColor(ThemeColors.getWhiteColor());
        contentContainer.setClickable(true); // a finger on the page stays on it, off the share page and the album beneath
        FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        addView(contentContainer, contentParams);

        // 内部图片Pager
        viewPager = new PhotosViewPager(context);
        viewPager.addOnPageChangeListener(pageChangeListener);
        // Uses the page size set in setupViews, so the pager is full screen only if setupViews ran
        // before this layout.
        FrameLayout.LayoutParams pagerParams = new FrameLayout.LayoutParams(pageWidth, pageHeight);
        contentContainer.addView(viewPager, pagerParams);

        // 顶部栏
        FrameLayout topBar = new FrameLayout(context);
        topBar.setPadding(0, topSafeOffset, 0, 0);
        int topHeight = DimensionScaler.fitWidth1920(132) + topSafeOffset;
        FrameLayout.LayoutParams topLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, topHeight);
        contentContainer.addView(topBar, topLayoutParams);

        // 左上角返回按钮
        backButton = new ImageView(context);
        backButton.setOnTouchListener(touchListener);
        backButton.setImageResource(R.drawable.ic_back);
        ThemeColors.applyShadowColor(context, backButton);
        FrameLayout.LayoutParams backParams = new FrameLayout.LayoutParams(DimensionScaler.fitHeight1080(132), DimensionScaler.fitHeight1080(132));
        backParams.gravity = Gravity.CENTER_VERTICAL;
        topBar.addView(backButton, backParams);
        addBarWord(topBar, backButton, R.string.album2_back, false);

        // 右上角分享按钮
        shareButton = new ImageView(context);
        shareButton.setOnTouchListener(touchListener);
        shareButton.setImageResource(R.drawable.ic_share);
        ThemeColors.applyShadowColor(context, shareButton);
        FrameLayout.LayoutParams shareButtonParams = new FrameLayout.LayoutParams(DimensionScaler.fitHeight1080(132), DimensionScaler.fitWidth1920(132)); // as high as the bar, on the window
        shareButtonParams.gravity = Gravity.CENTER_VERTICAL | Gravity.END;
        topBar.addView(shareButton, shareButtonParams);
        addWordOn(topBar, shareButton, R.string.share);

        // 底部快捷按钮条
        FrameLayout bottomBar = new FrameLayout(context);
        FrameLayout.LayoutParams bottomParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DimensionScaler.fitWidth1920(150));
        bottomParams.gravity = Gravity.BOTTOM;
        contentContainer.addView(bottomBar, bottomParams);

        // 左下角删除按钮
        deleteButton = new ImageView(context);
        deleteButton.setOnTouchListener(touchListener);
        deleteButton.setImageResource(R.drawable.ic_album_delete);
        ThemeColors.applyShadowColor(context, deleteButton);
        FrameLayout.LayoutParams deleteParams = new FrameLayout.LayoutParams(DimensionScaler.fitHeight1080(190), DimensionScaler.fitWidth1920(150));
        deleteParams.gravity = Gravity.CENTER_VERTICAL;
        bottomBar.addView(deleteButton, deleteParams);
        TextView deleteWord = IconWord.beside(deleteButton, R.string.delete);
        actsAsIcon(deleteWord, deleteButton); // a finger on the word is on the button
        bottomBar.addView(deleteWord);

        // 中间编辑按钮
        decorateButton = new ImageView(context);
        decorateButton.setOnTouchListener(touchListener);
        decorateButton.setImageResource(R.drawable.ic_album_decorate);
        ThemeColors.applyShadowColor(context, decorateButton);
        FrameLayout.LayoutParams decorateParams = new FrameLayout.LayoutParams(DimensionScaler.fitHeight1080(190), DimensionScaler.fitWidth1920(150));
        decorateParams.gravity = Gravity.CENTER;
        bottomBar.addView(decorateButton, decorateParams);
        addWordOn(bottomBar, decorateButton, R.string.album_preview_edit);

        // 右下角保存按钮
        downloadButton = new ImageView(context);
        downloadButton.setOnTouchListener(touchListener);
        downloadButton.setImageResource(R.drawable.ic_album_download);
        ThemeColors.applyShadowColor(context, downloadButton);
        FrameLayout.LayoutParams downloadParams = new FrameLayout.LayoutParams(DimensionScaler.fitHeight1080(190), DimensionScaler.fitWidth1920(150));
        downloadParams.gravity = Gravity.CENTER_VERTICAL | Gravity.END;
        bottomBar.addView(downloadButton, downloadParams);
        addWordOn(bottomBar, downloadButton, R.string.save);

        // FIT_XY stretches the 360 px wide blurred bitmap back to full page size.
        glassImage = new ImageView(context);
        glassImage.setScaleType(ImageView.ScaleType.FIT_XY);
        glassImage.setVisibility(View.GONE);
        FrameLayout.LayoutParams glassParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        addView(glassImage, glassParams);
    }

    @Override
    public void onPagePause() {
        super.onPagePause();

        // The string resource is shown as a long toast each time the page pauses.
        showToastLong(R.string.图片处理_相册选图_照片大图页);

        if (viewPager != null) {
            PagerAdapter adapter = viewPager.getAdapter();
            if (adapter != null && adapter instanceof AlbumPagerAdapter)
                ((AlbumPagerAdapter) adapter).pause();
        }
        if (sharePage != null) {
            // The share page is released on every pause, even though the layout that holds it
            // stays in place.
            sharePage.release();
        }
    }

    @Override
    public void onPageShow() {
        super.onPageShow();

        // Photos may have changed while the page was hidden. The count is refreshed and the
        // adapter notified so the pager rebinds its pages.
        totalCount = AlbumCache.getInstance(getContext()).getPhotoCount();
        if (viewPager != null) {
            PagerAdapter adapter = viewPager.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Sees every event before children and interception. It resets gesture state on the first
        // finger and only records a second finger, then always passes the event on.
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                dragging = false;
                multiTouch = false;
                dragged = false;
                touchArmed = true;
                downX = ev.getX();
                downY = ev.getY();
                // The content container is read without a null check, so onScreenLayout must have
                // run before any touch arrives.
                startTranslationY = contentContainer.getTranslationY();
                if (swipeDetector != null) {
                    // The detector gets the down event here, because onInterceptTouchEvent claims
                    // the gesture only later, on a MOVE.
                    swipeDetector.handleDown(ev);
                }
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                multiTouch = true;
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns the current photo's show rect as cached by its item view. It returns null when no
     * AlbumPagerItemView is on screen.
     */
    public RectF getCurrentImgShowRect() {
        View view = getPhotoViewerCurrentItem();
        if (view == null || !(view instanceof AlbumPagerItemView)) {
            return null;
        }

        return ((AlbumPagerItemView) view).getCacheShowRect();
    }

    @Override
    public void onEnter(HashMap<String, Object> params) {
        if (params != null) {
            Object photoListObj = params.get("key_res_list");
            if (photoListObj != null && photoListObj instanceof ArrayList) {
                // The cast is unchecked. The list is used as given and later mutated in place.
                photoList = (ArrayList<PhotoItem>) photoListObj;
            }

            Object clickIndexObj = params.get("key_click_index_in_res_arr");
            if (clickIndexObj != null && clickIndexObj instanceof Integer) {
                clickIndex = (int) clickIndexObj;
            }

            Object modelInfoObj = params.get("exit_save_and_cover_static_info");
            if (modelInfoObj != null && modelInfoObj instanceof Boolean) {
                exitSaveAndCover = (boolean) modelInfoObj;
            }

            params.clear();
        }

        setupAdapter(clickIndex);
    }

    @Override
    public void onBack() {
        // Returns the possibly edited list to the site. Photos deleted here are therefore absent
        // from what the previous page receives.
        if (site != null) {
            if (exitSaveAndCover) {
                RecentSelection.saveState();
            }

            HashMap<String, Object> params = new HashMap<>();
            params.put("key_res_list", photoList);
            site.restoreMedia(getContext(), params);
        }
    }

    /**
     * Runs only while no panel drag is active. It gives up for the whole gesture on multi-touch, a
     * fake drag, or a mostly horizontal move past 30 scaled units, leaving it to the pager. It
     * also ignores vertical moves of 5 scaled units or less.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!dragging) {
            float x = ev.getX();
            float y = ev.getY();

            switch (ev.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_MOVE:
                    if (touchArmed) {
                        float dy = Math.abs(y - downY);
                        float dx = Math.abs(x - downX);
                        if (multiTouch) {
                            touchArmed = false;
                            multiTouch = true;
                            dragging = false;
                            break;
                        }
                        boolean fake = viewPager != null && viewPager.isFakeDragging();
                        if (fake || (dx >= dy && dx > DimensionScaler.fitHeight1080(30))) {
                            touchArmed = false;
                            // multiTouch is also set on a horizontal give-up. Besides stopping
                            // further checks, this keeps a later lift from counting as a tap on
                            // the shifted content.
                            multiTouch = true;
                            dragging = false;
                            break;
                        }
                        if (dx >= dy || dy <= DimensionScaler.fitWidth1920(5)) {
                            break;
                        }

                        float distance = y - downY;
                        dragging = false;
                        if (contentContainer != null) {
                            float translationY = contentContainer.getTranslationY();
                            // A drag is claimed only from the two rest positions: pulling down
                            // while closed, or pushing up while fully open. A panel caught
                            // mid-animation is not dragged.
                            if (translationY == 0 && distance > 0) {
                                dragging = true;
                            } else if (translationY == panelHeight && distance < 0) {
                                dragging = true;
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        return super.onInterceptTouchEvent(ev) || dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While the page owns the drag, every event is consumed and forwarded to the
        // SwipeDetector. Moves are ignored once a second finger is down; the detector reports
        // through handleDrag and handleSettle.
        if (dragging) {
            float x = ev.getX();
            float y = ev.getY();
            switch (ev.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    multiTouch = false;
                    downX = x;
                    downY = y;
                    startTranslationY = contentContainer.getTranslationY();
                    if (swipeDetector != null) {
                        swipeDetector.handleTouch(ev);
                    }
                    return true;
                case MotionEvent.ACTION_MOVE:
                    if (multiTouch) {
                        return true;
                    }
                    if (swipeDetector != null) {
                        swipeDetector.handleTouch(ev);
                    }
                    return true;
                case MotionEvent.ACTION_POINTER_DOWN:
                    return true;
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                case MotionEvent.ACTION_UP:
                    if (swipeDetector != null) {
                        swipeDetector.handleTouch(ev);
                    }
                    return true;
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onPageResult(int requestCode, int resultCode, Intent data) {
        if (sharePage != null) {
            // Forwarded so a share flow started from the share page can receive its activity
            // result.
            sharePage.onActivityResult(requestCode, resultCode, data);
        }
        return super.onPageResult(requestCode, resultCode, data);
    }

    @Override
    public void setupViews() {
        // These sizes must be set before onScreenLayout builds the pager with them.
        pageWidth = DisplayUtils.screenWidth;
        pageHeight = DisplayUtils.screenHeight;

        cachedShowRect = new RectF();

        // Must run before the SwipeDetector is configured below and before onScreenLayout, since
        // both use the listener fields it fills.
        initListeners();

        swipeDetector = new SwipeDetector(getContext());
        // Only the vertical axis is enabled, which leaves horizontal swipes to the pager.
        swipeDetector.setEnabledAxes(false, true);
        swipeDetector.setRangeProvider(rangeProvider);
        swipeDetector.setListener(dragListener);
    }

}
