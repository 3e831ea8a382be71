/*
 * Holds the fine and coarse location permission names in one shared array.
 */
package app.permission;

public final class Permissions {
    public static final String[] LOCATION_PERMISSIONS = {
            "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
}
