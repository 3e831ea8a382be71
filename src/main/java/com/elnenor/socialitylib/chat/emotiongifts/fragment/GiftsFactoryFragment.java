/*
 * Shows a three-column grid of gifts and, on a tap, either plays the gift animation through the
 * host IMChatActivity or first downloads the gift while a popup sits above the tapped cell. The
 * tap handler updates selectedPosition, pushes it into the adapter and calls clearSelection, which
 * resets selection on the sibling pages the user cannot see. When the gift's resources are
 * missing, showGiftDetail records the gift and the cell, then starts the download. The download's
 * progress callback posts sendGiftTask, which plays the animation only if that cell is still
 * selected. A long-click hint popup can appear over the second cell once the explain flag is
 * stored, and an EventBus GIFT_PROMPT_CANCEL event closes it. The EventBus registration made in
 * onActivityCreated is undone in onDestroy.
 */
package com.elnenor.socialitylib.chat.emotiongifts.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.res.IdRes2;
import app.res.ResourceIds;
import app.res.StringRes2;
import app.dialog.UserPrefs;
import app.stat.StatHelper;

import com.elnenor.socialitylib.bean.chatmodel.IMChatGiftsModel;
import com.elnenor.socialitylib.chat.IMChatActivity;
import com.elnenor.socialitylib.chat.audio2.GiftResourceCache;
import com.elnenor.socialitylib.chat.audio2.PlaybackListener;
import com.elnenor.socialitylib.chat.emotiongifts.adapter.GiftsFactoryAdapter;
import com.elnenor.socialitylib.chat.listener.OnEmotionItemClickListener;
import com.elnenor.socialitylib.eventbus.EventId;
import com.elnenor.socialitylib.eventbus.EventMessage;
import com.elnenor.socialitylib.ui.widget.PopupHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GiftsFactoryFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private GiftsFactoryAdapter adapter;
    /**
     * Mirrors the last visibility hint; it gates the explain flag, the long-click prompt and which
     * pages clearSelection resets.
     */
    private boolean userVisible = false;

    private ArrayList<IMChatGiftsModel.GiftDetail> gifts;
    /**
     * Index of the selected grid cell, or -1 for none; it is pushed into the adapter whenever it
     * changes.
     */
    private int selectedPosition = -1;
    /**
     * Id and zip URL of the gift whose download was last started; sendGiftTask reads them when the
     * download reports progress.
     */
    private String giftId;
    private String zipUrl;
    /**
     * Static, so it is shared by every instance; each instance removes only its own sendGiftTask
     * in onDestroy.
     */
    private static Handler handler = new Handler();

    /**
     * Cell whose download popup is open; sendGiftTask plays the animation only while this still
     * equals selectedPosition.
     */
    private int clickedPosition;
    private PopupWindow detailPopup;
    private PopupWindow promptPopup;

    /**
     * Set once showExplainIfNeeded has stored the explain flag; only after that may the long-click
     * prompt appear.
     */
    private boolean explainShown;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceIds.giftsFactoryLayout, container, false);
        recyclerView = view.findViewById(IdRes2.giftsRecyclerView);
        setupViews();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    private void setupViews() {
        // The list comes from the arguments under "imchatgifts", so the fragment must be created
        // with that Serializable ArrayList in a non-null arguments bundle.
        gifts = (ArrayList<IMChatGiftsModel.GiftDetail>) getArguments().getSerializable("imchatgifts");
        adapter = new GiftsFactoryAdapter(getActivity(), gifts, selectedPosition);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3, OrientationHelper.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.attachRecyclerView(recyclerView);

        adapter.setOnEmotionClickItemListener(new OnEmotionItemClickListener() {
            @Override
            public void onItemChildClick(RecyclerView.Adapter adapter, View view, int position) {
                // Pushes the new index to the adapter only when it differs, then clears the
                // selections on pages the user cannot see.
                if (selectedPosition != position) {
                    selectedPosition = position;
                    GiftsFactoryFragment.this.adapter.setSelectedPosition(selectedPosition);
                }
                clearSelection();
                // Selection still updates under other hosts, but logging and sending need
                // IMChatActivity.
                if (!(getActivity() instanceof IMChatActivity)) {
                    return;
                }
                StatHelper.onEventRes(getActivity(), StringRes2.statGiftClick);
                IMChatGiftsModel.GiftDetail gift = gifts.get(position);
                String giftId = gift.id;
                String zipUrl = gift.zip_url;
                // When verifyOrClean reports the resources for this id and URL as present, the
                // animation plays at once and a send is logged; otherwise the download popup opens
                // and the download starts.
                boolean exist = GiftResourceCache.verifyOrClean(giftId, zipUrl);
                if (exist) {
                    ((IMChatActivity) getActivity()).playGiftAnimation(giftId, zipUrl);
                    StatHelper.onEventRes(getActivity(), StringRes2.statGiftSend);
                } else {
                    // 显示下载中，下载完成，播放动画
                    showGiftDetail(view, gift, position);
                }
            }

            @Override
            public void onItemChildLongClick(RecyclerView.Adapter adapter, View view, int position) {
                // A long press selects the cell and logs a click but sends nothing.
                if (selectedPosition != position) {
                    selectedPosition = position;
                    GiftsFactoryFragment.this.adapter.setSelectedPosition(selectedPosition);
                }
                clearSelection();
                StatHelper.onEventRes(getActivity(), StringRes2.statGiftClick);
            }
        });

        adapter.setmOnGiftLongClickPromptListener(new GiftsFactoryAdapter.GiftPromptListener() {
            @Override
            public void onGiftLongClickPrompt(final View anchor, int position) {
                // The prompt belongs only to the cell at position 1, and it appears only after the
                // explain flag was stored while this page is visible.
                if (explainShown && position == 1 &&  userVisible) {
                    // Posting to the anchor moves the popup to a later main-thread pass; the
                    // activity check skips it if the fragment has been detached by then.
                    anchor.post(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() != null)
                            showLongClickPrompt(anchor);
                        }
                    });
                }
            }
        });
    }

    private void showGiftDetail(View anchor, IMChatGiftsModel.GiftDetail gift, int clickedPosition) {
        this.clickedPosition = clickedPosition;
        this.giftId = gift.id;
        this.zipUrl = gift.zip_url;
        int[] anchorLoc = new int[2];
        anchor.getLocationOnScreen(anchorLoc);//获取View在整个屏幕中的位置
        // Built once and reused for later downloads; its content is measured without constraints
        // so its size is known before it is shown.
        if (detailPopup == null) {
            detailPopup = PopupHelper.createPopupWindow(getActivity(), ResourceIds.giftDownloadingPopup, true, android.R.style.Animation_Dialog, null);
        }
        detailPopup.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int anchorMeasure = anchor.getWidth();
        int pHeight = anchor.getHeight();
        int pWidth = detailPopup.getContentView().getMeasuredWidth();
        int pHeight2 = detailPopup.getContentView().getMeasuredHeight();
        // The x offset is half the width difference, which centres the popup on the cell: an
        // anchor 300 px wide and a popup 200 px wide give 50. The y offset subtracts both heights:
        // an anchor 120 high and a popup 80 high give -200.
        int topHight = anchorMeasure - pWidth; //显示在中间
        PopupHelper.showPopupWindow(getActivity(), detailPopup, anchor, 1.0F, topHight / 2 , -pHeight - pHeight2);

        // Every progress report posts sendGiftTask, so it can run several times; after the first
        // run dismisses the popup, later runs do nothing unless the popup is shown again.
        GiftResourceCache.downloadGift(gift, clickedPosition, new PlaybackListener() {
            @Override
            public void onProgress(int progress) {
                handler.post(sendGiftTask);
            }

            @Override
            public void onError(Exception e) {
                // Closes the downloading popup so it does not stay on screen.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null && detailPopup != null && detailPopup.isShowing()) {
                            detailPopup.dismiss();
                        }
                    }
                });
            }
        });
    }

    /**
     * Closes the popup and plays the animation only while the popup is still up and the
     * downloading cell is still selected, so picking another gift meanwhile stops the earlier one
     * from playing.
     */
    private Runnable sendGiftTask = new Runnable() {
        @Override
        public void run() {
            if (getActivity() == null) {
                return;
            }
            if (detailPopup.isShowing() && clickedPosition == selectedPosition) {
                detailPopup.dismiss();
                // 回调到外层管理者
                ((IMChatActivity) getActivity()).playGiftAnimation(giftId, zipUrl);
            }
        }
    };

    private void showLongClickPrompt(View anchor) {
        int[] anchorLoc = new int[2];
        anchor.getLocationOnScreen(anchorLoc);//获取View在整个屏幕中的位置
        // Unlike detailPopup, a new prompt popup is created on every call, and the field keeps
        // only the latest one for the cancel event; it uses the same centring offsets as the
        // download popup.
        promptPopup = PopupHelper.createPopupWindow(getActivity(), ResourceIds.giftLongClickPromptPopup, true, android.R.style.Animation_Dialog, null);
        promptPopup.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int anchorMeasure = anchor.getWidth();
        int pHeight = anchor.getHeight();
        int pWidth = promptPopup.getContentView().getMeasuredWidth();
        int pHeight2 = promptPopup.getContentView().getMeasuredHeight();
        int topHight = anchorMeasure - pWidth; //显示在中间
        PopupHelper.showPopupWindow(getActivity(), promptPopup, anchor, 1.0F, topHight / 2 , -pHeight - pHeight2);
    }

    /**
     * @return 获取选中的礼物
     */
    public IMChatGiftsModel.GiftDetail getSelectedGift() {
        // Returns null when nothing is selected, the list is empty or the stored position is past its end.
        if (selectedPosition >= 0 && gifts.size() > 0 && gifts.size() > selectedPosition) {
            return gifts.get(selectedPosition);
        }
        return null;
    }

    public void showExplainIfNeeded() {
        // Stores the explain flag only while this page is visible and only if it was not stored
        // before. notifyDataSetChanged rebinds cells on the next layout pass, after explainShown
        // is set, so the prompt listener sees the flag if the adapter calls it while binding.
        if (userVisible && UserPrefs.isHelpNotShown(getActivity(), "GiftExplainFlag")) {
            UserPrefs.addHelpFlag(getActivity(), "GiftExplainFlag");
            adapter.notifyDataSetChanged();
            explainShown = true;
        }
    }

    /**
     * Delivered on the main thread, where popups may be dismissed; only GIFT_PROMPT_CANCEL is
     * handled, and only the latest prompt popup is closed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMessage event) {
        EventId eventId = event.getEventId();
        event.getArgs();
        if (eventId == EventId.GIFT_PROMPT_CANCEL) {
            if (promptPopup != null) {
                promptPopup.dismiss();
            }
        }
    }

    public boolean hasSelection() {
        return selectedPosition != -1;
    }

    public boolean isUserVisible() {
        return userVisible;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        this.userVisible = isVisibleToUser;
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Enables the parent's confirm action, then sets selection to -1 on each fragment in this
     * manager that is not visible, so only the visible page keeps a selection; every fragment
     * there is cast to GiftsFactoryFragment and the parent to GiftsFragment.
     */
    public void clearSelection() {
        ((GiftsFragment) getParentFragment()).enableConfirm();
        List<Fragment> fragments = getFragmentManager().getFragments();
        if (fragments != null) {
            for (int i = 0; i < fragments.size(); i++) {
                GiftsFactoryFragment fragment = ((GiftsFactoryFragment) fragments.get(i));
                if (!fragment.isUserVisible()) {
                    fragment.selectedPosition = -1;
                    fragment.adapter.setSelectedPosition(fragment.selectedPosition);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Removes any pending sendGiftTask so it cannot run after destruction, frees the adapter's
        // animations, and unregisters from EventBus to match the registration in
        // onActivityCreated.
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacks(sendGiftTask);
        }
        if (adapter != null) {
            adapter.releaseAnimations();
        }
        EventBus.getDefault().unregister(this);
    }
}
