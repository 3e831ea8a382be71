package com.elnenor.utils;

public class DrawableUtils {
}
