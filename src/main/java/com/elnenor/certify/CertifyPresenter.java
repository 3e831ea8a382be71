/*
 * Abstract presenter base that ties BasePresenter to the CertifyView2 callbacks and passes the
 * context up unchanged.
 */
package com.elnenor.certify;

import android.content.Context;

import com.elnenor.socialitylib.base.BasePresenter;

public abstract class CertifyPresenter extends BasePresenter<CertifyView2> {
    public CertifyPresenter(Context context) {
        super(context);
    }
}
