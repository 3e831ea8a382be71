package com.elnenor.utils;

public class AnimUtils {
}
