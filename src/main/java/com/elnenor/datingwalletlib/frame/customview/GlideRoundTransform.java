package com.elnenor.datingwalletlib.frame.customview;

public class GlideRoundTransform {
}
