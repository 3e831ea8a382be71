/*
 * The mode text equals each constant's name here, so name() and mode() give the same string for
 * both values.
 */
package com.elnenor.setting;

/**
 * 用户模式：女生模式 / 男生模式。id 用作缓存键，mode 是存入设置的字符串
 */
public enum AppUserMode {
    female(0, "female"),
    male(1, "male");

    private final int id;
    private final String mode;

    AppUserMode(int id, String mode) {
        this.id = id;
        this.mode = mode;
    }

    public int id() {
        return id;
    }

    public String mode() {
        return mode;
    }
}
