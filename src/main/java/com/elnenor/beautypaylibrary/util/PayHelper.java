package com.elnenor.beautypaylibrary.util;

public class PayHelper {
}
