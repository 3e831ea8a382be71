package com.elnenor.datingwalletlib.frame.util.blur;

/** How BlurUtil blurs: radius, down-scale factor and a tint drawn over the result. */
public class BlurOptions {
    public int radius = 25;
    public int scale = 1;
    public int overlayColor = 0;
}
