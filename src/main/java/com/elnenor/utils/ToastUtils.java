package com.elnenor.utils;

public class ToastUtils {
}
