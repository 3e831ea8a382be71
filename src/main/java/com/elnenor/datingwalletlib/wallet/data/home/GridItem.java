package com.elnenor.datingwalletlib.wallet.data.home;

/** Wallet JSON bean: the fields its callers read and write. */
public class GridItem {

}
