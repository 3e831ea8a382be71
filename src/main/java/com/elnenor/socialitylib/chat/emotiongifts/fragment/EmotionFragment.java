/*
 * Builds the emoji page entirely in code as a seven-column RecyclerView over EmojiManager's codes.
 * The page's type, the column count and 30 dp converted to pixels are handed to
 * EmotionFactoryAdapter, and the tap listener comes from EmotionInputManager for the same type.
 */
package com.elnenor.socialitylib.chat.emotiongifts.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.ViewUtils;

import com.elnenor.socialitylib.chat.emotion.EmojiManager;
import com.elnenor.socialitylib.chat.emotion.EmotionInputManager;
import com.elnenor.socialitylib.chat.emotiongifts.adapter.EmotionFactoryAdapter;

/**
 * The emoji page of the chat and comment panels: a grid of emoji codes whose taps go to the
 * field on top of EmotionInputManager's stack; the trailing cell deletes.
 */
public class EmotionFragment extends BaseFragment {
    private static final int COLUMNS = 7;
    /**
     * The emoji type given to both EmojiManager and EmotionInputManager; EmojiManager returns the
     * same codes whatever the type.
     */
    private static final int TYPE = 0;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RecyclerView recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setLayoutManager(new GridLayoutManager(inflater.getContext(), COLUMNS));
        EmotionFactoryAdapter adapter = new EmotionFactoryAdapter(inflater.getContext(),
                EmojiManager.getInstance().getEmojiCodes(TYPE), TYPE, ViewUtils.dpToPx(inflater.getContext(), 30f), COLUMNS, 0);
        // Fetched on every onCreateView, so a recreated view gets a fresh adapter and listener.
        adapter.setOnEmotionClickItemListener(EmotionInputManager.getInstance().createEmojiClickListener(TYPE));
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }
}
