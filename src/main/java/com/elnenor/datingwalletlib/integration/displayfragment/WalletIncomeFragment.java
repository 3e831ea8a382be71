package com.elnenor.datingwalletlib.integration.displayfragment;

/** Points tab: the earned points. */
public class WalletIncomeFragment extends WalletIntegrationListFragment {

    @Override
    protected int logType() {
        return 1;
    }
}
