/*
 * Holds two mutable static strings, userId and appVersion, shared process-wide.
 */
package app.params;

public class ParamKeys {
    public static String userId;
    public static String appVersion;
}
