package com.elnenor.videotemplatelibs.player.port;

/** Follows the host's life: pause, resume and destroy. */
public interface ILife {
    void onPause();

    void onResume();

    void onDestroy();
}
