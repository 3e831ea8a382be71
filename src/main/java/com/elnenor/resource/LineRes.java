package com.elnenor.resource;

/** A camera composition line: the teach line (script) of the older camera page. */
public class LineRes extends TeachLineRes2 {
    private static final long serialVersionUID = 1L;
}
