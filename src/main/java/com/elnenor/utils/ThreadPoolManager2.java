package com.elnenor.utils;

public class ThreadPoolManager2 {
}
