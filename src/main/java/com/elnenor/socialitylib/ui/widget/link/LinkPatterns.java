package com.elnenor.socialitylib.ui.widget.link;

import java.util.regex.Pattern;

/**
 * Patterns of the marked-up post and comment text: a topic tag "#[1]name#" (OBJECT_PATTERN) and
 * the icon marker "[1]" at its start, whose number (group 1) picks the icon (EMOJI_PATTERN).
 */
public class LinkPatterns {
    public static final Pattern OBJECT_PATTERN = Pattern.compile("#(\\[\\d].*?)#");
    public static final Pattern EMOJI_PATTERN = Pattern.compile("\\[(\\d+)\\]");
    public static final Pattern emojiPattern = EMOJI_PATTERN;
}
