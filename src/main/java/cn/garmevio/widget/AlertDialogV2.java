/*
 * Builds a dialog body as a vertical stack of a title row, a fixed-width message area and a button
 * row whose buttons are split by one-pixel gaps, and lets callers change each part through chained
 * setters. The constructor lays everything out once and adds a default title and one default
 * button. The first later addButton call relabels that default button instead of adding a second
 * one. Each button click passes the button's tag to the caller's listener as the which argument
 * and then dismisses the dialog.
 */
package cn.garmevio.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garmevio.tianutils.ShareData;

public class AlertDialogV2 extends AlertDialogV1 {

    private static final String TAG = AlertDialogV2.class.getName();

    private LinearLayout container;

    public LinearLayout contentLayout;

    public TextView content;

    public LinearLayout btnLayout;

    public LinearLayout titleLayout;

    private TextView titleText;

    private LinearLayout.LayoutParams layoutParams;

    /**
     * Becomes true once a caller's addButton has taken over the default button from initLayout;
     * from then on every addButton call appends a new button.
     */
    private boolean oneButtonAdded;

    private int buttonPressColor = 0xf4f4f4f4;

    /**
     * Returned by the setters so calls can chain, and passed to listeners as the dialog.
     */
    private AlertDialogV2 self = this;

    private int contentWidth;

    private int contentMinHeight;


    public AlertDialogV2(Context context) {
        // The default size is 80% of screen width with a minimum height of 5% of screen height; on
        // a 720×1280 screen that gives a width of 576 and a minimum height of 64.
        this(context, (int) (ShareData.getScreenW() * 0.8f), (int) (ShareData.getScreenH() * 0.05f));
    }

    public AlertDialogV2(Context mContext, int contentWidth, int contentMinHeight) {
        super(mContext);
        this.mContext = mContext;

        this.contentWidth = contentWidth;
        this.contentMinHeight = contentMinHeight;

        initLayout();
    }

    /**
     * Order matters: btnLayout must exist before the closing addButton call, and the button made
     * there gets tag 0, which a caller's first addButton later reuses.
     */
    private void initLayout() {
        container = new LinearLayout(mContext);
        container.setOrientation(LinearLayout.VERTICAL);
        addContentView(container);

        int margin = ShareData.getRealPixel_720P(15);

        layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        titleLayout = new LinearLayout(mContext);
        titleLayout.setPadding(margin, ShareData.getRealPixel_720P(20), margin, 0);
        container.addView(titleLayout, layoutParams);
        addTitle("提示");

        // Only the content row has a fixed width, so it sets the dialog's width, and the title and
        // button rows match it.
        layoutParams = new LinearLayout.LayoutParams(this.contentWidth, LayoutParams.WRAP_CONTENT);
        contentLayout = new LinearLayout(mContext);
        contentLayout.setMinimumHeight(this.contentMinHeight);
        contentLayout.setPadding(margin, 0, margin, ShareData.getRealPixel_720P(20));
        contentLayout.setGravity(Gravity.CENTER);
        container.addView(contentLayout, layoutParams);
        layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        content = new TextView(mContext);
        content.setTextSize(18);
        content.setMinLines(1);
        contentLayout.addView(content, layoutParams);

        layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ShareData.getRealPixel_720P(100));
        btnLayout = new LinearLayout(mContext);
        // The one-pixel top padding lets this layout's background show above the buttons as a
        // divider line; the one-pixel left margins set in addButton do the same between buttons.
        btnLayout.setPadding(0, 1, 0, 0);
        btnLayout.setBackgroundDrawable(getShapeDrawable(true, 0x1E000000));
        container.addView(btnLayout, layoutParams);

        addButton("确定", null);
    }

    /**
     * Replaces whatever the title row holds; passing null leaves the row empty. Weight 1 with
     * center gravity centers the view within the row.
     */
    public void setTitleView(View view) {
        if (titleLayout != null) {
            titleLayout.removeAllViewsInLayout();
            if (view != null) {
                layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
                layoutParams.gravity = Gravity.CENTER;
                titleLayout.addView(view, layoutParams);
            }
        }
    }

    public void addTitle(String title) {
        titleText = new TextView(mContext);
        titleText.setGravity(Gravity.CENTER);
        titleText.setTextSize(20);
        titleText.setSingleLine(true);
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        titleText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        titleText.setText(title);
        titleText.setMinHeight(ShareData.getRealPixel_720P(100));

        setTitleView(titleText);
    }

    /**
     * Changes only the TextView made by the last addTitle call; after setTitleView is given
     * another view, that TextView is no longer on screen.
     */
    public AlertDialogV2 setTitle(String text) {

        if (titleText != null) {
            titleText.setText(text);
        }
        return self;
    }

    public AlertDialogV2 setMessage(String text) {
        if (content != null) {
            content.setText(text);
        }

        return self;
    }

    public AlertDialogV2 setMessageGravity(int gravity) {
        if (content != null) {
            content.setGravity(gravity);
        }

        return self;
    }

    /**
     * Removes the title, content and button rows together, leaving only the given view in the
     * container.
     */
    public void setMiddleContentView(View view) {
        if (container != null) {
            container.removeAllViewsInLayout();

            container.addView(view);
        }
    }

    public AlertDialogV2 addButton(String text, DialogInterface.OnClickListener listener) {
        final DialogInterface.OnClickListener e = listener;
        View.OnClickListener l = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (e != null) {
                    // The tag was stored as an int, so its string form parses back to the button's
                    // position: 0 for the first button, 1 for the next, and so on.
                    e.onClick(self, Integer.parseInt(v.getTag().toString()));
                }
                // Runs even when no listener was given, so every button closes the dialog.
                self.dismiss();
            }
        };

        TextView button;
        int count = btnLayout.getChildCount();

        // True only once: right after initLayout the single child is the default button, which
        // gets relabeled rather than duplicated.
        if (!oneButtonAdded && count == 1) {
            oneButtonAdded = true;

            button = (TextView) btnLayout.getChildAt(0);
            button.setText(text);
            button.setOnClickListener(l);
        }
        else {
            button = new TextView(mContext);
            button.setTag(count);
            button.setGravity(Gravity.CENTER);
            button.setTextSize(20);
            button.setTextColor(0xff00a7ff);
            button.setText(text);
            button.setOnClickListener(l);

            layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1);
            // A count of 0 only happens for the default button built in initLayout.
            if (count < 1) {
                button.setBackgroundDrawable(getShapePressedDrawable(true, 0xFFFFFFFF, buttonPressColor));
            }
            else {
                // The button that was last gets a new background. On the third addButton call,
                // child 0 gets the true variant and the new button (tag 1) the false variant. On
                // the fourth call, child 1 switches to the two-argument variant.
                View pre = btnLayout.getChildAt(count - 1);
                if (count == 1) {
                    pre.setBackgroundDrawable(getPressedDrawable(true, 0xFFFFFFFF, buttonPressColor));
                }
                else {
                    pre.setBackgroundDrawable(getPressedDrawable(0xFFFFFFFF, buttonPressColor));
                }
                layoutParams.leftMargin = 1;
                button.setBackgroundDrawable(getPressedDrawable(false, 0xFFFFFFFF, buttonPressColor));
            }
            btnLayout.addView(button, layoutParams);
        }

        return self;
    }

}
