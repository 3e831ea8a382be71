/*
 * Lets the user pick the male or female app user mode with one tap. A tap stores the mode in
 * SettingStorage, re-initialises storage, shows the check icon for the chosen mode, posts a
 * user-mode event and leaves the page 150 ms later. onEnter only shows the saved mode and posts
 * nothing.
 */
package com.elnenor.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.garmevio.framework.BaseSite;

import com.elnenor.camera21.R;
import com.elnenor.framework.IPageImpl;
import com.elnenor.setting.site.AppUserModeSite;

import java.util.HashMap;

public class SettingAppUserModePage extends IPageImpl<AppUserModeSite>
{

    ImageView maleIcon;
    ImageView femaleIcon;

    public SettingAppUserModePage(Context context, BaseSite site)
    {
        super(context, site);
        this.site = (AppUserModeSite) site;
        initView();
    }

    private void initView()
    {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.page_camera_setting_main_appusermode, null, false);
        addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        view.findViewById(R.id.ic_back).setOnClickListener(v -> onBackClick(v));

        TextView title = (TextView) view.findViewById(R.id.tv_title);
        title.setText(R.string.app_user_mode);

        // Both rows share one listener, which dispatches on the row's view id.
        view.findViewById(R.id.rl_mode_male).setOnClickListener(clickListener);
        view.findViewById(R.id.rl_mode_female).setOnClickListener(clickListener);

        femaleIcon = (ImageView) view.findViewById(R.id.iv_mode_female);
        maleIcon = (ImageView) view.findViewById(R.id.iv_mode_male);
    }

    private void onBackClick(View v)
    {
        onBack();
    }

    private void onModeClick(View v)
    {
        switch (v.getId())
        {
            case R.id.rl_mode_female:
            {
                AppUserMode mode = AppUserMode.female;
                // The mode is stored before initStorage runs; updateModeView then shows the icon
                // and posts the event.
                SettingStorage.setAppUserMode(mode);
                SettingStorage.initStorage(getContext());
                updateModeView(mode, true);
                // Leaves after 150 ms, so the new check icon is on screen briefly before onBack.
                postDelayed(() -> {
                    onBack();
                },150);
            }
            break;
            case R.id.rl_mode_male:
            {
                AppUserMode mode = AppUserMode.male;
                SettingStorage.setAppUserMode(mode);
                SettingStorage.initStorage(getContext());
                updateModeView(mode, true);
                postDelayed(() -> {
                    onBack();
                },150);
            }
            break;
        }
    }

    /**
     * Shows exactly one check icon for male or female; any other mode leaves both icons as they
     * are. Passing true posts the user-mode event whether or not the mode actually differs.
     */
    private void updateModeView(AppUserMode mode, boolean animIfChanged)
    {
        if (mode == AppUserMode.female)
        {
            femaleIcon.setVisibility(VISIBLE);
            maleIcon.setVisibility(GONE);
        }
        else if (mode == AppUserMode.male)
        {
            femaleIcon.setVisibility(GONE);
            maleIcon.setVisibility(VISIBLE);
        }

        if (animIfChanged){
            postUserModeEvent();
        }
    }


    private View.OnClickListener clickListener = v -> onModeClick(v);


    @Override
    public void onEnter(HashMap<String, Object> params)
    {
        // false: entering the page only shows the saved mode and posts no event.
        updateModeView(SettingStorage.getAppUserMode(), false);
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
        // Records the new mode in the inherited appUserMode field.
        this.appUserMode = mode;
    }
}
