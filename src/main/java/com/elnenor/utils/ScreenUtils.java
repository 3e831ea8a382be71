package com.elnenor.utils;

public class ScreenUtils {
}
