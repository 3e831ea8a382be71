package com.elnenor.utils;

public class FileUtils {
}
