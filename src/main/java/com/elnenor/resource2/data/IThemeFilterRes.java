package com.elnenor.resource2.data;

/** A filter theme of the new generation: its id, statistics id and unlock kind. */
public interface IThemeFilterRes extends IData {

    int getThemeId();

    int getThemeTjId();

    String getUnlockType();
}
