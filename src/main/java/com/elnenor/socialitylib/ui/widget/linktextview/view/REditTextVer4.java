/*
 * Text field whose tracked tags enter linkItems only through setObject, never by scanning the
 * text, and leave it on deletion or when the field empties. A text watcher passes a typed '#' to
 * the listener and calls applySpans after a larger edit or a tag deletion. The first backspace at
 * a tag selects the whole tag and the second deletes it, with selectedItem and ignoreTextChange
 * carrying that state from the key listener to the watcher. applySpans removes old link and image
 * spans, relinks each tracked tag and redraws emoji codes as images. onSelectionChanged keeps the
 * cursor out of tags and drops a pending tag selection once the cursor collapses.
 */
package com.elnenor.socialitylib.ui.widget.linktextview.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.ColorInt;

import app.res.DrawableIds;
import app.res.StyleableAttrs;

import com.elnenor.socialitylib.ui.widget.AmendEditText;
import com.elnenor.socialitylib.ui.widget.emoji.CenteredImageSpan;
import com.elnenor.socialitylib.ui.widget.link.LinkColors;
import com.elnenor.socialitylib.ui.widget.link.LinkPatterns;
import com.elnenor.socialitylib.ui.widget.link.LinkSpan;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class REditTextVer4 extends AmendEditText {
    private static final int DEFAULT_LINK_COLOR = Color.parseColor("#FF8C00");
    private static final int DEFAULT_BACKGROUND_COLOR = Color.parseColor("#FFDEAD");
    /**
     * Drawables in load order: index 0 and 1 serve emoji codes 1 and 2, and index 2 holds the hash
     * icon.
     */
    private List<Drawable> emojiDrawables;
    /**
     * Tags added by setObject; the key and selection handlers pair each item with the next
     * occurrence of its text after the previous item's occurrence.
     */
    private List<LinkItem> linkItems;
    @ColorInt
    private int linkColor = DEFAULT_LINK_COLOR;
    @ColorInt
    private int backgroundColor = DEFAULT_BACKGROUND_COLOR;
    private Context context;
    /**
     * Tag selected by the backspace handler; the next rescan removes it from linkItems and reports
     * onClear.
     */
    private LinkItem selectedItem;
    private REditTextVer4Listener inputListener;

    public REditTextVer4(Context context) {
        this(context, null);
    }


    public REditTextVer4(Context context, AttributeSet attrs) {
        super(context, attrs);
        linkItems = new ArrayList<>();
        this.context = context;
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.REDITTEXT);
        backgroundColor = a.getColor(StyleableAttrs.REDITTEXT_BACKGROUND_COLOR, DEFAULT_BACKGROUND_COLOR);
        linkColor = a.getColor(StyleableAttrs.REDITTEXT_LINK_COLOR, DEFAULT_LINK_COLOR);
        a.recycle();
        setupListeners();
        loadEmojiDrawables();
    }

    /**
     * Removes link and image spans over the whole text and empties linkItems; a failure while
     * reading spans is printed, and the list is cleared either way.
     */
    private void clearSpans() {
        try {
            Editable s = getText();
            if (s != null) {
                URLSpan[] spans = s.getSpans(0, s.length(), URLSpan.class);
                for (URLSpan span : spans) {
                    s.removeSpan(span);
                }
                CenteredImageSpan[] spans2 = s.getSpans(0, s.length(), CenteredImageSpan.class);
                for (CenteredImageSpan span : spans2) {
                    s.removeSpan(span);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        linkItems.clear();
    }

    /**
     * Number of characters inserted by the latest text change; afterTextChanged rescans only above
     * four.
     */
    private int lastChangeCount;

    private void setupListeners() {

        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.i("aaa", "beforeTextChanged: ");
            }


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                lastChangeCount = count;
                // Only a single newly typed character is checked, so a '#' inside pasted text
                // stays.
                if (before == 0 && count == 1) {
                    if ("#".equals(String.valueOf(s.charAt(start)))) {
                        if (inputListener != null) {
                            inputListener.onInput(String.valueOf(s.charAt(start)));
                            // For typed input the cursor sits just after the new '#', so deleting
                            // the character before it removes that '#'; with no listener it stays.
                            int delIndex = getSelectionStart();
                            getText().delete(delIndex - 1, delIndex);
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing one letter gives a count of 1 and returns here, while an eight-character
                // insert such as '#[1]abc#' falls through, as does any edit after a tag was
                // selected. An emptied field still loses all spans and tags.
                if (!ignoreTextChange && lastChangeCount <= 4) {
                    if (s.toString().length() <= 0) {
                        clearSpans();
                    }
                    return;
                }
                ignoreTextChange = false;
                lastChangeCount = 0;
                // The tag picked by backspace is gone, so it leaves the list and onClear is sent.
                if (selectedItem != null) {
                    linkItems.remove(selectedItem);
                    if (inputListener != null) {
                        inputListener.onClear();
                    }
                    selectedItem = null;
                }

                updateObjects(s.toString());

            }
        });
        // Only backspace key-down is handled; all other key events return false.
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    int start = getSelectionStart();
                    int end = getSelectionEnd();
                    // With a range selected, tracked tags equal to the selected text are dropped,
                    // and false lets the default deletion remove it.
                    if (start != end) {
                        String selectStr = getText().toString().substring(start, end);
                        for (int i = 0; i < linkItems.size(); i++) {
                            LinkItem item = linkItems.get(i);
                            if (selectStr.equals(item.getText())) {
                                linkItems.remove(item);
                            }
                        }
                        return false;
                    }
                    getText();
                    int len = 0;
                    // Backspace at a tag selects the whole tag instead of deleting one character
                    for (int i = 0; i < linkItems.size(); i++) {
                        LinkItem item = linkItems.get(i);
                        String value = item.getText();
                        // Searching from the end of the previous occurrence pairs items with
                        // successive occurrences. In 'ab#[1]x# c' the tag is at 2 with length 6,
                        // so a cursor at 3 through 8 selects 2 to 8.
                        int index = getText().toString().indexOf(value, len);
                        // Matches from just after the tag's first character through just past its
                        // last, and never at position 0.
                        if (index != -1 && start != 0 && start > index && start <= (value.length() + index)) {
                            clearFocus();
                            // The flag makes the next edit, the backspace that deletes this
                            // selection, go through the rescan; true consumes this key.
                            ignoreTextChange = true;
                            selectedItem = linkItems.get(i);
                            setSelection(index, index + value.length());
                            return true;
                        }
                        len = index + value.length();
                    }
                }
                return false;
            }
        });
    }

    /**
     * Set when backspace selects a tag and cleared by afterTextChanged or by a collapsed cursor.
     */
    private boolean ignoreTextChange;

    /**
     * An empty text drops all spans and tags; with no tracked tags, existing spans are left as
     * they are; otherwise spans are rebuilt.
     */
    private void updateObjects(String text) {
        if (TextUtils.isEmpty(text)) {
            clearSpans();
            return;
        }
        if (linkItems.size() == 0) {
            return;
        }
        applySpans();
    }

    /**
     * Returns the widget's own list rather than a copy, so a caller's changes alter which tags are
     * tracked.
     */
    public List<LinkItem> getObjects() {
        return linkItems;
    }

    /**
     * Covers each EMOJI_PATTERN match whose first group is 1 or 2 with the first or second
     * drawable; other codes and matches of 20 or more characters are skipped, and a parse or
     * lookup failure is printed.
     */
    public void applyEmojiSpans(Editable content) {
        String originText;
        Pattern emojiPattern = LinkPatterns.EMOJI_PATTERN;
        Matcher matcher = emojiPattern.matcher(content);
        while (matcher.find()) {
            originText = matcher.group(0);
            String emojiCode = matcher.group(1);
            int start = matcher.start();
            int end = matcher.end();
            if (end - start >= 20) continue;
            try {
                if (Integer.valueOf(emojiCode) == 1) {
                    CenteredImageSpan span1 = new CenteredImageSpan(emojiDrawables.get(0));
                    content.setSpan(span1, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (Integer.valueOf(emojiCode) == 2) {
                    CenteredImageSpan span2 = new CenteredImageSpan(emojiDrawables.get(1));
                    content.setSpan(span2, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds link spans from linkItems and emoji image spans from the text; no hash icons are
     * placed here.
     */
    public void applySpans() {
        Editable text = getText();
        Log.i("cccc", "convertNormalStringToSpannableString: " + text.toString());
        // Old LinkSpans are removed first so that text of a tag no longer tracked loses its color.
        LinkSpan[] spans = text.getSpans(0, text.length(), LinkSpan.class);
        for (LinkSpan span : spans) {
            text.removeSpan(span);
        }
        if (linkItems != null) {
            for (int i = 0; i < linkItems.size(); i++) {
                // Quoting makes '[' and the digit match literally; the empty scheme leaves each
                // URL equal to the matched text.
                Linkify.addLinks(text, Pattern.compile(Pattern.quote(linkItems.get(i).getText())), "");
            }
        }
        // Each plain URLSpan becomes a LinkSpan over the same range colored with linkColor.
        URLSpan[] spans1 = text.getSpans(0, text.length(), URLSpan.class);
        for (URLSpan span : spans1) {
            LinkSpan span1 = new LinkSpan(span.getURL());
            span1.setTextColor(linkColor);
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            text.removeSpan(span);
            text.setSpan(span1, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }


        // Image spans are cleared before reapplying so they do not pile up over the same text.
        CenteredImageSpan[] spans2 = text.getSpans(0, text.length(), CenteredImageSpan.class);
        for (CenteredImageSpan span : spans2) {
            text.removeSpan(span);
        }
        applyEmojiSpans(getText());

    }


    /**
     * Decodes the resources whose ids come from LinkColors.getColor(1) and getColor(2), plus the
     * hash icon, scales each to 40 by 40 and adds them in that order, with bounds of 24 by 60 for
     * emoji and 10 by 10 for the hash icon.
     */
    public void loadEmojiDrawables() {
        emojiDrawables = new ArrayList<>();
        int emoji1Id = LinkColors.getColor(1);
        Bitmap emoji1 = BitmapFactory.decodeResource(getContext().getResources(), emoji1Id);
        emoji1 = Bitmap.createScaledBitmap(emoji1, 40, 40, true);
        if (emoji1 != null) {
            Drawable emoji1Drawable = new BitmapDrawable(getContext().getResources(), emoji1);
            emoji1Drawable.setBounds(0, 0, 24, 60);
            emojiDrawables.add(emoji1Drawable);
        }

        int emoji2Id = LinkColors.getColor(2);
        Bitmap emoji2 = BitmapFactory.decodeResource(getContext().getResources(), emoji2Id);
        emoji2 = Bitmap.createScaledBitmap(emoji2, 40, 40, true);
        if (emoji2 != null) {
            Drawable emoji2Drawable = new BitmapDrawable(getContext().getResources(), emoji2);
            emoji2Drawable.setBounds(0, 0, 24, 60);
            emojiDrawables.add(emoji2Drawable);
        }

        int emoji3Id = DrawableIds.HASH_ICON;
        Bitmap emoji3 = BitmapFactory.decodeResource(getContext().getResources(), emoji3Id);
        emoji3 = Bitmap.createScaledBitmap(emoji3, 40, 40, true);
        if (emoji3 != null) {
            Drawable emoji3Drawable = new BitmapDrawable(getContext().getResources(), emoji3);
            emoji3Drawable.setBounds(0, 0, 10, 10);
            emojiDrawables.add(emoji3Drawable);
        }
    }


    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // This null check covers a call that arrives before the constructor assigns linkItems.
        if (linkItems == null || linkItems.size() == 0) {
            return;
        }
        // A collapsed cursor cancels a pending whole-tag selection, so the next edit is not
        // treated as that tag's deletion.
        if (selStart == selEnd) {
            ignoreTextChange = false;
            selectedItem = null;
        }
        int len = 0;
        String text;
        // Move the cursor to the end of a tag when it lands inside one
        for (int i = 0; i < linkItems.size(); i++) {
            text = linkItems.get(i).getText();
            // With a tag at 2 and length 6, a cursor at 3 through 7 moves to 8; 2 and 8 are left
            // alone.
            int index = getText().toString().indexOf(text, len);
            int end = index + text.length();
            // A range starting at the tag fails selStart > index, so the whole-tag selection is
            // kept; setSelection re-enters this method and stops once the cursor is at end.
            if (index != -1 && selStart > index && selStart < end) {
                setSelection(end);
            }
            len = index + text.length();
        }
    }


    /**
     * Ignores a null item or empty text; otherwise it adds the item, replaces the selected range
     * or inserts at a collapsed cursor, and puts a space after the tag. Spans come only from the
     * watcher, which rescans when the tag text is longer than four characters; the single-space
     * insert counts 1 and skips.
     */
    public void setObject(LinkItem linkItem) {
        if (linkItem == null) {
            return;
        }
        String text = linkItem.getText();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        linkItems.add(linkItem);
        int index = getSelectionStart();
        int lastIndex = getSelectionEnd();
        Editable editable = getText();
        if (index >= 0) {
            editable.replace(index, lastIndex, text);
            editable.insert(getSelectionStart(), " ");
            setSelection(getSelectionStart());
        }
    }


    public void setOnInputListener(REditTextVer4Listener listener) {
        this.inputListener = listener;
    }

    /**
     * onInput receives a typed '#' just before it is removed; onClear follows deletion of a tag
     * selected by backspace.
     */
    public  static  interface REditTextVer4Listener {
        void onInput(String value);

        void onClear();
    }
}
