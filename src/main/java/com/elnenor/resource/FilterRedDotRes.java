package com.elnenor.resource;

/** A red dot on a filter theme: which theme, since when (server timestamp) and its tip text. */
public class FilterRedDotRes {
    public int m_id;
    public long m_timestamp;
    public String m_tips;
}
