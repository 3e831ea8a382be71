/*
 * Describes a clearBack jump whose only payload is the targetSite class.
 */
package cn.garmevio.framework2.data;

import cn.garmevio.framework.BaseSite;

public class ClearBackJump extends SiteJump {
    public Class<? extends BaseSite> targetSite;

    public ClearBackJump() {
        super(SiteJumpType.clearBack);
    }
}
