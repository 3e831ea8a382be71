/*
 * Text field that tracks tags written as '#', '[', a digit, ']', then text up to the next '#'. It
 * colors each occurrence of a tag with a LinkSpan and draws emoji codes and '#' characters as
 * small images. A text watcher passes a typed '#' to the listener, and after a larger edit or a
 * tag deletion it rescans the text to rebuild linkItems and reapply spans. A key listener makes
 * the first backspace at a tag select the whole tag and the second delete it, with selectedItem
 * and ignoreTextChange carrying that state into the watcher. onSelectionChanged keeps the cursor
 * out of the inside of a tag, and setObject inserts a tag at the cursor.
 */
package com.elnenor.socialitylib.ui.widget.linktextview.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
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

public class REditText extends AmendEditText {
    private static final int DEFAULT_LINK_COLOR = Color.parseColor("#FF8C00");
    private static final int DEFAULT_BACKGROUND_COLOR = Color.parseColor("#FFDEAD");
    /**
     * Drawables in load order: index 0 and 1 serve emoji codes 1 and 2, and index 2 is the hash
     * icon; the span methods fetch them by these indices.
     */
    private List<Drawable> emojiDrawables;
    /**
     * Tags currently tracked; the key and selection handlers pair each item with the next
     * occurrence of its text after the previous item's occurrence, so list order must follow text
     * order.
     */
    private List<LinkItem> linkItems;
    @ColorInt
    private int linkColor = DEFAULT_LINK_COLOR;
    @ColorInt
    private int backgroundColor = DEFAULT_BACKGROUND_COLOR;
    private Context context;
    /**
     * Tag selected by the backspace handler; the next rescan in afterTextChanged removes it from
     * linkItems and reports onClear.
     */
    private LinkItem selectedItem;
    private REditTextListener inputListener;

    public REditText(Context context) {
        this(context, null);
    }


    public REditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The watcher and key listener read this list, so it is created before setupListeners
        // installs them.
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
     * Removes link and image spans over the whole text and forgets every tracked tag; an exception
     * while reading spans is printed and swallowed, and the list is cleared either way.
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
     * Number of characters inserted by the most recent text change; afterTextChanged uses it to
     * tell small typing apart from a tag insert or paste.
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
                // Only a single newly typed character is checked, so a '#' that arrives inside
                // pasted text stays in place.
                if (before == 0 && count == 1) {
                    if ("#".equals(String.valueOf(s.charAt(start)))) {
                        if (inputListener != null) {
                            inputListener.onInput(String.valueOf(s.charAt(start)));
                            // For typed input the cursor sits just after the new '#', so deleting
                            // the one character before it removes the '#' the listener was just
                            // given; with no listener the '#' stays in the text.
                            int delIndex = getSelectionStart();
                            getText().delete(delIndex - 1, delIndex);
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Edits that insert four characters or fewer skip the rescan unless a tag was just
                // selected. For example, typing one letter gives a count of 1 and returns, while
                // inserting the eight-character '#[1]abc#' gives 8 and falls through. Emptying the
                // field still drops all spans and tags.
                if (!ignoreTextChange && lastChangeCount <= 4) {
                    if (s.toString().length() <= 0) {
                        clearSpans();
                    }
                    return;
                }
                // Both are reset so the next small edit takes the short path again.
                ignoreTextChange = false;
                lastChangeCount = 0;
                // A tag picked by backspace has now been deleted, so it leaves the list and the
                // listener hears onClear.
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
        // Only backspace key-down is handled; every other key and the key-up fall through with
        // false.
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    int start = getSelectionStart();
                    int end = getSelectionEnd();
                    // With a range selected, tracked tags whose text equals the selection are
                    // dropped, and false lets the default deletion remove the text.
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
                        // Searching from the end of the previous item's occurrence pairs items
                        // with successive occurrences. In 'ab#[1]x# c' the tag is at 2 with length
                        // 6, so a cursor at 3 through 8 selects 2 to 8, while a cursor at 2 lets
                        // backspace delete the 'b'.
                        int index = getText().toString().indexOf(value, len);
                        // The cursor counts as on the tag from just after its first character
                        // through just past its last. Position 0 never matches.
                        if (index != -1 && start != 0 && start > index && start <= (value.length() + index)) {
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                                clearFocus();
                            }
                            // The flag forces a rescan on the next edit, which is the backspace
                            // that deletes this selection; returning true consumes this key so
                            // that, for now, only the selection happens.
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
     * Set when backspace has selected a tag, so the next text change is rescanned whatever its
     * size; afterTextChanged clears it.
     */
    private boolean ignoreTextChange;

    /**
     * When at least one tag is found, linkItems is replaced with the tags found in text; when none
     * are found, the old list is kept. All spans are then cleared if the text or the list is
     * empty, and reapplied otherwise.
     */
    private void updateObjects(String text) {
        List<String> tag = extractTags(text);
        List<LinkItem> items = new ArrayList<>();
        if (tag != null && tag.size() > 0) {
            linkItems.clear();
            if (linkItems.size() <= 0) {
                for (int i = 0; i < tag.size(); i++) {
                    LinkItem item = new LinkItem();
                    item.setText(tag.get(i));
                    linkItems.add(item);
                }
            }
        }
        if (TextUtils.isEmpty(text)) {
            clearSpans();
            return;
        }
        if (linkItems.size() == 0) {
            clearSpans();
            return;
        }
        applySpans();
    }

    /**
     * Matches the current text against LinkPatterns.OBJECT_PATTERN and returns a new list of full
     * matches, built apart from linkItems; a null text gives an empty list.
     */
    public List<LinkItem> getObjects() {
        List<LinkItem> linkItems = new ArrayList<>();
        if (getText() == null) return linkItems;
        String text = getText().toString();
        Pattern pattern = LinkPatterns.OBJECT_PATTERN;
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            String objectText = matcher.group(0);
            LinkItem linkItem = new LinkItem();
            linkItem.setText(objectText);
            linkItems.add(linkItem);
        }
        return linkItems;
    }

    /**
     * Covers each EMOJI_PATTERN match whose first group is 1 or 2 with the first or second
     * drawable. Other codes are ignored, matches of 20 or more characters are skipped, and a
     * non-numeric code or a missing drawable is printed and that match is skipped.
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
                    // Exclusive bounds keep text typed at either edge of the emoji outside its
                    // image.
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
     * Links every occurrence of each tracked tag and recolors those links, then rebuilds the image
     * spans to match the current text, placing emoji images before hash icons.
     */
    public void applySpans() {
        Editable text = getText();
        Log.i("cccc", "convertNormalStringToSpannableString: " + text.toString());
        if (linkItems != null) {
            for (int i = 0; i < linkItems.size(); i++) {
                // Quoting makes the tag's '[' and digit match literally instead of forming a regex
                // class; with an empty scheme, each link's URL is the matched text itself.
                Linkify.addLinks(text, Pattern.compile(Pattern.quote(linkItems.get(i).getText())), "");
            }
        }
        // Each plain URLSpan is swapped for a LinkSpan over the same range so that it takes
        // linkColor.
        URLSpan[] spans = text.getSpans(0, text.length(), URLSpan.class);
        for (URLSpan span : spans) {
            LinkSpan span1 = new LinkSpan(span.getURL());
            span1.setTextColor(linkColor);
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            text.removeSpan(span);
            text.setSpan(span1, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }


        // Old image spans go first; otherwise each pass would lay a new image span over the
        // previous one.
        CenteredImageSpan[] spans1 = text.getSpans(0, text.length(), CenteredImageSpan.class);
        for (CenteredImageSpan span : spans1) {
            text.removeSpan(span);
        }
        applyEmojiSpans(getText());
        highlightHashes(getText());

    }

    /**
     * Puts the hash icon, the third loaded drawable, over each '#' in editable so that tag
     * delimiters show as the icon; if the drawable is missing, the error is printed and that '#'
     * stays plain text.
     */
    public void highlightHashes(Editable editable) {
        Pattern hashPattern = Pattern.compile("#");
        Matcher matcher = hashPattern.matcher(editable);
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            if (end - start >= 20) continue;
            try {
                CenteredImageSpan span1 = new CenteredImageSpan(emojiDrawables.get(2));
                editable.setSpan(span1, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns each full match of '#', '[', one digit, ']', then the shortest run up to the next
     * '#', with both '#' marks included. For example, 'a #[2]news# b #c#' yields only '#[2]news#'.
     * The run cannot cross a line break.
     */
    public List<String> extractTags(String input) {
        List<String> tags = new ArrayList<>();
        Pattern pattern = Pattern.compile("#(\\[\\d].*?)#");
        Matcher matcher = pattern.matcher(input);

        while (matcher.find()) {
            String originText = matcher.group(0);
            String tag = matcher.group(1);
            tags.add(originText);
        }
        return tags;
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // linkItems is null if this runs before the constructor assigns it, which is why null is
        // checked here.
        if (linkItems == null || linkItems.size() == 0) {
            return;
        }
        int len = 0;
        String text;
        // Move the cursor to the end of a tag when it lands inside one
        for (int i = 0; i < linkItems.size(); i++) {
            text = linkItems.get(i).getText();
            // Occurrences are paired with items in list order, as in the key handler. With a tag
            // at 2 and length 6, a cursor at 3 through 7 moves to 8, while a cursor at 2 or 8
            // stays put.
            int index = getText().toString().indexOf(text, len);
            int end = index + text.length();
            // A range that starts exactly at the tag fails selStart > index, so the whole-tag
            // selection made by backspace is kept; setSelection re-enters this method, which stops
            // once the cursor reaches end.
            if (index != -1 && selStart > index && selStart < end) {
                setSelection(end);
            }
            len = index + text.length();
        }
    }

    /**
     * Decodes the resources whose ids come from LinkColors.getColor(1) and getColor(2), then the
     * hash icon, scales each bitmap to 40 by 40 and adds them in that order; emoji draw in a 24 by
     * 60 box and the hash icon in 10 by 10.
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

    /**
     * Only spans made by later applySpans calls use the new link color; existing spans keep
     * theirs.
     */
    public void setColors(@ColorInt int backgroundColor, @ColorInt int linkColor) {
        this.backgroundColor = backgroundColor;
        this.linkColor = linkColor;
    }


    /**
     * A null item or empty text is ignored. Otherwise the item is added to the list before any
     * insertion, even when there is no cursor.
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
        // A position of -1 means there is no cursor, and nothing is inserted. Otherwise the cursor
        // sits at the insertion point and moves past the inserted text, so the space lands right
        // after the tag.
        int index = getSelectionStart();
        Editable etable = getText();
        if (index >= 0) {
            etable.insert(index, text);
            etable.insert(getSelectionStart(), " ");
            setSelection(getSelectionStart());
        }
        // This rescan styles the tag even when its text is four characters or fewer and the
        // watcher skipped it; it also replaces linkItems with the tags found in the text whenever
        // any are found.
        updateObjects(getText().toString());
    }


    public void setOnInputListener(REditTextListener listener) {
        this.inputListener = listener;
    }

    /**
     * onInput receives a typed '#' just before it is removed; onClear follows the deletion of a
     * tag that backspace had selected.
     */
    public  static  interface REditTextListener {
        void onInput(String value);

        void onClear();
    }
}
