/*
 * An image-based two-state checkbox. Each click toggles between selected (state 1) and unselected
 * (state 2), swaps the image and reports the new state code to an optional PositionListener. The
 * selected image depends on the static walletType shared by every instance.
 */
package com.elnenor.datingwalletlib.buds.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import app.resources.ResourceIds;
import app.callbacks.dialog.PositionListener;

import com.elnenor.datingwalletlib.frame.WalletType;

/**
 * 基花兑换现金界面基花选择框.
 */
@SuppressLint("AppCompatCustomView")
public class FlowerCheckbox extends ImageView implements View.OnClickListener {
    private PositionListener stateChangeListener;

    /**
     * Static, so one assignment affects all checkboxes; it is read on each select, and null or an
     * unlisted type sets no image, leaving the unchecked one shown.
     */
    public static WalletType walletType;
    // 选中状态
    public int state = 2;

    public FlowerCheckbox(Context context) {
        this(context, null);
    }

    public FlowerCheckbox(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public FlowerCheckbox(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // This runs before a listener can be set, so construction reports nothing.
        deselect();
        setOnClickListener(this);
    }

    private void updateImageByWalletType() {
        // TWENTY_ONE and INTERPHOTO share one image, and ARTCAMERA reuses the Camhomme image.
        if (walletType == WalletType.TWENTY_ONE || walletType == WalletType.INTERPHOTO) {
            setImageResource(ResourceIds.flowerCheckedTwentyOne);
        } else if (walletType == WalletType.CAMHOMME) {
            setImageResource(ResourceIds.flowerCheckedCamhomme);
        } else if (walletType == WalletType.BEAUTY) {
            setImageResource(ResourceIds.flowerCheckedBeauty);
        } else if (walletType == WalletType.JANE) {
            setImageResource(ResourceIds.flowerCheckedJane);
        } else if (walletType == WalletType.ARTCAMERA) {
            setImageResource(ResourceIds.flowerCheckedCamhomme);
        }
    }

    public void toggle() {
        if (state == 1) {
            deselect();
        } else if (state == 2) {
            select();
        }
    }

    public void select() {
        state = 1;
        // 图片根据主题更改
        updateImageByWalletType();
        if (stateChangeListener != null) {
            stateChangeListener.onPositionChanged(1);
        }
    }

    public void deselect() {
        state = 2;
        // The listener is notified even if the box was already unselected, so repeated calls
        // report 2 each time.
        setImageResource(ResourceIds.flowerUnchecked);
        if (stateChangeListener != null) {
            stateChangeListener.onPositionChanged(2);
        }
    }

    @Override
    public void onClick(View v) {
        toggle();
    }

    public void setIFlowerCheckboxStateChangeListener(PositionListener l) {
        this.stateChangeListener = l;
    }

}
