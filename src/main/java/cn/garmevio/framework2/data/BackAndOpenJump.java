/*
 * Describes a jump that goes back to backTarget and then opens openTarget. It carries params, an
 * AnimatorHolder and an animate flag, and the constructor fixes its type to backAndOpen.
 */
package cn.garmevio.framework2.data;

import cn.garmevio.framework.AnimatorHolder;
import cn.garmevio.framework.BaseSite;

import java.util.HashMap;

public class BackAndOpenJump extends SiteJump {
    public Class<? extends BaseSite> backTarget;

    public Class<? extends BaseSite> openTarget;

    public HashMap<String, Object> params;

    public AnimatorHolder animator;

    public boolean animate;

    public BackAndOpenJump() {
        super(SiteJumpType.backAndOpen);
    }
}
