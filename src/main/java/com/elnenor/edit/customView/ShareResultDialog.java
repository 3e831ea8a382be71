/*
 * Shows a borderless dialog with one centred icon above a white message, chosen by index from four
 * fixed result kinds. The views are built in the constructor, and onCreate later attaches the root
 * layout as content. showDiaolg swaps the icon and text from two parallel arrays and then shows
 * the dialog. show fades the root in each time. Both arrays share currentIndex, so they must keep
 * the same length and order.
 */
package com.elnenor.edit.customView;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garmevio.tianutils.ShareData;

import com.elnenor.camera21.R;
import com.elnenor.utils.ColorUtils2;

public class ShareResultDialog extends Dialog {


    private Context context;

    /**
     * Parallel to messageResIds by index: entries 0 and 1 use the success icon, entries 2 and 3
     * the failure icon. The range check in showDiaolg uses this array's length.
     */
    private int[] iconResIds = new int[]{R.drawable.ic_share_success, R.drawable.ic_share_success, R.drawable.ic_share_fail, R.drawable.ic_share_fail};
    private int[] messageResIds = new int[]{cn.garmevio.bloglibs.R.string.share_success, R.string.share_save_success, R.string.share_fail, R.string.no_Internet};

    /**
     * Starts at 0, so a dialog that is shown without showDiaolg displays the first icon and
     * message.
     */
    private int currentIndex = 0;

    private FrameLayout rootLayout;
    private LinearLayout contentLayout;
    private ImageView iconView;
    private TextView messageView;

    public ShareResultDialog(@NonNull Context context) {
        super(context, R.style.BaseDialogStyle);
        this.context = context;
        initViews();
    }

    /**
     * 初始化视图
     */
    private void initViews() {

        // Built in the constructor rather than in onCreate, so showDiaolg can update iconView and
        // messageView before the dialog has ever been shown.
        rootLayout = new FrameLayout(context);
        rootLayout.setBackgroundColor(context.getResources().getColor(R.color.transparent));

        contentLayout = new LinearLayout(context);
        contentLayout.setBackgroundColor(context.getResources().getColor(R.color.transparent));

        FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        contentParams.gravity = Gravity.CENTER;
        rootLayout.addView(contentLayout, contentParams);

        contentLayout.setOrientation(LinearLayout.VERTICAL);
        {
            /**
             * 图标
             */
            iconView = new ImageView(context);
            iconView.setImageDrawable(ColorUtils2.getDrawable(context, iconResIds[currentIndex]));
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(ShareData.PxToDpi_xxhdpi(150), ShareData.PxToDpi_xxhdpi(150));
            iconParams.gravity = Gravity.CENTER_HORIZONTAL;
            contentLayout.addView(iconView, iconParams);
            /**
             * 文本
             */
            messageView = new TextView(context);
            messageView.setText(context.getString(messageResIds[currentIndex]));
            messageView.setTextColor(Color.parseColor("#ffffff"));
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            messageParams.gravity = Gravity.CENTER_HORIZONTAL;
            messageParams.setMargins(0, ShareData.PxToDpi_xxhdpi(68), 0, 0);
            contentLayout.addView(messageView, messageParams);
        }

    }

    @Override
    public void show() {
        // super.show runs first so that, on the first show, onCreate has already set rootLayout as
        // content before the fade starts on it.
        super.show();
        // A new 300 ms fade from fully transparent to opaque starts on every show, including
        // repeated calls.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
        alphaAnimation.setDuration(300);
        rootLayout.startAnimation(alphaAnimation);
    }

    /**
     * 切换图标和文字显示
     *
     * @param type
     * 0 分享成功
     * 1 保存到本地
     * 2 分享失败
     * 3 网络失败
     */
    public void showDiaolg(int type) {

        // An out-of-range type, such as -1 or 4, keeps the previous index and views but still
        // shows the dialog.
        if (type >= 0 && type < iconResIds.length) {
            currentIndex = type;
            iconView.setImageDrawable(ColorUtils2.getDrawable(context, iconResIds[currentIndex]));
            messageView.setText(context.getString(messageResIds[currentIndex]));
        }
        show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Wrap-content size, so the dialog window is only as large as the icon and text column.
        setContentView(rootLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
