/*
 * Abstract presenter base bound to VipPrivilegeView; its constructor just hands the context up to
 * BasePresenter.
 */
package com.elnenor.socialitylib.mine.vip;

import android.content.Context;

import com.elnenor.socialitylib.base.BasePresenter;

public abstract class BaseVipPrivilegePresenter extends BasePresenter<VipPrivilegeView> {
    public BaseVipPrivilegePresenter(Context context) {
        super(context);
    }
}
