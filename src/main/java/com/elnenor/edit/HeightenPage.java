/*
 * Runs a photo-stretching edit page. onEnter reads the picture path, position and display bitmap,
 * then initData starts a background HandlerThread that loads a preview bitmap and posts it to a
 * main-thread handler, which sets it on the HeightenView and unlocks the controls. Dragging the
 * RateView slider feeds adjustHeighten; one touch listener dispatches the head and bottom buttons
 * by view id. Two flags are shared across the class: changed decides whether back asks for
 * confirmation and what result is reported, and exiting blocks input. Every exit runs through
 * animatePages(false), whose end callback reports to the HeightenPageSite.
 */
package com.elnenor.edit;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.imagecore.ImageUtils;
import cn.garmevio.tianutils.ShareData;

import com.elnenor.album.ui.ManDialog;
import com.elnenor.camera.widget.RateView;
import com.elnenor.camera21.R;
import com.elnenor.edit.site.HeightenPageSite;
import com.elnenor.edit.widget.heighten.HeightenView;
import com.elnenor.statistics.MyBeautyStat;
import com.elnenor.utils.AnimaUtils;
import com.elnenor.utils.PathUtils;
import com.elnenor.utils.SkinColorUtils;
import com.elnenor.utils.TouchActionListener;
import com.elnenor.utils.ScreenUtils;
import com.elnenor.utils.FileUtils;
import com.baidu.mobstat.StatService;

import java.io.File;
import java.util.HashMap;

public class HeightenPage extends IPage {
    /**
     * Passed under "key_fasesShape" when the title is tapped and the site is asked to show the
     * introduction.
     */
    public static final String KEY_HEIGHTEN = "增高";
    private RelativeLayout pageRoot;

    private RelativeLayout headLayout;
    private ImageView backButton;
    private ImageView finishButton;
    private LinearLayout titleLayout;

    private RelativeLayout bodyLayout;
    private HeightenView heightenView;
    private RelativeLayout.LayoutParams bodyParams;

    private RelativeLayout bottomLayout;
    private ImageView compareButton;
    private ImageView resetButton;
    private LinearLayout rateLayout;
    private RateView rateView;
    private TextView tipText;

    private String picturePath;//传进来的原图路径
    private String editPath;//编辑完成后的路径
    private int picturePosition;
    private HashMap<String, Object> params;
    private Context context;
    protected HeightenPageSite mSite;

    private Bitmap originalBitmap;//传进来的显示图片
    /**
     * Incremented each time a slider drag ends, whether the end is reported as why 1 or why 3.
     */
    public int opNumber;//记录当前的操作次数

    private Handler loadHandler;//加载图片用的handler
    private Bitmap loadedBitmap;//当前加载好的图片
    private BitmapUpdateHandler uiHandler;//将加载的图片更新到界面上的handler

    private Bitmap editBitmap;//编辑完成后的图片

    private HandlerThread handlerThread;//单独的线程用来加载图片


    /**
     * Recomputed from heightenView.checkIsChange in updateButtons. The exit animation's end
     * callback reads it to choose between reporting the edited bitmap and calling exitEditor.
     */
    private boolean changed = false;//记录当前的编辑状态如果没有发生改变,退出的时候直接退出.
    /**
     * Once true, onInterceptTouchEvent swallows every touch and the back key no longer calls
     * onBack. Only cancelling the discard dialog sets it back to false.
     */
    private boolean exiting = false;//记录当前是否正在退出编辑界面
    private ManDialog dialog;

    /**
     * Casts the site to HeightenPageSite, so any other BaseSite type throws ClassCastException
     * here.
     */
    public HeightenPage(Context context, BaseSite site) {
        super(context, site);
        StatService.onPageStart(context, getResources().getResourceEntryName(R.integer.增高编辑页));
        MyBeautyStat.onPageStartByRes(R.string.图片处理_拉长_拉长编辑页);
        this.context = context;
        mSite = (HeightenPageSite) site;
    }

    @Override
    public void onEnter(HashMap<String, Object> params) {
        // With null params, initData still runs and picturePath stays null for the background
        // load.
        if (params != null) {
            Object mPath = params.get("key_current_show_picture_path");
            if (mPath != null && mPath instanceof String) {
                picturePath = (String) mPath;
            }
            Object path = params.get("key_current_show_picture_path");
            if (path != null && path instanceof String) {
                picturePath = (String) path;
            }
            Object position = params.get("key_current_show_image_position");
            if (position != null && position instanceof Integer) {
                picturePosition = (int) position;
            }
            if (params.get("key_current_show_bitmap") != null) {
                // Shown at once by initBody, until the background load replaces it.
                originalBitmap = (Bitmap) params.get("key_current_show_bitmap");
            }
            // Clears the caller's map after reading it.
            params.clear();
        }
        initData();
    }


    @Override
    public void onBack() {
        // Set before the dialog or the exit animation so touches are blocked in both cases.
        exiting = true;
        if (changed) {
            showDiscardDialog();
        } else {
            animatePages(false);
        }
    }

    private void showDiscardDialog() {
        // The dialog is built once and reused. Confirm clears changed, so the exit plays the
        // view's close animation and reports an unedited result; cancel clears exiting to
        // re-enable touches.
        if (dialog == null) {
            dialog = ManDialog.getInstance(getContext(), 1);
            dialog.setTitleTip("确定放弃当前编辑照片？");
            dialog.setDialogItemClickListener(new ManDialog.OnDialogItemClick() {
                @Override
                public void onConfirm(ManDialog dialog) {
                    changed = false;
                    animatePages(false);
                }

                @Override
                public void onCancel(ManDialog dialog) {
                    exiting = false;
                }
            });
        }
        dialog.show();
    }

    @Override
    public void onPageClose() {
        super.onPageClose();
        StatService.onPageEnd(context, getResources().getResourceEntryName(R.integer.增高编辑页));
        // Quitting the looper drops a load that has not yet run; the thread reference is nulled so
        // a second close does nothing.
        if (handlerThread != null) {
            handlerThread.quit();
            handlerThread = null;
        }
    }

    private void exitEditor() {
        MyBeautyStat.onClickByRes(R.string.照片拉长_拉长编辑页_退出照片拉长);
        // Sets the exiting flag and reports key_is_edited false to the site through the shared
        // params map.
        exiting = true;
        // params is created in initData, so onEnter must have run before any exit or introduce
        // call.
        params.clear();
        params.put("key_is_edited", false);
        mSite.onBack(context, params);
    }

    ///////////////////////触摸事件//////////////////////////////////////////////////////////////////////////
    public int mCurrentTouchViewId = 0;
    private OnTouchListener touchListener = new TouchActionListener() {
        @Override
        public void onActionDown(View v, MotionEvent event) {
            // Only the first press claims the tracker. The slider is locked while a button is
            // held, and the compare button shows the original bitmap until release.
            if (mCurrentTouchViewId == 0) {
                mCurrentTouchViewId = v.getId();
                if (mCurrentTouchViewId == R.id.iv_show_origi) {
                    heightenView.showOrgiBmp(true);
                }
                if (rateView != null) {
                    rateView.setUILock(true);
                }

            }
        }

        @Override
        public void onActionMove(View v, MotionEvent event) {

        }

        @Override
        public void onActionUp(View v, MotionEvent event) {
            // A release acts only on the view that was pressed, and clears the tracker whatever
            // the id.
            if (v.getId() == mCurrentTouchViewId) {
                switch (v.getId()) {
                    case R.id.iv_show_origi:
                        StatService.onEvent(context, String.valueOf(getResources().getInteger(R.integer.增高编辑_对比)), getResources().getResourceEntryName(R.integer.增高编辑_对比));
                        heightenView.showOrgiBmp(false);
                        break;
                    case R.id.iv_reset:
                        StatService.onEvent(context, String.valueOf(getResources().getInteger(R.integer.增高编辑_撤销)), getResources().getResourceEntryName(R.integer.增高编辑_撤销));
                        MyBeautyStat.onClickByRes(R.string.照片拉长_拉长编辑页_撤销效果);
                        resetEdit();
                        break;
                    case R.id.iv_back:
                        StatService.onEvent(context, String.valueOf(getResources().getInteger(R.integer.增高编辑_返回)), getResources().getResourceEntryName(R.integer.增高编辑_返回));
                        // Clearing changed makes the back arrow discard edits with no confirmation
                        // and report an unedited result.
                        exiting = true;
                        changed = false;
                        animatePages(false);
                        break;
                    case R.id.iv_finish:
                        MyBeautyStat.onClickByRes(R.string.照片拉长_拉长编辑页_保存拉长效果);
                        saveEdit();
                        break;
                    case R.id.ll_heighten_title:
                        showIntroduce();
                        break;
                }
                mCurrentTouchViewId = 0;
                if (rateView != null) {
                    rateView.setUILock(false);
                }
            }

        }

        @Override
        public void onActionClick(View v, MotionEvent event) {

        }

        @Override
        public void onActionOnCancel(View v, MotionEvent event) {
            // A cancelled press undoes the compare preview and unlocks the slider, as a normal
            // release would.
            if (mCurrentTouchViewId == R.id.iv_show_origi) {
                heightenView.showOrgiBmp(false);
            }
            if (rateView != null) {
                rateView.setUILock(false);
            }
            mCurrentTouchViewId = 0;
        }
    };


    /**
     * Shows the compare button and enables reset only when the view reports a change. Reset is
     * disabled by removing its touch listener and dimming it to 0.3 alpha.
     */
    private void updateButtons() {
        changed = heightenView.checkIsChange();
        if (changed) {
            compareButton.setVisibility(VISIBLE);
            resetButton.setOnTouchListener(touchListener);
            resetButton.setAlpha(1.0f);
        } else {
            compareButton.setVisibility(GONE);
            resetButton.setOnTouchListener(null);
            resetButton.setAlpha(0.3f);
        }
    }

    //////////back//////////////////////////////////////////////////////////////////

    //防止在保存动画之前触摸界面
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (exiting) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onPageKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onPageKeyDown(keyCode, event);
        }
        if (!exiting) {
            onBack();
        }
        return true;

    }


    private void showIntroduce() {
        // Reuses the shared params map, so onEnter must have run first.
        params.clear();
        params.put("key_fasesShape", KEY_HEIGHTEN);
        mSite.showIntroduce(context, params);
    }

    HeightenView.HeightenChangeListener heightenChangeListener = new HeightenView.HeightenChangeListener() {
        // On every change reported by the view, the slider snaps back to rateCurrentIndex. Nothing
        // in this class assigns that field after its declaration, so the index is 6.
        @Override
        public void onListener(int heightenRate) {
            rateView.restRateView(rateCurrentIndex);
        }
    };

    private void resetEdit() {
        // Resets the view and the slider, hides compare, disables reset and clears changed, with
        // the same button states updateButtons sets for an unchanged image.
        heightenView.reSetAll();
        rateView.restRateView(rateCurrentIndex);//重置这个bar的位置
        compareButton.setVisibility(GONE);
        resetButton.setClickable(false);
        resetButton.setAlpha(0.3f);
        resetButton.setOnTouchListener(null);
        changed = false;

    }

    private void initData() {
        params = new HashMap<>();
        // Built with the no-argument Handler constructor, so it runs on the calling main thread.
        // Its message can only be handled after initData returns, by which point initView has
        // created heightenView and rateView.
        uiHandler = new BitmapUpdateHandler();
        // A new loader thread starts on every onEnter call; onPageClose quits only the latest one.
        handlerThread = new HandlerThread("beauty_thread");
        handlerThread.start();
        loadHandler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Runs on the loader thread and writes loadedBitmap, which the main-thread handler
                // reads after receiving message 3.
                if (msg.what == 3) {//当前是预览图片
                    loadedBitmap = SkinColorUtils.getShowBitmap(context, picturePath, false, -1);
                    uiHandler.sendEmptyMessage(3);

                }
            }
        };
        loadHandler.sendEmptyMessage(3);

        initView();
        //播放进入动画
        animatePages(true);
    }

    private void initView() {
        View view = LayoutInflater.from(context).inflate(R.layout.page_heighten, null);
        pageRoot = (RelativeLayout) view.findViewById(R.id.rl_heighten_page);
        // On notched screens the page is padded down by the status bar height.
        if (ShareData.m_HasNotch) {
            pageRoot.setPadding(0, ShareData.GetStatusBarHeight2((Activity) getContext()), 0, 0);
        }
        addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        initHead();
        initBody();
        initBottom();

    }

    /*************头***********************************************************************/
    private void initHead() {
        headLayout = (RelativeLayout) pageRoot.findViewById(R.id.rl_head);
        backButton = (ImageView) headLayout.findViewById(R.id.iv_back);
        backButton.setOnTouchListener(touchListener);

        finishButton = (ImageView) headLayout.findViewById(R.id.iv_finish);
        finishButton.setOnTouchListener(touchListener);
        titleLayout = headLayout.findViewById(R.id.ll_heighten_title);
        titleLayout.setOnTouchListener(touchListener);
    }

    //画布区域
    private void initBody() {
        bodyLayout = (RelativeLayout) pageRoot.findViewById(R.id.rl_body);
        // Body height is ScreenUtils.HeightPxxToPercent2(1440) less the gap between the real and
        // usable screen heights, and less the status bar on notched screens. For example, if the
        // util returns 2000 and the heights are 2340 and 2210, the body gets 1870.
        int finalHeight = ScreenUtils.HeightPxxToPercent2(1440) - (ShareData.m_screenRealHeight - ShareData.m_screenHeight);
        if (ShareData.m_HasNotch) {
            finalHeight -= ShareData.m_realStatusBarHeight;
        }
        bodyLayout.getLayoutParams().height = finalHeight;
        bodyParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        heightenView = new HeightenView(context, ShareData.getScreenW(), finalHeight);
        // Stays locked until BitmapUpdateHandler delivers the loaded preview.
        heightenView.setUILock(true);
        heightenView.setBmp(originalBitmap);
        heightenView.setOnChangeLitener(heightenChangeListener);
        bodyLayout.addView(heightenView, bodyParams);
    }

    private void initBottom() {
        bottomLayout = (RelativeLayout) pageRoot.findViewById(R.id.rl_bottom);
        compareButton = (ImageView) bottomLayout.findViewById(R.id.iv_show_origi);
        compareButton.setOnTouchListener(touchListener);
        tipText = bottomLayout.findViewById(R.id.tv_tip);
        resetButton = (ImageView) bottomLayout.findViewById(R.id.iv_reset);
        // Needs heightenView, so initBody must run first; with no edit yet, compare starts hidden
        // and reset starts dimmed.
        updateButtons();
        initRate();
    }

    /**
     * The slider is built with 13 positions, minimum index 6 and starting index 6.
     */
    private int rateCount = 13;
    private int rateMinIndex = 6;
    private int rateCurrentIndex = 6;

    RateView.OnRateChangeListener rateChangeListener = new RateView.OnRateChangeListener() {
        @Override
        public void onChange(RateView view, float percent, int why) {
            if (why == 0) {//开始
                // getId() is the page's id, View.NO_ID (-1) unless one is set, which is non-zero
                // either way, so onActionDown refuses new button presses during the drag.
                mCurrentTouchViewId = getId();//这一句最好放在前面
                heightenView.setUILock(true);
                heightenView.invalidate();
                applyRate(percent);
            } else if (why == 2)//改变中
            {
                applyRate(percent);
            } else if (why == 1 || why == 3) {//结束
                // why 1 and why 3 both end a drag. They unlock the view and refresh changed and
                // the button states.
                opNumber++;
                mCurrentTouchViewId = 0;
                heightenView.setUILock(false);
                heightenView.invalidate();
                updateButtons();
            }
        }
    };

    private void initRate() {
        rateLayout = (LinearLayout) bottomLayout.findViewById(R.id.ll_rate_adjust);
        rateView = new RateView(context, ShareData.m_screenRealWidth, ScreenUtils.HeightPxxToPercent(185), ScreenUtils.WidthPxxToPercent(56), ScreenUtils.WidthPxxToPercent(56), rateCount, rateMinIndex, rateCurrentIndex, ScreenUtils.WidthPxxToPercent(54));
        rateLayout.addView(rateView);
        // Locked until the preview has loaded.
        rateView.setUILock(true);
        rateView.setIsMoveCallback(true);
        rateView.setMode(1);
        rateView.setOnLineListener(rateChangeListener);
    }

    private void applyRate(float percent) {
        // Result 0 means inside the range, 1 means the minimum was hit and 2 the maximum. The side
        // that was hit gets the boundary from checkBoundary, the other side gets the fixed -110,
        // and 1 or 2 also fades a tip.
        int result = heightenView.adjustHeighten(percent);
        //显示tip;
        if (result == 0) {
            rateView.setMinX(-110);
            rateView.setMaxX(-110);
            rateView.invalidate();
            tipText.setText("");

        } else if (result == 1) {
            float minX = heightenView.checkBoundary();
            rateView.setMinX(minX);
            rateView.setMaxX(-110);
            rateView.invalidate();
            tipText.setText("已到最小值");
            fadeTip(1.0f, 0.0f);

        } else if (result == 2) {
            float maxX = heightenView.checkBoundary();
            rateView.setMinX(-110);
            rateView.setMaxX(maxX);
            rateView.invalidate();
            tipText.setText("已到最大值");
            fadeTip(1.0f, 0.0f);
        }
    }

    private void fadeTip(float from, float to) {
        // Fades the tip text from the given alpha over 300 ms, after a 500 ms delay, through
        // AnimaUtils.alphaANIM.
        AnimaUtils.alphaANIM(tipText, 300, 500, from, to, true, null);
    }

    //播放动画;
    private void animatePages(boolean isEnter) {
        // On enter, the head slides in from above and the bottom from below over 100 ms, and the
        // view plays its opening animation.
        if (isEnter) {
            AnimaUtils.pageANM(headLayout, 100, 0, 1, -ScreenUtils.HeightPxxToPercent(174), 0, null);
            AnimaUtils.pageANM(bottomLayout, 100, 0, 1, ScreenUtils.HeightPxxToPercent(174), 0, null);
            heightenView.openANM(isEnter);
        } else {
            // On exit, the view's closing animation plays only for an unedited image, and the bars
            // slide out over 150 ms.
            if (!changed) {
                heightenView.openANM(isEnter);
            }
            AnimaUtils.pageANM(headLayout, 150, 1, 0, 0, -ScreenUtils.HeightPxxToPercent(174), null);
            AnimaUtils.pageANM(bottomLayout, 150, 1, 0, 0, ScreenUtils.HeightPxxToPercent(174), new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // changed is read when the bottom bar's animation ends. An edit returns the
                    // bitmap and path from saveEdit; otherwise exitEditor reports no edit.
                    if (changed) {
                        params.clear();
                        params.put("key_is_edited", true);
                        params.put("key_edit_bmp", editBitmap);
                        params.put("key_edit_path", editPath);
                        mSite.onBack(context, params);
                    } else {
                        exitEditor();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
    }

    @SuppressLint("HandlerLeak")
    private class BitmapUpdateHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 3) {//加载预览图
                if (heightenView != null && loadedBitmap != null) {
                    heightenView.setBmp(loadedBitmap);
                    heightenView.setUILock(false);
                    if (rateView != null) {
                        rateView.setUILock(false);
                    }
                }
            }
        }

    }

    private void saveEdit() {
        StatService.onEvent(context, String.valueOf(getResources().getInteger(R.integer.增高编辑_确认)), getResources().getResourceEntryName(R.integer.增高编辑_确认));
        // When FileUtils.checkSDFreeMemory fails, the method returns before setting exiting, so
        // the page stays usable.
        boolean enough = FileUtils.checkSDFreeMemory(context, 20, true);
        if (!enough) {
            return;
        }
        exiting = true;
        // Refreshes changed so an untouched image exits without writing a file.
        updateButtons();
        if (changed) {//保存结果图片,再通过退出动画返回
            editBitmap = heightenView.getOutBmp();
            // The name is the current milliseconds, then "_edit_", then the 1-based position;
            // picturePosition 2 gives a name ending in _edit_3.jpg.
            editPath = PathUtils.getEditFolderPath() + File.separator + System.currentTimeMillis() + "_edit_" + (picturePosition + 1) + ".jpg";
            // The JPEG is written at quality 100 on the main thread before the exit animation
            // starts, so editPath exists when the site receives it.
            ImageUtils.WriteJpg(editBitmap, 100, editPath);
            //播放完成动画,退出.
            animatePages(false);
        } else {
            animatePages(false);
        }

    }

}
