package com.elnenor.config;

/**
 * Resource sources for a page. Local has the largest value, which matches its comment marking it
 * as highest priority.
 */
public enum ConfigKey$Page$Group {
    Download(-2),
    Recommend(-1),
    Local(0);//本地资源拥有最高权限
    private int value;

    ConfigKey$Page$Group(int val) {
        this.value = val;
    }

    public int getValue() {
        return value;
    }
}
