package com.elnenor.utils;

public class PathUtils {
}
