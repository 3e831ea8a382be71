/*
 * Connects the gifts page to the host IMChatActivity: a selected gift is forwarded to the
 * activity, loading goes through its chatPresenter, and each visibility change refreshes the child
 * pages.
 */
package com.elnenor.socialitylib.chat.emotiongifts.fragment;

import com.elnenor.socialitylib.bean.chatmodel.IMChatGiftsModel;
import com.elnenor.socialitylib.chat.IMChatActivity;

public class GiftsFragment extends GiftsBaseFragment {

    @Override
    public void onGiftSelected(IMChatGiftsModel.GiftDetail gift) {
        ((IMChatActivity) getActivity()).onGiftSelected(gift);
    }

    @Override
    public void initData() {
        ((IMChatActivity) getActivity()).chatPresenter.loadGifts();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isPageVisible = isVisibleToUser;
        refreshFragments();
    }

}
