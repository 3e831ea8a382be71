/*
 * Shows text that can be folded to a few lines, with anchor tags and #[n]...# markers turned into
 * tappable spans. setSpreadText records anchor targets in linkMap and link and topic texts in
 * topicKeywords, strips the markup into expandedText and calls setText. setText stores sourceText
 * and displays what getNewTextByConfig returns: the full text or a copy cut near maxLines, spanned
 * by buildSpannable. Fold state goes to statusListener as 0, 1 or 2. toggle flips expandState and
 * lays the text out again, and span taps go to topicClickListener.
 */
package com.elnenor.socialitylib.ui.widget.spreadview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.graphics.drawable.DrawableCompat;

import app.res.DrawableIds;
import app.dialog.ViewUtils;

import com.elnenor.socialitylib.ui.widget.emoji.CenteredImageSpan;
import com.elnenor.socialitylib.ui.widget.link.LinkPatterns;
import com.elnenor.socialitylib.ui.widget.link.LinkSpan;
import com.elnenor.socialitylib.ui.widget.link.SpanMovementMethod;
import com.elnenor.socialitylib.ui.widget.link.SpanTouchHandler;
import com.elnenor.socialitylib.ui.widget.listener.StringItemListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SpreadTextView extends AppCompatTextView {
    private TextPaint paint;
    /**
     * Last text passed to setText; getNewTextByConfig may replace it with a spanned or cut copy,
     * so it is not always the full text.
     */
    private CharSequence sourceText;
    /**
     * Full preprocessed text; the expanded state always rebuilds from it, so folding sourceText
     * loses nothing.
     */
    private CharSequence expandedText;
    private final boolean linksEnabled = true;
    private final int defaultTextColor = 0xff999999;
    private final int secondaryTextColor = 0xff999999;
    private final int linkPressedColor = 0x80999999;
    private final int linkSelectedColor = 0x80999999;
    /**
     * Literal strings that buildSpannable turns into links: padded anchor texts, then topic texts,
     * refilled on each setSpreadText.
     */
    private final List<String> topicKeywords = new ArrayList<>();
    private HashMap<String, String> linkMap;
    private boolean expandable = true;
    private int maxLines = 3;
    private Layout layout;

    private ExpandListener expandListener;

    public interface ExpandListener {
        void onExpand(SpreadTextView theTextView);

        void onShrink(SpreadTextView theTextView);
    }

    // 0: shrunk, 1: expanded
    private int expandState = 0;
    private int foreColor = 0xff636cb7;
    private int backColor = 0x8096a8d0;
    private BufferType bufferType = BufferType.NORMAL;
    private int lineCount = -1;
    /**
     * Kept between calls, so a width found once is reused when getLayout later returns null.
     */
    private int layoutWidth = 0;
    /**
     * Width from the last onMeasure spec; when nonzero it takes priority over layoutWidth for the
     * measuring layout.
     */
    private int measuredWidth = 0;
    /**
     * Set true 50 ms after a toggle that ran with it false, or after an expanded setSpreadText;
     * while true, expanded re-layouts return sourceText untouched. The next toggle clears it.
     */
    private boolean expandAnimating = false;
    /**
     * Set true 50 ms after the shrunk state is first computed; while true, shrunk re-layouts
     * neither cut again nor report status 1.
     */
    private boolean layoutSettled = false;
    private boolean widthPending = false;
    private SpreadLayout.ExpandStateListener statusListener;
    private StringItemListener topicClickListener;
    private boolean topicClickable = true;

    /**
     * Flips between 0 and 1, leaving other values as they are, and tells expandListener. It then
     * redisplays through superSetText, because the overridden setText would also overwrite
     * sourceText.
     */
    private void toggleExpand() {
        switch (expandState) {
            case 1:
                expandState = 0;
                if (expandListener!=null){
                    expandListener.onShrink(this);
                }
                break;
            case 0:
                expandState = 1;
                if (expandListener!=null){
                    expandListener.onExpand(this);
                }
                break;
        }
        superSetText(getNewTextByConfig(), bufferType);
    }

    /**
     * By its conditions, returns true for control characters below 0x20 other than NUL, tab,
     * newline and carriage return, for 0xD800 to 0xDFFF and for 0xFFFE and 0xFFFF. A letter such
     * as 'A' (0x41) returns false.
     */
    private boolean isValidXmlChar(char ch) {
        return ch != 0 && ch != 9 && ch != '\n' && ch != '\r'
                && (ch < 0x20 || ch > 0xD7FF)
                && (ch < 0xE000 || ch > 0xFFFD)
                && (ch < 0x10000 || ch > 0x10FFFF);
    }

    /**
     * Picks the displayed text for sourceText and expandState and reports the fold status on the
     * way. Null or empty text returns at once. Width comes from the current layout, a remembered
     * layoutWidth, the view width or the measured width, each minus padding where it applies. If
     * none is known, the text stays unfolded and widthPending is set.
     */
    private CharSequence getNewTextByConfig() {
        if (TextUtils.isEmpty(sourceText)) {
            return sourceText;
        }
        layout=this.getLayout();
        if (layout!=null){
            layoutWidth =layout.getWidth();
        }

        if (layoutWidth <= 0) {
            if (this.getWidth() == 0) {
                if (measuredWidth == 0) {
                    // No width is known yet. onMeasure sets the text again once one is, and the
                    // text is shown unfolded for now.
                    widthPending = true;
                    return sourceText;
                } else {
                    layoutWidth = measuredWidth - getPaddingLeft() - getPaddingRight();
                }
            } else {
                layoutWidth = this.getWidth() - getPaddingLeft() - getPaddingRight();
            }
        }

        paint = this.getPaint();
        lineCount = -1;
        switch (expandState) {
            case 1:
                if (expandAnimating) {
                    return sourceText;
                }
                // Expanded: spans are rebuilt from the full text and measured with no extra
                // spacing. More than maxLines reports 2 (only if expandable) and returns a fresh
                // copy. Otherwise the state reports 0 so the controls hide.
                sourceText = buildSpannable(expandedText.toString());
                layout = new DynamicLayout(sourceText, paint, measuredWidth == 0 ? layoutWidth : measuredWidth - getPaddingLeft() - getPaddingRight(), Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
                lineCount = layout.getLineCount();
                if (lineCount > maxLines) {
                    SpannableStringBuilder sb = new SpannableStringBuilder(expandedText);
                    if (expandable) {
                        if (statusListener != null) {
                            statusListener.onStateChanged(2);
                        }
                    }
                    return buildSpannable(sb.toString());
                } else if (lineCount <= maxLines) {
                    if (statusListener != null) {
                        statusListener.onStateChanged(0);
                    }
                }
                return sourceText;
            case 0:
                layout = new DynamicLayout(sourceText, paint, measuredWidth == 0 ? layoutWidth : measuredWidth - getPaddingLeft() - getPaddingRight(), Layout.Alignment.ALIGN_NORMAL, 1.0F, ViewUtils.dpf(10), false);
                lineCount = layout.getLineCount();
                if (lineCount > maxLines) {
                    // Shrunk, measured with ViewUtils.dpf(10) added spacing: getLineEnd(maxLines)
                    // ends the line at index maxLines, so the cut first keeps maxLines + 1 layout
                    // lines. For example, maxLines 4 on seven lines keeps five, which
                    // trimToMaxLines and trimBrokenSurrogate then shorten.
                    int lineVisibleEnd = getValidLayout().getLineEnd(maxLines);
                    String newText = sourceText.subSequence(0, lineVisibleEnd).toString();
                    newText = trimToMaxLines(newText);
                    newText = trimBrokenSurrogate(newText);
                    // Only the first pass after a reset stores the cut as sourceText and reports
                    // 1. Once layoutSettled turns true, later passes, such as the one from
                    // onMeasure, return the stored cut. Without a handler, layoutSettled stays
                    // false and each pass cuts again.
                    if (!layoutSettled) {
                        sourceText = buildSpannable(newText.toString());
                        if (this.getHandler() != null) {
                            this.getHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    layoutSettled = true;
                                }
                            }, 50);
                        }
                        if (expandable) {
                            if (statusListener != null) {
                                statusListener.onStateChanged(1);
                            }
                        }
                        return buildSpannable(newText.toString());
                    } else {
                        return sourceText;
                    }
                } else if (lineCount <= maxLines) {
                    // Text that fits is converted to spans only on the first pass, but status 0
                    // goes out on every pass.
                    if (!layoutSettled) {
                        sourceText = buildSpannable(sourceText.toString());
                        if (this.getHandler() != null) {
                            this.getHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    layoutSettled = true;
                                }
                            }, 50);
                        }
                    }
                    if (statusListener != null) {
                        statusListener.onStateChanged(0);
                    }
                }
                break;
            default:
        }
        return sourceText;
    }

    private Layout getValidLayout() {
        return layout == null ? getLayout() : layout;
    }

    public SpreadTextView(Context context) {
        super(context);
        setupTouch();
    }

    public SpreadTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupTouch();
    }

    public SpreadTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupTouch();
    }

    /**
     * Each emojiPattern match shorter than 20 chars gets a CenteredImageSpan of the same emojiIcon
     * tinted with foreColor. The image is decoded and scaled to 40 by 40 for each match and drawn
     * in 24 by 60 bounds. Longer matches stay plain text.
     */
    private void addEmojiSpans(SpannableString str, Context context) {
        Matcher matcher = LinkPatterns.emojiPattern.matcher(str);
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            String s=matcher.group(1);
            String t=matcher.group(0);
            if (end - start < 20) {

                int resId = DrawableIds.emojiIcon;
                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
                bitmap = Bitmap.createScaledBitmap(bitmap, 40, 40, true);
                if (bitmap != null) {
                    Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
                    drawable.setBounds(0, 0, 24, 60);
                    Drawable tintedDrawable = DrawableCompat.wrap(drawable);
                    DrawableCompat.setTintList(tintedDrawable, ColorStateList.valueOf(foreColor));
                    CenteredImageSpan imageSpan = new CenteredImageSpan(tintedDrawable);
                    str.setSpan(imageSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
    }

    /**
     * Maps the 1-based number of each newline to its index; "a\nb\nc" gives {1=1, 2=3}, and text
     * without newlines gives an empty map.
     */
    private Map<Integer, Integer> indexNewlines(final String Htmlstring) {
        Map<Integer, Integer> newlineIndexMap = new HashMap<Integer, Integer>();
        StringBuilder sb = new StringBuilder(Htmlstring);
        int n = 1;
        for (int i = 0; i < sb.length(); i++) {
            char c = sb.charAt(i);
            if (c == '\n') {
                newlineIndexMap.put(n, i);
                n++;
            }
        }
        return newlineIndexMap;
    }

    /**
     * Keys are anchor texts padded as preprocessText writes them, so <a href='u'>go</a> gives " go
     * " mapped to "u". A repeated anchor text keeps the last href.
     */
    private HashMap<String, String> extractLinkMap(final String Htmlstring) {
        HashMap<String, String> linkMap = new HashMap<String, String>();
        final String text = Htmlstring;
        List<String> tmp = new ArrayList<String>();
        Pattern p = java.util.regex.Pattern.compile("<a[^>]*>([\\s\\S]*?)</a>");
        java.util.regex.Matcher m = p.matcher(text);
        while (m.find()) {
            tmp.add(m.group());
            String htmlLinkText = m.group(1);
            if (htmlLinkText.contains(" ")){
                linkMap.put(m.group(1), extractHref(m.group(0)));
            }else {
                linkMap.put( " " + m.group(1)+ " ", extractHref(m.group(0)));

            }
        }
        return linkMap;
    }

    /**
     * Same pattern and padding as extractLinkMap, in document order with duplicates kept.
     */
    private List<String> extractLinkTexts(final String Htmlstring) {
        List<String> linktxts = new ArrayList<String>();
        final String text = Htmlstring;
        Pattern p = java.util.regex.Pattern.compile("<a[^>]*>([\\s\\S]*?)</a>");
        java.util.regex.Matcher m = p.matcher(text);
        while (m.find()) {
            if (m.group(1) != null) {
                if (m.group(1).contains(" ")) {
                    linktxts.add(m.group(1));
                } else {
                    linktxts.add(" " + m.group(1) + " ");
                }
            }
        }
        return linktxts;
    }

    /**
     * Falls back to a double-quoted href whenever the single-quoted result is empty, which
     * includes href=''. No href gives "".
     */
    private String extractHref(final String htmlString) {
        String regex = "href='(.*?)'";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(htmlString);
        String newlink = "";
        if (m.find()) {
            newlink = m.group(1);
        }
        if (newlink.equals("")) {
            String regex1 = "href=\"(.*?)\"";
            Pattern p1 = Pattern.compile(regex1);
            Matcher m1 = p1.matcher(htmlString);
            if (m1.find()) {
                newlink = m1.group(1);
            }

        }
        return newlink;
    }

    /**
     * The width is the spec size whatever its mode. widthPending is cleared first so the posted
     * setText runs once per missing width, after this measure pass.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        if (widthPending && measuredWidth > 0) {
            widthPending = false;
            post(new Runnable() {
                @Override
                public void run() {
                    setText(sourceText, bufferType);
                }
            });
        }
    }

    /**
     * The span callback is set again on every touch event before the event is handed to
     * SpanTouchHandler. A non-empty span value found in linkMap goes to onItemClick with its href.
     * Any other value goes to onItemLongClick as it is, and nothing fires while topicClickable is
     * false.
     */
    private void setupTouch() {
        if (getLinksClickable()) {
            setMovementMethod(SpanMovementMethod.getInstance());
        }
        setOnTouchListener(new OnTouchListener() {
            final SpanTouchHandler touchHandler = new SpanTouchHandler();

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                touchHandler.setCallback(new SpanTouchHandler.OnSpanClickListener() {
                    @Override
                    public void onClick(String spanUrl) {
                        if (!topicClickable) return;
                        if (!TextUtils.isEmpty(spanUrl)) {
                            if (linkMap.containsKey(spanUrl)){
                                if (topicClickListener!=null){
                                    topicClickListener.onItemClick(v,linkMap.get(spanUrl));
                                }
                            }else {
                                if (topicClickListener!=null){
                                    topicClickListener.onItemLongClick(v,spanUrl);
                                }
                            }
                        }
                    }
                });
                return touchHandler.onTouch(v, event);
            }
        });
    }

    private boolean touchEnabled = true;

    /**
     * If the text ends with an odd-length run of surrogate or control characters,
     * drops the last character so no half surrogate pair is left.
     */
    private String trimBrokenSurrogate(String newText) {
        // An empty string makes charAt(-1) throw, which is caught, so the result is "".
        try {
            if (!isValidXmlChar(newText.charAt(newText.length() - 1))) {
                return newText;
            }

            // Counts the trailing characters that pass isValidXmlChar; a lone surrogate after a
            // letter counts 1 and is dropped, a full pair counts 2 and is kept.
            int validcnt = 0;
            for (int i = newText.length() - 1; i >= 0; i--) {
                if (isValidXmlChar(newText.charAt(i))) {
                    validcnt++;
                } else {
                    break;
                }
            }
            // even, keep the text; odd, drop the last character
            return validcnt % 2 == 0 ? newText : newText.substring(0, newText.length() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * With at least maxLines + 1 newlines, the text ends at newline maxLines + 1 if that lies at
     * most 12 characters past newline maxLines. Otherwise it ends 12 characters past newline
     * maxLines. With maxLines 4 and newlines at 10, 20, 30, 40 and 45, the end is 45. With the
     * fifth newline at 80, the end is 52.
     */
    private String trimToMaxLines(String text) {
        Map<Integer, Integer> lines_id_mapping = indexNewlines(text);
        if (lines_id_mapping.size() >= maxLines + 1) {
            int end = lines_id_mapping.get(maxLines);
            end = lines_id_mapping.get(maxLines + 1) - end < 13 ?
                    lines_id_mapping.get(maxLines + 1) : lines_id_mapping.get(maxLines) + 12;
            text = text.substring(0, end);
        }
        while (text.endsWith("\n")) {
            // remove \n at the end
            text = text.substring(0, text.length() - 1);
        }
        return text;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When touch is off, super.onTouchEvent is not called at all, so no TextView touch
        // handling happens.
        return touchEnabled && super.onTouchEvent(event);
    }

    /**
     * Reaches TextView's setText directly, skipping the override that would store the text as
     * sourceText and fold it again.
     */
    private void superSetText(CharSequence text, BufferType type) {
        super.setText(text, type);
    }

    public void setExpandable(boolean e) {
        expandable = e;
    }

    /**
     * Links each literal occurrence of every keyword through Linkify with an empty scheme. Each
     * URLSpan is then swapped for a LinkSpan over the same range, with its URL and the current
     * foreColor and backColor. Emoji spans are added last, so color changes affect only text built
     * afterwards.
     */
    public SpannableString buildSpannable(String str) {
        SpannableString spannableString = SpannableString.valueOf(str);
        if (null != topicKeywords) {
            for (int i = 0; i < topicKeywords.size(); i++) {
                Linkify.addLinks(spannableString, Pattern.compile(Pattern.quote(topicKeywords.get(i))), "");
            }
        }
        URLSpan[] spans = spannableString.getSpans(0, spannableString.length(), URLSpan.class);
        for (URLSpan span : spans) {
            LinkSpan linkSpan = new LinkSpan(span.getURL());
            linkSpan.setTextColor(foreColor);
            linkSpan.setBackgroundColor(backColor);
            linkSpan.setBold(false);
            int spanStart = spannableString.getSpanStart(span);
            int spanEnd = spannableString.getSpanEnd(span);
            spannableString.removeSpan(span);
            spannableString.setSpan(linkSpan, spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        addEmojiSpans(spannableString, this.getContext());
        return spannableString;
    }

    /**
     * Runs from the view's message queue, not at once. linkMap and topicKeywords come from the raw
     * markup before preprocessText strips it, and they must be ready before setText because
     * buildSpannable reads them.
     */
    public void setSpreadText(CharSequence text, int expandState) {
        post(new Runnable() {
            @Override
            public void run() {
                expandAnimating = false;
                layoutSettled = false;
                SpreadTextView.this.expandState = expandState;
                linkMap = extractLinkMap(text.toString());
                topicKeywords.clear();
                topicKeywords.addAll(extractLinkTexts(text.toString()));
                topicKeywords.addAll(extractTopics(text.toString()));
                expandedText = preprocessText(text.toString());
                SpreadTextView.this.setText(expandedText);
                if (expandState == 1 && SpreadTextView.this.getHandler() != null) {
                    if (SpreadTextView.this.getHandler() != null) {
                        SpreadTextView.this.getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                expandAnimating = true;
                            }
                        }, 50);
                    }
                }
            }
        });

    }

    /**
     * For "#[1]news#" it adds "[1]news " with a trailing space, which matches inside the " [1]news
     * " that preprocessText writes.
     */
    public List<String> extractTopics(final String htmlString) {
        final String html_regex = "#(\\[\\d].*?)#";
        Pattern pattern = Pattern.compile(html_regex);
        Matcher matcher = pattern.matcher(htmlString);
        List<String> topicString = new ArrayList<String>();
        String topic;
        while (matcher.find()) {
            topic = matcher.group();// e.g.#*** #
            String topicNew=matcher.group(1) + " ";
            topicString.add(topicNew);
        }
        return topicString;
    }

    /**
     * Each anchor becomes its text with a space on both sides (only after it when the text has a
     * space), as extractLinkTexts pads it, and each topic marker becomes its inner text with
     * a space on both sides. For example, "<a href='x'>go</a>!" gives " go !". replace changes
     * every identical occurrence at once.
     */
    public String preprocessText(String targetText) {
        String tempText = targetText;
        if (TextUtils.isEmpty(tempText)) {
            return targetText;
        }

        // Matches are found on the unedited copy while replacements go into targetText, so edits
        // do not shift the scan. Topic markers are then searched in the edited text.
        Matcher matcher = Pattern.compile("<a[^>]*>([\\s\\S]*?)</a>").matcher(tempText);
        while (matcher.find()) {
            String htmlStr = matcher.group(0);
            String replaceHtmlStr = matcher.group(1);
            targetText = targetText.replace(htmlStr, (replaceHtmlStr.contains(" ") ? "" : " ") + replaceHtmlStr + " ");
        }

        Matcher matcher1 = Pattern.compile("#(\\[\\d].*?)#").matcher(targetText);
        while (matcher1.find()) {
            String htmlStr = matcher1.group(0);
            String replaceHtmlStr = matcher1.group(1);
            targetText = targetText.replace(htmlStr, " " + replaceHtmlStr + " ");
        }

        return targetText;
    }

    public int getBackColor() {
        return backColor;
    }

    public int getExpandState() {
        return expandState;
    }

    public int getForeColor() {
        return foreColor;
    }

    public void setBackColor(int backColor) {
        this.backColor = backColor;
    }

    public void setExpandListener(ExpandListener expandListener) {
        this.expandListener = expandListener;
    }

    public void setForeColor(int foreColor) {
        this.foreColor = foreColor;
    }


    public void setMaxLinesOnShrink(int maxLinesOnShrink) {
        maxLines = maxLinesOnShrink;
    }

    public void setOnSpreadStatusChangeListener(SpreadLayout.ExpandStateListener textSpreadStatusListener) {
        statusListener = textSpreadStatusListener;
    }

    /**
     * TextView's one-argument setText and the repeat from onMeasure also arrive here. The raw text
     * is stored before folding, so a later re-layout can fold it again.
     */
    @Override
    public void setText(CharSequence text, BufferType type) {
        sourceText = text;
        bufferType = type;
        superSetText(getNewTextByConfig(), type);
    }

    /**
     * Switches the link color to secondaryTextColor for either value, and only spans built
     * afterwards use it.
     */
    public void setTopicClickable(boolean topicClickable) {
        this.topicClickable = topicClickable;
        setForeColor(secondaryTextColor);
    }

    public void setTouchAble(boolean touchAble) {
        touchEnabled = touchAble;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Hiding clears both stored texts; showing again keeps them.
        if (visibility == GONE || visibility == INVISIBLE) {
            expandedText = null;
            sourceText = null;
        }
    }

    public void setonClickListener(StringItemListener topicClickListener) {
        this.topicClickListener = topicClickListener;
    }

    /**
     * With taps more than 50 ms apart, the branches alternate. The first flips and arms
     * expandAnimating. The second clears it and layoutSettled so the new state is computed afresh,
     * cut again when shrinking, and does not arm it again.
     */
    public void toggle() {
        if (!expandAnimating) {
            toggleExpand();
            if (this.getHandler() != null) {
                this.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        expandAnimating = true;
                    }
                }, 50);
            }
        } else {
            expandAnimating = false;
            layoutSettled = false;
            toggleExpand();
        }
    }
}
