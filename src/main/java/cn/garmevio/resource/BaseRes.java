package cn.garmevio.resource;

/**
 * Base of the downloadable resources (filters, themes, music, ...): id, type, names, the thumb
 * (a drawable id or a file path) and its address, and the statistics id.
 */
public abstract class BaseRes implements ResItem {

    public int m_id;
    public int m_type;
    public int m_tjId;
    /** Kind of resource (filter, theme, music ...) the download managers count by. */
    public int m_resType;
    public String m_name;
    public Object m_thumb;
    public String url_thumb;

    public BaseRes(int type) {
        m_type = type;
    }
}
