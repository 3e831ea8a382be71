/*
 * Holds the active wallet skin in static fields and switches it in one call, which also pushes the
 * type into FlowerCheckbox, WalletHomeManager and BillDetailActivity and the accent colour into
 * WalletColors. applyWalletType must run before ThemeApplier or the helpers here, since they read
 * currentType and color when called; until then currentType is null and color is 0. Each helper
 * sets one or two properties on the given view and keeps no reference to it.
 */
package com.elnenor.datingwalletlib.frame;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.elnenor.datingwalletlib.accountbill.activity.BillDetailActivity;
import com.elnenor.datingwalletlib.buds.customview.FlowerCheckbox;
import com.elnenor.datingwalletlib.wallet.data.home.WalletHomeManager;

public class WalletTheme {
    /**
     * ThemeApplier branches on this field; while it is null, those branches fall through to their
     * defaults.
     */
    public static WalletType currentType;
    /**
     * Colour int passed straight to setBackgroundColor, setColorFilter and setHighlightColor;
     * applyWalletType sets it in the same branch as colorHex.
     */
    public static int color;
    public static String colorHex;
    /**
     * Stored exactly as passed to applyWalletType, with no check.
     */
    public static String skinName;

    /**
     * Sets the type first and then copies it into the static walletType fields of three other
     * classes, so they see the same skin as ThemeApplier. For a type outside the six listed, or
     * null, no branch matches, so color and colorHex keep the previous call's values, which are
     * still copied into WalletColors.
     */
    public static void applyWalletType(WalletType type, String skin) {
        currentType = type;
        skinName = skin;
        FlowerCheckbox.walletType = type;
        WalletHomeManager.walletType = type;
        BillDetailActivity.walletType = type;
        if (type == WalletType.ARTCAMERA) {
            colorHex = "#7c9bff";
            color = -8610817;
        } else if (type == WalletType.TWENTY_ONE) {
            colorHex = "#b8a5f2";
            color = -4676110;
        } else if (type == WalletType.JANE) {
            colorHex = "#ffffff";
            color = -687986;
        } else if (type == WalletType.BEAUTY) {
            colorHex = "#e75988";
            color = -1615480;
        } else if (type == WalletType.INTERPHOTO) {
            colorHex = "#D9AD5D";
            color = -2511523;
        } else if (type == WalletType.CAMHOMME) {
            colorHex = "#24a1f8";
            color = -14376456;
        }
        // Runs after the branch so WalletColors receives the colour that was just chosen.
        WalletColors.themeColor = color;
    }

    /**
     * Enables the button and paints it with the current accent. applyDisabledButtonStyle uses a
     * fixed literal instead, so switching between the two does not depend on the button's earlier
     * state.
     */
    public static void applyEnabledButtonStyle(Button button) {
        button.setEnabled(true);
        button.setBackgroundColor(color);
    }

    public static void applyDisabledButtonStyle(Button button) {
        button.setEnabled(false);
        button.setBackgroundColor(0xFFCCCCCC);
    }

    /**
     * Only the text selection highlight takes the accent colour; ThemeApplier.styleCursor sets the
     * cursor drawable separately.
     */
    public static void applyInputStyle(EditText editText) {
        editText.setHighlightColor(color);
    }

    public static void applyIconStyle(ImageView imageView) {
        imageView.setColorFilter(color);
    }

    public static void applyLineStyle(View view) {
        view.setBackgroundColor(color);
    }
}
