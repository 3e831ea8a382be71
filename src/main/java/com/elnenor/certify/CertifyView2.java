/*
 * Callbacks a certification view receives when a photo upload succeeds or fails.
 */
package com.elnenor.certify;

import com.elnenor.socialitylib.base.MvpView;
import com.elnenor.socialitylib.bean.BaseModel;

public interface CertifyView2 extends MvpView {
    void onUploadSuccess(BaseModel baseModel);
    void onUploadFailed(int s);
}
