/*
 * Maps a style id to a string resource and passes it to StatHelper.onEventRes; it does nothing
 * when isMale is false or the id has no match.
 */
package com.elnenor.camera.beautyShape;

import android.content.Context;

import androidx.annotation.NonNull;

import app.stat.StatHelper;

import com.elnenor.camera21.R;

public class StyleToastUtil {

    public static void showStyleToast(@NonNull Context context, int styleId, boolean isMale) {
        if (!isMale) {
            return;
        }
        // -1 marks no match: ids 16 and 9 share one resource, and any id not listed, such as 26,
        // reports nothing.
        int toastResId = -1;
        if (styleId == 16 || styleId == 9) {
            toastResId = R.string.拍照页_风格_无;
        } else if (styleId == 17) {
            toastResId = R.string.拍照页_风格_自然;
        } else if (styleId == 18) {
            toastResId = R.string.拍照页_风格_圆脸;
        } else if (styleId == 19) {
            toastResId = R.string.拍照页_风格_长脸;
        } else if (styleId == 20) {
            toastResId = R.string.拍照页_风格_心形脸专属;
        } else if (styleId == 21) {
            toastResId = R.string.拍照页_风格_菱形脸专属;
        } else if (styleId == 22) {
            toastResId = R.string.拍照页_风格_方形脸专属;
        } else if (styleId == 23) {
            toastResId = R.string.拍照页_风格_椭圆形脸_男;
        } else if (styleId == 24) {
            toastResId = R.string.拍照页_风格_心形脸_男;
        } else if (styleId == 25) {
            toastResId = R.string.拍照页_风格_方形脸_男;
        } else if (styleId == 32) {
            toastResId = R.string.拍照页_风格_长方形脸_男;
        } else if (styleId == 33) {
            toastResId = R.string.拍照页_风格_菱形脸_男;
        } else if (styleId == 34) {
            toastResId = R.string.拍照页_风格_圆形脸_男;
        } else if (styleId == 35) {
            toastResId = R.string.拍照页_风格_角形脸_男;
        }
        if (toastResId != -1) {
            StatHelper.onEventRes(context, toastResId);
        }
    }
}
