/*
 * Runs a floating audio player overlay: a draggable FrameLayout holding the inflated player
 * controls, above a red bottom bar that slides up during a drag and serves as a close zone.
 * Position, width state, play and like flags and avatar angle live in a FloatStateInfo that
 * bindState swaps in. Touches move and snap the container and report through DragViewListener,
 * while icon clicks go out through ClickActionListener. One Handler drives automatic shrinking and
 * expanding, and every reschedule first clears all pending callbacks, so at most one timed task is
 * queued. A ContentObserver tracks a brand-specific navigation bar setting and is released by
 * unregisterNavBarObserver.
 */
package com.elnenor.socialitylib.floatview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.res.DrawableIds;
import app.res.IdRes2;
import app.res.ResourceIds;
import app.dialog.ViewUtils;

import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.socialitylib.configure.PermissionChecker2;
import com.elnenor.socialitylib.ui.widget.RoundedImageView;
import com.bumptech.glide.Glide;

import java.text.DecimalFormat;
import java.text.Format;

public class FloatAudioContainer extends RelativeLayout implements View.OnTouchListener, View.OnClickListener
{
    private ImageView loadingIcon;
    private RoundedImageView avatarView;//头像
    private ImageView playIcon;//播放按钮
    private ImageView likeIcon;//喜欢的图标
    private TextView currentTimeText;//当前音频时长
    private TextView totalTimeText;//音频总时长
    private ProgressBar progressBar;//播放进度
    private TextView hintText;//提示拖拽关闭的文案
    private ImageView menuIcon;//菜单图标

    /**
     * Moved only through translationX and translationY; its layout width switches between
     * packedWidth and expandedWidth.
     */
    private FrameLayout dragView;//可拖拽的容器
    private RelativeLayout bottomBar;//底部的关闭提示条
    /**
     * Kept so that a release can cancel the slide-in before the slide-back starts.
     */
    private ObjectAnimator dragBarAnimator;//底部关闭提示条隐藏显示的动画
    /**
     * Created on the first play and reused after that; until then it is null, so pausing only
     * swaps the icon.
     */
    private ValueAnimator rotationAnimator;//头像旋转的动画
    private ObjectAnimator moveXAnimator;//x轴上位置移动的动画
    private ObjectAnimator moveYAnimator;//y轴上位置移动的动画

    /**
     * Either listener may stay null, and every call through them is guarded.
     */
    private DragViewListener dragListener;
    private ClickActionListener clickListener;

    /**
     * 底部提示栏的高度（未加上底部导航栏的高度）
     */
    private final int bottomBarHeight = ViewUtils.scaleHeight(150);
    /**
     * 当前拖拽容器的高度
     */
    private final int dragViewHeight = ViewUtils.scaleToScreenWidth(170);
    /**
     * 判断拖拽容器是否越过关闭区域的临界点阈值
     */
    private final int closeZoneTop = ViewUtils.getScreenHeight() - bottomBarHeight - dragViewHeight;
    private LayoutInflater inflater;
    /**
     * 是否正在拖拽
     */
    public boolean isDragging = false;
    /**
     * 底部关闭提示条的Y偏移范围
     */
    private int bottomBarTranslationY = bottomBarHeight + DisplayUtils.getNavigationBarHeight(getContext());
    /**
     * 是否有底部导航栏
     */
    public boolean hasNavBar = true;
    /**
     * 记录Y滑动时，底部关闭提示条的状态，
     * 每次触发滑动之后，置为true，抬起手指之后，置为false
     */
    private boolean isBottomBarHidden = false;
    /**
     * Bound to the Looper of the thread that builds the view. It carries packUpTask and
     * expandTask, and each removeCallbacksAndMessages(null) drops everything queued on it.
     */
    private Handler handler = new Handler();
    /**
     * Cleared once a move passes 10 px on either axis; if it is still set at ACTION_UP, the
     * release counts as a tap and skips snapping.
     */
    private boolean isTapGesture = true;
    /**
     * Press x in dragView's own coordinates. On an expanded container, a tap with this value at
     * most packedWidth counts as a tap on the avatar area.
     */
    private float touchLocalX = 0;

    /**
     * 自动的归位的延时时间
     */
    private int autoHideDelay = 4000;
    /**
     * 记录手指按下时的位置
     */
    private float downRawX, downRawY;
    /**
     * bindState replaces this with the caller's object, so the location, pack-up flag and rotation
     * written here change the same instance the caller holds.
     */
    private FloatStateInfo stateInfo = new FloatStateInfo();
    /**
     * 系统的导航栏状态（显示或隐藏）的监听
     */
    private ContentObserver navBarObserver = new ContentObserver(new Handler())
    {
        @Override
        public void onChange(boolean selfChange)
        {
            // Same branches as in initViews. When the setting reads shown, the bar rests
            // bottomBarHeight down with no margin. When it reads hidden, both the margin and the
            // resting offset add the navigation bar height.
            if (!isNavBarHidden())
            {
                //显示的，不需添加该Y坐标
                hasNavBar = false;
                bottomBarTranslationY = bottomBarHeight;
            }
            else
            {
                //隐藏的，需要添加导航栏的高度
                hasNavBar = true;
                bottomBarTranslationY = bottomBarHeight + DisplayUtils.getNavigationBarHeight(getContext());
            }
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomBar.getLayoutParams();
            if (hasNavBar)
            {
                params.bottomMargin = DisplayUtils.getNavigationBarHeight(getContext());
            }
            else
            {
                params.bottomMargin = 0;
            }
            bottomBar.setTranslationY(bottomBarTranslationY);
            bottomBar.setLayoutParams(params);
        }
    };
    /**
     * Width when shrunk to the side. It also sets the width of the avatar tap area and feeds the
     * left/right snap threshold.
     */
    private int packedWidth = ViewUtils.scaleToScreenWidth(170);
    /**
     * Width when expanded; dragView is created at this width.
     */
    private int expandedWidth = ViewUtils.scaleToScreenWidth(456);
    /**
     * 拖拽容器靠左归位的的阈值，移动超过该值，容器往右边归位
     */
    private float leftThreshold = ViewUtils.getScreenWidth() / 2 - packedWidth / 2;
    /**
     * 屏幕的总宽度
     */
    private float screenWidth = ViewUtils.getScreenWidth();
    /**
     * 头像旋转时，记录并应用当前的旋转角度
     */
    private ValueAnimator.AnimatorUpdateListener rotationUpdateListener = new ValueAnimator.AnimatorUpdateListener()
    {
        @Override
        public void onAnimationUpdate(ValueAnimator animation)
        {
            Object object = animation.getAnimatedValue();
            if (object != null)
            {
                // Saving each frame's angle lets updatePlayState restart the spin from it instead
                // of from zero.
                stateInfo.mAvatarRotation = (float) animation.getAnimatedValue();
                avatarView.setRotation(stateInfo.mAvatarRotation);
            }
        }
    };
    /**
     * Pads seconds to two digits, so 5 becomes 05.
     */
    private Format timeFormat = new DecimalFormat("00");
    /**
     * 延时之后，吸附并收缩容器的任务体
     */
    private Runnable packUpTask = new Runnable()
    {
        // Shrinks the width from expandedWidth to packedWidth over 300 ms. The flag change and
        // onPackUpChanged happen immediately, before the animation ends. When it ends, a
        // right-docked container (mLocationX above 0) slides to screenWidth - packedWidth so its
        // right edge stays on the screen edge; with a 1080 px screen and 170 px packed width that
        // is 910.
        @Override
        public void run()
        {
            //收缩的动画
            ValueAnimator valueAnimator = ValueAnimator.ofInt(expandedWidth, packedWidth);
            valueAnimator.setDuration(300);
            valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            valueAnimator.start();
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
            {
                @Override
                public void onAnimationUpdate(ValueAnimator animation)
                {
                    int width = (int) animation.getAnimatedValue();
                    setDragViewWidth(width);
                }
            });
            valueAnimator.addListener(new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationEnd(Animator animation)
                {
                    super.onAnimationEnd(animation);
                    //偏移到右侧，还是避免移动到一半的时候被回收了，动画无效，这样的体验好点
                    if (stateInfo.mLocationX > 0)
                    {
                        // Stored and reported before the slide begins, so the listener gets the
                        // final docked x.
                        stateInfo.mLocationX = screenWidth - packedWidth;
                        if (dragListener != null)
                        {
                            dragListener.onPositionChanged(stateInfo.mLocationX, stateInfo.mLocationY);
                        }
                        ObjectAnimator animatorX = ObjectAnimator.ofFloat(dragView, "translationX", dragView.getTranslationX(), screenWidth - packedWidth);
                        animatorX.setDuration(300);
                        animatorX.setInterpolator(new AccelerateDecelerateInterpolator());
                        animatorX.start();
                    }
                }
            });
            stateInfo.mIsPackUp = true;
            if (dragListener != null)
            {
                dragListener.onPackUpChanged(stateInfo.mIsPackUp);
            }
        }
    };
    /**
     * 延时之后，取消吸附并扩展容器的任务体
     */
    private Runnable expandTask = new Runnable()
    {
        // Mirrors packUpTask in the other direction. A right-docked container ends at screenWidth
        // - expandedWidth so the wider body stays on screen, and a new pack-up is queued, so the
        // expanded state always times out after autoHideDelay.
        @Override
        public void run()
        {
            //扩展的动画
            ValueAnimator valueAnimator = ValueAnimator.ofInt(packedWidth, expandedWidth);
            valueAnimator.setDuration(300);
            valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            valueAnimator.start();
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
            {
                @Override
                public void onAnimationUpdate(ValueAnimator animation)
                {
                    int width = (int) animation.getAnimatedValue();
                    setDragViewWidth(width);
                }
            });
            valueAnimator.addListener(new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationEnd(Animator animation)
                {
                    super.onAnimationEnd(animation);
                    //偏移到右侧，还是避免移动到一半的时候被回收了，动画无效，这样的体验好点
                    if (stateInfo.mLocationX > 0)
                    {
                        stateInfo.mLocationX = screenWidth - expandedWidth;
                        if (dragListener != null)
                        {
                            dragListener.onPositionChanged(stateInfo.mLocationX, stateInfo.mLocationY);
                        }
                        ObjectAnimator animatorX = ObjectAnimator.ofFloat(dragView, "translationX", dragView.getTranslationX(), screenWidth - expandedWidth);
                        animatorX.setDuration(300);
                        animatorX.setInterpolator(new AccelerateDecelerateInterpolator());
                        animatorX.start();
                    }
                }
            });
            stateInfo.mIsPackUp = false;
            if (dragListener != null)
            {
                dragListener.onPackUpChanged(stateInfo.mIsPackUp);
            }
            //展开之后开启延时收缩的任务
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(packUpTask, autoHideDelay);
        }
    };

    public FloatAudioContainer(Context context)
    {
        this(context, null);
    }

    public FloatAudioContainer(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public FloatAudioContainer(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        inflater = LayoutInflater.from(context);
        // initViews has to run first, because bindListeners attaches listeners to the views it
        // creates or looks up.
        initViews(context);
        bindListeners();
    }

    private void setDragViewWidth(int width)
    {
        // Changes only the layout width and leaves translationX alone. A right-docked container
        // that grows therefore extends past the screen edge until the end-of-animation slide moves
        // it back.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) dragView.getLayoutParams();
        params.width = width;
        dragView.setLayoutParams(params);
    }

    /**
     * 更新喜欢图标
     *
     * @param isLike
     */
    private void updateLikeIcon(boolean isLike)
    {
        if (isLike)
        {
            likeIcon.setImageResource(DrawableIds.float_audio_liked);
        }
        else
        {
            likeIcon.setImageResource(DrawableIds.float_audio_unliked);
        }
    }

    /**
     * 更新播放状态
     *
     * @param isPlay
     */
    private void updatePlayState(boolean isPlay)
    {
        if (isPlay)
        {
            //播放状态
            if (rotationAnimator == null)
            {
                // Playing spins the avatar one more full turn every 9 s from the stored angle,
                // repeating forever; if paused at 120 degrees, it resumes running from 120 to 480.
                rotationAnimator = ValueAnimator.ofFloat(stateInfo.mAvatarRotation, stateInfo.mAvatarRotation + 360);
                rotationAnimator.setDuration(9000);
                rotationAnimator.setInterpolator(new LinearInterpolator());
                rotationAnimator.setRepeatMode(ValueAnimator.RESTART);
                rotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
                rotationAnimator.start();
                rotationAnimator.addUpdateListener(rotationUpdateListener);
            }
            else
            {
                // The existing animator is cancelled and given new start and end values instead of
                // being rebuilt, so its update listener is not added a second time.
                rotationAnimator.cancel();
                rotationAnimator.setFloatValues(stateInfo.mAvatarRotation, stateInfo.mAvatarRotation + 360);
                rotationAnimator.start();
            }
            playIcon.setImageResource(DrawableIds.float_audio_pause);
        }
        else
        {
            if (rotationAnimator != null)
            {
                // Cancelling leaves stateInfo.mAvatarRotation at the last frame's angle, and the
                // next play starts from there.
                rotationAnimator.cancel();
            }
            playIcon.setImageResource(DrawableIds.float_audio_play);
        }
        // Applies the stored angle directly, so a newly bound state shows its saved angle before
        // any frame runs.
        avatarView.setRotation(stateInfo.mAvatarRotation);
    }

    /**
     * 判断底部导航栏是否隐藏
     *
     * @return true:已隐藏
     */
    private boolean isNavBarHidden()
    {
        // Reads the integer stored under the brand's key: from the System table before Lollipop,
        // the Secure table on VIVO and OPPO, and the Global table otherwise. A missing setting
        // reads as 0, which counts as shown.
        String key = getNavSettingKey();
        int navBarMode;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        {
            navBarMode = Settings.System.getInt(getContext().getContentResolver(), key, 0);
        }
        else
        {
            if (Build.BRAND.equalsIgnoreCase("VIVO") || Build.BRAND.equalsIgnoreCase("OPPO"))
            {
                navBarMode = Settings.Secure.getInt(getContext().getContentResolver(), key, 0);
            }
            else
            {
                navBarMode = Settings.Global.getInt(getContext().getContentResolver(), key, 0);
            }
        }
        // Any value above 0 counts as hidden; 0 means shown.
        return navBarMode > 0;
    }

    /**
     * 延时之后归位显示的任务，吸附到屏幕的侧边
     *
     * @param isPackUp
     */
    private void scheduleAutoPackUp(boolean isPackUp)
    {
        //收缩状态的多种情况下都是不需要添加延时任务的
        boolean isNotNeed = isPackUp;
        // Only an expanded container gets a timed pack-up. The queue is cleared first so that no
        // earlier pending task fires on its own schedule.
        if (!isNotNeed)
        {
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(packUpTask, autoHideDelay);
        }
    }

    private String getNavSettingKey()
    {
        String key;
        // Brands are matched case-insensitively; HUAWEI and every unlisted brand share the same
        // key.
        if (Build.BRAND.equalsIgnoreCase("HUAWEI"))
        {
            key = "navigationbar_is_min";
        }
        else if (Build.BRAND.equalsIgnoreCase("XIAOMI"))
        {
            key = "force_fsg_nav_bar";
        }
        else if (Build.BRAND.equalsIgnoreCase("VIVO") || Build.BRAND.equalsIgnoreCase("OPPO"))
        {
            key = "navigation_gesture_on";
        }
        else
        {
            key = "navigationbar_is_min";
        }
        return key;
    }

    private Uri getNavSettingUri()
    {
        String key = getNavSettingKey();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        {
            return Settings.System.getUriFor(key);
        }
        if (Build.BRAND.equalsIgnoreCase("VIVO") || Build.BRAND.equalsIgnoreCase("OPPO"))
        {
            return Settings.Secure.getUriFor(key);
        }
        return Settings.Global.getUriFor(key);
    }

    private void bindListeners()
    {
        // Touches on the container go to onTouch. Each of the three icons gets both onClick and a
        // press-feedback touch listener from ViewUtils.
        dragView.setOnTouchListener(this);
        playIcon.setOnClickListener(this);
        menuIcon.setOnClickListener(this);
        likeIcon.setOnClickListener(this);
        playIcon.setOnTouchListener(ViewUtils.createPressTouchListener(0.8f));
        menuIcon.setOnTouchListener(ViewUtils.createPressTouchListener(0.8f));
        likeIcon.setOnTouchListener(ViewUtils.createPressTouchListener(0.8f));
    }

    private String formatTime(int duration)
    {
        // Takes milliseconds and returns minutes:seconds without rolling over into hours: 125000
        // gives 2:05 and 3725000 gives 62:05.
        int minute = duration / (1000 * 60);
        int second = (int) (duration * 1.0f / 1000 % 60);
        return minute + ":" + timeFormat.format(second);
    }

    private void initViews(Context context)
    {
        // The navigation bar state is resolved first because the bar's starting offset and margin
        // are built from it. When DisplayUtils reports no navigation bar, the observer is never
        // registered and hasNavBar keeps its default of true.
        if (DisplayUtils.hasNavigationBar(context))
        {
            if (!isNavBarHidden())
            {
                hasNavBar = false;
                bottomBarTranslationY = bottomBarHeight;
            }
            else
            {
                hasNavBar = true;
                bottomBarTranslationY = bottomBarHeight + DisplayUtils.getNavigationBarHeight(getContext());
            }
            // The observed setting matches the key and table that isNavBarHidden reads.
            context.getContentResolver().registerContentObserver(getNavSettingUri(),
                    true, navBarObserver);
        }

        // Aligned to the parent bottom and pushed down by bottomBarTranslationY; a drag slides it
        // up to translation 0.
        bottomBar = new RelativeLayout(context);
        bottomBar.setBackgroundColor(0xffee4b48);
        bottomBar.setTranslationY(bottomBarTranslationY);
        LayoutParams p = new LayoutParams(LayoutParams.MATCH_PARENT, bottomBarHeight);
        if (hasNavBar)
        {
            p.bottomMargin = DisplayUtils.getNavigationBarHeight(getContext());
        }
        else
        {
            p.bottomMargin = 0;
        }
        p.addRule(ALIGN_PARENT_BOTTOM);
        addView(bottomBar, p);

        hintText = new TextView(context);
        hintText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        hintText.setTextColor(0xfffff5f4);
        hintText.setText("拖动到此区域关闭控件");
        Drawable drawable = getResources().getDrawable(DrawableIds.float_audio_close);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        hintText.setCompoundDrawables(null, drawable, null, null);
        hintText.setCompoundDrawablePadding(ViewUtils.scaleToScreenWidth(6));
        LayoutParams hintParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        hintParams.addRule(CENTER_IN_PARENT);
        bottomBar.addView(hintText, hintParams);

        // Created at expandedWidth; bindState later sets the width that matches the pack-up flag.
        dragView = new FrameLayout(context);
        LayoutParams vp = new LayoutParams(expandedWidth, dragViewHeight);
        addView(dragView, vp);
        // Inflated without a parent, so containerParams decide its size inside dragView.
        RelativeLayout container = (RelativeLayout) inflater.inflate(ResourceIds.float_audio_layout, null);
        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        dragView.addView(container, containerParams);
        // findViewById on this view searches all descendants, including the layout just added to
        // dragView.
        avatarView = (RoundedImageView) findViewById(IdRes2.iv_avatar);
        playIcon = (ImageView) findViewById(IdRes2.iv_play);
        menuIcon = (ImageView) findViewById(IdRes2.iv_menu);
        likeIcon = (ImageView) findViewById(IdRes2.iv_like);
        currentTimeText = (TextView) findViewById(IdRes2.tv_current_time);
        totalTimeText = (TextView) findViewById(IdRes2.tv_total_time);
        progressBar = (ProgressBar) findViewById(IdRes2.progress_bar);
        loadingIcon = (ImageView) findViewById(IdRes2.iv_loading);
    }

    private void notifyBodyClick()
    {
        if (clickListener != null)
        {
            clickListener.onBodyClick();
        }
    }

    /**
     * 通知位置变更
     *
     * @param info
     */
    public void animateToPosition(FloatStateInfo info)
    {
        // Slides from the current translation to the given location over 300 ms. A current
        // translation of exactly 0 is replaced by the stored stateInfo location as the start.
        // stateInfo itself is not updated here.
        float oldX = dragView.getTranslationX();
        moveXAnimator = ObjectAnimator.ofFloat(dragView, "translationX", oldX == 0 ? stateInfo.mLocationX : oldX, info.mLocationX);
        moveXAnimator.setDuration(300);
        moveXAnimator.start();
        float oldY = dragView.getTranslationY();
        moveYAnimator = ObjectAnimator.ofFloat(dragView, "translationY", oldY == 0 ? stateInfo.mLocationY : oldY, info.mLocationY);
        moveYAnimator.setDuration(300);
        moveYAnimator.start();
    }

    /**
     * 更新当前的播放时长、总时长和进度
     *
     * @param info
     */
    public void updateProgress(FloatStateInfo info)
    {
        // Both times are in milliseconds.
        currentTimeText.setText(formatTime(info.mCurTime));
        totalTimeText.setText(formatTime(info.mTotalTime));
        // The maximum is set before the progress so the new progress is not clamped against the
        // old maximum.
        progressBar.setMax(info.mTotalTime);
        progressBar.setProgress(info.mCurTime);
    }

    /**
     * 更新当前UI的状态
     *
     * @param info
     */
    public void bindState(FloatStateInfo info)
    {
        // From here on, the position and width follow the new state. The pack-up timer is
        // scheduled last, and only when the bound state is expanded.
        stateInfo = info;
        dragView.setTranslationX(stateInfo.mLocationX);
        dragView.setTranslationY(stateInfo.mLocationY);
        if (!TextUtils.isEmpty(stateInfo.mAvatarUrl))
        {
            // Glide loads only while the hosting activity is alive; otherwise the avatar keeps
            // whatever image it already shows.
            if (ViewUtils.isActivityAlive(getContext()))
            {
                Glide.with(getContext()).load(stateInfo.mAvatarUrl).into(avatarView);
            }
        }
        else
        {
            avatarView.setImageResource(DrawableIds.float_audio_default_avatar);
        }
        if (info.isLoading)
        {
            showLoading();
        }
        else
        {
            hideLoading();
        }
        updatePlayState(stateInfo.mIsPlay);
        updateLikeIcon(stateInfo.mIsLike);
        setDragViewWidth(stateInfo.mIsPackUp ? packedWidth : expandedWidth);
        updateProgress(info);
        scheduleAutoPackUp(stateInfo.mIsPackUp);
    }

    /**
     * Sees every touch before the children and onTouch do. A press on an expanded container queues
     * a pack-up 100 ms later, and any move event clears the queue, so a touch that moves stays
     * expanded until its release reschedules.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        switch (ev.getAction())
        {
        case MotionEvent.ACTION_DOWN:
            //按下的时候进行收缩
            if (!stateInfo.mIsPackUp)
            {
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(packUpTask, 100);
            }
            break;
        case MotionEvent.ACTION_MOVE:
            //无论是点击或者滑动，都隐藏，屏幕拖动优先级高点
            handler.removeCallbacksAndMessages(null);
            break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns 0 until the avatar view has been looked up.
     */
    public float getIvAvatarRotation()
    {
        return avatarView != null ? avatarView.getRotation() : 0;
    }

    /**
     * A like click reaches the listener only when PermissionChecker2.checkPermissions returns
     * true. For every click, an expanded container's pack-up timer restarts at autoHideDelay.
     */
    @Override
    public void onClick(View v)
    {
        if (playIcon == v)
        {
            if (clickListener != null)
            {
                clickListener.onPlayClick();
            }
        }
        else if (likeIcon == v)
        {
            if (PermissionChecker2.checkPermissions(getContext(), PermissionChecker2.cartoonPermissions()))
            {
                if (clickListener != null)
                {
                    clickListener.onLikeClick();
                }
            }
        }
        else if (menuIcon == v)
        {
            if (clickListener != null)
            {
                clickListener.onMenuClick();
            }
        }
        //重设消失的毫秒数
        if (!stateInfo.mIsPackUp)
        {
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(packUpTask, autoHideDelay);
        }
    }

    /**
     * The drag delta uses raw screen coordinates, because event x and y are relative to the
     * container being moved. Local x is kept only for the avatar-area tap test. Every event is
     * consumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        switch (event.getAction())
        {
        case MotionEvent.ACTION_DOWN:
            downRawX = event.getRawX();
            downRawY = event.getRawY();
            float locationX = event.getX();
            isTapGesture = true;
            touchLocalX = locationX;
            break;
        case MotionEvent.ACTION_MOVE:
            /* 当前的软键盘的变化有可能会多次回调这里的move代码 */
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the soft keyboard on every move. isDragging is set true whenever the input
            // method service is available, even for moves inside the 10 px slop.
            if (imm != null)
            {
                imm.hideSoftInputFromWindow(getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                isDragging = true;
            }
            else
            {
                isDragging = false;
            }
            float moveX = event.getRawX() - downRawX;
            float moveY = event.getRawY() - downRawY;
            //移动误差值
            if (Math.abs(moveX) <= 10 && Math.abs(moveY) <= 10)
            {
                // Moves within 10 px on both axes are swallowed and leave isTapGesture set, so a 6
                // px by 8 px jitter still ends as a tap.
                return true;
            }
            //设置touch为滑动事件
            isTapGesture = false;
            // Position is the stored start plus the total raw delta, so stateInfo stays at the
            // drag origin until release: from (0, 600), a move of (50, 200) puts the container at
            // (50, 800).
            dragView.setTranslationX(stateInfo.mLocationX + moveX);
            dragView.setTranslationY(stateInfo.mLocationY + moveY);
            //动画只执行一次
            if (!isBottomBarHidden)
            {
                // Slides the close bar from its resting offset to 0, once per drag; the flag is
                // cleared when a drag is released.
                isBottomBarHidden = true;
                dragBarAnimator = ObjectAnimator.ofFloat(bottomBar, "translationY", bottomBar.getTranslationY(), 0);
                dragBarAnimator.setDuration(400);
                dragBarAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                dragBarAnimator.start();
            }
            // closeZoneTop is screen height minus bar height minus container height; with 2000,
            // 150 and 170 it is 1680, and at or below that line the hint switches to the
            // release-to-close text.
            if (dragView.getTranslationY() >= closeZoneTop)
            {
                hintText.setText("松手关闭控件");
            }
            else
            {
                hintText.setText("拖动到此区域关闭控件");
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // A cancel never counts as a tap and falls through to the snap path below, even with
            // no movement.
            if (isTapGesture && event.getAction() == MotionEvent.ACTION_UP)
            {
                //手指抬起时，判断是不属于移动事件，是否是个点击事件
                if (stateInfo.mIsPackUp)
                {
                    //当容器收缩时，触发点击事件并展开显示
                    handler.removeCallbacksAndMessages(null);
                    // A tap on the shrunk container expands it at once, and expandTask queues the
                    // next pack-up.
                    handler.post(expandTask);
                }
                else
                {
                    // The tap falls within the first packedWidth pixels of the expanded container.
                    if (touchLocalX <= packedWidth)
                    {
                        //容器展开的时候，若点击了头像区域，则触发跳转
                        notifyBodyClick();
                    }
                    // A small move may have cancelled the pack-up the press scheduled; it is
                    // scheduled again.
                    handler.removeCallbacksAndMessages(null);
                    handler.postDelayed(packUpTask, 100);
                }
                return true;
            }

            // From here on, the release ends a drag.
            isBottomBarHidden = false;
            // Y is clamped at 0 at the top only.
            stateInfo.mLocationY = dragView.getTranslationY() < 0 ? 0 : dragView.getTranslationY();
            //判断当前的x坐标是吸附靠左还是靠右
            boolean needStick = dragView.getTranslationX() > leftThreshold;
            // Snaps to x 0 or to the right edge minus the current width. With a 1080 px screen and
            // 170 px packed width the threshold is 540 - 85 = 455, so a packed container released
            // at x 500 docks at 910.
            stateInfo.mLocationX = needStick ? screenWidth - (stateInfo.mIsPackUp ?
                    packedWidth : expandedWidth) : 0;
            //手指放开的时候，重设消失的毫秒数
            if (!stateInfo.mIsPackUp)
            {
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(packUpTask, autoHideDelay);
            }
            if (dragBarAnimator != null)
            {
                // Cancelling the slide-in first stops it from competing with the slide-back, which
                // starts from the bar's current offset.
                dragBarAnimator.cancel();
            }
            ObjectAnimator barTranBack = ObjectAnimator.ofFloat(bottomBar, "translationY", bottomBar.getTranslationY(), bottomBarTranslationY);
            barTranBack.setDuration(300);
            barTranBack.setInterpolator(new AccelerateDecelerateInterpolator());
            barTranBack.start();
            // Compares the clamped stored Y. On close, the container drops to the screen height
            // and onCloseDrag fires when that slide ends; onPositionChanged is not called in this
            // branch.
            if (stateInfo.mLocationY > closeZoneTop)
            {
                final ObjectAnimator animatorY = ObjectAnimator.ofFloat(dragView, "translationY", dragView.getTranslationY(), ViewUtils.getScreenHeight());
                animatorY.setDuration(300);
                animatorY.setInterpolator(new AccelerateDecelerateInterpolator());
                animatorY.start();
                animatorY.addListener(new AnimatorListenerAdapter()
                {
                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        super.onAnimationEnd(animation);
                        if (dragListener != null)
                        {
                            dragListener.onCloseDrag();
                        }
                    }
                });
            }
            else
            {
                final ObjectAnimator animatorX = ObjectAnimator.ofFloat(dragView, "translationX", dragView.getTranslationX(), stateInfo.mLocationX);
                animatorX.setDuration(300);
                animatorX.setInterpolator(new AccelerateDecelerateInterpolator());
                animatorX.start();
                final ObjectAnimator animatorY = ObjectAnimator.ofFloat(dragView, "translationY", dragView.getTranslationY(), stateInfo.mLocationY);
                animatorY.setDuration(300);
                animatorY.setInterpolator(new AccelerateDecelerateInterpolator());
                animatorY.start();
                if (dragListener != null)
                {
                    // The listener gets the snapped target immediately, while the slides are still
                    // running.
                    dragListener.onPositionChanged(stateInfo.mLocationX, stateInfo.mLocationY);
                }
            }
            break;
        }
        return true;
    }

    /**
     * 隐藏菊花，箭头加载中的提示图标
     */
    public void hideLoading()
    {
        // Stops the spin that showLoading started before hiding the icon.
        loadingIcon.clearAnimation();
        loadingIcon.setVisibility(GONE);
    }

    /**
     * 设置界面的点击监听
     *
     * @param listener
     */
    public void setOnClickActionListener(ClickActionListener listener)
    {
        clickListener = listener;
    }

    /**
     * 设置拖拽监听
     *
     * @param listener
     */
    public void setOnDragViewListener(DragViewListener listener)
    {
        dragListener = listener;
    }

    /**
     * 注销导航栏的显示与隐藏的监听
     */
    public void unregisterNavBarObserver()
    {
        // Removes the observer registered in initViews. The anonymous observer references this
        // view, so until this runs the resolver keeps the view reachable.
        getContext().getContentResolver().unregisterContentObserver(navBarObserver);
    }

    /**
     * 显示菊花加载中的提示图标
     */
    public void showLoading()
    {
        // Clears any earlier spin before starting a new one, so repeated calls do not stack
        // animations.
        loadingIcon.clearAnimation();
        loadingIcon.setVisibility(VISIBLE);
        RotateAnimation rotateAnimation = ViewUtils.createDefaultSpinAnimation();
        loadingIcon.startAnimation(rotateAnimation);
    }

    /**
     * 界面的元素点击监听
     */
    public interface ClickActionListener
    {
        /**
         * 点击了音频信息主体区域
         */
        void onBodyClick();

        /**
         * 点击了播放按钮
         */
        void onPlayClick();

        /**
         * 点击了喜欢
         */
        void onLikeClick();

        /**
         * 点击了菜单
         */
        void onMenuClick();
    }

    /**
     * 拖拽监听
     */
    public interface DragViewListener
    {
        /**
         * 拖拽后的坐标变更通知
         *
         * @param locationX
         * @param locationY
         */
        void onPositionChanged(float locationX, float locationY);

        /**
         * 拖拽的容器收缩或者展开通知
         *
         * @param isPackUp
         */
        void onPackUpChanged(boolean isPackUp);

        /**
         * 在底部区域关闭控件
         */
        void onCloseDrag();
    }
}
