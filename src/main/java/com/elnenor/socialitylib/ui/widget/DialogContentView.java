/*
 * Dialog body that inflates a fixed layout and looks up its title, content, hint, footer,
 * extra-text, icon, timer and two button views. It exposes chained setters that each return this,
 * so a caller can configure it in one expression, and many of the later setters simply forward to
 * earlier ones. Taps on either button or on the root stop the countdown and report through the
 * DismissListener set by setOnViewActionCallBack; a root tap reports only while cancelable is
 * true. A Handler-driven runnable counts minutes and seconds down, and refreshTimer shows them as
 * MM:SS and reports a dismiss when both reach zero.
 */
package com.elnenor.socialitylib.ui.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.res.ResourceIds;
import app.social.core.ViewIds;
import app.ui.listener.DismissListener;
import app.ui.listener.DismissableView;
import app.dialog.ViewUtils;

import java.text.DecimalFormat;
import java.text.Format;

public class DialogContentView extends RelativeLayout implements DismissableView, View.OnClickListener
{
    LayoutInflater inflater;
    View rootView;
    LinearLayout outerArea;
    RelativeLayout leftButton;
    RelativeLayout rightButton;
    LinearLayout contentLayout;
    ImageView iconView;
    TextView topText;
    TextView timerText;
    TextView contentText;
    TextView subTitleText;
    TextView footerText;
    TextView leftButtonText;
    TextView rightButtonText;
    TextView extraText;
    /**
     * Null until setOnViewActionCallBack is called; every dismiss path checks it, so without it
     * taps only stop the timer.
     */
    DismissListener dismissCallback;
    public DialogContentView(Context context)
    {
        super(context);
        initViews();
        bindListeners();
    }
    private void bindListeners()
    {
        rootView.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        // outerArea gets this listener though onClick has no branch for it; being clickable, it
        // takes taps inside the dialog area so they do nothing instead of reaching rootView as a
        // cancel tap.
        outerArea.setOnClickListener(this);
        rightButton.setOnTouchListener(ViewUtils.createDefaultPressListener());
        leftButton.setOnTouchListener(ViewUtils.createDefaultPressListener());
    }
    /**
     * Pads each part to two digits: minutes 3 and seconds 7 render as 03:07.
     */
    Format timeFormat=new DecimalFormat("00");
    private void refreshTimer()
    {
        timerText.setText(timeFormat.format(minutes)+":"+timeFormat.format(seconds));
        // Reaching 00:00 reports a dismiss through the same callback a button tap uses.
        if(minutes==0&&seconds==0)
        {
            if (dismissCallback!=null)
                dismissCallback.onDismiss();
        }
    }
    private void initViews()
    {
        inflater = LayoutInflater.from(getContext());
        rootView = inflater.inflate(ResourceIds.dialogContentLayout, null);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.addView(rootView, params);


        leftButton = (RelativeLayout) rootView.findViewById(ViewIds.leftButton);
        rightButton = (RelativeLayout) rootView.findViewById(ViewIds.rightButton);
        contentLayout = (LinearLayout) rootView.findViewById(ViewIds.contentLayout);
        iconView = (ImageView) rootView.findViewById(ViewIds.icon);
        topText = (TextView) rootView.findViewById(ViewIds.titleText);
        timerText=(TextView) rootView.findViewById(ViewIds.timerText);
        contentText = (TextView) rootView.findViewById(ViewIds.contentText);
        subTitleText = (TextView) rootView.findViewById(ViewIds.subTitleText);
        footerText = (TextView) rootView.findViewById(ViewIds.footerText);
        leftButtonText = (TextView) rootView.findViewById(ViewIds.leftButtonText);
        outerArea= (LinearLayout) rootView.findViewById(ViewIds.outerArea);
        rightButtonText = (TextView) rootView.findViewById(ViewIds.rightButtonText);
        extraText = (TextView) rootView.findViewById(ViewIds.extraText);
    }
    private void stopTimer()
    {
        // After the first call handler is null, so later calls from any tap skip this block.
        if (handler!=null)
        {
            // A null token removes every pending post on this handler, including the next tick.
            handler.removeCallbacksAndMessages(null);
            tickRunnable=null;
            handler = null;
        }
    }
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds this view, normally the main thread where the text views may be updated.
     */
    Handler handler = new Handler();
    int seconds = 0;
    int minutes = 0;
    /**
     * Read only by the root-tap branch of onClick; button taps dismiss regardless of it.
     */
    private boolean cancelable = true;
    // counts down once per second, rolling minutes over into seconds
    private Runnable tickRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // Worked example: from 1:00 the decrement gives -1, so seconds is clamped, minutes
            // drops to 0 and seconds becomes 59, showing 00:59; from 0:01 it reaches 0 and shows
            // 00:00, which triggers the dismiss in refreshTimer.
            if (--seconds < 0)
            {
                seconds = 0;
                // Drops any tick still queued before the repost below.
                handler.removeCallbacks(tickRunnable);
                if (minutes>0)
                {
                    minutes--;
                    seconds=59;
                }
            }

            refreshTimer();
            // Reposts itself on every run, so the countdown continues one tick per second until
            // stopTimer clears the handler.
            handler.postDelayed(tickRunnable, 1000);
        }
    };

    /**
     * The button's background must be a GradientDrawable, such as a shape drawable; setColor
     * recolours it in place, and a background of any other type makes the cast throw
     * ClassCastException.
     */
    public DialogContentView setLeftButtonColor(int buttonColor)
    {
        ((GradientDrawable) leftButton.getBackground()).setColor(buttonColor);
        return this;
    }

    public DialogContentView setContentText(String contentText)
    {
        // Null or empty text keeps the text already shown; it never clears it.
        if (!TextUtils.isEmpty(contentText))
            this.contentText.setText(contentText);
        return this;
    }
    public DialogContentView setContentTextWithGravity(String contentText,int gravity)
    {
        if (!TextUtils.isEmpty(contentText))
        {
            this.contentText.setText(contentText);
            this.contentText.setGravity(gravity);
        }
        return this;
    }
    public DialogContentView setContentTopMargin(int contentMargin)
    {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) contentText.getLayoutParams();
        // The argument is in dp and converted to pixels; the cast needs contentText to sit in a
        // LinearLayout.
        lp.topMargin = ViewUtils.dpToPx(contentMargin);
        return this;
    }

    public DialogContentView setContentTextSize(int contentSize)
    {
        // TextView.setTextSize(float) takes scaled pixels (sp).
        contentText.setTextSize(contentSize);

        return this;
    }

    public DialogContentView setContentBackgroundResource(int resId)
    {
        contentLayout.setBackgroundResource(resId);

        return this;
    }

    public DialogContentView setTimerText(String timerText)
    {
        // Null or empty hides the timer line; any other text shows it as given.
        if (TextUtils.isEmpty(timerText))
        {
            this.timerText.setVisibility(View.GONE);
        }
        else
        {
            this.timerText.setVisibility(View.VISIBLE);
            this.timerText.setText(timerText);
        }
        return this;
    }
    public DialogContentView setContentHeight(int contentHeight)
    {
        // Height is in pixels; 0 collapses the content area and also gives it a 12 dp bottom
        // margin.
        contentLayout.getLayoutParams().height = contentHeight;
        if (contentHeight==0)
        {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
            lp.bottomMargin = ViewUtils.dpToPx(12);
        }
        return this;
    }

    public DialogContentView setIconResource(int resId)
    {
        iconView.setImageResource(resId);

        return this;
    }

    @Override
    public void onClick(View v)
    {
        // The right and left branches only run while this view is still the button's click
        // listener, since setRightButton, setRightButtonClick and setLeftButton replace it.
        if (v == rightButton)
        {
            stopTimer();
            if (dismissCallback != null)
            {
                dismissCallback.onDismiss();
            }
        }
        else if (v == leftButton)
        {
            stopTimer();
            if (dismissCallback != null)
            {
                dismissCallback.onDismiss();
            }
        }
        else if (v==rootView)
        {
            stopTimer();
            // The timer stops even when cancelable is false and nothing is dismissed.
            if (dismissCallback!=null&&cancelable)
            {
                dismissCallback.onDismiss();
            }
        }
    }

    public DialogContentView setCancelable(boolean cancelable)
    {
        if (cancelable)
        {
            this.cancelable = true;
        }
        else
        {
            this.cancelable = false;
        }
        return this;
    }

    public DialogContentView setRightButtonClick(OnClickListener onClickListener)
    {
        // A null listener hides the right button and gives the left button a 48 dp bottom margin;
        // a non-null one replaces this view's own dismiss handling on it.
        if (onClickListener != null)
        {
            rightButton.setOnClickListener(onClickListener);
            rightButton.setVisibility(VISIBLE);
        }
        else
        {
            rightButton.setVisibility(GONE);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) leftButton.getLayoutParams();
            lp.bottomMargin = ViewUtils.dpToPx(48);
        }

        return this;
    }
    public DialogContentView setRightButton(String text, OnClickListener onClickListener)
    {
        // Empty text keeps the current label; a null listener hides the button afterwards even
        // when text was given.
        if (!TextUtils.isEmpty(text))
        {
            rightButtonText.setText(text);
            rightButton.setVisibility(VISIBLE);
        }
        if (onClickListener != null)
        {
            rightButton.setOnClickListener(onClickListener);
        }
        else
        {
            rightButton.setVisibility(GONE);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) leftButton.getLayoutParams();
            lp.bottomMargin = ViewUtils.dpToPx(48);
        }

        return this;
    }

    public DialogContentView setLeftButton(String text, OnClickListener onClickListener)
    {
        if (!TextUtils.isEmpty(text))
        {
            leftButtonText.setText(text);
            // Fake bold draws the label heavier without needing a bold font face.
            leftButtonText.getPaint().setFakeBoldText(true);
        }
        // Set even when null: a null listener removes the click handler, including this view's
        // dismiss branch, so taps on the left button then do nothing.
        leftButton.setOnClickListener(onClickListener);

        return this;
    }

    @Override
    public void setOnViewActionCallBack(DismissListener dismissCallback)
    {
        this.dismissCallback = dismissCallback;
    }
    public DialogContentView setContentTopMarginPx(int marginPx)
    {
        // Converts the value from dp and applies it as the top margin of leftButton, not of
        // contentText.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) leftButton.getLayoutParams();
        lp.topMargin = ViewUtils.dpToPx(marginPx);
        return this;
    }
    public DialogContentView setSubTitleText(String subTitle)
    {
        if (!TextUtils.isEmpty(subTitle))
        {
            subTitleText.setVisibility(VISIBLE);
            subTitleText.setText(subTitle);
        }
        return this;

    }
    public DialogContentView setSubTitleWithGravity(String subTitle,int gravity,int paddingLeft)
    {
        if (!TextUtils.isEmpty(subTitle))
        {
            subTitleText.setVisibility(VISIBLE);
            subTitleText.setText(subTitle);
            subTitleText.getLayoutParams().width=ViewGroup.LayoutParams.MATCH_PARENT;
            subTitleText.setGravity(gravity);
            // paddingLeft is raw pixels and is applied only for Gravity.LEFT; other gravities keep
            // the existing padding.
            if (gravity== Gravity.LEFT)
                subTitleText.setPadding(paddingLeft,0,0,0);
        }
        return this;
    }
    public DialogContentView setFooterText(String footerText)
    {

        if (!TextUtils.isEmpty(footerText))
        {
            this.footerText.setVisibility(VISIBLE);
            this.footerText.setText(footerText);
        }

        return this;
    }
    public DialogContentView setTopText(String text)
    {
        if (!TextUtils.isEmpty(text))
        {
            topText.setVisibility(VISIBLE);
            topText.setText(text);
        }
        return this;
    }
    public DialogContentView setTopTextSize(int sizeSp)
    {
        topText.setTextSize(sizeSp);
        return this;
    }

    // ---- The names DialogUtils uses. ----
    public DialogContentView setTitle(String title)
    {
        if (!TextUtils.isEmpty(title))
        {
            topText.setText(title);
            topText.setVisibility(VISIBLE);
        }
        return this;
    }

    public DialogContentView setTitleSize(int sizeDp)
    {
        // Unlike setTopTextSize, which uses sp, this sizes the title in dp, so it ignores the
        // user's font scale.
        topText.setTextSize(android.util.TypedValue.COMPLEX_UNIT_DIP, sizeDp);
        return this;
    }

    public DialogContentView setMessage(String message)
    {
        return setContentText(message);
    }

    public DialogContentView setMessageWithGravity(String message, int gravity)
    {
        return setContentTextWithGravity(message, gravity);
    }

    public DialogContentView setMessageSize(int size)
    {
        return setContentTextSize(size);
    }

    public DialogContentView setMessageMarginTop(int margin)
    {
        return setContentTopMargin(margin);
    }

    public DialogContentView setHint(String hint)
    {
        return setSubTitleText(hint);
    }

    public DialogContentView setFootnote(String footnote)
    {
        return setFooterText(footnote);
    }

    /** The extra line under the content: its text, at most maxLines lines, topMargin above it. */
    public DialogContentView setExtraText(String text, int maxLines, int topMargin)
    {
        extraText.setText(text);
        extraText.setMaxLines(maxLines);
        // topMargin is raw pixels and is applied only when the parent gives margin layout params.
        if (extraText.getLayoutParams() instanceof MarginLayoutParams)
        {
            ((MarginLayoutParams) extraText.getLayoutParams()).topMargin = topMargin;
        }
        // Visibility follows the text: null or empty hides the line, unlike the other text
        // setters, which leave it alone.
        extraText.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
        return this;
    }

    public DialogContentView setImageResource(int resId)
    {
        return setIconResource(resId);
    }

    public DialogContentView setImageDrawable(android.graphics.drawable.Drawable drawable)
    {
        iconView.setImageDrawable(drawable);
        iconView.setVisibility(drawable == null ? GONE : VISIBLE);
        return this;
    }

    /** Height of the top image; 0 hides it. */
    public DialogContentView setImageHeight(int height)
    {
        // Height is raw pixels; zero or negative hides the image.
        if (height <= 0)
        {
            iconView.setVisibility(GONE);
        }
        else
        {
            iconView.getLayoutParams().height = height;
            iconView.setVisibility(VISIBLE);
        }
        return this;
    }

    public DialogContentView setTopBackground(int resId)
    {
        iconView.setBackgroundResource(resId);
        return this;
    }

    /**
     * Raw pixels here, while setContentTopMarginPx converts the same margin from dp.
     */
    public DialogContentView setButtonMarginTop(int margin)
    {
        ((MarginLayoutParams) leftButton.getLayoutParams()).topMargin = margin;
        return this;
    }

    /** The primary (left, bold) button's colour. */
    public DialogContentView setThemeColor(int color)
    {
        return setLeftButtonColor(color);
    }

    public DialogContentView setPositiveButton(String text, OnClickListener listener)
    {
        return setLeftButton(text, listener);
    }

    /** The secondary (right) button; a null listener hides it. */
    public DialogContentView setNegativeButton(String text, OnClickListener listener)
    {
        return setRightButton(text, listener);
    }

    public DialogContentView setOnNegativeClickListener(OnClickListener listener)
    {
        return setRightButtonClick(listener);
    }
}
