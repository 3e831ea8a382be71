/*
 * Re-exports view ids of a friend field picker, its domain cells (container, image, name,
 * progress, selection layout), the list and the submit button, as int constants so callers need
 * not import R.
 */
package social.app.core;

import com.elnenor.camera21.R;

/**
 * Aliases for generated view id resource ids, so callers don't reference R directly.
 */
public final class ViewIds {
    /**
     * Each value equals the matching R.id field and only finds a view in a layout declaring that
     * id.
     */
    public static final int friend_domain_container = R.id.friend_domain_container;
    public static final int friend_domain_image = R.id.friend_domain_image;
    public static final int friend_domain_name = R.id.friend_domain_name;
    public static final int friend_domain_progress = R.id.friend_domain_progress;
    public static final int friend_domain_select_layout = R.id.friend_domain_select_layout;
    public static final int friend_field_list = R.id.friend_field_list;
    public static final int friend_field_submit = R.id.friend_field_submit;
}
