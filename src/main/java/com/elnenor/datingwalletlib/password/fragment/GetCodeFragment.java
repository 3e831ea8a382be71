package com.elnenor.datingwalletlib.password.fragment;

public class GetCodeFragment {
}
