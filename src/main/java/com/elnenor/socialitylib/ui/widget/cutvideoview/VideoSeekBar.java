/*
 * Trim bar with a left and a right drag handle over a frame strip. Each handle's position is a
 * margin: the left margin for the left handle and the right margin for the right one, held in
 * leftPosition and rightPosition. Dragging updates the margin, moves the two edge lines and widens
 * the matching gray mask, then reports through the move listener; lifting reports both margins
 * through the finish listener. initPositions places the handles and fixes minPosition, the
 * smallest margin either handle may take. The shared layoutParams field is a scratch reference
 * reused by every helper.
 */
package com.elnenor.socialitylib.ui.widget.cutvideoview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.res.IdRes2;
import app.res.ResourceIds;
import app.dialog.ViewUtils;

public class VideoSeekBar extends RelativeLayout {
    Context context;
    RelativeLayout leftHandle;
    RelativeLayout rightHandle;
    ImageView leftLine;
    ImageView rightLine;
    View grayLeft;
    View grayRight;
    ImageView centerMark;
    RelativeLayout.LayoutParams layoutParams;

    float leftDownX, rightDownX; //记录左右滑块按下时手指的x坐标
    int fillSize = RelativeLayout.LayoutParams.MATCH_PARENT;
    int wrapSize = RelativeLayout.LayoutParams.WRAP_CONTENT;
    String tagName = "VideoSeekBar1";
    int minGap = 60;
    int minPosition = 0; //滑块可移动的最小边距
    int leftPosition = 0; //左边滑块的leftMargin
    int rightPosition = 0; //右边滑块的rightMargin
    /**
     * Extra width subtracted in both clamps, so the handles stay thumbWidth apart plus the fixed
     * gap; set through setThumbWid.
     */
    int thumbWidth = 0;

    OnFinishMoveTagListener finishListener;

    ///////////////////每当左右tag有移动时的回调方法/////////////////////////
    OnMoveTagListener moveListener;

    public void setOnMoveTagListener(OnMoveTagListener listener) {
        this.moveListener = listener;
    }

    public void setOnFinishMoveTagListener(OnFinishMoveTagListener listener) {
        this.finishListener = listener;
    }
    public void setThumbWid(int wid){
        thumbWidth = wid;
    }

    private final OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Both handles share this listener and are told apart by the view passed in.
            if (v == leftHandle) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Log.i("ACTION_DOWN", "ACTION_DOWN");
                        // The x is in the handle's own coordinates; DOWN falls through into MOVE
                        // with zero distance, so a press alone clamps and reapplies the current
                        // margin.
                        leftDownX = event.getX();
                        // 按下后继续按移动处理
                    case MotionEvent.ACTION_MOVE:
                        float disX = event.getX() - leftDownX; // 移动的距离
                        layoutParams = (LayoutParams) leftHandle.getLayoutParams(); // 取滑块当前的布局参数
                        // The distance is added onto the margin as a step, and the int += float
                        // assignment truncates the result.
                        leftPosition += disX; // 控件的leftMargin

                        if (leftPosition <= minPosition) {
                            leftPosition = minPosition;
                        }

                        // The upper clamp keeps the left handle short of the right one: bar width
                        // minus the right margin, this handle's width, a scaled 20, thumbWidth and
                        // 5. E.g. width 1000, right margin 100, handle 40, scaled 20 of 20 and
                        // thumbWidth 0 allow at most 835.
                        if (leftPosition > getWidth() - rightPosition - v.getWidth() - ViewUtils.scaleToScreenWidth(20) - thumbWidth - 5) {
                            leftPosition = getWidth() - rightPosition - v.getWidth() - ViewUtils.scaleToScreenWidth(20) - thumbWidth - 5;
                        }

                        layoutParams.leftMargin = leftPosition;
                        leftHandle.setLayoutParams(layoutParams);
                        setLineLeftWid(leftPosition);
                        setGrayLeftWid(leftPosition);

                        if (moveListener != null) {
                            // Tag id 0 marks the left handle and 1 the right; the value is that
                            // handle's margin.
                            moveListener.onMove(leftPosition, 0);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (finishListener != null) {
                            finishListener.onFinishMove(leftPosition, rightPosition);
                        }
                        break;
                }
            } else if (v == rightHandle) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        rightDownX = event.getX();
                        // 按下后继续按移动处理
                    case MotionEvent.ACTION_MOVE:
                        float disX = event.getX() - rightDownX; // 移动的距离
                        layoutParams = (LayoutParams) rightHandle.getLayoutParams(); // 取滑块当前的布局参数
                        // Moving right shrinks the right margin, so the distance is negated.
                        rightPosition += (-disX); // 控件的rightMargin
                        if (rightPosition <= minPosition) {
                            rightPosition = minPosition;
                        }

                        // Mirror of the left clamp, with the left margin in place of the right.
                        if (rightPosition > getWidth() - leftPosition - v.getWidth() - ViewUtils.scaleToScreenWidth(20) - thumbWidth - 5) {
                            rightPosition = getWidth() - leftPosition - v.getWidth() - ViewUtils.scaleToScreenWidth(20) - thumbWidth - 5;
                        }

                        layoutParams.rightMargin = rightPosition;
                        rightHandle.setLayoutParams(layoutParams);
                        setLineRightWid(rightPosition);
                        setGrayRightWid(rightPosition);

                        if (moveListener != null) {
                            moveListener.onMove(rightPosition, 1);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (finishListener != null) {
                            finishListener.onFinishMove(leftPosition, rightPosition);
                        }
                        break;
                }
            }
            invalidate();
            // Returning true keeps the handle receiving the rest of the gesture.
            return true;
        }
    };

    public VideoSeekBar(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public VideoSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public VideoSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }


    private void initViews() {
        RelativeLayout contentView = (RelativeLayout) LayoutInflater.from(context).inflate(ResourceIds.video_seek_bar, null);
        // The inflated content fills this view, and layoutParams starts out as its params.
        addView(contentView, layoutParams = new LayoutParams(fillSize, fillSize));

        leftHandle = (RelativeLayout) contentView.findViewById(IdRes2.left_handle);
        leftHandle.setOnTouchListener(touchListener);
        rightHandle = (RelativeLayout) contentView.findViewById(IdRes2.right_handle);
        rightHandle.setOnTouchListener(touchListener);

        leftLine = (ImageView) contentView.findViewById(IdRes2.left_line);
        rightLine = (ImageView) contentView.findViewById(IdRes2.right_line);
        grayLeft = contentView.findViewById(IdRes2.gray_left);
        grayRight = contentView.findViewById(IdRes2.gray_right);

        centerMark = (ImageView) contentView.findViewById(IdRes2.center_mark);
        centerMark.setVisibility(View.GONE);

    }

    private void setGrayLeftWid(int wid) {
        layoutParams = (LayoutParams) grayLeft.getLayoutParams();
        layoutParams.width = wid + ViewUtils.scaleToScreenWidth(40);
    }

    private void setGrayRightWid(int wid) {
        layoutParams = (LayoutParams) grayRight.getLayoutParams();
        layoutParams.width = wid + ViewUtils.scaleToScreenWidth(40);
    }

    private void setLineLeftWid(float x) {
        layoutParams = (LayoutParams) leftLine.getLayoutParams();
        // Both edge lines share this left margin, set a scaled 30 beyond the handle's margin, so
        // the lines start at the left handle.
        layoutParams.leftMargin = (int) x + ViewUtils.scaleToScreenWidth(30);

        leftLine.setLayoutParams(layoutParams);

        layoutParams = (LayoutParams) rightLine.getLayoutParams();
        layoutParams.leftMargin = (int) x + ViewUtils.scaleToScreenWidth(30);

        rightLine.setLayoutParams(layoutParams);
    }

    private void setLineRightWid(float x) {
        layoutParams = (LayoutParams) leftLine.getLayoutParams();
        // Mirror of setLineLeftWid for the right margins, so the lines end at the right handle.
        layoutParams.rightMargin = (int) x + ViewUtils.scaleToScreenWidth(30);

        leftLine.setLayoutParams(layoutParams);

        layoutParams = (LayoutParams) rightLine.getLayoutParams();
        layoutParams.rightMargin = (int) x + ViewUtils.scaleToScreenWidth(30);
        rightLine.setLayoutParams(layoutParams);
    }

    public void initPositions(int frameViewWid) {
        // Centers the strip: screen width less four scaled 20 gaps and the strip width, halved per
        // side. E.g. a 1080 screen, scaled 20 of 20 and a 600 strip give 200, and any result up to
        // a scaled 32 is raised to that.
        int pos = (ViewUtils.screenWidth - (ViewUtils.scaleToScreenWidth(20) * 2) - ( ViewUtils.scaleToScreenWidth(20) * 2) - frameViewWid) / 2;
        if (pos <= ViewUtils.scaleToScreenWidth(32)) {
            pos = ViewUtils.scaleToScreenWidth(32);
        }
        rightPosition = leftPosition = pos;

        layoutParams = (LayoutParams) leftHandle.getLayoutParams();

        // Checked against the previous minPosition, which is 0 on the first call.
        if (leftPosition <= minPosition) {
            leftPosition = minPosition;
        }

        layoutParams.leftMargin = leftPosition;
        leftHandle.setLayoutParams(layoutParams);

        layoutParams = (LayoutParams) rightHandle.getLayoutParams();

        if (rightPosition <= minPosition) {
            rightPosition = minPosition;
        }

        layoutParams.rightMargin = rightPosition;
        rightHandle.setLayoutParams(layoutParams);

        setLineLeftWid(leftPosition);
        setLineRightWid(rightPosition);

        setGrayLeftWid(leftPosition);
        setGrayRightWid(rightPosition);

        invalidate();

        // Set after placing, so the starting spot becomes the outward limit for both handles
        // during drags; a later call clamps against this value above.
        minPosition = leftPosition;

        if (finishListener != null){
            // Reports the starting margins once, as if a drag had just ended.
            finishListener.onFinishMove(minPosition, rightPosition);
        }
    }

    public interface OnMoveTagListener {
        public void onMove(int curPosition, int tagID);
    }

    public interface OnFinishMoveTagListener {
        public void onFinishMove(int startPosition, int endPosition);
    }


}
