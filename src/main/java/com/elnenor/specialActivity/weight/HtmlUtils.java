package com.elnenor.specialActivity.weight;

/**
 * Builds the campaign description page shown in the head view's WebView.
 */
public class HtmlUtils
{
    /** One HTML document of the body, with the campaign's style and script; nulls count as empty. */
    public static String getFullHtmlData(String content, String css, String js)
    {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<style>" + (css == null ? "" : css) + "</style></head><body>"
                + (content == null ? "" : content)
                + "<script>" + (js == null ? "" : js) + "</script></body></html>";
    }
}
