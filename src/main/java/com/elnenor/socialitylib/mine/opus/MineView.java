/*
 * Callbacks MinePresenter drives. setLoading receives 0 after info attributes are saved and 1
 * after an opus page loads. onLocalPhotoSaved receives the local path and whether recognition
 * passed.
 */
package com.elnenor.socialitylib.mine.opus;

import com.elnenor.socialitylib.base.MvpView;
import com.elnenor.socialitylib.bean.BaseModel;
import com.elnenor.socialitylib.bean.discovery.OpusDetailInfo;
import com.elnenor.socialitylib.bean.mine.MineInfo;

import java.util.List;

public interface MineView extends MvpView {
    void setLoading(int ret);

    void showMessage(String s);

    void showOpusList(List<OpusDetailInfo> ret);

    void showMineInfo(MineInfo ret, boolean isMyselfId);

    void onVoiceDeleted();

    void onVoiceError(int ret, String message);

    void onMediaSaveFailed();

    void onLocalPhotoSaved(String result, boolean isRecognize);

    void onPublished(BaseModel<Object> ret);
}
