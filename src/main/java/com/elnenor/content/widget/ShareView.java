/*
 * Builds a share sheet as a full-screen overlay: a panel of share buttons sits behind a content
 * layer that slides down to reveal it. setShown(true) draws the parent view into a bitmap and
 * shows it on the content layer. It then animates that layer's top margin from 0 down to the
 * panel's height. setShown(false) animates the margin back to 0, calls the AnimatorCallback and
 * removes this view from its parent. A release on any button or on the close image goes through
 * one touch listener to the OnShareClickListener, which tells them apart by view id. Both the
 * click listener and the animator callback are called directly, so they must be set before the
 * user can touch a button or before setShown runs.
 */
package com.elnenor.content.widget;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.Shader;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import app.theme.ThemeColors;

import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.camera21.R;
import com.elnenor.edit.ClipUtils;
import com.elnenor.utils.ColorCompat;
import com.elnenor.utils.PressScaleTouchListener;

public class ShareView extends FrameLayout
{
    /**
     * Kept from the constructor and used to create every child view; casts to Activity elsewhere
     * use getContext() instead.
     */
    private Context context;
    //新建几个button
    private MyButtons weixinFriendButton;   //微信朋友圈
    private MyButtons weixinButton;   //微信
    private MyButtons sinaButton;   //微博
    private MyButtons qqZoneButton;   //QQ空间
    private MyButtons qqButton;   //QQ好友

    private MyButtons instagramButton;   //Instagram
    private MyButtons twitterButton;   //Twitter

    /**
     * Goes through the same touch listener as the share buttons, so a close tap reaches
     * OnShareClickListener with id iv_closeShare; this class does not hide itself on that tap.
     */
    private ImageView closeImage;   //关闭分享界面

    /**
     * Wraps the panel and the sliding content layer; the layer is added after the panel, so it
     * draws on top and covers it until pushed down.
     */
    private FrameLayout outerLayout;

    private RelativeLayout rootLayout;
    /**
     * The sliding layer, not the LinearLayout of the same name inside initShareButtons; its top
     * margin is what the show and hide animations change.
     */
    private FrameLayout contentLayout;
    /**
     * Holds the parent snapshot while open and takes taps outside the panel to close it.
     */
    private ImageView shadowView;
    /**
     * Created on the first opening and reused on later ones, so changes to the parent after that
     * do not show in it.
     */
    private Bitmap blurBitmap;
    private OnShareClickListener clickListener;

    /**
     * Only onReleased acts; it hands the touched view to clickListener, so every share button and
     * the close image share one handler.
     */
    private PressScaleTouchListener touchListener = new PressScaleTouchListener()
    {
        @Override
        public void onPressed(View v, MotionEvent event)
        {

        }

        @Override
        public void onReleased(View v, MotionEvent event)
        {
            clickListener.onClick(v);
        }

        @Override
        public void onCancelled(View v, MotionEvent event)
        {

        }

        @Override
        public void onMoved(View v, MotionEvent event)
        {

        }
    };

    /**
     * The whole view tree is built here; when DisplayUtils.statusBarOverlap is set, the context
     * must be an Activity because the status bar height is read through a cast.
     */
    public ShareView(@NonNull Context context)
    {
        super(context);
        this.context = context;
        initViews();
    }

    private void initShareButtons()
    {
        //创建一个页面
        rootLayout = new RelativeLayout(context);
        rootLayout.setBackgroundColor(ThemeColors.getPanelColor());
        // The height is scaleToPx(686), plus the status bar height when the bar overlaps; setShown
        // computes the same sum, so the slide uncovers exactly this panel.
        RelativeLayout.LayoutParams rootLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DisplayUtils.scaleToPx(686) + (DisplayUtils.statusBarOverlap ? DisplayUtils.getStatusBarHeight((Activity) getContext()) : 0));
        rootLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        LinearLayout contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setBackgroundColor(ThemeColors.getPanelColor());
        rootLayout.addView(contentLayout, rootLayoutParams);

        LinearLayout.LayoutParams buttonParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonParams1.setMargins(DisplayUtils.scaleToPx(45), DisplayUtils.scaleToPx(46), 0, 0);

        weixinFriendButton = new MyButtons(context, R.drawable.ic_save_pic_weixinfriend,R.drawable.ic_save_pic_weixinfriend);
        weixinFriendButton.setId(R.id.btn_shareWeixinFriend);
        weixinFriendButton.setLabel(getResources().getString(R.string.Moments));
        weixinFriendButton.setTipVisible(false);
        weixinFriendButton.setTextMargin(DisplayUtils.scaleToPx(20));
        weixinFriendButton.setOnTouchListener(touchListener);

        weixinButton = new MyButtons(context,R.drawable.ic_save_pic_weixin,R.drawable.ic_save_pic_weixin);
        weixinButton.setId(R.id.btn_shareWeixin);
        weixinButton.setLabel(getResources().getString(R.string.Wechat2));
        weixinButton.setTipVisible(false);
        weixinButton.setOnTouchListener(touchListener);
        weixinButton.setTextMargin(DisplayUtils.scaleToPx(20));


        sinaButton = new MyButtons(context,R.drawable.ic_save_pic_sina,R.drawable.ic_save_pic_sina);
        sinaButton.setId(R.id.btn_shareSina);
        sinaButton.setLabel(getResources().getString(R.string.Sina));
        sinaButton.setTipVisible(false);
        sinaButton.setTextMargin(DisplayUtils.scaleToPx(20));
        sinaButton.setOnTouchListener(touchListener);

        qqZoneButton = new MyButtons(context,R.drawable.ic_save_pic_qqzone,R.drawable.ic_save_pic_qqzone);
        qqZoneButton.setId(R.id.btn_shareQQzone);
        qqZoneButton.setLabel(getResources().getString(R.string.QQZone));
        qqZoneButton.setTipVisible(false);
        qqZoneButton.setTextMargin(DisplayUtils.scaleToPx(20));
        qqZoneButton.setOnTouchListener(touchListener);

        qqButton = new MyButtons(context,R.drawable.ic_save_pic_qq,R.drawable.ic_save_pic_qq);
        qqButton.setId(R.id.btn_shareQQ);
        qqButton.setLabel(getResources().getString(R.string.QQFriend));
        qqButton.setTipVisible(false);
        qqButton.setOnTouchListener(touchListener);


        //创建一个装按钮的第一个线性layout
        LinearLayout linear_1 = new LinearLayout(context);
        linear_1.setId(R.id.share_linear_btns);
        // Five buttons of weight 1 under a weight sum of 5 each get one fifth of the row width.
        linear_1.setWeightSum(5);
        // The top padding equal to the status bar height keeps the first row below an overlapping
        // status bar.
        linear_1.setPadding(0,DisplayUtils.statusBarOverlap?DisplayUtils.getStatusBarHeight((Activity)getContext()):0,0,0);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, DisplayUtils.scaleToPx(100), 0, 0);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        contentLayout.addView(linear_1, lp);
        //创建一个装按钮的layoutparams
        LinearLayout.LayoutParams buttonParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonParams2.weight = 1;

        linear_1.setOrientation(LinearLayout.HORIZONTAL);   //此时是使其横向排列
        linear_1.addView(weixinFriendButton,buttonParams2);
        linear_1.addView(weixinButton, buttonParams2);
        linear_1.addView(sinaButton,buttonParams2);
        linear_1.addView(qqZoneButton,buttonParams2);
        linear_1.addView(qqButton,buttonParams2);


        instagramButton = new MyButtons(context, R.drawable.ic_save_pic_instagram,R.drawable.ic_save_pic_instagram);
        instagramButton.setLabel(getResources().getString(R.string.Instagram));
        instagramButton.setTipVisible(false);
        instagramButton.setOnTouchListener(touchListener);

        twitterButton = new MyButtons(context,R.drawable.ic_save_pic_twitter,R.drawable.ic_save_pic_twitter);
        twitterButton.setId(R.id.btn_shareTwitter);
        twitterButton.setLabel(getResources().getString(R.string.Twitter));
        twitterButton.setTipVisible(false);
        twitterButton.setOnTouchListener(touchListener);

        LinearLayout linear_oversea = new LinearLayout(context);
        linear_oversea.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams lp_oversea = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp_oversea.setMargins(0, DisplayUtils.scaleToPx(50), 0, 0);
        contentLayout.addView(linear_oversea, lp_oversea);

        // Each cell is one fifth of the screen width, matching one slot of the first row, so
        // Twitter lines up under the first column; at 1080 px wide that is 216 px.
        LinearLayout.LayoutParams buttonParams3 = new LinearLayout.LayoutParams(DisplayUtils.screenWidth / 5, LinearLayout.LayoutParams.WRAP_CONTENT);
        linear_oversea.addView(twitterButton, buttonParams3);

        /*底部的关闭按钮*/
        closeImage = new ImageView(context);
        ThemeColors.applyShadowColor(getContext(), closeImage);
        closeImage.setId(R.id.iv_closeShare);
        closeImage.setImageResource(R.drawable.ic_share_close);
        closeImage.setOnTouchListener(touchListener);
        // The close image gets a fixed scaled size of 300 by 117 and is centred under the button
        // rows.
        LinearLayout.LayoutParams closeImageLp = new LinearLayout.LayoutParams(DisplayUtils.scaleToPx(300), DisplayUtils.scaleToPx(117));
        closeImageLp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        contentLayout.addView(closeImage, closeImageLp);
    }


    /**
     * initShareButtons must run first, because rootLayout is added to outerLayout right after it.
     */
    private void initViews()
    {
        initShareButtons();
        LayoutParams toutterLayoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        outerLayout = new FrameLayout(context);
        addView(outerLayout, toutterLayoutParams);
        outerLayout.addView(rootLayout, toutterLayoutParams);

        contentLayout = new FrameLayout(context);
        // The layer is a full screen tall, so when its top margin pushes it down it still reaches
        // the bottom edge.
        LayoutParams contentLayoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.getScreenHeight());
        outerLayout.addView(contentLayout, contentLayoutParams);

        shadowView = new ImageView(context);
        shadowView.setScaleType(ImageView.ScaleType.FIT_XY);
        LayoutParams shadowParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The snapshot view stays GONE until the first setShown(true); a click on it closes the
        // sheet.
        shadowView.setVisibility(GONE);
        shadowView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setShown(false);
            }
        });
        contentLayout.addView(shadowView, shadowParams);

        ImageView imageView = new ImageView(context);
        // A vertical gradient strip 24 scaled px tall, pinned to the top of the sliding layer, so
        // it moves along the panel's lower edge as the layer slides.
        imageView.setImageBitmap(createGradientBitmap(false, DisplayUtils.getScreenWidth(), DisplayUtils.scaleToPx(24), 0x40333333, 0x01333333));
        LayoutParams imageViewParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        imageViewParams.gravity = Gravity.TOP | Gravity.START;
        contentLayout.addView(imageView, imageViewParams);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Records the requested state; it changes as soon as an animation starts, not when it ends.
     */
    private boolean shown;

    public Boolean getShown()
    {
        return shown;
    }

    /**
     * A call with the current state does nothing, so repeated show or hide calls do not start
     * another animation.
     */
    public void setShown(boolean isShow)
    {
        if (isShow != shown)
        {
            // The slide distance equals the panel height from initShareButtons: scaleToPx(686),
            // plus the status bar height when it overlaps.
            int toShownOffset = DisplayUtils.scaleToPx(686);
            if (DisplayUtils.statusBarOverlap)
            {
                toShownOffset += DisplayUtils.getStatusBarHeight((Activity) getContext());
            }


            if (isShow)
            {
                System.currentTimeMillis();
                // The parent is drawn into a screen-sized ARGB_8888 bitmap (1080 by 1920 needs
                // about 8.3 million bytes), and this view must already have a parent for that.
                // ClipUtils.scaleAndFill then processes it with the black_20 colour.
                if(blurBitmap == null)
                {
                    Bitmap targetBitmap = Bitmap.createBitmap(DisplayUtils.getScreenWidth(), DisplayUtils.getScreenHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(targetBitmap);
                    ((View) getParent()).draw(canvas);

                    Bitmap sourceBitmap = ClipUtils.scaleAndFill(targetBitmap, DisplayUtils.screenWidth, DisplayUtils.screenHeight, 0, ColorCompat.getCompatColor(context, R.color.black_20));
                    blurBitmap = sourceBitmap;
                    // The first bitmap is recycled only when scaleAndFill returned a different
                    // one; recycling the returned bitmap would break the kept snapshot.
                    if (targetBitmap != null && targetBitmap != sourceBitmap)
                    {
                        targetBitmap.recycle();
                    }
                }

                shadowView.setVisibility(VISIBLE);
                shadowView.setImageBitmap(blurBitmap);

                // Over 300 ms each frame sets the layer's top margin to the animated value rounded
                // by adding 0.5 and truncating, so 342.6 becomes 343.
                ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, toShownOffset);
                valueAnimator.setDuration(300);
                valueAnimator.start();
                final int finalToShownOffset = toShownOffset;
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
                {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation)
                    {
                        float currentValue = (float) animation.getAnimatedValue();
                        FrameLayout.LayoutParams params = (LayoutParams) contentLayout.getLayoutParams();
                        params.setMargins(0, (int)(currentValue + 0.5f), 0, 0);
                        contentLayout.requestLayout();
                        // onOpenFinished fires only on the frame whose value equals the end offset
                        // exactly.
                        if (currentValue == finalToShownOffset)
                        {
                            animatorCallback.onOpenFinished();
                        }
                    }
                });
            }
            else
            {
                ValueAnimator valueAnimator = ValueAnimator.ofFloat(toShownOffset, 0);
                valueAnimator.setDuration(300);
                valueAnimator.start();
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
                {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation)
                    {
                        float currentValue = (float) animation.getAnimatedValue();
                        FrameLayout.LayoutParams params = (LayoutParams) contentLayout.getLayoutParams();
                        params.setMargins(0, (int)(currentValue + 0.5f), 0, 0);
                        contentLayout.requestLayout();
                        // Once the margin is back at 0, the callbacks run, the snapshot image is
                        // cleared from the view and this view leaves its parent; to show it again,
                        // add it back first.
                        if (currentValue == 0)
                        {
                            animatorCallback.onOpenFinished();
                            animatorCallback.close();
                            shadowView.setImageBitmap(null);
                            if (getParent() != null)
                            {
                                ((ViewGroup) getParent()).removeView(ShareView.this);
                            }
                        }
                    }
                });
            }
            // Set before either animation finishes, so getShown reports the new state during the
            // slide.
            shown = isShow;
        }
    }

    public void setAnimatorCallBack(AnimatorCallback callback)
    {
        animatorCallback = callback;
    }

    AnimatorCallback animatorCallback;

    /**
     * Its methods are called from the animation frames in setShown: onOpenFinished at the end of
     * both the open and close slides, and close only after the close slide.
     */
    public interface AnimatorCallback
    {
        void onOpenFinished();

        void close();
    }

    /**
     * Fills a new width by height bitmap with a two-colour linear gradient, from top to bottom, or
     * from left to right when isHorizontal. The gradient spans the whole rectangle, so MIRROR
     * tiling never repeats it. Width and height must be positive for Bitmap.createBitmap.
     */
    public static Bitmap createGradientBitmap(boolean isHorizontal, int width, int height, int startColor, int endColor)
    {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        Paint paint = new Paint();
        paint.setAntiAlias(true);

        LinearGradient shader = new LinearGradient(0, 0, isHorizontal ? width : 0, isHorizontal ? 0 : height, new int[]{startColor, endColor}, null, Shader.TileMode.MIRROR);
        paint.setShader(shader);

        canvas.drawRect(new Rect(0, 0, width, height), paint);

        return bitmap;
    }

    public void setShareViewOnClickListener(OnShareClickListener listener)
    {
        clickListener = listener;
    }

    /**
     * The received view's id tells which share button or the close image was released;
     * instagramButton has no id set.
     */
    public interface OnShareClickListener
    {
        public void onClick(View v);
    }
}
