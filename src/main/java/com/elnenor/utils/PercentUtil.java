package com.elnenor.utils;

public class PercentUtil {
}
