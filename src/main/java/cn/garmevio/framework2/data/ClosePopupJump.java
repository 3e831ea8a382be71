/*
 * Describes a closePopup jump that names the popup by popupId and carries params and an
 * AnimatorHolder. The no-argument constructor leaves these unset for the caller to fill in, while
 * the other sets them and the inherited context field in one step.
 */
package cn.garmevio.framework2.data;

import android.content.Context;

import cn.garmevio.framework.AnimatorHolder;

import java.util.HashMap;

public class ClosePopupJump extends SiteJump {
    public HashMap<String, Object> params;
    public int popupId;
    public AnimatorHolder animator;

    public ClosePopupJump() {
        super(SiteJumpType.closePopup);
    }

    public ClosePopupJump(Context context, HashMap<String, Object> params, int popupId, AnimatorHolder animator) {
        super(SiteJumpType.closePopup);
        this.context = context;
        this.params = params;
        this.popupId = popupId;
        this.animator = animator;
    }
}
