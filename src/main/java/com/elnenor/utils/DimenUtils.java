package com.elnenor.utils;

public class DimenUtils {
}
