package cn.garmevio.framework2.data;

import android.content.Context;

/**
 * A site jump waiting to run: its kind and the context it was asked from.
 */
public class SiteJump {
    public final SiteJumpType type;
    public Context context;

    public SiteJump(SiteJumpType type) {
        this.type = type;
    }
}
