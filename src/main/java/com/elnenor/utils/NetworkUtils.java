package com.elnenor.utils;

public class NetworkUtils {
}
