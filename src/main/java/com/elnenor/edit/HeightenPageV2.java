/*
 * A full-screen editing page that stretches an adjustable band of a picture. The user drives it
 * with a slider or the view's drag handles, holds a button to compare against the original, can
 * reset, and saves the result as a JPEG before handing control back to the host site. setupViews
 * must run before onScreenLayout, because it sets the bar heights, starts the HandlerThread worker
 * and creates the shared listeners and slider config that the layout code wires in. onEnter reads
 * the previous page's geometry and runs the enter animation, whose end asks the worker to load the
 * picture. The worker's reply replaces the view's bitmap through the handler's callback. Leaving
 * runs the exit animation, whose end passes an edited flag, bitmap and path to the site.
 */
package com.elnenor.edit;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import app.ids.touch.ScaleViewBase;

import app.theme.ThemeColors;

import cn.garmevio.imagecore.ImageUtils;

import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.album.OnOffImageView;
import com.elnenor.album.ui.AlbumTipDialog;
import com.elnenor.camera21.R;
import com.elnenor.edit.callback.HeightenSite;
import com.elnenor.edit.customView.seekbar.HorLineSeekBar;
import com.elnenor.edit.customView.seekbar.SeekBarConfig;
import com.elnenor.edit.customView.seekbar.SeekBarConfigBase;
import com.elnenor.edit.customView.seekbar.SeekBarConfigFactory;
import com.elnenor.edit.customView.seekbar.ValueChangeListener;
import com.elnenor.edit.widget.heighten.HeightenViewV2;
import com.elnenor.edit.widget.portrait.PortraitMessageHandler;
import com.elnenor.resource.ResourceUtils;
import com.elnenor.setting.AppUserMode;
import com.elnenor.setting.SettingStorage;
import com.elnenor.utils.AnimUtils;
import com.elnenor.utils.AppDirs;
import com.elnenor.utils.CommonPage;
import com.elnenor.utils.DimensionScaler;
import com.elnenor.utils.FileUtil;
import com.elnenor.utils.ThreadUtils;
import com.elnenor.utils.WaitDialog;

import java.io.File;
import java.math.BigDecimal;
import java.util.HashMap;

/**
 * 拉长功能编辑页
 */
public class HeightenPageV2 extends CommonPage<HeightenSite>
{
    // ================== 成员变量 ==================

    private volatile HeightenViewV2 heightenView;

    // 页面传入的参数
    private String picturePath;
    /**
     * Displayed size of the picture on the previous page. It is the start scale of the enter zoom
     * and the end scale of the non-reversed exit zoom.
     */
    private float imgShowWidth;
    private float imgShowHeight;
    /**
     * Pixel size of the picture. It is read only on the reversed exit path, to re-fit the picture
     * into the previous page's layout.
     */
    private int imgWidth;
    private int imgHeight;
    /**
     * Top offset at which the previous page drew the picture. It anchors the vertical translation
     * of both zoom animations.
     */
    private float imgShowTop;
    /**
     * Bar heights of the previous page. Like imgWidth and imgHeight, they are used only when
     * reversed is set.
     */
    private int topHeight;
    private int bottomHeight;

    // 编辑状态标记
    private boolean firstLoad;
    /**
     * Flipped on every onScreenLayoutFallback call. While set, the exit zoom computes its target
     * from imgWidth, imgHeight, topHeight and bottomHeight instead of the passed display size.
     */
    private boolean reversed;
    /**
     * Set only by the finish button when the view differs from its start. It decides whether a
     * save thread runs and what the exit result reports.
     */
    private boolean edited;
    /**
     * True from ACTION_DOWN until up, cancel, outside or a second pointer on the view's handles.
     * While it is true, every button in clickListener is ignored.
     */
    private boolean touching;
    /**
     * Mirrors the wait dialog through setWaiting. onInterceptTouchEvent swallows all child touches
     * while it is true.
     */
    private boolean touchBlocked;
    /**
     * True when every geometry parameter is zero. With no source rectangle to zoom from, the zoom
     * animations are skipped and the picture load starts when the bottom bar finishes sliding in.
     */
    private boolean emptyInput;

    // 界面元素
    private Bitmap showBitmap;
    /**
     * Zero until setupViews assigns it, which is why onScreenLayout must run after setupViews.
     */
    private int topBarHeight;
    private int bottomBarHeight;
    private FrameLayout topBar;
    private FrameLayout bottomBar;
    private ImageView backButton;
    private LinearLayout titleLayout;
    private ImageView finishButton;
    private ImageView compareButton;
    private TextView hintText;
    private OnOffImageView resetButton;
    private HorLineSeekBar seekBar;

    // 工具类
    private WaitDialog waitDialog;
    private AlbumTipDialog confirmDialog;
    private SeekBarConfig seekBarConfig;

    // 图像处理
    private Handler handler;
    /**
     * Background looper that runs imageWorker. It is started in initWorker and quit in
     * onPagePause.
     */
    private HandlerThread handlerThread;
    /**
     * Receives load requests and replies through handler. requestImageLoad does nothing while it
     * is null.
     */
    private PortraitMessageHandler imageWorker;
    /**
     * Written by the save thread and read on the UI thread by the exit animation. The save
     * thread's Runnable only returns to the UI thread after the write, and the exit animation
     * starts from there.
     */
    private Bitmap outputBitmap;
    /**
     * Set only when a valid bitmap was written. The exit path checks that this file exists before
     * it reports an edit.
     */
    private String outputPath;

    // 监听器
    private ValueChangeListener<HorLineSeekBar> seekBarListener;
    /**
     * One instance serves every button. Each callback tells the buttons apart by comparing the
     * view reference.
     */
    private ScaleViewBase clickListener;
    private HeightenViewV2.HeightenListener viewListener;

    // ================== 构造函数 ==================

    public HeightenPageV2(Context context, HeightenSite site)
    {
        super(context, site);
        // Shows a centred toast as soon as the page is constructed, before any view exists.
        showToastCentered(R.string.图片处理_拉长_拉长编辑页);
    }

    // ================== Worker 初始化 ==================

    /**
     * 发送图片处理请求
     */
    private void requestImageLoad(String path)
    {
        // A request made before initWorker has run, or after release, is dropped without notice.
        if(imageWorker != null)
        {
            Message msg = imageWorker.obtainMessage();
            // The task is created as a PortraitPointsTask but is filled through the BitmapTask
            // type. Only its path is set.
            PortraitMessageHandler.BitmapTask task = new PortraitMessageHandler.PortraitPointsTask();
            task.path = path;
            // The worker dispatches on this what code. Its result comes back as what 10001, which
            // handleWorkerMessage handles.
            msg.what = 10006;
            msg.obj = task;
            imageWorker.sendMessage(msg);
        }
    }

    private void initWorker()
    {
        // The handler binds to the looper of the thread that calls setupViews. Worker replies
        // therefore run handleWorkerMessage there, where view calls are made.
        handler = new Handler(this::handleWorkerMessage);
        handlerThread = new HandlerThread("img_thread");
        // The thread is started before getLooper is called, because HandlerThread.getLooper
        // returns null for a thread that has not started.
        handlerThread.start();
        // The worker runs on the background looper and gets the reply handler so it can post
        // results back.
        imageWorker = new PortraitMessageHandler(handlerThread.getLooper(), getContext(), handler);
    }

    private void initListeners()
    {
        // 高度调整监听
        viewListener = new HeightenViewV2.HeightenListener()
        {
            @Override
            public void onHandleTouch(MotionEvent event)
            {
                // Masking removes the pointer-index bits, so a second finger reports a plain
                // ACTION_POINTER_DOWN that the switch can match.
                int action = event.getAction() & MotionEvent.ACTION_MASK;
                switch(action)
                {
                    case MotionEvent.ACTION_DOWN:
                        if(seekBar != null)
                        {
                            // Locks the slider while the handles are dragged, so the two controls
                            // cannot change the height at the same time.
                            seekBar.setEventLock(true);
                        }
                        touching = true;
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                    // A second finger ends the drag state just as lifting does, which unlocks the
                    // slider and the buttons.
                    case MotionEvent.ACTION_POINTER_DOWN:
                        if(seekBar != null)
                        {
                            seekBar.setEventLock(false);
                        }
                        touching = false;
                        break;
                }
            }

            @Override
            public void onBitmapApplied()
            {
                // After the view applies a new bitmap, the thumb returns to 0 and the slider's
                // touch limits are kept.
                setSeekValue(0, false);
            }
        };

        // 界面点击监听
        clickListener = new ScaleViewBase()
        {
            @Override
            public void onViewRelease(View v)
            {
                // 前后对比按钮
                if(touching) return;
                if(v == compareButton && heightenView != null)
                {
                    // Release shows the edited bitmap again and press shows the original, so the
                    // original is visible only while the button is held.
                    heightenView.setShowOldBitmap(false);
                    heightenView.redraw();
                }
            }

            @Override
            public void onViewPress(View v)
            {
                // 前后对比按钮
                if(touching) return;
                if(v == compareButton && heightenView != null)
                {
                    heightenView.setShowOldBitmap(true);
                    heightenView.redraw();
                }
            }

            @Override
            public void onViewClick(View v)
            {
                if(touching) return;

                // Tapping the title opens the face-shape page through the site with an empty
                // parameter map.
                if(v == titleLayout)
                {
                    navigateNext();
                }
                else if(v == backButton)
                {
                    animatePanels(false);
                }
                else if(v == finishButton)
                {
                    if(heightenView != null)
                    {
                        // Handle drags can change the view without setting edited, so the view's
                        // own state is checked here before deciding whether to save.
                        if(!heightenView.isUnchanged())
                        {
                            edited = true;
                        }
                    }

                    // 完成编辑
                    if(edited)
                    {
                        // The wait dialog also sets touchBlocked, so no further taps reach the
                        // page until the save completes.
                        setWaiting(true);// 显示等待动画
                        // 开启一个新的线程进行保存图片
                        new Thread(() -> {
                            if(heightenView != null)
                            {
                                // getOutPutBmp and the JPEG write run on this background thread,
                                // which keeps encoding off the UI thread.
                                outputBitmap = heightenView.getOutPutBmp();
                                if(outputBitmap != null && !outputBitmap.isRecycled())
                                {
                                    // The name is the current time in milliseconds plus a suffix,
                                    // placed in the app's edit directory.
                                    outputPath = AppDirs.getEditDir() + File.separator + System.currentTimeMillis() + "_edit.jpg";
                                    // Quality 100 is the highest JPEG quality for the write.
                                    ImageUtils.WriteJpg(outputBitmap, 100, outputPath);
                                }
                            }

                            // Dialog dismissal and animations must run on the UI thread, so
                            // completion is posted there after the write.
                            ThreadUtils.runOnUiThread(() -> onSaveFinished());
                        }).start();
                    }
                    else
                    {
                        // With no change there is nothing to save. The exit result will report
                        // key_is_edited as false.
                        animatePanels(false);
                    }
                }
                else if(v == resetButton)
                {
                    // Reset acts only while the button is on, which the slider listener keeps
                    // equal to the view having changed.
                    if(((OnOffImageView)v).isOn())
                    {
                        resetButton.setOnOffState(false);
                        setCompareVisible(false);

                        // Clears the edge limits because the view's offset returns to its start,
                        // so the full slider range is valid again.
                        setSeekValue(0, true);

                        if(hintText != null)
                        {
                            hintText.setText("");
                            hintText.setVisibility(GONE);
                        }

                        if(heightenView != null)
                        {
                            // The view's state is reset before the redraw, so the frame shows the
                            // unstretched picture.
                            heightenView.resetState();
                            heightenView.redraw();
                        }
                    }
                }
            }

            // 完成操作
            private void onSaveFinished()
            {
                // Dismissing the dialog also clears touchBlocked before the exit animation starts.
                setWaiting(false);
                animatePanels(false);
            }
        };

        // Adapter that forwards every slider change, including value-less touch events, to
        // onSeekBarChanged.
        seekBarListener = (seekBar, currentValue, lastValue, event) -> onSeekBarChanged(seekBar, currentValue, lastValue, event);
    }

    /**
     * 处理后台返回的图片结果
     */
    private boolean handleWorkerMessage(Message msg)
    {
        // Returning false in every branch lets the Handler also run its own handleMessage after
        // this callback.
        if(msg == null) return false;

        // Only replies with what 10001 are handled. Other codes are ignored.
        if(msg.what == 10001)
        {
            if(msg.obj instanceof PortraitMessageHandler.BitmapTask)
            {
                PortraitMessageHandler.BitmapTask task = (PortraitMessageHandler.BitmapTask) msg.obj;
                Bitmap resultBmp = task.result;

                // A missing or recycled result leaves the current bitmap in place, but the wait
                // dialog is still dismissed below.
                if(heightenView != null && resultBmp != null && !resultBmp.isRecycled())
                {
                    heightenView.setBitmap(resultBmp);
                    // On the first reply the comparison bitmap is also replaced by the worker's
                    // result, and the handles become visible.
                    if(firstLoad)
                    {
                        heightenView.setOldBmp(resultBmp);
                        heightenView.setHandlesHidden(false);
                        firstLoad = false;
                    }
                    heightenView.requestLayout();
                }
            }
            // These run even when the result is unusable. That closes the wait dialog and unlocks
            // onBack, which checks firstLoad.
            setWaiting(false);
            firstLoad = false;
        }
        return false;
    }

    /**
     * 拖动进度条
     */
    private void onSeekBarChanged(HorLineSeekBar seekBar, float currentValue, float lastValue, MotionEvent event)
    {
        if(seekBarConfig != null)
        {
            // A touch without a value change skips the height update but still reaches the
            // handle-visibility step below.
            if(lastValue != currentValue)
            {
                // 计算缩放比例
                float ratio = 1.0f * currentValue / seekBarConfig.maxValue;

                if(heightenView != null)
                {
                    float height = heightenView.getCurrentAdjustableHeight();
                    // With the slider range of -6 to 6, ratio spans -1 to 1, so the request is at
                    // most 20% of the adjustable height. For example, height 1000 and value 3 give
                    // ratio 0.5 and a request of 100 px.
                    int requestedChange = (int) (height * 0.2f * ratio);

                    // 检查是否越过边界
                    int edge = heightenView.checkBounds(requestedChange);
                    // checkBounds reports which edge, if any, the request crosses. clampOffset
                    // gives the largest offset the view allows in that direction.
                    int clampedChange = heightenView.clampOffset(requestedChange);

                    // Edge code 1 is the maximum height and 2 is the minimum, matching the hint
                    // strings shown in each branch.
                    if(edge == 1)
                    {
                        // 达到最大高度
                        float newValue = clampedChange / height / 0.2f * seekBarConfig.maxValue;
                        // The clamped offset is mapped back to a slider value and rounded to one
                        // decimal half-up. For example, 80 px on height 1000 gives 80 / 1000 / 0.2
                        // × 6 = 2.4.
                        newValue = new BigDecimal(newValue).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                        // The mapped value becomes the highest value the thumb can reach, so
                        // dragging further right cannot pass the clamp.
                        seekBar.setCanTouchMaxValue(newValue);
                        setSeekValue(newValue, false);

                        if(hintText != null)
                        {
                            hintText.setText(ResourceUtils.getStringFormatted(getContext(), R.string.stretched_to_maximum_height));
                            hintText.setVisibility(VISIBLE);
                        }
                    }
                    else if(edge == 2)
                    {
                        // 达到最小高度
                        float newValue = clampedChange / height / 0.2f * seekBarConfig.maxValue;
                        newValue = new BigDecimal(newValue).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                        // Same mapping with a negative offset. For example, -50 px on height 1000
                        // gives -1.5, which becomes the lowest reachable value.
                        seekBar.setCanTouchMinValue(newValue);
                        setSeekValue(newValue, false);

                        if(hintText != null)
                        {
                            hintText.setText(ResourceUtils.getStringFormatted(getContext(), R.string.stretched_to_minimum_height));
                            hintText.setVisibility(VISIBLE);
                        }
                    }
                    else
                    {
                        if(hintText != null)
                        {
                            hintText.setText("");
                            hintText.setVisibility(GONE);
                        }
                        // Back inside both bounds, so the limits set at an edge are lifted.
                        seekBar.clearTouchLimits();
                    }

                    // 更新重置/对比按钮状态
                    if(resetButton != null)
                    {
                        // Reset and compare follow the view's own change state rather than the
                        // slider value, so handle drags count as changes too.
                        resetButton.setOnOffState(!heightenView.isUnchanged());
                    }
                    setCompareVisible(!heightenView.isUnchanged());
                }
            }
        }

        // 控制调整框显示
        if(heightenView != null)
        {
            int action = event.getAction() & MotionEvent.ACTION_MASK;
            // Handles stay hidden for every action except ACTION_UP, so they reappear only when
            // the finger lifts from the slider.
            heightenView.setHandlesHidden(action != MotionEvent.ACTION_UP);
            heightenView.redraw();
        }
    }

    /**
     * 设置进度条值
     *
     * @param value       进度值
     * @param resetLimits 是否清除可拖动范围限制
     */
    private void setSeekValue(float value, boolean resetLimits)
    {
        if(seekBar != null)
        {
            // The value is set before limits are cleared and the bar is refreshed, so one refresh
            // draws both.
            seekBar.setSelectedValue(value);
            if(resetLimits)
            {
                seekBar.clearTouchLimits();
            }
            seekBar.refresh();
        }
    }

    // ================== 提示弹窗 ==================

    /**
     * 显示放弃编辑确认弹窗
     */
    private void showAbandonConfirm()
    {
        // The dialog is built once and reused on later back presses. Its listener is attached only
        // at creation.
        if(confirmDialog == null)
        {
            confirmDialog = AlbumTipDialog.obtain(getContext(), 1);
            confirmDialog.setTipText(getContext().getString(R.string.make_sure_abandon_edit_pic));
            confirmDialog.setListener(new AlbumTipDialog.TipDialogListener()
            {
                @Override
                public void onConfirm(AlbumTipDialog dialog)
                {
                    // Confirming leaves through the exit animation without saving. Cancelling
                    // keeps the page open.
                    animatePanels(false);
                }

                @Override
                public void onCancel(AlbumTipDialog dialog)
                {
                }
            });
        }
        confirmDialog.show();
    }

    // ================== UI 设置 ==================

    /**
     * 设置对比按钮可见性
     */
    private void setCompareVisible(boolean visible)
    {
        if(compareButton != null)
        {
            // GONE rather than INVISIBLE, so the hidden button takes no space in the bottom bar.
            compareButton.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    /**
     * 播放进入/退出动画
     *
     * @param enter true=进入动画，false=退出动画
     */
    private void animatePanels(boolean enter)
    {
        // Both bars slide 174 scaled units from off the screen edge and fade from 0 to 1 over 100
        // ms.
        if(enter)
        {
            // 顶部栏从上方滑入
            AnimUtils.animateAlphaTranslate(topBar, 100, 0,
                    1, -DimensionScaler.fitWidth1920(174), 0, null);

            // 底部栏从下方滑入
            AnimUtils.animateAlphaTranslate(bottomBar, 100, 0,
                    1, DimensionScaler.fitWidth1920(174), 0, new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationEnd(Animator animation)
                {
                    // With empty input there is no zoom animation to wait for, so the load is
                    // requested when the bottom bar lands.
                    if(emptyInput && firstLoad)
                    {
                        setWaiting(true);          // 显示等待动画
                        requestImageLoad(picturePath);   // 请求图片处理
                    }
                }
            });

            // 主视图动画
            if(!emptyInput && firstLoad)
            {
                // The zoom starts the picture at the previous page's rectangle and grows it into
                // this page's fitted size.
                if(heightenView != null)
                {
                    // 计算动画参数
                    int availHeight = DisplayUtils.screenHeight - getCurrentNorthHeight() - topBarHeight - bottomBarHeight - getCurrentVirtualKeyHeight();
                    Point bitmapSize = heightenView.calcFitSize(DisplayUtils.screenWidth, availHeight);
                    int newWidth = bitmapSize.x;
                    int newHeight = bitmapSize.y;
                    // For example, a picture shown at 540×720 with a fitted size of 1080×1440
                    // gives a start scale of 0.5 on each axis.
                    float scaleX = imgShowWidth / newWidth;
                    float scaleY = imgShowHeight / newHeight;
                    // The start offset is the previous top minus the fit's centring gap at the
                    // start scale, plus the shift from scaling about the view centre. For example,
                    // avail 1600, fitted height 1440, scale 0.5 and previous top 200 give 200 − 80
                    // × 0.5 + (800 − 1600) / 2 = −240.
                    float top = imgShowTop - (availHeight - newHeight) / 2.0f * scaleY;
                    top += (availHeight * scaleY - availHeight) / 2.0f;

                    AnimationSet set = new AnimationSet(true);
                    // Scales from the previous display size up to full size, pivoting on the
                    // view's centre.
                    ScaleAnimation scaleAnim = new ScaleAnimation(scaleX, 1, scaleY, 1, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                    // Fill-after keeps the final transform after the 300 ms set ends, instead of
                    // snapping back.
                    set.setFillAfter(true);
                    set.addAnimation(scaleAnim);
                    // Moves vertically from the computed offset to 0 while the scale runs.
                    TranslateAnimation translateAnim = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, top, TranslateAnimation.ABSOLUTE, 0);
                    set.addAnimation(translateAnim);
                    set.setDuration(300);
                    // The end listener sits on the translate child. setDuration on the set gives
                    // it the same 300 ms, so it fires when the zoom completes.
                    translateAnim.setAnimationListener(new Animation.AnimationListener()
                    {
                        @Override
                        public void onAnimationStart(Animation animation)
                        {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation)
                        {
                            // Checked again at the end, because a worker reply may already have
                            // cleared firstLoad during the animation.
                            if(!emptyInput && firstLoad)
                            {
                                setWaiting(true);// 显示等待动画
                                if(heightenView != null)
                                {
                                    heightenView.setHandlesHidden(false);
                                    heightenView.redraw();
                                }
                                // The load is requested only after the zoom, so the worker's
                                // bitmap never replaces the picture mid-animation.
                                requestImageLoad(picturePath);// 请求图片处理
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation)
                        {
                        }
                    });
                    heightenView.startAnimation(set);
                }
            }
        }
        else
        {
            // 主视图退出动画
            if(!edited && !emptyInput)
            {
                // The zoom back runs only when nothing changed. It shows the original bitmap so
                // the shrinking picture matches what the previous page displays.
                if(heightenView != null && heightenView.isUnchanged())
                {
                    heightenView.setShowOldBitmap(true);
                    heightenView.redraw();

                    // 计算动画参数
                    int availHeight = DisplayUtils.screenHeight - getCurrentNorthHeight() - topBarHeight - bottomBarHeight - getCurrentVirtualKeyHeight();
                    Point bitmapSize = heightenView.calcFitSize(DisplayUtils.screenWidth, availHeight);
                    int newWidth = bitmapSize.x;
                    int newHeight = bitmapSize.y;
                    float showTop;
                    float scaleX;
                    float scaleY;
                    // Without reversal, the passed display rectangle is the zoom target.
                    if(!reversed)
                    {
                        showTop = imgShowTop;
                        scaleX = imgShowWidth / newWidth;
                        scaleY = imgShowHeight / newHeight;
                    }
                    else
                    {
                        // 按原页面的可用区域重新计算图片显示位置
                        int originAvailHeight = DisplayUtils.screenHeight - getCurrentNorthHeight() - topHeight - bottomHeight - getCurrentVirtualKeyHeight();
                        float widthScale = DisplayUtils.screenWidth * 1f / imgWidth;
                        float originHeight = originAvailHeight;
                        float minScale = Math.min(widthScale, 1f * originHeight / imgHeight);
                        float showWidth = imgWidth * minScale;
                        float showHeight = imgHeight * minScale;
                        scaleX = showWidth / newWidth;
                        showTop = (originHeight - showHeight) / 2.0f;
                        scaleY = showHeight / newHeight;
                    }

                    AnimationSet set = new AnimationSet(true);
                    // The reverse of the enter zoom: full size down to the target rectangle's
                    // scale.
                    ScaleAnimation scaleAnim = new ScaleAnimation(1, scaleX, 1, scaleY, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                    set.setFillAfter(true);
                    set.addAnimation(scaleAnim);
                    float offset = (availHeight - newHeight) / 2.0f;
                    float top;
                    if(!reversed)
                    {
                        float avail = availHeight;
                        // Same formula as the enter offset, but used as the end value. The
                        // reversed branch substitutes the recomputed top.
                        top = (avail * scaleY - avail) / 2.0f + (imgShowTop - offset * scaleY);
                    }
                    else
                    {
                        float avail = availHeight;
                        top = (avail * scaleY - avail) / 2.0f + (showTop - offset * scaleY);
                    }
                    // The translation ends at top rather than starting there, which is the
                    // opposite of the enter animation.
                    TranslateAnimation translateAnim = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, top);
                    set.addAnimation(translateAnim);
                    // 200 ms is shorter than the bars' 230 ms, so the zoom ends before the site is
                    // called from the bottom bar's end.
                    set.setDuration(200);
                    heightenView.startAnimation(set);
                }
            }

            // 顶部栏向上滑出
            AnimUtils.animateAlphaTranslate(topBar, 230, 1, 0,
                    0, -DimensionScaler.fitWidth1920(174), null);

            // 底部栏向下滑出
            AnimUtils.animateAlphaTranslate(bottomBar, 230, 1, 0,
                    0, DimensionScaler.fitWidth1920(174), new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationEnd(Animator animation)
                {
                    // The site gets the result only when the bottom bar has slid out, after all
                    // exit animations.
                    if(site != null)
                    {
                        HashMap<String, Object> result = new HashMap<>();
                        if(edited)
                        {
                            if(outputBitmap != null && !outputBitmap.isRecycled())
                            {
                                // An edit is reported only when the bitmap is still valid and its
                                // JPEG file exists. Any other case reports false.
                                if(FileUtil.isExistingFile(outputPath))
                                {
                                    result.put("key_is_edited", true);
                                    result.put("key_edit_bmp", outputBitmap);
                                    result.put("key_edit_path", outputPath);
                                }
                                else
                                {
                                    result.put("key_is_edited", false);
                                }
                            }
                            else
                            {
                                result.put("key_is_edited", false);
                            }
                        }
                        else
                        {
                            result.put("key_is_edited", false);
                        }
                        // The map's three keys carry the flag, the bitmap and the saved path to
                        // the next page.
                        site.startPage(getContext(), result);
                    }
                }
            });
        }
    }

    // ================== 等待/下一页 ==================

    /**
     * 显示/隐藏等待动画
     */
    private void setWaiting(boolean show)
    {
        // Created on first use and reused, with this page passed to its constructor.
        if(waitDialog == null) waitDialog = new WaitDialog(getContext(), this);
        if(show)
        {
            // The flag is set together with the dialog, so onInterceptTouchEvent blocks touches
            // for exactly as long as the dialog is shown.
            touchBlocked = true;
            waitDialog.show();
        }
        else
        {
            touchBlocked = false;
            waitDialog.dismiss();
        }
    }

    /**
     * 跳转到下一页
     */
    private void navigateNext()
    {
        HashMap<String, Object> data = new HashMap<>();
        site.openFaceShape(getContext(), data);
    }

    // ================== 布局 ==================

    @Override
    public void onScreenLayout(Context context, float hw, boolean needsAdjust, int topInset, int bottomInset)
    {
        // 设置背景
        this.setBackgroundColor(ThemeColors.getWhiteColor());
        // Only the top inset becomes padding. The bottom inset is taken out of the main view's
        // height instead.
        this.setPadding(0, topInset, 0, 0);

        // 顶部栏
        topBar = new FrameLayout(context);
        // topBarHeight comes from setupViews, so this bar has zero height if setupViews has not
        // run.
        FrameLayout.LayoutParams topLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, topBarHeight);
        this.addView(topBar, topLp);

        backButton = new ImageView(context);
        ThemeColors.applyShadowColor(getContext(), backButton);
        backButton.setImageResource(R.drawable.ic_back);
        // Touch listeners, not click listeners, so clickListener receives press and release as
        // well as the click.
        backButton.setOnTouchListener(clickListener);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(DimensionScaler.fitHeight1080(132), DimensionScaler.fitHeight1080(132));
        lp.gravity = Gravity.CENTER_VERTICAL;
        topBar.addView(backButton, lp);
        addBarWord(topBar, backButton, R.string.album2_back, false);

        titleLayout = new LinearLayout(context);
        titleLayout.setOrientation(LinearLayout.HORIZONTAL);
        titleLayout.setOnTouchListener(clickListener);
        lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        topBar.addView(titleLayout, lp);

        // 标题
        ImageView lightIcon = new ImageView(context);
        ThemeColors.applyShadowColor(getContext(), lightIcon);
        lightIcon.setImageResource(R.drawable.ic_light);
        LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(DimensionScaler.fitHeight1080(46), DimensionScaler.fitHeight1080(46));
        titleLp.gravity = Gravity.CENTER_VERTICAL;
        titleLayout.addView(lightIcon, titleLp);

        TextView titleText = new TextView(context);
        // The title string depends on whether the stored user mode is female.
        titleText.setText(context.getString(SettingStorage.getAppUserMode() == AppUserMode.female ? R.string.edit_heighten : R.string.edit_heighten_male));
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        titleText.setTextColor(ThemeColors.getBlackColor());
        titleText.setGravity(Gravity.CENTER);
        titleLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        titleLp.leftMargin = DimensionScaler.fitHeight1080(12);
        titleLayout.addView(titleText, titleLp);

        ImageView arrowIcon = new ImageView(context);
        ThemeColors.applyShadowColor(getContext(), arrowIcon);
        arrowIcon.setImageResource(R.drawable.ic_arrow);
        titleLp = new LinearLayout.LayoutParams(DimensionScaler.fitHeight1080(46), DimensionScaler.fitHeight1080(46));
        titleLp.leftMargin = DimensionScaler.fitHeight1080(12);
        titleLp.gravity = Gravity.CENTER_VERTICAL;
        titleLayout.addView(arrowIcon, titleLp);

        // 完成按钮
        finishButton = new ImageView(context);
        ThemeColors.applyShadowColor(getContext(), finishButton);
        finishButton.setImageResource(R.drawable.ic_finish);
        finishButton.setOnTouchListener(clickListener);
        lp = new FrameLayout.LayoutParams(DimensionScaler.fitHeight1080(132), DimensionScaler.fitHeight1080(132));
        lp.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        lp.rightMargin = DimensionScaler.fitHeight1080(28);
        topBar.addView(finishButton, lp);
        addBarWord(topBar, finishButton, R.string.finish, true);

        // 调整视图
        int mainHeight = DisplayUtils.screenHeight - topInset - topBarHeight - bottomBarHeight - bottomInset;
        heightenView = new HeightenViewV2(context);
        heightenView.setListener(viewListener);
        // Height is the screen minus both insets and both bars. The top margin places the view
        // just under the top bar, and the bottom bar fills the space below.
        lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, mainHeight);
        lp.topMargin = topBarHeight;
        this.addView(heightenView, lp);

        // 底部栏
        bottomBar = new FrameLayout(context);
        lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, bottomBarHeight);
        lp.gravity = Gravity.BOTTOM;
        this.addView(bottomBar, lp);

        // 对比按钮
        compareButton = new ImageView(context);
        compareButton.setOnTouchListener(clickListener);
        // Hidden until the slider or reset reports a change.
        compareButton.setVisibility(GONE);
        compareButton.setImageResource(R.drawable.beauty_compare);
        lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = DimensionScaler.fitHeight1080(40);
        lp.topMargin = DimensionScaler.fitWidth1920(30);
        bottomBar.addView(compareButton, lp);

        // 提示文本
        hintText = new TextView(context);
        hintText.setVisibility(GONE);
        hintText.setBackgroundColor(Color.WHITE);
        // Black with alpha 0xb2 makes the hint grey on its white background.
        hintText.setTextColor(ColorUtils.setAlphaComponent(Color.BLACK, 0xb2));
        hintText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = DimensionScaler.fitWidth1920(56);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        bottomBar.addView(hintText, lp);

        // 重置按钮
        resetButton = new OnOffImageView(context, 255, 76);
        ThemeColors.applyShadowColor(getContext(), resetButton);
        resetButton.setOnTouchListener(clickListener);
        resetButton.setOnOffState(false);
        resetButton.setImageResource(R.drawable.ic_reset);
        lp = new FrameLayout.LayoutParams(DimensionScaler.fitHeight1080(84), DimensionScaler.fitHeight1080(84));
        lp.gravity = Gravity.END;
        lp.rightMargin = DimensionScaler.fitHeight1080(40);
        lp.topMargin = DimensionScaler.fitWidth1920(30);
        bottomBar.addView(resetButton, lp);
        TextView resetWord = com.elnenor.view.IconWord.beside(resetButton, R.string.crop_reset); // black, left of its icon
        FrameLayout.LayoutParams wordLp = (FrameLayout.LayoutParams) resetWord.getLayoutParams();
        wordLp.gravity = Gravity.END;
        wordLp.leftMargin = 0;
        // The word's right margin equals the icon's margin plus its width, so with END gravity it
        // sits just left of the icon.
        wordLp.rightMargin = lp.rightMargin + lp.width;
        actsAsIcon(resetWord, resetButton);
        bottomBar.addView(resetWord);

        // 进度条
        seekBar = new HorLineSeekBar(context);
        // This is null when the factory returned another config type. onSeekBarChanged then skips
        // all height changes.
        seekBar.setConfig(seekBarConfig);
        seekBar.setValueChangeListener(seekBarListener);

        lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DimensionScaler.fitWidth1920(200));
        lp.gravity = Gravity.BOTTOM;
        lp.bottomMargin = DimensionScaler.fitWidth1920(30);
        bottomBar.addView(seekBar, lp);
        // Added after the slider so the label draws above it where the two overlap.
        addWordOn(bottomBar, compareButton, R.string.heighten_compare); // over the slider, which a small screen lays over the compare
    }

    @Override
    public void onPagePause()
    {
        super.onPagePause();

        // 释放进度条资源
        if(seekBar != null)
        {
            seekBar.releaseBitmaps();
        }
        // 释放图像处理资源
        if(imageWorker != null)
        {
            // The worker is released before its looper quits. Nothing here recreates either, so
            // requests after this point go nowhere.
            imageWorker.release();
        }
        if(handlerThread != null)
        {
            handlerThread.quit();
        }
        showToastLong(R.string.图片处理_拉长_拉长编辑页);
    }

    @Override
    public void onScreenLayoutFallback(Context context, float hw, boolean needsAdjust, int topInset, int bottomInset)
    {
        if(heightenView != null)
        {
            ViewGroup.LayoutParams lp = heightenView.getLayoutParams();
            // The view is resized with the new insets, and the reversed flag below switches the
            // exit geometry to the previous page's layout.
            lp.height = DisplayUtils.screenHeight - topInset - topBarHeight - bottomBarHeight - bottomInset;
            heightenView.setLayoutParams(lp);
        }
        // 标记取反
        reversed = !reversed;
    }

    @Override
    public void onEnter(HashMap<String, Object> params)
    {
        // 解析传入参数
        if(params != null)
        {
            // 提取图像数据
            Object objPath = params.get("key_current_show_picture_path");
            // A missing or wrongly typed value keeps the field's prior value, which is zero on a
            // fresh page.
            if(objPath != null && objPath instanceof String)
            {
                picturePath = (String) objPath;
            }

            Object objBmp = params.get("key_current_show_bitmap");
            if(objBmp != null && objBmp instanceof Bitmap)
            {
                showBitmap = (Bitmap) objBmp;
            }

            // 提取显示参数
            Object objShowW = params.get("imgShowW");
            if(objShowW != null && objShowW instanceof Float)
            {
                imgShowWidth = (Float) objShowW;
            }

            Object objShowH = params.get("imgShowH");
            if(objShowH != null && objShowH instanceof Float)
            {
                imgShowHeight = (Float) objShowH;
            }

            Object objW = params.get("imgW");
            if(objW != null && objW instanceof Integer)
            {
                imgWidth = (Integer) objW;
            }

            Object objH = params.get("imgH");
            if(objH != null && objH instanceof Integer)
            {
                imgHeight = (Integer) objH;
            }

            Object objTop = params.get("imgShowTop");
            if(objTop != null && objTop instanceof Float)
            {
                imgShowTop = (Float) objTop;
            }

            Object objTopH = params.get("topHeight");
            if(objTopH != null && objTopH instanceof Integer)
            {
                topHeight = (Integer) objTopH;
            }

            Object objBottomH = params.get("bottomHeight");
            if(objBottomH != null && objBottomH instanceof Integer)
            {
                bottomHeight = (Integer) objBottomH;
            }

            // 检查是否所有参数都为空
            if(imgShowWidth == 0 && imgShowHeight == 0 && imgShowTop == 0 && imgWidth == 0 && imgHeight == 0 && bottomHeight == 0 && topHeight == 0)
            {
                // All seven geometry values being zero marks the input as empty, which switches to
                // the path without zoom animations.
                emptyInput = true;
            }

            // 标记首次加载
            firstLoad = true;
        }

        // 设置初始位图
        if(heightenView != null)
        {
            // The incoming bitmap serves as both original and current until the worker replies.
            // The handles stay hidden until the enter zoom ends.
            heightenView.setOldBmp(showBitmap);
            heightenView.setBitmap(showBitmap);
            heightenView.setHandlesHidden(true);
            heightenView.requestLayout();
        }
        // 播放进入动画
        animatePanels(true);
    }

    @Override
    public void onBack()
    {
        // Back is ignored during the first load and while the wait dialog shows, which also covers
        // an ongoing save.
        if(!firstLoad && (waitDialog == null || !waitDialog.isShowing()))
        {
            // Unsaved changes need confirmation. An unchanged view exits directly.
            if(heightenView != null && !heightenView.isUnchanged())
            {
                showAbandonConfirm();
            }
            else
            {
                animatePanels(false);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        // Returning true diverts the touch stream away from every child, so the buttons and slider
        // are inert while waiting.
        return touchBlocked || super.onInterceptTouchEvent(ev);
    }

    // ================== 设置 ==================

    @Override
    public void setupViews()
    {
        // The bar heights are set first because onScreenLayout and both animations read them.
        topBarHeight = DimensionScaler.fitWidth1920(132);
        bottomBarHeight = DimensionScaler.fitWidth1920(348);

        // The worker comes before the listeners and the config is built last. All three must exist
        // before onScreenLayout wires them.
        initWorker();
        initListeners();

        // 进度条配置
        SeekBarConfigBase base = SeekBarConfigFactory.create(0);
        // The styles below are applied only when the factory returns a SeekBarConfig. Otherwise
        // seekBarConfig stays null.
        if(base instanceof SeekBarConfig)
        {
            SeekBarConfig.ThumbStyle thumb = new SeekBarConfig.ThumbStyle();
            thumb.alignment = 1;
            thumb.drawType = 0;
            thumb.color = ThemeColors.getMutedColor();
            thumb.shape = 2;
            thumb.width = DimensionScaler.fitHeight1080(6);
            thumb.height = DimensionScaler.fitHeight1920Ratio(18);

            SeekBarConfig.DotStyle dot = new SeekBarConfig.DotStyle();
            dot.gradientMode = 0;
            dot.color = ThemeColors.getMutedColor();
            dot.size = DimensionScaler.fitHeight1080(48);
            dot.fillMode = 0;

            SeekBarConfig.LineStyle config = new SeekBarConfig.LineStyle();
            config.colors = new int[]{0xCCAAAAAA};
            config.color = ThemeColors.getMutedColor();
            config.width = DimensionScaler.fitHeight1920Ratio(5);

            SeekBarConfig.LabelStyle text = new SeekBarConfig.LabelStyle();
            text.gap = DimensionScaler.fitHeight1920Ratio(15);
            // 10 dp is converted to pixels with the display density.
            text.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, getResources().getDisplayMetrics());
            text.color = Color.BLACK;

            SeekBarConfig seekConfig = (SeekBarConfig) base;
            seekConfig.thumb = thumb;
            seekConfig.dot = dot;
            seekConfig.track = config;
            seekConfig.label = text;

            // The symmetric -6 to 6 range makes onSeekBarChanged's ratio span -1 to 1. The start
            // value of 0 means no stretch.
            seekConfig.minValue = -6f;
            seekConfig.maxValue = 6f;
            seekConfig.value = 0.0f;
            seekConfig.roundValues = 1;
            seekConfig.padding = DimensionScaler.fitHeight1080(90);
            seekConfig.verticalOffset = DimensionScaler.fitHeight1920Ratio(14);
            seekConfig.showTrack = true;
            seekConfig.showValue = true;
            // With the value label shown, positive values carry a plus sign, so stretching reads
            // as +n.
            seekConfig.showPlusSign = true;
            seekBarConfig = seekConfig;
        }
    }
}
