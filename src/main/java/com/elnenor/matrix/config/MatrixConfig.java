/*
 * Maps each Canary constant to a fixed tag string returned by getTag; a tag need not match its
 * constant's name, as resource maps to "memory".
 */
package com.elnenor.matrix.config;

public class MatrixConfig {
    public enum Canary {
        io("io"), resource("memory"), sqlite_lint("SQLiteLint"),
        trace_evil_method("Trace_EvilMethod"), trace_fps("Trace_FPS"),
        trace_startup("Trace_StartUp");
        private final String tag;
        Canary(String _tag) {
            tag = _tag;
        }
        public String getTag() {
            return tag;
        }
    }
}
