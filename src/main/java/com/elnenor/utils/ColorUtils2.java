package com.elnenor.utils;

public class ColorUtils2 {
}
