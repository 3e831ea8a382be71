/*
 * Builds a contact-settings panel by inflating a layout into this RelativeLayout, looking up its
 * buttons, texts and two switches, and then wiring listeners. The constructor must run initViews
 * before bindListeners and initSwitchStates, because both read the fields that initViews fills.
 * Each switch mirrors one flag in UserPrefs: the saved value is shown on creation, and every
 * animated change is written back. Turning a switch on also requests READ_CONTACTS; if that is
 * refused, the switch is animated back off and its flag is stored as false.
 */
package com.elnenor.socialitylib.ui.widget;

import android.Manifest;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.res.IdRes2;
import app.res.ResourceIds;
import app.permission.PermissionHelper;
import app.dialog.UserPrefs;
import app.dialog.ViewUtils;

public class ConstactDialogView extends RelativeLayout implements View.OnClickListener
{

    LayoutInflater inflater;

    View rootView;

    RelativeLayout confirmLayout;
    RelativeLayout cancelLayout;
    LinearLayout optionLayout;

    TextView titleView;

    TextView subtitleView;

    SwitchView syncSwitch;

    SwitchView contactSwitch;

    Context context;


    public ConstactDialogView(Context context)
    {
        super(context);

        this.context = context;

        initViews();
        bindListeners();
        initSwitchStates();
    }

    /**
     * 初始化开关状态
     */
    private void initSwitchStates()
    {
        // syncSwitch shows the isContactState flag and contactSwitch shows the isSameContactState
        // flag. The listeners in bindListeners write to the same pair, so the two pairings must
        // stay matched.
        syncSwitch.setSwitchState(UserPrefs.isContactState(context));
        contactSwitch.setSwitchState(UserPrefs.isSameContactState(context));
    }

    /**
     * 绑定监听器
     */
    private void bindListeners()
    {
        // Registering the root and option layouts makes them consume taps, so a tap on the panel
        // background does not fall through to views behind this panel.
        rootView.setOnClickListener(this);
        confirmLayout.setOnClickListener(this);
        cancelLayout.setOnClickListener(this);
        optionLayout.setOnClickListener(this);

        confirmLayout.setOnTouchListener(ViewUtils.createDefaultPressListener());
        cancelLayout.setOnTouchListener(ViewUtils.createAlphaPressListener());

        //相同联系人开关状态变化 处理开关动画及权限请求
        contactSwitch.setOnSwitchChangeListener(new SwitchView.SwitchChangeAdapter()
        {
            @Override
            public void onAnimated(boolean checked)
            {
                // The flag is saved before the permission result arrives, so while the request is
                // pending the stored value is already true; onDenied below is what reverts it.
                UserPrefs.setSameContactState(context, checked);
                if (checked)
                {
                    PermissionHelper.request(new String[]{Manifest.permission.READ_CONTACTS}, context, new PermissionHelper.PermissionCallback()
                    {
                        @Override
                        public void onGranted()
                        {
                            // checked is the value captured from onAnimated, which is true on this
                            // path, so this rewrites the true already stored above.
                            UserPrefs.setSameContactState(context, checked);
                        }

                        @Override
                        public void onDenied()
                        {
                            // Moving the switch back off keeps the visible state in line with the
                            // false value stored on the next line.
                            contactSwitch.animateToOff(false);
                            UserPrefs.setSameContactState(context, false);
                        }
                    });
                }
            }
        });
        //联系人开关
        syncSwitch.setOnSwitchChangeListener(new SwitchView.SwitchChangeAdapter()
        {
            @Override
            public void onAnimated(boolean checked)
            {
                // This follows the same sequence as the contact switch above, but for the
                // isContactState flag: store first, request the permission when turned on, and
                // revert on denial.
                UserPrefs.setContactState(context, checked);
                if (checked)
                {
                    PermissionHelper.request(new String[]{Manifest.permission.READ_CONTACTS}, context, new PermissionHelper.PermissionCallback()
                    {
                        @Override
                        public void onGranted()
                        {
                            UserPrefs.setContactState(context, checked);
                        }

                        @Override
                        public void onDenied()
                        {
                            syncSwitch.animateToOff(false);
                            UserPrefs.setContactState(context, false);
                        }
                    });
                }
            }
        });
    }

    private void initViews()
    {
        inflater = LayoutInflater.from(getContext());
        // With a null parent, the layout root's own layout params are not applied, so explicit
        // MATCH_PARENT params are passed to addView instead.
        rootView = inflater.inflate(ResourceIds.layoutContactDialog, null);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        addView(rootView, layoutParams);

        // cancelLayout is bound to the primary-button id and confirmLayout to the secondary-button
        // id. onClick compares taps against these fields, so swapping either lookup changes which
        // branch a tap reaches.
        cancelLayout = rootView.findViewById(IdRes2.idPrimaryButton);
        confirmLayout = rootView.findViewById(IdRes2.idSecondaryButton);
        optionLayout = rootView.findViewById(IdRes2.idOptionLayout);

        titleView = rootView.findViewById(IdRes2.idPrimaryText);
        subtitleView = rootView.findViewById(IdRes2.idSubtitleText);

        syncSwitch = rootView.findViewById(IdRes2.idSyncSwitch);
        // Both switches are drawn at 90% of their laid-out size; scaling does not change the space
        // they take in the layout.
        syncSwitch.setScaleX(0.9f);
        syncSwitch.setScaleY(0.9f);
        contactSwitch = rootView.findViewById(IdRes2.idContactSwitch);
        contactSwitch.setScaleX(0.9f);
        contactSwitch.setScaleY(0.9f);
    }

    @Override
    public void onClick(View v)
    {
        if (v == confirmLayout)
        {

        }
        else if (v == cancelLayout)
        {

        }
    }
}
