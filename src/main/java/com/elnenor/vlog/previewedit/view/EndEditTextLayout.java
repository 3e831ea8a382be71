/*
 * A full-size page for editing the ending text. show() loads the saved text into the input and
 * slides the page up; confirm writes the input to PreviewEditState and calls onTextChanged before
 * closing, and back just closes. Closing hides the soft keyboard, waits 300 ms, then slides the
 * page out. The busy flag is set through animated opens and through every close, and taps and back
 * presses do nothing while it is set. Each transition sets status and needRefresh on the host
 * activity, which is cast from the context, so the context has to be a ModuleBaseActivity.
 */
package com.elnenor.vlog.previewedit.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.stat.StatHelper;

import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.camera21.R;
import com.elnenor.framework.ModuleBaseActivity;
import com.elnenor.utils.CommonPage;
import com.elnenor.utils.DefaultPressScaleListener;
import com.elnenor.view.IconWord;
import com.elnenor.vlog.previewedit.data.PreviewEditState;

public class EndEditTextLayout extends FrameLayout {
    private RelativeLayout titleRow;
    private ImageView backButton;
    private TextView confirmButton;
    private FrameLayout inputFrame;
    private VLogEditText inputEdit;
    private ImageView clearButton;

    private FrameLayout.LayoutParams layoutParams;
    private RelativeLayout.LayoutParams rowParams;
    private LinearLayout.LayoutParams linearParams;

    /**
     * Mirrors the input's text, updated by refreshText and the change watcher; confirm reads the
     * input directly instead.
     */
    private String inputText;
    /**
     * Set from the start of an animated open until its slide ends, and from the start of any close
     * until the page is GONE.
     */
    private boolean busy = false;

    private EndEditTextLayoutListener listener;
    private DefaultPressScaleListener clickListener;
    private VLogEditText.OnTextChangeListener textWatcher;

    /**
     * Listeners are built first because initViews attaches them to the buttons and the input.
     */
    public EndEditTextLayout(@NonNull Context context) {
        super(context);
        initListeners();
        initViews();
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Uses this view's window token; nothing happens if the input service is not
            // available.
            imm.hideSoftInputFromWindow(getApplicationWindowToken(), 0);
        }
    }

    /**
     * Every open reloads the saved text, so typing left by back is replaced. trim() is called on
     * getEndText's result, so that result must not be null here.
     */
    private void refreshText() {
        inputText = PreviewEditState.getEndText();
        inputEdit.setText(inputText);
        clearButton.setVisibility(inputText.trim().length() > 0 ? VISIBLE : GONE);
    }

    private void initListeners() {
        clickListener = new DefaultPressScaleListener() {
            @Override
            public void onClick(View view) {
                if (busy) {
                    return;
                }
                if (view == confirmButton) {
                    // The input text is saved as typed, untrimmed, even if it is empty or only
                    // spaces; the parent is notified before the close starts.
                    PreviewEditState.setEndText(inputEdit.getText().toString());
                    if (listener != null) {
                        listener.onTextChanged();
                    }
                    close();
                } else if (view == backButton) {
                    // Back closes without saving.
                    close();
                } else if (view == clearButton) {
                    // Only the input is emptied; nothing reaches PreviewEditState unless confirm
                    // is pressed.
                    inputEdit.setText("");
                }
            }
        };
        textWatcher = new VLogEditText.OnTextChangeListener() {
            @Override
            public void onTextChange(String text, int len) {
                inputText = text;
                // As refreshText, so whitespace alone keeps the clear button hidden both while
                // typing and on reopen.
                clearButton.setVisibility(inputText.trim().length() > 0 ? VISIBLE : GONE);
            }
        };
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        // Clickable so touches on empty parts of this page are consumed and not passed to the
        // sheet underneath.
        setClickable(true);
        setBackgroundColor(Color.WHITE);

        titleRow = new RelativeLayout(getContext());
        layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DisplayUtils.toPx(88));
        addView(titleRow, layoutParams);

        backButton = new ImageView(getContext());
        backButton.setOnTouchListener(clickListener);
        backButton.setImageResource(R.drawable.ic_back);
        rowParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rowParams.addRule(RelativeLayout.CENTER_VERTICAL);
        rowParams.leftMargin = DisplayUtils.toPx(15);
        titleRow.addView(backButton, rowParams);
        TextView backWord = IconWord.on(backButton, R.string.back); // its word on its one-colour icon
        CommonPage.actsAsIcon(backWord, backButton); // a finger on the word is a finger on the back
        titleRow.addView(backWord);

        TextView tvTitle = new TextView(getContext());
        tvTitle.setText(R.string.preview_edit_edit_end_text_title);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        tvTitle.setTextColor(0xff333333);
        rowParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rowParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleRow.addView(tvTitle, rowParams);

        confirmButton = new TextView(getContext());
        confirmButton.getPaint().setFakeBoldText(true);
        confirmButton.setOnTouchListener(clickListener);
        confirmButton.setTextColor(0xff8f78da);
        confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        confirmButton.setText("确定");
        rowParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rowParams.addRule(RelativeLayout.CENTER_VERTICAL);
        rowParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rowParams.rightMargin = DisplayUtils.toPx(30);
        titleRow.addView(confirmButton, rowParams);

        LinearLayout container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.VERTICAL);
        layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // The content starts below the title row, which is toPx(88) tall.
        layoutParams.topMargin = DisplayUtils.toPx(88);
        addView(container, layoutParams);

        TextView tvTip = new TextView(getContext());
        tvTip.setText(R.string.preview_edit_edit_end_text_tip);
        tvTip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        tvTip.setTextColor(0xff999999);
        linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearParams.leftMargin = DisplayUtils.toPx(50);
        linearParams.topMargin = DisplayUtils.toPx(70);
        container.addView(tvTip, linearParams);

        inputFrame = new FrameLayout(getContext());
        inputFrame.setBackgroundResource(R.drawable.shape_bg_preview_edit_edit_text_layout);
        linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearParams.topMargin = DisplayUtils.toPx(30);
        linearParams.leftMargin = DisplayUtils.toPx(30);
        linearParams.rightMargin = DisplayUtils.toPx(30);
        container.addView(inputFrame, linearParams);

        inputEdit = new VLogEditText(getContext());
        // The input grows with its text up to toPx(360). With horizontal scrolling off, long lines
        // wrap instead of scrolling sideways.
        inputEdit.setMaxHeight(DisplayUtils.toPx(360));
        inputEdit.setGravity(Gravity.TOP);
        inputEdit.setVisibility(VISIBLE);
        inputEdit.setLineSpacing(1, 1.3f);
        inputEdit.setBackground(null);
        inputEdit.setHorizontallyScrolling(false);
        inputEdit.setTextColor(0xff666666);
        inputEdit.setOnTextChange(textWatcher);
        layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = DisplayUtils.toPx(30);
        // The 100 right margin keeps the text clear of the clear button at the frame's
        // bottom-right corner.
        layoutParams.rightMargin = DisplayUtils.toPx(100);
        inputFrame.addView(inputEdit, layoutParams);

        clearButton = new ImageView(getContext());
        clearButton.setOnTouchListener(clickListener);
        clearButton.setImageResource(R.drawable.ic_21_preview_edit_edit_text_delete);
        layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.rightMargin = DisplayUtils.toPx(30);
        layoutParams.bottomMargin = DisplayUtils.toPx(24);
        layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        inputFrame.addView(clearButton, layoutParams);
        // its word on it, as the opening title's clear (a finger on the word is a finger on the button)
        TextView clearWord = IconWord.of(clearButton, R.string.clear);
        CommonPage.actsAsIcon(clearWord, clearButton);
        clearWord.setTextColor(Color.WHITE);
        clearWord.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
        clearWord.setIncludeFontPadding(false);
        clearWord.setGravity(Gravity.CENTER);
        // A copy of the clear button's params puts the word at the same bottom-right spot with the
        // same margins.
        inputFrame.addView(clearWord, new FrameLayout.LayoutParams(layoutParams));
    }

    /**
     * onClose is called at once, so the parent's 360 ms fade-in runs alongside this page's 300 ms
     * keyboard wait and 240 ms slide out.
     */
    public void close() {
        StatHelper.onPageEnd(getContext(), R.string.视频处理_片尾设置页_文案编辑页);
        setVisibleAnimated(false, true);
        if (listener != null) {
            listener.onClose();
        }
    }

    /**
     * Returns true to consume the press while busy or after closing, and false when the page is
     * hidden so the caller goes on.
     */
    public boolean handleBack() {
        if (busy) {
            return true;
        }
        if (getVisibility() != VISIBLE) {
            return false;
        }
        close();
        return true;
    }

    public void releaseFocus() {
        if (inputEdit != null) {
            inputEdit.removeWatcher();
        }
    }

    public void show() {
        StatHelper.onPageStart(getContext(), R.string.视频处理_片尾设置页_文案编辑页);
        refreshText();
        setVisibleAnimated(true, true);
    }

    public void setEndEditTextLayoutListen(EndEditTextLayoutListener l) {
        listener = l;
    }

    /**
     * Offsets are relative to this view's own height: opening slides from one height below up to 0
     * in 240 ms, and the view is made visible when the slide starts. The listener flag is false
     * once opening ends and true when closing starts. An open without animation does the same work
     * at once, without setting busy.
     */
    public void setVisibleAnimated(boolean show, boolean animated) {
        if (show) {
            if (animated) {
                busy = true;
                TranslateAnimation animation = new TranslateAnimation(
                        TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                        TranslateAnimation.RELATIVE_TO_SELF, 1, TranslateAnimation.RELATIVE_TO_SELF, 0);
                animation.setDuration(240);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        setVisibility(VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        ((ModuleBaseActivity) getContext()).setStatus(0);
                        ((ModuleBaseActivity) getContext()).setNeedRefresh(false);
                        if (listener != null) {
                            listener.onVisibilityChanged(false);
                        }
                        busy = false;
                        clearAnimation();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                // Drops any animation still attached to this view before the new slide starts.
                clearAnimation();
                startAnimation(animation);
            } else {
                setVisibility(VISIBLE);
                ((ModuleBaseActivity) getContext()).setStatus(0);
                ((ModuleBaseActivity) getContext()).setNeedRefresh(false);
                if (listener != null) {
                    listener.onVisibilityChanged(false);
                }
            }
        } else {
            // busy is set before the delay, so taps and back presses during the 300 ms wait are
            // ignored.
            busy = true;
            hideKeyboard();
            // wait for the soft keyboard to close before sliding out
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((ModuleBaseActivity) getContext()).setStatus(8);
                    ((ModuleBaseActivity) getContext()).setNeedRefresh(true);
                    if (listener != null) {
                        listener.onVisibilityChanged(true);
                    }
                    // Without animation, the 300 ms wait still happens; only the slide is skipped,
                    // and busy is cleared here.
                    if (!animated) {
                        setVisibility(GONE);
                        busy = false;
                        return;
                    }
                    TranslateAnimation animation = new TranslateAnimation(
                            TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                            TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 1);
                    animation.setDuration(240);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            setVisibility(VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The view goes GONE and busy is cleared only after the slide out has
                            // finished.
                            clearAnimation();
                            setVisibility(GONE);
                            busy = false;
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    startAnimation(animation);
                }
            }, 300);
        }
    }

    public void onHide() {
    }

    public void onShow() {
    }

    /**
     * onVisibilityChanged gets true when closing begins and false once an opening has finished.
     */
    public interface EndEditTextLayoutListener {
        void onClose();

        void onVisibilityChanged(boolean show);

        void onTextChanged();
    }
}
