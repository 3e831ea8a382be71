/*
 * Camera settings page with switches for album sync, selfie mirror, photo watermark, video quality
 * and photo quality, plus rows that open watermark selection, user mode and a camera page behind a
 * permission request. Each switch change is written into SettingStorage and saved at once, and
 * onEnter reads the same values back into the switches every time the page is entered. The
 * photo-watermark switch also enables or greys out the watermark selection row through
 * updateWatermarkState. The event-bus registration made in the constructor is released in
 * onPagePause, and onUserModeChanged keeps the user-mode label current.
 */
package com.elnenor.setting;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.graphics.ColorUtils;

import app.config.ConfigStorage;
import app.theme.ThemeColors;

import cn.garmevio.framework.BaseSite;

import com.elnenor.camera.helper.PermissionHelper;
import com.elnenor.camera21.R;
import com.elnenor.framework.IPageImpl;
import com.elnenor.framework.MyApplication;
import com.elnenor.setting.site.CameraSettingSite;
import com.elnenor.socialitylib.ui.widget.SwitchView;

import java.util.HashMap;

/**
 * 设置界面
 */

public class CameraSettingPage extends IPageImpl<CameraSettingSite>
{
    SwitchView  syncPhotoSwitch;
    SwitchView  selfMirrorSwitch;
    SwitchView  watermarkPhotoSwitch;
    SwitchView  qualityVideoSwitch;
    SwitchView  qualityPhotoSwitch;

    RelativeLayout watermarkPhotoLayout;
    RelativeLayout appUserModeLayout;
    RelativeLayout cameraPatchLayout;

    TextView    appUserModeText;
    TextView    watermarkPhotoText;
    TextView    watermarkPhotoArrow;

    public CameraSettingPage(Context context, BaseSite site)
    {
        super(context, site);
        // Every navigation call goes through site; the cast requires a CameraSettingSite.
        this.site = (CameraSettingSite) site;
        // A centred toast of this string; onPagePause shows the same string again as a long toast.
        showToastCentered(R.string.主页_设置_主页面);

        // Paired with unregisterEventBus in onPagePause.
        registerEventBus();

        initView();
    }


    /**
     * One adapter is shared by all five switches and dispatches on the switch's view id. Each case
     * updates one setting and saves at once, so a change persists even if the page is left right
     * away.
     */
    private SwitchView.SwitchChangeAdapter switchListener = new SwitchView.SwitchChangeAdapter()
    {
        @Override
        public void onSwitched(boolean switchState, SwitchView switchView)
        {
            switch (switchView.getId())
            {
                case R.id.sv_sync_photo:
                    // Album sync uses a static setter, while the other switches go through the
                    // SettingInfo from getSettingsCompat; the same save call persists both.
                    SettingStorage.setSyncToAlbum(switchState);
                    SettingStorage.getInstance().save(MyApplication.getApp());
                    break;
                case R.id.sv_self_mirror:
                    SettingStorage.getSettingsCompat(MyApplication.getApp()).setSelfMirror(switchState);
                    SettingStorage.getInstance().save(MyApplication.getApp());
                    break;
                case R.id.sv_watermark_photo:
                    SettingStorage.getSettingsCompat(MyApplication.getApp()).setWatermarkPhoto(switchState);
                    SettingStorage.getInstance().save(MyApplication.getApp());
                    // Keeps the watermark selection row in step with the switch.
                    updateWatermarkState(switchState);
                    break;
                case R.id.sv_quality_video:
                    SettingStorage.getSettingsCompat(MyApplication.getApp()).setVideoQuality(switchState);
                    SettingStorage.getInstance().save(MyApplication.getApp());
                    break;
                case R.id.sv_quality_photo:
                    SettingStorage.getSettingsCompat(MyApplication.getApp()).setPhotoQuality(switchState);
                    SettingStorage.getInstance().save(MyApplication.getApp());
                    break;
                default:
                    break;
            }
        }
    };

    private void onItemClick(View v)
    {
        switch (v.getId())
        {
            case R.id.rl_watermark_photo_selection:
                // The row is made non-clickable while the photo watermark is off; this check is a
                // second guard.
                if (v.isClickable())
                {
                    site.openWaterMarkSite(getContext());
                }
                break;
            case R.id.rl_watermark_video_selection:
                site.openVideoWaterMarkSite(getContext());
                break;
            // The camera page opens only from onGranted and only while site is set; onDenied opens
            // nothing.
            case R.id.rl_camera_patch:
                PermissionHelper.requestPermissions(getContext(), new PermissionHelper.PermissionCallback()
                {
                    @Override
                    public boolean onGranted()
                    {
                        if (site != null){
                            site.openNormalCamera(getContext());
                        }
                        return true;
                    }

                    @Override
                    public boolean onDenied()
                    {
                        return false;
                    }
                });
                break;
            case R.id.rl_app_user_mode:
                site.openAppUserModeSite(getContext());
                break;
        }
    }

    private View.OnClickListener clickListener = v -> onItemClick(v);

    /**
     * Enabling restores the normal text colours. Disabling tints the label and the arrow with the
     * theme black at alpha (int)(255*0.2f) = 51 and makes the row non-clickable.
     */
    private void updateWatermarkState(boolean isVisible)
    {
        // Must run after the click listener is set in initView, because setting a click listener
        // makes a view clickable again; onEnter calls this afterwards.
        watermarkPhotoLayout.setClickable(isVisible);
        if (isVisible)
        {
            watermarkPhotoText.setTextColor(Color.parseColor("#222222"));
            watermarkPhotoArrow.setTextColor(Color.parseColor("#808080"));
        }
        else
        {
            int alphaColor = ColorUtils.setAlphaComponent(ThemeColors.getBlackColor(), (int) (255 * 0.2f));
            watermarkPhotoText.setTextColor(alphaColor);
            watermarkPhotoArrow.setTextColor(alphaColor);
        }
    }

    private void updateAppUserModeText(@NonNull AppUserMode mode)
    {
        // Modes other than female and male leave the label unchanged.
        if (mode == AppUserMode.female)
        {
            appUserModeText.setText(R.string.app_user_mode_female);
        }
        else if (mode == AppUserMode.male)
        {
            appUserModeText.setText(R.string.app_user_mode_male);
        }
    }

    private void initView()
    {
        View pageView = LayoutInflater.from(getContext()).inflate(R.layout.page_camera_setting_main, null, false);
        TextView title = (TextView) pageView.findViewById(R.id.tv_title);
        title.setText(R.string.camera_setting);
        title.setTextColor(Color.parseColor("#222222"));
        title.setTextSize(18);
        // The title tap handler is attached only in debug configurations.
        if (ConfigStorage.isDebug(getContext()))
        {
            title.setOnClickListener(v -> onTitleClick(title, v));
        }

        ImageView backIcon = (ImageView) pageView.findViewById(R.id.ic_back);
        backIcon.setImageResource(R.drawable.match_back_icon);
        // Adds 10 dp of left padding, converted to pixels for the screen density.
        backIcon.setPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()), 0, 0, 0);
        // findViewById on the icon returns the icon itself, since its own id matches.
        backIcon.findViewById(R.id.ic_back).setOnClickListener(v -> onBackClick(v));

        addView(pageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // 初始化开关
        syncPhotoSwitch = (SwitchView) pageView.findViewById(R.id.sv_sync_photo);
        selfMirrorSwitch = (SwitchView) pageView.findViewById(R.id.sv_self_mirror);
        watermarkPhotoSwitch = (SwitchView) pageView.findViewById(R.id.sv_watermark_photo);
        qualityVideoSwitch = (SwitchView) pageView.findViewById(R.id.sv_quality_video);
        qualityPhotoSwitch = (SwitchView) pageView.findViewById(R.id.sv_quality_photo);
        syncPhotoSwitch.setOnSwitchChangeListener(switchListener);
        selfMirrorSwitch.setOnSwitchChangeListener(switchListener);
        watermarkPhotoSwitch.setOnSwitchChangeListener(switchListener);
        qualityVideoSwitch.setOnSwitchChangeListener(switchListener);
        qualityPhotoSwitch.setOnSwitchChangeListener(switchListener);

        watermarkPhotoLayout = (RelativeLayout) pageView.findViewById(R.id.rl_watermark_photo_selection);
        watermarkPhotoLayout.setOnClickListener(this.clickListener);

        cameraPatchLayout = (RelativeLayout) pageView.findViewById(R.id.rl_camera_patch);
        cameraPatchLayout.setOnClickListener(this.clickListener);

        appUserModeLayout = (RelativeLayout) pageView.findViewById(R.id.rl_app_user_mode);
        appUserModeLayout.setOnClickListener(clickListener);

        appUserModeText = (TextView) appUserModeLayout.findViewById(R.id.tv_app_user_mode);

        // Looked up inside the watermark row so updateWatermarkState can tint them.
        watermarkPhotoText = (TextView) watermarkPhotoLayout.findViewById(R.id.tv_watermark_photo_selection);
        watermarkPhotoArrow = (TextView) watermarkPhotoLayout.findViewById(R.id.tv_watermark_photo_arrow);

        pageView.findViewById(R.id.rl_watermark_video_selection).setOnClickListener(this.clickListener);
    }

    private void copyToClipboard(String info, DialogInterface dialog, int which)
    {
        ClipboardManager clipboard = (ClipboardManager)
                getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Label", info);
        // Copies only when the clipboard service exists; otherwise nothing is copied and no toast
        // is shown.
        if (clipboard != null)
        {
            clipboard.setPrimaryClip(clip);
            Toast.makeText(getContext(), "已经保存到剪切板", Toast.LENGTH_SHORT).show();
        }
    }

    private void onTitleClick(TextView title, View v)
    {
        // The tap count is kept in the title's tag between calls. Example: the tag goes 1, 2, 3,
        // 4; the fifth tap reads 4, reaches 5, shows the push-token dialog and stores 0. There is
        // no time window, so any five taps count.
        int consecutiveClick = 0;
        if (title.getTag() instanceof Integer)
        {
            consecutiveClick = (int) title.getTag();
        }
        consecutiveClick++;

        if (consecutiveClick == 5)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle("设备推送token：");
            String deviceToken = SettingStorage.getSettings().getPushToken();
            builder.setMessage(deviceToken);
            builder.setPositiveButton("复制到剪切板", (dialog, which) -> copyToClipboard(deviceToken, dialog, which));
            builder.show();
            consecutiveClick = 0;
        }
        // v is the title, since this handler is set only on it, so the next call reads this value.
        v.setTag(consecutiveClick);
    }

    private void onBackClick(View v)
    {
        onBack();
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////生命周期 start/////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onPagePause()
    {
        super.onPagePause();
        showToastLong(R.string.主页_设置_主页面);
        // Releases the registration made in the constructor.
        unregisterEventBus();
    }

    @Override
    public void onPageStop()
    {
        super.onPageStop();
    }

    @Override
    public void onPageStart()
    {
        super.onPageStart();
    }

    @Override
    public void onPageDestroy()
    {
        super.onPageDestroy();
    }

    @Override
    public void onPageShow()
    {
        super.onPageShow();
    }

    @Override
    public void onEnter(HashMap<String, Object> params)
    {

        // Reloaded on every enter, so values changed elsewhere show up; a null SettingInfo leaves
        // the switches and labels as inflated.
        SettingInfo info = SettingStorage.getSettingsCompat(getContext());
        if (info != null)
        {
            syncPhotoSwitch.setSwitchState(SettingStorage.isSyncToAlbum());
            selfMirrorSwitch.setSwitchState(info.isSelfMirror());
            watermarkPhotoSwitch.setSwitchState(info.isWatermarkPhoto());
            qualityVideoSwitch.setSwitchState(info.isVideoQuality());
            qualityPhotoSwitch.setSwitchState(info.isPhotoQuality());

            updateAppUserModeText(SettingStorage.getAppUserMode());
            // Runs after initView attached the row's click listener, so the clickable state it
            // sets is not overridden.
            updateWatermarkState(info.isWatermarkPhoto());
        }

    }

    @Override
    public void onBack()
    {
        site.goBack(getContext());
    }


    @Override
    public void onUserModeChanged(@NonNull AppUserMode mode)
    {
        super.onUserModeChanged(mode);
        // Keeps the label current when the mode changes while this page exists.
        updateAppUserModeText(mode);
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////生命周期 end///////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////

}
