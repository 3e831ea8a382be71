package com.elnenor.videotemplatelibs.template.bean;

/** How clips are laid on the music: in the user's order, at random, or scene by scene. */
public enum OrderType {
    ORDER, RANDOM, ORDER_SCENE
}
