package com.elnenor.datingwalletlib.integration.displayfragment;

/** Points tab: the expired points. */
public class WalletExpireFragment extends WalletIntegrationListFragment {

    @Override
    protected int logType() {
        return 3;
    }
}
