/*
 * A two-thumb age range slider from minAge 16 to maxAge 51. An upper value of 51 stands for "no
 * upper limit": it is shown as "50+" and reported as 0. The left thumb is placed by its leftMargin
 * and the right thumb by its rightMargin. Both are pixel offsets converted to ages through
 * pixelsPerYear. Dragging updates the text as the finger moves, the listener is told on finger up,
 * and setRange animates both thumbs to given ages.
 */
package com.elnenor.socialitylib.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.IntRange;

import app.dialog.ViewUtils;
import app.res.IdRes2;
import app.res.ResourceIds;

public class AgeSeekBar extends RelativeLayout  {

    int layoutWidth = ViewGroup.LayoutParams.MATCH_PARENT;
    int layoutHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    LinearLayout leftThumb;
    LinearLayout rightThumb;
    /**
     * Shared scratch field, reassigned from whichever thumb is being moved or animated.
     */
    RelativeLayout.LayoutParams layoutParams;
    /**
     * Computed once in initView from the screen width and truncated to whole pixels.
     */
    float pixelsPerYear = 0;
    int maxAge = 51;
    int minAge = 16;
    int selectedMinAge = 18;
    int selectedMaxAge = 42;
    TextView maxValueText;
    TextView minValueText;

    OnRangeChangedListener onRangeChangedListener;

    Context context;

    public AgeSeekBar(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public AgeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public AgeSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    /**
     * The text updates at once, while the thumbs slide over 300ms from their current offsets to
     * their targets. leftOffset and rightOffset change only when the animations end, so a drag
     * started mid-animation begins from the old offsets.
     */
    private void animateToRange(final int min, final int max) {

        minValueText.setText(min + "");
        if (max >= maxAge || max == 0) {
            maxValueText.setText(max - 1 + "+");
        } else {
            maxValueText.setText(max + "");
        }

        // Target left margin is (min - 16) * pixelsPerYear; with min 18 and 20px per year, that is
        // 40px.
        ValueAnimator animator1 = ValueAnimator.ofFloat(leftOffset, (min - minAge) * pixelsPerYear);
        animator1.setDuration(300);
        animator1.setInterpolator(new LinearInterpolator());
        animator1.start();
        animator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float tmpValue = (float) animation.getAnimatedValue();
                layoutParams = (RelativeLayout.LayoutParams) leftThumb.getLayoutParams();
                layoutParams.leftMargin = (int) tmpValue;
                leftThumb.setLayoutParams(layoutParams);
            }
        });
        animator1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                leftOffset=(int)((min - minAge) * pixelsPerYear);
            }
        });


        // The right thumb is measured from the right edge: max 51 gives margin 0, and max 41 at
        // 20px per year gives 200px.
        ValueAnimator animator2 = ValueAnimator.ofFloat(rightOffset, (maxAge - max) * pixelsPerYear);
        animator2.setDuration(300);
        animator2.setInterpolator(new LinearInterpolator());
        animator2.start();
        animator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float tmpValue = (float) animation.getAnimatedValue();
                layoutParams = (RelativeLayout.LayoutParams) rightThumb.getLayoutParams();
                layoutParams.rightMargin = (int) tmpValue;
                rightThumb.setLayoutParams(layoutParams);
            }
        });
        animator2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                rightOffset =(int)((maxAge - max) * pixelsPerYear);
            }
        });
    }

    /**
     * Lower bound for both offsets, so neither thumb goes past its end of the track.
     */
    int minOffset = 0;
    int leftOffset = 0;
    int rightOffset = 0;

    /**
     * The X where the touch started, measured inside the thumb. Because the thumb moves with the
     * finger, each MOVE's delta is added to the offset rather than replacing it.
     */
    float leftTouchStartX;
    float rightTouchStartX;



    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (view == leftThumb) {
                switch (motionEvent.getAction()) {
                    // DOWN falls through to MOVE with a delta of 0, so the clamping and text
                    // update run on press. Disallowing intercept stops a scrolling parent from
                    // taking the drag.
                    case MotionEvent.ACTION_DOWN:
                        leftTouchStartX = motionEvent.getX();
                        getParent().requestDisallowInterceptTouchEvent(true);
                    case MotionEvent.ACTION_MOVE:
                        float leftTouchEndX = motionEvent.getX();
                        float deltaX = leftTouchEndX - leftTouchStartX;

                        layoutParams = (RelativeLayout.LayoutParams) leftThumb.getLayoutParams();
                        leftOffset += deltaX;
                        if (leftOffset <= minOffset) {
                            leftOffset = minOffset;
                        }
                        // Keeps the left thumb left of the right one, with room for both thumbs
                        // and a 3px gap. With width 600, rightOffset 100 and 60px thumbs, the
                        // limit is 600 - 100 - 120 - 3 = 377.
                        if (leftOffset > getWidth() - rightOffset - leftThumb.getWidth() * 2 - 3/*集合的安全间隔*/) {
                            leftOffset = getWidth() - rightOffset - leftThumb.getWidth() * 2 - 3;
                        }
                        layoutParams.leftMargin = leftOffset;
                        leftThumb.setLayoutParams(layoutParams);
                        // Truncates to whole years; leftOffset 45 at 20px per year gives 16 + 2 =
                        // 18.
                        selectedMinAge = minAge + (int) (leftOffset / pixelsPerYear);
                        if (selectedMinAge >= maxAge) {
                            selectedMinAge = maxAge - 1;
                        }
                        minValueText.setText(selectedMinAge + "");
                        break;
                    // UP reports the current range without moving the thumb. An upper age of 51 is
                    // sent as 0. The case then falls into default, which only breaks.
                    case MotionEvent.ACTION_UP:
                        if (onRangeChangedListener != null)
                        {onRangeChangedListener.onAgeRangeChanged(selectedMinAge, selectedMaxAge < maxAge ? selectedMaxAge : 0);}
                    default:
                        break;
                }
            } else if (view == rightThumb) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        rightTouchStartX = motionEvent.getX();
                        getParent().requestDisallowInterceptTouchEvent(true);
                    case MotionEvent.ACTION_MOVE:
                        float rightTouchEndX = motionEvent.getX();
                        float deltaX = rightTouchEndX - rightTouchStartX;

                        layoutParams = (RelativeLayout.LayoutParams) rightThumb.getLayoutParams();
                        // Moving the finger right shrinks the right margin, so the delta is
                        // negated.
                        rightOffset += -deltaX;
                        if (rightOffset <= minOffset) {
                            rightOffset = minOffset;
                        }
                        if (rightOffset > getWidth() - leftOffset - rightThumb.getWidth() * 2 - 3/*集合的安全间隔*/) {
                            rightOffset = getWidth() - leftOffset - rightThumb.getWidth() * 2 - 3;
                        }
                        layoutParams.rightMargin = rightOffset;
                        rightThumb.setLayoutParams(layoutParams);
                        // A right offset of 0 gives 51, shown as "50+". An offset of
                        // 20 at 20px per year gives 50.
                        selectedMaxAge = maxAge - (int) (rightOffset / pixelsPerYear);
                        if (selectedMaxAge >= maxAge) {
                            maxValueText.setText(selectedMaxAge - 1 + "+");
                        } else {
                            // Stops the shown upper age from going below the chosen lower age.
                            if (selectedMaxAge < selectedMinAge) {
                                selectedMaxAge = selectedMinAge;
                                maxValueText.setText(selectedMaxAge + "");
                            } else {
                                maxValueText.setText(selectedMaxAge + "");
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (onRangeChangedListener != null)
                        {onRangeChangedListener.onAgeRangeChanged(selectedMinAge, selectedMaxAge < maxAge ? selectedMaxAge : 0);}
                    default:
                        break;
                }
            }
            // Returning true consumes the events, so the thumb keeps receiving MOVE and UP.
            invalidate();
            return true;
        }
    };

    private void initView() {

        RelativeLayout view = (RelativeLayout) LayoutInflater.from(context).inflate(ResourceIds.layout_age_seek_bar, null);
        // The child's height is fixed at 90 units scaled to the screen width, rather than wrapping
        // its content.
        layoutParams = new LayoutParams(layoutWidth, ViewUtils.scaleToScreenWidth(90));
        addView(view, layoutParams);

        leftThumb = view.findViewById(IdRes2.left_thumb);
        leftThumb.setOnTouchListener(touchListener);

        rightThumb = view.findViewById(IdRes2.right_thumb);
        rightThumb.setOnTouchListener(touchListener);

        maxValueText = view.findViewById(IdRes2.max_value_text);
        minValueText = view.findViewById(IdRes2.min_value_text);


        // Usable track width is the screen width minus two scaled 40-unit margins and two scaled
        // 116-unit thumb areas. Dividing by 35 years gives pixelsPerYear; for example 700px gives
        // 20.
        float pixelEnable = (ViewUtils.screenWidth - ViewUtils.scaleToScreenWidth(40) * 2 - ViewUtils.scaleToScreenWidth(116) * 2) * 1.0f;
        pixelsPerYear = (int)(pixelEnable * 1.0f / (maxAge - minAge));

        // Starts at the full 16 to 51 range, overwriting the field defaults of 18 and 42. This
        // runs before layout, so the offsets depend on the screen width, not the measured view
        // width.
        setRange(minAge, maxAge);
    }


    /**
     *
     * @param newMaxAge 新的最大年龄， 传入0，表示 无上限
     */
    public void setRange(@IntRange(from = 16, to = 51) int newMinAge, @IntRange(from = 16, to = 51) int newMaxAge) {
        // Rules: a max of 0 becomes 51; a min below 16 becomes 16; a max below the min resets to
        // 51. For example, setRange(30, 20) selects 30 to 51, shown as "50+".
        if (newMaxAge == 0){
            newMaxAge = maxAge;
        }

        if (newMinAge < minAge){
            newMinAge = minAge;
        }

        selectedMinAge = newMinAge;

        if (newMaxAge < newMinAge){
            newMaxAge = maxAge;
        }

        selectedMaxAge = newMaxAge;

        animateToRange(selectedMinAge, selectedMaxAge);
    }

    /**
     * A rightAge of 0 means no upper limit.
     */
    public interface OnRangeChangedListener{
        void onAgeRangeChanged(int leftAge, int rightAge);
    }

    /**
     * Keeps a single listener; a new call replaces the previous one.
     */
    public void setOnFinishMoveTagListener(OnRangeChangedListener l){
        onRangeChangedListener = l;
    }




}
