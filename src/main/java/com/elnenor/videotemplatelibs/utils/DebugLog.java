/*
 * Logging entry points whose bodies are empty; logDefault forwards to log under the DMPP tag.
 */
package com.elnenor.videotemplatelibs.utils;

public class DebugLog {

    public static void log(String tag, String message) {
    }

    public static void logWarning(String tag, String message) {
    }

    public static void logDefault(String message) {
        log("DMPP", message);
    }

    public static void logVerbose(String message){
    }

}
