package com.elnenor.datingwalletlib.accountbill.customview.refresh;

public class JaneRecycleAdapter<T0> {
}
