/*
 * Toolbar view built from an inflated layout that holds a back icon and a title. The constructor
 * inflates one of two layouts depending on ThemeApplier, looks up the three child views, then
 * styles them from the static WalletTheme.currentType. Callers then set the title, the back click
 * listener and the back icon's visibility. Styling happens once, so a toolbar built before the
 * wallet type changes keeps the old look.
 */
package com.elnenor.datingwalletlib.frame.customview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.resources.ColorIds;
import app.wallet.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.ViewIds;

import com.elnenor.datingwalletlib.frame.ThemeApplier;
import com.elnenor.datingwalletlib.frame.WalletTheme;
import com.elnenor.datingwalletlib.frame.WalletType;

public class WalletToolbar extends FrameLayout {
    private View rootView;

    private RelativeLayout toolbarLayout;

    private ImageView backImageView;
    private TextView titleView;

    public WalletToolbar(@NonNull Context context) {
        this(context, null);
    }

    public WalletToolbar(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WalletToolbar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context);
    }

    /**
     * Chooses the background, title color, title size in sp and back icon by the current wallet
     * type. Any type not matched by the four named branches, including null, gets the light
     * background, a dark 18 sp title and the default icon. The three view fields must be set
     * before this runs.
     */
    private void applyStyle(){
        if (WalletTheme.currentType == WalletType.JANE) {
            toolbarLayout.setBackgroundResource(ResourceIds.toolbarBgJane);

            titleView.setTextColor(getResources().getColor(ColorIds.colorLight));
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            backImageView.setBackgroundResource(ResourceIds.backIconJane);
        } else if (WalletTheme.currentType == WalletType.BEAUTY) {
            toolbarLayout.setBackgroundResource(ColorIds.colorLight);

            titleView.setTextColor(getResources().getColor(ColorIds.colorDark));
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            backImageView.setBackgroundResource(ResourceIds.backIconBeauty);
        }else if (WalletTheme.currentType == WalletType.INTERPHOTO) {
            toolbarLayout.setBackgroundResource(ColorIds.colorLight);

            titleView.setTextColor(getResources().getColor(ColorIds.colorDark));
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            backImageView.setBackgroundResource(ResourceIds.backIconInterphoto);
        } else if (WalletTheme.currentType == WalletType.CAMHOMME) {
            toolbarLayout.setBackgroundResource(ColorIds.colorAccent);

            titleView.setTextColor(getResources().getColor(ColorIds.colorLight));
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            backImageView.setBackgroundResource(ResourceIds.backIconCamhomme);
        } else {
            toolbarLayout.setBackgroundResource(ColorIds.colorLight);

            titleView.setTextColor(getResources().getColor(ColorIds.colorDark));
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            backImageView.setBackgroundResource(ResourceIds.backIconDefault);
        }
    }

    private void initView(Context context) {
        if (ThemeApplier.isInterphotoTheme()) {
            // The layout is inflated with no parent, so its root's own layout_ attributes are not
            // applied. addView then gives it this frame's default layout params.
            rootView = LayoutInflater.from(context).inflate(LayoutIds.layoutToolbarInterphoto, null, false);
        } else {
            rootView = LayoutInflater.from(context).inflate(LayoutIds.layoutToolbar, null, false);
        }
        addView(rootView);

        // Both layouts must contain these three ids with these view types. Otherwise the casts
        // fail or applyStyle meets a null.
        toolbarLayout = (RelativeLayout) rootView.findViewById(ViewIds.toolbarLayout);
        backImageView = (ImageView) rootView.findViewById(ViewIds.toolbarBack);
        titleView = (TextView) rootView.findViewById(ViewIds.toolbarTitle);

        applyStyle();
    }

    /**
     * A null listener is ignored, so this method cannot clear an existing back listener.
     */
    public void setBackImageClick(OnClickListener l) {
        if (l != null) {
            backImageView.setOnClickListener(l);
        }
    }

    /**
     * Null or empty titles are skipped, and the previous text stays in place.
     */
    public void setTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
    }

    /**
     * Hiding uses GONE, so the icon's space in the layout is freed as well.
     */
    public void setmIvBackVisiable(boolean isVisiable){
        if(isVisiable){
            backImageView.setVisibility(VISIBLE);
        }else {
            backImageView.setVisibility(GONE);
        }
    }
}
