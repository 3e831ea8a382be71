/*
 * Singleton that routes taps from emoji panels into the text field registered most recently,
 * keeping the registered fields as a stack whose top is the target. Pages push their field with
 * addEditText and pop it with release or removeLastEditText. The listener from
 * createEmojiClickListener and sendDeleteKey both act on the top entry, either inserting an
 * emotion token rendered as image spans through EmojiUtils or sending a delete key event. When no
 * field is registered, both return without effect.
 */
package com.elnenor.socialitylib.chat.emotion;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import app.res.StringRes2;

import app.stat.StatHelper;

import com.elnenor.socialitylib.chat.emotiongifts.adapter.EmotionFactoryAdapter;
import com.elnenor.socialitylib.chat.listener.OnEmotionItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Description  : 表情和礼物输入管理类。
 */
public class EmotionInputManager {

    /**
     * Volatile so that the double-checked creation in getInstance publishes a fully built manager.
     */
    private static volatile EmotionInputManager instance;
    private List<EditText> editTexts;

    public static EmotionInputManager getInstance() {
        if (instance == null) {
            synchronized (EmotionInputManager.class) {
                if (instance == null) {
                    // The list is set before the instance is published, so callers never see a
                    // null list.
                    EmotionInputManager manager = new EmotionInputManager();
                    manager.editTexts = new ArrayList<>();
                    instance = manager;
                }
            }
        }

        return instance;
    }


    /** Drops the most recently added field (its page is going away). */
    public void release() {
        // Calls must pair one to one with addEditText; an extra call pops the field of the page
        // below.
        if (editTexts != null && !editTexts.isEmpty()) {
            editTexts.remove(editTexts.size() - 1);
        }
    }

    /**
     * Duplicates are kept, so adding the same field twice needs two removals.
     */
    public void addEditText(EditText editText) {
        editTexts.add(editText);
    }

    /**
     * The type is captured and passed to EmojiUtils so that inserted tokens resolve to that emoji
     * set.
     */
    public OnEmotionItemClickListener createEmojiClickListener(final int type) {
        OnEmotionItemClickListener click = new OnEmotionItemClickListener() {
            @Override
            public void onItemChildClick(RecyclerView.Adapter adapter, View view, int position) {
                if (adapter instanceof EmotionFactoryAdapter
                        && editTexts != null
                        && editTexts.size() != 0) {
                    EditText edittext = editTexts.get(editTexts.size() - 1);
                    if (edittext == null) return;
                    Context context = edittext.getContext();
                    if (context == null) return;

                    // The adapter's last position is reserved for delete, so with 21 items
                    // positions 0 to 19 insert tokens and position 20 deletes.
                    if (position == ((EmotionFactoryAdapter) adapter).getItemCount() - 1) {
                        //如果点击了最后一个，则删除。
                        edittext.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                    } else {
                        // The statistics event is recorded before the token is checked, so it
                        // counts even when the position yields no text.
                        StatHelper.onEventRes(context, StringRes2.v8);
                        String text = ((EmotionFactoryAdapter) adapter).getEmotion(position);
                        if (TextUtils.isEmpty(text)) {
                            return;
                        }
                        // The whole text is rebuilt as a plain string with the token inserted at
                        // the cursor and then re-spanned from scratch; with the cursor at 5 in a
                        // 5-character text and a 4-character token, the result has 9 characters
                        // and the cursor moves to 9.
                        int curr = edittext.getSelectionStart();
                        StringBuilder content = new StringBuilder(edittext.getText().toString());
                        content.insert(curr, text);
                        // The image size is 1.5 times the field's text size in pixels, so 32 px
                        // text gives 48 px emojis.
                        edittext.setText(EmojiUtils.toEmojiSpannable(type, context, (int) (edittext.getTextSize() * 1.5), content.toString()));
                        // setText replaces the previous selection, so the cursor is put back right
                        // after the inserted token.
                        edittext.setSelection(curr + text.length());
                    }

                }
            }

            @Override
            public void onItemChildLongClick(RecyclerView.Adapter adapter, View view, int position) {

            }
        };
        return click;
    }

    public OnEmotionItemClickListener createGiftClickListener(final int type) {
        OnEmotionItemClickListener click = new OnEmotionItemClickListener() {
            @Override
            public void onItemChildClick(RecyclerView.Adapter adapter, View view, int position) {
                if (adapter instanceof EmotionFactoryAdapter) {
                    EmotionFactoryAdapter emotionAdapter = (EmotionFactoryAdapter) adapter;
                }
            }

            @Override
            public void onItemChildLongClick(RecyclerView.Adapter adapter, View view, int position) {
            }
        };

        return click;
    }

    /**
     * 发送表情删除按钮
     */
    public void sendDeleteKey() {
        EditText editText;
        if (editTexts == null || editTexts.size() == 0) {
            return;
        }
        // Uses the same stack top as the emoji listener, so the deletion reaches the most recently
        // registered field.
        editText = editTexts.get(editTexts.size() - 1);
        if (editText == null) return;
        Context context = editText.getContext();
        if (context == null) return;
        // The field's own key handling does the deletion, so the text is not edited here directly.
        editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));

    }

    /**
     * Performs the same pop as release.
     */
    public void removeLastEditText() {
        if (editTexts != null && editTexts.size() != 0)
            editTexts.remove(editTexts.size() - 1);
    }


}
