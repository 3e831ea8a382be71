/*
 * Abstract presenter base bound to VipOrderView; it only passes the context up to BasePresenter.
 */
package com.elnenor.socialitylib.mine.vip;

import android.content.Context;

import com.elnenor.socialitylib.base.BasePresenter;

public abstract class BaseVipOrderPresenter extends BasePresenter<VipOrderView>{
    public BaseVipOrderPresenter(Context context) {
        super(context);
    }
}
