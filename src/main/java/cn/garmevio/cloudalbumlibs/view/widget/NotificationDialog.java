/*
 * Wraps an AlertDialogV1 around a message-and-buttons layout built in code, in one of three
 * arrangements chosen by DialogLayoutStyle. The constructor stores the DialogConfiguration before
 * initView runs, because initView reads its texts, button sizes and touch listeners. The
 * constructor then adds the container to the dialog at the configured width and height, sets the
 * corner radius and applies the dim amount. DEFAULT_STYLE builds a divider and a side-by-side row
 * of cancel and confirm TextViews; the other two styles build a ConfirmBtnCell, and VERTICAL_STYLE
 * also adds a cancel text below it. show, dismiss and isShowing pass straight through to the
 * wrapped dialog.
 */
package cn.garmevio.cloudalbumlibs.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garmevio.cloudalbumlibs.R;
import cn.garmevio.cloudalbumlibs.view.cell.ConfirmBtnCell;
import cn.garmevio.widget.AlertDialogV1;

import static cn.garmevio.tianutils.ShareData.PxToDpi_xhdpi;
import static cn.garmevio.tianutils.ShareData.getRealPixel_720P;

public class NotificationDialog {

    private   AlertDialogV1     mAlerDialog;
    private   LinearLayout      mDialogViewContainer;
    private   LinearLayout      decisionBtnContainer;
    /**
     * Read only while the constructor and initView run; changing its fields after construction
     * does not alter views already built.
     */
    private DialogConfiguration mConfiguration;
    private View verticalDividerLine;
    private TextView notification;

    /**
     * Public so callers can set its text and listeners. It is created only in DEFAULT_STYLE and
     * VERTICAL_STYLE, so it stays null for SINGLE_BTN_STYLE.
     */
    public TextView cancelBtn;
    private View     horizontalDividerLine;
    /**
     * Created only in DEFAULT_STYLE, which gives it no text or listener, so the caller supplies
     * both. In the other styles this field stays null and confirmBtnCell is used instead.
     */
    public TextView confirm;
    /**
     * Created only in VERTICAL_STYLE and SINGLE_BTN_STYLE; its text and touch listener come from
     * the configuration.
     */
    public ConfirmBtnCell confirmBtnCell;

    public NotificationDialog(Context context) {
        this(context, DialogLayoutStyle.DEFAULT_STYLE, new DialogConfiguration());
    }

    public NotificationDialog(Context context, DialogLayoutStyle layoutStyle) {
        this(context, layoutStyle, new DialogConfiguration());
    }

    /**
     * The configuration must not be null, because initView and the lines after it read its fields
     * directly.
     */
    public NotificationDialog(Context context, DialogLayoutStyle layoutStyle, DialogConfiguration configuration) {
        mAlerDialog = new AlertDialogV1(context);
        mAlerDialog.setCancelable(true);
        this.mConfiguration = configuration;
        initView(context, layoutStyle);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mConfiguration.mWidth, mConfiguration.mHeight);
        mAlerDialog.addContentView(mDialogViewContainer, params);
        mAlerDialog.setRadius(mConfiguration.mRadius);
        // A mBgAlpha of 0 skips this block and leaves the window's existing dim setting. The
        // default 0.3 dims the screen behind the dialog by 30 percent.
        if (mConfiguration.mBgAlpha != 0) {
            Window window = mAlerDialog.getWindow();
            // Dialog.getWindow can return null, so the window is checked before it is used.
            if (window != null) {
                window.setDimAmount(mConfiguration.mBgAlpha);
                window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND );
            }
        }
    }

    private void initView(Context context, DialogLayoutStyle layoutStyle) {
        mDialogViewContainer = new LinearLayout(context);
        mDialogViewContainer.setOrientation(LinearLayout.VERTICAL);
        mDialogViewContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        notification = new TextView(context);
        notification.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        notification.setTextColor(Color.parseColor("#333333"));
        notification.setGravity(Gravity.CENTER);
        notification.setText(mConfiguration.mNotificationText);
        decisionBtnContainer = new LinearLayout(context);
        switch (layoutStyle) {
            case DEFAULT_STYLE:
                // In DEFAULT_STYLE the message gets a fixed height of 240 units. Below it come a
                // 1-unit divider and an 88-unit button row whose widths add up to 270 + 1 + 269 =
                // 540 units.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, PxToDpi_xhdpi(240));
                notification.setLayoutParams(params);
                verticalDividerLine = new View(context);
                params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, PxToDpi_xhdpi(1));
                verticalDividerLine.setBackgroundColor(Color.parseColor("#f0f0f0"));
                verticalDividerLine.setLayoutParams(params);
                params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, PxToDpi_xhdpi(88));
                decisionBtnContainer.setLayoutParams(params);
                decisionBtnContainer.setOrientation(LinearLayout.HORIZONTAL);
                cancelBtn = new TextView(context);
                params = new LinearLayout.LayoutParams(PxToDpi_xhdpi(270), PxToDpi_xhdpi(88));
                cancelBtn.setGravity(Gravity.CENTER);
                cancelBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                cancelBtn.setTextColor(Color.parseColor("#32bea0"));
                cancelBtn.setBackgroundResource(R.drawable.beauty_cloudalbum_leftbtn_bk);
                decisionBtnContainer.addView(cancelBtn, params);
                horizontalDividerLine = new View(context);
                params = new LinearLayout.LayoutParams(PxToDpi_xhdpi(1), PxToDpi_xhdpi(88));
                horizontalDividerLine.setBackgroundColor(Color.parseColor("#f0f0f0"));
                decisionBtnContainer.addView(horizontalDividerLine, params);
                confirm = new TextView(context);
                params = new LinearLayout.LayoutParams(PxToDpi_xhdpi(269),getRealPixel_720P(88));
                confirm.setBackgroundResource(R.drawable.beauty_cloudalbum_rightbtn_bk);
                decisionBtnContainer.addView(confirm, params);
                break;
            // Both styles share the message and confirm-button setup; only VERTICAL_STYLE goes on
            // to add the spacer and the cancel text.
            case VERTICAL_STYLE:
            case SINGLE_BTN_STYLE:
                params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                params.topMargin = PxToDpi_xhdpi(61);
                notification.setLayoutParams(params);
                // The button area has a fixed height of 168 units. In VERTICAL_STYLE the confirm
                // button takes its wrapped height and the weighted spacer fills the rest, so the
                // cancel text is centered in the leftover space.
                params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, PxToDpi_xhdpi(168));
                params.topMargin = PxToDpi_xhdpi(50);
                decisionBtnContainer.setLayoutParams(params);
                decisionBtnContainer.setOrientation(LinearLayout.VERTICAL);
                decisionBtnContainer.setGravity(Gravity.CENTER_HORIZONTAL);
                confirmBtnCell = new ConfirmBtnCell(context, mConfiguration.mConfirmBtnWidth, mConfiguration.mConfirmBtnHeight, mConfiguration.mConfirmBtnRadius);
                confirmBtnCell.setUpBtnText(mConfiguration.mConfirmText);
                params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                confirmBtnCell.setLayoutParams(params);
                decisionBtnContainer.addView(confirmBtnCell);
                // Taps are handled through touch listeners from the configuration; if a listener
                // is null, the button has no touch handling.
                confirmBtnCell.setOnTouchListener(mConfiguration.mConfirmTouchListener);
                if (layoutStyle == DialogLayoutStyle.VERTICAL_STYLE) {
                    // Weighted spacer below the confirm button that centers the cancel text
                    FrameLayout spaceCell = new FrameLayout(context);
                    spaceCell.setClickable(false);
                    params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 0, 1);
                    spaceCell.setLayoutParams(params);
                    decisionBtnContainer.addView(spaceCell);
                    cancelBtn = new TextView(context);
                    cancelBtn.setClickable(true);
                    cancelBtn.setGravity(Gravity.CENTER);
                    cancelBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    cancelBtn.setText(mConfiguration.mCancelText);
                    cancelBtn.setLayoutParams(params);
                    cancelBtn.setIncludeFontPadding(false);
                    cancelBtn.setOnTouchListener(mConfiguration.mCancelTouchListener);
                    FrameLayout.LayoutParams cancelBtnParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
                    // These FrameLayout params replace the weighted LinearLayout params set a few
                    // lines above, because the cancel text's parent is the spacer FrameLayout and
                    // it must be centered inside it.
                    cancelBtn.setLayoutParams(cancelBtnParams);
                    spaceCell.addView(cancelBtn);
                }
                break;
        }
        // The message is added here, followed by the divider when one was built, then the button
        // row.
        mDialogViewContainer.addView(notification);
        // Only DEFAULT_STYLE creates the divider, so this check leaves it out in the other two
        // styles.
        if (verticalDividerLine != null) {
            mDialogViewContainer.addView(verticalDividerLine);
        }
        mDialogViewContainer.addView(decisionBtnContainer);
    }

    public void show() {
        if (mAlerDialog != null) {
            mAlerDialog.show();
        }
    }

    public void dismiss() {
        if (mAlerDialog != null) {
            mAlerDialog.dismiss();
        }
    }

    public boolean isShowing() {
        return mAlerDialog != null ? mAlerDialog.isShowing() : false;
    }

    public enum DialogLayoutStyle {
        DEFAULT_STYLE, VERTICAL_STYLE, SINGLE_BTN_STYLE
    }

    /**
     * Default sizes for the dialog and its buttons, scaled through PxToDpi_xhdpi when each
     * configuration is created. Callers override the public fields before passing the
     * configuration to the constructor.
     */
    public static class DialogConfiguration {
        public int mWidth = PxToDpi_xhdpi(568);
        /**
         * WRAP_CONTENT lets the dialog's height follow its content.
         */
        public int mHeight = LayoutParams.WRAP_CONTENT;
        public int mRadius = PxToDpi_xhdpi(39);
        public int mConfirmBtnWidth = PxToDpi_xhdpi(420);
        public int mConfirmBtnHeight = PxToDpi_xhdpi(78);
        public int mConfirmBtnRadius = PxToDpi_xhdpi(39);
        public String mNotificationText;
        /**
         * Passed to Window.setDimAmount, which takes a value from 0 (no dim) to 1 (fully dark); 0
         * here skips dimming entirely.
         */
        public float mBgAlpha = 0.3f;
        public String mConfirmText = "确定";
        public java.lang.String mCancelText = "取消";
        public View.OnTouchListener mConfirmTouchListener;
        public View.OnTouchListener mCancelTouchListener;
    }
}
