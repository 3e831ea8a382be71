package com.elnenor.socialitylib.mine.presenter;

import android.content.Context;

import com.elnenor.socialitylib.bean.BaseModel;
import com.elnenor.socialitylib.bean.discovery.OpusDetailInfo;
import com.elnenor.socialitylib.bean.mine.MineInfo;
import com.elnenor.socialitylib.mine.opus.MinePresenter;
import com.elnenor.socialitylib.mine.opus.MineView;

import java.util.ArrayList;
import java.util.List;

/**
 * The me page's requests, made through MinePresenter: the profile sections it asks for and the
 * voice deletion. Results reach the Callback on the main thread.
 */
public class MineInfoPresenter {
    private final MinePresenter minePresenter;

    public MineInfoPresenter(Context context) {
        minePresenter = new MinePresenter(context);
    }

    public void setView(final MineInfoView.Callback callback) {
        minePresenter.attachView(new MineView() {
            @Override
            public void setLoading(int ret) {
            }

            @Override
            public void showMessage(String s) {
                callback.onError(-1, s);
            }

            @Override
            public void showOpusList(List<OpusDetailInfo> ret) {
            }

            @Override
            public void showMineInfo(MineInfo ret, boolean isMyselfId) {
                callback.showMineInfo(ret, false);
            }

            @Override
            public void onVoiceDeleted() {
                callback.onVoiceDeleted();
            }

            @Override
            public void onVoiceError(int ret, String message) {
                callback.onError(ret, message);
            }

            @Override
            public void onMediaSaveFailed() {
            }

            @Override
            public void onLocalPhotoSaved(String result, boolean isRecognize) {
            }

            @Override
            public void onPublished(BaseModel<Object> ret) {
                callback.onModelLoaded(ret);
            }
        });
    }

    /** Asks for the named profile sections (user_info, vip, voiceIntroduce, ...). */
    public void requestData(ArrayList<String> sections) {
        minePresenter.saveInfoAttributes(sections);
    }

    public void deleteVoice(int voiceId) {
        minePresenter.deleteVoice(voiceId);
    }

    public void destroy() {
        minePresenter.detachView();
    }
}
