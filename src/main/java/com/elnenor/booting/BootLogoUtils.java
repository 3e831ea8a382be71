/*
 * Reads the channel token, the second underscore-separated part of the build tag. It maps that
 * token either to a corner logo drawable or to a version suffix string.
 */
package com.elnenor.booting;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import core.common.config.AppConfig;

import com.elnenor.camera21.R;

public class BootLogoUtils {
    /**
     * 根据构建标识中的版本渠道返回对应的splash角落logo图，没有时返回0
     */
    public static int getWelcomeLogoRes(Context context) {
        // For example, the tag "abc_r10_x" gives "r10". A null tag, or one without a second part,
        // leaves version null.
        String version = null;
        String temp = AppConfig.getBuildTag();
        if ( temp != null ) {
            String split[] = temp.split("_");
            if (split.length > 1) {
                version = split[1];
            }
        }
        int splashResId = 0;
        // A null or empty token, or one outside the listed cases, keeps 0, which callers treat as
        // no logo.
        if (!TextUtils.isEmpty(version)) {
            switch (version) {
                case "r3":
                    splashResId = R.drawable.main_welcome_logo_r3;
                    break;
                case "r10":
                    splashResId = R.drawable.main_welcome_logo_r10;
                    break;
                case "r12":
                    splashResId = R.drawable.main_welcome_logo_r12;
                    break;
                case "r18":
                    splashResId = R.drawable.main_welcome_logo_r18;
                    break;
                case "r19":
                    splashResId = R.drawable.main_welcome_logo_r19;
                    break;
                case "r20":
                    splashResId = R.drawable.main_welcome_logo_r20;
                    break;
                case "r30":
                    splashResId = R.drawable.main_welcome_logo_r30;
                    break;
                case "r31":
                    splashResId = R.drawable.main_welcome_logo_r31;
                    break;
                case "r33":
                    splashResId = R.drawable.main_welcome_logo_r33;
                    break;
                case "r34":
                    splashResId = R.drawable.main_welcome_logo_r34;
                    break;
                case "r39":
                    splashResId = R.drawable.main_welcome_logo_r39;
                    break;
                case "r40":
                    splashResId = R.drawable.main_welcome_logo_r40;
                    break;
            }
        }

        return splashResId;
    }

    @Nullable
    public static String getVersionSuffix() {
        // Starts at "r0", so a null tag or one without a second part yields "r0". split drops
        // trailing empty parts, so "abc_" gives one element and also returns "r0".
        String version = "r0";

        String temp = AppConfig.getBuildTag();
        if ( temp != null ) {
            String split[] = temp.split("_");
            if (split.length > 1) {
                version = split[1];
            }
        }
        // An empty middle part, as in "abc__x", also becomes "r0".
        if (TextUtils.isEmpty(version)) {
            version = "r0";
        }
        else if (!TextUtils.isEmpty(version)) {
            // Any token containing beta or alpha collapses to "beta"; for example, "r10beta"
            // returns "beta".
            if (version.contains("beta") || version.contains("alpha")) {
                return "beta";
            }
        }
        return version;
    }
}
