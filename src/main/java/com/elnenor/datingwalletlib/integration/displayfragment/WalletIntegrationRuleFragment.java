package com.elnenor.datingwalletlib.integration.displayfragment;

public class WalletIntegrationRuleFragment {
}
