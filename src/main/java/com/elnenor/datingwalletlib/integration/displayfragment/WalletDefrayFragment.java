package com.elnenor.datingwalletlib.integration.displayfragment;

/** Points tab: the spent points. */
public class WalletDefrayFragment extends WalletIntegrationListFragment {

    @Override
    protected int logType() {
        return 2;
    }
}
