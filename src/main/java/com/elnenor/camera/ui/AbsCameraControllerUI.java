/*
 * Provides the base for camera control panels: a FrameLayout that keeps shared camera UI state
 * (crop mode and type, camera id, tab, rotation, mask heights, user mode) for subclasses to read.
 * bindModel registers the panel as an Observer of an IntObservable. startCamera and resetCamera
 * call setValue(1) or setValue(0) on that model, and update maps an Integer argument of 1 or 0 to
 * the abstract onCameraReady or onCameraReset. The nested BtnView, MImageView and MTextView are
 * widgets that carry an int type tag for subclasses to tell them apart.
 */
package com.elnenor.camera.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.graphics.ColorUtils;

import app.stat.StatHelper;

import com.elnenor.camera.CameraViewHolder;
import com.elnenor.camera.settings.CameraOptions;
import com.elnenor.setting.AppUserMode;
import com.elnenor.setting.SettingStorage;
import com.elnenor.setting.UserModeListener;
import com.elnenor.utils.DimensionScaler;

import java.util.Observable;
import java.util.Observer;

/**
 * 相机控制器UI基类
 */
public abstract class AbsCameraControllerUI<CB extends CameraViewHolder> extends FrameLayout implements Observer, UserModeListener {
    protected CB callback;
    /**
     * Null until bindModel; every method here that uses it checks for null first.
     */
    protected IntObservable stateModel;
    protected CameraOptions uiConfig;
    protected int tabType = 1;

    protected int cropMode = 1;
    protected int cropType = 1;
    protected boolean fullRatio = false;
    protected boolean mirrored = false;
    protected int cameraId = 1;
    protected boolean btnClickable = true;
    protected int rotation = 0;
    /**
     * Index 0 is the top mask height and index 1 the bottom safe area; the getters return 0 if the
     * array is null, and setMaskHeights recreates it.
     */
    private int[] maskHeights = {0, 0};
    //用户模式
    @NonNull protected AppUserMode userMode;

    public AbsCameraControllerUI(@NonNull Context context) {
        super(context);
        // Reads the stored user mode here so userMode is non-null before any onUserModeChanged
        // arrives.
        userMode = SettingStorage.getAppUserMode();
    }

    @Override
    @CallSuper
    public void onUserModeChanged(@NonNull AppUserMode mode) {
        userMode = mode;
    }

    /**
     * Only rotate is stored; isRotationAligned reads it.
     */
    public void setRotation2(int degree, int rotate) {
        this.rotation = rotate;
    }

    /**
     * 设置上下区域遮罩的高度
     *
     * @param top    上方遮罩
     * @param bottom 底部安全区域
     */
    public void setMaskHeights(int top, int bottom) {
        if (maskHeights == null) {
            maskHeights = new int[2];
        }
        maskHeights[0] = top;
        maskHeights[1] = bottom;
    }

    public void resetCamera() {
        if (stateModel != null) stateModel.setValue(0);
    }

    public void unbindModel() {
        if (stateModel != null) stateModel.deleteObserver(this);
    }

    /**
     * 相机设备已开启
     */
    public abstract void onCameraReady();

    /**
     * 相机设备已关闭
     */
    public abstract void onCameraReset();

    /**
     * The mask behind the controls changed (-1 and 0 are light backgrounds).
     */
    public void onMaskStateChanged(int state) {

    }

    /**
     * The device turned; degree is the current icon angle and targetDegree the one it turns to.
     */
    public void onRotationChanged(int degree, int targetDegree) {

    }

    /**
     * 屏幕方向被改变
     *
     * @param portrait true代表屏幕竖屏
     */
    public void onDisplayChanged(boolean portrait) {

    }

    public void setCropMode(int mode) {
        cropMode = mode;
    }

    public void setCropType(int cropType) {
        this.cropType = cropType;
    }

    public boolean isMirrored() {
        return mirrored;
    }

    public boolean isBtnClickable() {
        return btnClickable;
    }

    /**
     * True for 0, 180, 360 or -180, and false for 90, 270 or -90. Java's % keeps the sign, so -90
     * % 180 is -90, not 0.
     */
    public boolean isRotationAligned() {
        return rotation % 180 == 0;
    }

    public int getBottomMaskHeight() {
        return maskHeights != null ? maskHeights[1] : 0;
    }

    public int getCameraId() {
        return cameraId;
    }

    public int getTabType() {
        return tabType;
    }


    public int getTopMaskHeight() {
        return maskHeights != null ? maskHeights[0] : 0;
    }

    /**
     * Arguments that are not Integers, and Integer values other than 0 and 1, are ignored.
     */
    @Override
    public void update(Observable o, Object arg) {
        if (arg instanceof Integer) {
            int state = (Integer) arg;
            switch (state) {
                case 0:
                    onCameraReset();
                    break;
                case 1:
                    onCameraReady();
                    break;
            }
        }
    }


    public void startCamera() {
        if (stateModel != null) stateModel.setValue(1);
    }

    public void setBtnIsClick(boolean clickable) {
        btnClickable = clickable;
    }

    public void setCallback(CB callback) {
        this.callback = callback;
    }

    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    public void setFullRatio(boolean fullRatio) {
        this.fullRatio = fullRatio;
    }

    public void setTabType(int type) {
        tabType = type;
    }

    public void setUIConfig(CameraOptions config) {
        uiConfig = config;
    }

    /**
     * Does not detach this view from a model bound earlier; unbindModel only detaches from the
     * current one, so call it before rebinding.
     */
    public void bindModel(IntObservable model) {
        stateModel = model;
        if (stateModel != null) {
            stateModel.addObserver(this);
        }
    }

    /**
     * The three show*Toast helpers pass the string resource and this view's context to StatHelper:
     * onEventRes, onPageStartRes and onPageEndRes respectively.
     */
    protected void showInfoToast(@StringRes int resId) {
        StatHelper.onEventRes(getContext(), resId);
    }

    protected void showErrorToast(@StringRes int resId) {
        StatHelper.onPageStartRes(getContext(), resId);
    }

    protected void showWarnToast(@StringRes int resId) {
        StatHelper.onPageEndRes(getContext(), resId);
    }

    /**
     * An image view whose public type field, or its accessors, lets callers tag it with an int.
     */
    public static class MImageView extends AppCompatImageView {
        public int type;

        public MImageView(Context context) {
            super(context);
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    public static class MTextView extends AppCompatTextView {
        public int type;

        public MTextView(Context context) {
            super(context);
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    /**
     * A vertical button with an icon stacked over a label, both centred horizontally, plus a
     * private int type tag.
     */
    public static class BtnView extends LinearLayout {
        public AppCompatTextView label;
        public AppCompatImageView icon;
        private int type;

        public BtnView(Context context) {
            super(context);
            this.setOrientation(LinearLayout.VERTICAL);
            icon = new AppCompatImageView(context);
            // The icon's width and height are both derived from 108 through DimensionScaler, with
            // a different scaling helper on each axis.
            LinearLayout.LayoutParams iconLayout = new LayoutParams(DimensionScaler.fitHeight1080(108), DimensionScaler.fitHeight1920Ratio(108));
            iconLayout.gravity = Gravity.CENTER_HORIZONTAL;
            addView(icon, iconLayout);
            label = new AppCompatTextView(context);
            label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
            LinearLayout.LayoutParams labelLayout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            labelLayout.gravity = Gravity.CENTER_HORIZONTAL;
            labelLayout.topMargin = DimensionScaler.fitWidth1920(2);
            addView(label, labelLayout);
        }

        public int getType() {
            return type;
        }

        public void setImageBitmap(Bitmap bm) {
            icon.setImageBitmap(bm);
        }

        public void setImageResource(@DrawableRes int resId) {
            icon.setImageResource(resId);
        }

        /**
         * Rotates the whole button, icon and label together, through View.setRotation.
         */
        public void setRotate(int degree) {
            setRotation(degree);
        }

        public void setText(CharSequence text) {
            label.setText(text);
        }

        public void setTextColor(@ColorInt int color) {
            label.setTextColor(color);
        }

        /**
         * When on, the shadow is black at alpha 127 (about half opacity), with its radius and
         * downward offset scaled by DimensionScaler. When off, a zero radius and colour 0 remove
         * it.
         */
        public void setTextShadow(boolean shadow) {
            if (shadow) {
                label.setShadowLayer(DimensionScaler.fitHeight1080(5), 0f, DimensionScaler.fitHeight1920Ratio(3), ColorUtils.setAlphaComponent(Color.BLACK, 127));
            } else {
                label.setShadowLayer(0f, 0f, 0f, 0);
            }
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}
