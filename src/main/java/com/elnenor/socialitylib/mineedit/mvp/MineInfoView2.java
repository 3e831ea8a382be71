/*
 * Callbacks that MineInfoPresenter calls on the main thread: the reloaded profile, the emotion
 * list, upload success or failure, the results of saveInfo and submitAvatar, and dismissLoading
 * after a failed save.
 */
package com.elnenor.socialitylib.mineedit.mvp;

import com.elnenor.socialitylib.aliyun.AliyunUploader;
import com.elnenor.socialitylib.base.MvpView;
import com.elnenor.socialitylib.bean.BaseModel;
import com.elnenor.socialitylib.bean.mine.Emotion;
import com.elnenor.socialitylib.bean.mine.MineInfo;

import java.util.ArrayList;

public interface MineInfoView2 extends MvpView{
    void showMineInfo(MineInfo info);
    void showEmotions(ArrayList<Emotion> emotions);

    void onLoadFailed();

    void onSaveResult(BaseModel saveResult);
    void onAvatarSaved(BaseModel saveResult);
    void onUploadSuccess(AliyunUploader.UploadBatch uploadBatch);
    void dismissLoading();
}
