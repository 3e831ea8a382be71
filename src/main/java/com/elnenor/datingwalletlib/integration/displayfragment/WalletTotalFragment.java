package com.elnenor.datingwalletlib.integration.displayfragment;

public class WalletTotalFragment {
}
