package com.elnenor.datingwalletlib.integration.IrecyclerView;

public class IntegrationLoadMoreView {
}
