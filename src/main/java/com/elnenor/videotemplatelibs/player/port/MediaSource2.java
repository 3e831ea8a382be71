package com.elnenor.videotemplatelibs.player.port;

// 泛型约束
public interface MediaSource2 {
}
