package com.elnenor.datingwalletlib.wallet.dialog;

public class WithdrawTipDialog {
}
