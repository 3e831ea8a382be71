package com.elnenor.datingwalletlib.integration.adapter;

public class IntegrationPagerAdapter {
}
