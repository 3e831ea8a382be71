package com.elnenor.datingwalletlib.integration.displayfragment;

/** Points tab: the all points. */
public class WalletTotalFragment extends WalletIntegrationListFragment {

    @Override
    protected int logType() {
        return 0;
    }
}
