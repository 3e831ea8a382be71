/*
 * Shows an image, center-cropped to fill a tile whose height is forced to match its width, with a
 * corner overlay that setSelect shows or hides. A press shrinks the tile to 95%, and a release or
 * cancel scales it back over 50 ms. The platform click sets mIsClicked, and the end of the
 * scale-back animation turns that flag into one OnMyClickListener call. Subclasses supply and tint
 * the overlay icon through getSelectViewBgRes and changeSkin, and may add views through initViews
 * or react to selection through selectStatusChange.
 */
package cn.garmevio.cloudalbumlibs.view;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.garmevio.cloudalbumlibs.R;
import cn.garmevio.tianutils.ShareData;

/**
 * desc   imageview 抽象
 */

public abstract class AbsImageLayout extends RelativeLayout {
    private ImageView mImageView;
    private FrameLayout mSelectLayout;
    private ImageView mSelectedView;
    /**
     * Set by the platform click listener and cleared when the release animation ends, so each
     * recorded click reaches mListener at most once.
     */
    private boolean mIsClicked = false;

    private OnMyClickListener mListener;

    public AbsImageLayout(Context context) {
        super(context);
        init();
    }

    public AbsImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Runs from the constructors, so initViews and the abstract hooks are called before any
     * subclass field initializer has run; overrides must not rely on their own fields. Child order
     * sets drawing order: image first, subclass views next, overlay on top.
     */
    private void init() {
        mImageView = new ImageView(this.getContext());
        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        initViews();

        //添加覆盖层
        mSelectLayout = new FrameLayout(getContext());
        // The overlay is a 62 px square at xhdpi, scaled by ShareData, pinned to the top-right
        // corner and hidden until setSelect(true).
        LayoutParams layoutParam = new LayoutParams(ShareData.PxToDpi_xhdpi(62), ShareData.PxToDpi_xhdpi(62));
        layoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        addView(mSelectLayout, layoutParam);
        mSelectLayout.setVisibility(GONE);

        mSelectedView = new ImageView(getContext());
        mSelectedView.setImageResource(getSelectViewBgRes());
        changeSkin(mSelectedView);

        FrameLayout.LayoutParams imgLayoutParam = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        imgLayoutParam.gravity = Gravity.CENTER;
        mSelectLayout.addView(mSelectedView, imgLayoutParam);

        ImageView tipView = new ImageView(getContext());
        tipView.setImageResource(R.drawable.cloud_album_select_tip);

        FrameLayout.LayoutParams tipLayoutParam = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tipLayoutParam.gravity = Gravity.CENTER;
        mSelectLayout.addView(tipView, tipLayoutParam);

        // Only records the click; the listener is called later from the animation end in
        // onTouchEvent, so the press feedback finishes first.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mIsClicked) {
                    mIsClicked = true;
                }
            }
        });
    }

    protected void initViews() {

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                animate().scaleX(0.95f).scaleY(0.95f).setDuration(50);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                animate().scaleX(1.0f).scaleY(1.0f).setDuration(50).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Fires only if a click was recorded by the time the scale-back ends; a
                        // cancelled gesture records no click, so nothing is delivered.
                        if (mIsClicked) {
                            mIsClicked = false;
                            if (mListener != null) {
                                mListener.onClick(AbsImageLayout.this);
                            }
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                break;
        }
        // Passing the event on keeps the platform press and click handling, which is what runs the
        // click listener set in init.
        return super.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Reusing the width spec for the height makes the tile square, as tall as it is wide.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    public void setOnMyClickListener(OnMyClickListener listener) {
        mListener = listener;
        // Clearing the flag keeps a click recorded before the swap from reaching the new listener.
        mIsClicked = false;
    }

    public ImageView getImageView() {
        return mImageView;
    }

    protected abstract int getSelectViewBgRes();

    protected abstract void changeSkin(ImageView bgView);

    public void setSelect(boolean select) {
        // The hook runs before the overlay's visibility changes.
        selectStatusChange(select);
        if (select) {
            mSelectLayout.setVisibility(VISIBLE);
        } else {
            mSelectLayout.setVisibility(GONE);
        }
    }

    protected void selectStatusChange(boolean isSelect) {

    }

    public interface OnMyClickListener {
        void onClick(View view);
    }
}
