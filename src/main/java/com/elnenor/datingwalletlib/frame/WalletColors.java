package com.elnenor.datingwalletlib.frame;

/** The theme colour of the current wallet type (see WalletTheme.applyWalletType). */
public class WalletColors {
    public static int themeColor = 0xFFB8A5F2;
}
