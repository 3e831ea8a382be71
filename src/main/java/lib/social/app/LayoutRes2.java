package lib.social.app;

import com.elnenor.camera21.R;

/**
 * Aliases for generated layout resource ids, so callers don't reference R directly.
 */
public final class LayoutRes2 {
    public static final int activityEditSchool = R.layout.activity_edit_school;
    public static final int activityEditTags = R.layout.activity_edit_tags;
}
