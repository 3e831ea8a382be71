package com.elnenor.datingwalletlib.wallet.dialog;

public class LimitErrorDialog {
}
