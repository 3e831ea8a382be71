/*
 * Base AppCompat activity that sets up the window and notch state, tracks whether it is paused and
 * manages status bar styling. onCreate copies NotchUtils.hasNotch into the static
 * DisplayUtils.notchEnabled, which onStart reads. When needRefresh is set, onStart applies notch
 * padding or fullscreen, and each gain of window focus reapplies status 8.
 */
package com.elnenor.framework;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;

import cn.garmevio.tianutils.DisplayUtils;
import cn.garmevio.tianutils.NotchUtils;

import app.stat.StatHelper;

public abstract class ModuleBaseActivity extends AppCompatActivity {


    /**
     * 当前页面是否处于onPause状态
     */
    protected boolean paused = false;

    /**
     * 设置状态
     */
    public void setStatus(int status) {
        applyStatus(status, false);
    }

    public void applyStatus(int status, boolean force) {
        // A repeat of the current status is skipped unless forced; only status 0 requests dark
        // text.
        if (force || status != currentStatus) {
            boolean useDarkText = (status == 0);
            final int result =  DisplayUtils.updateStatusBar(this, useDarkText, savedStatus, useDarkText, DisplayUtils.notchEnabled);
            // savedStatus is captured once, from the first status-8 update, and passed to every
            // later update. For example, setStatus(8) from -1 stores the result, and a second
            // setStatus(8) does nothing.
            if (savedStatus == -1 && status == 8) {
                savedStatus = result;
            }
            currentStatus = status;
        }
    }


    public void showToast(@StringRes int res) {
        StatHelper.onEventRes(this, res);
    }

    public void showToastLong(@StringRes int res) {
        StatHelper.onPageEndRes(this, res);
    }

    public void showToastCentered(@StringRes int res) {
        StatHelper.onPageStartRes(this, res);
    }


    private boolean needRefresh;

    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayUtils.initWindow(this);
        NotchUtils.init(this);
        DisplayUtils.notchEnabled = NotchUtils.hasNotch;
    }

    @Override
    protected void onPause() {
        paused = true;
        super.onPause();
    }

    @Override
    protected void onResume() {
        paused = false;
        super.onResume();
    }

    protected int currentStatus = -1;
    protected int savedStatus = -1;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (needRefresh && hasFocus) {
            // Resetting currentStatus makes setStatus(8) run even when 8 is already current.
            currentStatus = -1;
            setStatus(8);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (needRefresh) {
            if (DisplayUtils.notchEnabled) {
                DisplayUtils.applyNotchPadding(ModuleBaseActivity.this, 0);
            } else {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }
}
