package com.elnenor.resource;

/** A filter theme: a group of FilterRes2 (m_filter_ids) shown together in the camera and shop. */
public class ThemeFilterRes extends BaseThemeRes<FilterRes2> {
    private static final long serialVersionUID = 2757252097917442550L;

    public ThemeFilterRes() {
        super(ResType.FILTER_GROUP.GetValue());
        m_theme_type = "filter";
    }
}
