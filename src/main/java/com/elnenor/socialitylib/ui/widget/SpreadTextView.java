/*
 * Shows text either collapsed to maxLines lines, ending in an ellipsis and a tappable expand
 * label, or in full with a tappable collapse label when it runs past maxLines. setTextWithState
 * turns HTML anchors and #[digit]...# topics into padded plain text, records their literal strings
 * in clickableTexts and anchor hrefs in linkMap, then goes through the overridden setText into
 * getNewTextByConfig, which measures with DynamicLayout and builds the shown text. linkify turns
 * each recorded string into a LinkSpan and each emoji match into a tinted image span. Touches go
 * through a SpanTouchHandler whose callback toggles expandState for the two labels or hands other
 * span text to topicClickListener. Several steps are deferred with post or a 50 ms delay, so
 * justToggled, suppressAutoShrink and widthPending change after the call that triggers them.
 */
package com.elnenor.socialitylib.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.DynamicLayout;
import android.text.Layout;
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

import androidx.annotation.NonNull;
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

    /**
     * Added after the cut in the collapsed text, unless the cut text already ends with it.
     */
    private String ellipsis = "...";
    /**
     * expandText and collapseText are also clickable strings: linkify colors spans whose text
     * equals them, and the touch callback toggles expandState when the tapped text equals one of
     * them.
     */
    private String expandText = "展开";
    private String collapseText = "收起";

    /**
     * Separators placed before each label; setShowButton empties them when the labels are hidden,
     * so no bare line break is appended.
     */
    private String newlineBeforeExpand = "\n";
    private String newlineBeforeCollapse = "\n";

    /**
     * sourceText is the text the formatter works from and is overwritten with linkified versions
     * during formatting; linkedText is the preprocessed text from setTextWithState, used to
     * rebuild the expanded form.
     */
    private CharSequence sourceText;
    private CharSequence linkedText;

    private boolean showEllipsis = true;
    private boolean showButton = true;
    /**
     * When false, the expanded state shows the full text with no collapse label.
     */
    private boolean shrinkable = true;
    /**
     * Line limit for the collapsed form, and the threshold above which the expanded form gets a
     * collapse label.
     */
    private int maxLines = 3;

    /**
     * Text and background colors handed to LinkSpan for the expand and collapse labels.
     */
    private int expandTextColor = 0xFF999999;
    private int collapseTextColor = 0xFF999999;

    private int expandBackColor = 0x80999999;
    private int collapseBackColor = 0x80999999;

    /**
     * 0 shows the collapsed form and 1 the full form; any other value leaves the text as given.
     */
    private int expandState = 0;

    /**
     * Colors for anchor and topic spans other than the two labels; foreColor also tints the emoji
     * images.
     */
    private int foreColor = 0xFF636CB7;
    private int backColor = 0x8096A8D0;

    /**
     * Buffer type from the last setText, reused when the text is rebuilt after a toggle.
     */
    private BufferType bufferType = BufferType.NORMAL;
    /**
     * lineCount, layoutWidth and cachedLayout hold the results of the latest DynamicLayout
     * measurement; measuredWidth is the width from the last onMeasure and is preferred over
     * layoutWidth when non-zero.
     */
    private int lineCount = -1;
    private int layoutWidth = 0;
    private int measuredWidth = 0;

    /**
     * While justToggled is true in the expanded state, formatting returns sourceText unchanged.
     * Once suppressAutoShrink is true, short collapsed text is not linkified again. widthPending
     * marks a formatting pass that ran before any width was known and must be redone from
     * onMeasure.
     */
    private boolean justToggled = false;
    private boolean suppressAutoShrink = false;
    private boolean widthPending = false;

    /**
     * When false, taps on anchors and topics are ignored, while the two labels still toggle.
     */
    private boolean topicClickable = true;


    private TextPaint paint;
    /**
     * Literal strings that linkify turns into spans; the expand and collapse labels are added and
     * removed as the state changes.
     */
    private List<String> clickableTexts = new ArrayList<>();

    /**
     * Maps each anchor's displayed key, padded as in preprocessLinks, to its href; filled by
     * setTextWithState.
     */
    private HashMap<String, String> linkMap;

    private StringItemListener topicClickListener;
    private Layout cachedLayout;
    private OnExpandListener expandListener;


    /**
     * Returns the first single-quoted href value in the tag, or else the first double-quoted one,
     * or an empty string when there is neither; for <a href="/t/5">x</a> the first pass finds
     * nothing and /t/5 is returned.
     */
    private String extractHref(String htmlString) {
        // 使用正则表达式匹配 href 属性中的文本
        String hrefText = "";
        String regex = "href='(.*?)'";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(htmlString);
        if (matcher.find()) {
            hrefText = matcher.group(1); // 提取第一个分组中的文本
        }
        if (hrefText.equals("")) {
            regex = "href=\"(.*?)\"";
            pattern = Pattern.compile(regex);
            matcher = pattern.matcher(htmlString);
            if (matcher.find()) {
                hrefText = matcher.group(1); // 提取第一个分组中的文本
            }
        }

        return hrefText;
    }

    private String nullToEmpty(String text) {
        return text == null ? "" : text;
    }

    public SpreadTextView(Context context) {
        super(context);
        init();
    }

    public SpreadTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SpreadTextView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        init();
    }

    /**
     * SpanMovementMethod is installed only when links are clickable; the touch listener is set
     * either way.
     */
    private void init() {
        if (getLinksClickable()) {
            setMovementMethod(SpanMovementMethod.getInstance());
        }
        setOnTouchListener(touchListener);
    }

    // True for characters outside the usual text ranges, such as surrogate halves and control characters
    private boolean isValidChar(char c) {
        return (c != (char) 0x00 && c != (char) 0x09 && c != (char) 0x0A && c != (char) 0x0D) &&
                !(c >= (char) 0x20 && c <= (char) 0xD7FF) &&
                !(c >= (char) 0xE000 && c <= (char) 0xFFFD) &&
                !(c >= 0x10000 && c <= 0x10FFFF);
    }

    // Drops the last character when the text ends with an odd run of such characters
    private String trimTrailingInvalid(String text) {
        // An empty string makes charAt throw, which is caught, so "" is returned.
        try {
            char lastChar = text.charAt(text.length() - 1);
            if (!isValidChar(lastChar)) {
                return text;
            }
            // Counts the trailing run of such characters. An odd count means one unit at the end
            // lacks a partner, for example a run of three surrogate halves, and only that last
            // unit is removed.
            int count = 0;
            for (int i = text.length() - 1; i >= 0; i--) {
                char currentChar = text.charAt(i);
                if (isValidChar(currentChar)) {
                    count++;
                } else {
                    break;
                }
            }
            return count % 2 == 0 ? text : text.substring(0, text.length() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Caps the text at maxLines hard lines. findLineBreaks numbers the newlines from 1, so with
     * maxLines 3 and newlines at 10, 25 and 30, lineEnd is 25 and the third line is 5 characters
     * long, under 13, so the text is cut at 30. Had the third newline been at 60, the cut would
     * fall at 25 + 12 = 37. Text with fewer newlines than maxLines is left alone.
     */
    private String truncateLines(CharSequence text) {
        String result = text.toString();
        Map<Integer, Integer> pos = findLineBreaks(result);
        if (pos.size() >= maxLines) {
            // With maxLines 1 there is no earlier newline, so the last kept line is measured from
            // index 0.
            int lineEnd = maxLines > 1 ? pos.get(maxLines - 1) : 0;
            if (pos.get(maxLines) - lineEnd < 13) {
                result = result.substring(0, pos.get(maxLines));
            } else {
                result = result.substring(0, lineEnd + 12);
            }
        }
        // strip trailing line breaks
        while (result.endsWith("\n")) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    /**
     * Bypasses the override below, so already formatted text is shown without another formatting
     * pass.
     */
    private void setTextSuper(CharSequence text, BufferType type) {
        super.setText(text, type);
    }


    /**
     * Flips between 0 and 1, tells expandListener, then reformats sourceText for the new state;
     * the listener runs before the new text is shown.
     */
    private void toggleExpandState() {
        switch (expandState) {
            case 0:
                this.expandState = 1;
                if (expandListener != null) {
                    expandListener.onExpand(this);
                }
                break;
            case 1:
                this.expandState = 0;
                if (expandListener != null) {
                    expandListener.onShrink(this);
                }
                break;

        }
        setTextSuper(getNewTextByConfig(), bufferType);
    }

    /**
     * Builds the text to show for the current expandState. Width comes from the current layout,
     * else the view width minus padding, else measuredWidth minus padding. If none is known yet,
     * the work is redone once a width is measured and the raw text is returned for now.
     */
    private CharSequence getNewTextByConfig() {
        // Null or empty text is returned as is, which also covers text cleared by setVisibility.
        if (TextUtils.isEmpty(sourceText)) {
            return sourceText;
        }
        // The real layout's width wins; when there is no layout, layoutWidth keeps the value from
        // an earlier pass.
        cachedLayout = getLayout();
        if (cachedLayout != null) {
            layoutWidth = cachedLayout.getWidth();
        }
        if (layoutWidth <= 0) {
            if (getWidth() == 0) {
                if (measuredWidth == 0) {
                    // onMeasure posts the work once a width is known, so the formatted text is
                    // applied on a later pass and the raw text shows until then.
                    widthPending = true;
                    return sourceText;
                } else {
                    layoutWidth = measuredWidth - getPaddingLeft() - getPaddingRight();
                }
            } else {
                layoutWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            }
        }
        paint = getPaint();
        lineCount = -1;

        switch (expandState) {

            case 1:
                // The labels are dropped from clickableTexts before rebuilding, so neither is
                // linkified inside the full text; collapseText is added back only when a collapse
                // label is appended.
                if (clickableTexts.contains(nullToEmpty(expandText))) {
                    clickableTexts.remove(nullToEmpty(expandText));
                }
                if (clickableTexts.contains(nullToEmpty(collapseText))) {
                    clickableTexts.remove(nullToEmpty(collapseText));
                }
                // Set 50 ms after an expand, so later passes keep the text already shown instead
                // of rebuilding it from linkedText.
                if (justToggled) {
                    return sourceText;
                }
                // Rebuilt from linkedText because sourceText may hold the collapsed, cut text at
                // this point.
                sourceText = linkify(linkedText.toString());

                if (!shrinkable) {

                    return (SpannableString) sourceText;
                }

                // Width is measuredWidth minus padding when onMeasure has run, else layoutWidth;
                // no extra line spacing, unlike the collapsed pass.
                cachedLayout = new DynamicLayout(sourceText, paint, measuredWidth == 0 ? layoutWidth : measuredWidth - getPaddingLeft() - getPaddingRight(), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
                lineCount = cachedLayout.getLineCount();
                if (shrinkable) {
                    // Only text taller than maxLines gets the collapse label; it is built from
                    // linkedText and linkified after collapseText is registered, so the label
                    // becomes a span.
                    if (lineCount > maxLines) {
                        SpannableStringBuilder ssb = new SpannableStringBuilder(linkedText);
                        if (showButton) {
                            ssb.append(nullToEmpty(newlineBeforeCollapse) + nullToEmpty(collapseText));
                            clickableTexts.add(nullToEmpty(collapseText));
                        }
                        return linkify(ssb.toString());
                    }
                    if (lineCount <= maxLines) {
                        return sourceText;
                    }
                }
                return sourceText;
            case 0:
                // Measured with the same extra line spacing as the final collapsed text built
                // below, so the line count matches what will be drawn.
                cachedLayout = new DynamicLayout(sourceText, paint, measuredWidth == 0 ? layoutWidth : measuredWidth - getPaddingLeft() - getPaddingRight(), Layout.Alignment.ALIGN_NORMAL, 1.0f, ViewUtils.scaleToScreenWidth(10), false);
                lineCount = cachedLayout.getLineCount();

                // Short text needs no cut. It is linkified once, and 50 ms later
                // suppressAutoShrink stops later passes from linkifying the already spanned
                // sourceText again.
                if (lineCount <= maxLines) {
                    if (!suppressAutoShrink) {
                        sourceText = linkify(sourceText.toString());
                        if (getHandler() != null) {
                            getHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    suppressAutoShrink = true;
                                }
                            }, (long) (50));
                        }

                    }
                    return sourceText;

                } else {
                    int lineEndIndex = getValidLayout().getLineEnd(maxLines - 1);
                    int lineStartIndex = getValidLayout().getLineStart(maxLines - 1);
                    int lengthLeft = lineEndIndex - (lengthOf(ellipsis) + (showButton ? (lengthOf(expandText) + lengthOf(newlineBeforeExpand)) : 0));
                    if (lengthLeft > lineStartIndex) {
                        lineEndIndex = lengthLeft;
                    }
                    // widthEllipsis is the pixel width of the suffix and widthLasTxt the free
                    // space left on the last line after the text up to the cut; the two loops then
                    // move the cut one character at a time until the suffix just fits.
                    float widthEllipsis = paint.measureText(nullToEmpty(ellipsis) + (showButton ? (nullToEmpty(expandText) + nullToEmpty(newlineBeforeExpand)) : ""));
                    int widthLasTxt = getValidLayout().getWidth() - (int) (0.5 + paint.measureText(sourceText.subSequence(lineStartIndex, lineEndIndex).toString()));
                    // Room to spare: characters after the cut are added while their width plus the
                    // suffix stays under the free space, then the cut steps back one, so the
                    // character that filled the space is left out; the loop also stops at the end
                    // of the text.
                    if (widthLasTxt > widthEllipsis) {
                        int otherEndIndex = 0;
                        int txtWidth = 0;
                        while (true) {
                            if (widthLasTxt <= txtWidth + widthEllipsis) {
                                lineEndIndex += otherEndIndex - 1;
                                break;
                            }
                            otherEndIndex += 1;
                            if (lineEndIndex + otherEndIndex > sourceText.length()) {
                                lineEndIndex += otherEndIndex - 1;
                                break;
                            }
                            //计算出下一次文本添加后的总长度
                            txtWidth = (int) (0.5 + paint.measureText(sourceText.subSequence(lineEndIndex, lineEndIndex + otherEndIndex).toString()));
                        }
                    } else {
                        // Too little room: characters before the cut are removed until the freed
                        // width plus the free space reaches the suffix width, stopping at the line
                        // start.
                        int otherEndIndex = 0;
                        int txtWidth = 0;
                        while (true) {
                            if (txtWidth + widthLasTxt < widthEllipsis) {
                                otherEndIndex--;
                                if (lineEndIndex + otherEndIndex <= lineStartIndex) {
                                    lineEndIndex += otherEndIndex;
                                    break;

                                }
                                txtWidth = (int) (0.5 + paint.measureText(sourceText.subSequence(lineEndIndex + otherEndIndex, lineEndIndex).toString()));
                            } else {
                                lineEndIndex += otherEndIndex;
                                break;
                            }
                        }
                    }
                    // The cut text then goes through three trims: a hard-line cap, a check that
                    // text plus suffix fits in maxLines, and removal of an unpaired unit at the
                    // end.
                    CharSequence descStr = sourceText.subSequence(0, lineEndIndex);
                    descStr = truncateLines(descStr);
                    descStr = fitToLines(descStr.toString());
                    String strDescStr = trimTrailingInvalid((String) descStr);
                    SpannableStringBuilder ssb = new SpannableStringBuilder(strDescStr);
                    // An ellipsis already at the cut is not doubled.
                    if (!strDescStr.endsWith(nullToEmpty(ellipsis))) {
                        ssb.append(nullToEmpty(ellipsis));
                    }
                    if (showButton) {
                        ssb.append(nullToEmpty(newlineBeforeExpand) + nullToEmpty(expandText));

                        // Registered so that linkify turns the label into a clickable span.
                        clickableTexts.add(nullToEmpty(expandText));
                    }

                    // Records the line count of the final collapsed text.
                    cachedLayout = new DynamicLayout(linkify(ssb.toString()), paint, measuredWidth == 0 ? layoutWidth : measuredWidth - getPaddingLeft() - getPaddingRight(), Layout.Alignment.ALIGN_NORMAL, 1.0f, ViewUtils.scaleToScreenWidth(10), false);
                    lineCount = cachedLayout.getLineCount();
                    return linkify(ssb.toString());
                }
            default:
                return sourceText;
        }
    }

    /**
     * Prefers the layout measured in this pass over the view's own, which reflects the text
     * currently shown.
     */
    private Layout getValidLayout() {
        return cachedLayout != null ? cachedLayout : getLayout();
    }


    /**
     * Covers each EMOJI_PATTERN match shorter than 20 characters with a CenteredImageSpan of the
     * same icon, scaled to 40 by 40 pixels, given bounds of 24 by 60 and tinted with foreColor;
     * longer matches stay as text. The bitmap is decoded again for each match.
     */
    private void applyEmojis(SpannableString ss, Context context) {
        Matcher matcher = LinkPatterns.EMOJI_PATTERN.matcher(ss);

        while (matcher.find()) {

            String matchStr = matcher.group(0);
            String emojName = matcher.group(1);
            int matcherStart = matcher.start();
            int matcherEnd = matcher.end();
            if (matcherEnd - matcherStart < 20) {
                int resId = DrawableIds.topic_icon;
                // 加载资源文件
                Bitmap dogicon = BitmapFactory.decodeResource(context.getResources(), resId);

                Bitmap smallDog = Bitmap.createScaledBitmap(dogicon, 40, 40, true);
                if (smallDog != null) {
                    Drawable drawable = new BitmapDrawable(context.getResources(), smallDog);
                    drawable.setBounds(0, 0, 24, 60);
                    // 使用兼容库包装 Drawable
                    Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
                    // 设置着色列表
                    DrawableCompat.setTintList(wrappedDrawable, ColorStateList.valueOf(foreColor));
                    CenteredImageSpan imageSpan = new CenteredImageSpan(wrappedDrawable);
                    ss.setSpan(imageSpan, matcherStart, matcherEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                }
            }
        }

    }

    /**
     * The handler reports the text of the tapped span. expandText expands and sets justToggled 50
     * ms later; collapseText clears justToggled first so the collapsed pass rebuilds. Other text
     * goes to topicClickListener: anchors found in linkMap go to onItemClick with their href, and
     * anything else, such as a topic, goes to onItemLongClick with the text itself.
     */
    private OnTouchListener touchListener = new OnTouchListener() {
        SpanTouchHandler callback = new SpanTouchHandler();

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // A new callback is made on each event so that it captures the current view v.
            callback.setCallback(new SpanTouchHandler.OnSpanClickListener() {
                @Override
                public void onClick(String text) {
                    if (text.equals(expandText)) {
                        toggleExpandState();
                        // Add a delay to set justToggled to true
                        if (getHandler() != null) {
                            getHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    justToggled = true;
                                }
                            }, (long) (50));
                        }

                    } else if (text.equals(collapseText)) {
                        justToggled = false;
                        toggleExpandState();
                    } else {
                        if (!topicClickable) {
                            return;
                        }
                        if (!TextUtils.isEmpty(text)) {
                            if (linkMap.containsKey(text)) {
                                if (topicClickListener != null) {
                                    topicClickListener.onItemClick(v, linkMap.get(text));
                                }
                            } else {
                                if (topicClickListener != null) {
                                    topicClickListener.onItemLongClick(v, text);
                                }
                            }

                        }
                    }
                }
            });
            return callback.onTouch(v, event);
        }
    };


    /**
     * Maps 1, 2, 3 and so on to the index of the first, second, third newline; a, newline, b,
     * newline, c gives {1=1, 2=3}. The map's size is the newline count.
     */
    private Map<Integer, Integer> findLineBreaks(String text) {
        final Map<Integer, Integer> dict = new HashMap<>();
        StringBuilder b = new StringBuilder(text);
        int count = 1;
        for (int i = 0; i < b.length(); i++) {
            if (b.charAt(i) == '\n') {
                dict.put(count++, i);
            }
        }
        return dict;
    }

    private int lengthOf(String text) {
        return text == null ? 0 : text.length();
    }

    /**
     * Keys use the same padding as extractLinkTexts: the inner text as is when it contains a
     * space, else wrapped in single spaces; each value is the tag's href. Repeated anchor text
     * keeps the href of the last anchor.
     */
    private HashMap<String, String> extractLinkMap(String input) {
        HashMap<String, String> textList = new HashMap<>();

        List<String> matchingStrings = new ArrayList<>();

        // 创建正则表达式模式
        String regex = "<a[^>]*>([\\s\\S]*?)</a>";
        Pattern pattern = Pattern.compile(regex);

        // 创建匹配器
        Matcher matcher = pattern.matcher(input);

        // 查找所有符合正则表达式的字符串，并添加到列表中
        while (matcher.find()) {
            matchingStrings.add(matcher.group());

            if (matcher.group(1).contains(" ")) {
                textList.put(matcher.group(1), extractHref(matcher.group(0)));
            } else {
                textList.put(" " + matcher.group(1) + " ", extractHref(matcher.group(0)));
            }
        }

        return textList;
    }

    /**
     * Same pattern and padding as extractLinkMap, kept as a list, so a repeated anchor appears
     * once per occurrence.
     */
    private List<String> extractLinkTexts(String htmlString) {
        List<String> textList = new ArrayList<>();

        // 定义正则表达式匹配<a></a>标签之间的文本
        String regex = "<a[^>]*>([\\s\\S]*?)</a>";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(htmlString);

        while (matcher.find()) {
            if (matcher.group(1) != null) {
                if (matcher.group(1).contains(" ")) {
                    textList.add(matcher.group(1));
                } else {
                    textList.add(" " + matcher.group(1) + " ");
                }

            }

        }

        return textList;
    }

    @NonNull
    private String trimToLines(String txt, int len) {
        try{
            String string1 = txt.substring(0, len);
            String string2 = string1 + ellipsis + newlineBeforeExpand + expandText;
            cachedLayout = new DynamicLayout(string2, paint, layoutWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
            lineCount = cachedLayout.getLineCount();

            if (lineCount != maxLines) {
                txt = txt.substring(0, txt.length() - 8);
            } else {
                txt = string1;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return txt;
    }

    /**
     * Acts only when text plus suffix needs more than maxLines lines. With one newline the cut
     * tries that newline; with several it tries the second-to-last one, map.size() - 1, so the
     * final hard line is dropped. Text without newlines is returned unchanged.
     */
    private String fitToLines(String text) {
        String testString = text + ellipsis + newlineBeforeExpand + expandText;
        // 计算测试文本的布局，获取行数
        cachedLayout = new DynamicLayout(testString, paint, layoutWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
        lineCount = cachedLayout.getLineCount();

        if (lineCount > maxLines) {
            Map<Integer, Integer> map = findLineBreaks(text);
            if (map.size() == 1) {
                text = trimToLines(text, map.get(1));
            } else if (map.size() > 1) {
                text = trimToLines(text, map.get(map.size() - 1));
            }
        }

        return text;
    }

    //控制显示展开收起按钮
    public void setShowButton(boolean showButton) {
        // Takes effect on the next formatting pass.
        this.showButton = showButton;
        newlineBeforeExpand = showButton ? "\n" : "";
        newlineBeforeCollapse = showButton ? "\n" : "";
    }


    /**
     * All work runs in a posted Runnable, so the text changes on a later main-thread pass, not on
     * return. The flags are reset and clickableTexts is rebuilt from scratch, so labels and links
     * from earlier text do not carry over; setText(CharSequence) reaches the overridden setText
     * with the current buffer type.
     */
    public void setTextWithState(final CharSequence text, final int state) {
        post(new Runnable() {
            @Override
            public void run() {
                justToggled = false;
                suppressAutoShrink = false;
                expandState = state;
                // The map and lists are built from the raw HTML before preprocessLinks rewrites
                // it, and their padded keys match the rewritten text.
                linkMap = extractLinkMap(text.toString());
                clickableTexts.clear();
                clickableTexts.addAll(extractLinkTexts(text.toString()));
                clickableTexts.addAll(extractTopics(text.toString()));
                linkedText = preprocessLinks(text.toString());

                setText(linkedText);
                // For the expanded state, justToggled is set 50 ms later, after the first full
                // pass, so later passes keep the shown text.
                if (state == 1&&getHandler()!=null) {
                    if (getHandler() != null) {
                        getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                justToggled = true;
                            }
                        }, (long) (50));
                    }

                }
            }
        });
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

    /**
     * measuredWidth is the size part of the width spec. A pass deferred by getNewTextByConfig is
     * redone once, posted so it runs after this measure pass, with justToggled cleared so expanded
     * text is rebuilt.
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
                    justToggled = false;
                    setText(sourceText, bufferType);
                    if (expandState == 1 && getHandler() != null) {
                        getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                justToggled = true;
                            }
                        }, (long) (50));
                    }
                }
            });
        }
    }

    /**
     * Linkify with an empty scheme gives each URLSpan the matched text as its URL, so the URL
     * equals the clickable string. Each URLSpan is then swapped for a LinkSpan over the same
     * range, with label colors when the URL equals expandText or collapseText and otherwise
     * foreColor and backColor without bold. Emoji image spans are added last.
     */
    public SpannableString linkify(String text) {
        SpannableString spannableString = SpannableString.valueOf(text);
        if (clickableTexts != null) {
            for (int i = 0; i < clickableTexts.size(); i++) {
                // Pattern.quote makes each string match literally, so a [ in a topic key such as
                // [1]news is not read as regex syntax.
                Pattern p = Pattern.compile(Pattern.quote(clickableTexts.get(i)));
                Linkify.addLinks(spannableString, p, "");
            }

        }
        URLSpan[] urlSpans = spannableString.getSpans(0, spannableString.length(), URLSpan.class);
        // Modify the URLSpans
        for (URLSpan span : urlSpans) {
            LinkSpan linkSpan = new LinkSpan(span.getURL());
            if (expandText.equals(span.getURL())) {
                linkSpan.setTextColor(expandTextColor);
                linkSpan.setBackgroundColor(expandBackColor);
            } else if (collapseText.equals(span.getURL())) {
                linkSpan.setTextColor(collapseTextColor);
                linkSpan.setBackgroundColor(collapseBackColor);
            } else {
                linkSpan.setTextColor(foreColor);
                linkSpan.setBackgroundColor(backColor);
                linkSpan.setBold(false);
            }
            int start = spannableString.getSpanStart(span);
            int end = spannableString.getSpanEnd(span);
            spannableString.removeSpan(span); // remove the original span
            spannableString.setSpan(linkSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); // add the modified span
        }

        applyEmojis(spannableString, getContext());

        return spannableString;
    }


    /**
     * Anchors become their inner text padded with spaces, or followed by a space when it already
     * contains one, and #[digit]...# topics become their inner
     * text padded with spaces. The keys built in extractLinkMap, extractLinkTexts and
     * extractTopics are padded too, and linkify matches them literally, so both paddings must stay
     * in step.
     */
    public String preprocessLinks(String sourceData) {
        if (TextUtils.isEmpty(sourceData)) {
            return sourceData;
        }
        String regex = "<a[^>]*>([\\s\\S]*?)</a>";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(sourceData);
        // The matcher keeps scanning the original string while replacements go into sourceData.
        // String.replace rewrites every copy of a matched anchor, so a repeated anchor is handled
        // by its first match; <a href='x'>Go</a> becomes " Go ".
        while (matcher.find()) {
            String linkText = matcher.group(1);
            sourceData = sourceData.replace(matcher.group(0), (linkText.contains(" ") ? "" : " ") + linkText + " ");

        }
        // Topics: #[3]abc# becomes " [3]abc ", and the key from extractTopics, "[3]abc ", occurs
        // inside it.
        regex = "#(\\[\\d].*?)#";
        pattern = Pattern.compile(regex);
        matcher = pattern.matcher(sourceData);
        while (matcher.find()) {
            String matchStr = matcher.group(0);
            String emojName = matcher.group(1);
            sourceData = sourceData.replace(matcher.group(0), " " + matcher.group(1) + " ");
        }
        return sourceData;
    }

    public void setBackColor(int backColor) {
        this.backColor = backColor;
    }

    //展开收起状态监听
    public void setExpandListener(OnExpandListener expandListener) {
        this.expandListener = expandListener;
    }

    public void setForeColor(int foreColor) {
        this.foreColor = foreColor;
    }

    /**
     * Used from the next formatting pass; the current text is not rebuilt here.
     */
    public void setMaxLinesOnShrink(int maxLinesOnShrink) {
        this.maxLines = maxLinesOnShrink;
    }


    /**
     * The given text is stored as sourceText, and the formatted result is what the superclass
     * shows.
     */
    @Override
    public void setText(CharSequence text, BufferType type) {
        sourceText = text;
        bufferType = type;
        setTextSuper(getNewTextByConfig(), type);
    }

    //控制是否显示话题点击事件
    public void setTopicClickable(boolean topicClickable) {
        // Either value also sets foreColor to a fixed gray, which applies to spans built by later
        // linkify calls.
        this.topicClickable = topicClickable;
        setForeColor(0xFF999999);
    }

    private boolean touchAble = true;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchAble)
            return super.onTouchEvent(event);
        else
            return false;
    }

    //控制是否响应所有点击事件
    public void setTouchAble(boolean touchAble) {
        this.touchAble = touchAble;
    }

    @Override
    public void setVisibility(int visibility) {
        // Hiding clears both texts, so later formatting passes return early until new text is set.
        super.setVisibility(visibility);
        if (visibility == GONE || visibility == INVISIBLE) {
            linkedText = null;
            sourceText = null;
        }
    }


    public void setonClickListener(StringItemListener listener) {
        topicClickListener = listener;
    }

    /**
     * Each #[digit]...# topic yields its inner text plus a trailing space, which occurs in the
     * padded form preprocessLinks writes; #[2]fun# gives "[2]fun ". The non-greedy match stops at
     * the next #.
     */
    public List<String> extractTopics(String input) {
        List<String> topics = new ArrayList<>();

        // 定义软话题的正则表达式
        String topicRegex = "#(\\[\\d].*?)#";

        // 创建 Pattern 对象
        Pattern pattern = Pattern.compile(topicRegex);
        Matcher matcher = pattern.matcher(input);

        // 提取软话题
        while (matcher.find()) {
            String fullMatch = matcher.group(0); // 整个匹配项
            String topicName = matcher.group(1) + " "; // 提取主题名称
            topics.add(topicName);
        }

        return topics;
    }

    /**
     * Called only for toggles made by tapping a label; setTextWithState and setText do not call
     * it.
     */
    public interface OnExpandListener {
        public void onExpand(SpreadTextView view);

        public void onShrink(SpreadTextView view);

    }


}
