package com.elnenor.utils;

public class Utils {
}
