/*
 * Builds clickable text from markup holding <a href=...>label</a> tags. attachTo reads the raw
 * text, stores each label and a label-to-href map, installs the touch listener and calls apply.
 * apply strips the tags, links every occurrence of each stored label through Linkify, swaps the
 * resulting URLSpans for styled LinkSpans, optionally spans smileys and sets the result back. A
 * tap reaches SpanTouchHandler, whose callback looks the tapped span's url up in linkMap to choose
 * the listener call. Labels without a space are padded by one space on each side, and all three
 * tag parsers pad alike so these lookups match.
 */
package com.elnenor.socialitylib.ui.widget.link;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.elnenor.socialitylib.ui.widget.emoji.SmileyRepository;
import com.elnenor.socialitylib.ui.widget.listener.StringItemListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextLinkBuilder {

    private int linkColor = 0xff96a8d0;
    private int highlightColor = 0x8096a8d0;
    /**
     * Labels from the last attachTo; apply alone reuses them, so calling it on text that is
     * already stripped still links those labels.
     */
    private List<String> links = new ArrayList<>();
    private Context context;
    /**
     * Maps each padded label to its href; for a repeated label the later tag's href wins.
     */
    private HashMap<String, String> linkMap = new HashMap<>();
    private boolean emojiEnabled = false;
    private boolean boldLinks = true;
    private OnLinkClickListener clickListener;
    private StringItemListener linkListener;
    /**
     * One SpanTouchHandler per builder; its callback is replaced on every touch event so it refers
     * to the view being touched.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        // 为 SpanTouchHandler 添加点击 监听事件
        // 以监听到文字控件的点击事件，以及类型
        SpanTouchHandler handler = new SpanTouchHandler();

        @Override
        public boolean onTouch(final View view, MotionEvent event) {
            // 设置 监听 回调
            handler.setCallback(new SpanTouchHandler.OnSpanClickListener() {
                // tag 为被点击链接的文字，映射表中有对应链接地址时回调链接地址
                @Override
                public void onClick(String tag) {
                    if (TextUtils.isEmpty(tag)) {
                        return;
                    }
                    // A label found in the map sends its href to both listeners; a label not found
                    // goes to linkListener.onItemLongClick as the raw tag.
                    if (linkMap.containsKey(tag)) {
                        if (clickListener != null) {
                            clickListener.onClick(view, linkMap.get(tag));
                        }
                        if (linkListener != null) {

                            linkListener.onItemClick(view, linkMap.get(tag));
                        }
                    } else {
                        if (linkListener != null) {
                            linkListener.onItemLongClick(view, tag);
                        }
                    }

                }
            });
            // 交给 SpanTouchHandler 处理触摸事件
            return handler.onTouch(view, event);
        }
    };

    /**
     * 把 <a ...>文字</a> 替换成其中的文字（不含空格的文字前后补空格）
     */
    private String replaceLinks(String htmlString) {
        List<String> link = new ArrayList<String>();
        // Example: "go <a href='x'>baidu</a>" becomes "go  baidu ", while "see <a href='x'>more
        // info</a>" keeps "more info" unpadded. String.replace swaps every copy of an identical
        // tag at once.
        Pattern r = Pattern.compile("<a[^>]*>([\\s\\S]*?)</a>");
        Matcher m = r.matcher(htmlString);
        while (m.find()) {
            link.add(m.group());
            if (m.group(1).contains(" ")) {
                htmlString = htmlString.replace(m.group(0), m.group(1));
            } else {
                htmlString = htmlString.replace(m.group(0), " " + m.group(1) + " ");
            }
        }
        return htmlString;
    }

    public static TextLinkBuilder create() {
        return new TextLinkBuilder();
    }

    /**
     * 提取（a···</a>）之间的内容.key
     * 如： <a href='www.baidu.com'>baidu</a>
     * 提取baidu
     * key是提取的文字  value是链接
     */
    private HashMap<String, String> buildLinkMap(String htmlString) {
        HashMap<String, String> linkMap = new HashMap<String, String>();
        List<String> link = new ArrayList<String>();
        Pattern r = Pattern.compile("<a[^>]*>([\\s\\S]*?)</a>");
        Matcher m = r.matcher(htmlString);
        while (m.find()) {
            link.add(m.group());
            if (m.group(1).contains(" ")) {
                linkMap.put(m.group(1), extractHref(m.group(0)));
            } else {
                linkMap.put(" " + m.group(1) + " ", extractHref(m.group(0)));
            }
        }
        return linkMap;
    }

    /**
     * 提取所有 <a ...>文字</a> 中的文字
     * 如 <a href='www.baidu.com'>baidu</a> 提取的是 baidu
     */
    private List<String> extractLinkTexts(String htmlString) {
        List<String> link = new ArrayList<String>();
        Pattern r = Pattern.compile("<a[^>]*>([\\s\\S]*?)</a>");
        Matcher m = r.matcher(htmlString);
        while (m.find()) {
            if (m.group(1) != null) {
                if (m.group(1).contains(" ")) {
                    link.add(m.group(1));
                } else {
                    link.add(" " + m.group(1) + " ");
                }
            }
        }
        return link;
    }

    /**
     * 提取 a链接 的 href='*'里的 *
     * 可能是 href="*"
     */
    private String extractHref(String string) {
        String href = "";
        // Single quotes are tried first; a double-quoted href is read only when that finds nothing
        // or an empty value, and a tag with neither yields an empty string.
        Pattern r = Pattern.compile("href='(.*?)'");
        Matcher m = r.matcher(string);
        if (m.find()) {
            href = m.group(1);
        }
        if (href.equals("")) {
            r = Pattern.compile("href=\"(.*?)\"");
            m = r.matcher(string);
            if (m.find()) {
                href = m.group(1);
            }
        }
        return href;
    }

    /**
     * The markup must be read before apply() strips the tags. links and linkMap are both replaced
     * on each call.
     */
    public TextLinkBuilder attachTo(TextView textView) {
        String htmlString;
        htmlString = textView.getText().toString();
        links = extractLinkTexts(htmlString);
        linkMap = buildLinkMap(htmlString);
        textView.setOnTouchListener(touchListener);
        return apply(textView);
    }

    public SpannableString buildSpannable(String htmlString) {

        SpannableString spannable;

        String str;
        str = htmlString;
        // Text wrapped in square brackets gets one trailing space, so "[smile]" becomes "[smile]
        // ".
        spannable = SpannableString.valueOf(str.startsWith("[") && str.endsWith("]") ? str + " " : str);

        if (links != null) {
            for (int i = 0; i < links.size(); i++) {
                // Pattern.quote makes each label match literally, and every occurrence in the text
                // is linked, not only the one that came from a tag. With an empty scheme the
                // URLSpan url is the matched text itself, which becomes the LinkSpan url and later
                // the callback's tag.
                Linkify.addLinks(spannable, Pattern.compile(Pattern.quote(links.get(i))), "");
            }
        }

        URLSpan[] spans = spannable.getSpans(0, spannable.length(), URLSpan.class);

        // 把 URLSpan 换成 LinkSpan
        for (URLSpan span : spans) {
            // Each URLSpan is replaced in place by a LinkSpan over the same range, carrying this
            // builder's color, highlight and bold settings.
            LinkSpan layoutSpan = new LinkSpan(span.getURL());
            layoutSpan.setTextColor(linkColor);
            layoutSpan.setBackgroundColor(highlightColor);
            layoutSpan.setBold(boldLinks);
            int start = spannable.getSpanStart(span);
            int end = spannable.getSpanEnd(span);
            spannable.removeSpan(span);
            spannable.setSpan(layoutSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (!emojiEnabled) return spannable;

        // Smiley spanning runs here only when emojiEnabled is set, and it needs context,
        // which apply() assigns first.
        return new SmileyRepository(context).spanSmileys(spannable, 0x22);
    }

    public TextLinkBuilder setHighlightColor(int mHighlightColor) {
        this.highlightColor = mHighlightColor;
        return this;
    }

    public TextLinkBuilder apply(TextView textView) {

        // 提取 context
        context = textView.getContext();
        // 提取 TextView 文字
        String htmlString = textView.getText().toString();
        // 重新放回 TextView 文字  emo
        textView.setText(buildSpannable(replaceLinks(htmlString)));
        // The shared SpanMovementMethod is set only when the view's linksClickable flag is on.
        if (textView.getLinksClickable()) {

            // 添加超链接 监听 SpanMovementMethod
            textView.setMovementMethod(SpanMovementMethod.getInstance());

        }
        return this;
    }

    //设置
    public TextLinkBuilder setLinkColor(int mLinkColor) {
        this.linkColor = mLinkColor;
        return this;
    }

    public TextLinkBuilder setEmojiEnabled(boolean emojiEnabled) {
        this.emojiEnabled = emojiEnabled;
        return this;
    }

    public TextLinkBuilder setBoldLinks(boolean boldLinks) {
        this.boldLinks = boldLinks;
        return this;
    }

    /**
     * These overloads return void, so they end a call chain.
     */
    public void setonClickListener(OnLinkClickListener onClick) {
        this.clickListener = onClick;
    }

    public void setonClickListener(StringItemListener onClick) {
        this.linkListener = onClick;
    }

}
