/*
 * Builds a full-screen white editor with a top bar (back, title, confirm) and a vertical list of
 * editable text items, and slides it in and out from the bottom. show hands its list to the
 * adapter, which keeps its own copy; each item's text changes write into that copy by position.
 * Confirm passes the adapter's list to the listener and then closes. Close logs the page end,
 * hides the keyboard, and after 300 ms updates the host activity and slides the view out. The
 * animating flag swallows taps and back presses during both transitions. The context must be a
 * ModuleBaseActivity, because the transition callbacks cast it to one.
 */
package com.elnenor.vlog.previewedit.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.stat.StatHelper;
import cn.garmevio.tianutils.DisplayUtils;
import com.elnenor.camera21.R;
import com.elnenor.framework.ModuleBaseActivity;
import com.elnenor.utils.CommonPage;
import com.elnenor.utils.DefaultPressScaleListener;
import com.elnenor.view.IconWord;

import java.util.ArrayList;
import java.util.List;

public class HeaderEditTextLayout2 extends FrameLayout {

    private RelativeLayout toolbar;
    private TextView confirmButton;
    private ImageView backButton;
    private LinearLayout.LayoutParams listParams;
    private RelativeLayout.LayoutParams childParams;
    private FrameLayout.LayoutParams rootParams;
    private DefaultPressScaleListener clickListener;
    private TextAdapter adapter;
    /**
     * May stay null, and every call on it is null-checked.
     */
    private EditListener listener;
    /**
     * Holds the caller's list from show, not the adapter's working copy, so item edits never reach
     * it.
     */
    private ArrayList<String> texts;
    /**
     * Set true when a transition starts and false when it ends; while true, toolbar taps are
     * ignored and back presses are consumed.
     */
    private boolean animating = false;
    /**
     * Cleared on every show and set by the first text change after it.
     */
    private boolean edited = false;

    public HeaderEditTextLayout2(@NonNull Context context) {
        super(context);
        // clickListener has to exist before initViews runs, because initViews attaches it to the
        // back and confirm buttons; in the other order they would get null.
        initListener();
        initViews();
    }

    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            // Hiding by the window token closes the soft keyboard whichever item field has focus.
            inputMethodManager.hideSoftInputFromWindow(getApplicationWindowToken(), 0);
        }
    }

    private void setTexts(ArrayList<String> texts) {
        this.texts = texts;
        // replaceTexts copies the list, so later edits go into a new list and the caller's list is
        // left as it was.
        adapter.replaceTexts(texts);
    }

    private void initListener() {
        clickListener = new DefaultPressScaleListener() {
            @Override
            public void onPressClick(View v) {
                // Ignoring taps mid-transition stops a second close from queuing another delayed
                // slide-out.
                if (animating) {
                    return;
                }
                if (v == confirmButton) {
                    ArrayList<String> confirmTexts = adapter.getTexts();
                    // The adapter list is created in initViews and on every replaceTexts, so
                    // confirmTexts is non-null once the view is built. onConfirm runs before
                    // close(), so the listener gets the texts before onClose.
                    if (listener != null && confirmTexts != null) {
                        listener.onConfirm(confirmTexts);
                    }
                    close();
                } else if (v == backButton) {
                    close();
                }
            }
        };
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        setClickable(true);
        setBackgroundColor(Color.WHITE);
        toolbar = new RelativeLayout(getContext());
        // The list container below uses the same toPx(88) value as its top margin, so it starts
        // right under this bar.
        rootParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.toPx(88));
        addView(toolbar, rootParams);
        backButton = new ImageView(getContext());
        backButton.setOnTouchListener(clickListener);
        backButton.setImageResource(R.drawable.ic_back);
        backButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Each child gets a fresh LayoutParams object because addView keeps the one it is given;
        // changing a shared object would also move children added earlier.
        childParams = new RelativeLayout.LayoutParams(DisplayUtils.toPx(50), DisplayUtils.toPx(60));
        childParams.addRule(RelativeLayout.CENTER_VERTICAL);
        childParams.leftMargin = DisplayUtils.toPx(28);
        toolbar.addView(backButton, childParams);
        TextView backWord = IconWord.on(backButton, R.string.back); // its word on its one-colour icon
        CommonPage.actsAsIcon(backWord, backButton); // a finger on the word is a finger on the back
        toolbar.addView(backWord);
        TextView titleTextView = new TextView(getContext());
        titleTextView.setText(R.string.preview_edit_edit_end_text_title);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        titleTextView.setTextColor(0xFF333333);
        childParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        childParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        toolbar.addView(titleTextView, childParams);
        confirmButton = new TextView(getContext());
        confirmButton.getPaint().setFakeBoldText(true);
        confirmButton.setOnTouchListener(clickListener);
        confirmButton.setTextColor(0xFF8F78DA);
        confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        confirmButton.setText("确定");
        childParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        childParams.addRule(RelativeLayout.CENTER_VERTICAL);
        childParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        childParams.rightMargin = DisplayUtils.toPx(30);
        toolbar.addView(confirmButton, childParams);

        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        rootParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rootParams.topMargin = DisplayUtils.toPx(88);
        addView(layout, rootParams);
        RecyclerView recyclerView = new RecyclerView(getContext());
        recyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        listParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.addView(recyclerView, listParams);
        // This list becomes the adapter's first list, which replaceTexts swaps for a fresh copy on
        // every show.
        texts = new ArrayList<>();
        adapter = new TextAdapter(texts);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    /**
     * Only the first change after a show flips the flag; later changes leave it true.
     */
    private void markEdited() {
        if (!edited) {
            edited = true;
        }
    }

    public void onResume() {

    }

    public void onPause() {

    }

    public void onDestroy() {

    }

    /**
     * onClose fires right away, before the 300 ms delay and the slide-out, so the view is still on
     * screen when the listener hears it. The page-end event pairs with the page-start event in
     * show.
     */
    public void close() {
        StatHelper.onPageEndRes(getContext(), R.string.视频处理_片头设置页_文案编辑页);
        setVisibleAnimated(false, true);
        if (listener != null) {
            listener.onClose();
        }
    }

    /**
     * Returns true while a transition runs (the press is consumed with no effect) and true after
     * starting close when visible. It returns false only when the view is not visible, so the
     * caller can handle the press itself.
     */
    public boolean onBackPressed() {
        if (animating) {
            return true;
        } else if (getVisibility() == VISIBLE) {
            close();
            return true;
        } else {
            return false;
        }
    }

    /**
     * texts must not be null, since replaceTexts builds an ArrayList from it.
     */
    public void show(ArrayList<String> texts) {
        StatHelper.onPageStartRes(getContext(), R.string.视频处理_片头设置页_文案编辑页);
        setTexts(texts);
        setVisibleAnimated(true, true);
    }

    public void setVisibleAnimated(final boolean visibility, final boolean animation) {
        if (visibility) {
            edited = false;
            if (animation) {
                animating = true;
                // Y moves from 1 (one own height below) to 0, so the view rises from the bottom
                // over 240 ms.
                TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
                translateAnimation.setDuration(240);
                translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // The view becomes visible only as the slide begins.
                        setVisibility(VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        ((ModuleBaseActivity) (getContext())).setStatus(View.VISIBLE);
                        ((ModuleBaseActivity) (getContext())).setNeedRefresh(false);
                        // Once fully in, the host status is set VISIBLE, refresh is turned off,
                        // and the listener receives false.
                        if (listener != null) {
                            listener.onVisibilityChanged(false);
                        }
                        animating = false;
                        clearAnimation();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                // Drops any running animation so the new slide starts from its own first frame.
                clearAnimation();
                startAnimation(translateAnimation);
            } else {
                setVisibility(VISIBLE);
                ((ModuleBaseActivity) (getContext())).setStatus(View.VISIBLE);
                ((ModuleBaseActivity) (getContext())).setNeedRefresh(false);
                if (listener != null) {
                    listener.onVisibilityChanged(false);
                }
            }
        } else {
            // Set before the delay, so the lock covers the 300 ms wait plus the 240 ms slide.
            animating = true;
            hideKeyboard();
            // The host update and the slide-out run 300 ms after the keyboard hide request. At
            // that point the host status becomes GONE, refresh is turned on, and the listener
            // receives true.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((ModuleBaseActivity) (getContext())).setStatus(View.GONE);
                    ((ModuleBaseActivity) (getContext())).setNeedRefresh(true);
                    if (listener != null) {
                        listener.onVisibilityChanged(true);
                    }
                    if (animation) {
                        // Y moves from 0 to 1, so the view drops down by its own height.
                        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
                        translateAnimation.setDuration(240);
                        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                setVisibility(VISIBLE);
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                clearAnimation();
                                // The animation is cleared before GONE is set, and animating is
                                // reset last, which lifts the lock only after the view is hidden.
                                setVisibility(GONE);
                                animating = false;
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        startAnimation(translateAnimation);
                    } else {
                        // Without animation the view is hidden as soon as the delay ends, and the
                        // lock is lifted here too.
                        setVisibility(GONE);
                        animating = false;
                    }
                }
            }, 300);
        }
    }

    /**
     * Replaces any earlier listener; null is allowed.
     */
    public void setHeaderEditTextLayoutListen(EditListener listen) {
        this.listener = listen;
    }

    /**
     * A confirm tap calls onConfirm and then onClose; a back tap calls only onClose.
     * onVisibilityChanged(false) follows a finished show, and onVisibilityChanged(true) comes 300
     * ms into a hide.
     */
    public interface EditListener {

        void onVisibilityChanged(boolean visibility);

        void onConfirm(ArrayList<String> texts);

        void onClose();
    }

    /**
     * Holds the working list that item edits write into and that confirm hands out.
     */
    private class TextAdapter extends RecyclerView.Adapter<TextAdapter.TextViewHolder> {

        private ArrayList<String> texts;

        /**
         * Returns the live list, not a copy, so the listener gets the same object that later edits
         * would change.
         */
        public ArrayList<String> getTexts() {
            return texts;
        }

        TextAdapter(ArrayList<String> texts) {
            this.texts = texts;
        }

        void replaceTexts(List<String> texts) {
            this.texts = new ArrayList<>(texts);
            // Rebinds every row, so each item shows its entry from the new list.
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // Never null: the constructor receives the list made in initViews, and replaceTexts
            // always builds a new one.
            return texts.size();
        }

        @Override
        public void onBindViewHolder(@NonNull TextViewHolder holder, final int position) {
            if (texts.size() > 0) {
                final HeaderEditTextItemView itemView = (HeaderEditTextItemView) holder.itemView;
                itemView.setData(texts.get(position));
                // The text listener is replaced on every bind, so a recycled row writes to the
                // position it now shows. For example, a row bound at position 2 sets texts[2] on
                // each change.
                itemView.setOnItemTextChange(new HeaderEditTextItemView.ItemTextListener() {
                    @Override
                    public void onTextChanged(String text) {
                        markEdited();
                        texts.set(position, text);
                    }
                });
            }
        }

        @NonNull
        @Override
        public TextViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // onBindViewHolder casts itemView back to HeaderEditTextItemView, which holds because
            // every row is created here.
            FrameLayout frameLayout = new HeaderEditTextItemView(getContext());
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            frameLayout.setBackgroundResource(R.drawable.shape_bg_preview_edit_edit_text_layout);
            // Each row is inset 30 on both sides and spaced 60 from the row above, all through
            // toPx.
            params.leftMargin = DisplayUtils.toPx(30);
            params.rightMargin = DisplayUtils.toPx(30);
            params.topMargin = DisplayUtils.toPx(60);
            frameLayout.setLayoutParams(params);
            return new TextViewHolder(frameLayout);
        }

        class TextViewHolder extends RecyclerView.ViewHolder {

            TextViewHolder(@NonNull View itemView) {
                super(itemView);
            }
        }
    }
}
