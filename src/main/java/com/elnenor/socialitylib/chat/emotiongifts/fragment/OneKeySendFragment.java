/*
 * Shows the user's stored self-introduction in a bubble with edit and send buttons, or an "add"
 * layout when there is none. loadMessage reads the text from UserPrefs. When that text is empty,
 * it asks the presenter for a greeting, which comes back through onGreetingSent. Adding or editing
 * opens the edit page with request code 10002, and onActivityResult then rereads the stored text.
 * Sending passes the current message to IMChatActivity.sendMqttText, while taps on the bubble only
 * shake the send button and show a hint.
 */
package com.elnenor.socialitylib.chat.emotiongifts.fragment;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.res.IdRes2;
import app.res.ResourceIds;
import app.res.StringRes2;
import app.dialog.ActivityRouter;
import app.dialog.ToastUtils;
import app.dialog.UserPrefs;
import app.dialog.ViewUtils;
import app.router.ActivityRoutes;
import app.stat.StatHelper;

import com.elnenor.socialitylib.chat.IMChatActivity;
import com.elnenor.socialitylib.ui.widget.link.TextLinkBuilder;

import java.util.HashMap;

public class OneKeySendFragment extends Fragment {

    private LinearLayout addLayout;
    private TextView introButton;
    private RelativeLayout contentLayout;
    private RelativeLayout bubbleLayout;
    private TextView messageView;
    private TextView editButton;
    private TextView sendButton;
    /**
     * Last text passed to showMessage, untrimmed, and null until then; the send button sends it
     * and the edit page receives it as the default.
     */
    private String message;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceIds.oneKeySendLayout, container, false);
        addLayout = view.findViewById(IdRes2.addIntroduceLayout);
        introButton = view.findViewById(IdRes2.addIntroduceButton);
        contentLayout = view.findViewById(IdRes2.introduceContentLayout);
        bubbleLayout = view.findViewById(IdRes2.introduceBubbleLayout);
        messageView = view.findViewById(IdRes2.introduceTextView);
        editButton = view.findViewById(IdRes2.editIntroduceButton);
        sendButton = view.findViewById(IdRes2.sendIntroduceButton);
        // Clears the stored introduction each time the view is created, before loadMessage reads
        // it in onActivityCreated.
        UserPrefs.setIntroduceText(getActivity(), "");
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadMessage();
        // Add button: opens the edit page with no default text under request code 10002, the code
        // onActivityResult checks.
        introButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, Object> parameMap = new HashMap<>();
                parameMap.put("INTRODUCE", true);
                parameMap.put("PAGETITLE", getString(StringRes2.editIntroduceTitle));
                parameMap.put("HINT", getString(StringRes2.editIntroduceHint));
                parameMap.put("INTRODUCE", true);
                ActivityRouter.openPageForResult(OneKeySendFragment.this.getActivity(), ActivityRoutes.editIntroducePage, parameMap, 10002);
            }
        });
        introButton.setOnTouchListener(ViewUtils.scaleOnTouch(0.9f));

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatHelper.onEventRes(getActivity(), StringRes2.statIntroduceEdit);
                HashMap<String, Object> parameMap = new HashMap<>();
                // Edit button: passes the current message as the default text.
                parameMap.put("DEFAULT", message);
                parameMap.put("PAGETITLE", getString(StringRes2.editIntroduceTitle));
                parameMap.put("HINT", getString(StringRes2.editIntroduceHint));
                parameMap.put("INTRODUCE", true);
                ActivityRouter.openPageForResult(OneKeySendFragment.this.getActivity(), ActivityRoutes.editIntroducePage, parameMap, 10002);
            }
        });
        editButton.setOnTouchListener(ViewUtils.scaleOnTouch(0.9f));

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null or empty message sends nothing.
                if (!TextUtils.isEmpty(message)) {
                    StatHelper.onEventRes(getActivity(), StringRes2.statIntroduceSend);
                    ((IMChatActivity)getActivity()).sendMqttText(message);
                }
            }
        });
        sendButton.setOnTouchListener(ViewUtils.scaleOnTouch(0.9f));

        // 点击气泡时晃动“发送”按钮并提示点击发送
        messageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button moves between +5 dp and -5 dp three times and ends at 0 over 800 ms,
                // so it returns to its original place.
                int startAnimOffset = ViewUtils.dp2px(getActivity(), 5);
                ObjectAnimator animator = ObjectAnimator.ofFloat(sendButton, "translationX",
                        startAnimOffset, (-startAnimOffset), startAnimOffset, (-startAnimOffset), startAnimOffset, (-startAnimOffset), 0);
                animator.setDuration(800);
                animator.start();
                ToastUtils.show(getActivity(), "请点击发送按钮", Toast.LENGTH_SHORT, 0);
            }
        });
        // Taps on the bubble around the text give the same shake and hint as taps on the text.
        bubbleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int startAnimOffset = ViewUtils.dp2px(getActivity(), 5);
                ObjectAnimator animator = ObjectAnimator.ofFloat(sendButton, "translationX",
                        startAnimOffset, (-startAnimOffset), startAnimOffset, (-startAnimOffset), startAnimOffset, (-startAnimOffset), 0);
                animator.setDuration(800);
                animator.start();
                ToastUtils.show(getActivity(), "请点击发送按钮", Toast.LENGTH_SHORT, 0);
            }
        });
    }

    private void showMessage(String message) {
        this.message = message;
        // A one-character text gets a fixed 55x44 dp bubble with no padding; anything longer wraps
        // its content with 16 dp side padding and 14 dp top and bottom padding. The length is
        // taken before trimming, so " A" counts as two characters.
        if (message.length() == 1) {
            bubbleLayout.setPadding(0, 0, 0, 0);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bubbleLayout.getLayoutParams();
            layoutParams.width = ViewUtils.dp2px(getActivity(), 55);
            layoutParams.height = ViewUtils.dp2px(getActivity(), 44);
            bubbleLayout.setLayoutParams(layoutParams);
        } else {
            bubbleLayout.setPadding(ViewUtils.dp2px(getActivity(), 16), ViewUtils.dp2px(getActivity(), 14),
                    ViewUtils.dp2px(getActivity(), 16), ViewUtils.dp2px(getActivity(), 14));
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bubbleLayout.getLayoutParams();
            layoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            bubbleLayout.setLayoutParams(layoutParams);
        }
        // Shows the text trimmed, attaches link and emoji handling, and swaps the add layout for
        // the content layout.
        messageView.setText(this.message.trim());
        TextLinkBuilder.create().setEmojiEnabled(true).attachTo(messageView);
        contentLayout.setVisibility(View.VISIBLE);
        addLayout.setVisibility(View.GONE);
    }

    private void showEmptyState() {
        addLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
    }

    /** The server's greeting arrived (IMChatActivity stored it): show it. */
    public void onGreetingSent() {
        String greeting = UserPrefs.getGreetingContent(getActivity());
        if (!TextUtils.isEmpty(greeting)) {
            showMessage(greeting);
        }
    }

    public void loadMessage() {
        // Empty stored text shows the add layout and requests a greeting from the presenter;
        // otherwise the stored text is shown.
        String introduceText = UserPrefs.getIntroduceText(getActivity()).trim();
        if (TextUtils.isEmpty(introduceText)) {
            showEmptyState();
            ((IMChatActivity)getActivity()).chatPresenter.loadGreetMsg();
        } else {
            showMessage(introduceText);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 修改成功
        if (requestCode == 10002 && resultCode == Activity.RESULT_OK) {
            // Rereads the text the edit page stored. Unlike loadMessage it is not trimmed here, so
            // whitespace-only text reaches showMessage instead of the empty state.
            String introduceText = UserPrefs.getIntroduceText(getActivity());
            if (TextUtils.isEmpty(introduceText)) {
                showEmptyState();
            } else {
                StatHelper.onEventRes(getActivity(), StringRes2.statIntroduceChanged);
                showMessage(introduceText);
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // contentLayout is null until onCreateView runs, so a hint delivered earlier only records
        // visibility; each later change to visible reloads the message.
        if (isVisibleToUser && contentLayout != null) {
            loadMessage();
        }
    }
}
