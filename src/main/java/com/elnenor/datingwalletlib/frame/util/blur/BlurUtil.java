package com.elnenor.datingwalletlib.frame.util.blur;

public class BlurUtil {
}
