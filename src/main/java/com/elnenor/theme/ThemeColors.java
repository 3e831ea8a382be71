package com.elnenor.theme;

/** The colours of {@link app.theme.ThemeColors}, under the name some pages import. */
public class ThemeColors extends app.theme.ThemeColors {
}
