package com.elnenor.socialitylib.discovery;

/**
 * The page a feed item or user row is shown in; views change what they show and where a tap goes by it.
 */
public enum OpusPageIn {
    DISCOVERY,
    MEET_ME,
    OPUS_DETAIL,
    OPUS_LIKE_LIST,
    TOPIC
}
