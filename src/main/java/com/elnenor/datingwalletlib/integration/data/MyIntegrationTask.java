package com.elnenor.datingwalletlib.integration.data;

public class MyIntegrationTask {
}
