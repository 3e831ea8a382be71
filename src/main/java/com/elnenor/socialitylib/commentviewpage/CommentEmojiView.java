/*
 * Horizontal strip of ten emoji icons with its scroll bar hidden. Each tap passes that emoji's
 * string key to the registered EmojiClickListener, which CommentActivity uses to insert the key
 * into its input. All three constructors lead to the three-argument one, which builds the row at
 * once, so the set of icons is fixed at construction.
 */
package com.elnenor.socialitylib.commentviewpage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.dialog.ViewUtils;

import com.elnenor.socialitylib.chat.emotion.EmojiManager;

import java.util.ArrayList;

public class CommentEmojiView extends HorizontalScrollView {

    private LinearLayout emojiRow;
    public EmojiClickListener emojiClickListener;

    public CommentEmojiView(Context context) {
        this(context, null);
    }

    /**
     * Each key from getEmojinList becomes an icon looked up through EmojiManager with set 1, 25 dp
     * square, with a start margin scaled from the screen width. The key is captured per item, so
     * each click reports its own emoji.
     */
    private void buildEmojis(Context context) {
        final ArrayList<String> emojis = getEmojinList();
        setHorizontalScrollBarEnabled(false);
        setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        setBackgroundColor(0xfffafafa);
        setPadding(0, ViewUtils.scaleToScreenWidth(30), 0, 0);
        emojiRow = new LinearLayout(context);
        emojiRow.setOrientation(LinearLayout.HORIZONTAL);

        for (int i = 0; i < emojis.size(); i++) {
            ImageView emoji = new ImageView(context);
            final String key = emojis.get(i);
            emoji.setImageResource(EmojiManager.getInstance().getEmojiResId(1, key));
            emoji.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewUtils.dip2px(context, 25),
                    ViewUtils.dip2px(context, 25));
            params.setMarginStart(ViewUtils.scaleToScreenWidth(26));
            emojiRow.addView(emoji, params);
            emoji.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks made before a listener is set are ignored.
                    if (emojiClickListener != null) {
                        emojiClickListener.onEmojiClick(key);
                    }
                }
            });
        }
        addView(emojiRow);
    }

    public ArrayList<String> getEmojinList() {
        ArrayList<String> list = new ArrayList<>();
        list.add("❤");
        list.add("🙋");
        list.add("😂");
        list.add("🔥");
        list.add("👏");
        list.add("🤔");
        list.add("😍");
        list.add("💯");
        list.add("🍻");
        list.add("🐂");
        return list;
    }

    public void setOnEmojiClickListener(EmojiClickListener listener) {
        emojiClickListener = listener;
    }

    public CommentEmojiView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public CommentEmojiView(Context context, AttributeSet attr, int pos) {
        super(context, attr, pos);
        // Builds the row here, so it runs for every constructor.
        buildEmojis(context);
    }

    public interface EmojiClickListener {
        public void onEmojiClick(String key);
    }
}
