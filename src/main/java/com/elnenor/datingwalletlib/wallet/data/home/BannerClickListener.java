/*
 * Callback through which a picture binder reports the tapped recommendation banner.
 */
package com.elnenor.datingwalletlib.wallet.data.home;

/**
 * Banner点击监听
 */
public interface BannerClickListener {

    void onBannerClick(WalletPictureBean item);
}
