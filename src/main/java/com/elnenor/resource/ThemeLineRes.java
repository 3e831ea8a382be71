package com.elnenor.resource;

/** A group of composition lines (selfie, couple, party, photography ...): a teach-line theme. */
public class ThemeLineRes extends ThemeTeachLineRes {
    private static final long serialVersionUID = 1L;
}
