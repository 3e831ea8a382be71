package com.elnenor.resource.utils;

/** The group ids of a template request as the API takes them: "-1,-2". */
public final class GroupUtils {

    private GroupUtils() {
    }

    public static String join(int[] groups) {
        StringBuilder sb = new StringBuilder();
        if (groups != null) {
            for (int i = 0; i < groups.length; i++) {
                if (i > 0) {
                    sb.append(',');
                }
                sb.append(groups[i]);
            }
        }
        return sb.toString();
    }
}
