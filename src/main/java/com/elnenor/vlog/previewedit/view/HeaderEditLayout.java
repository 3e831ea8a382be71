/*
 * Bottom panel for picking and editing a video header, with a toolbar, a horizontal list of
 * headers, an on/off switch with a dimming mask, a random-change button and a full-screen text
 * editor. showPanel calls refreshState, which reads PreviewEditState and snapshots the index plus
 * the player's header position and text, then slides the panel in. List taps and the change button
 * go through applyHeaderPosition to the host listener and PreviewEditState. Finish stores the
 * switch state, while cancel or back restores the snapshot into the player, and either path then
 * slides the panel out and calls onClose. The animating flag blocks toolbar actions and back
 * presses while a slide or fade runs.
 */
package com.elnenor.vlog.previewedit.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.stat.StatHelper;

import com.elnenor.camera21.R;
import com.elnenor.utils.DefaultPressScaleListener;
import com.elnenor.vlog.previewedit.adapter.HeaderTextAdapter;
import com.elnenor.vlog.previewedit.data.PreviewEditState;
import com.elnenor.vlog.previewedit.view.mainplayer.VLogMainPlayer;

import cn.garmevio.tianutils.DisplayUtils;

import java.util.ArrayList;
import java.util.Random;

public class HeaderEditLayout extends FrameLayout {

    private PreviewEditToolbar toolbar;
    private RecyclerView headerList;
    private FrameLayout container;
    /**
     * Reused scratch params: each child in initViews gets a freshly built instance just before it
     * is added, so no two children share one object.
     */
    private FrameLayout.LayoutParams params;
    private LinearLayout.LayoutParams tipParams;
    private HeaderTextAdapter headerAdapter;
    private View switchMask;
    private SlideBn slideSwitch;
    private HeaderEditTextLayout2 textLayout;
    /**
     * Host callbacks and the source of the player. It may be null: most uses check it and then
     * skip syncing with the player.
     */
    private HeaderLayoutListener listener;
    /**
     * True while a slide or fade runs. Toolbar finish or cancel and back presses are ignored until
     * the animation's end callback clears it.
     */
    private boolean animating = false;
    private boolean headerOn = true;//片头是否开启
    /**
     * Set from PreviewEditState.isDurationOk() in refreshState. Together with headerOn it decides
     * whether the change button fades in or out with the panel.
     */
    private boolean switchEnabled = true;
    private ImageView changeButton;//从固定的片头列表中,随机更换1个片头
    private TextView changeWord; // its word, shown and faded with it

    private PreviewEditToolbar.ToolbarListener toolbarListener;
    private HeaderEditTextLayout2.EditListener textLayoutListener;
    private DefaultPressScaleListener touchListener;
    private HeaderTextAdapter.OnItemSelectListener adapterListener;
    private SlideBn.SwitchListener switchListener;

    /**
     * Listeners must be built before initViews, which hands them to child views as they are
     * created; in the other order the children would get null listeners.
     */
    public HeaderEditLayout(@NonNull Context context) {
        super(context);
        initListeners();
        initViews();
    }

    public interface HeaderLayoutListener {
        void onSwitchChanged(boolean isChecked);

        VLogMainPlayer getPlayer();

        void onPositionChanged(int position);

        void onHeaderStateChanged(boolean isOn);

        void onClose();
    }

    /**
     * Tells the host first so the player shows the new header, then records the index in
     * PreviewEditState. Both list taps and the random change button use it.
     */
    private void applyHeaderPosition(int index) {
        //播放器端直接应用起始片头
        if (listener != null) {
            listener.onPositionChanged(index);
        }
        PreviewEditState.setCurrentIndex(index);
    }


    /**
     * 更新编辑页状态
     */
    private void refreshState() {
        //判断分段开关是否可用
        switchEnabled = PreviewEditState.isDurationOk();
        //判断分段开关是否开启
        boolean isEnable = switchEnabled && PreviewEditState.isClipEnabled();
        //判断分段开关是否开启
        headerOn = PreviewEditState.isClipEnabled();
        //刷新按钮UI
        slideSwitch.setEnable(switchEnabled);
        // Setting the status without callback keeps switchListener from firing, which is why the
        // mask and the host are updated by hand below.
        slideSwitch.setSwitchStatusWithoutCB(isEnable);
        switchMask.setVisibility(isEnable ? GONE : VISIBLE);

        if (listener != null) {
            listener.onHeaderStateChanged(isEnable);
        }
        headerAdapter.setSelectedPosition(PreviewEditState.getCurrentIndex());
        // Snapshot taken before any edit in this session; revertHeader brings it back through
        // restoreIndex.
        PreviewEditState.backupIndex();
        if (listener != null && listener.getPlayer() != null) {
            // The player's header position and text are saved as well, so a cancel can put them
            // back.
            PreviewEditState.setEndEffect(listener.getPlayer().getHeaderPosition());
            PreviewEditState.setEffectFiles(listener.getPlayer().getHeaderText());
        }
    }

    /**
     * Only the finish path stores the switch. A cancel leaves the stored flag as it was, so the
     * next refreshState reads the old value back.
     */
    private void saveSwitchState() {
        PreviewEditState.setClipEnabled(headerOn);
    }

    /**
     * Undoes this session's edits: restores the index saved in refreshState and, when a player
     * exists, re-applies it together with the saved header text and position.
     */
    private void revertHeader() {
        PreviewEditState.restoreIndex();
        if (listener != null && listener.getPlayer() != null) {
            listener.onPositionChanged(PreviewEditState.getCurrentIndex());
            listener.getPlayer().setHeaderText(PreviewEditState.getEffectFiles());
            listener.getPlayer().setHeaderPosition(PreviewEditState.getEndEffect());
        }
    }

    /**
     * Draws from total-1 values and shifts any draw at or above current up by one, so current is
     * never returned. Example: total 5, current 2 draws 0–3; 2 becomes 3 and 3 becomes 4, giving
     * 0, 1, 3 or 4. With 0 or 1 items it returns 0.
     */
    private int randomIndexExcluding(int total, int current) {
        if (total <= 1) return 0;
        int number = new Random().nextInt(total - 1);
        if (number >= current) {
            number++;
        }
        return number;
    }

    private void initListeners() {
        toolbarListener = new PreviewEditToolbar.ToolbarListener() {
            @Override
            public void onFinish() {
                // Ignored mid-animation so the panel is not closed while it is still sliding or
                // fading.
                if (animating) {
                    return;
                }
                // While the text editor covers the panel, input belongs to the editor's own
                // controls.
                if (isTextLayoutShowing()) {
                    return;
                }
                // Finish stores the switch before closing; cancel restores the snapshot instead.
                saveSwitchState();
                closePanel();
            }

            @Override
            public void onCancel() {
                if (animating) {
                    return;
                }
                if (isTextLayoutShowing()) {
                    return;
                }
                revertHeader();
                closePanel();
            }
        };
        switchListener = new SlideBn.SwitchListener() {
            @Override
            public void onSwitchChanged(View view, boolean isOn) {
                // A user toggle shows or dims the list through the mask, hides or shows the change
                // button and its word, and turns the selection highlight on or off. The host
                // learns the new state at once, but PreviewEditState gets it only on finish.
                switchMask.setVisibility(isOn ? GONE : VISIBLE);
                headerOn = isOn;
                changeButton.setVisibility(headerOn ? VISIBLE : INVISIBLE);
                changeWord.setVisibility(headerOn ? VISIBLE : INVISIBLE);
                headerAdapter.setShowSelection(headerOn);
                if (listener != null) {
                    listener.onHeaderStateChanged(headerOn);
                }
            }

            @Override
            public void onDisabledTouch() {
                // Reached when the switch is touched while disabled, that is, when isDurationOk()
                // was false at the last refreshState.
                final Toast toast = Toast.makeText(getContext(), "设置片头需要时长大于3秒", Toast.LENGTH_SHORT);
                toast.show();
                // The toast is cancelled explicitly after 2000 ms instead of running for its own
                // length.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        toast.cancel();
                    }
                }, 2000);
            }
        };
        adapterListener = new HeaderTextAdapter.OnItemSelectListener() {
            @Override
            public void onSelected(int index, int tag) {
                applyHeaderPosition(index);
            }

            @Override
            public void onReselected(int index, int tag) {
                // Tapping the item that is already selected opens the text editor: the panel fades
                // out and the editor is filled with the player's current header text.
                fadeOutPanel();
                if (listener != null) {
                    textLayout.show(listener.getPlayer().getHeaderText());
                }
            }
        };
        textLayoutListener = new HeaderEditTextLayout2.EditListener() {
            @Override
            public void onVisibilityChanged(boolean visible) {
                if (listener != null) {
                    // The editor's visibility is forwarded through the host's onSwitchChanged.
                    listener.onSwitchChanged(visible);
                }
            }

            @Override
            public void onConfirm(ArrayList<String> texts) {
                if (listener != null && listener.getPlayer() != null) {
                    // Confirmed lines go straight to the player and not to PreviewEditState, so a
                    // later cancel replaces them with the text saved in refreshState.
                    listener.getPlayer().setHeaderText(texts);
                }
            }

            @Override
            public void onClose() {
                // When the editor closes, the panel that fadeOutPanel hid is brought back.
                fadeInPanel();
            }
        };

        touchListener = new DefaultPressScaleListener() {
            @Override
            public void onClicked(View view) {
                // Only the change button is handled, and only while the header is on. Excluding
                // the current selection means each tap changes the header whenever there are at
                // least two items.
                if (view == changeButton && headerAdapter != null) {
                    if (headerOn) {
                        int index = randomIndexExcluding(headerAdapter.getItemCount(), headerAdapter.getSelectedPosition());
                        headerAdapter.setSelectedPosition(index);
                        applyHeaderPosition(index);
                    }
                }
            }
        };
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        // White sheet 424 scaled units tall at the bottom. It is clickable, so touches on its
        // empty areas are consumed instead of reaching the views behind it.
        container = new FrameLayout(getContext());
        container.setClickable(true);
        container.setBackgroundColor(0xFFFFFFFF);
        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DisplayUtils.scaleSize(424));
        params.gravity = Gravity.BOTTOM;
        addView(container, params);
        {
            toolbar = new PreviewEditToolbar(getContext(), R.string.preview_edit_edit_header);
            toolbar.setPositionBnText("确定");
            toolbar.setPreviewEditToolbarListen(toolbarListener);
            params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DisplayUtils.scaleSize(88));
            container.addView(toolbar, params);
        }
        {
            View line = new View(getContext());
            line.setBackgroundColor(0xFFf0f0f0);
            params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DisplayUtils.scaleSize(1));
            // Divider placed just below the 88-unit toolbar.
            params.topMargin = DisplayUtils.scaleSize(88);
            container.addView(line, params);
        }
        {
            headerList = new RecyclerView(getContext());
            {
                LinearLayoutManager lm = new LinearLayoutManager(getContext());
                lm.setOrientation(LinearLayoutManager.HORIZONTAL);
                headerList.setLayoutManager(lm);
                headerList.addItemDecoration(new RecyclerView.ItemDecoration() {
                    @Override
                    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                        // Every item gets 16 on the right. The first also gets 30 on the left, and
                        // the last has its right spacing replaced by 30, so a single item gets 30
                        // on both sides.
                        super.getItemOffsets(outRect, view, parent, state);
                        outRect.right = DisplayUtils.scaleSize(16);//每个item右边间距
                        if (parent.getChildAdapterPosition(view) == 0) {
                            outRect.left = DisplayUtils.scaleSize(30);//第一个item左边间距
                        }
                        if (parent.getAdapter() != null && parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1) {
                            outRect.right = DisplayUtils.scaleSize(30);//最后1个item右边间距
                        }
                    }
                });
            }
            // The list is 176 tall, centred, and sits 124 above the bottom so it clears the switch
            // row.
            params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, DisplayUtils.scaleSize(176));
            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            params.bottomMargin = DisplayUtils.scaleSize(124);
            headerAdapter = new HeaderTextAdapter();
            headerAdapter.setOnItemSelectListener(adapterListener);
            headerList.setAdapter(headerAdapter);
            container.addView(headerList, params);
        }

        {
            switchMask = new View(getContext());
            switchMask.setVisibility(GONE);
            // The mask covers exactly the list area (same height and bottom margin) in translucent
            // white. Being clickable, it swallows taps so no item can be chosen while the header
            // is off.
            switchMask.setClickable(true);
            switchMask.setBackgroundColor(0xCCFFFFFF);
            params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DisplayUtils.scaleSize(176));
            params.gravity = Gravity.BOTTOM;
            params.bottomMargin = DisplayUtils.scaleSize(124);
            container.addView(switchMask, params);
        }

        {
            // Icon and tip text row at the bottom left, level with the switch.
            LinearLayout switchLayout = new LinearLayout(getContext());
            switchLayout.setOrientation(LinearLayout.HORIZONTAL);
            params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.BOTTOM;
            params.leftMargin = DisplayUtils.scaleSize(22);
            params.bottomMargin = DisplayUtils.scaleSize(36);
            container.addView(switchLayout, params);
            {
                ImageView imageView = new ImageView(getContext());
                imageView.setImageResource(R.drawable.ic_21_preview_edit_header);
                tipParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                tipParams.gravity = Gravity.CENTER_VERTICAL;
                switchLayout.addView(imageView, tipParams);
            }
            {
                TextView textView = new TextView(getContext());
                textView.setText(R.string.preview_edit_edit_header_tip);
                textView.setTextColor(0xFF333333);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                tipParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                tipParams.gravity = Gravity.CENTER_VERTICAL;
                tipParams.leftMargin = DisplayUtils.scaleSize(6);
                switchLayout.addView(textView, tipParams);
            }
        }
        {
            slideSwitch = new SlideBn(getContext());
            // Starts on to match headerOn's initial value; refreshState sets the real state before
            // each show.
            slideSwitch.setSwitchStatusWithoutCB(true);
            slideSwitch.setOnSwitchListener(switchListener);
            params = new FrameLayout.LayoutParams(DisplayUtils.scaleSize(76), DisplayUtils.scaleSize(44));
            params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            params.bottomMargin = DisplayUtils.scaleSize(38);
            params.rightMargin = DisplayUtils.scaleSize(31);
            container.addView(slideSwitch, params);
        }

        {
            // Added to this layout rather than the container, with a bottom margin of 440, just
            // above the 424-tall sheet. It therefore does not slide with the container and gets
            // its own fade instead.
            changeButton = new ImageView(getContext());
            changeButton.setOnTouchListener(touchListener);
            changeButton.setImageResource(R.drawable.ic_21_preview_edit_text_change);
            params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            params.bottomMargin = DisplayUtils.scaleSize(440);
            params.rightMargin = DisplayUtils.scaleSize(16);
            addView(changeButton, params);
            changeWord = com.elnenor.utils.CommonPage.addWordOn(this, changeButton, R.string.replaceMedia);
        }
        {
            // The full-size editor is added last so it draws over everything; it stays hidden
            // until an item is reselected.
            textLayout = new HeaderEditTextLayout2(getContext());
            textLayout.setHeaderEditTextLayoutListen(textLayoutListener);
            textLayout.setVisibility(GONE);
            params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            addView(textLayout, params);
        }
    }

    /**
     * Shows or hides the panel, optionally with a 360 ms slide of the container by its own height
     * and a 180 ms fade of the change button and its word. The slide sets animating, and its end
     * callback clears it.
     */
    public void setPanelShown(boolean shown, boolean needAnimation) {
        AlphaAnimation animation;
        if (shown) {
            setVisibility(VISIBLE);
            // Kept invisible until the slide starts, so the sheet is not drawn at its final spot
            // first.
            container.setVisibility(INVISIBLE);
            if (needAnimation) {
                animating = true;
                // Slides from one full height below (Y 1f) up to its place (0f).
                TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
                translateAnimation.setDuration(360);
                translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        container.setVisibility(VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        animating = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                        animating = false;
                    }
                });
                container.startAnimation(translateAnimation);
                // Hidden here and shown again only by the fade's start callback. When the header
                // is off or the switch is disabled, the fade is not started, so the button and
                // word stay hidden.
                changeButton.setVisibility(INVISIBLE);
                changeWord.setVisibility(INVISIBLE);
                animation = new AlphaAnimation(0, 1);
                animation.setDuration(180);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        changeButton.setVisibility(VISIBLE);
                        changeWord.setVisibility(VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                if (headerOn && switchEnabled) {
                    changeButton.startAnimation(animation);
                    changeWord.startAnimation(animation);
                }
            } else {
                container.setVisibility(VISIBLE);
            }
        } else {
            if (needAnimation) {
                animating = true;
                TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
                translateAnimation.setDuration(360);
                translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        animating = false;
                        // The whole view goes GONE only after the slide ends, so the sheet is seen
                        // leaving.
                        setVisibility(GONE);
                        container.setVisibility(GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                        animating = false;
                    }
                });
                container.startAnimation(translateAnimation);
                animation = new AlphaAnimation(1, 0);
                animation.setDuration(180);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The fade end hides the button; the whole view goes GONE anyway once the
                        // longer slide ends.
                        changeButton.setVisibility(INVISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                if (headerOn && switchEnabled) {
                    changeButton.startAnimation(animation);
                    changeWord.startAnimation(animation);
                }
            } else {
                // Without animation the panel is hidden at once and animating is left untouched.
                setVisibility(GONE);
                container.setVisibility(GONE);
            }
        }
    }

    /**
     * Ends the stats page opened in showPanel, slides out and tells the host right away; onClose
     * fires before the 360 ms slide has finished.
     */
    public void closePanel() {
        StatHelper.onPageEndRes(getContext(), R.string.视频处理_编辑页_片头设置页);
        setPanelShown(false, true);
        if (listener != null) {
            listener.onClose();
        }
    }

    /**
     * Reverses fadeOutPanel. The container is made visible at the start because the fade-out left
     * it GONE, then its alpha goes to 1 over 360 ms.
     */
    public void fadeInPanel() {
        animating = true;
        container.animate().alpha(1f)
                .setDuration(360)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        container.setVisibility(VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animating = false;
                    }
                }).start();
    }

    /**
     * Fades the container out over 360 ms, then sets it GONE so its views stop taking touches
     * while the text editor is open.
     */
    public void fadeOutPanel() {
        animating = true;
        container.animate().alpha(0f)
                .setDuration(360)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        container.setVisibility(GONE);
                        animating = false;
                    }
                }).start();
    }

    public boolean isTextLayoutShowing() {
        return textLayout.getVisibility() == View.VISIBLE;
    }

    public void setHeadEditLayoutListen(HeaderLayoutListener listener) {
        this.listener = listener;
    }

    /**
     * Returns true when the back press is consumed. The order matters: during animations it is
     * swallowed, then the text editor gets the first chance, then a visible panel is reverted and
     * closed just like cancel. Only a hidden panel lets the back press through.
     */
    public boolean onBackPressed() {
        if (animating) {
            return true;
        }
        if (textLayout.onBackPressed()) {
            return true;
        }
        if (getVisibility() == VISIBLE) {
            revertHeader();
            closePanel();
            return true;
        }
        return false;
    }

    public void hideKeyboard() {
        // Forwarded to the text editor only while this panel is visible.
        if (getVisibility() == VISIBLE) {
            textLayout.onPause();
        }
    }

    public void resetTextLayout() {
        textLayout.onResume();
    }

    public void showKeyboard() {
        if (getVisibility() == VISIBLE) {
            textLayout.onDestroy();
        }
    }

    /**
     * State must be refreshed before the slide-in, because it sets the switch, mask and selection
     * and takes the snapshot that cancel and back restore.
     */
    public void showPanel() {
        StatHelper.onPageStartRes(getContext(), R.string.视频处理_编辑页_片头设置页);
        refreshState();
        setPanelShown(true, true);
    }
}
