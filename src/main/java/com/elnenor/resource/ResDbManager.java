package com.elnenor.resource;

/** The teach-line (composition line) table, as the camera's line view saves a chosen line. */
public final class ResDbManager {

    private ResDbManager() {
    }

    public static TeachLineResMgr2 getInstance() {
        return TeachLineResMgr2.getInstance();
    }
}
