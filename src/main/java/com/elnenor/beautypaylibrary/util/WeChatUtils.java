package com.elnenor.beautypaylibrary.util;

public class WeChatUtils {
}
