/*
 * Annotation type that groups three string constants used as theme kind tags.
 */
package com.elnenor.resource.tag;

public @interface ThemeType {
    String filter = "filter";
    String light_effect = "light";
    String teach_line = "teachLine";
}
