/*
 * Shows a contact-settings panel that slides up over a dimming background and holds two switches
 * backed by UserPrefs. onCreate finds the views, attaches the presenter, wires the listeners and
 * restores the switches from UserPrefs, then posts the enter animation so it runs after layout.
 * Turning a switch on stores the flag and asks for READ_CONTACTS; a denial turns the switch and
 * the flag back off. The dim area, the close button and back all play the exit animation, which
 * finishes the activity when it ends. Save also packs five stored flags into a SettingInfo for the
 * presenter.
 */
package com.elnenor.socialitylib.setting;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.res.ColorRes2;
import app.res.IdRes2;
import app.res.ResourceIds;
import app.permission.PermissionHelper;
import app.dialog.StatusBarUtil;
import app.dialog.UserPrefs;
import app.dialog.ViewUtils;

import com.elnenor.socialitylib.base.BaseActivity;
import com.elnenor.socialitylib.bean.settinginfo.SettingInfo;
import com.elnenor.socialitylib.ui.widget.SwitchView;

/**
 * Implements SettingView only so the presenter can attach; showSettingInfo is empty, so the switch
 * states here come from UserPrefs alone.
 */
public class ContractSettingActivity extends BaseActivity implements View.OnClickListener, SettingView
{
    /**
     * Full-screen container; its background color carries the dim, and a tap on it closes the
     * screen.
     */
    View rootView;
    RelativeLayout closeButton, saveButton;
    LinearLayout contentPanel;
    TextView titleText, subtitleText;
    SwitchView shieldAddressSwitch, commonContactSwitch;

    /**
     * Set to this in onCreate; every listener and preference call reads it, so none of them may
     * run before onCreate.
     */
    Context activityContext;

    /**
     * Set by the first playExitAnimation call and never cleared, so later back presses or taps
     * cannot start a second exit or call finish twice.
     */
    boolean closing;

    SettingPresenter2 presenter;


    private void findViews()
    {
        rootView = findViewById(IdRes2.contract_root);
        saveButton = (RelativeLayout) rootView.findViewById(IdRes2.save_button);
        closeButton = (RelativeLayout) rootView.findViewById(IdRes2.close_button);

        contentPanel = (LinearLayout) rootView.findViewById(IdRes2.content_panel);
        titleText = (TextView) rootView.findViewById(IdRes2.title_text);
        subtitleText = (TextView) rootView.findViewById(IdRes2.subtitle_text);

        shieldAddressSwitch = (SwitchView) rootView.findViewById(IdRes2.shield_address_switch);
        // Both switches are drawn at 90% size; scaling does not change the space they take in the
        // layout.
        shieldAddressSwitch.setScaleX(0.9f);
        shieldAddressSwitch.setScaleY(0.9f);

        commonContactSwitch = (SwitchView) rootView.findViewById(IdRes2.common_contact_switch);
        commonContactSwitch.setScaleX(0.9f);
        commonContactSwitch.setScaleY(0.9f);
    }

    private void bindListeners()
    {
        rootView.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        // The panel gets a click listener so it becomes clickable and consumes taps; otherwise a
        // tap on the panel would reach rootView and close the screen. onClick does nothing for it.
        contentPanel.setOnClickListener(this);

        closeButton.setOnTouchListener(ViewUtils.createDefaultPressListener());
        saveButton.setOnTouchListener(ViewUtils.createDefaultPressListener());

        commonContactSwitch.setOnSwitchChangeListener(new SwitchView.SwitchChangeAdapter()
        {
            @Override
            public void onAnimated(boolean checked)
            {
                // The flag is written as soon as the switch finishes animating, before the
                // permission answer; a later denial overwrites it with false.
                UserPrefs.setSameContactState(activityContext, checked);
                if (checked)
                {
                    // Only turning the switch on needs contacts access; turning it off just stores
                    // false.
                    PermissionHelper.request(new String[]{Manifest.permission.READ_CONTACTS},
                            activityContext, new PermissionHelper.PermissionCallback()
                                    {
                                        @Override
                                        public void onGranted()
                                        {
                                            // Writes true again, the value already stored above.
                                            UserPrefs.setSameContactState(activityContext, checked);
                                        }

                                        @Override
                                        public void onDenied()
                                        {
                                            // A denial rolls back both the switch and the stored
                                            // flag, so the UI and UserPrefs agree.
                                            commonContactSwitch.animateToOff(false);
                                            UserPrefs.setSameContactState(activityContext, false);
                                        }
                                    }
                    );
                }
            }
        });

        // Same flow as the other switch, but it writes the setContactState flag.
        shieldAddressSwitch.setOnSwitchChangeListener(new SwitchView.SwitchChangeAdapter()
        {
            @Override
            public void onAnimated(boolean checked)
            {
                UserPrefs.setContactState(activityContext, checked);
                if (checked)
                {
                    PermissionHelper.request(new String[]{Manifest.permission.READ_CONTACTS},
                            activityContext, new PermissionHelper.PermissionCallback()
                                    {
                                        @Override
                                        public void onGranted()
                                        {
                                            UserPrefs.setContactState(activityContext, checked);
                                        }

                                        @Override
                                        public void onDenied()
                                        {
                                            shieldAddressSwitch.animateToOff(false);
                                            UserPrefs.setContactState(activityContext, false);
                                        }
                                    }
                    );
                }
            }
        });
    }

    private void initPresenter()
    {
        // The presenter is built with this activity as its context and then attached as its view;
        // onDestroy detaches it.
        presenter = new SettingPresenter2(this);
        presenter.attachView(this);
    }

    private void restoreSwitchStates()
    {
        shieldAddressSwitch.setSwitchState(UserPrefs.isContactState(activityContext));
        commonContactSwitch.setSwitchState(UserPrefs.isSameContactState(activityContext));
    }

    public static void start(Context context)
    {
        Intent intent = new Intent(context, ContractSettingActivity.class);
        // Suppresses the system window transition so the dim fade and panel slide are the only
        // entry effect.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
    }


    private void playEnterAnimation()
    {
        AnimatorSet animSet = new AnimatorSet();
        animSet.setDuration(300);
        animSet.setInterpolator(new AccelerateDecelerateInterpolator());

        // Fades the background from fully transparent to the dim_background color over 300 ms.
        ValueAnimator backgroundAnim = ValueAnimator.ofInt(0x00000000, getResources().getColor(ColorRes2.dim_background));
        backgroundAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator)
            {
                int backgroundColor = (int) valueAnimator.getAnimatedValue();
                rootView.setBackgroundColor(backgroundColor);
            }
        });
        // ArgbEvaluator interpolates each color channel on its own; plain int interpolation would
        // blend the packed value and give wrong in-between colors.
        backgroundAnim.setEvaluator(new ArgbEvaluator());


        // Slides the panel from one full panel height below its resting place up to 0; getHeight()
        // has a real value only because onCreate posts this call until after layout.
        ObjectAnimator contentAnim = ObjectAnimator.ofFloat(contentPanel,
                "translationY", contentPanel.getHeight(), 0);

        animSet.playTogether(backgroundAnim, contentAnim);
        animSet.start();
    }

    private void playExitAnimation()
    {
        if (closing) return;
        closing = true;

        AnimatorSet animSet = new AnimatorSet();
        animSet.setDuration(200);
        animSet.setInterpolator(new AccelerateInterpolator());

        // Fades from black at alpha 0x80 (128 of 255) to fully transparent, running alongside the
        // slide for 200 ms.
        ValueAnimator backgroundAnim = ValueAnimator.ofInt(0x80000000, 0x00000000);
        backgroundAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator)
            {
                int backgroundColor = (int) valueAnimator.getAnimatedValue();
                rootView.setBackgroundColor(backgroundColor);
            }
        });
        backgroundAnim.setEvaluator(new ArgbEvaluator());


        // Reverses the enter slide, moving the panel from 0 down by its own height.
        ObjectAnimator contentAnim = ObjectAnimator.ofFloat(contentPanel,
                "translationY", 0, contentPanel.getHeight());

        animSet.playTogether(backgroundAnim, contentAnim);
        animSet.start();
        animSet.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                super.onAnimationEnd(animation);
                // The activity finishes only after the exit animation ends, so the panel is seen
                // leaving; overridePendingTransition(0, 0) then suppresses the system close
                // animation.
                ContractSettingActivity.this.finish();
                overridePendingTransition(0, 0);
            }
        });

    }

    @Override
    public void onBackPressed()
    {
        // super is not called; the exit animation finishes the activity instead.
        playExitAnimation();
    }

    @Override
    public void onClick(View v)
    {
        // A tap on the dimmed area around the panel closes the screen, the same as the close
        // button.
        if (v == rootView || v == closeButton)
        {
            playExitAnimation();
        }
        else if (v == saveButton)
        {
            // finish waits for the end of the exit animation, so the save below still runs while
            // the activity is alive.
            playExitAnimation();
            SettingInfo settingInfo = new SettingInfo();
            // Only the two contact flags can be changed here; sound, vibrate and app notification
            // are copied from stored preferences so the saved SettingInfo carries all five values.
            settingInfo.shield_address = UserPrefs.isContactState(activityContext);
            settingInfo.common_contact_warn = UserPrefs.isSameContactState(activityContext);
            settingInfo.sound = UserPrefs.isSoundState(activityContext);
            settingInfo.vibrate = UserPrefs.isVibrateState(activityContext);
            settingInfo.app_notification = UserPrefs.isAppNoticeState(activityContext);
            presenter.saveSettings(settingInfo);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.activity_contract_setting);
        activityContext = this;

        StatusBarUtil.setTransparentFlags(this);
        findViews();
        initPresenter();
        bindListeners();
        restoreSwitchStates();
        // Posting to rootView delays the enter animation until after the first layout pass, so
        // contentPanel.getHeight() returns the measured height and not 0.
        rootView.post(new Runnable()
        {
            @Override
            public void run()
            {
                playEnterAnimation();
            }
        });
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Pairs with attachView in initPresenter.
        presenter.detachView();
    }


    /**
     * Left empty: loaded settings are not shown on this screen.
     */
    @Override
    public void showSettingInfo(SettingInfo settingInfo)
    {

    }
}
