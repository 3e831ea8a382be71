/*
 * Callbacks through which MineEditPresenter reports saving, upload success or failure, and asks
 * the view to hide loading.
 */
package com.elnenor.socialitylib.mineedit.mvp;

import com.elnenor.socialitylib.aliyun.AliyunUploader;
import com.elnenor.socialitylib.base.MvpView;
import com.elnenor.socialitylib.bean.BaseModel;

public interface MineEditView extends MvpView {
    void onSaveSuccess(BaseModel baseModel);

    void onUploadSuccess(AliyunUploader.UploadBatch uploadBatch);

    void onUploadFailed();

    void hideLoading();
}
